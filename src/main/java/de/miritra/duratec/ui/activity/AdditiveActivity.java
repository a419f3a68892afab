package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.ui.fragment.AdditiveFragment;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.IOnBackPressed;

import java.util.List;

/**
 * Host of the additive choice for one article. It is started for result by BookingHelper, also
 * from itself for sub additives, so results are forwarded to the fragment.
 */
public class AdditiveActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        Plu plu = new DbPlu(this).getOne(getIntent().getLongExtra("pluno", 0L));
        if (plu != null) {
            setTitle(plu.getName());
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment reads the extras of BookingHelper.goToAdditives as its arguments.
        if (fragment == null) {
            fragment = AdditiveFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up cancels like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment sets the cancel result and finishes.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
