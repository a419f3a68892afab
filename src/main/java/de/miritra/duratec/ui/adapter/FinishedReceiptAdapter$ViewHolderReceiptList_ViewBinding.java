/*
 * Connects one receipt row's holder to its views. The constructor looks up eleven child views of
 * the row's root by resource id, casts each to its widget type and stores it in the holder's
 * fields. unbind() later sets every one of those fields back to null. A binding can be unbound
 * only once, and the stored target is what records whether that has happened.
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

public class FinishedReceiptAdapter$ViewHolderReceiptList_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled. It becomes null after unbind(), which is how a second unbind()
   * is detected.
   */
  private FinishedReceiptAdapter.ViewHolderReceiptList target;

  public FinishedReceiptAdapter$ViewHolderReceiptList_ViewBinding(FinishedReceiptAdapter.ViewHolderReceiptList target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field when the id is missing from source
    // or the view has another type. articleName is read from R.id.title and articlePrice from
    // R.id.price, not from ids matching the field names.
    target.amountNumber = Utils.findRequiredViewAsType(source, R.id.amountNumber, "field 'amountNumber'", Button.class);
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
    // The target is copied to a local and the field is cleared first, so the nulling below still
    // reaches the holder while the binding already counts as unbound.
    FinishedReceiptAdapter.ViewHolderReceiptList target = this.target;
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
