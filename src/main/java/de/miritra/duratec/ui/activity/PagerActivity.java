package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.adapter.CategoryDetailListAdapter;
import de.miritra.duratec.ui.fragment.CategoryDetailFragment;
import de.miritra.duratec.ui.fragment.PagerFragment;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.IOnBackPressed;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

/**
 * Order workspace of the selected table: receipt and category pages in a PagerFragment.
 */
public class PagerActivity extends BaseActivity {

    private SharedPreferencesManager preferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        preferencesManager = new SharedPreferencesManager(this);
        long gcno = preferencesManager.loadSelectedGCNo();
        // Table 0 is direct sale; any other table is shown after the table label.
        if (gcno == 0)
            setTitle(getString(R.string.DIRECT_SALE));
        else
            setTitle(getString(R.string.TABLE_LABEL) + " " + gcno);
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PagerFragment.newInstance()).commit();
        }
    }

    /**
     * The pages sit in the pager view, so the container holds only the PagerFragment.
     */
    private PagerFragment getPagerFragment() {
        return (PagerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public void disablePager() {
        getPagerFragment().disablePager();
    }

    public void enablePager() {
        getPagerFragment().enablePager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pages are fragments of this activity; every one sees the result (additives).
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // The voice input dialog of the favourites page is opened again, with or without the
            // microphone, as in CategoryDetailActivity.
            preferencesManager.savePermission(true);
            CategoryDetailListAdapter categoryDetailListAdapter = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CategoryDetailFragment) {
                    categoryDetailListAdapter = ((CategoryDetailFragment) fragment).getCategoryDetailListAdapter();
                }
            }
            if (categoryDetailListAdapter != null) {
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    preferencesManager.saveVisibility(0);
                } else {
                    preferencesManager.saveVisibility(2);
                }
                categoryDetailListAdapter.createAlertDialog(categoryDetailListAdapter.getSavedInstance());
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Reached only when the PagerFragment did not take the home button itself.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The PagerFragment may close the table first (automatic close); true consumes the press.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
