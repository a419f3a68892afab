/*
 * Connects the six widgets of a SeparateListAdapter.ViewHolder to the views inside one row, and
 * disconnects them again. The constructor finds the two quantity buttons, the title, the price,
 * the additive RecyclerView and its layout by resource id, with a type check on each. unbind nulls
 * those same fields and throws on a second call.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SeparateListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SeparateListAdapter.ViewHolder target;

  public SeparateListAdapter$ViewHolder_ViewBinding(SeparateListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is absent or the view is of another class. The
    // quoted name is used in the error text.
    target.amountNumber = Utils.findRequiredViewAsType(source, R.id.amountNumberOld, "field 'amountNumber'", Button.class);
    target.splitNumber = Utils.findRequiredViewAsType(source, R.id.amountNumberSplit, "field 'splitNumber'", Button.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTextView'", TextView.class);
    target.additiveList = Utils.findRequiredViewAsType(source, R.id.additive_list_sep, "field 'additiveList'", RecyclerView.class);
    target.additiveLayout = Utils.findRequiredViewAsType(source, R.id.additive_layout, "field 'additiveLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SeparateListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountNumber = null;
    target.splitNumber = null;
    target.titleTextView = null;
    target.priceTextView = null;
    target.additiveList = null;
    target.additiveLayout = null;
  }
}
