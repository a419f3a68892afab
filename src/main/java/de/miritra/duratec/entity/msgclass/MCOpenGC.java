/*
 * Builds the OPENGC request for the guest check selected in preferences and returns it as JSON
 * bytes. getJsonBytes reads the GC number, app id, OPENGC transaction number and guest count from
 * SharedPreferencesManager, resets the stored guest check state to 0, and serializes a fresh
 * instance. Whether GuestCount is sent depends on the stored count.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCOpenGC {

    public static String msgClassName = "OPENGC";

    @Expose
    private String msgClass;
    @SerializedName("GCNo") @Expose
    private long gcNo;
    @SerializedName("AppID") @Expose
    private String appID;
    @SerializedName("TransNo") @Expose
    private int transNo;
    @SerializedName("GuestCount")
    private int guestCount;


    public Context context;

    public MCOpenGC(Context context){
        this.context = context;
    }

    public MCOpenGC(String msgClass, long gcNo, String appID, int transNo, int guestCount) {
        this.msgClass = msgClass;
        this.gcNo = gcNo;
        this.appID = appID;
        this.transNo = transNo;
        this.guestCount = guestCount;
    }

    public MCOpenGC(String msgClass, long gcNo, String appID, int transNo) {
        this.msgClass = msgClass;
        this.gcNo = gcNo;
        this.appID = appID;
        this.transNo = transNo;
    }


    public byte[] getJsonBytes(){

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        MCOpenGC msgClass_send;

        sharedPreferencesManager.saveGuestCheckState(0);


        // Example: a stored count of 4 gives JSON with GuestCount 4. A count of 0 or less uses the
        // exposed-only Gson, so GuestCount is left out rather than sent as 0.
        if (sharedPreferencesManager.loadGuestCount() > 0){
            //use guestcount here
            msgClass_send = new MCOpenGC(msgClassName, sharedPreferencesManager.loadSelectedGCNo(), sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_OPEN_GC), sharedPreferencesManager.loadGuestCount());
            gson = gsonBuilder.create();
        } else {
            //without guestcount only the exposed fields are sent
            msgClass_send = new MCOpenGC(msgClassName, sharedPreferencesManager.loadSelectedGCNo(), sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_OPEN_GC));
            gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();
        }

        // msgClass_send was built without a context, so Gson's default skipping of null fields
        // keeps context out of the JSON. getBytes encodes with the platform default charset.
        Log.v("COMMUNICATION", "Send: " + gson.toJson(msgClass_send));
        return gson.toJson(msgClass_send).getBytes();
    }

    public void setGuestCount(int guestCount) {
        this.guestCount = guestCount;
    }


}
