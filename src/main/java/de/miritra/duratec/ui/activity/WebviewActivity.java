/*
 * Shows one web content page. The intent's file extra goes to a WebviewFragment placed in the
 * container, and the optional title extra replaces the screen title. Up navigation leads to
 * MainActivity with the info entry selected.
 */
package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.InfoFragment;
import de.miritra.duratec.ui.fragment.WebviewFragment;
import de.miritra.duratec.util.AppTracking;

public class WebviewActivity extends BaseActivity {

    private WebviewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Only restored instances are reported to tracking.
            AppTracking.getInstance().trackRestoreActivity(this);
        }

        final String file = getIntent().getStringExtra(InfoFragment.EXTRA_FILE);
        final String title = getIntent().getStringExtra(InfoFragment.EXTRA_TITLE);

        if (title != null) {
            setTitle(title);
        }

        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only when the container is empty. Otherwise two fragments would stack.
        if ((mFragment = (WebviewFragment) getSupportFragmentManager().findFragmentById(R.id.container)) == null) {
            mFragment = WebviewFragment.newInstance(file);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button behaves like back, returning to whatever screen opened this one. Other
        // items are left unhandled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        final Intent intent = new Intent(this, MainActivity.class);
        // The navigation extra tells MainActivity which section to show when this intent is used
        // for up navigation.
        intent.putExtra("navigation", R.id.navigation_info);
        return intent;
    }
}
