package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database interactions for the {@link Plu} table
 */
public class DbPlu {

    private DatabaseHelper databaseHelper;

    /**
     * Offsets passed as the uk parameter of getAllBySelwinNoUK.
     */
    public static final int UK_HALF = 20000;

    public static final int UK_DOUBLE = 30000;

    private Context context;

    /**
     * Creates a new DbPlu
     * @param context the context
     */
    public DbPlu(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Insert a single {@link Plu}
     * @param plu the plu to insert
     */
    public void insert(Plu plu)
    {
        databaseHelper.getPluDao().create(plu);
    }

    /**
     * Insert a list of{@link Plu}, skipping entries that fail to insert
     * @param plus the list of plu's to insert
     */
    public void bulkInsert(List<Plu> plus) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // Each create has its own catch, so failing rows are skipped and the rest still commit.
        // Only constraint violations, such as a unique key clash, are logged; other runtime
        // failures are dropped without a log entry.
        sqLiteDatabase.beginTransaction();
        try {
            RuntimeExceptionDao<Plu, Object> pluDao = databaseHelper.getPluDao();
            for (int i = 0; i < plus.size(); i++) {
                try {
                    pluDao.create(plus.get(i));
                }catch (RuntimeException ex){
                    if(ex.getCause() != null
                            && ex.getCause() instanceof SQLiteConstraintException) {
                        Log.w("DB", "constraint exception for plu "+plus.get(i).getNo(), ex);
                    }
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Gets a {@link Plu} by string
     * @param pluNo the plu number
     * @return the plu
     */
    public Plu getOne(String pluNo)
    {
        try {
            return databaseHelper.getPluDao().queryBuilder().where().eq("no", pluNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a {@link Plu} by long
     * @param pluNo the plu number
     * @return the plu
     */
    public Plu getOne(long pluNo)
    {
        try {
            return databaseHelper.getPluDao().queryBuilder().where().eq("no", pluNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a list of all {@link Plu}
     * @return the list of {@link Plu}
     */
    public List<Plu> gelAll()
    {
        return databaseHelper.getPluDao().queryForAll();
    }

    /**
     * Gets a list of all {@link Plu} with a specific selwinno
     * @param selwinno the selwinno
     * @return the list of {@link Plu}
     */
    public List<Plu> getAllBySelwinNo(int selwinno)
    {
        List<Plu> returnPlu    = new ArrayList<>();

        try {
            List<SelWinPluLink> pluLink = databaseHelper.getSelWinPluLinkDao().queryBuilder().where().eq("selwinno", selwinno).query();

            DbPlu        dbPlu        = new DbPlu(context);
            DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(context);
            SharedPreferencesManager spm = new SharedPreferencesManager(context);

            for(int i = 0; i < pluLink.size(); i++){

                // Links whose PLU does not exist are skipped; the result keeps link order.
                Plu plu = dbPlu.getOne(pluLink.get(i).getPluno());
                if(plu != null){
                    // A PLU numbered Long.MAX_VALUE is listed only while demo mode is active;
                    // every other number is always listed.
                    if(plu.getNo() < Long.MAX_VALUE){
                        returnPlu.add(plu);
                    }else if(spm.loadIsDemoModeActive()){
                        returnPlu.add(plu);
                    }
                }
            }
            return returnPlu;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a list of all {@link Plu} with a specific selwinno und uk information in preispos
     * @param selwinno the selwinno
     * @param uk the offset added to each plu number
     * @return the list of {@link Plu}
     */
    public List<Plu> getAllBySelwinNoUK(int selwinno, int uk)
    {
        List<Plu> returnPlu    = new ArrayList<>();

        try {
            List<SelWinPluLink> pluLink = databaseHelper.getSelWinPluLinkDao().queryBuilder().where().eq("selwinno", selwinno).query();

            DbPlu        dbPlu        = new DbPlu(context);
            DbPluSelWinLink dbPluSelWinLink = new DbPluSelWinLink(context);

            for(int i = 0; i < pluLink.size(); i++){
                // The link's pluno must parse as an int; otherwise NumberFormatException is
                // thrown, which the SQLException catch does not handle.
                int  currPluNo = Integer.valueOf(pluLink.get(i).getPluno());
                // Example: pluno 1234 with uk 30000 looks for PLU 31234. Links without such a PLU
                // are skipped.
                int newPluValue = currPluNo + uk;
                Plu plu = dbPlu.getOne(String.valueOf(newPluValue));
                if(plu != null){
                    returnPlu.add(plu);
                }
            }
            return returnPlu;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the price from all plus
     * @param regularPlu list of plus
     * @return a list of prices
     */
    public List<String> getAllPricesFromPluList(List<Plu> regularPlu){
        List<String> prices = new ArrayList<>();
        DbPrice dbPrice = new DbPrice(context);
        for(int i = 0; regularPlu.size() > i; i++){
            Plu plu = regularPlu.get(i);
            // prices.get(i) belongs to regularPlu.get(i); an empty input gives an empty list.
            String price = dbPrice.getPrice1(plu);
            prices.add(price);
        }
        return prices;
    }

}
