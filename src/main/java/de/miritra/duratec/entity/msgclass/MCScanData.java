/*
 * Holds a SCANDATA request: the app id, read from preferences when the object is built, and the
 * scanned QR content, set later through setScanData.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCScanData extends MCBase{
    public static final String msgClassName = "SCANDATA";

    @SerializedName("AppID")
    private String appID;
    @SerializedName("ScanData")
    private String scanData;

    /**
     * The context is only read here and not kept. The no-arg constructor leaves msgClass and the
     * app id null for Gson to fill.
     */
    public MCScanData(Context context) {
        this.msgClass = msgClassName;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        appID = sharedPreferencesManager.loadAppId();
    }

    public MCScanData() {
    }

    public String getScanData() {
        return scanData;
    }

    /**
     * The content of the QR-Code valid or invalid
     * @param scanData
     */
    public void setScanData(String scanData) {
        this.scanData = scanData;
    }
}
