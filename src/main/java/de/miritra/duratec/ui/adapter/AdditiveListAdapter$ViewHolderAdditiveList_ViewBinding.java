/*
 * Connects the five view fields of a selectable additive row to views in the row layout, and
 * detaches them again. The constructor keeps the holder and looks up each view by id and class;
 * four lookups are required and fail when the id is missing. unbind clears the held reference
 * first, so a repeated call throws, and then nulls every field it set.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class AdditiveListAdapter$ViewHolderAdditiveList_ViewBinding implements Unbinder {
  private AdditiveListAdapter.ViewHolderAdditiveList target;

  @UiThread
  public AdditiveListAdapter$ViewHolderAdditiveList_ViewBinding(
      AdditiveListAdapter.ViewHolderAdditiveList target, View source) {
    this.target = target;

    target.backgroundLayout = Utils.findRequiredViewAsType(source, R.id.background_layout_item, "field 'backgroundLayout'", LinearLayout.class);
    target.additiveItemTitle = Utils.findRequiredViewAsType(source, R.id.additive_item_title, "field 'additiveItemTitle'", TextView.class);
    target.additiveItemAmount = Utils.findRequiredViewAsType(source, R.id.additive_item_amount, "field 'additiveItemAmount'", Button.class);
    // The price view is looked up as optional, so a layout without this id leaves additivePrice
    // null instead of failing; the adapter's showPrice writes to it only when the selection window
    // shows prices.
    target.additivePrice = Utils.findOptionalViewAsType(source, R.id.additive_price, "field 'additivePrice'", TextView.class);
    target.countdownValue = Utils.findRequiredViewAsType(source, R.id.countdown_value, "field 'countdownValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdditiveListAdapter.ViewHolderAdditiveList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundLayout = null;
    target.additiveItemTitle = null;
    target.additiveItemAmount = null;
    target.additivePrice = null;
    target.countdownValue = null;
  }
}
