/*
 * Parses the MEDIAreply answer to a payment request and applies it to stored state: preferences,
 * countdown PLUs, meal documentation and receipt tables. setJsonString runs on an instance built
 * with the current Activity. The parsed reply is a separate object whose data is applied and
 * returned, while the calling instance's context is used only to bring the app back to the front
 * afterwards. An error reply stops after saving the error and guest-check state. A successful
 * reply either adds its total to the stored guest-check total or, when an invoice is attached,
 * replaces receipt rows with the invoice's PLUs.
 */
package de.miritra.duratec.entity.msgclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.CountdownPlu;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.ECRState;
import de.miritra.duratec.entity.PaymentInfo;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptAddition;
import de.miritra.duratec.entity.ReceiptFmGroup;
import de.miritra.duratec.entity.ReceiptFmGroupAddition;
import de.miritra.duratec.ui.activity.BonvitoDialogActivity;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;

import java.util.List;

public class MCMediaReply {
    public static String msgClassName = "MEDIAreply";
    private String msgClass;
    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    @SerializedName("ECRState")
    private ECRState ecrState;
    @SerializedName("AmountToPay")
    private double amountToPay;
    @SerializedName("Medias")
    private List<PaymentInfo> medias;
    @SerializedName("InvoiceId")
    private String invoiceId;
    /**
     * Optional invoice block. Whether it is null decides which success branch setJsonString takes.
     */
    @SerializedName("bvData")
    private Invoice invoice;
    @SerializedName("Total")
    private String total;
    @SerializedName("GCClosed")
    private int gcClosed;
    @SerializedName("CountdownPlus")
    private List<CountdownPlu> countDownPlus;
    @SerializedName("DigitalBonUrl")
    private String digitalBonUrl;
    public Context context;

    public MCMediaReply(Activity context) {
        this.context = context;
    }

    public MCMediaReply() {
    }

