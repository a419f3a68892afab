package de.miritra.duratec.database.dbentity;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Ogc;
import de.miritra.duratec.util.helper.MealDocumentationHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interactions for the {@link Ogc} table
 */
public class DbOgc {


    private DatabaseHelper databaseHelper;

    private Context context;

    /**
     * Creates a new DbOgc
     * @param context the context
     */
    public DbOgc(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link Ogc}
     * @param ogc the ogc to insert
     */
    public void insert(Ogc ogc)
    {
        databaseHelper.getOgcDao().create(ogc);
    }

    /**
     * Get all {@link Ogc} entries
     * @return a list of all {@link Ogc} entries
     */
    public List<Ogc> getAll()
    {
        return databaseHelper.getOgcDao().queryForAll();
    }

    /**
     * Gets one {@link Ogc}
     * @param ogcNumber the ogc number
     * @return the ogc
     */
    public Ogc getOneByNo(long ogcNumber) {
        try {
            return databaseHelper.getOgcDao().queryBuilder().where().eq("no", ogcNumber).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * Update a {@link de.miritra.duratec.entity.Ogc} total value
     * @param ogc the ogc
     * @param total the total value you want
     */
    public void updateTotal(Ogc ogc, String total){
        // The meal documentation is updated first, then the object, then the row. These steps are
        // not transactional: if the row update throws, the documentation and the in-memory ogc
        // already hold the new total.
        MealDocumentationHelper mdh = new MealDocumentationHelper(context);
        mdh.updateTotal(ogc.getNo(), total);
        ogc.setTotal(total);
        try {
            UpdateBuilder<Ogc, Object> updateOgcBuilder = databaseHelper.getOgcDao().updateBuilder();
            updateOgcBuilder.where().eq("no", ogc.getNo());
            // Only the total column is written; other changed fields of ogc are not saved here.
            updateOgcBuilder.updateColumnValue("total", ogc.getTotal());
            updateOgcBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one {@link Ogc}
     * @param ogcNumber the ogc number
     */
    public void deleteOne(long ogcNumber){
        MealDocumentationHelper mdh = new MealDocumentationHelper(context);
        // Meal documentation for this number is removed before the row, so a failing delete leaves
        // the row without its documentation.
        mdh.removeMealDocumentation(ogcNumber);
        try {
            DeleteBuilder<Ogc, Object> deletebuilder = databaseHelper.getOgcDao().deleteBuilder();
            deletebuilder.where().eq("no", ogcNumber);
            deletebuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Delete all {@link Ogc} entries
     */
    public void deleteAll()
    {
        databaseHelper.clearOgcs();
    }

}
