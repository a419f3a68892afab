package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.PrinterForInvoiceFragment;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.IOnBackPressed;

/**
 * Hosts the printer choice for an invoice or a payment; the fragment reads "JUST_PRINTING",
 * "WITH_HOSPITALITY", "SEPARATE", "MEDIA_STATUS" and "ma_receipt_button" from this activity's
 * intent.
 */
public class PrinterForInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PrinterForInvoiceFragment.newInstance()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // After a split payment the fragment may have been replaced by the digital receipt, which
        // finishes the split on back.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
