/*
 * Records app usage in Firebase Analytics, as user properties and as named events. Each track
 * method builds a Bundle and passes it to trackEvent. trackEvent first merges in any parameters
 * staged earlier through addParameter under the same event name, then clears that staged entry.
 * The staged map is the only mutable shared state, and every access to it holds the instance
 * monitor. Events are logged and sent only while demo mode is off in shared preferences. User
 * properties are always sent.
 */
package de.miritra.duratec.util;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluLink;
import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.HashMap;

public class AppTracking {
    /**
     * Constants named GAE_ without PARAM are event names passed to logEvent, and GAE_PARAM_
     * constants are Bundle keys. Callers use the public ones with addParameter to stage values for
     * an event.
     */
    public static final String GAE_ACTIVITY_RESTORED = "ma_activity_restored";
    public static final String GAE_FRAGMENT_RESTORED = "ma_fragment_restored";

    public static final String GAE_NETWORK_ERROR = "ma_network_error";

    public static final String GAE_OPEN_SELWIN = "ma_open_selection_window";
    public static final String GAE_OPEN_GC = "ma_open_gc";
    public static final String GAE_PRINT_LAST_INVOICE = "ma_print_last_invoice";
    public static final String GAE_PRINTER_PROFILE_SEL = "ma_printer_profile_sel";
    public static final String GAE_UNLOCK_GLOBAL_SETTING = "ma_unlock_global_settings";
    public static final String GAE_INVOICE_PAYMENT = "ma_invoice_payment";
    private static final String GAE_PARAM_MEDIA = "ma_media";
    private static final String GAE_PARAM_PARTIAL_PAYMENT = "ma_partial_payment";
    private static final String GAE_PARAM_TIP = "ma_tip";
    private static final String GAE_PARAM_SEPARATE = "ma_separate";
    public static final String GAE_PARAM_RECEIPT = "ma_receipt_button";
    public static final String GAE_PARAM_PLU_COUNT = "ma_plu_count";
    public static final String GAE_PARAM_TOTAL = "ma_total";
    public static final String GAE_EDIT_RECEIPT = "ma_edit_receipt";
    public static final String GAE_PRINT_DIGITAL_INVOICE = "ma_print_digital_invoice";
    public static final String GAE_DELIVERY_NOTE = "ma_delivery_note";
    public static final String GAE_SCRIPT_TASK = "ma_script_task";
    public static final String GAE_CLOSE_GC = "ma_close_gc";
    public static final String GAE_ADD_PLU = "ma_add_plu";
    public static final String GAE_PARAM_SELECTION_WINDOWS = "ma_selection_windows";
    public static final String GAE_PARAM_PLU_LINKS = "ma_link_plus";
    public static final String GAE_PARAM_PLU_TYPE = "ma_plu_type";
    public static final String GAE_PARAM_PLU_LENGTH = "ma_plu_length";
    public static final String GAE_PARAM_MODIFIER = "ma_modifier";
    public static final String GAE_PARAM_KEYPAD = "ma_keypad";
    public static final String GAE_PARAM_FACTOR = "ma_factor";
    public static final String GAE_PARAM_FAVORITES_GROUP = "ma_favorites_group";
    public static final String GAE_SHOW_FAVORITES = "ma_show_favorites";
    public static final String GAE_SET_APPEARANCE = "ma_set_appearance";
    public static final String GAE_PARAM_MODE = "ma_mode";
    public static final String GAE_PARAM_NAME = "ma_name";
    public static final String GAE_PARAM_AUTO_CLOSE = "ma_auto_close";
    private static final String GAE_PARAM_DIRECT_SALE_ONLY = "ma_direct_sale";

    private final FirebaseAnalytics firebaseAnalytics;
    private final SharedPreferencesManager sharedPreferencesManager;
    /**
     * Parameters staged per event name. A Bundle is created on the first addParameter for an event
     * and lives until trackEvent sends that event or it is removed explicitly.
     */
    private final HashMap<String, Bundle> eventParameters;


