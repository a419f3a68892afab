/*
 * Decides at launch whether to show the intro screen or go straight to MainActivity. When a stored
 * IP is present it forwards at once and finishes; otherwise it shows three buttons that lead to
 * the full app, the tutorial or a demo. The sharedPreferencesManager field also acts as a flag:
 * the forwarding path sets it to null, and onResume checks it to skip button and dialog work. On
 * first run, onCreate marks settings to be shown, onResume shows the terms-of-use dialog, and
 * accepting it clears first run; on later runs a changelog appears when a new version is stored.
 * Each click disables the buttons, and onResume enables them again.
 */
package de.miritra.duratec.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.InfoFragment;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class SplashscreenActivity extends AppCompatActivity {

    private Unbinder unbinder;
    private SharedPreferencesManager sharedPreferencesManager;
    private ProgressDialog progressDialog;

    @BindViews({R.id.introButtonDemo, R.id.introButtonFullVersion, R.id.introButtonTutorial})
    List<Button> introButtons;

    /**
     * Called at construction, so the language configuration is applied before onCreate runs and
     * before any layout is inflated.
     */
    public SplashscreenActivity() {
        LanguageHelper.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesManager = new SharedPreferencesManager(this);
        // Cleared on every launch before the IP check, so both the forwarding path and the splash
        // path reset it.
        sharedPreferencesManager.saveAppCrashed(false);

        // Only an empty stored IP keeps the splash screen; any non-empty value sends the user on.
        if (!sharedPreferencesManager.loadIP().isEmpty()) {
            // IP already set, no need for splashscreen
            sharedPreferencesManager = null;
        }

        if (sharedPreferencesManager == null) {
            // IP already set, start MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP drops any activities above an existing MainActivity and NO_ANIMATION hides
            // the switch; the return after finish() keeps the layout from being inflated for an
            // activity that is closing.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_splashscreen);
        // Must come after setContentView, because the views are looked up in the inflated layout;
        // onDestroy releases the returned Unbinder.
        unbinder = ButterKnife.bind(this);

        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);

        //limit the width of the buttons for tablets to avoid ugly wide buttons
        final DisplayMetrics dm = getResources().getDisplayMetrics();

        final float density = dm.density;
        final int width = dm.widthPixels;

        // The button bar is capped at 526 dp: at density 2 any screen wider than 1052 px gets a
        // bar of exactly 1052 px.
        if (dm.widthPixels > dm.density * 526) {
            findViewById(R.id.introButtonBar).getLayoutParams().width = (int) (dm.density * 526);
        }

        final ViewGroup imageGroup = findViewById(R.id.introImageGroup);
        ViewTreeObserver vto = imageGroup.getViewTreeObserver();
        // The measured height is known only after layout, so the cap is applied in a global layout
        // callback.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = imageGroup.getMeasuredHeight();

                // A height of 0 means the group is not measured yet; the listener stays until a
                // positive height arrives and then removes itself, so the cap runs once.
                if (h > 0) {
                    imageGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // Caps the image group at 250 dp (500 px at density 2) and gives the info text
                    // weight 1 so it takes the freed space; the cast requires the text view's
                    // parent to be a LinearLayout.
                    if (h > dm.density * 250) { //limit height
                        imageGroup.getLayoutParams().height = (int) (dm.density * 250);
                        ((LinearLayout.LayoutParams) findViewById(R.id.introTextViewInfo).getLayoutParams()).weight = 1;
                    }
                }
            }
        });

        // Makes onClickFullVersion open the settings entry the first time it is used.
        if (sharedPreferencesManager.checkIfFirstRun()) {
            sharedPreferencesManager.saveShowSettings(true);
        }
    }

    private void enableButtons(boolean enabled) {
        for (Button btn : introButtons)
            btn.setEnabled(enabled);
    }

    /**
     * The dialog cannot be cancelled, so the user must read or accept. Reading opens
     * WebviewActivity; when the user returns, onResume shows the dialog again while first run is
     * still set.
     */
    private void showTermsOfUse() {
        AlertDialog table_of_use_alert = new AlertDialog.Builder(SplashscreenActivity.this, R.style.AlertDialogAndroid)
                .setCancelable(false)
                .setTitle(R.string.ALERT_TOU_TITLE)
                .setMessage(R.string.ALERT_TOU_TEXT)
                .setNegativeButton(R.string.ALERT_TOU_READ, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent webview = new Intent(SplashscreenActivity.this, WebviewActivity.class);
                        String file = "file:///android_asset/termsofuse.html";
                        // Any language other than German gets the English terms page.
                        if (sharedPreferencesManager.loadLanguage() != LanguageHelper.LANGUAGE_GERMAN) {
                            file = "file:///android_asset/termsofuse_en.html";
                        }
                        webview.putExtra(InfoFragment.EXTRA_FILE, file);
                        startActivity(webview);
                    }
                })
                .setPositiveButton(R.string.ALERT_TOU_ACCEPT, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the only place that clears first run, which stops onResume from
                        // showing the dialog again; it also stores the current version and turns
                        // on tracking.
                        sharedPreferencesManager.setIsFirstRun(false);
                        sharedPreferencesManager.saveCurrentVersion();
                        AppTracking.getInstance().enableTracking();
                    }
                })
                .create();

        // The buttons are styled after show(), because an AlertDialog creates its buttons only
        // when shown.
        table_of_use_alert.show();
        table_of_use_alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        table_of_use_alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
    }

    @OnClick(R.id.introButtonFullVersion)
    void onClickFullVersion() {
        enableButtons(false);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A fresh local manager reads the same stored flag that onCreate may have set.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(SplashscreenActivity.this);

        // Settings open only once: the flag is cleared before navigating, and the extras carry the
        // settings navigation id and a close_drawer flag.
        if (sharedPreferencesManager.loadShowSettings()) {
            sharedPreferencesManager.saveShowSettings(false);
            intent.putExtra("navigation", R.id.navigation_settings);
            intent.putExtra("close_drawer", true);
        }

        // This activity is not finished here, so going back returns to it and onResume enables the
        // buttons again.
        startActivity(intent);
    }

    @OnClick(R.id.introButtonTutorial)
    void onClickTutorial() {
        enableButtons(false);
        startActivity(new Intent(this, TutorialActivity.class));
    }

    @OnClick(R.id.introButtonDemo)
    void onClickDemo() {
        // The buttons stay disabled while the demo is prepared, so a second tap cannot start
        // another thread.
        enableButtons(false);

        //prepare DEMO
        progressDialog = new ProgressDialog(this, R.style.AlertDialogAndroid);
        progressDialog.setMessage(getString(R.string.HUD_MESSAGE_LOAD_DATA));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Demo activation and sign-in run on a background thread; only startActivity is posted
        // back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DemoHelper demoHelper = new DemoHelper(SplashscreenActivity.this);
                demoHelper.activate();
                demoHelper.signIn(1L);
                final Intent intent = new Intent(SplashscreenActivity.this, MainActivity.class);
                intent.putExtra("navigation", R.id.navigation_table_select);
                intent.putExtra("close_drawer", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null only on the forwarding path from onCreate, where no views were bound.
        if (sharedPreferencesManager == null) {
            return;
        }

        enableButtons(true);

        // The terms dialog takes priority; the changelog is checked only after first run has been
        // cleared.
        if (sharedPreferencesManager.checkIfFirstRun()) {
            showTermsOfUse();
        } else if (sharedPreferencesManager.loadIsNewVersion()) {
            InfoFragment.showChangelog(SplashscreenActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Null until the demo button has been pressed; otherwise the dialog is dismissed once
        // another activity covers this screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when onCreate forwarded before binding.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
