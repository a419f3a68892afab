/*
 * Shows the category detail screen for the selected table or for direct sale by hosting a single
 * CategoryDetailFragment in the container. Activity results are passed on to every attached
 * fragment. The camera permission answer for request 101 is stored in preferences before the
 * fragment's list adapter is asked to rebuild its dialog from its saved state.
 */
package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.adapter.CategoryDetailListAdapter;
import de.miritra.duratec.ui.fragment.CategoryDetailFragment;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class CategoryDetailActivity extends BaseActivity {

    private CategoryDetailFragment mFragment;
    private CategoryDetailListAdapter mCategoryDetailListAdapter;
    private SharedPreferencesManager preferencesManager;
    private CategoryDetailListAdapter.SavedInstance savedInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        preferencesManager = new SharedPreferencesManager(this);
        // A stored GC number of 0 means direct sale. Any other value follows the table label, so
        // 12 gives the table label followed by " 12".
        long gcno = preferencesManager.loadSelectedGCNo();
        if(gcno == 0)
            setTitle(getString(R.string.DIRECT_SALE));
        else
            setTitle(getString(R.string.TABLE_LABEL) + " " + gcno);
        mFragment = (CategoryDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // After recreation the fragment manager restores the fragment into the container, so a new
        // one is added only when none is found; adding it every time would stack two.
        if (mFragment == null) {
            mFragment = CategoryDetailFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mFragment).commit();
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        return new Intent(this, PagerActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each attached fragment receives the result, not only the one that made the request, so
        // each must check the request code itself.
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
            // The flag is saved as true whether or not the permission was granted.
            preferencesManager.savePermission(true);
            // An empty result array, as when the request is interrupted, takes the else branch and
            // stores visibility 2. In both branches nothing is stored or shown while the fragment
            // has no adapter.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCategoryDetailListAdapter = mFragment.getCategoryDetailListAdapter();
                if(mCategoryDetailListAdapter != null){
                    savedInstance = mCategoryDetailListAdapter.getSavedInstance();
                    preferencesManager.saveVisibility(0);
                    mCategoryDetailListAdapter.createAlertDialog(savedInstance);

                }


            } else  {
                mCategoryDetailListAdapter = mFragment.getCategoryDetailListAdapter();
                if (mCategoryDetailListAdapter != null) {
                    savedInstance = mCategoryDetailListAdapter.getSavedInstance();
                    preferencesManager.saveVisibility(2);
                    mCategoryDetailListAdapter.createAlertDialog(savedInstance);


                }
            }
        }
    }
}
