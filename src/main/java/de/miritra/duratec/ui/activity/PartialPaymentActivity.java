package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.PartialPaymentFragment;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.IOnBackPressed;

/**
 * Hosts the payment of a total with several media. The fragment reads "AMOUNT_TO_PAY" from this
 * activity's intent and "SEPARATE" from its arguments.
 */
public class PartialPaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        // A split payment replaces this title.
        setTitle(R.string.FUNCTIONS_PARTIALPAYMENT);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = PartialPaymentFragment.newInstance();
            Bundle args = new Bundle();
            args.putBoolean("SEPARATE", getIntent().getBooleanExtra("SEPARATE", false));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A receipt shown after a split payment takes back first. Otherwise the default handling
        // runs, which passes through the fragment's OnBackPressedDispatcher callback (blocked while
        // a partial payment is open).
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
