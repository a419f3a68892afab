/*
 * Links Plu numbers to SelWin records. Link rows are read back by Plu number to tell whether a Plu
 * has additives and to resolve each link into its SelWin through DbSelWin. A failed query becomes
 * an empty list, so both derived methods treat it like a Plu with no links.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.PluSelWinLink;
import de.miritra.duratec.entity.SelWin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbPluSelWinLink {


    private Context context;
    private DatabaseHelper databaseHelper;

    public DbPluSelWinLink(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void insert(PluSelWinLink pluSelWinLink) {
        databaseHelper.getPluSelWinLinkDao().create(pluSelWinLink);
    }

    /**
     * One transaction covers the whole batch; a throwing create leaves it unmarked, so
     * endTransaction rolls it back.
     */
    public void bulkInsert(List<PluSelWinLink> items) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < items.size(); i++) {
                databaseHelper.getPluSelWinLinkDao().create(items.get(i));
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty list when the query fails.
     */
    public List<PluSelWinLink> getAllByPluNo(long pluNo) {
        List<PluSelWinLink> list;
        try {
            list = databaseHelper.getPluSelWinLinkDao().queryBuilder().where().eq("plunno", pluNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * True when at least one link row exists; a failed query also yields false.
     */
    public boolean checkIfPluHasAdditives(Plu plu) {
        List<PluSelWinLink> allPlu = getAllByPluNo(plu.getNo());
        boolean isAdditives = allPlu.size() > 0;

        return isAdditives;
    }

    /**
     * Adds one SelWin per link, in the order the query returned the links, by passing selwinno as
     * a String to DbSelWin.getOne; two links to the same window give two entries.
     */
    public List<SelWin> getAllSelWinByPluNo(long pluno) {
        List<SelWin> selWins = new ArrayList<>();
        List<PluSelWinLink> list = getAllByPluNo(pluno);
        DbSelWin dbSelWin = new DbSelWin(context);

        for (int i = 0; i < list.size(); i++) {
            selWins.add(dbSelWin.getOne(String.valueOf(list.get(i).getSelwinno())));
        }
        return selWins;
    }
}
