/*
 * Runs the demo mode, in which sales steps work only on the local database and shared preferences.
 * activate resets the app, writes demo settings and stores master data taken from DemoDump, and
 * deactivate clears the demo flag and resets again. The sales methods share state through the
 * selected GC number kept in preferences. openCG creates or loads the Ogc row for that number,
 * while closeGC, storno, rebook and finishFinance recompute or delete the row and then set the
 * number back to 0. finance keeps the number so that finishFinance can act on the same GC
 * afterwards.
 */
package de.miritra.duratec.util.demo;

import android.content.Context;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.database.dbentity.DbModifierSelected;
import de.miritra.duratec.database.dbentity.DbOgc;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.Ogc;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.msgclass.MCGetMasterData;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;
import de.miritra.duratec.util.helper.Utilities;

import java.util.List;

public class DemoHelper {

    private Context context;

    public DemoHelper(Context context) {
        this.context = context;
    }

    /** Allows to activate and deactivate the determined Duratec for demonstration purposes, free of device.
     * Activation sets values for demo usage. Deactivation removes values to return default configuration.
     */
    public void activate() {

        // remove all database tables and saved values and re init data, esp. account list and db version
        new Utilities(MainApplication.getMainApplicationContext()).resetApp();

        // These settings are written after the reset above, so the reset cannot clear them again.
        SharedPreferencesManager spManager = new SharedPreferencesManager(context);

        // activate demo mode
        spManager.saveIsDemoModeActive(true);

        // disable device function
        spManager.saveIsConnectedToServer(true);
        // Demo configuration: standard finish mode, a fixed buttons value, an empty country mode,
        // no guest-count prompt and deleted receipts not accountable.
        spManager.saveGCFinishMode(SharedPreferencesManager.GC_FM_STANDARD);
        spManager.saveButtonsValue("NO_VPOS");
        MealDocumentationHelper.initCustomerTable(context, null);
        spManager.saveAreDeletedReceiptsAccountable(false);
        spManager.saveCountryMode("");
        spManager.saveMaxGuestCount(Integer.MAX_VALUE);
        spManager.saveIsGuestCountActive(false);
        spManager.saveIsBonvitoActive(false);

        // save masterdata file
        setMasterData();
    }

    /**
     * Clears the demo flag and the customer table, then resets the app, which reverses what
     * activate set up.
     */
    public void deactivate() {
        SharedPreferencesManager spManager = new SharedPreferencesManager(context);

        // deactivate demo mode
        spManager.saveIsDemoModeActive(false);

        MealDocumentationHelper.initCustomerTable(context,null);

        // remove all database tables and saved values and re init data, esp. account list and db version
        // has to be called after demo mode deactivation to allow demo values to be reset
        new Utilities(context).resetApp();
    }

    /**
     * Runs last in activate, so the master data from DemoDump is stored after the reset and the
     * demo settings.
     */
    private void setMasterData() {
        DemoDump demoDump = new DemoDump(context);
        // save master data
        new MCGetMasterData(context).saveMasterData(demoDump.getDemoDumpArray());
    }

    //======================================================================================
    /*
     * Sales functions.
     */
    public void signIn(long operatorNo) {
        // Stores the given operator as active with a fixed string of ones as modifier and the
        // default navigation type.
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        sp.saveOperatorNo(operatorNo);
        sp.saveOperatorModifier("1111111111111111111111111111111111");
        sp.saveIsOperatorActive(true);
        sp.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);

