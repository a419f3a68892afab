/*
 * Shows the search screen: onCreate puts one SearchFragment into the container, and the up arrow
 * is routed to the back handling.
 */
package de.miritra.duratec.ui.activity;

import android.os.Bundle;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.fragment.SearchFragment;
import de.miritra.duratec.util.AppTracking;

/**
 * Hosts the search over categories and articles; the fragment sets the title.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        // On recreation the fragment manager has already restored the fragment, so adding again
        // would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SearchFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back.
        onBackPressed();
        // True tells the framework the up event was handled.
        return true;
    }
}
