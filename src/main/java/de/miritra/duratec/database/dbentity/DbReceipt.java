/*
 * Stores, reads and deletes receipt rows through the ORMLite receipt DAO, filtering by the
 * "category" column (the CATEGORY_* values) and by one-letter type codes such as "P", "L", "M",
 * "D", "F", "f", "S" and "V". insertReceipts saves an incoming list in order, attaching "P", "L"
 * and "M" rows to the most recently stored booking or french menu group as additions. getAllSend
 * does the reverse: it turns stored receipts into ReceiptSend objects, putting each booking's
 * modifiers and 'a' entries right after it and expanding french menus into one entry per unit with
 * their groups. changeNewToOldReceipts then recalculates prices and moves new receipts to
 * CATEGORY_OLD. When demo mode is on in SharedPreferencesManager, several queries are narrowed to
 * the selected guest check number.
 */
package de.miritra.duratec.database.dbentity;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.entity.ReceiptSend;
import de.miritra.duratec.entity.ReceiptSendA;
import de.miritra.duratec.entity.ReceiptSendD;
import de.miritra.duratec.entity.ReceiptSendF;
import de.miritra.duratec.entity.ReceiptSendM;
import de.miritra.duratec.entity.ReceiptSendP;
import de.miritra.duratec.entity.ReceiptSendS;
import de.miritra.duratec.entity.ReceiptSendV;
import de.miritra.duratec.entity.ReceiptSendfGroup;
import de.miritra.duratec.util.helper.FrenchMenuHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;
import de.miritra.duratec.util.helper.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance takes the DatabaseHelper singleton once in its constructor, while the other Db*
 * helpers it needs are created per call with the same context.
 */
public class DbReceipt {

    /**
     * Used to build SharedPreferencesManager, FrenchMenuHelper, Utilities and the other Db*
     * helpers on demand.
     */
    private Context context;
    /**
     * Marked transient, so Java serialization skips it; it is only assigned in the constructor.
     */
    private transient DatabaseHelper databaseHelper;

    /**
     * Values stored in the "category" column; insertReceipts writes incoming rows as CATEGORY_OLD
     * or CATEGORY_SPLIT, and changeNewToOldReceipts moves CATEGORY_NEW rows to CATEGORY_OLD.
     */
    public static final int CATEGORY_OLD = 0;
    public static final int CATEGORY_NEW = 1;
    public static final int CATEGORY_DEMO = 2;
    public static final int CATEGORY_SPLIT = 3;
    public static final int CATEGORY_FM = 4;
    public static final int CATEGORY_PP = 5;

