/*
 * Keeps the app's settings and session values in the default SharedPreferences. Each value has a
 * save method that writes one key and commits, and a load method that reads that key with a fixed
 * default. One editor is created in the constructor and reused by every save method, and every
 * save path commits before it returns. Several loaders combine values instead of returning them
 * raw: demo mode turns many features off or empties lists, and direct-sale checks mix operator
 * permission, table mode, the selected GC number and the script version. The finish mode can also
 * be lowered while direct sale is active. Transaction counters, operator permission bits and
 * version comparisons each follow rules of their own, described at each method.
 */
package de.miritra.duratec.util.helper;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.entity.ScriptTaskGroup;
import de.miritra.duratec.util.AppTracking;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The traditional saveX and loadX.
 * <p>
 *
 * uses the default SharedPrefrences, no custom preferences
 */

public class SharedPreferencesManager {

    // region field
    // =============================================================================================
    private SharedPreferences preferences;
    /**
     * The single editor obtained in the constructor is shared by every save method. Each put is
     * followed by commit, which writes synchronously, so the value is stored before the save call
     * returns. Keys put together before one commit, as in savePluEditEnabled, are written
     * together.
     */
    private SharedPreferences.Editor editor;
    /**
     * Used for the helpers that need a context: LanguageHelper, Utilities and DbSelWin. After the
     * constructor it is never null, because a null argument is replaced by the application
     * context.
     */
    private Context context;

    // region const
    /**
     * TRANSACTION NUMBERS
     */
    public static final int TRANS_NO_SEPARATE = 1;
    /**
     * Transaction type selectors for saveTransNo and loadTransNo. Each value picks its own
     * preference key, so the counters for different types advance independently of each other.
     */
    public static final int TRANS_NO_CLOSE_GC = 2;
    public static final int TRANS_NO_MEDIA = 3;
    public static final int TRANS_NO_SIGN_IN = 4;
    public static final int TRANS_NO_SIGN_OUT = 5;
    public static final int TRANS_NO_OPEN_GC = 6;
    public static final int TRANS_NO_MASTER_DATA = 7;
    public static final int TRANS_NO_OGC_LIST = 8;
    public static final int TRANS_NO_SCRIPT_TASK = 9;

    /**
     * Navigation types. Of these, only NAVIGATION_TYPE_DEFAULT is used in this class, as the
     * fallback of loadNavigationType.
     */
    public static final int NAVIGATION_TYPE_DEFAULT = 0;
    public static final int NAVIGATION_TYPE_FINANCE_FINISHED = 1;
    public static final int NAVIGATION_TYPE_CLOSE_GC = 2;
    public static final int NAVIGATION_SEPARATION_FINISHED = 3;

    /**
     * Finish modes stored by saveGCFinishMode. loadGCFinishMode can turn GC_FM_SALDO_COMPULSION
     * back into GC_FM_STANDARD during direct sale, so callers should compare against the loaded
     * value, not the one they saved.
     */
    public static final int GC_FM_STANDARD = 0;
    public static final int GC_FM_SALDO_COMPULSION = 1;
    public static final int GC_FM_MEDIA_COMPULSION = 2;
    // endregion

    // endregion

    // region constructor
    // =============================================================================================
    public SharedPreferencesManager(Context context) {
        // A null context is replaced by the application context from MainApplication, so the
        // manager can be built where no context is at hand. The default preferences file is the
        // same for any context of the app.
        if(context == null){
            context = MainApplication.getMainApplicationContext();
        }
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // edit() is called only once here; the resulting editor is reused for the whole lifetime
        // of this object.
        this.editor = this.preferences.edit();
    }
    // endregion

    // region save- loadPrefix:
    // =============================================================================================

    // --region app attributes
    // ---------------------------------------------------------------------------------------------
    public void saveIP(String ip) {
        editor.putString("SP_IP", ip);
        editor.commit();
    }

    public String loadIP() {
        // Returns an empty string until an IP is saved, so callers must treat "" as unset.
        return preferences.getString("SP_IP", "");
    }

    public void savePort(int port) {
        editor.putInt("SP_PORT", port);
        editor.commit();
    }

    public int loadPort() {
        // Falls back to 9999 until a port is saved.
        return preferences.getInt("SP_PORT", 9999);
    }

    public void saveIsVposActive(boolean value){
        editor.putBoolean("SP_VPOS_ACTIVE", value);
        editor.commit();
    }

    /**
     * Read only through the two mode checks below. They return exact opposites of this flag, so
     * exactly one of them is true at any time.
     */
    private boolean loadIsVposActive(){
        return preferences.getBoolean("SP_VPOS_ACTIVE", false);
    }

    public boolean isVectron(){
        return loadIsVposActive();
    }

    public boolean isDuratec(){
        return !loadIsVposActive();
    }

    public void saveLanguage(int value) {
        // The language is applied through LanguageHelper before it is persisted, so the change
        // shows at once and the stored value matches it on the next load.
        LanguageHelper helper = new LanguageHelper(this.context);
        helper.setAppLanguage(value);
        editor.putInt("SP_LANGUAGE", value);
        editor.commit();
    }

    public int loadLanguage() {
        LanguageHelper helper = new LanguageHelper(this.context);
        // Without a saved choice, the default comes from LanguageHelper.getDeviceLanguage, so the
        // result can differ between devices until saveLanguage is called.
        return preferences.getInt("SP_LANGUAGE", helper.getDeviceLanguage());
    }

    public boolean hasPrinterList(){
        // loadPrinterList already returns an empty array in demo mode; this check only skips
        // reading the preference in that case.
        return !loadIsDemoModeActive() && loadPrinterList().length() > 0;
    }

    public void savePrinterList(String printerList) {
        editor.putString("SP_PRINTER_LIST", printerList);
        editor.commit();
    }

