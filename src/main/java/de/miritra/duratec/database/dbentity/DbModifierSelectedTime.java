package de.miritra.duratec.database.dbentity;

import android.content.Context;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.ModifierSelectedTime;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interactions for the {@link ModifierSelectedTime} table
 */
public class DbModifierSelectedTime {


    private transient DatabaseHelper databaseHelper;

    private Context context;

    /**
     * Creates a new DbModifierSelectedTime
     * @param context the context
     */
    public DbModifierSelectedTime(Context context)
    {
        this.context     = context;
        databaseHelper   = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link ModifierSelectedTime}
     * @param modifierSelectedTime the modifier selected time to insert
     */
    public void insert(ModifierSelectedTime modifierSelectedTime)
    {
        databaseHelper.getModifierSelectedTimeDao().create(modifierSelectedTime);
    }

    /**
     * Get all {@link ModifierSelectedTime} entries
     * @return a list of all {@link ModifierSelectedTime} entries
     */
    public List<ModifierSelectedTime> getAllModifierSelectedTime() {
        try {
            // Returns every row like queryForAll, except that a failing query gives null instead
            // of throwing.
            return databaseHelper.getModifierSelectedTimeDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delete all selected modifier times
     */
    public void deleteAll()
    {
        // Clears every time row, including ones whose selected modifier still exists.
        // DbModifierSelected.deleteOne removes them per modifier.
        databaseHelper.clearTable(ModifierSelectedTime.class);
    }

}
