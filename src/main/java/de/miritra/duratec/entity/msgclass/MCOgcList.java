/*
 * Builds the GETOGCLIST request as JSON bytes, carrying the app id, the next transaction number
 * from the OGC-list counter and the operator number from preferences. A new instance is filled
 * from preferences and serialized, and its context stays null, so Gson leaves it out.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCOgcList {
    public Context context;
    public static String msgClassName = "GETOGCLIST";
    private String msgClass;
    @SerializedName("AppID")
    private String appID;
    @SerializedName("TransNo")
    private int transNo;
    @SerializedName("OperatorNo")
    private long operatorNo;

    public MCOgcList(Context context) {
        this.context = context;
    }

    public MCOgcList(String msgClass, String appID, int transNo, long operatorNo) {
        this.msgClass = msgClass;
        this.appID = appID;
        this.transNo = transNo;
        this.operatorNo = operatorNo;
    }


    public byte[] getJsonBytes() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        MCOgcList msgClassGCLines = new MCOgcList(msgClassName, sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_OGC_LIST),
                sharedPreferencesManager.loadOperatorNo());
        Gson gson = gsonBuilder.create();
        Log.v("COMMUNICATION", "Send: " + gson.toJson(msgClassGCLines).toString());
        // String.getBytes() uses the platform default charset, UTF-8 on Android.
        return gson.toJson(msgClassGCLines).getBytes();
    }

}
