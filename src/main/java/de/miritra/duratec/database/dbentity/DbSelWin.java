/*
 * Loads and looks up SelWin rows through the shared DatabaseHelper's DAO, mostly by their number
 * column. Fixed number ranges pick out groups of rows: 1 to 100, 101 to 200, and a set between 304
 * and 320. The bulk insert wraps all creates in one SQLite transaction. Single lookups return null
 * when no row matches or on SQLException.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.SelWin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbSelWin {

    private DatabaseHelper databaseHelper;
    private Context context;

    public DbSelWin(Context context){

        this.context = context;

        databaseHelper = DatabaseHelper.getInstance(context);

    }

    public void insert(SelWin selWin){

        databaseHelper.getSelWinDao().create(selWin);

    }


    /**
     * Runs every create inside one transaction on the writable database. setTransactionSuccessful
     * is reached only if all creates finish. endTransaction in finally then commits, or rolls back
     * everything when an exception left the transaction unmarked. The Log.d call writes the whole
     * list's toString to the debug log first.
     */
    public void bulkInsert(List<SelWin> selWinList){

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        Log.d("TEST", selWinList + "");

        db.beginTransaction();
        try {
            for(int i = 0; i < selWinList.size(); ++i) {
                databaseHelper.getSelWinDao().create(selWinList.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    public List<SelWin> getAll(){

        return databaseHelper.getSelWinDao().queryForAll();

    }

    /**
     * Both bounds are inclusive, so numbers 1 and 100 are both returned.
     */
    public List<SelWin> getAllDrinks(){

        try {
            return databaseHelper.getSelWinDao().queryBuilder().where().ge("number", 1).and().le("number", 100).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Inclusive range 101 to 200.
     */
    public List<SelWin> getAllFoods(){

        try {
            return databaseHelper.getSelWinDao().queryBuilder().where().ge("number", 101).and().le("number", 200).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Looks up each element by its toString value with getOne. Numbers with no row, or whose
     * lookup failed, are skipped, so the result can be shorter than the input and keeps the input
     * order.
     */
    public List<SelWin> getSelectedWindows(Iterable<?> numbers){

        List<SelWin> selectedWindows = new ArrayList<>();

        for(Object obj: numbers){
            SelWin selectedWindow = this.getOne(obj.toString());
            if(selectedWindow != null){
                selectedWindows.add(selectedWindow);
            }
        }

        return selectedWindows;

    }

    /**
     * Appends the results of three queries in a fixed order: numbers 304 to 307, then 320, then
     * 308 to 317. Within each query the database decides the order. On SQLException the rows
     * gathered so far are returned instead of null.
     */
    public List<SelWin> getAllVarious(){

        List<SelWin> selWinList = new ArrayList<>();

        try {
            selWinList.addAll(databaseHelper.getSelWinDao()
                    .queryBuilder().where().eq("number", 304)
                    .or().eq("number", 305)
                    .or().eq("number", 306)
                    .or().eq("number", 307)
                    .query());
            selWinList.addAll(databaseHelper.getSelWinDao()
                    .queryBuilder().where().eq("number", 320).query());
            selWinList.addAll(databaseHelper.getSelWinDao()
                    .queryBuilder().where().ge("number", 308)
                    .and().le("number", 317)
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return selWinList;

    }

    /**
     * Compares the number column with a string value. queryForFirst returns the first match or
     * null.
     */
    public SelWin getOne(String number){

        try {
            return (SelWin) databaseHelper.getSelWinDao().queryBuilder().where().eq("number", number).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Finds the first row whose name column equals the given name, or null.
     */
    public SelWin getOneByHeaderName(String name){

        try {
            return (SelWin) databaseHelper.getSelWinDao().queryBuilder().where().eq("name", name).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

}