    /**
     * Runs at most once, when SingletonHelper is first initialised. MainApplication must already
     * provide its context by the first getInstance call.
     */
    private AppTracking() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getMainApplicationContext());
        sharedPreferencesManager = new SharedPreferencesManager(MainApplication.getMainApplicationContext());
        eventParameters = new HashMap<>();
    }

    /**
     * The holder class gives lazy creation, and JVM class initialisation makes the first creation
     * thread-safe without explicit locking.
     */
    public static AppTracking getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void enableTracking() {
        // The ads property is set before collection is switched on.
        firebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public boolean didCrashOnPreviousExecution() {
        return FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution();
    }

    /**
     * The value comes first and the event name last. A second call with the same parameterKey and
     * event overwrites the earlier value.
     */
    public synchronized void addParameter(String parameterValue, String parameterKey, String gaeKey) {
        Bundle bundle = getParametersForEvent(gaeKey);
        bundle.putString(parameterKey, parameterValue);
    }

    public void addParameter(boolean parameterValue, String parameterKey, String gaeKey) {
        // Booleans are stored as int 1 or 0, so getAndRemoveParameter can read them back with
        // getInt. For example, true staged under GAE_PARAM_RECEIPT for GAE_CLOSE_GC is later sent
        // as 1.
        addParameter((parameterValue ? 1 : 0), parameterKey, gaeKey);
    }

    public synchronized void addParameter(int parameterValue, String parameterKey, String gaeKey) {
        Bundle bundle = getParametersForEvent(gaeKey);
        bundle.putInt(parameterKey, parameterValue);
    }

    public synchronized void addParameter(double parameterValue, String parameterKey, String gaeKey) {
        Bundle bundle = getParametersForEvent(gaeKey);
        bundle.putDouble(parameterKey, parameterValue);
    }

    /**
     * Drops the staged parameters for one event without sending anything.
     */
    public synchronized void removeParametersForEvent(String gaeKey) {
        eventParameters.remove(gaeKey);
    }

    public synchronized void removeAllParameters() {
        eventParameters.clear();
    }

    public void trackBetaVersion(boolean isBetaVersion) {
        // The boolean overload of setUserProperty turns true and false into the strings "1" and
        // "0", because user properties are strings.
        setUserProperty("ma_beta_version", isBetaVersion);
    }

    public void trackBranding(String brand) {
        setUserProperty("ma_brand", brand);
    }

    public void trackDemoMode(boolean demoMode) {
        setUserProperty("ma_demo_mode", demoMode);
    }

    public void trackDigitalBon(boolean activated) {
        setUserProperty("ma_digital_bon", activated);
    }

    public void trackGuestCountCompulsion(boolean compelled) {
        setUserProperty("ma_guest_count_force", compelled);
    }

    public void trackLanguage(String language) {
        setUserProperty("ma_language", language);
    }

    public void trackPOSVersion(String posVersion) {
        setUserProperty("ma_pos_version", posVersion);
    }

    public void trackSettingAutomaticGCsUpdate(boolean updateAutomatic) {
        setUserProperty("ma_s_auto_reload_gcs", updateAutomatic);
    }

    public void trackSettingChangeCalculator(boolean activated) {
        setUserProperty("ma_s_change_calculator", activated);
    }

    public void trackSettingDirectPLU(String directPLU) {
        setUserProperty("ma_s_direct_plu", directPLU);
    }

    public void trackSettingDirectSaleOnly(boolean activated) {
        setUserProperty("ma_s_direct_sale_only", activated);
    }

    public void trackSettingShowReceipt(boolean showReceipt) {
        setUserProperty("ma_s_show_receipt", showReceipt);
    }

    public void trackScriptVersion(String scriptVersion) {
        setUserProperty("ma_script_version", scriptVersion);
    }

    public void trackBlowFishSecure(boolean blowFishSecure) {
        setUserProperty("ma_secure", blowFishSecure);
    }

    public void trackTipCalculator(boolean activated) {
        setUserProperty("ma_tip_calculator", activated);
    }

    public void trackDeliveryNote(boolean activated) {
        setUserProperty("ma_media_delivery_note", activated);
    }

    public void trackHotelInterface(String hotelInterface) {
        setUserProperty("ma_hotel_interface", hotelInterface);
    }

    public void trackMediaBonvito(boolean activated) {
        setUserProperty("ma_media_bonvito", activated);
    }

    public void trackMediaMyVectron(boolean activated) {
        setUserProperty("ma_media_myvectron", activated);
    }

    public void trackMediaEft(boolean activated) {
        setUserProperty("ma_media_eft", activated);
    }

    /**
     * MODE_NIGHT_FOLLOW_SYSTEM maps to "system" and MODE_NIGHT_NO to "light". Every other value,
     * MODE_NIGHT_YES included, reports "dark".
     */
    public void trackSettingAppearance(int mode) {
        setUserProperty("ma_s_appearance",
                mode == MODE_NIGHT_FOLLOW_SYSTEM ? "system" :
                        mode == MODE_NIGHT_NO ? "light" : "dark");
    }

    public void trackFavorites(int count) {
        // The count is sent as its decimal string, for example 12 becomes "12".
        setUserProperty("ma_favorites", String.valueOf(count));
    }

    public void trackNetworkErrorEvent(int code, String description) {
        // Long descriptions are cut to their first 95 characters: a 120-character message keeps
        // characters 0 to 94. A null description is not cut and is stored as a null string.
        if (description != null && description.length() > 95) {
            description = description.substring(0, 95);
        }
        Bundle networkParameters = new Bundle();
        networkParameters.putInt("ma_err_code", code);
        networkParameters.putString("ma_err_description", description);
        trackEvent(GAE_NETWORK_ERROR, networkParameters);
    }

    public void trackScreenViewEvent(Activity activity, String className) {
        // No screen name is passed, and className becomes the screen class reported for this
        // activity.
        firebaseAnalytics.setCurrentScreen(activity, null, className);
    }

    public void trackOpenPLUSelectionWindowEvent(boolean newSelWinV1Design, boolean showItemValue, boolean nestedSelWin, int pluCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("ma_nested", (nestedSelWin ? 1 : 0));
        bundle.putInt("ma_show_price", (showItemValue ? 1 : 0));
        bundle.putInt("ma_new_params", (newSelWinV1Design ? 1 : 0));
        // The count goes under "ma_selwin_count", not under the shared GAE_PARAM_PLU_COUNT key.
        bundle.putInt("ma_selwin_count", pluCount);
        trackEvent(GAE_OPEN_SELWIN, bundle);
    }

    public void trackOpenNewGCEvent(int guestCount, boolean hasCountDownPlus, boolean isDirectSale) {
        Bundle gcParameters = new Bundle();
        // A value of 1 marks a newly opened check. trackReopenGCEvent sends the same event name
        // with 0.
        gcParameters.putInt("ma_new_gc", 1);
        gcParameters.putInt("ma_countdown_plus", hasCountDownPlus ? 1 : 0);
        gcParameters.putInt("ma_guest_count", guestCount);
        gcParameters.putInt(GAE_PARAM_DIRECT_SALE_ONLY, isDirectSale ? 1 : 0);
        trackEvent(GAE_OPEN_GC, gcParameters);
    }

    public void trackPrintLastInvoice(int hospitalityState) {
        Bundle bundle = new Bundle();
        bundle.putInt("ma_with_hospitality", hospitalityState);
        trackEvent(GAE_PRINT_LAST_INVOICE, bundle);
    }

    public void trackPrinterProfileSelection(int origin) {
        Bundle printerParameters = new Bundle();
        printerParameters.putInt("ma_origin", origin);
        trackEvent(GAE_PRINTER_PROFILE_SEL, printerParameters);
    }

    public void trackGlobalSettingsEvent() {
        Bundle globalSettingsParameters = new Bundle();
        trackEvent(GAE_UNLOCK_GLOBAL_SETTING, globalSettingsParameters);
    }

    public void trackReceiptPaymentEvent(int mediaID, double receiptTotal, int plusOnReceipt, boolean partialPayment, boolean tipPayment, boolean separateTable, boolean withReceipt) {
        // Stays "unknown" when no media status exists for mediaID. Otherwise the checks below run
        // in order, and a later match overrides an earlier one. A media with getEftMedia() 2 and
        // payment context "BonVito" therefore reports "bonvito".
        String mediaName = "unknown";
        MediaStatus mediaStatus = new DbMediaStatus(MainApplication.getMainApplicationContext()).getOne(mediaID);
        if (mediaStatus != null) {
            String scriptPaymentContext = mediaStatus.getScriptPaymentContext();
            if (mediaStatus.getEftMedia() > 0) {
                mediaName = "eft";
            }
            // contentEquals needs an exact, case-sensitive match, so "bonvito" in lower case
            // leaves the name unchanged.
            if (scriptPaymentContext != null && scriptPaymentContext.contentEquals("BonVito")) {
                mediaName = "bonvito";
            }
            if (scriptPaymentContext != null && scriptPaymentContext.contentEquals("MyVectron")) {
                mediaName = "myvectron";
            }
        }
        Bundle invoiceParameters = new Bundle();
        invoiceParameters.putString(GAE_PARAM_MEDIA, mediaName);
        invoiceParameters.putInt(GAE_PARAM_PARTIAL_PAYMENT, partialPayment ? 1 : 0);
        invoiceParameters.putInt(GAE_PARAM_TIP, tipPayment ? 1 : 0);
        invoiceParameters.putInt(GAE_PARAM_SEPARATE, separateTable ? 1 : 0);
        invoiceParameters.putInt(GAE_PARAM_RECEIPT, withReceipt ? 1 : 0);
        invoiceParameters.putInt(GAE_PARAM_PLU_COUNT, plusOnReceipt);
        invoiceParameters.putDouble(GAE_PARAM_TOTAL, receiptTotal);
        trackEvent(GAE_INVOICE_PAYMENT, invoiceParameters);
    }

    public void trackDigitalInvoicePrint(boolean separateTable) {
        Bundle digitalParameters = new Bundle();
        digitalParameters.putInt(GAE_PARAM_SEPARATE, separateTable ? 1 : 0);
        trackEvent(GAE_PRINT_DIGITAL_INVOICE, digitalParameters);
    }

    public void trackReceiptEdit() {
        // The bundle is empty, so only values staged through addParameter for GAE_EDIT_RECEIPT are
        // sent with this event.
        Bundle removeBonParameters = new Bundle();
        trackEvent(GAE_EDIT_RECEIPT, removeBonParameters);
    }

    public void trackDeliveryNoteEvent(double receiptTotal, int plusOnReceipt, boolean separateTable) {
        Bundle deliveryParameters = new Bundle();
        deliveryParameters.putInt(GAE_PARAM_SEPARATE, separateTable ? 1 : 0);
        deliveryParameters.putInt(GAE_PARAM_PLU_COUNT, plusOnReceipt);
        deliveryParameters.putDouble(GAE_PARAM_TOTAL, receiptTotal);
        trackEvent(GAE_DELIVERY_NOTE, deliveryParameters);
    }

    public void trackScriptTaskEvent() {
        Bundle bundle = new Bundle();
        trackEvent(GAE_SCRIPT_TASK, bundle);
    }

    public void trackReopenGCEvent() {
        Bundle stateParameters = new Bundle();
        stateParameters.putInt("ma_new_gc", 0);
        // Unlike a new check, a reopened one reports no guest count or direct-sale flag. Its
        // countdown flag is read from the current CountdownPluManager configuration, not passed
        // in.
        stateParameters.putInt("ma_countdown_plus", (CountdownPluManager.getInstance().countdownPluConfigured() ? 1 : 0));
        trackEvent(GAE_OPEN_GC, stateParameters);
    }

    public void trackCloseGCEvent() {
        Bundle stateParameters = new Bundle();
        // Reads the receipt flag staged for GAE_CLOSE_GC and removes it, so a later close cannot
        // reuse a stale value. It defaults to 0 when nothing was staged. trackEvent still merges
        // any other parameters staged for this event.
        int closeWithReceipt = getAndRemoveParameter(GAE_PARAM_RECEIPT, GAE_CLOSE_GC, false);
        stateParameters.putInt(GAE_PARAM_RECEIPT, closeWithReceipt);
        trackEvent(GAE_CLOSE_GC, stateParameters);
    }

    public void trackAddPluEvent(long pluNo, int factor, boolean isKeypad, boolean isModifier) {
        // A PLU number with no database row sends no event.
        Plu plu = new DbPlu(MainApplication.getMainApplicationContext()).getOne(pluNo);
        if (plu != null) {
            trackAddPluEvent(plu, factor, isKeypad, isModifier);
        }
    }

    public void trackAddPluEvent(Plu plu, int factor, boolean isKeypad, boolean isModifier) {
        // isShown defaults to false, so the favorites-group flag is sent as 0.
        trackAddPluEvent(plu, factor, isKeypad, isModifier, false);
    }

    public void trackAddPluEvent(Plu plu, int factor, boolean isKeypad, boolean isModifier, boolean isShown) {
        // Menu takes precedence over conditional: a PLU with menu 3 and cond 1 is type 2. One with
        // menu 0 and cond 0 is type 0.
        int pluType = 0;
        if (plu.getMenu() > 0) {
            pluType = 2;
            // Menu
        } else if (plu.getCond() > 0) {
            pluType = 1;
            // Conditional
        }
        DbPluLink dbPLULinks = new DbPluLink(MainApplication.getMainApplicationContext());
        DbPluSelWinLink dbPluSelWinLinks = new DbPluSelWinLink(MainApplication.getMainApplicationContext());

        Bundle pluParameters = new Bundle();
        pluParameters.putInt(GAE_PARAM_PLU_TYPE, pluType);
        pluParameters.putInt(GAE_PARAM_KEYPAD, isKeypad ? 1 : 0);
        // Both link flags come from database queries on each call. Each flag is 1 when at least
        // one link row exists for the PLU number.
        pluParameters.putInt(GAE_PARAM_PLU_LINKS, (dbPLULinks.getAllByNo(plu.getNo()).size() > 0 ? 1 : 0));
        pluParameters.putInt(GAE_PARAM_SELECTION_WINDOWS, (dbPluSelWinLinks.getAllByPluNo(plu.getNo()).size() > 0 ? 1 : 0));
        pluParameters.putInt(GAE_PARAM_MODIFIER, isModifier ? 1 : 0);
        pluParameters.putInt(GAE_PARAM_FACTOR, factor);
        // Counts the characters of the PLU number, so 4711 gives 4 and a negative number also
        // counts its minus sign.
        pluParameters.putInt(GAE_PARAM_PLU_LENGTH, String.valueOf(plu.getNo()).length());
        pluParameters.putInt(GAE_PARAM_FAVORITES_GROUP, isShown ? 1 : 0);
        trackEvent(GAE_ADD_PLU, pluParameters);
    }

    public void trackShowFavoritesEvent(int favoritesCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(GAE_PARAM_PLU_COUNT, favoritesCount);
        trackEvent(GAE_SHOW_FAVORITES, bundle);
    }

    public void trackSetAppearanceEvent(int appearanceMode) {
        Bundle bundle = new Bundle();
        bundle.putString(GAE_PARAM_MODE,
                appearanceMode == MODE_NIGHT_FOLLOW_SYSTEM ? "system" :
                        appearanceMode == MODE_NIGHT_NO ? "light" : "dark");
        trackEvent(GAE_SET_APPEARANCE, bundle);
    }

    public void trackRestoreActivity(Activity activity) {
        // A null activity is ignored, so no event and no Crashlytics log entry are written.
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(GAE_PARAM_NAME, activity.getClass().getSimpleName());
        trackEvent(GAE_ACTIVITY_RESTORED, bundle);
        // The Crashlytics log line is written even in demo mode, because only trackEvent checks
        // that setting.
        FirebaseCrashlytics.getInstance().log("activity " + activity.getClass().getSimpleName() + " restored");
    }

    public void trackRestoreFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(GAE_PARAM_NAME, fragment.getClass().getSimpleName());
        trackEvent(GAE_FRAGMENT_RESTORED, bundle);
        FirebaseCrashlytics.getInstance().log("fragment " + fragment.getClass().getSimpleName() + " restored");
    }

    /**
     * Only staged int values are read here. The emptied Bundle stays in the map until trackEvent
     * removes it for that event.
     */
    private synchronized int getAndRemoveParameter(String key, String gaeKey, boolean defaultValue) {
        Bundle bundle = eventParameters.get(gaeKey);
        if (bundle != null && bundle.containsKey(key)) {
            int value = bundle.getInt(key);
            bundle.remove(key);
            return value;
        }
        return defaultValue ? 1 : 0;
    }

    /**
     * Creating and registering the Bundle on demand makes repeated addParameter calls for one
     * event add to the same Bundle until it is sent.
     */
    private synchronized Bundle getParametersForEvent(String gaeKey) {
        Bundle bundle = eventParameters.get(gaeKey);
        if (bundle == null) {
            bundle = new Bundle();
            eventParameters.put(gaeKey, bundle);
        }
        return bundle;
    }

    private void setUserProperty(String propertyName, boolean propertyValue) {
        String propertyValueString = propertyValue ? "1" : "0";
        setUserProperty(propertyName, propertyValueString);
    }

    private void setUserProperty(String propertyName, String propertyValue) {
        firebaseAnalytics.setUserProperty(propertyName, propertyValue);
    }

    private void trackEvent(String gaeKey, Bundle bundle) {
        synchronized (this) {
            // The staged Bundle is removed even when it is empty or demo mode later blocks
            // sending, so staged values are dropped rather than kept.
            Bundle storedBundle = eventParameters.remove(gaeKey);
            if (storedBundle != null) {
                if (!storedBundle.isEmpty()) {
                    // The call's own values are copied over the staged ones, so they win on a key
                    // clash. Staged ma_tip 1 with call ma_tip 0 sends 0.
                    storedBundle.putAll(bundle);
                    bundle = storedBundle;
                }
            }
        }
        // The demo flag is read from shared preferences on every event. Logging and sending run
        // outside the lock.
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            Log.i("APPTRACKING", String.format("Event: %s\n%s", gaeKey, bundle));
            firebaseAnalytics.logEvent(gaeKey, bundle);
        }
    }

    /**
     * The class is loaded only when getInstance first reads INSTANCE, which delays creating the
     * analytics and preferences objects until then.
     */
    private static class SingletonHelper {
        private static final AppTracking INSTANCE = new AppTracking();
    }
}
