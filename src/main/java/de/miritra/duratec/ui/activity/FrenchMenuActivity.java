package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.FrenchMenuFragment;
import de.miritra.duratec.util.AppTracking;

import java.util.List;

/**
 * Hosts the course-by-course booking of a menu.
 */
public class FrenchMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FrenchMenuFragment.newInstance()).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Additives are started from this activity (BookingHelper); the fragment takes the result.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The fragment ends the activity.
        ((FrenchMenuFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onBackPressedCallback();
    }
}
