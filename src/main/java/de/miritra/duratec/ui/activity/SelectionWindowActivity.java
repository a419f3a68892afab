package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.SelectionWindowFragment;
import de.miritra.duratec.util.AppTracking;

/**
 * Hosts a selection window sent by the register; the fragment reads the options from this
 * activity's intent and sets the result itself.
 */
public class SelectionWindowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SelectionWindowFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment finishes with result -1 (no selection).
        ((SelectionWindowFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onBackPressed();
    }
}