    public JSONArray loadPrinterList(){
        // Demo mode hides any stored printer list and returns a new empty array.
        if(loadIsDemoModeActive()){
            return new JSONArray();
        }

        try{
            // "[]" is returned when no list was ever saved.
            String printerList = preferences.getString("SP_PRINTER_LIST", "[]");
            // "[]" and "{}" skip parsing and give an empty array. Any other text that is not a
            // JSON array, such as a non-empty object, throws JSONException and also ends in the
            // empty array below. Callers therefore always get a non-null array.
            if(!printerList.equals("[]") && !printerList.equals("{}")) {
                return new JSONArray(printerList);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public void savePrinter(int printerIndex) {
        editor.putInt("SP_PRINTER", printerIndex);
        editor.commit();
    }

    public int loadPrinter(){
        // Index 0 when none was saved.
        return preferences.getInt("SP_PRINTER", 0);
    }

    public void savePrinterForInvoice(int value){
        editor.putInt("SP_PRINTER_FOR_INVOICE",value);
        editor.commit();
    }

    public int loadPrinterForInvoice(){
        // Defaults to 999 until a value is saved.
        return preferences.getInt("SP_PRINTER_FOR_INVOICE", 999);
    }

    public void saveInvoiceWithHospitality(boolean enabled) {
        editor.putBoolean("SP_INVOICE_WITH_HOSPITALITY", enabled);
        editor.commit();
    }

    public boolean loadInvoiceWithHospitality() {
        return this.preferences.getBoolean("SP_INVOICE_WITH_HOSPITALITY", false);
    }

    public void saveDigitalBonMode(int digitalBonMode) {
        // Only mode value 1 stores true; 0, 2 or any other number stores false. The mode number
        // itself is not kept.
        boolean digitalBon = digitalBonMode == 1;
        editor.putBoolean("SP_DIGITAL_BON", digitalBon);
        editor.commit();
    }

    public boolean loadIsDigitalBonActive() {
        // In demo mode the feature reads as off whatever was saved. The same demo override appears
        // in several loaders below.
        if(loadIsDemoModeActive()) return false;
        return this.preferences.getBoolean("SP_DIGITAL_BON", false);
    }

    public void saveTipCalculatorState(boolean tipCalculatorActive) {
        editor.putBoolean("SP_CALCULATOR_STATE", tipCalculatorActive);
        editor.commit();
    }

    public boolean loadTipCalculatorState() {
        if(loadIsDemoModeActive()) return false;
        return this.preferences.getBoolean("SP_CALCULATOR_STATE", false);
    }

    public void saveBookPlusSupported(boolean bookplusSupported) {
        editor.putBoolean("SP_BOOK_PLUS_STATE", bookplusSupported);
        editor.commit();
    }

    public boolean loadBookPlusSupported() {
        return this.preferences.getBoolean("SP_BOOK_PLUS_STATE", false);
    }

    public void saveIsTipAllowed(boolean isTipAllowed) {
        editor.putBoolean("SP_TIP_ALLOWED", isTipAllowed);
        editor.commit();
    }

    public boolean loadIsTipAllowed() {
        if(loadIsDemoModeActive()) return false;
        return this.preferences.getBoolean("SP_TIP_ALLOWED", false);
    }

    public void saveDuratecGroupNames(String legacyGroupNames) {
        // null is stored as "[]" so the loader always finds parseable text.
        if(legacyGroupNames == null) legacyGroupNames = "[]";
        editor.putString("SP_DURATEC_GROUP_NAMES", legacyGroupNames);
        editor.commit();
    }

    public JSONArray loadDuratecGroupNames() {
        try {
            String jsonString = this.preferences.getString("SP_DURATEC_GROUP_NAMES", "[]");
            // Text that is not a JSON array is logged and replaced by an empty array, so callers
            // never get null.
            return new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public void saveOperatorSettings(String jsonString) {
        editor.putString("SP_OPERATOR_SETTINGS", jsonString);
        editor.commit();
    }

    public String loadOperatorSettings() {
        return this.preferences.getString("SP_OPERATOR_SETTINGS", "");
    }

    /**
     * Saves the next transaction number to use (with the type as param).
     * If transaction number > 32000, transaction number set to 1
     *
     * @param transNo
     * @param TRANS_NO_
     */
    public void saveTransNo(int transNo, int TRANS_NO_) {
        // Stores the number to use next, not the one passed in. For example, 5 becomes 6, 31999
        // becomes 32000, and 32000 wraps to 1. When the input comes from loadTransNo, the counter
        // stays within 1..32000.
        int nextTransNo = transNo;
        if (nextTransNo + 1 != 32001) nextTransNo++;
        else nextTransNo = 1;
        String value = "";

        // This type-to-key mapping must stay identical to the one in loadTransNo, because a saved
        // number is only found again under the same key.
        switch (TRANS_NO_) {
            case TRANS_NO_CLOSE_GC:
                value = "SP_TRANS_CLOSE_GC";
                break;
            case TRANS_NO_MEDIA:
                value = "SP_TRANS_MEDIA";
                break;
            case TRANS_NO_OPEN_GC:
                value = "SP_TRANS_OPEN_GC";
                break;
            case TRANS_NO_SEPARATE:
                value = "SP_TRANS_SEPARATE";
                break;
            case TRANS_NO_SIGN_IN:
                value = "SP_TRANS_SIGN_IN";
                break;
            case TRANS_NO_SIGN_OUT:
                value = "SP_TRANS_SIGN_OUT";
                break;
            case TRANS_NO_MASTER_DATA:
                value = "SP_TRANS_MASTER_DATA";
                break;
            case TRANS_NO_OGC_LIST:
                value = "SP_TRANS_OGC_LIST";
                break;
            case TRANS_NO_SCRIPT_TASK:
                value = "SP_TRANS_SCRIPT_TASK";
                break;

        }

        editor.putInt(value, nextTransNo);
        editor.commit();
    }

    /**
     * Returns the saved next transaction number (depending on the type, as param)
     *
     * @param TRANS_NO_
     * @return saved transaction number
     */
    public int loadTransNo(int TRANS_NO_) {
        String value = "";

        // Same switch as in saveTransNo; both must change together.
        switch (TRANS_NO_) {
            case TRANS_NO_CLOSE_GC:
                value = "SP_TRANS_CLOSE_GC";
                break;
            case TRANS_NO_MEDIA:
                value = "SP_TRANS_MEDIA";
                break;
            case TRANS_NO_OPEN_GC:
                value = "SP_TRANS_OPEN_GC";
                break;
            case TRANS_NO_SEPARATE:
                value = "SP_TRANS_SEPARATE";
                break;
            case TRANS_NO_SIGN_IN:
                value = "SP_TRANS_SIGN_IN";
                break;
            case TRANS_NO_SIGN_OUT:
                value = "SP_TRANS_SIGN_OUT";
                break;
            case TRANS_NO_MASTER_DATA:
                value = "SP_TRANS_MASTER_DATA";
                break;
            case TRANS_NO_OGC_LIST:
                value = "SP_TRANS_OGC_LIST";
                break;
            case TRANS_NO_SCRIPT_TASK:
                value = "SP_TRANS_SCRIPT_TASK";
                break;
        }

        // Returns 1 for a type whose counter was never saved, so the first transaction of each
        // type is numbered 1.
        return preferences.getInt(value, 1);
    }

    public void saveOperatorNo(long operatorNo) {
        editor.putLong("SP_OPERATOR_NO_LONG", operatorNo);
        editor.commit();
    }

    public long loadOperatorNo() {
        // 0 means no operator number has been saved.
        return preferences.getLong("SP_OPERATOR_NO_LONG", 0);
    }

    public void savePin(String pin) {
        editor.putString("SP_PIN", pin);
        editor.commit();
    }

    public String loadPin() {
        return preferences.getString("SP_PIN", "");
    }

    public void saveOperatorModifier(String operatorModifier) {
        editor.putString("SP_OPERATOR_MODIFIER", operatorModifier);
        editor.commit();
    }

    public String loadOperatorModifier() {
        return preferences.getString("SP_OPERATOR_MODIFIER", "");
    }

    public void saveIsDebugActive(boolean debugEnabled) {
        editor.putBoolean("SP_DEBUG", debugEnabled);
        editor.commit();
    }

    public boolean loadIsDebugActive() {
        return preferences.getBoolean("SP_DEBUG", false);
    }

    public void saveIsDemoModeActive(boolean demoModeActive) {
        editor.putBoolean("SP_IS_DEMOMODE_ACTIVE", demoModeActive);
        // The flag is committed before analytics is told. The tracking call runs on every save,
        // even when the value does not change. Many loaders here check this flag, so their results
        // switch as soon as the commit is done.
        editor.commit();

        /**
         * Analytics: Check Demo Mode
         */
        AppTracking.getInstance().trackDemoMode(demoModeActive);
    }

    public boolean loadIsDemoModeActive() {
        return preferences.getBoolean("SP_IS_DEMOMODE_ACTIVE", false);
    }

    public void saveIsUKPintActive(boolean ukPintModeActive) {
        editor.putBoolean("SP_UK_PINT_ACTIVE", ukPintModeActive);
        editor.commit();
    }

    public boolean loadIsUKPintActive() {
        return preferences.getBoolean("SP_UK_PINT_ACTIVE", false);
    }

    public void saveIsFMActive(boolean FMActive) {
        editor.putBoolean("SP_FM_ACTIVE", FMActive);
        editor.commit();
    }

    public boolean loadIsFMActive() {
        return preferences.getBoolean("SP_FM_ACTIVE", false);
    }

    public void saveIsGuestCountActive(boolean isGuestCountActive) {
        editor.putBoolean("SP_GUEST_COUNT_ACTIVE", isGuestCountActive);
        editor.commit();
    }

    public boolean loadIsGuestCountActive() {
        return preferences.getBoolean("SP_GUEST_COUNT_ACTIVE", false);
    }

    public void saveAppId() {
        Utilities util = new Utilities(context);
        // Takes no argument: it stores whatever Utilities.getAppId returns for this context.
        editor.putString("SP_APP_ID", util.getAppId());
        editor.commit();
    }

    public String loadAppId() {
        return preferences.getString("SP_APP_ID", "");
    }

    public void saveClientHandlerPort(int port) {
        editor.putInt("SP_CH_PORT", port);
        editor.commit();
    }

    public int loadClientHandlerPort() {
        return preferences.getInt("SP_CH_PORT", 0);
    }

    public void saveIsConnectedToServer(boolean isConnected) {
        editor.putBoolean("SP_IS_CONNECTED_TO_SERVER", isConnected);
        editor.commit();
    }

    public boolean loadIsConnectedToServer() {
        return preferences.getBoolean("SP_IS_CONNECTED_TO_SERVER", false);
    }

    public void saveIsOperatorActive(boolean isIsOperatorActive) {

        // The key text must stay exactly as written, because loadIsOperatorActive reads the same
        // string.
        editor.putBoolean("SP_IS_OPRATOR_ACTIVE", isIsOperatorActive);
        editor.commit();
    }

    public boolean loadIsOperatorActive() {
        return preferences.getBoolean("SP_IS_OPRATOR_ACTIVE", false);
    }

    public void saveIsTableActive(boolean isTableActive) {
        editor.putBoolean("SP_IS_TABLE_ACTIVE", isTableActive);
        editor.commit();
    }

    public boolean loadIsTableActive() {
        return preferences.getBoolean("SP_IS_TABLE_ACTIVE", false);
    }

    public void saveMdTimestamp(int mdTimestamp) {
        editor.putInt("SP_MD_TIMESTAMP", mdTimestamp);
        editor.commit();
    }

    public int loadMdTimestamp() {
        return preferences.getInt("SP_MD_TIMESTAMP", 0);
    }

    public void saveTimeout(int timeout) {
        // Values below 5000 are replaced by 10000 rather than raised to 5000. For example, 3000 is
        // stored as 10000, while 5000 and above are stored unchanged.
        if (timeout < 5000) timeout = 10000;
        editor.putInt("SP_TIMEOUT", timeout);
        editor.commit();
    }

    public int loadTimeout() {
        // 10000 is also the value returned before saveTimeout has ever run.
        return preferences.getInt("SP_TIMEOUT", 10000);
    }

    public void saveCancel(int cancel) {
        editor.putInt("SP_CANCEL", cancel);
        editor.commit();
    }

    public int loadCancel() {
        return preferences.getInt("SP_CANCEL", 0);
    }

    public void saveSubTotalInv(int subTotalInv) {
        editor.putInt("SP_SUB_TOTAL_INV", subTotalInv);
        editor.commit();
    }

    public int loadSubTotalInv() {
        return preferences.getInt("SP_SUB_TOTAL_INV", 0);
    }

    public void saveIsPrintFlagActive(boolean isPrintFlagActive) {
        editor.putBoolean("SP_PRINT_FLAG", isPrintFlagActive);
        editor.commit();
    }

    public boolean loadIsPrintFlagActive() {
        return preferences.getBoolean("SP_PRINT_FLAG", false);
    }

    public void saveOperatorPermission(int opPermission) {
        // All eight flags are first reset to a base state: direct sale, storno, price, rebook and
        // discard are denied, while separate, suppress bill and discount are allowed. Each set bit
        // then changes one flag. Each helper commits on its own, so one call makes up to sixteen
        // commits.
        saveOperatorPersmissionDirectSale(false);
        saveOperatorPersmissionSeparate(true);
        saveOperatorPersmissionSuppressBill(true);
        saveOperatorPersmissionDiscount(true);
        saveOperatorPersmissionStorno(false);
        saveOperatorPersmissionPrice(false);
        saveOperatorPersmissionRebook(false);
        saveOperatorPersmissionDiscard(false);

        // Bits 0x40, 0x20 and 0x10 remove rights that start out allowed. Bits 0x80, 0x08, 0x04,
        // 0x02 and 0x01 grant rights that start out denied. Example: 0xC5 = 0x80|0x40|0x04|0x01
        // allows direct sale, denies separate, allows price and discard, and leaves the other
        // flags at their base state.
        if ((opPermission & 0x80) == 0x80)
            saveOperatorPersmissionDirectSale(true);
        if ((opPermission & 0x40) == 0x40)
            saveOperatorPersmissionSeparate(false);
        if ((opPermission & 0x20) == 0x20)
            saveOperatorPersmissionSuppressBill(false);
        if ((opPermission & 0x10) == 0x10)
            saveOperatorPersmissionDiscount(false);
        if ((opPermission & 0x08) == 0x08)
            saveOperatorPersmissionStorno(true);
        if ((opPermission & 0x04) == 0x04)
            saveOperatorPersmissionPrice(true);
        if ((opPermission & 0x02) == 0x02)
            saveOperatorPersmissionRebook(true);
        if ((opPermission & 0x01) == 0x01)
            saveOperatorPersmissionDiscard(true);
    }

    private void saveOperatorPersmissionDirectSale(boolean isAllowed) {
        editor.putBoolean("SP_OP_DIRECT_SALE", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionDirectSale() {
        // Direct sale needs the stored bit plus either the SP_VPOS_ACTIVE flag or a script version
        // strictly above 4.41 (see isScriptVersionGreater). So a granted bit alone can still read
        // as false.
        return preferences.getBoolean("SP_OP_DIRECT_SALE", false) && (isVectron() || isScriptVersionGreater("4.41"));
    }

    private void saveOperatorPersmissionSeparate(boolean isAllowed) {
        editor.putBoolean("SP_OP_SEPARATE", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionSeparate() {
        return preferences.getBoolean("SP_OP_SEPARATE", true);
    }

    private void saveOperatorPersmissionSuppressBill(boolean isAllowed) {
        editor.putBoolean("SP_OP_SUPPRESS_BILL", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionSuppressBill() {
        return preferences.getBoolean("SP_OP_SUPPRESS_BILL", true);
    }

    private void saveOperatorPersmissionDiscount(boolean isAllowed) {
        editor.putBoolean("SP_OP_DISCOUNT", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionDiscount() {
        return preferences.getBoolean("SP_OP_DISCOUNT", true);
    }

    private void saveOperatorPersmissionStorno(boolean isAllowed) {
        editor.putBoolean("SP_OP_STORNO", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionStrono() {
        // Reads SP_OP_STORNO, written by the storno helper above. The default true, like the true
        // defaults of the loaders that follow, applies only before saveOperatorPermission has run;
        // after that all eight keys exist.
        return preferences.getBoolean("SP_OP_STORNO", true);
    }

    private void saveOperatorPersmissionPrice(boolean isAllowed) {
        editor.putBoolean("SP_OP_PRICE", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionPrice() {
        return preferences.getBoolean("SP_OP_PRICE", true);
    }

    private void saveOperatorPersmissionRebook(boolean isAllowed) {
        editor.putBoolean("SP_OP_REBOOK", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionRebook() {
        return preferences.getBoolean("SP_OP_REBOOK", true);
    }

    private void saveOperatorPersmissionDiscard(boolean isAllowed) {
        editor.putBoolean("SP_OP_DISCARD", isAllowed);
        editor.commit();
    }

    public boolean loadOperatorPermissionDiscard() {
        return preferences.getBoolean("SP_OP_DISCARD", true);
    }

    public void saveErrorMessage(String message) {
        editor.putString("SP_ERROR_MESSAGE", message);
        editor.commit();
    }

    public String loadErrorMessage() {
        return preferences.getString("SP_ERROR_MESSAGE", "");
    }

    public void saveErrorNo(int errorNo) {
        editor.putInt("SP_ERROR_NUMBER", errorNo);
        editor.commit();
    }

    public int loadErrorNo() {
        return preferences.getInt("SP_ERROR_NUMBER", 0);
    }

    public void saveGuestCheckState(int guestcheckStatus) {
        // As with the digital receipt mode, only status 1 maps to true.
        boolean isGuestcheckterminalActive = guestcheckStatus == 1;
        editor.putBoolean("SP_GUESTCHECK_STATE", isGuestcheckterminalActive);
        editor.commit();
    }

    public boolean loadGuestCheckState() {
        return preferences.getBoolean("SP_GUESTCHECK_STATE", false);
    }

    public void saveFirstLaunch(boolean firstLaunch) {
        editor.putBoolean("SP_FIRST_LAUNCH", firstLaunch);
        editor.commit();
    }

    public boolean loadFirstLaunch() {
        // Returns true until saveFirstLaunch(false) is stored, so a fresh install reads as first
        // launch.
        return preferences.getBoolean("SP_FIRST_LAUNCH", true);
    }

    public void saveFirstLaunchTermsOfUse(boolean firstLaunch) {
        editor.putBoolean("SP_FIRST_LAUNCH_TERMS_OF_USE", firstLaunch);
        editor.commit();
    }

    public boolean loadFirstLaunchTermsOfUser() {
        return preferences.getBoolean("SP_FIRST_LAUNCH_TERMS_OF_USE", true);
    }

    public void saveGuestCount(int guestCount) {
        editor.putInt("SP_GUEST_COUNT", guestCount);
        editor.commit();
    }

    public int loadGuestCount() {
        return preferences.getInt("SP_GUEST_COUNT", 0);
    }

    public void saveMaxGuestCount(int maxGuestCount) {
        // A count of 0 or less is stored as Integer.MAX_VALUE. Before any save, loadMaxGuestCount
        // still returns its default of 0.
        if (maxGuestCount <= 0) maxGuestCount = Integer.MAX_VALUE;
        editor.putInt("SP_MAX_GUEST_COUNT", maxGuestCount);
        editor.commit();
    }

    public int loadMaxGuestCount() {
        return preferences.getInt("SP_MAX_GUEST_COUNT", 0);
    }

    public void saveArticleNr(int articleNr) {
        editor.putInt("SP_ARTICLE_NO", articleNr);
        editor.commit();
    }

    public int loadArticleNr() {
        return preferences.getInt("SP_ARTICLE_NO", 0);
    }

    public void saveSelWinNr(int selWinNr) {
        editor.putInt("SP_SELWIN_NO", selWinNr);
        editor.commit();
    }

    public int loadSelWinNr() {
        return preferences.getInt("SP_SELWIN_NO", 0);
    }

    public void saveFinanceType(String finType) {
        editor.putString("SP_FINANCE_TYPE", finType);
        editor.commit();
    }

    public String loadFinanceType() {
        return preferences.getString("SP_FINANCE_TYPE", "");
    }

    public void saveSpecMod(String isSpecMod) {
        editor.putString("SP_SPEC_MOD", isSpecMod);
        editor.commit();
    }

    public String loadSpecMod() {
        return preferences.getString("SP_SPEC_MOD", "");
    }

    public void saveSelectedGCNo(long gcno) {
        editor.putLong("SP_SELECTED_GCNO", gcno);
        editor.commit();
    }

    public long loadSelectedGCNo() {
        return preferences.getLong("SP_SELECTED_GCNO", 0);
    }

    public void saveMoveGCNo(long gcno) {
        editor.putLong("SP_MOVEGC_NO", gcno);
        editor.commit();
    }

    public long loadMoveGCNo() {
        return preferences.getLong("SP_MOVEGC_NO", 0);
    }

    public void saveGCTotal(String gcTotal) {
        editor.putString("SP_GC_TOTAL", gcTotal);
        editor.commit();
    }

    public String loadGCTotal() {
        return preferences.getString("SP_GC_TOTAL", "");
    }

    public void saveMediaNo(int mediaNo) {
        editor.putInt("SP_MEDIA_NO", mediaNo);
        editor.commit();
    }

    public int loadMediaNo() {
        return preferences.getInt("SP_MEDIA_NO", 0);
    }

    public void saveSeparate(int separate) {
        editor.putInt("SP_SEPARATE", separate);
        editor.commit();
    }

    public int loadSeparate() {
        return preferences.getInt("SP_SEPARATE", 0);
    }

    public void saveSeparateValueInPartialPayment(double value) {
        // The double is stored as its String.valueOf text; for example, 12.5 becomes "12.5". The
        // loader hands back that text, or "0" when nothing was saved, and callers parse it
        // themselves.
        editor.putString("SP_SEPARATE_VALUE_IN_PARTIAL_PAYMENT", String.valueOf(value));
        editor.commit();
    }

    public String loadSeparateValueInPartialPayment() {
        return preferences.getString("SP_SEPARATE_VALUE_IN_PARTIAL_PAYMENT", "0");
    }

    public void saveDeliveryNote(int deliveryNote) {
        editor.putInt("SP_DELIVERY_NOTE", deliveryNote);
        editor.commit();
    }

    public int loadDeliveryNote() {
        return preferences.getInt("SP_DELIVERY_NOTE", 0);
    }

    /**
     * Communication Parameter (0 = False, 1 = True)
     * Teilzahlung aktiv
     *
     * @param partialPayment
     */
    public void savePartialPayment(int partialPayment) {
        editor.putInt("SP_PARTIAL_PAYMENT", partialPayment);
        editor.commit();
    }

    public int loadPartialPayment() {
        return preferences.getInt("SP_PARTIAL_PAYMENT", 0);
    }

    /**
     * Communication Parameter Media No
     * Either three digits or empty (3#211#421#111#788#)
     *
     * @param partialPaymentMedias
     */

    public void savePartialPaymentMedias(String partialPaymentMedias) {
        editor.putString("SP_PARTIAL_PAYMENT_MEDIAS", partialPaymentMedias);
        editor.commit();
    }

    public String loadPartialPaymentMedias() {
        return preferences.getString("SP_PARTIAL_PAYMENT_MEDIAS", "");
    }

    public void saveAmountToPay(String amountToPay) {
        editor.putString("SP_AMOUNT_TO_PAY", amountToPay);
        editor.commit();
    }

    public String loadAmountToPay() {
        return preferences.getString("SP_AMOUNT_TO_PAY", "0");
    }

    public void saveMessageClass(String messageClass) {
        editor.putString("SP_MESSAGE_CLASS", messageClass);
        editor.commit();
    }

    public String loadMessageClass() {
        return preferences.getString("SP_MESSAGE_CLASS", "");
    }

    public void saveDeposit(String value) {
        // null becomes "", which loadDeposit turns into 0.
        if(value == null) value = "";
        editor.putString("SP_DEPOSIT", value);
        editor.commit();
    }

    public double loadDeposit() {
        try {
            String deposit = preferences.getString("SP_DEPOSIT", "");
            // Empty or non-numeric text throws NumberFormatException. Catching Throwable maps
            // that, and any other failure, to 0. For example, "" gives 0 and "2.50" gives 2.5.
            return Double.parseDouble(deposit);

        } catch (Throwable throwable) {
            return 0;
        }
    }

    public void saveInvoiceIdForInvoicePrint(String invoiceIdForPrint){
        editor.putString("SP_INVOICEID_FOR_INVOICE_PRINT", invoiceIdForPrint);
        editor.commit();
    }

    public String loadInvoiceIdForInvoicePrint(){
        return preferences.getString("SP_INVOICEID_FOR_INVOICE_PRINT", "");
    }

    public void saveSelectedTab(int selectedTab) {
        editor.putInt("SP_TAB", selectedTab);
        editor.commit();
    }

    public int loadSelectedTab() {
        return preferences.getInt("SP_TAB", 0);
    }

    public void saveVoidValue(int voidValue) {
        editor.putInt("SP_VOID", voidValue);
        editor.commit();
    }

    public int loadVoidValue() {
        return preferences.getInt("SP_VOID", 0);
    }

    public void saveButtonsValue(String buttons) {
        editor.putString("SP_BUTTONS", buttons);
        editor.commit();
    }

    public String loadButtonsValue() {
        // "NO_VPOS" marks that nothing was saved; hasButtons treats it as no buttons.
        return preferences.getString("SP_BUTTONS", "NO_VPOS");
    }

    public boolean hasButtons(){
        // True only for a stored value that is neither the default marker nor empty. For example,
        // after saveButtonsValue("") it returns false.
        return !loadButtonsValue().equals("NO_VPOS") && !loadButtonsValue().isEmpty();
    }

    public void saveDigitalBonUrl(String digitalBonUrl) {
        editor.putString("SP_DIGITAL_BON_URL", digitalBonUrl);
        editor.commit();
    }

    public String loadDigitalBonUrl() {
        return preferences.getString("SP_DIGITAL_BON_URL", "");
    }

    /**
     * app + GCNo --> is saved in saveSelectedGC
     *
     * @param navigationType
     */
    public void saveNavigationType(int navigationType) {
        editor.putInt("SP_NAVIGATION", navigationType);
        editor.commit();
    }

    public int loadNavigationType() {
        // NAVIGATION_TYPE_DEFAULT (0) until a type is saved.
        return preferences.getInt("SP_NAVIGATION", NAVIGATION_TYPE_DEFAULT);
    }

    public void saveReceiptSwitchActive(boolean isActive) {
        editor.putBoolean("SP_RECEIPT_SWITCH", isActive);
        editor.commit();
    }

    public boolean loadReceiptSwitchActive() {
        // Defaults to true, unlike most flags in this class.
        return preferences.getBoolean("SP_RECEIPT_SWITCH", true);
    }

    public void saveSeparateFunctionsFinished(boolean finished) {
        editor.putBoolean("SP_SEPARATE_FUNCTION", finished);
        editor.commit();
    }

    public boolean loadSeparateFunctionFinished() {
        return preferences.getBoolean("SP_SEPARATE_FUNCTION", false);
    }

    /**
     * @param financeMode 0 = no, standard
     *                    1 = saldo compulsion
     *                    2 = media compulsion
     */
    public void saveGCFinishMode(int financeMode) {
        // The key name mentions saldo compulsion, but it holds all three GC_FM_ modes.
        editor.putInt("GC_SALDO_COMPULSION", financeMode);
        editor.commit();
    }

    public int loadGCFinishMode() {
        int finishMode = preferences.getInt("GC_SALDO_COMPULSION", GC_FM_STANDARD);
        // Saldo compulsion is relaxed only in direct sale. loadIsDirectSaleActive already requires
        // table mode and a selected GC number of 0, so the inner test holds whenever the outer one
        // does. Example: mode 1, direct sale granted, tables active, selected GC 0 gives 0; with
        // selected GC 17 it stays 1. Media compulsion (2) is never changed.
        if(finishMode == GC_FM_SALDO_COMPULSION && loadIsDirectSaleActive()){
            if(loadSelectedGCNo() == 0L && loadIsTableActive()) {
                finishMode = GC_FM_STANDARD;
            }
        }
        return finishMode;
    }

    public boolean loadGCSaldoCompulsion() {
        // Both helpers go through loadGCFinishMode, so they reflect the direct-sale downgrade, not
        // the raw stored value.
        return loadGCFinishMode() == GC_FM_SALDO_COMPULSION;
    }

    public boolean loadGCMediaCompulsion() {
        return loadGCFinishMode() == GC_FM_MEDIA_COMPULSION;
    }
    // ---------------------------------------------------------------------------------------------
    // endregion

    // --region first run stuff
    // ---------------------------------------------------------------------------------------------
    public boolean checkIfFirstRun() {
        // This key is separate from SP_FIRST_LAUNCH; the two flags are set independently.
        return preferences.getBoolean("IS_FIRST_RUN", true);
    }

    public void setIsFirstRun(boolean isFirstRun) {
        editor.putBoolean("IS_FIRST_RUN", isFirstRun);
        editor.commit();
    }

    public String loadBlowfishSecret() {
        // Returns an empty string until a value is saved.
        return preferences.getString("BLOWFISH_SECRET", "");
    }

    public void saveBlowfishSecret(String blowfishSecret) {
        editor.putString("BLOWFISH_SECRET", blowfishSecret);
        editor.commit();
    }

    public boolean loadIsBlowfishActive() {
        return preferences.getBoolean("IS_BLOWFISH_ACTIVE", false);
    }

    public void saveBlowfishActive(boolean enabled) {
        editor.putBoolean("IS_BLOWFISH_ACTIVE", enabled);
        editor.commit();
    }

    public void savePluEditEnabled(boolean enabled){
        // Disabling the feature also clears SP_IS_PLU_EDIT_ACTIVE in the same commit, so the
        // active flag cannot stay on while the feature is off. Enabling leaves the active flag
        // untouched.
        this.editor.putBoolean("SP_PLU_EDIT_ENABLED", enabled);

        if(!enabled){
            this.editor.putBoolean("SP_IS_PLU_EDIT_ACTIVE", false);
        }
        this.editor.commit();
    }

    public boolean loadPluEditEnabled(){
        return this.preferences.getBoolean("SP_PLU_EDIT_ENABLED", false);
    }

    public void saveIsPluEditActive(boolean enabled) {
        this.editor.putBoolean("SP_IS_PLU_EDIT_ACTIVE", enabled);
        this.editor.commit();
    }

    public boolean loadIsPluEditActive() {
        return this.preferences.getBoolean("SP_IS_PLU_EDIT_ACTIVE", false);
    }

    public void savePLUEditModeActive(boolean enabled) {
        this.editor.putBoolean("SP_PLU_EDIT_MODE_NAME", enabled);
        this.editor.commit();
    }

    public boolean loadIsPluEditModeNameActive() {
        return this.preferences.getBoolean("SP_PLU_EDIT_MODE_NAME", false);
    }

    public void saveIsDirectSalesOnlyEnabled(boolean enabled) {
        this.editor.putBoolean("SP_DIRECT_SALES_ENABLED", enabled);
        this.editor.commit();
    }

    public boolean loadDirectSalesOnlyEnabled() {
        // Returns the raw setting only; loadIsDirectSalesOnlyActive adds the other conditions.
        return this.preferences.getBoolean("SP_DIRECT_SALES_ENABLED", false);
    }

    public boolean loadIsDirectSalesOnlyActive() {
        // All six conditions must hold: connected, feature enabled, direct sale permission
        // (including its version rule), operator active, not demo, and either no table mode or no
        // selected GC number. For example, table mode with selected GC 12 gives false even when
        // everything else is true.
        return loadIsConnectedToServer() && loadDirectSalesOnlyEnabled() && loadOperatorPermissionDirectSale() && loadIsOperatorActive() && !loadIsDemoModeActive() && (!loadIsTableActive() || loadSelectedGCNo() == 0L);
    }

    public void saveMealDocumentations(String documentationJson) {
        // null or empty input is stored as "[]", so the loader always returns the text of a JSON
        // array.
        if(documentationJson == null || documentationJson.isEmpty()) documentationJson = "[]";
        this.editor.putString("SP_MEAL_DOCUMENTATIONS", documentationJson);
        this.editor.commit();
    }

    public String loadMealDocumentations() {
        return this.preferences.getString("SP_MEAL_DOCUMENTATIONS", "[]");
    }

    public void saveMealDocumentationAvailable(boolean available) {
        this.editor.putBoolean("SP_MEAL_DOCUMENTATION_AVAILABLE", available);
        this.editor.commit();
    }

    public boolean loadMealDocumentationAvailable() {
        return this.preferences.getBoolean("SP_MEAL_DOCUMENTATION_AVAILABLE", false);
    }

    public void saveCustomerTable(String customerTableJson) {
        // Same normalization as for meal documentations: null or empty becomes "[]".
        if(customerTableJson == null || customerTableJson.isEmpty()) customerTableJson = "[]";
        this.editor.putString("SP_CUSTOMER_TABLE", customerTableJson);
        this.editor.commit();
    }

    public String loadCustomerTable() {
        return this.preferences.getString("SP_CUSTOMER_TABLE", "[]");
    }

    public void saveAreDeletedReceiptsAccountable(boolean isAccountable) {
        this.editor.putBoolean("SP_ARE_DELETED_RECEIPTS_ACCOUNTABLE", isAccountable);
        this.editor.commit();
    }

    public boolean loadAreDeletedReceiptsAccountable() {
        return this.preferences.getBoolean("SP_ARE_DELETED_RECEIPTS_ACCOUNTABLE", false);
    }

    public void saveHasHospitality(boolean hasHospitality) {
        this.editor.putBoolean("SP_HAS_HOSPITALITY", hasHospitality);
        this.editor.commit();
    }

    public boolean loadHasHospitality() {
        return this.preferences.getBoolean("SP_HAS_HOSPITALITY", false);
    }

    public void saveCountryMode(String countryModeJson) {
        this.editor.putString("SP_COUNTRY_MODE", countryModeJson);
        this.editor.commit();
    }

    public String loadCountryMode() {
        return this.preferences.getString("SP_COUNTRY_MODE", "");
    }

    public void saveShowSettings(boolean showSettings) {
        this.editor.putBoolean("SP_SHOW_SETTINGS", showSettings);
        this.editor.commit();
    }

    public boolean loadShowSettings() {
        return this.preferences.getBoolean("SP_SHOW_SETTINGS", false);
    }

    public void saveBonvitoScanData(String scanData) {
        this.editor.putString("SP_BONVITO_SCANDATA", scanData);
        this.editor.commit();
    }

    public String loadBonvitoScanData() {
        String scanData = this.preferences.getString("SP_BONVITO_SCANDATA", null);
        // An empty saved string is turned into null, so callers only need a null test to know
        // there is no scan data.
        if(scanData != null && scanData.isEmpty()) scanData = null;
        return scanData;
    }

    public void saveOperatorDiscountPermissions(String discountPermissionsJson) {
        // null becomes "" for this key, unlike the JSON lists above, which use "[]".
        if(discountPermissionsJson == null) discountPermissionsJson = "";
        this.editor.putString("SP_OPERATOR_DISCOUNT_PERMISSIONS", discountPermissionsJson);
        this.editor.commit();
    }

    public String loadOperatorDiscountPermissions() {
        return this.preferences.getString("SP_OPERATOR_DISCOUNT_PERMISSIONS", "");
    }

    public boolean loadIsDirectSaleActive(){
        // True when direct sale permission is granted, table mode is on and no GC number is
        // selected. loadGCFinishMode uses this result to relax saldo compulsion.
        return loadOperatorPermissionDirectSale() && loadIsTableActive() && loadSelectedGCNo() == 0L;
    }

    // ---------------------------------------------------------------------------------------------
    // endregion

    // --region saveSP
    // ---------------------------------------------------------------------------------------------
    public void saveVisibility(int i) {
        editor.putInt("MIC_VISIBILITY", i);
        editor.commit();
    }

    /**
     * The context parameter hides the field and is used only for the permission check. When
     * PERMISSION_REQ is true, the stored visibility is first rewritten: 2 while RECORD_AUDIO is
     * not granted, 0 once it is. Otherwise the last saved value is returned, 0 by default.
     */
    public int loadVisibility(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if(loadPermission()){
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                saveVisibility(2);
            }
            else{
                saveVisibility(0);
            }
        }

        return preferences.getInt("MIC_VISIBILITY", 0);
    }

    public void savePermission(boolean permission) {
        editor.putBoolean("PERMISSION_REQ", permission);
        editor.commit();
    }

    public boolean loadPermission() {
        // Only when this flag is true does loadVisibility rewrite the stored visibility.
        return preferences.getBoolean("PERMISSION_REQ", false);
    }
    // ---------------------------------------------------------------------------------------------
    // endregion

    // --region ActivationSP
    // ---------------------------------------------------------------------------------------------
    public void saveIsBonvitoActive(boolean isActive) {
        editor.putBoolean("BONVITO_ACTIVE", isActive);
        editor.commit();
    }

    public boolean loadIsBonvitoActive(){
        // The stored flag counts only outside demo mode.
        return this.preferences.getBoolean("BONVITO_ACTIVE", false) && !loadIsDemoModeActive();
    }

    public void saveAllowFinanceWithoutBookings(boolean isAllowed) {
        editor.putBoolean("SP_ALLOW_FINANCE_WITHOUT_BOOKINGS", isAllowed);
        editor.commit();
    }

    public boolean loadAllowFinanceWithoutBookings(){
        // Demo mode forces false, whatever was saved.
        if(loadIsDemoModeActive()) return false;
        return this.preferences.getBoolean("SP_ALLOW_FINANCE_WITHOUT_BOOKINGS", false);
    }

    public String loadScriptVersion(){
        // The default "0.0" compares as not greater than any version with non-negative numeric
        // parts, so version-gated features stay off until a version is saved.
        return this.preferences.getString("SP_SCRIPT_VERSION", "0.0");
    }

    public void saveScriptVersion(String version){
        // null or empty becomes "0.0", the same text the loader returns when nothing is saved.
        if(version == null || version.isEmpty()) version = "0.0";
        editor.putString("SP_SCRIPT_VERSION", version);
        editor.commit();
    }

    /**
     * Compares the versions part by part as integers and returns true only when the stored version
     * is strictly greater. Traces: "4.50" vs "4.41" gives true because 50 > 41; "4.41" vs "4.41"
     * gives false once the loop ends; "5" vs "4.41" gives true; "4.41.2" vs "4.41" gives false
     * because the third part has no counterpart.
     */
    public boolean isScriptVersionGreater(String compareVersion){
        try{
            String[] currentSplit = loadScriptVersion().split("\\.");
            String[] compareSplit = compareVersion.split("\\.");

            for (int i = 0; i < currentSplit.length; i++) {
                // Reaching a part index that compareVersion lacks returns false, even when all
                // earlier parts were equal.
                if(i >= compareSplit.length) {
                    return false;
                }else {
                    // parseInt throws for parts such as "41a" or the empty part in "4..1". A null
                    // compareVersion also throws, and the catch below turns every such case into
                    // false.
                    int currentPart = Integer.parseInt(currentSplit[i]);
                    int comparePart = Integer.parseInt(compareSplit[i]);
                    if(currentPart > comparePart){
                        return true;
                    }else if(currentPart < comparePart) {
                        return false;
                    }
                }
            }
        }catch (Throwable throwable){
            return false;
        }
        return false;
    }

    // Compares versions of the form major.minor.patch numerically
    public boolean isScriptVersionGreaterNew(String compareVersion){
        String currentVersion = loadScriptVersion();
        // Despite the name, equal versions return true, because the encoded numbers are compared
        // with >=. A stored version that does not have three parts, such as the default "0.0",
        // encodes to 0.
        return (this.calculateScriptVersion(currentVersion) >= this.calculateScriptVersion(compareVersion));
    }

    /**
     * Encodes major.minor.patch as major*1000000 + minor*1000 + patch; for example, "4.41.2" gives
     * 4000000 + 41000 + 2 = 4041002. Any other number of parts returns 0. A non-numeric part
     * throws NumberFormatException, which is not caught here or in isScriptVersionGreaterNew.
     */
    public int calculateScriptVersion(String version){
        String[] split = version.split("\\.");
        if(split.length == 3) {
            return Integer.parseInt(split[0]) * 1000000 + Integer.parseInt(split[1]) * 1000 + Integer.parseInt(split[2]);
        }else {
            return 0;
        }
    }

    public int loadLastBookedFrenchMenuGroupReceiptId(){
        // -1 signals that no receipt id has been saved yet.
        return this.preferences.getInt("SP_LAST_BOOKED_FRENCH_MENU_GROUP_RECEIPT_ID", -1);
    }

    public void saveLastBookedFrenchMenuGroupReceiptId(int frenchMenuGroupReceiptId){
        editor.putInt("SP_LAST_BOOKED_FRENCH_MENU_GROUP_RECEIPT_ID", frenchMenuGroupReceiptId);
        editor.commit();
    }

    public int loadFrenchMenuPriceLevel(){
        // -1 signals that no price level has been saved yet.
        return this.preferences.getInt("SP_FRENCH_MENU_PRICE_LEVEL", -1);
    }

    public void saveFrenchMenuPriceLevel(int priceLevel){
        editor.putInt("SP_FRENCH_MENU_PRICE_LEVEL", priceLevel);
        editor.commit();
    }

    public boolean loadIsGcListAutomaticReloadActive(){
        return this.preferences.getBoolean("SP_GC_LIST_AUTOMATIC_RELOAD_ACTIVE", false);
    }

    public void saveGCListAutomaticReloadActive(boolean isActive){
        editor.putBoolean("SP_GC_LIST_AUTOMATIC_RELOAD_ACTIVE", isActive);
        editor.commit();
    }

    public boolean loadIsGcAutomaticCloseActive(){
        return this.preferences.getBoolean("SP_GC_AUTOMATIC_CLOSE_ACTIVE", false);
    }

    public void saveGcAutomaticCloseActive(boolean isActive){
        editor.putBoolean("SP_GC_AUTOMATIC_CLOSE_ACTIVE", isActive);
        editor.commit();
    }

    public boolean loadIsChangeCalculatorActive(){
        if(loadIsDemoModeActive()) return false;
        // Defaults to true, but demo mode still forces false.
        return this.preferences.getBoolean("SP_CHANGE_CALCULATOR_ACTIVE", true);
    }

    public void saveIsChangeCalculatorActive(boolean isActive) {
        editor.putBoolean("SP_CHANGE_CALCULATOR_ACTIVE", isActive);
        editor.commit();
    }

    public boolean loadIsDeliverNoteFromScriptActive(){
        return this.preferences.getBoolean("SP_DELIVER_NOTE_SCRIPT_ACTIVE", false) && !loadIsDemoModeActive();
    }

    public void saveIsDeliverNoteFromScriptActive(boolean isActive) {
        editor.putBoolean("SP_DELIVER_NOTE_SCRIPT_ACTIVE", isActive);
        editor.commit();
    }

    public void saveScriptTasks(ScriptTaskGroup[] scriptTaskGroups){
        // null is stored as an empty JSON array, which the loader parses into a zero-length array.
        if(scriptTaskGroups == null) {
            scriptTaskGroups = new ScriptTaskGroup[0];
        }
        // A new Gson instance with default settings is built on each call. Save and load must use
        // matching settings for values to round-trip.
        String json = new GsonBuilder()
                .create()
                .toJson(scriptTaskGroups);

        editor.putString("SP_SCRIPT_TASK_GROUPS", json);
        editor.commit();
    }

    public ScriptTaskGroup[] loadScriptTasks(){
        // Demo mode hides saved tasks and returns an empty array.
        if(loadIsDemoModeActive()) return new ScriptTaskGroup[0];

        try{

            String json = this.preferences.getString("SP_SCRIPT_TASK_GROUPS", "[]");
            // Any parse failure, including malformed JSON, gives an empty array instead of an
            // exception.
            return new GsonBuilder()
                    .create()
                    .fromJson(json, ScriptTaskGroup[].class);
        }catch (Throwable throwable){
            return new ScriptTaskGroup[0];
        }
    }

    public void saveAppCrashed(boolean isCrashed) {
        editor.putBoolean("SP_APP_CRASHED", isCrashed);
        editor.commit();
    }

    public boolean loadAppCrashed() {
        return this.preferences.getBoolean("SP_APP_CRASHED", false);
    }

    /**
     * Shortens a version string to its first three parts.
     */
    private String scriptVersion(String version){
        String[] split = version.split("\\.");
        if(split.length <= 3) {
            return version;
        }else {
            return String.format("%s.%s.%s", split[0], split[1], split[2]);
        }
    }

    /**
     * Stores the current app version, so that an update can be detected by loadIsNewVersion.
     */
    public void saveCurrentVersion(){
        // Stores the version literal, shortened by scriptVersion; loadIsNewVersion compares
        // against this stored value.
        editor.putString("SP_VERSION_STRING", scriptVersion("2.7.9"));
        editor.commit();
    }

    public boolean loadIsNewVersion(){
        String currentVersion = scriptVersion("2.7.9");
        String oldVersion = this.preferences.getString("SP_VERSION_STRING", "");
        // True when nothing is stored yet, since "" never matches the literal, or when the stored
        // text differs. Call this before saveCurrentVersion, because saving makes it return false.
        return !currentVersion.contentEquals(oldVersion);
    }

    /***
     *
     * @param useAlternativeScanner
     */
    public void saveAlternativeScannerEnabled(boolean useAlternativeScanner){
        editor.putBoolean("SP_ZXING_SCANNER_ENABLED", useAlternativeScanner);
        editor.commit();
    }

    /**
     *
     * @return  Returns true if the alternative scanner should be used
     */
    public boolean loadIsAlternativeScannerEnabled(){
        return this.preferences.getBoolean("SP_ZXING_SCANNER_ENABLED", false);
    }

    /**
     * Saves dark or light design mode
     */
    public void saveDesignMode(int choice){
        editor.putInt("SP_DARK_MODE_ENABLED", choice);
        editor.commit();
    }

    public int loadDesignMode(){
        // -1 when no choice has been saved; the stored int is returned without any mapping.
        return this.preferences.getInt("SP_DARK_MODE_ENABLED", -1);
    }

    public boolean loadHasFavorites(){
        DbSelWin dbSelWin = new DbSelWin(context);
        // Builds a new DbSelWin and looks up the entry whose key is the text of Integer.MAX_VALUE;
        // any non-null result counts as having favorites.
        return dbSelWin.getOne(String.valueOf(Integer.MAX_VALUE)) != null;
    }

    // Stores whether UTF-8 is to be used.
    public void saveUseUTF8(boolean useUtf8){
        editor.putBoolean("SP_USE_UTF_8", useUtf8);
        editor.commit();
    }

    public boolean loadUTF8(){
        return this.preferences.getBoolean("SP_USE_UTF_8", false);
    }

    public void saveSeparateInvoiceTotal(String invoiceTotal){
        // Empty text is turned into null. putString with null removes the key, so the loader then
        // returns its null default, and callers see null for both cases.
        if(invoiceTotal != null && invoiceTotal.isEmpty()) invoiceTotal = null;
        editor.putString("SP_INVOICE_TOTAL", invoiceTotal);
        editor.commit();
    }

    public String loadSeparateInvoiceTotal(){
        return this.preferences.getString("SP_INVOICE_TOTAL", null);
    }

    public void saveBringAppToFront(boolean bringAppToFront) {
        // loadBringAppToFront, further down, reads the same key with default false.
        this.editor.putBoolean("SP_CCV_BRING_APP_TO_FRONT", bringAppToFront);
        this.editor.commit();
    }
    public boolean loadHideEftMediaButton(){
        return preferences.getBoolean("SP_HIDE_EFT_MEDIA_BUTTON", false);
    }

    public void saveHideEftMediaButton(boolean hideEftMediaButton){
        editor.putBoolean("SP_HIDE_EFT_MEDIA_BUTTON", hideEftMediaButton);
        editor.commit();
    }
    
    public boolean loadIsOnlyOperatorSignedIn(){
        return preferences.getBoolean("SP_IS_ONLY_OPERATOR_SIGNED_IN", false);
    }

    public void saveIsOnlyOperatorSignedIn(boolean isOnlyOperatorSignedIn){
        editor.putBoolean("SP_IS_ONLY_OPERATOR_SIGNED_IN", isOnlyOperatorSignedIn);
        editor.commit();
    }

    public boolean loadBringAppToFront(){
        return this.preferences.getBoolean("SP_CCV_BRING_APP_TO_FRONT", false);
    }

    // ---------------------------------------------------------------------------------------------
    // endregion

    // endregion
}
