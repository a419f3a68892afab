/*
 * Reads and writes ReceiptAddition rows through the DAO of the shared DatabaseHelper, filtering on
 * the receiptid, category, type and id columns. Rows can nest: the tree queries use a row's own id
 * as the receiptid of its children and walk down from a receipt. Query methods catch SQLException,
 * print the stack trace and return null. Create, update and single-row delete call the DAO
 * directly with no catch. The tree and send queries leave out type "L", but the plain category
 * query keeps it.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.ReceiptAddition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbReceiptAddition {

    public static final int CATEGORY_PLU = 0;
    public static final int CATEGORY_MODIFIER = 1;

    private DatabaseHelper databaseHelper;
    private Context context;

    /**
     * Gets the DatabaseHelper through getInstance once, so every method of this object shares that
     * helper and its DAOs.
     */
    public DbReceiptAddition(Context context){

        this.context = context;

        databaseHelper = DatabaseHelper.getInstance(context);

    }

    /**
     * Calls create on the DAO directly, with no SQLException handling here, unlike the query
     * methods.
     */
    public void intertReceiptAddition(ReceiptAddition receiptAddition){

        databaseHelper.getReceiptAdditionDao().create(receiptAddition);

    }

    /**
     * Returns every row without a filter, or null instead of an empty list on SQLException, so
     * callers must check for null.
     */
    public List<ReceiptAddition> getAll(){

        try {
            return databaseHelper.getReceiptAdditionDao().queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Matches both receiptid and category and keeps rows of type "L", which getAllSend and the
     * tree queries drop.
     */
    public List<ReceiptAddition> getAll(int receiptId, int category){

        try {
            return databaseHelper.getReceiptAdditionDao()
                    .queryBuilder().where()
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
     * Returns the receipt's direct rows of the category, each followed by the rows whose receiptid
     * is its id, one level deep and without type "L". For receipt 5 with rows 10 and 11, where 10
     * has child 12 and 12 has child 13, the result is 10, 12, 11. Row 13 is not reached, and type
     * "L" is allowed among the top rows but not among the children.
     */
    public List<ReceiptAddition> getAllPlusSubReceiptsView(int receiptId, int category){

        try {
            List<ReceiptAddition> receiptAdditions =  databaseHelper.getReceiptAdditionDao()
                    .queryBuilder().where()
                    .eq("receiptid", receiptId)
                    .and()
                    .eq("category", category)
                    .query();

            ArrayList<ReceiptAddition> receiptAdditionArrayList = new ArrayList<>();
            for(ReceiptAddition receiptAddition: receiptAdditions){

                receiptAdditionArrayList.add(receiptAddition);
                receiptAdditionArrayList.addAll(getAllPlusSubReceipts(receiptAddition.getId(), category, receiptAddition.getType()));

            }

            return receiptAdditionArrayList;

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Walks the tree depth-first: each matching row is added and then everything under it, by
     * calling itself with the row's id as the new receiptid. Type "L" is left out at every level,
     * which also drops the whole subtree below an "L" row. With 10 and 11 under receipt 5, 12
     * under 10 and 13 under 12, the result is 10, 12, 13, 11. The recursion stops only at a level
     * with no matching rows.
     */
    public List<ReceiptAddition> getAllPlusSubReceipts(int receiptId, int category){

        try {
            List<ReceiptAddition> receiptAdditions =  databaseHelper.getReceiptAdditionDao()
                    .queryBuilder().where()
                    .eq("receiptid", receiptId)
                    .and()
                    .eq("category", category)
                    .and()
                    .not().eq("type", "L")
                    .query();

            ArrayList<ReceiptAddition> receiptAdditionArrayList = new ArrayList<>();
            for(ReceiptAddition receiptAddition: receiptAdditions){

                receiptAdditionArrayList.add(receiptAddition);
                receiptAdditionArrayList.addAll(getAllPlusSubReceipts(receiptAddition.getId(), category));

            }

            return receiptAdditionArrayList;

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns a single level: the rows of this receipt and category that are not type "L", copied
     * into a new ArrayList.
     */
    public List<ReceiptAddition> getAllPlusSubReceipts(int receiptId, int category, String type){

        try {
            List<ReceiptAddition> receiptAdditions =  databaseHelper.getReceiptAdditionDao()
                    .queryBuilder().where()
                    .eq("receiptid", receiptId)
                    .and()
                    .eq("category", category)
                    .and()
                    .not().eq("type", "L")
                    .query();

            return new ArrayList<>(receiptAdditions);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * queryForFirst yields null when no row has this id, and a SQLException also yields null, so
     * null does not tell the two apart.
     */
    public ReceiptAddition getOne(int id){

        try {
            return (ReceiptAddition) databaseHelper.getReceiptAdditionDao()
                    .queryBuilder()
                    .where()
                    .eq("id", id)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Same filter as one level of the tree queries: receipt and category match, and type "L" is
     * excluded.
     */
    public List<ReceiptAddition> getAllSend(int receiptId, int category){

        try {
            return databaseHelper.getReceiptAdditionDao()
                    .queryBuilder().where()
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
     * Returns the receipt's rows whose id lies after fromId and up to toId inclusive. For example,
     * fromId 3 and toId 7 give ids 4, 5, 6 and 7, and equal bounds give nothing. Category and type
     * are not filtered.
     */
    public List<ReceiptAddition> getFurtherAdditions(int receiptId, int fromId, int toId){

        try {
            return databaseHelper.getReceiptAdditionDao()
                    .queryBuilder()
                    .where()
                    .eq("receiptid", receiptId)
                    .and()
                    .gt("id", fromId)
                    .and()
                    .le("id", toId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Removes every addition of the receipt in one DELETE built by the DeleteBuilder. A
     * SQLException is printed and swallowed.
     */
    public void deleteAllForOneReceipt(int receiptId){

        try {
            DeleteBuilder<ReceiptAddition, Object> deleteBuilder = databaseHelper.getReceiptAdditionDao().deleteBuilder();
            deleteBuilder.where().eq("receiptid", receiptId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the same id range that getFurtherAdditions reads, fromId exclusive to toId
     * inclusive, within one receipt. The caller is not told of a failure.
     */
    public void deleteFurtherAdditions(int receiptId, int fromId, int toId){

        try {
            DeleteBuilder<ReceiptAddition, Object> deleteBuilder = databaseHelper.getReceiptAdditionDao().deleteBuilder();
            deleteBuilder.where().eq("receiptid", receiptId).and().gt("id", fromId).and().le("id", toId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void deleteOne(ReceiptAddition receiptAddition){

        databaseHelper.getReceiptAdditionDao().delete(receiptAddition);

    }

    /**
     * Deletes rows of the given type across all receipts, not just one.
     */
    public void deleteAllForType(String type){

        try {
            DeleteBuilder<ReceiptAddition, Object> deleteBuilder = databaseHelper.getReceiptAdditionDao().deleteBuilder();
            deleteBuilder.where().eq("type", type);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the entity's fields back through the DAO, with no SQLException handling here.
     */
    public void updateReceiptAddition(ReceiptAddition receiptAddition){

        databaseHelper.getReceiptAdditionDao().update(receiptAddition);

    }

}
