package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

/**
 * Binds the connection switch and button and the demo data views of ActivationFragment, and
 * connects the switch and the two buttons to its handlers. unbind may run only once.
 */
public class ActivationFragment_ViewBinding implements Unbinder {
  private ActivationFragment target;

  /**
   * Kept only so unbind can remove the listeners set on them.
   */
  private View connectionSwitchListenerView;
  private View connectionButtonListenerView;
  private View resetButtonListenerView;

  public ActivationFragment_ViewBinding(final ActivationFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.connectionSwitch, "field 'mConntectionSwitch' and method 'onCheckedChanged'");
    target.mConntectionSwitch = Utils.castView(view, R.id.connectionSwitch, "field 'mConntectionSwitch'", SwitchCompat.class);
    this.connectionSwitchListenerView = view;
    // Also called for setChecked from code, not only for taps.
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.connectionButton, "field 'mConnectionButton' and method 'onClick'");
    target.mConnectionButton = Utils.castView(view, R.id.connectionButton, "field 'mConnectionButton'", Button.class);
    this.connectionButtonListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.mDemoDataSwitch = Utils.findRequiredViewAsType(source, R.id.genDemoDataSwitch, "field 'mDemoDataSwitch'", SwitchCompat.class);
    target.mDemoDataLayout = Utils.findRequiredViewAsType(source, R.id.genDemoDataLayout, "field 'mDemoDataLayout'", LinearLayout.class);
    // The reset button has no field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.resetButton, "method 'onClickReset'");
    this.resetButtonListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReset();
      }
    });
  }

  @Override
  public void unbind() {
    ActivationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConntectionSwitch = null;
    target.mConnectionButton = null;
    target.mDemoDataSwitch = null;
    target.mDemoDataLayout = null;

    ((CompoundButton) this.connectionSwitchListenerView).setOnCheckedChangeListener(null);
    this.connectionSwitchListenerView = null;
    this.connectionButtonListenerView.setOnClickListener(null);
    this.connectionButtonListenerView = null;
    this.resetButtonListenerView.setOnClickListener(null);
    this.resetButtonListenerView = null;
  }
}
