package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.FunctionsFragment;
import de.miritra.duratec.util.AppTracking;

/**
 * Hosts the functions list. The fragment starts its activities and asks for permissions itself,
 * so results reach it without forwarding.
 */
public class FunctionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FunctionsFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back.
        onBackPressed();
        return true;
    }
}
