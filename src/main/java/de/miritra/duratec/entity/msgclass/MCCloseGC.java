/*
 * Builds the outgoing CLOSEGC request. getJsonBytes gathers the GC number, the cancel flag, the
 * receipts, the app ID, a transaction number, the move target, the subtotal, void and separate
 * values, the printer profile and the operator. These come from SharedPreferencesManager and
 * DbReceipt. It passes them to the full constructor and serialises the new instance with Gson,
 * logging the JSON. Call it on an instance made with a Context; the other two constructors leave
 * context null.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.ReceiptSend;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MCCloseGC {

    /**
     * Context prepared for access to resources.
     */
    public Context context;

    public static String msgClassName = "CLOSEGC";

    /**
     * Serialised under its field name msgClass and carries msgClassName; Gson excludes the static
     * field itself.
     */
    private String msgClass;

    @SerializedName("GCNo")
    private long gcNo;

    @SerializedName("Cancel")
    private int cancel;

    @SerializedName("Receipt")
    private List<ReceiptSend> receipts = null;

    @SerializedName("AppID")
    private String appID;

    @SerializedName("TransNo")
    private int transNo;

    @SerializedName("MoveGC")
    private long moveGC;

    @SerializedName("SubTotalInv")
    private int subTotalInv;

    @SerializedName("Void")
    private int voidValue;

    @SerializedName("Separate")
    private int separate;

    @SerializedName("PrtProfile")
    private int prtProfile;

    @SerializedName("OperatorNo")
    private long operatorNo;

    /**
     * Class constructor
     *
     */
    public MCCloseGC (Context context) {
        this.context=context;
    }

    public MCCloseGC (){

    }

    /**
     * Class constructor
     *
     */
    public MCCloseGC(String msgClass, long gcNo, int cancel, List<ReceiptSend> receipts, String appID, int transNo, long moveGC, int subTotalInv, int voidValue, int separate, int prtProfile, long operatorNo) {
        this.msgClass = msgClass;
        this.gcNo = gcNo;
        this.cancel = cancel;
        this.receipts = receipts;
        this.appID = appID;
        this.transNo = transNo;
        this.moveGC = moveGC;
        this.subTotalInv = subTotalInv;
        this.voidValue = voidValue;
        this.separate = separate;
        this.prtProfile = prtProfile;
        this.operatorNo = operatorNo;
    }

    public byte[] getJsonBytes() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        DbReceipt db = new DbReceipt(context);
        List<ReceiptSend> receipts = new ArrayList<>();
        int voidValue = sharedPreferencesManager.loadVoidValue();
        // Picks the receipt selector: 3 when a move GC number is set or the void value is
        // positive, otherwise 1. Example: move number 0 and void 2 give getAllSend(3).
        if(sharedPreferencesManager.loadMoveGCNo() > 0){
            receipts = db.getAllSend(3);
        }else {
            if(voidValue > 0){
                receipts = db.getAllSend(3);
            }else {
                receipts = db.getAllSend(1);
            }
        }
        int printer = sharedPreferencesManager.loadPrinterForInvoice();
        // 0 and 999 both mean no invoice printer and fall back to the general printer.
        // MCCloseGCReply stores 999 after every reply, so the next close uses the fallback unless
        // an invoice printer is saved again.
        if(printer == 0 || printer == 999){
            printer = sharedPreferencesManager.loadPrinter();
        }

        // Cancel is forced to 1 while direct sale is active and otherwise comes from preferences.
        // The printer chosen above is sent as PrtProfile. The new instance has a null context,
        // which Gson omits.
        MCCloseGC closeGC = new MCCloseGC(msgClassName, sharedPreferencesManager.loadSelectedGCNo(), sharedPreferencesManager.loadIsDirectSaleActive() ? 1 : sharedPreferencesManager.loadCancel(), receipts, sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_CLOSE_GC), sharedPreferencesManager.loadMoveGCNo(), sharedPreferencesManager.loadSubTotalInv(), sharedPreferencesManager.loadVoidValue(), sharedPreferencesManager.loadSeparate(), printer, sharedPreferencesManager.loadOperatorNo());

        Gson gson = gsonBuilder.create();
        Log.v("COMMUNICATION", "Send: "+gson.toJson(closeGC));
        return gson.toJson(closeGC).getBytes();
    }
}
