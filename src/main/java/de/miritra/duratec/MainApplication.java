/*
 * Sets up the app process once at startup and then acts as a process-wide listener. onCreate loads
 * stored preferences, applies night mode, language and logging, reports settings to AppTracking,
 * and registers this object for activity lifecycle callbacks, uncaught exceptions and
 * BonvitoServer messages. The lifecycle callbacks track the last resumed activity, which
 * messageReceived uses to show a toast or start BonvitoDialogActivity on the UI thread. A message
 * meant for a dialog is parked in bonvitoMessage until getBonvitoMessage takes it.
 */
package de.miritra.duratec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import de.miritra.duratec.ui.activity.BonvitoDialogActivity;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.OperatorSettingHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.BonvitoMessage;
import de.miritra.duratec.util.tcp.BonvitoMessageListener;
import de.miritra.duratec.util.tcp.BonvitoServer;

import java.util.Calendar;

public class MainApplication extends MultiDexApplication
  implements Application.ActivityLifecycleCallbacks, BonvitoMessageListener, Thread.UncaughtExceptionHandler {

  /**
   * Set in the constructor, so getMainApplicationContext returns null only before the application
   * object exists.
   */
  private static MainApplication instance;

  /**
   * Values used by showBetaWarning: -1 skips the check entirely, 1 shows the expiry toast once and
   * then becomes 0, 0 shows nothing while in the test period.
   */
  private static int mShowBetaWarning = -1;

  private BonvitoMessage bonvitoMessage;
  /**
   * Last activity passed to onActivityResumed; it is never cleared on pause or destroy.
   */
  private Activity activeActivity;
  /**
   * Captured in the constructor, before onCreate installs this object as the default handler, so
   * it holds the previous handler and delegating to it does not loop back here.
   */
  private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

  public static Context getMainApplicationContext() {
    return instance == null ? null : instance.getApplicationContext();
  }

  public MainApplication() {
    instance = this;

    defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void onCreate() {
    super.onCreate();

    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getApplicationContext());

    new OperatorSettingHelper(this).getOperatorSettings();

    AppCompatDelegate.setDefaultNightMode(sharedPreferencesManager.loadDesignMode());
    // Stores whether the previous run crashed, as reported by AppTracking.
    sharedPreferencesManager.saveAppCrashed(AppTracking.getInstance().didCrashOnPreviousExecution());

    AppTracking.getInstance().trackSetAppearanceEvent(sharedPreferencesManager.loadDesignMode());

    boolean isVectron = ClientConfig.isVposActive;
    Log.i("MainApplication", String.valueOf(isVectron));
    sharedPreferencesManager.saveIsVposActive(isVectron);

    Utilities utilities = new Utilities(getApplicationContext());
    // Logging turns on only if the debug setting is on and either a debugger is attached or this
    // is a test version.
    utilities.initLogging(sharedPreferencesManager.loadIsDebugActive() && (Debug.isDebuggerConnected() || Utilities.isTestVersion()));

    // Tracking is enabled and the app reset runs only when checkIfFirstRun returns false.
    if (!sharedPreferencesManager.checkIfFirstRun()) {
      AppTracking.getInstance().enableTracking();
    }

    //Reset App
    if (!sharedPreferencesManager.checkIfFirstRun()) {
      utilities.resetApp();
    }

    LanguageHelper languageHelper = new LanguageHelper(getApplicationContext());
    languageHelper.setAppLanguage(sharedPreferencesManager.loadLanguage());
    LanguageHelper.updateConfig(this, getBaseContext().getResources().getConfiguration());

    AppTracking.getInstance().trackBranding(sharedPreferencesManager.isVectron() ? "vectron" : "duratec");

    AppTracking.getInstance().trackBetaVersion(Utilities.isTestVersion());

    AppTracking.getInstance().trackLanguage(LanguageHelper.getLanguage());
    AppTracking.getInstance().trackDemoMode(sharedPreferencesManager.loadIsDemoModeActive());
    logSettingsAsUserProperties();

    registerActivityLifecycleCallbacks(this);
    Thread.setDefaultUncaughtExceptionHandler(this);

    BonvitoServer.getInstance().addListener(this);
  }

  public static void logSettingsAsUserProperties() {
    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(null);

    AppTracking.getInstance().trackSettingAutomaticGCsUpdate(sharedPreferencesManager.loadIsGcListAutomaticReloadActive());
    AppTracking.getInstance().trackSettingChangeCalculator(sharedPreferencesManager.loadIsChangeCalculatorActive());
    AppTracking.getInstance().trackSettingDirectPLU(getDirectPluMode(sharedPreferencesManager));
    AppTracking.getInstance().trackSettingDirectSaleOnly(sharedPreferencesManager.loadDirectSalesOnlyEnabled());
    AppTracking.getInstance().trackSettingShowReceipt(sharedPreferencesManager.loadReceiptSwitchActive());
    AppTracking.getInstance().trackSettingAppearance(sharedPreferencesManager.loadDesignMode());
  }

  /**
   * Encodes the direct-PLU setting as a string: "0" when PLU editing is off, otherwise "2" when
   * name mode is active and "1" when it is not.
   */
  private static String getDirectPluMode(SharedPreferencesManager sharedPreferencesManager) {
    String directPluMode = "0";
    if (sharedPreferencesManager.loadPluEditEnabled()) {
      directPluMode = sharedPreferencesManager.loadIsPluEditModeNameActive() ? "2" : "1";
    }
    return directPluMode;
  }

  public static void showBetaWarning(final Context context,
                                     DialogInterface.OnClickListener okOnClickListener) {
    if (mShowBetaWarning == -1) {
      return;
    }

    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    // Calendar months are zero-based, so 8 is the ninth month; clear() beforehand zeroes the time
    // fields, so the cutoff is midnight at the start of that day.
    calendar.set(2016, 8, 1);

    boolean isWithinTestPeriod = Calendar.getInstance().before(calendar);

    if (!isWithinTestPeriod) {
      // After the cutoff a non-cancelable dialog is shown and the method returns, so the toast
      // below is never shown once the period has ended.
      AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogAndroid);
      builder.setCancelable(false);
      builder.setPositiveButton("OK", okOnClickListener);
      builder.setTitle("Warning beta version");
      builder.setMessage("The test period is over!\nPlease update the app!");
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      okButton.setTextColor(context.getResources().getColor(R.color.primary));
      return;
    }

    if (mShowBetaWarning == 1) {
      mShowBetaWarning = 0;
      Toast.makeText(context, "Warning beta version!\n" +
        "This version expires on 01.09.2016!", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    LanguageHelper.updateConfig(this, newConfig);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

  @Override
  public void onActivityStarted(Activity activity) { }

  @Override
  public void onActivityResumed(Activity activity) {
    this.activeActivity = activity;
  }

  @Override
  public void onActivityPaused(Activity activity) { }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

  @Override
  public void onActivityDestroyed(Activity activity) { }

  @Override
  public void messageSent(BonvitoMessage msg, boolean success) { }

  @Override
  public synchronized void messageReceived(final BonvitoMessage msg) {
    // Switch-back messages are ignored here and never reach the UI.
    if (msg.isSwitchBackCCV()) {
      return;
    }

    activeActivity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // Non-modal info windows become a short toast unless they ask to close, in which case
        // nothing is shown; modal info windows and all other messages are stored and opened in
        // BonvitoDialogActivity.
        if (msg.isInfoWindow() && !msg.getInfoWindow().isModal()) {
          if (!msg.isInfoWindow() || !msg.getInfoWindow().isClose()) {
            Toast.makeText(activeActivity, msg.getInfoWindow().getMsg(), Toast.LENGTH_SHORT).show();
          }
        } else {
          bonvitoMessage = msg;
          Intent intent = new Intent(activeActivity, BonvitoDialogActivity.class);

          // Only the message ID travels in the intent; the message object itself stays in
          // bonvitoMessage for getBonvitoMessage.
          intent.putExtra("BonvitoMessageId", msg.getMsgId());
          activeActivity.startActivity(intent);
        }
      }
    });
  }

  /**
   * Hands over the stored message once: the field is cleared, so a second call returns null until
   * another message arrives.
   */
  public synchronized BonvitoMessage getBonvitoMessage() {
    BonvitoMessage message = bonvitoMessage;
    bonvitoMessage = null;
    return message;
  }

  @Override
  public void messageCanceled(BonvitoMessage msg) { }

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Records the crash before delegating, so the next onCreate can read it.
    new SharedPreferencesManager(getApplicationContext()).saveAppCrashed(true);
    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
  }
}
