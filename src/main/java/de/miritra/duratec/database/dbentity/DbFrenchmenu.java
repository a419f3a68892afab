package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Frenchmenu;

import java.util.List;

/**
 * Database interactions for the {@link Frenchmenu} table
 */
public class DbFrenchmenu {

    private transient DatabaseHelper databaseHelper;
    private Context context;

    /**
     * Creates a new DbFrenchmenu
     * @param context the context
     */
    public DbFrenchmenu(Context context)
    {
        this.context     = context;
        databaseHelper   = DatabaseHelper.getInstance(context);
    }

    /**
     * Bulk insert for {@link Frenchmenu}s
     * @param items list of {@link Frenchmenu}s
     */
    public void bulkInsert(List<Frenchmenu> items)
    {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // All items commit in one transaction; an exception from any create rolls back the whole
        // list, and an empty list commits nothing.
        sqLiteDatabase.beginTransaction();
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                databaseHelper.getFrenchmenuDao().create(items.get(i));
            }
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally
        {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns a list of all {@link Frenchmenu}s
     * @return a list of {@link Frenchmenu}s
     */
    public List<Frenchmenu> getFrenchmenuList(){
        // A failing query surfaces as an unchecked exception instead of null.
        return databaseHelper.getFrenchmenuDao().queryForAll();
    }
}
