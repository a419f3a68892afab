/*
 * Hosts a ChangeTipCalculatorFragment for one media number taken from the intent, titled with that
 * medium's stored name. The number and the separate flag are passed to the fragment as arguments,
 * and back presses go to the fragment first.
 */
package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.ui.fragment.ChangeTipCalculatorFragment;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.IOnBackPressed;

public class ChangeTipCalculatorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DbMediaStatus dbMediaStatus = new DbMediaStatus(this);
        // Missing extras default to media 0 and not separate. With no stored record for the
        // number, the title is empty.
        int mediaNo = getIntent().getIntExtra("MEDIA_NO", 0);
        boolean isSeparate = getIntent().getBooleanExtra("SEPARATE", false);
        setTitle(dbMediaStatus.getOne(mediaNo) != null ? dbMediaStatus.getOne(mediaNo).getName() : "");
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.container);
        // Arguments are set only on a newly created fragment; a restored fragment keeps the
        // arguments it was saved with.
        if (fragment == null) {
            fragment = ChangeTipCalculatorFragment.newInstance();
            Bundle args = new Bundle();
            args.putInt("MEDIA_NO", mediaNo);
            args.putBoolean("SEPARATE", isSeparate);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

  @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment implementing IOnBackPressed that returns true consumes the press. Any other
        // fragment, or no fragment, gets the default back behaviour.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
