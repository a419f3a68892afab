/*
 * Parses the CONNECTreply JSON and copies most of its settings into SharedPreferencesManager.
 * These include debug mode, timeout, error state, port, guest-count limits, timestamps, the
 * country rule, the script version, the connection flag, the encryption secret, feature flags and
 * printer profiles, and several values are also reported to AppTracking. Gson fills the typed
 * fields, while PrtProfiles and DuratecGroupNames are read separately from the raw text with
 * org.json. As in the other reply classes, setJsonString works through this instance's context and
 * returns the newly parsed object.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCConnectReply {

    /**
     * Context prepared for access to resources.
     */
    public Context context;

    public static String msgClassName = "CONNECTreply";

    private String msgClass;

    @SerializedName("ErrCode")
    private int errCode;

    @SerializedName("ErrText")
    private String errText;

    @SerializedName("Port")
    private int port;

    @SerializedName("Debug")
    private int debug;

    @SerializedName("Lang")
    private String lang;

    @SerializedName("Data")
    private String data;

    @SerializedName("MD_Timestamp")
    private int mdTimestamp;

    @SerializedName("Timeout")
    private int timeout;

    @SerializedName("Name")
    private String name;

    /**
     * Starts at -100, which Gson keeps when GuestCount is absent, so the max with UseGuestCount in
     * setJsonString then depends on UseGuestCount alone.
     */
    @SerializedName("GuestCount")
    private int guestCount = -100;

    @SerializedName("UKPint")
    private int ukPint;

    /**
     * Starts as "" so the country check in setJsonString does not throw when CountryMode is
     * missing.
     */
    @SerializedName("CountryMode")
    private String countryMode = "";

    @SerializedName("DigitalBon")
    private int digitalBon;

    @SerializedName("POSVersion")
    private String posVersion;

    @SerializedName("ScriptVersion")
    private String vposScriptVersion;

    @SerializedName("Version")
    private String scriptVersion;

    @SerializedName("hasHospitality")
    private boolean hasHospitality;

    @SerializedName("GCSaldoCompulsion")
    private int gcSaldoCompulsion;

    @SerializedName("SaldoCompulsion")
    private int saldoCompulsion;

    @SerializedName("BVActive")
    private boolean bonvitoActive;

    @SerializedName("UseGuestCount")
    private int useGuestCount;

    @SerializedName("ChangeTipCalculatorAvailable")
    private boolean changeTipCalculator;

    @SerializedName("BOOKPLUSsupported")
    private boolean bookPlusSupported;

    @SerializedName("custTab")
    private String[] customerTable;

    @SerializedName("Brand")
    private int brand;

    @SerializedName("DeliveryNoteFromScript")
    private boolean deliverNoteFromScript;

    @SerializedName("Protocol")
    private String protocolVersion;

    @SerializedName("HotelInterface")
    private String hotelInterface;

    @SerializedName("UseUTF8")
    private boolean useUTF8;

    /**
     * Class constructor
     *
     */
    public MCConnectReply (Context context) {
        this.context=context;
    }

    /**
     * Used by Gson, which keeps the field initialisers (-100 and "") for keys the JSON lacks.
     */
    public MCConnectReply (){}
    /**
     * Class constructor
     *
     */
    public MCConnectReply(String msgClass, int errCode, String errText, int port, int debug, String lang, String data, int mdTimestamp, int timeout, String name, int guestCount, int gcSaldoCompulsion) {
        this.msgClass = msgClass;
        this.errCode = errCode;
        this.errText = errText;
        this.port = port;
        this.debug = debug;
        this.lang = lang;
        this.data = data;
        this.mdTimestamp = mdTimestamp;
        this.timeout = timeout;
        this.name = name;
        this.guestCount = guestCount;
        this.ukPint = 0;
        this.gcSaldoCompulsion = gcSaldoCompulsion;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrText() {
        return errText;
    }

    /**
     * The parsed reply has no context, so this instance must be built with a Context. Null input
     * makes Gson return null, and reading reply.debug then throws NullPointerException.
     */
    public MCConnectReply setJsonString(String jsonString) {
        // the "Data" field carries the Blowfish secret and is masked in the log
        Log.v("COMMUNICATION", "String: "+(jsonString != null ? jsonString.replaceAll("\"Data\"\\s*:\\s*\"[^\"]*\"", "\"Data\":\"***\"") : null));
        Gson gson = new GsonBuilder().create();
        MCConnectReply reply = gson.fromJson(jsonString, MCConnectReply.class);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        // The previous debug state is read before saving, so logging is re-initialised only on a
        // change. Example: stored false and Debug 1 save true and call initLogging(true). Any
        // Debug value other than 1 disables debug.
        boolean debugMode = sharedPreferencesManager.loadIsDebugActive();
        if(reply.debug == 1){
            sharedPreferencesManager.saveIsDebugActive(true);
        }else{
            sharedPreferencesManager.saveIsDebugActive(false);
        }
        if(debugMode != sharedPreferencesManager.loadIsDebugActive()){
            Utilities utilities = new Utilities(context);
            utilities.initLogging(sharedPreferencesManager.loadIsDebugActive());
        }

        sharedPreferencesManager.saveTimeout(reply.timeout);
        sharedPreferencesManager.saveErrorNo(reply.errCode);
        if(reply.errText == null){
            sharedPreferencesManager.saveErrorMessage("");
        }else{
            sharedPreferencesManager.saveErrorMessage(reply.errText);
        }
        sharedPreferencesManager.saveClientHandlerPort(reply.port);
        // Examples: GuestCount 0 and UseGuestCount 0 give inactive with limit Integer.MAX_VALUE.
        // UseGuestCount 1 gives active with 256, -1 gives inactive with 256, and -2 gives inactive
        // with 65536. GuestCount 5 with UseGuestCount 0 reaches the last branch: active with
        // 65536.
        if(Math.max(reply.guestCount, reply.useGuestCount) == 0){
            sharedPreferencesManager.saveIsGuestCountActive(false);
            sharedPreferencesManager.saveMaxGuestCount(Integer.MAX_VALUE);
        }else {
            if (reply.useGuestCount == 1) {
                sharedPreferencesManager.saveIsGuestCountActive(true);
                sharedPreferencesManager.saveMaxGuestCount(256);
            } else if (reply.useGuestCount == -1) {
                sharedPreferencesManager.saveIsGuestCountActive(false);
                sharedPreferencesManager.saveMaxGuestCount(256);
            } else if (reply.useGuestCount == -2) {
                sharedPreferencesManager.saveIsGuestCountActive(false);
                sharedPreferencesManager.saveMaxGuestCount(65536);
            } else {
                sharedPreferencesManager.saveIsGuestCountActive(true);
                sharedPreferencesManager.saveMaxGuestCount(65536);
            }
        }
        sharedPreferencesManager.saveMdTimestamp(reply.mdTimestamp);
        sharedPreferencesManager.saveDigitalBonMode(reply.digitalBon);

        // contentEquals is case-sensitive, so only the exact text Belgium makes deleted receipts
        // accountable.
        if(reply.countryMode.contentEquals("Belgium")){
            sharedPreferencesManager.saveAreDeletedReceiptsAccountable(true);
        }else{
            sharedPreferencesManager.saveAreDeletedReceiptsAccountable(false);
        }
        sharedPreferencesManager.saveScriptVersion(reply.scriptVersion);


        // The connected flag and the customer table are set only on success; on failure this
        // method leaves the connected flag as it was.
        if(reply.errCode == 0) {
            sharedPreferencesManager.saveIsConnectedToServer(true);
            MealDocumentationHelper.initCustomerTable(context, reply.customerTable);
        }

        // A Data string of at least 8 characters is stored and enables encryption. A missing or
        // shorter value, for example 7 characters, clears the stored secret and disables it.
        if(reply.data != null && reply.data.length() >= 8){
            sharedPreferencesManager.saveBlowfishSecret(reply.data);
            sharedPreferencesManager.saveBlowfishActive(true);
        } else {
            sharedPreferencesManager.saveBlowfishSecret("");
            sharedPreferencesManager.saveBlowfishActive(false);
        }

        sharedPreferencesManager.saveHasHospitality(reply.hasHospitality);
        // Always stored as false; the parsed UKPint value is not consulted.
        sharedPreferencesManager.saveIsUKPintActive(false);
        // Takes the larger of the two compulsion fields; for example, GCSaldoCompulsion 0 and
        // SaldoCompulsion 2 store 2.
        sharedPreferencesManager.saveGCFinishMode(Math.max(reply.gcSaldoCompulsion,reply.saldoCompulsion));
        sharedPreferencesManager.saveIsBonvitoActive(reply.bonvitoActive);

        sharedPreferencesManager.saveTipCalculatorState(reply.changeTipCalculator);
        sharedPreferencesManager.saveBookPlusSupported(reply.bookPlusSupported);
        sharedPreferencesManager.saveIsDeliverNoteFromScriptActive(reply.deliverNoteFromScript);

        //PrintProfiles: Ezek a nyomtató profiloknak a számai lesznek, amit a POS engedélyezett, egy Array-ben

        try {
            // The raw text is parsed again because the Gson fields have no PrtProfiles member.
            // Each entry is split on a colon and its first part compared with the stored printer
            // number. The whole array is saved as JSON text, while a missing key, a non-array
            // value or any parse error saves "[]".
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has("PrtProfiles") && jsonObject.get("PrtProfiles") instanceof JSONArray){
                JSONArray jsonArray = jsonObject.getJSONArray("PrtProfiles");
                for(int i = 0; i < jsonArray.length(); i++){
                    String str = jsonArray.getString(i);
                    String[] arr = str.split(":");
                    if(arr != null && arr.length != 0){
                        String printerNo = arr[0];
                        if(printerNo.equals(String.valueOf(sharedPreferencesManager.loadPrinter()))){
                            sharedPreferencesManager.savePrinter(Integer.parseInt(printerNo));
                        }
                    }
                }
                sharedPreferencesManager.savePrinterList(jsonArray.toString());
            }else{
                sharedPreferencesManager.savePrinterList("[]");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferencesManager.savePrinterList("[]");
        }

        //DuratecGroupNames: Ezek a duratec nyomtatási csoport nevei, amit a POS enegdélyezett, egy Array-ben

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Unlike the printer list, group names are saved only when present as an array;
            // otherwise the earlier stored value stays.
            if(jsonObject.has("DuratecGroupNames") && jsonObject.get("DuratecGroupNames") instanceof JSONArray){
                JSONArray jsonArray = jsonObject.getJSONArray("DuratecGroupNames");
                sharedPreferencesManager.saveDuratecGroupNames(jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sharedPreferencesManager.saveUseUTF8(reply.useUTF8);

        AppTracking.getInstance().trackBlowFishSecure(sharedPreferencesManager.loadIsBlowfishActive());
        // Reports ScriptVersion if present, else Version, else an empty string.
        AppTracking.getInstance().trackScriptVersion(reply.vposScriptVersion != null ? reply.vposScriptVersion : reply.scriptVersion != null ? reply.scriptVersion : "");
        AppTracking.getInstance().trackPOSVersion(reply.posVersion != null ? reply.posVersion : "");
        AppTracking.getInstance().trackDigitalBon(reply.digitalBon == 1);
        AppTracking.getInstance().trackTipCalculator(reply.changeTipCalculator);
        AppTracking.getInstance().trackGuestCountCompulsion(sharedPreferencesManager.loadIsGuestCountActive());
        AppTracking.getInstance().trackDeliveryNote(sharedPreferencesManager.loadIsDeliverNoteFromScriptActive());
        AppTracking.getInstance().trackHotelInterface(reply.hotelInterface);

        return reply;
    }

    public int getBrand() {
        return brand;
    }

    /**
     * A reply without Protocol is treated as version 1.0.
     */
    public String getProtocolVersion() {
        return protocolVersion == null ? "1.0" : protocolVersion;
    }

    public boolean isChangeTipCalculator() {
        return changeTipCalculator;
    }

    public void setChangeTipCalculator(boolean changeTipCalculator) {
        this.changeTipCalculator = changeTipCalculator;
    }
}
