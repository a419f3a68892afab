package de.miritra.duratec.database.dbentity;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.entity.ModifierSelectedTime;
import de.miritra.duratec.util.helper.ModifierHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interactions for the {@link ModifierSelected} table
 */
public class DbModifierSelected {


    private DatabaseHelper databaseHelper;

    private Context context;

    /**
     * Creates a new DbModifierSelected
     *
     * @param context the context
     */
    public DbModifierSelected(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link ModifierSelected}
     *
     * @param modifier the modifierSelected to insert
     */
    public void insert(ModifierSelected modifier) {
        databaseHelper.getModifierSelectedDao().create(modifier);
    }

    /**
     * Get all {@link ModifierSelected} entries
     *
     * @return a list of all {@link ModifierSelected} entries
     */
    public List<ModifierSelected> getAll() {
        return databaseHelper.getModifierSelectedDao().queryForAll();
    }

    /**
     * Gets all modifier_selected with the type value 9
     * @return the modifier_selected
     */
    public List<ModifierSelected> getAllWithoutSortGroup() {
        try {
            // Returns only rows of type 9.
            return databaseHelper.getModifierSelectedDao().queryBuilder().where().eq("type", 9).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get all in the "ButtonGroup" {@link ModifierSelected} entries
     * @return a list of all {@link ModifierSelected} in the "ButtonGroup" entries
     */
    public List<ModifierSelected> getPosModifier() {
        try {
            // Only rows with pos above 0. No ordering is applied, unlike
            // DbModifier.getPosModifier.
            return databaseHelper.getModifierSelectedDao().queryBuilder().where().gt("pos", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets all {@link ModifierSelected}
     * @return the ModifierSelected
     */
    public List<ModifierSelected> getAllModifierSelected() {
        try {
            // Same rows as getAll, but a failing query gives null here instead of an exception.
            return databaseHelper.getModifierSelectedDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delete all selected modifiers
     */
    public void deleteAll() {
        databaseHelper.clearTable(ModifierSelected.class);
    }

    /**
     * Delete one item from the modifier_selected table
     *
     * @param modifier the item you want to delete
     */
    public void deleteOne(ModifierSelected modifier) {
        try {
            // Time rows linked through modifier_id are deleted before the modifier itself. The two
            // deletes are separate statements without a transaction, so a failure in the second
            // leaves the times already removed.
            DeleteBuilder<ModifierSelectedTime, Object> deleteModifierTimebuilder = databaseHelper.getModifierSelectedTimeDao().deleteBuilder();
            deleteModifierTimebuilder.where().eq("modifier_id", modifier.getNo());
            deleteModifierTimebuilder.delete();
            DeleteBuilder<ModifierSelected, Object> deletebuilder = databaseHelper.getModifierSelectedDao().deleteBuilder();
            deletebuilder.where().eq("no", modifier.getNo());
            deletebuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes all modifiers by type and effect
     *
     * @param type   the type you want
     * @param effect the effect you want
     */
    public void deleteByTypeAndEffect(int type, int effect) {
        try {
            DeleteBuilder<ModifierSelected, Object> deletebuilder = databaseHelper.getModifierSelectedDao().deleteBuilder();
            // Only selected modifier rows are deleted; their ModifierSelectedTime rows stay,
            // unlike in deleteOne.
            deletebuilder.where().eq("type", type).and().eq("effect", effect);
            deletebuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the first modifier with the effect value 7
     * @return the modifier
     */
    public ModifierSelected getModifierByEffect() {
        try {
            // The query has no order, so when several effect 7 rows exist, which one comes first
            // is not fixed.
            ModifierSelected modifier = databaseHelper.getModifierSelectedDao().queryBuilder().where().eq("effect", ModifierHelper.MODIFIER_EFFECT_ALL_ARTICLES_BEFORE).queryForFirst();
            return modifier;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets one {@link ModifierSelected} by number
     * @param modifierSelected the modifier selected number
     * @return the modifier
     */
    public ModifierSelected getOneByNumber(int modifierSelected)
    {
        try {
            return databaseHelper.getModifierSelectedDao().queryBuilder().where().eq("no", modifierSelected).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
