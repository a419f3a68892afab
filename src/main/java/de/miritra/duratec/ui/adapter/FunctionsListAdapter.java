/*
 * Feeds a ListView of drawer functions with two kinds of rows: empty placeholders, and filled rows
 * with an icon, a coloured bubble, a label, an optional switch and an optional info text. Switch
 * states are read from and written to SharedPreferencesManager on every bind and toggle. The
 * hospitality switch depends on the print-flag switch: the field hospitalityItem remembers which
 * holder currently shows the hospitality row, so toggling the print flag can enable or disable it
 * at once. The info text shows either the number of active modifiers or the name of the invoice
 * printer.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.ModifierSelected;
import de.miritra.duratec.ui.adapteritems.FunctionsItem;
import de.miritra.duratec.util.helper.FunctionsHelper;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FunctionsListAdapter extends BaseAdapter {

    /**
     * View type values must lie in 0 to getViewTypeCount() minus 1, as BaseAdapter requires.
     */
    private static final int EMPTY_VIEW = 0;
    private static final int FILLED_VIEW = 1;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this empty list with the caller's list by reference; call update
     * after changing that list.
     */
    private ArrayList<FunctionsItem> mItems = new ArrayList<>();
    /**
     * Holder currently bound to the hospitality row, or null when no visible row shows it.
     */
    private ViewHolder hospitalityItem;

    public FunctionsListAdapter(Context context, ArrayList<FunctionsItem> items) {

        this.mContext = context;
        this.mItems = items;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Refreshes the list
     */
    public void update() {

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mItems.size();
    }

    @Override
    public Object getItem(int position) {

        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types give ListView separate recycle pools, so a filled row's convertView always
        // carries a ViewHolder tag and an empty row's an EmptyViewHolder tag.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).isEmpty()) {
            return EMPTY_VIEW;
        } else {
            return FILLED_VIEW;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case FILLED_VIEW:
                ViewHolder holder;
                if (convertView == null) {
                    //Inflate view if it is not available in recycled views
                    convertView = mLayoutInflater.inflate(R.layout.adapter_functions_drawer, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A recycled holder that showed the hospitality row may now show another item, so
                // the reference is dropped; it is set again below if this position is the
                // hospitality row.
                if (hospitalityItem == holder)
                    hospitalityItem = null;
                // The old listener is removed before setChecked, otherwise setting the stored
                // state would fire the previous row's listener and write to the preferences.
                holder.mSwitch.setOnCheckedChangeListener(null);

                // Background and visibility are set on every bind, so recycled rows always start
                // from the same state.
                holder.mRelativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mLabel.setVisibility(View.VISIBLE);

                // Set values
                holder.mIcon.setImageResource(mItems.get(position).getIconId());
                // SRC mode replaces the circle's pixels with the item's bubble colour.
                holder.mCircle.setColorFilter(ContextCompat.getColor(mContext, mItems.get(position).getColorForBubble()), PorterDuff.Mode.SRC);
                holder.mLabel.setText(mItems.get(position).getLabel());

                // Set switch if needed / available
                if (mItems.get(position).hasSwitch()) {

                    // The hospitality switch shows its own saved setting but stays disabled while
                    // the print flag is off; every other switch row shows and writes the print
                    // flag.
                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
                    // Special treatment for hospitality invoice (id 1014)
                    if (mItems.get(position).getId() == FunctionsHelper.FUNCTION_HOSPITALITY) {

                        hospitalityItem = holder;
                        holder.mSwitch.setChecked(sharedPreferencesManager.loadInvoiceWithHospitality());
                        // Enabled only if the print flag is active and the item is available
                        holder.mSwitch.setEnabled(sharedPreferencesManager.loadIsPrintFlagActive() && mItems.get(position).isAvailable());
                    } else {
                        holder.mSwitch.setChecked(sharedPreferencesManager.loadIsPrintFlagActive());
                        holder.mSwitch.setEnabled(mItems.get(position).isAvailable());
                    }
                    holder.mSwitch.setVisibility(View.VISIBLE);
                } else
                    holder.mSwitch.setVisibility(View.INVISIBLE);

                // Set modifier count (id 1005) or printer name (id 1015) if needed / available
                if (mItems.get(position).hasModifier() && mItems.get(position).getId() == FunctionsHelper.FUNCTION_MODIFIER) {
                    holder.mModifiers.setVisibility(View.VISIBLE);

                    ModifierHelper modifierHelper = new ModifierHelper(mContext);
                    ArrayList<ModifierSelected> modifierList = modifierHelper.getAllActiveModifier();

                    // The count picks the plural form and also fills the format argument, for
                    // example three active modifiers give the plural text with 3.
                    holder.mModifiers.setText(mContext.getResources().getQuantityString(R.plurals.MODIFIERS, modifierList.size(), modifierList.size()));
                } else if (mItems.get(position).hasModifier() && mItems.get(position).getId() == FunctionsHelper.FUNCTION_CHANGE_PRINTER_PROFILE) {
                    setUpPrinterName(holder);
                } else
                    holder.mModifiers.setVisibility(View.INVISIBLE);

                // If button is available, create listener
                if (holder.mSwitch.getVisibility() == View.VISIBLE) {
                    holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
                            if (mItems.get(position).getId() == FunctionsHelper.FUNCTION_HOSPITALITY)
                                sharedPreferencesManager.saveInvoiceWithHospitality(isChecked);
                            else {
                                // Turning the print flag on or off enables or disables the visible
                                // hospitality switch immediately, without a redraw.
                                if (hospitalityItem != null)
                                    hospitalityItem.mSwitch.setEnabled(isChecked);
                                sharedPreferencesManager.saveIsPrintFlagActive(isChecked);
                            }
                        }
                    });
                }
                break;

            case EMPTY_VIEW:
                // Empty rows carry no data, so a recycled empty view is returned unchanged.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.adapter_functions_drawer_empty, parent, false);
                    convertView.setTag(new EmptyViewHolder(convertView));
                }
                break;
        }
        return convertView;
    }

    /**
     * Finds the invoice printer, or the main printer when the stored value is 999, and reads its
     * entry from the saved list at that 1-based number minus 1. For example, printer 2 reads entry
     * 1, and an entry "A:B" shows "B". An entry without a colon returns without setting the text.
     * A number outside the list makes getString throw a JSONException, which is caught and
     * printed.
     */
    private void setUpPrinterName(ViewHolder holder) {

        holder.mModifiers.setVisibility(View.VISIBLE);
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(mContext);
        int printer = sharedPreferencesManager.loadPrinter();

        JSONArray printerList = sharedPreferencesManager.loadPrinterList();

        // 999 means no separate invoice printer is set
        int printerForInvoice = printer;
        if (sharedPreferencesManager.loadPrinterForInvoice() != 999)
            printerForInvoice = sharedPreferencesManager.loadPrinterForInvoice();

        try {
            String printerName = printerList.getString(printerForInvoice - 1);

            String[] printerNameArray = printerName.split(":");
            if (printerNameArray.length <= 1) return;
            holder.mModifiers.setText(printerNameArray[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {

        @BindView(R.id.icon)
        ImageView mIcon;
        @BindView(R.id.circle_shape)
        ImageView mCircle;
        @BindView(R.id.label)
        TextView mLabel;
        @BindView(R.id.switchView)
        SwitchCompat mSwitch;
        @BindView(R.id.modifiers)
        TextView mModifiers;
        @BindView(R.id.layout_background)
        RelativeLayout mRelativeLayout;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Tag for empty rows; it holds no bound views.
     */
    class EmptyViewHolder {

        public EmptyViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
