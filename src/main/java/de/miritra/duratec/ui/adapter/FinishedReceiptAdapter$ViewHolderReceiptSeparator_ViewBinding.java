/*
 * Links the separator row's holder to its single header layout. The constructor finds
 * R.id.separate_header in the row view and stores it as a LinearLayout. unbind() clears that field
 * and the stored holder, and throws if the binding was already released.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FinishedReceiptAdapter$ViewHolderReceiptSeparator_ViewBinding implements Unbinder {
  private FinishedReceiptAdapter.ViewHolderReceiptSeparator target;

  public FinishedReceiptAdapter$ViewHolderReceiptSeparator_ViewBinding(
      FinishedReceiptAdapter.ViewHolderReceiptSeparator target, View source) {
    this.target = target;

    target.separateHeader = Utils.findRequiredViewAsType(source, R.id.separate_header, "field 'separateHeader'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FinishedReceiptAdapter.ViewHolderReceiptSeparator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.separateHeader = null;
  }
}