    /**
     * Does nothing unless a context exists and the caller asked to come to the front. The
     * no-argument constructor therefore never triggers it, and the cast below relies on the
     * Activity constructor.
     */
    private void moveMe2Front(boolean bringAppToFront, int delayMs) {
        if (context != null && bringAppToFront) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    // A delay of 0 is actually run after 1000 ms. In that case, if the activity is
                    // finishing or destroyed, a dialog activity that is told to finish at once is
                    // started instead of reordering the dead activity. Any failure inside is
                    // swallowed.
                    if (delayMs == 0 && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                        Intent bonvitoDialogActivity = new Intent(context, BonvitoDialogActivity.class);
                        bonvitoDialogActivity.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        bonvitoDialogActivity.putExtra("finishatonce", true);
                        context.startActivity(bonvitoDialogActivity);
                    } else {
                        Intent launcher = new Intent(context, context.getClass());
                        launcher.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launcher);
                    }
                } catch (Throwable e) {
                }
            }, delayMs == 0 ? 1000 : delayMs);
        }
    }

    /**
     * isMediaReply picks the target rows when an invoice comes back. True refreshes only the
     * separate rows of type 3 and the separate invoice total. False rebuilds every receipt table
     * and clears that total.
     */
    public MCMediaReply setJsonString(String jsonString, boolean isMediaReply) {
        Log.v("COMMUNICATION", "String: " + jsonString);

        Gson gson = new GsonBuilder().create();

        MCMediaReply msgClassMediaReply = gson.fromJson(jsonString, MCMediaReply.class);

        // Preferences and the database go through the application context, so this part works even
        // when this instance has no context.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(MainApplication.getMainApplicationContext());

        if (msgClassMediaReply.countDownPlus != null)
            CountdownPluManager.getInstance().setCountdownPlus(msgClassMediaReply.countDownPlus);

        if (msgClassMediaReply.invoiceId != null)
            sharedPreferencesManager.saveInvoiceIdForInvoicePrint(msgClassMediaReply.invoiceId);

        // Error text and code are stored on every reply, success included, so the stored error
        // state always reflects the latest reply.
        sharedPreferencesManager.saveErrorMessage(msgClassMediaReply.errText);
        sharedPreferencesManager.saveErrorNo(msgClassMediaReply.errCode);


        // The bring-to-front request is one-shot: it is cleared here before either branch runs.
        boolean bringAppToFront = sharedPreferencesManager.loadBringAppToFront();
        if (bringAppToFront) sharedPreferencesManager.saveBringAppToFront(false);


        // Error reply: only the guest-check state from GCClosed is saved. Receipts and totals stay
        // untouched, and the app comes to the front after 2000 ms.
        if(msgClassMediaReply.errCode != 0) {
            sharedPreferencesManager.saveGuestCheckState(msgClassMediaReply.gcClosed);
            moveMe2Front(bringAppToFront, 2000);
            return msgClassMediaReply;
        }

        // Success from here on: the selected guest check's meal documentation is removed and the
        // table is marked inactive.
        new MealDocumentationHelper(MainApplication.getMainApplicationContext()).removeMealDocumentation(sharedPreferencesManager.loadSelectedGCNo());
        sharedPreferencesManager.saveIsTableActive(false);

        DbReceipt db = new DbReceipt(MainApplication.getMainApplicationContext());

        if (sharedPreferencesManager.loadIsDigitalBonActive()) {
            sharedPreferencesManager.saveDigitalBonUrl(msgClassMediaReply.digitalBonUrl);
        } else {
            sharedPreferencesManager.saveDigitalBonUrl("");
        }

        // No invoice attached: when this is not a media reply the separate invoice total is
        // cleared, and pending receipts are then marked old below.
        if (msgClassMediaReply.invoice == null) {
            if (!isMediaReply) sharedPreferencesManager.saveSeparateInvoiceTotal(null);

            try {
                // Adds the reply total to the stored guest-check total, for example "12.5" + "7.5"
                // is saved as "20.0". If either value is missing or not numeric, the reply total
                // is stored unchanged.
                String totalPriceStr = String.valueOf(Double.parseDouble(sharedPreferencesManager.loadGCTotal()) + Double.parseDouble(msgClassMediaReply.total));
                sharedPreferencesManager.saveGCTotal(totalPriceStr);

            } catch (Throwable t) {
                sharedPreferencesManager.saveGCTotal(msgClassMediaReply.total);
            }

            db.changeNewToOldReceipts();

            moveMe2Front(bringAppToFront, 0);
            return msgClassMediaReply;
        }

        // With an invoice, its total and deposit replace the stored values instead of being added
        // up.
        sharedPreferencesManager.saveGCTotal(msgClassMediaReply.invoice.getTotal());
        sharedPreferencesManager.saveDeposit(msgClassMediaReply.invoice.getDeposit());

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(MainApplication.getMainApplicationContext());

        if (isMediaReply) {
            // Deleting the type 3 rows before inserting keeps the separate receipt from holding
            // PLUs of an earlier reply twice.
            db.deleteAll(3);
            sharedPreferencesManager.saveSeparateInvoiceTotal(msgClassMediaReply.invoice.getTotal());
            db.insertReceipts(msgClassMediaReply.invoice.getPlus(), isMediaReply);
        } else {
            sharedPreferencesManager.saveSeparateInvoiceTotal(null);
            // All four receipt-related tables are emptied so that only the invoice's PLUs remain.
            databaseHelper.clearTable(Receipt.class);
            databaseHelper.clearTable(ReceiptAddition.class);
            databaseHelper.clearTable(ReceiptFmGroup.class);
            databaseHelper.clearTable(ReceiptFmGroupAddition.class);
            db.insertReceipts(msgClassMediaReply.invoice.getPlus(), isMediaReply);
        }

        moveMe2Front(bringAppToFront, 0);
        return msgClassMediaReply;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrText() {
        return errText;
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public ECRState getEcrState() {
        return ecrState;
    }

    public void setAmountToPay(double amountToPay) {
        this.amountToPay = amountToPay;
    }

    public List<PaymentInfo> getMedias() {
        return medias;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public static class Invoice {
        @SerializedName("PLUs")
        private List<Receipt> plus;
        @SerializedName("Total")
        private String total;
        @SerializedName("Deposit")
        private String deposit;

        public List<Receipt> getPlus() {
            return plus;
        }

        public String getTotal() {
            return total;
        }

        public String getDeposit() {
            return deposit;
        }

        /**
         * True as soon as any PLU has discount type 5. A missing PLU list counts as none.
         */
        public boolean includesTipDiscount() {
            if (plus == null) return false;
            for (Receipt receipt : plus) {
                if (Integer.valueOf(receipt.getDiscountType()).equals(5)) return true;
            }
            return false;
        }

        public double getTipAmount() {
            if (plus == null) return 0d;
            for (Receipt receipt : plus) {
                if (Integer.valueOf(receipt.getDiscountType()).equals(5))
                    return Utilities.toDouble(receipt.getPrice());
            }
            return 0d;
        }
    }
}
