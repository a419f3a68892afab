/*
 * Builds the outgoing BOOKPLUS request. getJsonByte reads the selected GC number and a transaction
 * number from SharedPreferencesManager and the receipts from DbReceipt.getAllSend(1). It puts them
 * into a second instance through the private constructor and serialises that instance with Gson.
 * Callers use the Context constructor, because getJsonByte reads preferences and the database
 * through this.context.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.ReceiptSend;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MCBookPlus {

    /**
     * Context prepared for access to resources.
     */
    public Context context;

    /**
     * Static, so Gson leaves it out of the JSON; its value reaches the output only through the
     * instance field msgClass.
     */
    public static String msgClassName = "BOOKPLUS";

    private String msgClass;

    @SerializedName("GCNo")
    private long gcNo;

    @SerializedName("Receipt")
    private List<ReceiptSend> receipts = null;

    @SerializedName("TransNo")
    private int transNo;


    /**
     * Class constructor
     *
     */
    public MCBookPlus (Context context) {
        this.context=context;
    }


    /**
     * Class constructor
     *
     */
    private MCBookPlus(String msgClass, long gcNo, List<ReceiptSend> receipts, int transNo) {
        this.msgClass = msgClass;
        this.gcNo = gcNo;
        this.receipts = receipts;
        this.transNo = transNo;
    }

    public byte[] getJsonByte() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        DbReceipt db = new DbReceipt(context);
        List<ReceiptSend> receipts = new ArrayList<>();
        int voidValue = sharedPreferencesManager.loadVoidValue();
        receipts = db.getAllSend(1);

        // A new instance is serialised instead of this one so its context stays null, and Gson
        // skips null fields by default, so no Context ends up in the JSON.
        MCBookPlus bookPlus = new MCBookPlus(msgClassName, sharedPreferencesManager.loadSelectedGCNo(), receipts, sharedPreferencesManager.loadTransNo(7));

        Gson gson = gsonBuilder.create();
        return gson.toJson(bookPlus).getBytes();
    }
}