        // 7 is 1+2+4, so a Duratec operator gets every bit except 8, which the other branch
        // includes.
        if (sp.isDuratec()) {
            //set for Duratec Operator Permission to 7
            sp.saveOperatorPermission(7);
        } else {
            //set operator permission to 1+2+4+8
            sp.saveOperatorPermission(15);
        }
    }

    /**
     * Undoes the active flag and clears the PIN and operator number; the permission and modifier
     * stored by signIn stay as they are.
     */
    public void signOut() {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        sp.saveIsOperatorActive(false);
        sp.savePin("");
        sp.saveOperatorNo(0);
    }

    /**
     * Opens the table for the selected GC number. If no Ogc row exists yet, one is inserted with
     * total "0.0" and the current operator, and the deposit is cleared; otherwise the stored total
     * is copied into preferences.
     */
    public void openCG() {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        sp.saveIsTableActive(true);
        DbOgc dbOgc = new DbOgc(context);
        Ogc ogc = dbOgc.getOneByNo(sp.loadSelectedGCNo());
        if (ogc == null) {
            sp.saveGCTotal("0.0");
            sp.saveDeposit(null);
            dbOgc.insert(new Ogc(sp.loadSelectedGCNo(), "0.0", sp.loadOperatorNo()));
        } else {
            sp.saveGCTotal(ogc.getTotal());
        }
        // A max of 0 is stored as Integer.MAX_VALUE, so checkIfValueIsSmaller accepts any
        // non-negative int guest count.
        sp.saveMaxGuestCount(0);
        sp.saveIsGuestCountActive(false);
    }

    public void closeGC() {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        sp.saveIsTableActive(false);
        DbOgc dbOgc = new DbOgc(context);
        Ogc ogc = dbOgc.getOneByNo(sp.loadSelectedGCNo());
        DbReceipt dbReceipt = new DbReceipt(context);
        double gcTotal;
        // A positive cancel count first deletes receipts through deleteAll(1), before the
        // remaining new receipts are converted.
        if (sp.loadCancel() > 0)
            dbReceipt.deleteAll(1);
        // Runs before the receipt count and the total calculation below.
        dbReceipt.changeNewToOldReceipts();

        // If receipts remain for the GC, its total is recomputed and stored; otherwise its Ogc
        // row, when present, is removed.
        if (dbReceipt.getAllFromGc(sp.loadSelectedGCNo()).size() > 0) {
            gcTotal = new TotalPriceHelper(context).calculateOldReceiptPrice();
            dbOgc.updateTotal(ogc, String.valueOf(gcTotal));
        } else {
            if (ogc != null)
                dbOgc.deleteOne(ogc.getNo());
        }
        // Ends the selection; the selected modifiers are cleared as well.
        sp.saveSelectedGCNo(0);

        // Refresh Modifiers
        new DbModifierSelected(context).deleteAll();
    }

    /**
     * Converts new receipts and stores the recomputed total on the selected GC's Ogc row. Unlike
     * closeGC it keeps the selected number and the row, so finishFinance can use them later.
     */
    public void finance(boolean isTableActive) {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);

        // Only ever clears the table flag; a false argument leaves it unchanged.
        if (isTableActive) {
            sp.saveIsTableActive(false);
        }

        DbOgc dbOgc = new DbOgc(context);
        Ogc ogc = dbOgc.getOneByNo(sp.loadSelectedGCNo());
        DbReceipt dbReceipt = new DbReceipt(context);
        double gcTotal;
        dbReceipt.changeNewToOldReceipts();

        gcTotal = new TotalPriceHelper(context).calculateOldReceiptPrice();
        dbOgc.updateTotal(ogc, String.valueOf(gcTotal));
    }

    /**
     * Removes all receipts and the Ogc row of the selected GC, then clears the selection and the
     * modifiers. It relies on the selected number that finance leaves in place.
     */
    public void finishFinance() {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        new DbReceipt(context).deleteAllFromGc(sp.loadSelectedGCNo());
        DbOgc dbOgc = new DbOgc(context);
        Ogc ogc = dbOgc.getOneByNo(sp.loadSelectedGCNo());
        dbOgc.deleteOne(ogc.getNo());
        sp.saveSelectedGCNo(0);

        // Refresh Modifiers
        new DbModifierSelected(context).deleteAll();
    }

    public void getOgcList() {
    }

    /**
     * Deletes the zero-factor receipts of the selected GC. It then either stores the new total or,
     * when no receipts remain, deletes the GC's row, and finally closes the table and clears the
     * selection.
     */
    public void storno() {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        DbReceipt dbReceipt = new DbReceipt(context);
        DbOgc dbOgc = new DbOgc(context);
        TotalPriceHelper totalPriceHelper = new TotalPriceHelper(context);
        double gcTotal;

        long selectedCG = sp.loadSelectedGCNo();

        // Only the receipts fetched with the extra argument 0 are checked.
        List<Receipt> receiptList = dbReceipt.getAllFromGc(selectedCG, 0);

        for (int i = 0; i < receiptList.size(); i++) {
            Receipt receipt = receiptList.get(i);
            // Only the exact text "0" counts as a zero factor; a receipt with "0.0" would be kept.
            if (receipt.getFactor().equals("0")) {
                dbReceipt.deleteOne(receipt);
            }
        }

        // The row is read after the deletions; when no receipts remain, it is deleted by number
        // rather than through this object.
        Ogc ogc = dbOgc.getOneByNo(selectedCG);

        if (dbReceipt.getAllFromGc(selectedCG, 0).size() > 0) {
            gcTotal = totalPriceHelper.calculateOldReceiptPrice();
            dbOgc.updateTotal(ogc, String.valueOf(gcTotal));
        } else {
            dbOgc.deleteOne(selectedCG);
        }

        sp.saveIsTableActive(false);
        sp.saveSelectedGCNo(0);
    }

    /**
     * First clears zero-factor receipts from the selected GC in the same way as storno. It then
     * moves the receipts returned by getAll(3) to the move GC, scales their prices by their
     * factors and stores that GC's total.
     */
    public void rebook() {
        SharedPreferencesManager sp = new SharedPreferencesManager(context);
        DbReceipt dbReceipt = new DbReceipt(context);
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        DbOgc dbOgc = new DbOgc(context);
        TotalPriceHelper totalPriceHelper = new TotalPriceHelper(context);
        double oldReceiptsPrice, splitReceiptsPrice, gcTotal;
        String total;

        long moveCG = sp.loadMoveGCNo(); //get gcInt of for split and moved items
        long selectedCG = sp.loadSelectedGCNo(); //get selected gcInt

        List<Receipt> receiptList = dbReceipt.getAllFromGc(selectedCG, 0);

        for (int i = 0; i < receiptList.size(); i++) {
            Receipt receipt = receiptList.get(i);
            if (receipt.getFactor().equals("0")) {
                dbReceipt.deleteOne(receipt);
            }
        }

        Ogc selectedOgc = dbOgc.getOneByNo(selectedCG);

        if (dbReceipt.getAllFromGc(selectedCG, 0).size() > 0) {
            gcTotal = totalPriceHelper.calculateOldReceiptPrice();
            dbOgc.updateTotal(selectedOgc, String.valueOf(gcTotal));
        } else {
            dbOgc.deleteOne(selectedCG);
        }

        // Each of these receipts is reassigned to moveCG with type "P" and category 0 before it is
        // either deleted or updated.
        List<Receipt> tempReceiptList = dbReceipt.getAll(3);
        for (int i = 0; i < tempReceiptList.size(); i++) {
            Receipt receipt = tempReceiptList.get(i);
            receipt.setGcno(moveCG);
            receipt.setType("P");
            receipt.setCategory(0);
            //check if Factor is 0
            if (receipt.getFactor().contentEquals("0")) {
                //delete this article from ArticleList and SubArticleList
                dbReceipt.deleteOne(receipt);
                // Takes the id from the in-memory receipt, which still holds it after its row is
                // deleted, to remove that receipt's additions.
                dbReceiptAddition.deleteAllForOneReceipt(receipt.getId());
            } else {
                //set Price in ArticleList
                double tempPrice = Double.parseDouble(receipt.getPrice());
                // The factor is folded into the stored price: a price of "2.5" with factor "2" is
                // saved as "5.0".
                double newPrice = tempPrice * Double.parseDouble(receipt.getFactor());
                receipt.setPrice(String.valueOf(newPrice));
                dbReceipt.updateReceipt(receipt);

                List<ReceiptAddition> subProductList = dbReceiptAddition.getAllPlusSubReceiptsView(receipt.getId(), 0);
                for (ReceiptAddition subProduct : subProductList) {
                    subProduct.setType("P");
                    // Each addition takes the parent receipt's factor and is scaled the same way,
                    // so "0.5" times "2" is stored as "1.0".
                    subProduct.setFactor(receipt.getFactor());
                    double tempSubPrice = Double.parseDouble(subProduct.getPrice());
                    double newSubPrice = tempSubPrice * Double.parseDouble(subProduct.getFactor());
                    subProduct.setPrice(String.valueOf(newSubPrice));
                    dbReceiptAddition.updateReceiptAddition(subProduct);
                }
            }
        }

        Ogc moveOgc = dbOgc.getOneByNo(moveCG);

        // The move GC is the selected number while the totals below are computed, and the
        // selection is reset to 0 at the end.
        sp.saveSelectedGCNo(moveCG);

        // A new Ogc row gets only the old-receipt price, while an existing row gets the old plus
        // the split price; for example 10.0 + 5.0 is stored as "15.0".
        if (moveOgc == null) {
            oldReceiptsPrice = totalPriceHelper.calculateOldReceiptPrice();
            total = String.valueOf(oldReceiptsPrice);
            dbOgc.insert(new Ogc(moveCG, total, sp.loadOperatorNo()));
        } else {
            oldReceiptsPrice = totalPriceHelper.calculateOldReceiptPrice();
            splitReceiptsPrice = totalPriceHelper.calculateSplitReceiptPrice();
            double newTotal = oldReceiptsPrice + splitReceiptsPrice;
            total = String.valueOf(newTotal);
            dbOgc.updateTotal(moveOgc, total);
        }

        sp.saveIsTableActive(false);
        sp.saveSelectedGCNo(0);
    }


}
