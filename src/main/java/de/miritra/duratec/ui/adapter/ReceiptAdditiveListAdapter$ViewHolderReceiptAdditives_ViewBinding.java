/*
 * Connects a receipt-addition row holder to its layout. The constructor looks up five required
 * views in the row by resource id and stores each one in the matching holder field. unbind later
 * clears those fields. Butter Knife's findRequiredViewAsType throws an exception naming the field
 * when a view is missing or has another type, so a layout mismatch shows up as soon as the holder
 * is created.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ReceiptAdditiveListAdapter$ViewHolderReceiptAdditives_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which lets a second unbind be detected and
   * rejected.
   */
  private ReceiptAdditiveListAdapter.ViewHolderReceiptAdditives target;

  @UiThread
  public ReceiptAdditiveListAdapter$ViewHolderReceiptAdditives_ViewBinding(
      ReceiptAdditiveListAdapter.ViewHolderReceiptAdditives target, View source) {
    this.target = target;

    target.additivePlu = Utils.findRequiredViewAsType(source, R.id.additive_Plu, "field 'additivePlu'", TextView.class);
    target.lineOfLayout = Utils.findRequiredViewAsType(source, R.id.lineOfLayout, "field 'lineOfLayout'", LinearLayout.class);
    target.additivePrice = Utils.findRequiredViewAsType(source, R.id.additive_price, "field 'additivePrice'", TextView.class);
    target.priceHelper = Utils.findRequiredViewAsType(source, R.id.priceHelper, "field 'priceHelper'", RelativeLayout.class);
    target.pluNo = Utils.findRequiredViewAsType(source, R.id.plu_no, "field 'pluNo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptAdditiveListAdapter.ViewHolderReceiptAdditives target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.additivePlu = null;
    target.lineOfLayout = null;
    target.additivePrice = null;
    target.priceHelper = null;
    target.pluNo = null;
  }
}
