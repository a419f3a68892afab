/*
 * Binds the separator row's header, found by R.id.separate_header in the row view, into
 * ViewHolderReceiptSeparator and clears it again on unbind(). The lookup throws if the view is
 * missing or is not a LinearLayout, and a second unbind() throws IllegalStateException.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ReceiptListAdapter$ViewHolderReceiptSeparator_ViewBinding implements Unbinder {
  private ReceiptListAdapter.ViewHolderReceiptSeparator target;

  public ReceiptListAdapter$ViewHolderReceiptSeparator_ViewBinding(
      ReceiptListAdapter.ViewHolderReceiptSeparator target, View source) {
    this.target = target;

    target.separateHeader = Utils.findRequiredViewAsType(source, R.id.separate_header, "field 'separateHeader'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReceiptListAdapter.ViewHolderReceiptSeparator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.separateHeader = null;
  }
}
