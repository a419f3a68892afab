package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Discount;

import java.sql.SQLException;
import java.util.List;

/**
 * Database interactions for the {@link Discount} table
 */
public class DbDiscount {

    private DatabaseHelper databaseHelper;
    private Context context;

    /**
     * Creates a new DbDiscount
     * @param context the context
     */
    public DbDiscount(Context context)
    {
        this.context     = context;
        databaseHelper   = DatabaseHelper.getInstance(context);
    }

    /**
     * Get all {@link Discount} entries
     * @return a list of all {@link Discount} entries
     */
    public List<Discount> getAll()
    {
        return databaseHelper.getDiscountDao().queryForAll();
    }

    /**
     * Gets all activatable {@link Discount} entries (type 0 to 4)
     * @return a list of activatable discounts
     */
    public List<Discount> getAllActivatable() {
        try {
            // between is inclusive, so types 0, 1, 2, 3 and 4 all count as activatable.
            return databaseHelper.getDiscountDao().queryBuilder().where().between("type", 0, 4).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null, not an empty list, when the query throws; no matching rows gives an empty
        // list.
        return null;
    }

    /**
     * Gets one {@link Discount} by number
     * @param discountNumber the discount number
     * @return the discount
     */
    public Discount getOneByNumber(long discountNumber) {
        try {
            // queryForFirst gives null when no discount has this number, so null means either not
            // found or a failed query.
            return databaseHelper.getDiscountDao().queryBuilder().where().eq("no", discountNumber).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Insert a single {@link Discount}
     * @param discount the discount to insert
     */
    public void insert(Discount discount)
    {
        databaseHelper.getDiscountDao().create(discount);
    }


    /**
     * Insert a list of{@link Discount}
     * @param discounts the list of discounts to insert
     */
    public void bulkInsert(List<Discount> discounts) {
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // One transaction for the whole list: an exception from any create skips
        // setTransactionSuccessful, and endTransaction then rolls back every row of the batch. An
        // empty list commits nothing.
        sqLiteDatabase.beginTransaction();
        try {
            for (int i = 0; i < discounts.size(); i++) {
                databaseHelper.getDiscountDao().create(discounts.get(i));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Delete all discounts
     */
    public void deleteAll()
    {
        databaseHelper.clearTable(Discount.class);
    }

}
