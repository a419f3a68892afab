/*
 * Builds the main navigation drawer entries in a fixed order: table selection, operator, server
 * connection, reload, printer, settings and legal notice. Each icon is tinted with the dark font
 * colour. Whether an entry is enabled follows the saved state: server connection, active operator,
 * direct-sales-only mode and whether a printer list is present. Disabled entries get their icon
 * wrapped with DrawableCompat.wrap and false as the last Entry argument. Because the state is read
 * only while the list is built, the entries keep those values until they are built again.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.Entry;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;

public class MainNavigationAdapter extends NavigationBaseAdapter {

    public MainNavigationAdapter(Context context, ArrayList<Entry> entries) {
        super(context, entries);
    }

    @Override
    protected void initEntries(ArrayList<Entry> entries, Context context) {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        Resources resources = context.getResources();

        Drawable icon = resources.getDrawable(R.drawable.ic_icon_table);
        DrawableCompat.setTint(icon, context.getResources().getColor(R.color.font_dark));

        // Table selection is enabled only when the device is connected to the server and an
        // operator is active; otherwise it is added disabled with the table selection label.
        boolean onlineModeAndfreeTableSelection = sharedPreferencesManager.loadIsConnectedToServer() && sharedPreferencesManager.loadIsOperatorActive();
        if (!onlineModeAndfreeTableSelection) {
            icon = DrawableCompat.wrap(icon);
            entries.add(new Entry(context.getString(R.string.BUTTON_TABLE_SELECTION), R.id.navigation_table_select, icon, false));
        } else {
            // In the enabled case only the label changes: direct-sales-only mode shows the direct
            // sale text, otherwise the table selection text, with the same id, icon and enabled
            // flag.
            int defaultDrawerEntryPostfix = R.string.BUTTON_TABLE_SELECTION;
            if (sharedPreferencesManager.loadIsDirectSalesOnlyActive()) {
                defaultDrawerEntryPostfix = R.string.DIRECT_SALE;

                entries.add(new Entry(context.getString(defaultDrawerEntryPostfix), R.id.navigation_table_select, icon, true));
            } else {
                entries.add(new Entry(context.getString(defaultDrawerEntryPostfix), R.id.navigation_table_select, icon, true));
            }
        }

        Drawable waiterIcon = resources.getDrawable(R.drawable.ic_icons8_operator);
        DrawableCompat.setTint(waiterIcon, context.getResources().getColor(R.color.font_dark));
        // The operator entry is enabled exactly when the device is connected to the server.
        if (!sharedPreferencesManager.loadIsConnectedToServer()) {
            waiterIcon = DrawableCompat.wrap(waiterIcon);
            entries.add(new Entry(context.getString(R.string.BUTTON_OPERATOR), R.id.navigation_waiter, waiterIcon, false));
        } else {
            entries.add(new Entry(context.getString(R.string.BUTTON_OPERATOR), R.id.navigation_waiter, waiterIcon, true));
        }

        Drawable demoIcon = resources.getDrawable(R.drawable.ic_icon_toggle);
        DrawableCompat.setTint(demoIcon, context.getResources().getColor(R.color.font_dark));
        // The server connection entry is always enabled, so the connection can be changed in every
        // state.
        entries.add(new Entry(context.getString(R.string.BUTTON_SERVER_CONNECTION), R.id.navigation_demo_mode, demoIcon, true));

        Drawable reloadIcon = resources.getDrawable(R.drawable.ic_icon_reload);
        DrawableCompat.setTint(reloadIcon, context.getResources().getColor(R.color.font_dark));

        //Greyed out if not connected to server or an operator is active
        if (!sharedPreferencesManager.loadIsConnectedToServer() || sharedPreferencesManager.loadIsOperatorActive()) {
            reloadIcon = DrawableCompat.wrap(reloadIcon);
            entries.add(new Entry(context.getString(R.string.BUTTON_RELOAD_DATA), R.id.navigation_reload, reloadIcon, false));
        } else {
            entries.add(new Entry(context.getString(R.string.BUTTON_RELOAD_DATA), R.id.navigation_reload, reloadIcon, true));
        }

        Drawable printerIcon = resources.getDrawable(R.drawable.ic_icon_print);
        DrawableCompat.setTint(printerIcon, context.getResources().getColor(R.color.font_dark));
        // The printer entry is enabled only when the device is connected and a printer list is
        // stored.
        if (sharedPreferencesManager.loadIsConnectedToServer() && sharedPreferencesManager.hasPrinterList())
            entries.add(new Entry(context.getString(R.string.BUTTON_PRINTER), R.id.navigation_printer, printerIcon, true));
        else {
            printerIcon = DrawableCompat.wrap(printerIcon);
            entries.add(new Entry(context.getString(R.string.BUTTON_PRINTER), R.id.navigation_reload, printerIcon, false));
        }

        Drawable settingsIcon = resources.getDrawable(R.drawable.ic_icon_settings);
        DrawableCompat.setTint(settingsIcon, context.getResources().getColor(R.color.font_dark));

        // Settings and legal notice are always added enabled, as the last two entries.
        entries.add(new Entry(context.getString(R.string.BUTTON_SETTINGS), R.id.navigation_settings, settingsIcon, true));

        Drawable infoIcon = resources.getDrawable(R.drawable.ic_icons8_sq_info);
        DrawableCompat.setTint(infoIcon, context.getResources().getColor(R.color.font_dark));

        entries.add(new Entry(context.getString(R.string.LEGAL_NOTICE_BUTTON), R.id.navigation_info, infoIcon, true));
    }
}
