/*
 * Implements ButterKnife's Unbinder to wire the views of one CategoryDetailListAdapter row holder.
 * The constructor looks up each required view in the inflated row by id and assigns it to the
 * holder's field. unbind then nulls every field so the holder no longer keeps the row views alive.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class CategoryDetailListAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being populated; set to null by unbind, which marks the binding as cleared.
     */
    private CategoryDetailListAdapter.ViewHolder target;

    public CategoryDetailListAdapter$ViewHolder_ViewBinding(CategoryDetailListAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent from the row layout or has another
        // view type, so a layout change that drops one of these ids fails at bind time.
        target.amountNumber = Utils.findRequiredViewAsType(source, R.id.amountNumber, "field 'amountNumber'", Button.class);
        target.articleTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'articleTitle'", TextView.class);
        target.articlePrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'articlePrice'", TextView.class);
        target.product_extras = Utils.findRequiredViewAsType(source, R.id.product_extras, "field 'product_extras'", ImageView.class);
        target.priceHelper = Utils.findRequiredViewAsType(source, R.id.priceHelper, "field 'priceHelper'", RelativeLayout.class);
        target.priceOverwrite = Utils.findRequiredViewAsType(source, R.id.product_priceoverwrite, "field 'priceOverwrite'", ImageView.class);
        target.countdownValue = Utils.findRequiredViewAsType(source, R.id.countdown_value, "field 'countdownValue'", TextView.class);
    }

    @Override
    public void unbind() {
        CategoryDetailListAdapter.ViewHolder target = this.target;
        // A second unbind call throws here instead of silently nulling fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.amountNumber = null;
        target.articleTitle = null;
        target.articlePrice = null;
        target.product_extras = null;
        target.priceHelper = null;
        target.priceOverwrite = null;
        target.countdownValue = null;
    }
}
