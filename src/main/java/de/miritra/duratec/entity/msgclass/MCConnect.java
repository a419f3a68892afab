/*
 * Builds the CONNECT handshake request. A static initialiser checks, once per class load, whether
 * a Blowfish CBC cipher with an 8-byte block can be created. getJsonBytes picks the protocol
 * string from the Duratec setting and fills the app ID, device model, app version and a UTF-8 flag
 * into a new instance. It then serialises that instance to a JSON tree, adding Data set to 1 only
 * when the cipher check succeeded.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

import javax.crypto.Cipher;

public class MCConnect  {

    /**
     * Context prepared for access to resources.
     */
    public Context context;

    public static String msgClassName = "CONNECT";

    public static String protocolVpos = "2.1";

    public static String protocolDuratec = "2.0";

    private String msgClass;

    @SerializedName("Protocol")
    private String protocol;

    @SerializedName("AppID")
    private String appID;

    @SerializedName("Model")
    private String nameOfModelAndManufacturer;

    @SerializedName("AppVersion")
    private String appVersion;

    @SerializedName("UseUTF8")
    private boolean useUTF8;

    private static final boolean encryptionSupport;

    static {
        // Stays false if getInstance throws for any reason or if the block size is not 8.
        boolean encryptionSupportTemp = false;
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            if(cipher.getBlockSize() == 8)
                encryptionSupportTemp=true;
        }catch (Throwable t) {
            // Blowfish not available on this device
        }

        encryptionSupport = encryptionSupportTemp;
    }
    /**
     * Class constructor
     *
     */
    public MCConnect (Context context) {
        this.context=context;

    }

    /**
     * Class constructor
     *
     */
    public MCConnect(String msgClass, String protocol, String appID, String nameOfModelAndManufacturer, String appVersion, boolean useUTF8) {
        this.msgClass = msgClass;
        this.protocol = protocol;
        this.appID = appID;
        this.nameOfModelAndManufacturer = nameOfModelAndManufacturer;
        this.appVersion = appVersion;
        this.useUTF8 = useUTF8;
    }

    public byte[] getJsonBytes() {
        // Written onto this instance first, then copied into the instance that is actually
        // serialised.
        nameOfModelAndManufacturer=Build.MANUFACTURER+" "+ Build.MODEL;
        appVersion="2.7.9";
        GsonBuilder gsonBuilder = new GsonBuilder();
        SharedPreferencesManager preferencesManager = new SharedPreferencesManager(context);
        String protocol = "";
        // Duratec installations announce protocol 2.0; all others announce 2.1.
        if(preferencesManager.isDuratec()){
            protocol = protocolDuratec;
        } else {
            protocol = protocolVpos;
        }
        // A new instance is serialised so the context stays null and Gson omits it. UseUTF8 is
        // always sent as true.
        MCConnect connect = new MCConnect(msgClassName, protocol, preferencesManager.loadAppId(), nameOfModelAndManufacturer, appVersion, true);
        Gson gson = gsonBuilder.create();
        // Going through a JsonObject lets Data be added without a matching field, and only when
        // encryption support was detected.
        JsonObject jsonStr = gson.toJsonTree(connect).getAsJsonObject();
        if(encryptionSupport) {
            jsonStr.addProperty("Data",1);
        }
        Log.v("COMMUNICATION", "Send: "+gson.toJson(jsonStr));
        return gson.toJson(jsonStr).getBytes();
    }


}
