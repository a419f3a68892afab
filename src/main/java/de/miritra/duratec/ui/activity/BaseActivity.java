/*
 * Common base for the app's screens. It sets the layout from getLayout and installs an optional
 * toolbar as action bar with Up enabled. It also keeps the last title for restoreActionBar and
 * offers fragment replacement and back-key suppression. Before setting the layout, it checks a
 * stored crash flag and, if set, sends the user to the splash screen in a fresh task.
 */
package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class BaseActivity extends AppCompatActivity {

    private CharSequence mTitle;
    private Toolbar mToolbar;
    private boolean mPreventBackButton = false;
    
    public BaseActivity(){
        // Runs during construction, before onCreate and before any layout exists.
        LanguageHelper.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check if app crashed earlier, if yes, go to SplashscreenActivity first
        SharedPreferencesManager spManager = new SharedPreferencesManager(this);
        if (spManager.loadAppCrashed()) {
            // The flag is cleared first so the redirect happens once; there is no return, so the
            // layout below is still set on the finishing activity.
            spManager.saveAppCrashed(false);

            Intent dashboardIntent = new Intent(MainApplication.getMainApplicationContext(), SplashscreenActivity.class);
            // NEW_TASK with CLEAR_TASK removes the task's existing activities, so the splash
            // screen starts alone.
            dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(dashboardIntent);

            finish();

        }


        setContentView(getLayout());

        // Set up the toolbar.
        mToolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar view get no support action bar here.
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read after setup, so a title set before super.onCreate is the one kept.
        mTitle = getTitle();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While suppression is on, the back key bypasses the superclass handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mPreventBackButton) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Keeps the stored title in step so restoreActionBar can show it again later.
        mTitle = title;
        super.setTitle(title);
    }

    /**
     * Restores the action bar and shows the stored title
     */
    public void restoreActionBar()
    {
        ActionBar ab = this.getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(mTitle);
        }
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment's toString serves as both tag and back-stack name. commitAllowingStateLoss
        // allows the call even after state has been saved, at the risk of the change being lost on
        // restore.
        ft.replace(R.id.container, fragment, fragment.toString());
        ft.addToBackStack(fragment.toString());
        ft.commitAllowingStateLoss();
    }

    public void preventBackButton(boolean shouldWe) {
        this.mPreventBackButton = shouldWe;
    }

    /**
     * @return The {@link Toolbar} for this activity.
     */
    protected Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Default layout; subclasses override it to supply their own.
     */
    protected int getLayout() {
        return R.layout.activity_view;
    }
}
