/*
 * Sends the GETMASTERDATA request and stores the answer. getJsonBytes builds the request from
 * stored preferences and the Bonvito server port; saveMasterData then takes the master-data JSON
 * strings received afterwards, routes each one by its msgClass to the matching handler that writes
 * database tables and preferences, and finally scans the stored media status rows to report
 * payment features to AppTracking. The French-menu flag is reset at the start of each save, so
 * only a batch with an FMMAPPING entry switches it back on.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.BonvitoServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Class represents the json object coming with message-class: "GETMASTERDATA".
 */
public class MCGetMasterData {

    public static String msgClassName = "GETMASTERDATA";
    public Context context;


    @SerializedName("AppId")
    private String appId;
    @SerializedName("TransNo")
    private int transNo;
    @SerializedName("MD_Timestamp")
    private int mdTimestamp;
    @SerializedName("Port2")
    private int bonvitoPort;
    private String msgClass;


    public MCGetMasterData(Context context) {
        this.context = context;
    }

    public MCGetMasterData(String msgClass, String appId, int transNo, int mdTimestamp, int bonvitoPort) {
        this.msgClass = msgClass;
        this.appId = appId;
        this.transNo = transNo;
        this.mdTimestamp = mdTimestamp;
        this.bonvitoPort = bonvitoPort;
    }


    /**
     * @return The json object as byte array
     */
    public byte[] getJsonBytes() {
        //Transform json to string
        GsonBuilder gsonBuilder = new GsonBuilder();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // Request fields come from preferences: the app id, the master-data transaction number and
        // the stored master-data timestamp; Port2 is the port the local Bonvito server reports.
        // The temporary object has no Context, so Gson omits that null field.
        MCGetMasterData tmpMCGetMasterData = new MCGetMasterData(msgClassName, sharedPreferencesManager.loadAppId(), sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_MASTER_DATA), sharedPreferencesManager.loadMdTimestamp(), BonvitoServer.getInstance().getPort());
        Gson gson = gsonBuilder.create();
        String jsonString = gson.toJson(tmpMCGetMasterData);

