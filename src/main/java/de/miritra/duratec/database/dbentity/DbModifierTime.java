package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.ModifierTime;

import java.util.List;

/**
 * Database interactions for the {@link ModifierTime} table
 */
public class DbModifierTime {


    private transient DatabaseHelper databaseHelper;

    private Context context;

    /**
     * Creates a new DbModifierTime
     * @param context the context
     */
    public DbModifierTime(Context context)
    {
        this.context     = context;
        databaseHelper   = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link Modifier}
     * @param modifier the modifier to insert
     */
    public void insert(Modifier modifier)
    {
        databaseHelper.getModifierDao().create(modifier);
    }

    /**
     * Insert a list of{@link ModifierTime}
     * @param modifiers the list of modifier times to insert
     */
    public void bulkInsert(List<ModifierTime> modifiers) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // All times commit together; an exception from any create rolls back the whole list, and
        // an empty list commits nothing.
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < modifiers.size(); i++) {
                databaseHelper.getModifierTimeDao().create(modifiers.get(i));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Delete all modifier times
     */
    public void deleteAll()
    {
        // Clears only the time rows; the Modifier rows are cleared separately by
        // DbModifier.deleteAll.
        databaseHelper.clearTable(ModifierTime.class);
    }

}
