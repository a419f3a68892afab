/*
 * Looks up each view of a receipt row by its resource id in the row's root view, checks its type
 * and stores it in the matching field of ReceiptListAdapter.ViewHolderReceiptList. unbind() later
 * sets all those fields back to null. The constructor must run before the holder's views are used,
 * and unbind() may run only once per binding.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ReceiptListAdapter$ViewHolderReceiptList_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind() sets this to null, which is how a second call is detected.
   */
  private ReceiptListAdapter.ViewHolderReceiptList target;

  public ReceiptListAdapter$ViewHolderReceiptList_ViewBinding(
      ReceiptListAdapter.ViewHolderReceiptList target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from the row or the
    // view has another type, so a layout change that drops or retypes one of these views breaks
    // holder creation.
    target.amountNumber = Utils.findRequiredViewAsType(source, R.id.amountNumber, "field 'amountNumber'", Button.class);
    // The field and id names differ here and on the next line: articleName is bound to R.id.title
    // and articlePrice to R.id.price.
    target.articleName = Utils.findRequiredViewAsType(source, R.id.title, "field 'articleName'", TextView.class);
    target.articlePrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'articlePrice'", TextView.class);
    target.additiveLayout = Utils.findRequiredViewAsType(source, R.id.additive_layout, "field 'additiveLayout'", LinearLayout.class);
    target.additivePrice = Utils.findRequiredViewAsType(source, R.id.additive_price, "field 'additivePrice'", TextView.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'infoLayout'", LinearLayout.class);
    target.infoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'infoText'", TextView.class);
    target.priceHelper = Utils.findRequiredViewAsType(source, R.id.priceHelper, "field 'priceHelper'", RelativeLayout.class);
    target.additiveList = Utils.findRequiredViewAsType(source, R.id.additiveList, "field 'additiveList'", RecyclerView.class);
    target.pluLayout = Utils.findRequiredViewAsType(source, R.id.plu_Layout, "field 'pluLayout'", LinearLayout.class);
    target.pluNo = Utils.findRequiredViewAsType(source, R.id.plu_no, "field 'pluNo'", TextView.class);
  }

  @Override
  public void unbind() {
    ReceiptListAdapter.ViewHolderReceiptList target = this.target;
    // A second unbind() on the same binding throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.amountNumber = null;
    target.articleName = null;
    target.articlePrice = null;
    target.additiveLayout = null;
    target.additivePrice = null;
    target.infoLayout = null;
    target.infoText = null;
    target.priceHelper = null;
    target.additiveList = null;
    target.pluLayout = null;
    target.pluNo = null;
  }
}
