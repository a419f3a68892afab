/*
 * Applies an OPENGCreply to local state: the opened guest check's receipt lines, deposit, special
 * modifier, total, partial payments and countdown PLUs. setJsonString parses the JSON, clears the
 * receipt cache and stores countdown PLUs when present. For an ErrCode of 0 or below it rebuilds
 * the receipts from PLUs and resets per-table preferences. It then records the error, marks the
 * table active when ErrText is absent, and on ErrCode 0 alone tracks a reopened or new guest
 * check.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.database.dbentity.DbReceiptAddition;
import de.miritra.duratec.entity.CountdownPlu;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.PaymentInfo;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class MCOpenGCReply {

    public static String msgClassName = "OPENGCreply";

    private String msgClass;
    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;

    @SerializedName("PLUs")
    private List<Receipt> plus;
    @SerializedName("Deposit")
    private String deposit;

    @SerializedName("SpecMod")
    private String specMod;

    @SerializedName("Medias")
    private List<PaymentInfo> medias;

    @SerializedName("CountdownPlus")
    private List<CountdownPlu> countDownPlus;

    @SerializedName("Total")
    private String total;

    public Context context;

    /**
     * setJsonString uses this context, and so does updateOldReceiptWithHalfPintModifier, which
     * runs on this instance. The parsed instance it returns has a null context.
     */
    public MCOpenGCReply(Context context){
        this.context = context;
    }

    public MCOpenGCReply() {
    }


    public MCOpenGCReply setJsonString(String s) {

        Log.v("COMMUNICATION", "String: " + s);

        Gson gson = new GsonBuilder().create();
        MCOpenGCReply msgClass_rec =  gson.fromJson(s, MCOpenGCReply.class);

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.savePrinterForInvoice(999);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.clearTableReceiptCache();


        // Countdown PLUs are handed over even when ErrCode signals an error.
        if (msgClass_rec.countDownPlus != null) {
            CountdownPluManager.getInstance().setCountdownPlus(msgClass_rec.countDownPlus);
        }

        // Zero and negative codes both take this path, while the tracking below needs exactly 0. A
        // positive code skips every receipt and preference update in this block.
        if (msgClass_rec.getErrCode() <= 0) {

            DbReceipt dbReceipt = new DbReceipt(context);
            if (!sharedPreferencesManager.loadIsDemoModeActive()){
                //in the demomode we need the receipt in the database
                dbReceipt.deleteAll(0);
            }

            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT); //set the navigation type to normal navigation
            sharedPreferencesManager.saveBonvitoScanData(""); // delete the previous bonvito scan data
            sharedPreferencesManager.saveAllowFinanceWithoutBookings(false);//reset no finance
            // The deposit is passed on as received, null included.
            sharedPreferencesManager.saveDeposit(msgClass_rec.deposit);
            sharedPreferencesManager.saveSeparateFunctionsFinished(false); // reset this value if you open a new table

            //cache the SpecMod
            sharedPreferencesManager.saveSpecMod(""); //first clear old specmod
            if(msgClass_rec.getSpecMod() != null && !msgClass_rec.getSpecMod().equals("")) {
                sharedPreferencesManager.saveSpecMod(msgClass_rec.getSpecMod());
            }

            //save the total of the guest check or remove its meal documentation if it has no plus
            if (msgClass_rec.plus != null && msgClass_rec.plus.size() != 0) {
                if (msgClass_rec.total != null){
                    //one guestcheck can at least have a deposit with total 0 so check if plus size is not zero too
                    sharedPreferencesManager.saveGCTotal(msgClass_rec.total);
                    new MealDocumentationHelper(context).syncGc(sharedPreferencesManager.loadSelectedGCNo(), msgClass_rec.total);
                }
            } else {
                new MealDocumentationHelper(context).removeMealDocumentation(sharedPreferencesManager.loadSelectedGCNo());
            }




            // Medias being present, even as an empty list, sets partial payment to 1 and stores
            // the list re-serialized as JSON. When Medias is absent, earlier partial-payment
            // values are not touched here.
            if (msgClass_rec.medias != null){
                sharedPreferencesManager.savePartialPayment(1);
                sharedPreferencesManager.savePartialPaymentMedias(gson.toJson(msgClass_rec.medias));
            }


            // The receipts are inserted first so getAll(0) below reads them back and the factor
            // correction sees the new lines.
            dbReceipt.insertReceipts(msgClass_rec.plus, false);

            //in old files it is possible, that in the data is no factor in this case calc the old factor
            List<Receipt> receiptList = dbReceipt.getAll(0);
            if (receiptList != null) {
                for (Receipt r : receiptList) {
                    // Only receipts of type P get the half-pint factor check.
                    if (r.getType().equals("P")) {
                        updateOldReceiptWithHalfPintModifier(r);
                    }

                }
            }
        }

        sharedPreferencesManager.saveErrorNo(msgClass_rec.errCode);
        if (msgClass_rec.errText == null){
            sharedPreferencesManager.saveErrorMessage("");
            // Whether the table is active depends on ErrText being null, not on ErrCode. The total
            // is saved again, null included, even when the block above did not run.
            sharedPreferencesManager.saveIsTableActive(true);

            sharedPreferencesManager.saveGCTotal(msgClass_rec.total);
        } else {
            sharedPreferencesManager.saveErrorMessage(msgClass_rec.errText);
        }

        // Any non-zero ErrCode sends no tracking event and leaves the selected tab as it is.
        if (msgClass_rec.errCode == 0){
            //track the event if the reply was successful
            if (msgClass_rec.plus != null && msgClass_rec.plus.size() != 0) {
                //guest check with plus was reopened
                AppTracking.getInstance().trackReopenGCEvent();
            } else {
                //new guest check was opened
                AppTracking.getInstance().trackOpenNewGCEvent(sharedPreferencesManager.loadGuestCount(), CountdownPluManager.getInstance().countdownPluConfigured(), sharedPreferencesManager.loadSelectedGCNo() == 0 ? true : false);

                // For a newly opened guest check only, tab 1 is selected when favorites exist.
                if (sharedPreferencesManager.loadHasFavorites()) {
                    sharedPreferencesManager.saveSelectedTab(1);
                }
            }
        }

        return msgClass_rec;
    }

    /**
     * Reads the receipt's additions and looks up each modifier by number. On the first modifier of
     * half-pint type, it divides the receipt factor by the modifier factor, rounds, and saves the
     * result. Example: receipt factor 1.0 with modifier factor 0.5 gives round(2.0) = 2, stored as
     * "2".
     */
    private void updateOldReceiptWithHalfPintModifier(Receipt receipt) {
        DbReceiptAddition dbReceiptAddition = new DbReceiptAddition(context);
        List<ReceiptAddition> receiptAdditionList = dbReceiptAddition.getAll(receipt.getId(), 1);
        if (receiptAdditionList != null && receiptAdditionList.size() != 0) {
            DbModifier modifierDB = new DbModifier(context);
            for (int i = 0; i < receiptAdditionList.size(); i++) {
                Modifier tempModifier = modifierDB.getOneByNumber(receiptAdditionList.get(i).getNo());
                if (tempModifier != null && tempModifier.getType() == ModifierHelper.MODIFIER_TYPE_HALF_PINT) {
                    // This returns rather than continues, so a factor of 0 or below, or exactly 1,
                    // on the first half-pint modifier leaves the receipt unchanged and stops the
                    // search.
                    if (tempModifier.getFactor() <= 0 || tempModifier.getFactor() == 1) {
                        ///no half pint factor found
                        return;
                    }
                    //update the receipt with factor
                    receipt.setFactor(String.valueOf((Math.round(receipt.getFactorAsFloat() / tempModifier.getFactor()))));
                    DbReceipt dbReceipt = new DbReceipt(context);
                    dbReceipt.updateReceipt(receipt);

                    break;
                }
            }
        }
    }
    public int getErrCode() {
        return errCode;
    }


    public String getErrText() {
        return errText;
    }


    public String getSpecMod() {
        return specMod;
    }
}
