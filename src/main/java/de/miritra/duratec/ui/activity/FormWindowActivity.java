package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.FormWindowFragment;
import de.miritra.duratec.util.AppTracking;

/**
 * Hosts a form window sent by the register; the fragment reads the fields from this activity's
 * intent and sets the result itself.
 */
public class FormWindowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FormWindowFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment finishes with an aborted form as result. The default back handling is not
        // used, as the caller reads the result data.
        ((FormWindowFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onBackPressed();
    }
}
