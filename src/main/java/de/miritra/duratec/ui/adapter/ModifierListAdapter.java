/*
 * Shows a mixed list of modifier headers and selectable modifier or discount rows, and toggles
 * their selection on tap. The layout resource id doubles as the view type: getItemViewType picks
 * the header or list layout from each item, onCreateViewHolder inflates that id directly, and
 * getNewViewHolder maps it to the matching holder. Selection state lives on the shared
 * ModifierItem objects, so a tap changes the items and notifyDataSetChanged then redraws every row
 * from them. Tapping a sort-group-shift modifier first deselects any other selected modifier of
 * that type.
 */
package de.miritra.duratec.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.ui.adapteritems.ModifierItem;
import de.miritra.duratec.util.helper.ModifierHelper;

import java.util.ArrayList;

public class ModifierListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Modifier> modifiers;
    private ArrayList<Discount> discounts;

    private Context mContext;
    private ArrayList<ModifierItem> mModifierItems;

    /**
     * Keeps the given list by reference. Taps change its items' selection state and may replace
     * the list with the one ModifierHelper returns.
     */
    public ModifierListAdapter(final Context context, final ArrayList<ModifierItem> modifierItems) {
        this.mContext = context;
        this.mModifierItems = modifierItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType, for example
        // R.layout.adapter_modifier_header, so it can be inflated without any further lookup.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return getNewViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case R.layout.adapter_modifier_header:
                ((ViewHolderModifierHeader) holder).bind(getItem(position));
                break;

            case R.layout.adapter_modifier_list:
                ((ViewHolderModifierList) holder).bind(getItem(position));
                break;
            default:
                break;
        }
    }

    public ModifierItem getItem(int position) {
        return mModifierItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isHeader()) {
            return R.layout.adapter_modifier_header;
        } else {
            return R.layout.adapter_modifier_list;
        }
    }

    @Override
    public int getItemCount() {
        return mModifierItems.size();
    }

    /**
     * Only the two layout ids returned by getItemViewType yield a holder; any other id leaves the
     * result null.
     */
    private RecyclerView.ViewHolder getNewViewHolder(View view, int resId) {

        RecyclerView.ViewHolder viewHolder = null;

        switch (resId) {
            case R.layout.adapter_modifier_header:
                viewHolder = new ViewHolderModifierHeader(view);
                break;
            case R.layout.adapter_modifier_list:
                viewHolder = new ViewHolderModifierList(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Deselects every selected item whose modifier has the sort-group-shift type. Items whose
     * modifier is null are skipped by the null check.
     */
    private void clearAllSortGroupShiftModifier() {
        for (ModifierItem mItem : mModifierItems) {
            if (mItem.isSelected()) {
                if (mItem.getModifier() != null) {
                    if (mItem.getModifier().getType() == ModifierHelper.MODIFIER_TYPE_SORT_GROUP_SHIFT) {
                        mItem.setIsSelected(false);
                    }
                }
            }
        }

    }

    /**
     * Row for a modifier or a discount. Its colours, typeface and click behaviour are all
     * recomputed on every bind, because RecyclerView reuses holders for other items.
     */
    class ViewHolderModifierList extends RecyclerView.ViewHolder {

        @BindView(R.id.background_layout_item)
        LinearLayout backgroundLayout;

        @BindView(R.id.modifier_item_title)
        TextView modifierItemTitle;

        public ViewHolderModifierList(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final ModifierItem modifierItem) {

            // Discount rows take their title from the discount, and every other row takes it from
            // its modifier.
            String title = modifierItem.isDiscount() ? modifierItem.getDiscount().getName() : modifierItem.getModifier().getName();
            modifierItemTitle.setText(title);

            // Both branches set the style explicitly, so a recycled holder that was italic for an
            // in-use modifier goes back to normal.
            if (!modifierItem.isDiscount() && modifierItem.isAllreadyInUse()) {
                modifierItemTitle.setTypeface(Typeface.create(modifierItemTitle.getTypeface(), Typeface.ITALIC));
            } else {
                modifierItemTitle.setTypeface(Typeface.create(modifierItemTitle.getTypeface(), Typeface.NORMAL));
            }

            if (modifierItem.isSelected()) {
                backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.secondary));
                modifierItemTitle.setTextColor(mContext.getResources().getColor(R.color.font_dark));
            } else {
                backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                modifierItemTitle.setTextColor(mContext.getResources().getColor(R.color.font_dark));
            }

            // Runs after the selection colours. An in-use discount therefore always shows the
            // plain background with the font_middle text colour and loses its click listener, even
            // if it is marked selected.
            if (modifierItem.isDiscount() && modifierItem.isAllreadyInUse()) {
                backgroundLayout.setBackgroundColor(mContext.getResources().getColor(R.color.app_background));
                modifierItemTitle.setTextColor(mContext.getResources().getColor(R.color.font_middle));
                backgroundLayout.setOnClickListener(null);
            } else {
                backgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // In-use modifiers stay tappable only to show the not-allowed toast; their
                        // selection never changes.
                        if (modifierItem.isAllreadyInUse()) {
                            Toast.makeText(mContext, R.string.ALERT_NOT_ALLOWED, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (modifierItem.isSelected()) {
                            modifierItem.setIsSelected(false);
                        } else {
                            ModifierHelper modifierHelper = new ModifierHelper(mContext);

                            // The helper gets the current list and the tapped item's modifier, and
                            // its result replaces the adapter's list before the selection is set.
                            mModifierItems = modifierHelper.checkForModifierActivationInModifierView(mModifierItems, modifierItem.getModifier());

                            /*
                            Sorting Group shift change the sorting of all Sorting Groups.
                            Just one Sorting Group Shift can be active.
                            */
                            if (modifierItem.getModifier() != null) {
                                if (modifierItem.getModifier().getType() == ModifierHelper.MODIFIER_TYPE_SORT_GROUP_SHIFT) {
                                    // Runs before the tapped item is marked selected. In the
                                    // reverse order, the clear would also deselect the new choice.
                                    clearAllSortGroupShiftModifier();
                                }
                            }

                            modifierItem.setIsSelected(true);
                        }
                        // Redraws every row, because the helper and the sort-group clear can
                        // change rows other than the tapped one.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Header rows only show the header name and have no click handling.
     */
    class ViewHolderModifierHeader extends RecyclerView.ViewHolder {

        @BindView(R.id.background_layout_header)
        LinearLayout backgroundLayout;

        @BindView(R.id.modifier_header_title)
        TextView headerTitle;

        public ViewHolderModifierHeader(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(ModifierItem modifiertItem) {
            headerTitle.setText(modifiertItem.getHeaderName());
        }
    }
}
