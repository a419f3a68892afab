/*
 * Stores and queries the links between selection windows and PLU numbers through the shared
 * DatabaseHelper's DAO. Bulk inserts run in one SQLite transaction. The reverse lookup turns a
 * missing link into 0 instead of null.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.SelWinPluLink;

import java.sql.SQLException;
import java.util.List;

public class DbSelWinPluLink {

    private DatabaseHelper databaseHelper;
    private Context context;

    public DbSelWinPluLink(Context context){

        this.context = context;

        databaseHelper = DatabaseHelper.getInstance(context);

    }

    public void insert(SelWinPluLink selWinPluLink){

        databaseHelper.getSelWinPluLinkDao().create(selWinPluLink);

    }

    /**
     * All creates share one transaction, so a failure in any of them rolls back the whole batch in
     * endTransaction.
     */
    public void bulkInsert(List<SelWinPluLink> selWinPluLinkList){

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.beginTransaction();
        try {
            for(int i = 0; i < selWinPluLinkList.size(); ++i) {
                databaseHelper.getSelWinPluLinkDao().create(selWinPluLinkList.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Returns all links whose selwinno matches, or null on SQLException.
     */
    public List<SelWinPluLink> getAllBySelWinNo(int selwinno){

        try {
            return databaseHelper.getSelWinPluLinkDao().queryBuilder().where().eq("selwinno", selwinno).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Takes the first link with this PLU number. When none exists, queryForFirst gives null, the
     * getSelwinno call throws NullPointerException, and that is caught, logged as a warning and
     * turned into 0. A SQLException also returns 0, so 0 covers every failure.
     */
    public int getSelwinNumberByPluNo(long pluNo){

        try {

            SelWinPluLink selWinPluLink = (SelWinPluLink) databaseHelper.getSelWinPluLinkDao().queryBuilder()
                    .where().eq("pluno", pluNo)
                    .queryForFirst();

            return selWinPluLink.getSelwinno();

        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } catch (NullPointerException e) {
            Log.w("DB", "getSelwinNumberByPluNo: " + pluNo + ", selwin not found");
            return 0;
        }

    }

}
