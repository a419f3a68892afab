/*
 * Connects a receipt FM-group row holder to its layout. The constructor finds six required views
 * by resource id, including the nested RecyclerView for the group's additions, and writes them
 * into the holder's fields. unbind clears them again. Butter Knife's findRequiredViewAsType
 * throws, with the field name in its message, if an id is absent or the view has another type.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ReceiptAdditiveListAdapter$ViewHolderReceiptFmGroups_ViewBinding implements Unbinder {
  private ReceiptAdditiveListAdapter.ViewHolderReceiptFmGroups target;

  @UiThread
  public ReceiptAdditiveListAdapter$ViewHolderReceiptFmGroups_ViewBinding(
      ReceiptAdditiveListAdapter.ViewHolderReceiptFmGroups target, View source) {
    this.target = target;

    target.additivePlu = Utils.findRequiredViewAsType(source, R.id.additive_Plu, "field 'additivePlu'", TextView.class);
    target.lineOfLayout = Utils.findRequiredViewAsType(source, R.id.lineOfLayout, "field 'lineOfLayout'", LinearLayout.class);
    target.additiveFmPlu = Utils.findRequiredViewAsType(source, R.id.additive_fm_plu, "field 'additiveFmPlu'", RecyclerView.class);
    target.additivePrice = Utils.findRequiredViewAsType(source, R.id.additive_price, "field 'additivePrice'", TextView.class);
    target.pluNo = Utils.findRequiredViewAsType(source, R.id.plu_no, "field 'pluNo'", TextView.class);
    target.priceHelper = Utils.findRequiredViewAsType(source, R.id.priceHelper, "field 'priceHelper'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptAdditiveListAdapter.ViewHolderReceiptFmGroups target = this.target;
    // A second call finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.additivePlu = null;
    target.lineOfLayout = null;
    target.additiveFmPlu = null;
    target.additivePrice = null;
    target.pluNo = null;
    target.priceHelper = null;
  }
}