        Log.v("COMMUNICATION", "Send: " + jsonString);
        return jsonString.getBytes();
    }


    /**
     * Saves the received json-strings into database and preferences
     *
     * @param newMasterDataList Accepts the list as string-arrary
     */
    public void saveMasterData(ArrayList<String> newMasterDataList) {
        // Same as the two-argument form, without collecting the parsed objects.
        saveMasterData(newMasterDataList, null);
    }

    /**
     * Saves the received json-strings into database and preferences
     *
     * @param newMasterDataList Accepts the list as string-arrary
     * @param newMasterDataJsonArray Collects the parsed json objects (may be null)
     */
    public void saveMasterData(ArrayList<String> newMasterDataList, JsonArray newMasterDataJsonArray) {
        Log.v("MASTERDATA", "Size : " + newMasterDataList.size());

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.saveIsFMActive(false); //Initial state

        for (int i = 0; i < newMasterDataList.size(); i++) {
            String jsonStringMasterData = newMasterDataList.get(i);
            if (!jsonStringMasterData.isEmpty()) {
                JsonObject jsonObject = null;
                String messageClass;

                //Transform json to json-object and extract message-class
                Gson gson = new Gson();
                jsonObject = gson.fromJson(jsonStringMasterData, JsonObject.class);
                // Each parsed object is appended to the caller's array, when given, before
                // dispatch, so the array also holds entries whose class no branch below handles.
                if (jsonObject != null && newMasterDataJsonArray != null) {
                    newMasterDataJsonArray.add(jsonObject);
                }
                messageClass = jsonObject.get("msgClass").getAsString(); //TODO if no message-class inside the json: Nullpointer exception


                // contains is a substring test, so the branches are tried in this order and the
                // first class name found in msgClass wins.
                if (messageClass.contains(MCPlus.msgClassName)) {
                    Log.v("MD", "Contains MCPlus");
                    new MCPlus(context).setJsonString(jsonStringMasterData);
                } else if (messageClass.contains(MCSelWin.msgClassName)) {
                    Log.v("MD", "Contains MCSelWin");
                    new MCSelWin(context).setJsonString(jsonStringMasterData);

                    // A present Buttons value is saved trimmed, for example " 1 2 " becomes "1 2";
                    // a SELWIN entry without it stores "NO_VPOS".
                    if (jsonObject != null && jsonObject.get("Buttons") != null) {
                        String buttonInfoValue = jsonObject.get("Buttons").getAsString();

                        Log.v("MD", "MCSelWin Contains Buttons: " + buttonInfoValue);
                        sharedPreferencesManager.saveButtonsValue(buttonInfoValue.trim());
                    } else {
                        sharedPreferencesManager.saveButtonsValue("NO_VPOS");
                    }

                } else if (messageClass.contains(MCDiscounts.msgClassName) || messageClass.contains(MCModifier.msgClassName)) {
                    Log.v("MD", "Contains MCDiscounts");
                    // Either class name sends the same string through both the discount and the
                    // modifier handler.
                    new MCDiscounts(context).setJsonString(jsonStringMasterData);

                    new MCModifier(context).setJsonString(jsonStringMasterData);

                } else if (messageClass.contains(MCFMMapping.msgClassName)) {
                    Log.v("MD", "Contains MCFMMapping");
                    new MCFMMapping(context).setJsonString(jsonStringMasterData);

                    if (!sharedPreferencesManager.loadIsDemoModeActive()) {
                        //Activate the French-Menu-App only when demo mode is not active
                        sharedPreferencesManager.saveIsFMActive(true);
                    }

                } else if (messageClass.contains(MCMediaStatus.msgClassName)) {
                    Log.v("MD", "Contains MCMediaStatus");
                    new MCMediaStatus(context).setJsonString(jsonStringMasterData);

                } else if (messageClass.contains(MCFavorites.msgClassName)) {
                    Log.v("MD", "Contains MCFavorites");
                    MCFavorites.fromJsonString(context, jsonStringMasterData);
                }

            }
        }


        boolean hasBonvito = false;
        boolean hasMyVectron = false;
        boolean hasEft = false;

        DbMediaStatus dbMediaStatus;
        MediaStatus mediaStatus;
        List<MediaStatus> mediaStatusList;
        dbMediaStatus = new DbMediaStatus(context);

        // Reads whatever media status rows the table holds once every entry of the batch has been
        // handled.
        mediaStatusList = dbMediaStatus.getAll();
        for (int i = 0; i < mediaStatusList.size(); i++) {
            mediaStatus = mediaStatusList.get(i);

            String scriptPaymentContext = mediaStatus.getScriptPaymentContext();

            // Any row with an EFT media value above zero marks EFT as present.
            if (mediaStatus.getEftMedia() > 0) {
                hasEft = true;
            }

            // contentEquals is an exact, case-sensitive match, so "Bonvito" or "BonVito " does not
            // set the flag; one matching row is enough.
            if (scriptPaymentContext != null && scriptPaymentContext.contentEquals("BonVito")) {
                hasBonvito = true;
            }

            if (scriptPaymentContext != null && scriptPaymentContext.contentEquals("MyVectron")) {
                hasMyVectron = true;
            }
        }

        AppTracking.getInstance().trackMediaBonvito(hasBonvito);
        AppTracking.getInstance().trackMediaMyVectron(hasMyVectron);
        AppTracking.getInstance().trackMediaEft(hasEft);

        // storeFavorites reports the real count when favourites are stored; when the preference
        // says there are none, a count of 0 is reported here instead.
        if(!sharedPreferencesManager.loadHasFavorites()) {
            AppTracking.getInstance().trackFavorites(0);
        }

    }

}
