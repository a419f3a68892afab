/*
 * Fills the total row's holder with its three views: text views for the total and the deposit, and
 * the deposit panel. The panel is looked up as a plain View because the holder only toggles its
 * visibility. unbind() releases all three once, and a second call throws because the stored holder
 * is already null.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FinishedReceiptAdapter$ViewHolderReceiptTotal_ViewBinding implements Unbinder {
  private FinishedReceiptAdapter.ViewHolderReceiptTotal target;

  public FinishedReceiptAdapter$ViewHolderReceiptTotal_ViewBinding(FinishedReceiptAdapter.ViewHolderReceiptTotal target,
      View source) {
    this.target = target;

    target.receiptTotal = Utils.findRequiredViewAsType(source, R.id.receipt_total, "field 'receiptTotal'", TextView.class);
    target.receiptDeposit = Utils.findRequiredViewAsType(source, R.id.receipt_deposit, "field 'receiptDeposit'", TextView.class);
    target.receiptDepositPanel = Utils.findRequiredView(source, R.id.receipt_deposit_panel, "field 'receiptDepositPanel'");
  }

  @Override
  public void unbind() {
    FinishedReceiptAdapter.ViewHolderReceiptTotal target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.receiptTotal = null;
    target.receiptDeposit = null;
    target.receiptDepositPanel = null;
  }
}
