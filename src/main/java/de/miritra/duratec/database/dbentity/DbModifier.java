package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.ModifierTime;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database interactions for the {@link Modifier} table
 */
public class DbModifier {


    private transient DatabaseHelper databaseHelper;

    /**
     * Kept for ModifierHelper and SharedPreferencesManager, which are created per call.
     */
    private Context context;

    /**
     * Creates a new DbModifier
     * @param context the context
     */
    public DbModifier(Context context)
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
     * Insert a list of{@link Modifier}
     * @param modifiers the list of modifiers to insert
     */
    public void bulkInsert(List<Modifier> modifiers) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // Each modifier is written before its own times, all in one transaction. An exception from
        // any create, or from a null getTimes(), rolls back every modifier and time in the batch.
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < modifiers.size(); i++) {
                Modifier modifier = modifiers.get(i);
                databaseHelper.getModifierDao().create(modifier);
                for (ModifierTime time : modifier.getTimes()) {
                    databaseHelper.getModifierTimeDao().create(time);
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Get all {@link Modifier} entries
     * @return a list of all {@link Modifier} entries
     */
    public List<Modifier> getAll() {
        List<Modifier> modifiers = databaseHelper.getModifierDao().queryForAll();
        // Rows the current permissions do not allow are dropped, so this can return fewer rows
        // than the table holds.
        List<Modifier> returnModifiers = permissionModifierList(modifiers);
        return returnModifiers;
    }

    /**
     * Get all in the "ButtonGroup" {@link Modifier} entries
     * @return a list of all {@link Modifier} in the "ButtonGroup" entries
     */
    public List<Modifier> getPosModifier() {
        SharedPreferencesManager spm = new SharedPreferencesManager(context);

        try {
            // With buttons configured, this keeps only rows with pos above 0, sorted by pos
            // ascending and without effects 8, 9 and 14. The rows are then permission-filtered.
            if(spm.hasButtons()){
                List<Modifier> modifier = databaseHelper.getModifierDao().queryBuilder().orderBy("pos", true).where().gt("pos", 0).and().notIn("effect", 8, 9, 14).query();
                return permissionModifierList(modifier);
            }else{
                // Without buttons, the type 9 rows are returned as they are, with no permission
                // filter.
                return getAllCourses();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all Modifiers with the effect value 8, 9 or 14
     * @return the modifiers
     */
    public List<Modifier> getDefaultModifier() {
        try {
            List<Modifier> modifier = databaseHelper.getModifierDao().queryBuilder().where().in("effect", 8, 9, 14).query();
            return permissionModifierList(modifier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all modifiers except those with the effect value 8, 9 or 14
     * @return the modifiers
     */
    public List<Modifier> getAllWithoutDefaultModifier() {
        try {
            List<Modifier> modifiers = databaseHelper.getModifierDao().queryBuilder().where().notIn("effect", 8, 9, 14).query();
            return permissionModifierList(modifiers);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all {@link Modifier} by type value 9
     * @return the modifiers
     */
    public List<Modifier> getAllForFM() {
        try {
            // Returns the same rows as getAllCourses; neither applies the permission filter.
            return databaseHelper.getModifierDao().queryBuilder().where().eq("type", 9).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all Modifiers whose type value is not 9
     * @return the modifiers
     */
    public List<Modifier> getAllWithoutCourses() {
        try {
            // SQL <> never matches NULL, so a row with a NULL type is returned by neither this
            // method nor getAllCourses.
            return databaseHelper.getModifierDao().queryBuilder().where().ne("type", 9).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all Modifiers by type value 9
     * @return the modifiers
     */
    public List<Modifier> getAllCourses() {
        try {
            return databaseHelper.getModifierDao().queryBuilder().where().eq("type", 9).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets one {@link Modifier} by number
     * @param modifierNumber the modifier number
     * @return the modifier
     */
    public Modifier getOneByNumber(long modifierNumber)
    {
        try {
            return databaseHelper.getModifierDao().queryBuilder().where().eq("no", modifierNumber).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delete all modifiers
     */
    public void deleteAll()
    {
        databaseHelper.clearTable(Modifier.class);
    }

    /**
     * Filters the modifiers down to those you have the permission for
     * @param modifiers the modifiers
     * @return the modifiers you have the permission for
     */
    public List<Modifier> permissionModifierList(List<Modifier> modifiers){
        ModifierHelper moh = new ModifierHelper(context);
        List<Modifier> modifierList = new ArrayList<>();
        for(Modifier modifier: modifiers){
            // A modifier is kept only when ModifierHelper returns an item for it. Input order is
            // preserved, and an empty input gives an empty list.
            if(moh.getSingleModifierItem(modifier) != null){
                modifierList.add(modifier);
            }
        }
        return modifierList;
    }
}
