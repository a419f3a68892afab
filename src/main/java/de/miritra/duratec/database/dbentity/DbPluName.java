/*
 * Stores PluName rows and reads them back by their pluno column, using the DAO from the
 * DatabaseHelper instance; a batch of rows is written inside one transaction.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.PluName;

import java.sql.SQLException;
import java.util.List;

public class DbPluName {

    private Context context;
    private DatabaseHelper databaseHelper;

    public DbPluName(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void insert(PluName pluName) {
        databaseHelper.getPluNameDao().create(pluName);
    }

    /**
     * All creates share one transaction; if any create throws, setTransactionSuccessful is
     * skipped, so endTransaction rolls the batch back rather than keeping part of it.
     */
    public void bulkInsert(List<PluName> items) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < items.size(); i++) {
                databaseHelper.getPluNameDao().create(items.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null, not an empty list, when the query throws SQLException, so callers must check
     * for null.
     */
    public List<PluName> getAllByNo(long pluNo) {
        List<PluName> list;
        try {
            list = databaseHelper.getPluNameDao().queryBuilder().where().eq("pluno", pluNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

}
