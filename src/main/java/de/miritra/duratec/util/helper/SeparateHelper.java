/*
 * Runs the split workflow for a bill. prepareSplitReceiptArray copies each given receipt into a
 * new category 3 split receipt holding its unit price, and copies its additions or French menu
 * groups as type "S" rows. setSplitBooking and setOldBooking then move single units between an
 * original and its split copy, keeping prices and the split additions' factors in step. abortSplit
 * and finishFinalSplit merge split factors back into the originals. abortSplit, finishFinalSplit
 * and finishSplit all delete every category 3 receipt and every "S" addition, menu group and menu
 * group addition. The SeparatePrice list from getPriceList is kept in receipt order and supplies
 * the getCalcPrice values used for moves and aborts.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;
import android.util.Log;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroup;
import de.miritra.duratec.database.dbentity.DbReceiptFmGroupAddition;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.entity.SeparatePrice;

import java.util.ArrayList;
import java.util.List;

public class SeparateHelper {

    private Context context;

    public static final int SEPARATE_TYPE_SEPARATE = 1;
    public static final int SEPARATE_TYPE_STORNO = 2;
    public static final int SEPARATE_TYPE_REBOOK = 3;


    public SeparateHelper(Context context){
        this.context = context;
    }


    /**
     * Generates a List of SeparatePrice objects with the price and factor of each receipt
     */
    public List<SeparatePrice> getPriceList(ArrayList<Receipt> allReceipts){
        List<SeparatePrice> priceList = new ArrayList<>();
        for(int i = 0; i < allReceipts.size(); i++){
            // There is one entry per receipt at the same index, so later calls read priceList and
            // the receipt lists side by side.
            SeparatePrice price = new SeparatePrice(allReceipts.get(i).getPrice(),allReceipts.get(i).getFactor());
            priceList.add(price);
        }

        return priceList;
    }

    /**
     * Moves one unit from the split receipt back to the original receipt
     */
    public void setOldBooking(Receipt oldReceipt, Receipt newReceipt,  ArrayList<Receipt> allReceiptsNew, ArrayList<Receipt> allReceipts, int pos, SeparatePrice separatePrice){
        DbReceipt dbReceipt = new DbReceipt(context);

        // A unit moves back only while the split receipt still holds at least one; at factor 0 or
        // below nothing changes.
        float oldNewFactor = newReceipt.getFactorAsFloat();

        if(oldNewFactor > 0) {

            double oldPrice = Double.parseDouble(oldReceipt.getPrice());
            // Factors are written back as whole-number strings. For example, original factor 2 and
            // split factor 1 become 3 and 0, and the original's total grows by one calcPrice.
            oldReceipt.setFactor(String.valueOf((int)(oldReceipt.getFactorAsFloat() + 1)));
            oldReceipt.setPrice(String.valueOf(oldPrice + separatePrice.getCalcPrice()));
            dbReceipt.updateReceipt(oldReceipt);

            // The split receipt's price is left alone because it holds the unit price; only its
            // count drops.
            newReceipt.setFactor(String.valueOf((int)(newReceipt.getFactorAsFloat() - 1)));
            dbReceipt.updateReceipt(newReceipt);

            // This uses the factor just written, so the split additions carry the split receipt's
            // new unit count, for example "0" after its last unit leaves.
            updateSplitReceiptAdditions(newReceipt.getId(),Integer.parseInt(newReceipt.getFactor()));

        }
    }


    /**
     * Moves one unit from the original receipt to the split receipt
     */
    public void setSplitBooking(Receipt oldReceipt, Receipt newReceipt,  ArrayList<Receipt> allReceiptsNew, ArrayList<Receipt> allReceipts, int pos, SeparatePrice separatePrice) {
        DbReceipt dbReceipt = new DbReceipt(context);

        // The guard is on the original's factor, so an original with no units left cannot give one
        // away.
        float oldNewFactor = oldReceipt.getFactorAsFloat();
        if (oldNewFactor > 0) {

            // Example: original factor 3 with price 12.0 and calcPrice 4.0, split factor 0. The
            // split becomes 1, and the original becomes 2 with price 8.0.
            int factor = (int)(newReceipt.getFactorAsFloat() + 1);
            newReceipt.setFactor(String.valueOf(factor));
            dbReceipt.updateReceipt(newReceipt);

            double price = Double.parseDouble(oldReceipt.getPrice()) - separatePrice.getCalcPrice();
            oldReceipt.setFactor(String.valueOf((int)(oldReceipt.getFactorAsFloat() - 1)));
            oldReceipt.setPrice(String.valueOf(price));
            dbReceipt.updateReceipt(oldReceipt);

            updateSplitReceiptAdditions(newReceipt.getId(),Integer.parseInt(newReceipt.getFactor()));

        }
    }

    /**
     * Updates the aditions from a split receipst when a price changes
     */

    private void updateSplitReceiptAdditions(int receiptId, int factor){
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        // This loads the same view with the same second argument 0 that
        // prepareSplitReceiptAdditions copied from.
        List<ReceiptAddition> additionList = dbReceiptAddition.getAllPlusSubReceiptsView(receiptId,0);
        for(int i = 0; i < additionList.size(); i++){
            ReceiptAddition ra = additionList.get(i);
            // Only the factor is rewritten; the per-unit price stored when the split addition was
            // created stays as it is.
            ra.setFactor(String.valueOf(factor));
            dbReceiptAddition.updateReceiptAddition(ra);
        }

    }


    /**
     * Generates a list with all customer receipts inclusive additons when a split is prepared
     */
    public ArrayList<Receipt> prepareSplitReceiptArray(ArrayList<Receipt> allReceipt){
        DbReceipt dbReceipt = new DbReceipt(context);
        ArrayList<Receipt> splitReceipts = new ArrayList<>();
        for(int i = 0; i < allReceipt.size(); i++){
            Receipt oldreceipt = allReceipt.get(i);
            // The copy gets the original's price divided by its factor, for example 9.0 / 3 = 3.0.
            // A factor of "0" makes the double division yield Infinity or NaN rather than throw.
            Receipt newReceipt = getSplitReceiptFromReceipt(oldreceipt);
            // The new receipt's id is read after this insert and used as the parent id of the
            // copied child rows, so the insert has to come first.
            dbReceipt.insert(newReceipt);
            splitReceipts.add(newReceipt);
            // French menu receipts (type "F") copy their menu groups and group additions; every
            // other type copies its plain additions.
            if(oldreceipt.getType().contentEquals("F")){
                prepareSplitReceiptFrenchMenu(newReceipt.getId(),oldreceipt);
            }
            else{
                prepareSplitReceiptAdditions(newReceipt.getId(),oldreceipt);

            }
        }

        // The returned list keeps the input order, which lines it up by index with receipt lists
        // and getPriceList.
        return splitReceipts;

    }

    /**
     * Generates all Additions for a Splitreceipt entry when the split will be prepared
     */
    private void prepareSplitReceiptAdditions(int newReceiptId, Receipt oldReceipt){
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        List<ReceiptAddition> additionOldList = dbReceiptAddition.getAllPlusSubReceiptsView(oldReceipt.getId(),0);
        for(int i = 0; i< additionOldList.size(); i++){
            ReceiptAddition oldReceiptAddition = additionOldList.get(i);

            // Each addition is stored under the new receipt id as type "S" with its price divided
            // by its own factor.
            dbReceiptAddition.intertReceiptAddition(getSplitReceiptAddition(oldReceiptAddition,newReceiptId));
        }
    }


    /**
     * Generates all French Menu groups for a Splitreceipt entry when the split will be prepared
     */
    private void prepareSplitReceiptFrenchMenu(int newReceiptId, Receipt oldReceipt){
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);
        List<ReceiptFmGroup> groupOldList = dbReceiptFmGroup.getAllFromReceiptId(oldReceipt.getId());
        for(int i = 0; i < groupOldList.size(); i++){
            ReceiptFmGroup oldFrenchMenuGroup = groupOldList.get(i);
            ReceiptFmGroup newFmGroup = getSplitReceiptFmGroup(oldFrenchMenuGroup,newReceiptId);
            // The group is inserted before its additions are copied because its id becomes their
            // parent id.
            dbReceiptFmGroup.insert(newFmGroup);

            prepareSplitReceiptFmGroupAdditions(newFmGroup.getId(),oldFrenchMenuGroup);
        }
    }

    private ReceiptFmGroup getSplitReceiptFmGroup(ReceiptFmGroup oldGroup, int newReceiptId){
        // The copied group keeps the old group's price and old-booking flag and is tagged "S", so
        // the "S" cleanup removes it.
        return new ReceiptFmGroup("S",oldGroup.getNo(),oldGroup.getMenuid(), oldGroup.getGrpno(), newReceiptId,oldGroup.getPrice(),3,oldGroup.isOldBooking());
    }

    private void prepareSplitReceiptFmGroupAdditions(int newFmGroupId,ReceiptFmGroup oldGroup){
         DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);
        List<ReceiptFmGroupAddition> additionOldList = dbReceiptFmGroupAddition.getAllFromReceiptId(oldGroup.getId(),0);
        for(int i = 0; i< additionOldList.size(); i++) {
            dbReceiptFmGroupAddition.insert(getSplitReceiptFmGroupAddition(additionOldList.get(i),newFmGroupId));
        }
    }

    private ReceiptFmGroupAddition getSplitReceiptFmGroupAddition (ReceiptFmGroupAddition oldGroupAddition, int newReceiptId){
        // The unit price is the stored price divided by the stored factor, for example 6.0 / 2 =
        // 3.0. Group additions pass "1" here, while receipt additions pass "0".
        double newpice = Double.parseDouble(oldGroupAddition.getPrice())/Double.parseDouble(oldGroupAddition.getFactor());
        return new ReceiptFmGroupAddition("S",oldGroupAddition.getNo(),"1",String.valueOf(newpice),newReceiptId,0);
    }


    private ReceiptAddition getSplitReceiptAddition (ReceiptAddition oldReceiptAddition, int newReceiptId){
        double newpice = Double.parseDouble(oldReceiptAddition.getPrice())/Double.parseDouble(oldReceiptAddition.getFactor());
        return new ReceiptAddition("S",oldReceiptAddition.getNo(),"0",String.valueOf(newpice),newReceiptId,0);
    }

    private Receipt getSplitReceiptFromReceipt (Receipt oldReceipt){
        double newpice = Double.parseDouble(oldReceipt.getPrice())/Double.parseDouble(oldReceipt.getFactor());
        return new Receipt("S",oldReceipt.getNo(),"0",String.valueOf(newpice),oldReceipt.getText(),3,oldReceipt.getEcrno(),oldReceipt.getBookingid(),oldReceipt.getMenuid());
    }


    /**
     * returns true if split receipts (category 3) are stored and the split is not finished
     */
    public boolean checkIfSplitReceiptsAreAvailable(){
        DbReceipt dbReceipt = new DbReceipt(context);
        return dbReceipt.getAll(3,"0").size() > 0;
    }

    /**
     * aborts a split action
     * every split receipt with a factor > 0 is merged back into the matching receipt,
     * using the price from the matching entry of the price list
     */
    public void abortSplit( ArrayList<Receipt> receiptList, ArrayList<Receipt> splitReceiptList, List<SeparatePrice> priceList){
        DbReceipt dbReceipt = new DbReceipt(context);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);
        Receipt newReceipt;
        Receipt oldReceipt;
        SeparatePrice stornoPriceProp;

        // With no split receipts stored the merge is skipped, but the deletes below still run.
        if(checkIfSplitReceiptsAreAvailable()) {
            // The three lists are read by the same index, so they must share one order, and
            // receiptList and priceList must be at least as long as splitReceiptList; otherwise
            // get throws IndexOutOfBoundsException.
            for (int i = 0; i < splitReceiptList.size(); i++) {
                stornoPriceProp = priceList.get(i);
                newReceipt = splitReceiptList.get(i);
                oldReceipt = receiptList.get(i);
                if(newReceipt.getFactorAsFloat() > 0){
                    double price = stornoPriceProp.getCalcPrice();
                    // Example: split factor 2, original factor 1 and calcPrice 4.0 give factor 3
                    // and price 12.0, rebuilding the original's total from the unit price.
                    int factor = (int )(newReceipt.getFactorAsFloat() + oldReceipt.getFactorAsFloat());
                    oldReceipt.setPrice(String.valueOf(price*factor));
                    oldReceipt.setFactor(String.valueOf(factor));
                    dbReceipt.updateReceipt(oldReceipt);
                }

            }
        }
        // This removes every category 3 receipt and every type "S" row in the three child tables,
        // which ends the split.
        dbReceipt.deleteAll(3);
        dbReceiptAddition.deleteAllForType("S");
        dbReceiptFmGroup.deleteAllForType("S");
        dbReceiptFmGroupAddition.deleteAllForType("S");


    }


    /**
     * Finish a split action
     * 1. Merge the factor of the split receipts back into the old receipts and recalculate their price
     * 2. delete all split receipts and all entries of type "S"
     */
    public void finishFinalSplit(){

        List<Receipt> receiptListOld;
        List<Receipt> receiptListNew;
        DbReceipt dbReceipt = new DbReceipt(context);
        // Originals (category 0) and split receipts (category 3) come from the database and are
        // paired by index. Both queries must return the same order, with at least as many
        // originals as splits.
        receiptListOld = dbReceipt.getAll(0);
        receiptListNew = dbReceipt.getAll(3);


        for(int i = 0; i < receiptListNew.size(); i++) {
            Receipt newReceipt = receiptListNew.get(i);
            Receipt oldReceipt = receiptListOld.get(i);
            // The split receipt's own stored price serves as the unit price. For example, split
            // price 3.0, split factor 1 and original factor 2 give factor 3 and price 9.0.
            double price = Double.parseDouble(newReceipt.getPrice());
            int factor = (int)(newReceipt.getFactorAsFloat() + oldReceipt.getFactorAsFloat());
            oldReceipt.setPrice(String.valueOf(price * factor));
            oldReceipt.setFactor(String.valueOf(factor));
            dbReceipt.updateReceipt(oldReceipt);
        }

        dbReceipt.deleteAll(3);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);
        dbReceiptAddition.deleteAllForType("S");
        dbReceiptFmGroup.deleteAllForType("S");
        dbReceiptFmGroupAddition.deleteAllForType("S");

    }

    /**
     * Ends a split by keeping the originals as they now stand, then rescaling their additions to
     * match their factors.
     */
    public void finishSplit(){
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        DbReceipt dbReceipt = new DbReceipt(context);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbReceiptFmGroup dbReceiptFmGroup = new DbReceiptFmGroup(context);
        DbReceiptFmGroupAddition dbReceiptFmGroupAddition = new DbReceiptFmGroupAddition(context);

        // Split data is dropped first, and then category 0 receipts matching the "0" filter are
        // deleted as well.
        dbReceipt.deleteAll(3);
        dbReceiptAddition.deleteAllForType("S");
        dbReceiptFmGroup.deleteAllForType("S");
        dbReceiptFmGroupAddition.deleteAllForType("S");
        dbReceipt.deleteAll(0,"0");

        List<Receipt> receiptListOld;

        // In demo mode only receipts of the selected GC number are processed; otherwise all
        // category 0 receipts are.
        if(sharedPreferencesManager.loadIsDemoModeActive()) {
            receiptListOld = dbReceipt.getAllFromGc(sharedPreferencesManager.loadSelectedGCNo(), 0);
        }else {
            receiptListOld = dbReceipt.getAll(0);
        }

            for(int i = 0; i < receiptListOld.size(); i++) {
                Receipt oldReceipt = receiptListOld.get(i);
                List<ReceiptAddition> additionListOld = dbReceiptAddition.getAllPlusSubReceiptsView(oldReceipt.getId(),0);
                for(int j = 0; j < additionListOld.size();j++) {
                    ReceiptAddition oldReceiptAddition = additionListOld.get(j);
                    Log.v("SeparateHelper","Receipt Additon price "+oldReceiptAddition.getPrice()+" factor "+oldReceiptAddition.getFactor()+" oldReceipt "+oldReceipt.getFactor());
                    // Only additions with a positive price are rescaled; zero-priced ones keep
                    // their old factor.
                    if(Double.parseDouble(oldReceiptAddition.getPrice()) > 0) {
                        double newprice = Double.parseDouble(oldReceiptAddition.getPrice()) / Double.parseDouble(oldReceiptAddition.getFactor());
                        // The unit price times the receipt's current factor becomes the new price.
                        // For example, an addition at 6.0 with factor 3 on a receipt now at factor
                        // 2 becomes 4.0 with factor "2".
                        oldReceiptAddition.setPrice(String.valueOf(newprice * Double.parseDouble(oldReceipt.getFactor())));
                        oldReceiptAddition.setFactor(oldReceipt.getFactor());
                        dbReceiptAddition.updateReceiptAddition(oldReceiptAddition);
                    }
                }
            }

    }
}