    public DbReceipt(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void insert(Receipt receipt) {
        this.databaseHelper.getReceiptDao().create(receipt);
    }

    /**
     * The returned id is read from the object after create, so it depends on the DAO writing the
     * generated id back into the receipt.
     */
    public int insertGetId(Receipt receipt) {
        this.databaseHelper.getReceiptDao().create(receipt);
        return receipt.getId();
    }

    public List<Receipt> getAll() {
        return this.databaseHelper.getReceiptDao().queryForAll();
    }

    // Returns a list with all the receipts with category category
    public List<Receipt> getAll(int category) {
        try {
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);
            // In demo mode a request for old receipts returns every row of the selected guest
            // check, whatever its category or type, so "V" rows are included on this path only.
            if(spManager.loadIsDemoModeActive() && category == CATEGORY_OLD) {
                return getAllFromGc(spManager.loadSelectedGCNo());
            }
            else {
                // All other requests exclude "V" rows; for example, getAll(CATEGORY_NEW) never
                // returns voided rows.
                return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("category", category).and().ne("type", "V").query();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true as soon as one source has something to send: first new receipts (including
     * retyped "V" rows), then, only if french menus are active, old french menus that have new
     * bookings.
     */
    public boolean hasNewBookings() {
        // check for new and changed bookings (CATEGORY_NEW)
        List<Receipt> receiptList = getAllNewSend();
        // getAllNewSend never returns null, so size() is safe here.
        if(receiptList.size() > 0) {
            return true;
        }
        else {
            // check venue is french menu venue
            SharedPreferencesManager spManager = new SharedPreferencesManager(null);
            if(spManager.loadIsFMActive()) {
                FrenchMenuHelper fmHelper = new FrenchMenuHelper(this.context);
                List<Receipt> fmList = fmHelper.getAllOldFrenchmenuesWithNewBookings();
                if(fmList.size() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike getAll(CATEGORY_NEW), this keeps "V" rows, which the option below may turn into
     * sendable types.
     */
    public List<Receipt> getAllNewSend() {
        SharedPreferencesManager spManager = new SharedPreferencesManager(context);
        List<Receipt> newSendReceipts;
        try {
            // Includes every type, so "V" rows come back as well.
            newSendReceipts = this.databaseHelper.getReceiptDao().queryBuilder().where().eq("category", CATEGORY_NEW).query();
        }
        catch (SQLException e) {
            // Falls back to an empty list so the loop below and callers such as hasNewBookings can
            // iterate without a null check.
            newSendReceipts = new ArrayList<>();
            e.printStackTrace();
        }

        // f) option 'Stornierungen'
        if(spManager.loadAreDeletedReceiptsAccountable()) {
            // Retyping happens only on the in-memory objects; nothing is updated in the database
            // here.
            for(Receipt receipt:newSendReceipts) {
                // A voided row whose PLU has a menu value above 0 becomes "F", anything else
                // (including an unknown PLU) becomes "P"; for example, a "V" row whose PLU has
                // menu 3 is returned as "F".
                if(receipt.getType().contentEquals("V")) {
                    DbPlu dbPlu = new DbPlu(this.context);
                    Plu plu = dbPlu.getOne(receipt.getNo());
                    if(plu != null && plu.getMenu() > 0) {
                        receipt.setType("F");
                    }
                    else {
                        receipt.setType("P");
                    }
                }
            }
        }
        
        return newSendReceipts;
    }

    // Returns a list with all the frenchmenü receipts with category category
    public List<Receipt> getAllFrenchMenu(int category) {
        try {
            return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("category", category).and().eq("type", "F").query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Returns a list with all the receipts with category category and a factor other than factor
    public List<Receipt> getAll(int category, String factor) {
        try {
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);
            // In demo mode, old rows are also narrowed to the selected guest check, matching what
            // getAll(category) does.
            if(spManager.loadIsDemoModeActive() && category == CATEGORY_OLD) {
                return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("category", category).and().ne("factor", factor).and().eq("gcno", spManager.loadSelectedGCNo()).query();
            }
            else {
                return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("category", category).and().ne("factor", factor).query();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Returns a list with all the receipts for a guest check
    public List<Receipt> getAllFromGc(long gcNo) {
        try {
            return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("gcno", gcNo).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Returns a list with all the receipts for a guest check and category
    public List<Receipt> getAllFromGc(long gcNo, int category) {
        try {
            return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("gcno", gcNo).and().eq("category", category).query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Returns a list of all Receipts for that guest check, parsed to receiptSend objects for replySendgcm
    public List<ReceiptSend> getAllSend(int category) {

        // Shared output list; every helper below appends to it in place, so call order defines the
        // order the entries are sent in.
        List<ReceiptSend> receiptSendList = new ArrayList<>();
        List<Receipt> receiptList;

        // New receipts go through getAllNewSend so that voided rows are retyped and sent; other
        // categories use getAll, which drops "V" rows.
        if(category == CATEGORY_NEW) {
            receiptList = getAllNewSend();
        }
        else {
            receiptList = getAll(category);
        }
        SharedPreferencesManager spManager = new SharedPreferencesManager(this.context);

        // adds bookings related to not closed frenchmenues to the send list
        if(spManager.loadIsFMActive()) {
            // These menus are sent with their stored menu id, while french menus from the main
            // loop are sent with menu id 0.
            FrenchMenuHelper fmHelper = new FrenchMenuHelper(this.context);
            List<Receipt> fmList = fmHelper.getAllOldFrenchmenuesWithNewBookings();

            for(int i=0; i<fmList.size(); i++) {
                receiptSendFrenchMenu(fmList.get(i), receiptSendList, fmList.get(i).getMenuid(), false);
            }
        }

        Utilities utilities = new Utilities(this.context);

        // Receipt objects are changed in memory (factor, type) while building the list; these
        // changes are not saved here.
        for(int i=0; i < receiptList.size(); i++) {
            Receipt receipt = receiptList.get(i);
            // Examples: factor "3" with delFactor 1 yields P with factor 3, then P with factor
            // 1.0, then V 1; in the split category, factor 2 with a half-pint modifier factor of
            // 0.5 is sent as "1.0".
            if(receipt.getType().equals("P")) {
                if(receipt.getFactorAsFloat() > 0) {
                    if(category == CATEGORY_SPLIT) {
                        Modifier modifier = utilities.findHalfPintForReceipt(null, receipt.getBookingid());

                        if(modifier != null && modifier.getFactor() > 0) {
                            receipt.setFactor(String.valueOf(receipt.getFactorAsFloat() * modifier.getFactor()));
                        }
                    }

                    receiptSendP(receipt, receiptSendList);
                }
                // The deleted quantity is sent as a second P entry (with its additions again)
                // followed by a V entry carrying the same quantity.
                if(receipt.getDelFactor() > 0) {
                    receipt.setFactor(String.valueOf(receipt.getDelFactor()));
                    receiptSendP(receipt, receiptSendList);
                    receiptSendList.add(new ReceiptSendV(receipt.getDelFactor()));
                }
            }
            else if(receipt.getType().equals("D")) {
                // The discount value is looked up by the receipt number on each pass.
                DbDiscount dbDiscount = new DbDiscount(this.context);
                // Receipt type 'D' has a discount no and discount value
                Discount discount = dbDiscount.getOneByNumber(receipt.getNo());
                receiptSendList.add(new ReceiptSendD(receipt.getType(), receipt.getNo(), discount.getValue()));
            }
            else if(receipt.getType().equals("M")) {
                // The modifier value comes from the modifier table, while the price comes from the
                // receipt row itself.
                DbModifier dbModifier = new DbModifier(this.context);
                // Receipt type 'M' has a modifier no and modifier value
                Modifier modifier = dbModifier.getOneByNumber(receipt.getNo());

                ReceiptSendM modifierSend;

                modifierSend = new ReceiptSendM(receipt.getType(), receipt.getNo(), modifier.getValue(), receipt.getPrice());

                receiptSendList.add(modifierSend);
            }
            else if(receipt.getType().equals("F")) {
                // Only the exact string "0" skips the normal entries; the helper emits one F entry
                // per whole unit of the factor.
                if(!receipt.getFactor().equals("0")) {
                    // creates new Receipt entries out of one entry in the current receipt list if factor >1
                    receiptSendFrenchMenu(receipt, receiptSendList, 0, false);
                }
                // Deleted units are resent with the factor replaced by delFactor, and each unit is
                // followed by its own V(1).
                if(receipt.getDelFactor() > 0) {
                    receipt.setFactor(String.valueOf(receipt.getDelFactor()));
                    receiptSendFrenchMenu(receipt, receiptSendList, 0, true);
                }
            }
            else if(receipt.getType().equals("f")) {
                // french menu groups are sent together with their french menu
            }
            else if(receipt.getType().equals("S")) {
                // Only a positive factor is sent; "S" entries carry the register number and
                // booking id instead of the PLU number and price.
                if(receipt.getFactorAsFloat() > 0) {
                    String factor = receipt.getFactor();

                    // Same half-pint scaling as for "P", but only the local factor string changes,
                    // not the receipt.
                    if(category == CATEGORY_SPLIT) {
                        Modifier modifier = utilities.findHalfPintForReceipt(null, receipt.getBookingid());

                        if(modifier != null && modifier.getFactor() > 0) {
                            factor = String.valueOf(receipt.getFactorAsFloat() * modifier.getFactor());
                        }
                    }

                    receiptSendList.add(new ReceiptSendS(receipt.getType(), receipt.getEcrno(), receipt.getBookingid(), factor));
                }
            }
            // if type is invalid ignore it
        }

        return receiptSendList;
    }

    /**
     * Reads additions by the receipt's database id, so the receipt must already be stored with
     * that id.
     */
    private void receiptSendP(Receipt receipt, List<ReceiptSend> receiptSendList) {
        // creates a normal receipt entry
        if(receipt.getText() != null && receipt.getText().length() > 0) {
            receiptSendList.add(new ReceiptSendP(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), receipt.getText()));
        }
        else {
            receiptSendList.add(new ReceiptSendP(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice()));
        }

        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(this.context);

        // also creates further object (addition, modifier, a-key bookings)
        // if there are some modifier for this receipt
        List<ReceiptAddition> additionList = dbReceiptAddition.getAll(receipt.getId(), 1);
        // Additions stored with flag 1 are modifiers (insertReceipts writes "M" rows with 1); each
        // one's value is looked up by number.
        if(additionList.size() > 0) {
            DbModifier dbModifier = new DbModifier(this.context);
            for(int a=0; a < additionList.size(); a++) {
                ReceiptAddition addition = additionList.get(a);
                Modifier modifier = dbModifier.getOneByNumber(addition.getNo());
                receiptSendList.add(new ReceiptSendM(addition.getType(), addition.getNo(), modifier.getValue(), addition.getPrice()));
            }
        }

        // if there are some a-plus sub receipts
        List<ReceiptAddition> plusList = dbReceiptAddition.getAllPlusSubReceipts(receipt.getId(), 0);
        // 'a' sub receipts are always sent with factor "1" and their stored price.
        if(plusList.size() > 0) {
            for(int a=0; a < plusList.size(); a++) {
                ReceiptAddition addition = plusList.get(a);
                receiptSendList.add(new ReceiptSendA(addition.getNo(), "1", addition.getPrice()));
            }
        }
    }

    /**
     * The loop count is the factor cast to int, so "2.5" gives 2 menus and any factor below 1
     * gives none.
     */
    private void receiptSendFrenchMenu(Receipt receipt, List<ReceiptSend> receiptSendList, int menuId, boolean delete) {
        // creates new Receipt entries out of one entry in the current receipt list if factor >1
        for(int j=0; j < (int)receipt.getFactorAsFloat(); j++) {
            // Each unit gets its own F entry and its own full copy of the group entries.
            if(receipt.getText() != null && receipt.getText().length() > 0) {
                receiptSendList.add(new ReceiptSendF(receipt.getType(), receipt.getNo(), receipt.getPrice(), menuId, receipt.getText()));
            }
            else {
                receiptSendList.add(new ReceiptSendF(receipt.getType(), receipt.getNo(), receipt.getPrice(), menuId));
            }
            receiptSendFrenchMenuGroups(receipt, receiptSendList);
            // When sending deletions, V(1) follows each menu unit and its groups, so each void
            // applies to one unit.
            if(delete) {
                receiptSendList.add(new ReceiptSendV(1));
            }
        }
    }

    // get all groups for a french menu receipt
    private void receiptSendFrenchMenuGroups(Receipt receipt, List<ReceiptSend> receiptSendList) {
        // Groups are looked up by the french menu receipt's id, the same id insertReceipts stores
        // in each group.
        DbReceiptFmGroup dbFmGroup = new DbReceiptFmGroup(this.context);
        List<ReceiptFmGroup> fmGroupList = dbFmGroup.getAllFromReceiptId(receipt.getId());
        for(int fmgl=0; fmgl < fmGroupList.size(); fmgl++) {
            ReceiptFmGroup fmGroup = fmGroupList.get(fmgl);

            ReceiptSendfGroup sendFmGroup = new ReceiptSendfGroup(fmGroup.getType(), fmGroup.getNo(), fmGroup.getGrpno(), fmGroup.getPrice());
            // Groups already marked as old bookings are skipped together with their additions;
            // only groups with value 0 are sent.
            if(fmGroup.isOldBooking() == 0)  {
                receiptSendList.add(sendFmGroup);

                // get all addition/modifier for french menu group
                receiptSendFrenchMenuGroupsAddition(fmGroup, receiptSendList);
            }
        }
    }

    // creates receipt object for the server from saved modifier and "a" modifier
    // for french menu groups
    private void receiptSendFrenchMenuGroupsAddition(ReceiptFmGroup Fmgroup, List<ReceiptSend> receiptSendList) {
        // now we add the modifier and a price booking entries for this receipt
        DbReceiptFmGroupAddition dbFmGroupAddition = new DbReceiptFmGroupAddition(this.context);
        // Modifiers use flag 1 and 'a' prices use flag 0, the same split as for plain receipt
        // additions.
        List<ReceiptFmGroupAddition> additionList = dbFmGroupAddition.getAllFromReceiptId(Fmgroup.getId(), 1);
        List<ReceiptFmGroupAddition> plusList = dbFmGroupAddition.getAllSendFromReceiptId(Fmgroup.getId(), 0);

        // add modifier
        for(int i=0; i < additionList.size(); i++) {
            ReceiptFmGroupAddition addition = additionList.get(i);

            DbModifier dbModifier = new DbModifier(this.context);
            Modifier modifier = dbModifier.getOneByNumber(addition.getNo());

            ReceiptSendM fmGroupModifier = new ReceiptSendM(addition.getType(), addition.getNo(), modifier.getValue(), addition.getPrice());
            receiptSendList.add(fmGroupModifier);
        }
        // add 'a' prices
        for(int i=0; i < plusList.size(); i++) {
            ReceiptFmGroupAddition plus = plusList.get(i);
            // 'a' prices for groups are sent with factor "1", as for plain receipts.
            ReceiptSendA fmGroupA = new ReceiptSendA(plus.getNo(), "1", plus.getPrice());
            receiptSendList.add(fmGroupA);
        }
    }

    /**
     * Runs in two passes over the same in-memory list; discount prices from the first pass are
     * only saved when the second pass updates the row.
     */
    public void changeNewToOldReceipts() {
        SharedPreferencesManager spManager = new SharedPreferencesManager(this.context);
        Utilities utilities = new Utilities(this.context);

        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(this.context);
        TotalPriceHelper totalPriceHelper = new TotalPriceHelper(this.context);

        // all new receipts
        List<Receipt> newReceipts = getAll(CATEGORY_NEW);

        // first we set the new prices for the discount receipts
        for(int r=0; r < newReceipts.size(); r++) {
            // Every discount price is computed while all rows are still in the new category,
            // before any row is deleted or updated.
            Receipt receipt = newReceipts.get(r);
            if(receipt.getType().contentEquals("D")) {
                // set the new price for the discount in the receipt object
                receipt.setPrice(String.valueOf(totalPriceHelper.calculateDiscountPrice(receipt, 1)));
            }
        }

        // second: set the corrected prices, then change category from new to old
        for(int r=0; r < newReceipts.size(); r++) {
            Receipt receipt = newReceipts.get(r);
            // Rows whose factor is exactly "0" are removed instead of being moved; their addition
            // rows are not deleted here.
            if(receipt.getFactor().contentEquals("0")) {
                deleteOne(receipt);
            }
            else {
                // b) if demo mode active set gc number in receipt
                if(spManager.loadIsDemoModeActive()) {
                    // In demo mode each moved row is tied to the currently selected guest check.
                    receipt.setGcno(spManager.loadSelectedGCNo());
                }

                // get all the modifier additions for the receipt
                List<ReceiptAddition> modifierList = dbReceiptAddition.getAll(receipt.getId(), 1);

                // Discount rows keep the price set in the first pass; other rows get their
                // additions and their own price recomputed from the modifiers.
                if(!receipt.getType().equals("D")) {
                    // getting all a-plus additions
                    List<ReceiptAddition> plusList = dbReceiptAddition.getAll(receipt.getId(), 0);
                    // se new price for a-plus
                    for(int p=0; p < plusList.size(); p++) {
                        // Each a-plus addition takes the parent's factor and a modifier-adjusted
                        // price, and is saved at once.
                        ReceiptAddition aPlus = plusList.get(p);

                        // calculate new price for additions based on modifier
                        double price = utilities.calcPriceForReceiptWithModifiersAsNumber(aPlus, receipt.getFactor(), aPlus.getPrice(), modifierList, receipt);
                        aPlus.setFactor(receipt.getFactor());
                        aPlus.setPrice(String.valueOf(price));
                        dbReceiptAddition.updateReceiptAddition(aPlus);
                    }
                    // The parent's own price is recalculated after its additions, using the same
                    // modifier list.
                    receipt.setPrice(String.valueOf(utilities.calcPriceForReceiptWithModifiers(receipt, modifierList)));
                }

                // The category change and the recalculated price are written with a single update.
                receipt.setCategory(CATEGORY_OLD);
                updateReceipt(receipt);
            }
        }
    }

    // Returns a list of receipts with category 'new' and type "P" only
    public List<Receipt> getAllNewPOnly() {
        try {
            return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("category", CATEGORY_NEW).and().eq("type", "P").query();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Returns all discount receipts
    public List<Receipt> getAllDiscountReceipts() {
        // Ignores category, so new, old and split discounts are all returned; null on error.
        try {
            // a) get spManager
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);

            // if demo mode active only the discounts of the selected guest check
            if(spManager.loadIsDemoModeActive()) {
                return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("gcno", spManager.loadSelectedGCNo()).and().eq("type", "D").query();
            }
            else {
                return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("type", "D").query();
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * queryForFirst gives null when no row has this id in this category, and null is also returned
     * on errors.
     */
    public Receipt getOne(int id, int category) {
        try {
            return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("id", id).and().eq("category", category).queryForFirst();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Receipt getOneWithBookingId(int bookingId, int category) {
        try {
            return this.databaseHelper.getReceiptDao().queryBuilder().where().eq("bookingid", bookingId).and().eq("category", category).queryForFirst();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the newest new booking that is neither a discount nor a void, or null if none exists
     * or the query fails.
     */
    public Receipt getLast() {
        try {
            QueryBuilder<Receipt, Object> builder = this.databaseHelper.getReceiptDao().queryBuilder();
            // The limit of 1 combined with the descending id order picks the highest id, i.e. the
            // last row inserted.
            builder.limit(1L);
            builder.where().eq("category", CATEGORY_NEW).and().ne("type", "D").and().ne("type", "V");
            builder.orderBy("id", false);
            List<Receipt> receiptList = this.databaseHelper.getReceiptDao().query(builder.prepare());
            if(receiptList.size() > 0) {
                return receiptList.get(0);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Deletes all receipts with category category
    public void deleteAll(int category) {
        // Deletes only receipt rows; addition and group rows that point at them are left as they
        // are.
        try {
            DeleteBuilder<Receipt, Object> deleteBuilder = this.databaseHelper.getReceiptDao().deleteBuilder();
            deleteBuilder.where().eq("category", category);
            deleteBuilder.delete();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Deletes all receipts with category category and factor factor
    public void deleteAll(int category, String factor) {
        // Matches the factor by equality on the stored value; other rows of the category stay.
        try {
            DeleteBuilder<Receipt, Object> deleteBuilder = this.databaseHelper.getReceiptDao().deleteBuilder();
            deleteBuilder.where().eq("category", category).and().eq("factor", factor);
            deleteBuilder.delete();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll(int category, int gcNo) {
        try {
            DeleteBuilder<Receipt, Object> deleteBuilder = this.databaseHelper.getReceiptDao().deleteBuilder();
            deleteBuilder.where().eq("category", category).and().eq("gcno", gcNo);
            deleteBuilder.delete();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Deletes all receipts from gc
    public void deleteAllFromGc(long gcNo) {
        try {
            DeleteBuilder<Receipt, Object> deleteBuilder = this.databaseHelper.getReceiptDao().deleteBuilder();
            deleteBuilder.where().eq("gcno", gcNo);
            deleteBuilder.delete();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteOne(Receipt receipt) {
        this.databaseHelper.getReceiptDao().delete(receipt);
    }

    public void updateReceipt(Receipt receipt) {
        this.databaseHelper.getReceiptDao().update(receipt);
    }

    // this method inserts multiple receipts into the database, if
    // neccessary addition, modifier and french menu groups
    // are added related to the receipt, exp. type 'P'
    public void insertReceipts(List<Receipt> receiptList, boolean split) {
        // A null list is ignored, while an empty list simply skips the loop.
        if(receiptList == null) { return; }

        // Helpers are created once and reused for the whole list.
        DbPlu dbPlu = new DbPlu(this.context);

        DbReceiptAddition dbAddition = new DbReceiptAddition(this.context);
        DbModifier dbModifier = new DbModifier(this.context);

        DbReceiptFmGroup dbFmGroup = new DbReceiptFmGroup(this.context);
        DbReceiptFmGroupAddition dbFmGroupAddittion = new DbReceiptFmGroupAddition(this.context);

        // State carried from row to row: rows that are not bookings on their own attach to the
        // last stored booking or the last french menu group, so the input order matters.
        String lastReceiptType = "";
        int lastReceiptId = 0;
        int lastFmGroupId = 0;

        // Maps each french menu id to the receipt id of the last "F" row with that menu id, so "f"
        // groups find their menu even when other rows come between them.
        Map<Integer, Integer> lastReceiptIdFrenchMenu = new HashMap<>();

        for(int r=0; r < receiptList.size(); r++) {
            Receipt receipt = receiptList.get(r);

            // The PLU's condition decides whether a "P" row is a booking on its own (0) or an
            // addition to the previous booking.
            if(receipt.getType().equals("P")) {
                // get plu for price type, condition(modifer, 'a' price)
                Plu plu = dbPlu.getOne(String.valueOf(receipt.getNo()));

                // An unknown PLU is only logged; the row is not stored and the tracking state
                // stays unchanged, so following additions attach to the earlier booking.
                if(plu == null) {
                    Log.w("OpenGCReply", "plu not found:  " + receipt.getNo());
                }
                // if condition is 0 we have an normal receipt booking
                else if(plu.getCond() == 0) {
                    // insert a normal receipt booking
                    if(split) {
                        // The split flag decides the category of every row stored as a receipt:
                        // CATEGORY_SPLIT or CATEGORY_OLD.
                        receipt.setCategory(CATEGORY_SPLIT);
                    }
                    else {
                        receipt.setCategory(CATEGORY_OLD);
                    }

                    insert(receipt);

                    // Read after insert so that later additions refer to this row's generated id.
                    lastReceiptId = receipt.getId();
                    lastReceiptType = "P";
                }
                else {
                    // After a french menu group, a conditional PLU becomes a group addition;
                    // otherwise it becomes an 'a' addition (flag 0) of the last booking, e.g. P 10
                    // (condition 0) followed by P 55 (condition 2) stores 55 under 10.
                    if(lastReceiptType.equals("f")) {
                        ReceiptFmGroupAddition addition = new ReceiptFmGroupAddition(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), lastFmGroupId, 0);
                        dbFmGroupAddittion.insert(addition);
                    }
                    // the plu has a price type or condition for an additional plu (a price) or modifier
                    else {
                        // insert the plu as 'a' price for the last booking
                        ReceiptAddition addition = new ReceiptAddition(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), lastReceiptId, 0);
                        dbAddition.intertReceiptAddition(addition);
                    }
                }
            }
            else if(receipt.getType().equals("L")) {
                // if the last receipt type was a french menu group, we insert it into the fmgroupaddition table
                if(lastReceiptType.equals("f")) {
                    // "L" rows follow the same routing as conditional PLUs: group addition after
                    // an "f", otherwise an addition with flag 0.
                    ReceiptFmGroupAddition addition = new ReceiptFmGroupAddition(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), lastFmGroupId, 0);
                    dbFmGroupAddittion.insert(addition);
                }
                else {
                    // insert the 'L' price for the last booking
                    ReceiptAddition addition = new ReceiptAddition(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), lastReceiptId, 0);
                    dbAddition.intertReceiptAddition(addition);
                }
            }
            else if(receipt.getType().equals("M")) {
                // we have an modifier booking for en plu like beer, coffee, tea...
                Modifier modifier = dbModifier.getOneByNumber(receipt.getNo());

                // Unknown modifiers are dropped; known ones always attach to lastReceiptId with
                // flag 1, even right after a french menu group, and both branches store the same
                // thing.
                if(modifier != null) {
                    if(split) {
                        ReceiptAddition addition = new ReceiptAddition(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), lastReceiptId, 1);
                        dbAddition.intertReceiptAddition(addition);
                    }
                    else {
                        ReceiptAddition addition = new ReceiptAddition(receipt.getType(), receipt.getNo(), receipt.getFactor(), receipt.getPrice(), lastReceiptId, 1);
                        dbAddition.intertReceiptAddition(addition);
                    }
                }
            }
            else if(receipt.getType().equals("D")) {
                // Discounts are always stored with factor "1"; they update lastReceiptType but not
                // lastReceiptId, so later additions still attach to the booking before the
                // discount.
                if(split) {
                    receipt.setCategory(CATEGORY_SPLIT);
                    receipt.setFactor("1");
                    insert(receipt);
                }
                else {
                    receipt.setCategory(CATEGORY_OLD);
                    receipt.setFactor("1");
                    insert(receipt);
                }

                // Setting the type to "D" stops conditional PLUs and "L" rows from being routed to
                // a french menu group.
                lastReceiptType = receipt.getType();
            }
            else if(receipt.getType().equals("F")) {
                // type F is a french menu for the ecr
                if(split) {
                    // French menus are always stored with factor "1", whatever factor was
                    // received.
                    receipt.setCategory(CATEGORY_SPLIT);
                    receipt.setFactor("1");
                    insert(receipt);
                }
                else {
                    receipt.setCategory(CATEGORY_OLD);
                    receipt.setFactor("1");
                    insert(receipt);
                }

                // Both values are updated so that later additions and groups without a mapped menu
                // attach to this menu.
                lastReceiptType = receipt.getType();
                lastReceiptId = receipt.getId();

                // save french menu id and receipt id
                lastReceiptIdFrenchMenu.put(receipt.getMenuid(), lastReceiptId);
            }
            else if(receipt.getType().equals("f")) {
                // type f is a receipt group for french menu
                String price;

                // if type is an f we have a group for an french menu
                // inserts french menu group entry into table
                if (receipt.getPrice() == null || receipt.getPrice().isEmpty() || receipt.getPrice().equals("0")) {
                    // A missing, empty or "0" price is stored as "0.0"; any other price is kept as
                    // received.
                    price = "0.0";
                } else {
                    price = receipt.getPrice();
                }

                // Uses the mapped "F" receipt for this menu id; if none was stored in this call,
                // it falls back to the last stored booking's id.
                Integer frenchMenuReceiptId = lastReceiptIdFrenchMenu.get(receipt.getMenuid());

                if(frenchMenuReceiptId == null) {
                    frenchMenuReceiptId = lastReceiptId;
                }

                // The last two constructor arguments are fixed to 0 and 1 for every group stored
                // here.
                ReceiptFmGroup fmGroup = new ReceiptFmGroup(receipt.getType(), receipt.getNo(), receipt.getMenuid(), receipt.getGrpNo(), frenchMenuReceiptId, price, 0, 1);
                dbFmGroup.insert(fmGroup);
                lastReceiptType = receipt.getType();
                // Read after insert so that following conditional PLU and "L" rows refer to this
                // group's generated id.
                lastFmGroupId = fmGroup.getId();
            }
        }
    }
}
