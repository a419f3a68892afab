/*
 * Builds the outgoing MEDIA payment request as JSON bytes and records a tracking event for it. The
 * caller's instance only supplies the amount paid, the tip, the delivery-note mode and the
 * from-receipt marker. getJsonBytes combines these with shared preferences, the pending receipt
 * rows and the selected guest check's meal documentation into a second MCMedia, and serializes
 * that copy. Delivery-note requests leave MediaNo at 0 and log a delivery-note event. Payments log
 * the total price and a PLU count summed from the stored receipt rows.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MealDocumentation;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.ReceiptSend;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;

import java.util.List;

public class MCMedia {
    /**
     * Used by getJsonBytes and the PLU counters to reach preferences and the receipt database. The
     * no-argument constructor leaves it null, and the serialized copy never has one.
     */
    public Context context;
    public static String msgClassName = "MEDIA";
    private String msgClass;
    @SerializedName("MediaNo")
    private int mediaNo;
    @SerializedName("PrintFlag")
    private int printFlag;
    @SerializedName("AppID")
    private String appID;
    @SerializedName("TransNo")
    private int transNo;
    @SerializedName("Separate")
    private int separate;
    @SerializedName("Receipt")
    private List<ReceiptSend> receipts;
    @SerializedName("PrtProfile")
    private int prtProfile;
    @SerializedName("Customer")
    private List<String> address;
    @SerializedName("OperatorNo")
    private long operatorNo;
    @SerializedName("GCNo")
    private long gcNo;
    /**
     * Boxed so that "not set" can stay null, which default Gson then leaves out of the JSON.
     * getAmountPayed reports null as 0.
     */
    @SerializedName("AmountPayed")
    private Double amountPayed;
    @SerializedName("PartialPayment")
    private int partialPayment;
    @SerializedName("TipAmount")
    private double tipAmount;
    @SerializedName("DeliveryNote")
    private int deliveryNoteMode;
    @SerializedName("WithHospitality")
    private boolean withHospitality;

    /**
     * Only reaches the payment tracking event. It has no annotation but is still a serialized
     * field, and on the freshly built copy it is always false.
     */
    private boolean fromReceipt;

    public MCMedia(Context context) {
        this.context = context;
    }

    public MCMedia() {
    }

    public MCMedia(String msgClass, int mediaNo, int printFlag, String appID, int transNo, int separate, List<ReceiptSend> receipts, int prtProfile, List<String> address, long operatorNo, long gcNo, Double amountPayed, int partialPayment, double tipAmount, int deliveryNoteMode, boolean withHospitality) {
        this.msgClass = msgClass;
        this.mediaNo = mediaNo;
        this.printFlag = printFlag;
        this.appID = appID;
        this.transNo = transNo;
        this.separate = separate;
        this.receipts = receipts;
        this.prtProfile = prtProfile;
        this.address = address;
        this.operatorNo = operatorNo;
        this.gcNo = gcNo;
        this.amountPayed = amountPayed;
        this.partialPayment = partialPayment;
        this.tipAmount = tipAmount;
        this.deliveryNoteMode = deliveryNoteMode;
        this.withHospitality = withHospitality;
    }

    /**
     * Same as the full constructor but without mediaNo, so MediaNo stays 0. getJsonBytes uses it
     * for delivery notes.
     */
    public MCMedia(String msgClass, int printFlag, String appID, int transNo, int separate, List<ReceiptSend> receipts, int prtProfile, List<String> address, long operatorNo, long gcNo, Double amountPayed, int partialPayment, double tipAmount, int deliveryNoteMode, boolean withHospitality) {
        this.msgClass = msgClass;
        this.printFlag = printFlag;
        this.appID = appID;
        this.transNo = transNo;
        this.separate = separate;
        this.receipts = receipts;
        this.prtProfile = prtProfile;
        this.address = address;
        this.operatorNo = operatorNo;
        this.gcNo = gcNo;
        this.amountPayed = amountPayed;
        this.partialPayment = partialPayment;
        this.tipAmount = tipAmount;
        this.deliveryNoteMode = deliveryNoteMode;
        this.withHospitality = withHospitality;
    }


    /**
     * Takes the print flag from preferences. The boolean overload lets a caller force printing on
     * or off.
     */
    public byte[] getJsonBytes() {
        return getJsonBytes(
                new SharedPreferencesManager(context).loadIsPrintFlagActive()
        );
    }

    public byte[] getJsonBytes(boolean activatePrint) {
        GsonBuilder gsonBuilder = new GsonBuilder();

        final SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // Selects which pending receipt rows go out: type 3 when separate mode is 1, otherwise
        // type 1.
        int type = sharedPreferencesManager.loadSeparate() == 1 ? 3 : 1;
        List<ReceiptSend> receipts = new DbReceipt(context).getAllSend(type);
        // The same selected guest check number is read again below for the GCNo field, so both
        // refer to the stored selection at call time.
        long gcNo = sharedPreferencesManager.loadSelectedGCNo();
        MealDocumentation mealDocumentation = new MealDocumentationHelper(context).getMealDocumentation(gcNo);

        int printerNo = sharedPreferencesManager.loadPrinterForInvoice();
        // An invoice printer setting of 0 or 999 falls back to the general printer setting, which
        // becomes PrtProfile.
        if (printerNo == 0 || printerNo == 999)
            printerNo = sharedPreferencesManager.loadPrinter();

        MCMedia msgClassMedia;
        // In delivery-note mode no payment medium is chosen, so the mediaNo-less constructor is
        // used and only a delivery-note event is tracked.
        if (deliveryNoteMode == 1) {
            msgClassMedia = new MCMedia(msgClassName, activatePrint ? 1 : 0, sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_MEDIA),
                    sharedPreferencesManager.loadSeparate(), receipts, printerNo, mealDocumentation.isEmpty() ? null : mealDocumentation.getAddress(), sharedPreferencesManager.loadOperatorNo(), sharedPreferencesManager.loadSelectedGCNo(), amountPayed, sharedPreferencesManager.loadPartialPayment(), tipAmount, deliveryNoteMode, sharedPreferencesManager.loadInvoiceWithHospitality());

            AppTracking.getInstance().trackDeliveryNoteEvent(0.0, 0, msgClassMedia.separate == 1);
        } else {
            msgClassMedia = new MCMedia(msgClassName, sharedPreferencesManager.loadMediaNo(), activatePrint ? 1 : 0, sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_MEDIA),
                    sharedPreferencesManager.loadSeparate(), receipts, printerNo, mealDocumentation.isEmpty() ? null : mealDocumentation.getAddress(), sharedPreferencesManager.loadOperatorNo(), sharedPreferencesManager.loadSelectedGCNo(), amountPayed, sharedPreferencesManager.loadPartialPayment(), tipAmount, deliveryNoteMode, sharedPreferencesManager.loadInvoiceWithHospitality());

            TotalPriceHelper totalPriceHelper = new TotalPriceHelper(context);
            double totalPrice = 0;
            int plus = 0;
            // Split mode prices the split receipt and counts only type 3 rows. Otherwise the full
            // total is used and rows of types 0 and 1 are counted.
            if (msgClassMedia.separate == 1) {
                totalPrice = totalPriceHelper.calculateSplitReceiptPrice();
                plus = getSeparateReceiptPluCount();
            } else {
                totalPrice = totalPriceHelper.calculateTotalPrice();
                plus = getReceiptPluCount();
            }
            AppTracking.getInstance().trackReceiptPaymentEvent(msgClassMedia.mediaNo, totalPrice, plus, msgClassMedia.partialPayment == 1, tipAmount > 0, msgClassMedia.separate == 1, fromReceipt);
        }

        // Without serializeNulls, null fields such as the address for an empty meal documentation,
        // an unset amountPayed and the context are left out of the JSON.
        Gson gson = gsonBuilder.create();
        Log.v("COMMUNICATION", "Send: " + gson.toJson(msgClassMedia));
        // String.getBytes() uses the platform default charset, which on Android is UTF-8.
        return gson.toJson(msgClassMedia).getBytes();
    }


    public double getAmountPayed() {
        if (amountPayed == null) {
            return 0;
        }
        return amountPayed;
    }

    public void setAmountPayed(double amountPayed) {
        this.amountPayed = amountPayed;
    }

    public void setPartialPayment(int partialPayment) {
        this.partialPayment = partialPayment;
    }

    public int getPartialPayment() {
        return this.partialPayment;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setDeliveryNoteMode(int deliveryNoteMode) {
        this.deliveryNoteMode = deliveryNoteMode;
    }

    /**
     * One-way marker: nothing in the class resets it once it has been set.
     */
    public void setFromReceipt() {
        fromReceipt = true;
    }

    private int getReceiptPluCount() {
        DbReceipt db = new DbReceipt(context);
        int plu = countPlus(db.getAll(0)) + countPlus(db.getAll(1));

        return plu;
    }

    private int getSeparateReceiptPluCount() {
        DbReceipt db = new DbReceipt(context);
        int plu = countPlus(db.getAll(3));

        return plu;
    }

    /**
     * Adds up each receipt's factor, cast to int, but only for rows of type "P", "F" or "S"; other
     * rows are skipped. The cast truncates toward zero, so factors 2.5, 1 and 0.4 on P rows count
     * 2 + 1 + 0 = 3.
     */
    private int countPlus(List<Receipt> receipts) {
        int count = 0;
        for (int i = 0; i < receipts.size(); i++) {
            Receipt receipt = receipts.get(i);
            float factor = 0;
            if (receipt.getType().equals("P")) {
                factor = receipt.getFactorAsFloat();
            } else if (receipt.getType().equals("F")) {
                factor = receipt.getFactorAsFloat();
            } else if (receipt.getType().equals("S")) {
                factor = receipt.getFactorAsFloat();
            } else {
                continue;
            }

            count += (int) factor;
        }
        return count;
    }
}
