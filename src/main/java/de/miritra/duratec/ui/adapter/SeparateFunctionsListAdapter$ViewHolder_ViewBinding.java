/*
 * Connects the six row widgets of a SeparateFunctionsListAdapter.ViewHolder to the views inside
 * one inflated row, and disconnects them again. The constructor finds each child by resource id
 * and checks its type. unbind clears the same fields and can be called only once per binding.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SeparateFunctionsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SeparateFunctionsListAdapter.ViewHolder target;

  public SeparateFunctionsListAdapter$ViewHolder_ViewBinding(SeparateFunctionsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws when the id is missing or the view has another class.
    // The quoted field name appears in that error message.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mCircle = Utils.findRequiredViewAsType(source, R.id.circle_shape, "field 'mCircle'", ImageView.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabel'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switchView, "field 'mSwitch'", SwitchCompat.class);
    target.mModifiers = Utils.findRequiredViewAsType(source, R.id.modifiers, "field 'mModifiers'", TextView.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.layout_background, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SeparateFunctionsListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mCircle = null;
    target.mLabel = null;
    target.mSwitch = null;
    target.mModifiers = null;
    target.mRelativeLayout = null;
  }
}
