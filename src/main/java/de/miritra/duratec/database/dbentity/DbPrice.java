/*
 * Stores price rows per Plu number and works out a Plu's price from them. getPrice1 prefers the
 * price held on the Plu itself and falls back to the first stored row, while getPriceLevelPrice
 * reads the stored rows by a 1-based level.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Price;

import java.sql.SQLException;
import java.util.List;

public class DbPrice {

    private Context context;
    private DatabaseHelper databaseHelper;

    public DbPrice(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void insert(Price price) {
        databaseHelper.getPriceDao().create(price);
    }

    /**
     * The batch runs in one transaction; if a create throws, endTransaction runs without the
     * success mark and the batch is rolled back.
     */
    public void bulkInsert(List<Price> items) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < items.size(); i++) {
                databaseHelper.getPriceDao().create(items.get(i));
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when the query throws SQLException.
     */
    public List<Price> getAllByNo(long pluNo) {
        List<Price> list;
        try {
            list = databaseHelper.getPriceDao().queryBuilder().where().eq("pluno", pluNo).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Returns price1 or if price1 == null the first pricelevel from Plu
     */
    public String getPrice1(Plu plu) {
        String price1 = "";

        if (plu.getPrice1() != null) {
            price1 = plu.getPrice1();
        } else {
            DbPrice dbPrice = new DbPrice(context);
            List<Price> list = dbPrice.getAllByNo(plu.getNo());
            // Needs at least one stored price for this Plu: an empty result throws
            // IndexOutOfBoundsException, and a failed query returns null, so get throws
            // NullPointerException.
            price1 = list.get(0).getPrice();
        }

        return price1;
    }

    /**
     * Get a specific Pricelevel Price from Plu
     */
    public String getPriceLevelPrice(Plu plu, int level) {

        String pricelevelPrice = "";
        DbPrice dbPrice = new DbPrice(context);
        List<Price> list = dbPrice.getAllByNo(plu.getNo());

        // Level is 1-based: level 1 reads index 0, level 3 reads index 2; a level below 1 or above
        // the row count makes get throw.
        pricelevelPrice = list.get(level - 1).getPrice();

        return pricelevelPrice;
    }
}
