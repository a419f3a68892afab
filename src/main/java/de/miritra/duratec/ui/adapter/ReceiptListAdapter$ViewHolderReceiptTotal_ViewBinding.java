/*
 * Binds the total row's views into ViewHolderReceiptTotal and clears all three fields on unbind(),
 * which throws IllegalStateException if called a second time. The total and deposit views are
 * checked to be TextViews, while the deposit panel is taken as a plain View.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ReceiptListAdapter$ViewHolderReceiptTotal_ViewBinding implements Unbinder {
  private ReceiptListAdapter.ViewHolderReceiptTotal target;

  public ReceiptListAdapter$ViewHolderReceiptTotal_ViewBinding(
      ReceiptListAdapter.ViewHolderReceiptTotal target, View source) {
    this.target = target;

    target.receiptTotal = Utils.findRequiredViewAsType(source, R.id.receipt_total, "field 'receiptTotal'", TextView.class);
    target.receiptDeposit = Utils.findRequiredViewAsType(source, R.id.receipt_deposit, "field 'receiptDeposit'", TextView.class);
    // findRequiredView still throws when the id is absent, but it accepts any view type under that
    // id.
    target.receiptDepositPanel = Utils.findRequiredView(source, R.id.receipt_deposit_panel, "field 'receiptDepositPanel'");
  }

  @Override
  public void unbind() {
    ReceiptListAdapter.ViewHolderReceiptTotal target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.receiptTotal = null;
    target.receiptDeposit = null;
    target.receiptDepositPanel = null;
  }
}
