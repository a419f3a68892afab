package de.miritra.duratec.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.adapter.ModifierListAdapter;
import de.miritra.duratec.ui.adapteritems.ModifierItem;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.DiscountHelper;
import de.miritra.duratec.util.helper.ModifierHelper;

import java.util.ArrayList;

/**
 * Lists the modifiers and then the discounts the operator may use. The choice is saved only on
 * confirm: modifiers are selected or applied, and each chosen discount becomes a "D" receipt line.
 * Back leaves everything as it was.
 */
public class ModifierActivity extends BaseActivity {

    private ArrayList<ModifierItem> modifierItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        setTitle(R.string.BUTTON_FUNCTIONS_DISCOUNTS);

        modifierItems = new ModifierHelper(this).getAllModifierItems();
        modifierItems.addAll(new DiscountHelper(this).getAllModifierItems());

        RecyclerView modifierList = new RecyclerView(this);
        modifierList.setLayoutManager(new LinearLayoutManager(this));
        modifierList.setAdapter(new ModifierListAdapter(this, modifierItems));
        ((ViewGroup) findViewById(R.id.container)).addView(modifierList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.confirm, Menu.NONE, R.string.ALERT_OK)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.confirm:
                // The adapter changes the selection on these same items.
                new ModifierHelper(this).saveModifierData(modifierItems);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
