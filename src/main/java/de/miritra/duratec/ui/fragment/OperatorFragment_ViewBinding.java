/*
 * Connects the operator layout's two text fields and confirm button to the fragment's fields and
 * sends confirm clicks to onConfirm. Calling unbind undoes both, and only once.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class OperatorFragment_ViewBinding implements Unbinder {
  private OperatorFragment target;

  /**
   * Kept so unbind can detach the click listener from the confirm button.
   */
  private View view7f0900c0;

  public OperatorFragment_ViewBinding(final OperatorFragment target, View source) {
    this.target = target;

    View view;
    target.mWaiter = Utils.findRequiredViewAsType(source, R.id.editWaiter, "field 'mWaiter'", EditText.class);
    target.mPin = Utils.findRequiredViewAsType(source, R.id.editPin, "field 'mPin'", EditText.class);
    view = Utils.findRequiredView(source, R.id.confirm, "field 'mConfirm' and method 'onConfirm'");
    target.mConfirm = Utils.castView(view, R.id.confirm, "field 'mConfirm'", Button.class);
    view7f0900c0 = view;
    // The debouncing listener ignores rapid repeat clicks, so one tap sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    OperatorFragment target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWaiter = null;
    target.mPin = null;
    target.mConfirm = null;

    view7f0900c0.setOnClickListener(null);
    view7f0900c0 = null;
  }
}
