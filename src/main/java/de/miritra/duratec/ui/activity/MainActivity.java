package de.miritra.duratec.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.Entry;
import de.miritra.duratec.ui.adapter.MainNavigationAdapter;
import de.miritra.duratec.ui.fragment.ActivationFragment;
import de.miritra.duratec.ui.fragment.AppSettingsFragment;
import de.miritra.duratec.ui.fragment.InfoFragment;
import de.miritra.duratec.ui.fragment.OperatorFragment;
import de.miritra.duratec.ui.fragment.PlaceholderFragment;
import de.miritra.duratec.ui.fragment.PrinterFragment;
import de.miritra.duratec.ui.fragment.ReloadFragment;
import de.miritra.duratec.ui.fragment.TablesFragment;
import de.miritra.duratec.util.AppTracking;

import java.util.ArrayList;

/**
 * Drawer shell: the screens of the navigation drawer are shown one at a time in R.id.container.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mNavigationList;

    /**
     * Implemented by the screens of the drawer; back presses are handed to the shown one.
     */
    public interface Callbacks {
        void onBackPressedCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Brought to the top with CLEAR_TOP to close the app.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }

        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }

        getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationList = findViewById(R.id.navigation_list);
        mNavigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Greyed out entries are still delivered by the list and do nothing.
                Entry entry = (Entry) parent.getItemAtPosition(position);
                if (entry.isActive()) {
                    onNavigationDrawerItemSelected(entry.getId());
                }
            }
        });
        // The entries depend on connection, operator and printer state, which the screens change,
        // so the list is rebuilt whenever the drawer starts to open.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateNavigation();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState != DrawerLayout.STATE_IDLE && !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    updateNavigation();
                }
            }
        });
        updateNavigation();

        // After recreation the fragment manager and the drawer restore the shown screen themselves.
        if (savedInstanceState == null) {
            // Without a navigation extra the first enabled entry is shown: table selection when
            // connected with an operator, else the operator sign in, else the server connection.
            int navigationId = getIntent().getIntExtra("navigation", 0);
            onNavigationDrawerItemSelected(navigationId != 0 ? navigationId : getFirstActiveNavigationId());

            // The drawer is open on start unless the caller asks for it to be closed.
            if (!getIntent().getBooleanExtra("close_drawer", false)) {
                mDrawerLayout.openDrawer(GravityCompat.START, false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        if (intent.getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }

        int navigationId = intent.getIntExtra("navigation", 0);
        if (navigationId != 0) {
            onNavigationDrawerItemSelected(navigationId);
        }
        if (intent.getBooleanExtra("close_drawer", false)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * Shows the screen of a drawer entry in place of the current one (no back stack) and closes
     * the drawer. Screens that do not set a title show the app name, which the settings screen
     * needs for its hidden tap gesture on the title.
     */
    public void onNavigationDrawerItemSelected(int navigationId) {
        Fragment fragment;

        switch (navigationId) {
            case R.id.navigation_table_select:
                fragment = TablesFragment.newInstance();
                break;
            case R.id.navigation_waiter:
                fragment = OperatorFragment.newInstance();
                break;
            case R.id.navigation_demo_mode:
                fragment = ActivationFragment.newInstance();
                break;
            case R.id.navigation_reload:
                fragment = ReloadFragment.newInstance();
                break;
            case R.id.navigation_printer:
                fragment = PrinterFragment.newInstance();
                break;
            case R.id.navigation_settings:
                fragment = AppSettingsFragment.newInstance();
                break;
            case R.id.navigation_info:
                fragment = InfoFragment.newInstance();
                break;
            default:
                fragment = PlaceholderFragment.newInstance(String.valueOf(navigationId));
                break;
        }

        setTitle(R.string.app_name);
        // Screens may be switched from server replies, possibly after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // The drawer screens open the drawer on back instead of leaving.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof Callbacks) {
            ((Callbacks) fragment).onBackPressedCallback();
        } else {
            super.onBackPressed();
        }
    }

    private void updateNavigation() {
        mNavigationList.setAdapter(new MainNavigationAdapter(this, new ArrayList<Entry>()));
    }

    private int getFirstActiveNavigationId() {
        for (int i = 0; i < mNavigationList.getAdapter().getCount(); i++) {
            Entry entry = (Entry) mNavigationList.getAdapter().getItem(i);
            if (entry.isActive()) {
                return entry.getId();
            }
        }

        return R.id.navigation_demo_mode;
    }
}
