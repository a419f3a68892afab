/*
 * Binds FinishedReceiptFragment's receipt list and close button to the inflated view and routes a
 * debounced click on the close button to onCloseReceiptVIewClicked. The constructor looks up the
 * required views by id and casts them. unbind clears both fields and removes the listener, and it
 * throws if the bindings were already cleared.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;

public class FinishedReceiptFragment_ViewBinding implements Unbinder {
  private FinishedReceiptFragment target;

  /**
   * Holds the close button so that unbind can remove its listener after the fragment's field is
   * cleared.
   */
  private View viewCloseReceipt;

  public FinishedReceiptFragment_ViewBinding(final FinishedReceiptFragment target, View source) {
    this.target = target;

    View view;
    target.mReceiptList = Utils.findRequiredViewAsType(source, R.id.receiptList, "field 'mReceiptList'", RecyclerView.class);
    // One lookup serves both the field and the click handler, and the description names both for
    // the error if the view is missing.
    view = Utils.findRequiredView(source, R.id.closeReceiptView, "field 'closeReceiptView' and method 'onCloseReceiptVIewClicked'");
    target.closeReceiptView = Utils.castView(view, R.id.closeReceiptView, "field 'closeReceiptView'", FloatingActionButton.class);
    viewCloseReceipt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseReceiptVIewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FinishedReceiptFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReceiptList = null;
    target.closeReceiptView = null;

    viewCloseReceipt.setOnClickListener(null);
    viewCloseReceipt = null;
  }
}
