/*
 * Manages ReceiptFmGroupAddition rows through the shared DatabaseHelper's DAO. The lookups and
 * deletes mirror those for receipt additions: by receipt and category, with or without type "L",
 * by an id range within a receipt, or by type. Queries return null on SQLException and deletes
 * print and swallow it. Insert and single-row delete call the DAO directly, with no catch.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;

import java.sql.SQLException;
import java.util.List;

public class DbReceiptFmGroupAddition {

    private DatabaseHelper databaseHelper;
    private Context context;

    public DbReceiptFmGroupAddition(Context context){

        this.context = context;

        databaseHelper = DatabaseHelper.getInstance(context);

    }

    public void insert(ReceiptFmGroupAddition receiptFmGroupAddition){

        databaseHelper.getReceiptFmGroupAdditionDao().create(receiptFmGroupAddition);

    }

    /**
     * Returns all rows of the table, or null on SQLException.
     */
    public List<ReceiptFmGroupAddition> getAll(){

        try {
            return databaseHelper.getReceiptFmGroupAdditionDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Matches receiptid and category only, so rows of type "L" are included.
     */
    public List<ReceiptFmGroupAddition> getAllFromReceiptId(int receiptId, int category){

        try {
            return databaseHelper.getReceiptFmGroupAdditionDao().queryBuilder().where()
                    .eq("receiptid", receiptId)
                    .and()
                    .eq("category", category)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Like getAllFromReceiptId, but also excludes rows whose type is "L".
     */
    public List<ReceiptFmGroupAddition> getAllSendFromReceiptId(int receiptId, int category){

        try {
            return databaseHelper.getReceiptFmGroupAdditionDao().queryBuilder().where()
                    .eq("receiptid", receiptId)
                    .and()
                    .eq("category", category)
                    .and()
                    .not().eq("type", "L")
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Removes every row of the receipt in one DELETE, whatever its category or type.
     */
    public void deleteAllForReceiptId(int receiptId){

        try {

            DeleteBuilder<ReceiptFmGroupAddition, Object> deleteBuilder = databaseHelper.getReceiptFmGroupAdditionDao().deleteBuilder();
            deleteBuilder.where().eq("receiptid", receiptId);
            deleteBuilder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the receipt's rows with id greater than fromId and at most toId. For example, fromId
     * 10 and toId 12 remove ids 11 and 12, and fromId equal to toId removes nothing.
     */
    public void deleteFurtherAdditions(int receiptId, int fromId, int toId){

        try {
            DeleteBuilder<ReceiptFmGroupAddition, Object> deleteBuilder = databaseHelper.getReceiptFmGroupAdditionDao().deleteBuilder();
            deleteBuilder.where().eq("receiptid", receiptId).and().gt("id", fromId).and().le("id", toId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the given entity through the DAO, with no SQLException handling here.
     */
    public void deleteOne(ReceiptFmGroupAddition receiptAddition){

        databaseHelper.getReceiptFmGroupAdditionDao().delete(receiptAddition);

    }

    /**
     * Deletes rows of the given type across all receipts.
     */
    public void deleteAllForType(String type){

        try {
            DeleteBuilder<ReceiptFmGroupAddition, Object> deleteBuilder = databaseHelper.getReceiptFmGroupAdditionDao().deleteBuilder();
            deleteBuilder.where().eq("type", type);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
