package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.PluLink;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interactions for the {@link PluLink} table
 */
public class DbPluLink {

    private DatabaseHelper databaseHelper;
    private Context context;

    /**
     * Creates a new DbPluLink
     * @param context the context
     */
    public DbPluLink(Context context)
    {
        this.context     = context;
        databaseHelper   = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link PluLink}
     * @param pluLink the plu link to insert
     */
    public void insert(PluLink pluLink)
    {
        databaseHelper.getPluLinkDao().create(pluLink);
    }

    /**
     * Insert a list of{@link PluLink}
     * @param pluLinks the list of plu links to insert
     */
    public void bulkInsert(List<PluLink> pluLinks) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // All links commit in one transaction; an exception from any create rolls back the whole
        // list, and an empty list commits nothing.
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < pluLinks.size(); i++) {
                databaseHelper.getPluLinkDao().create(pluLinks.get(i));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Gets all {@link PluLink}s with the same number
     * @param pluNo  the plu no
     * @return a list of {@link PluLink}
     */
    public List<PluLink> getAllByNo(long pluNo) {
        try {
            // Matches the pluno column, not no. This gives an empty list when no link exists, and
            // null only when the query fails.
            return databaseHelper.getPluLinkDao().queryBuilder().where().eq("pluno", pluNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

}
