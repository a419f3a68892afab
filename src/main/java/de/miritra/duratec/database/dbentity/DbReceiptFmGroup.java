/*
 * Stores and fetches ReceiptFmGroup rows through the shared DatabaseHelper's DAO, keyed by receipt
 * id, type or row id. When a SQLException occurs, queries return null and deletes only print the
 * stack trace. Insert calls create with no catch.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.ReceiptFmGroup;

import java.sql.SQLException;
import java.util.List;

public class DbReceiptFmGroup {

    public static final int IS_OLD_BOOKING_TRUE = 1;
    public static final int IS_OLD_BOOKING_FALSE = 0;

    private DatabaseHelper databaseHelper;
    private Context context;

    public DbReceiptFmGroup(Context context){

        this.context = context;

        databaseHelper = DatabaseHelper.getInstance(context);

    }

    public void insert(ReceiptFmGroup receiptFmGroup){

        databaseHelper.getReceiptFmGroupDao().create(receiptFmGroup);

    }

    /**
     * Returns every group row whose receiptid matches, or null rather than an empty list on
     * SQLException.
     */
    public List<ReceiptFmGroup> getAllFromReceiptId(int receiptId){

        try {
            return databaseHelper.getReceiptFmGroupDao().queryBuilder().where().eq("receiptid", receiptId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Removes all group rows of one receipt in a single DELETE. Errors are printed and swallowed.
     */
    public void deleteAllFromReceiptId(int receiptId){

        try {
            DeleteBuilder<ReceiptFmGroup, Object> deleteBuilder = databaseHelper.getReceiptFmGroupDao().deleteBuilder();
            deleteBuilder.where().eq("receiptid", receiptId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes rows of the given type across all receipts.
     */
    public void deleteAllForType(String type){

        try {
            DeleteBuilder<ReceiptFmGroup, Object> deleteBuilder = databaseHelper.getReceiptFmGroupDao().deleteBuilder();
            deleteBuilder.where().eq("type", type);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes by id through a DeleteBuilder rather than by entity, so no loaded object is needed.
     * An unknown id deletes nothing.
     */
    public void deleteOne(int id){

        try {
            DeleteBuilder<ReceiptFmGroup, Object> deleteBuilder = databaseHelper.getReceiptFmGroupDao().deleteBuilder();
            deleteBuilder.where().eq("id", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null both when no row has this id and on SQLException.
     */
    public ReceiptFmGroup getOne(int id){

        try {
            return (ReceiptFmGroup) databaseHelper.getReceiptFmGroupDao().queryBuilder().where().eq("id", id).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

}
