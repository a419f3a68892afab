/*
 * Connects the six views of a function drawer row holder by id when constructed, and clears them
 * again in unbind. The ids and view types must match the row layout, because
 * findRequiredViewAsType throws when a view is absent or has another type. The holder fields are
 * package-visible so they can be assigned here directly. unbind nulls the target before the
 * fields, so calling it twice throws.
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

public class FunctionsListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FunctionsListAdapter.ViewHolder target;

  public FunctionsListAdapter$ViewHolder_ViewBinding(FunctionsListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mCircle = Utils.findRequiredViewAsType(source, R.id.circle_shape, "field 'mCircle'", ImageView.class);
    target.mLabel = Utils.findRequiredViewAsType(source, R.id.label, "field 'mLabel'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switchView, "field 'mSwitch'", SwitchCompat.class);
    target.mModifiers = Utils.findRequiredViewAsType(source, R.id.modifiers, "field 'mModifiers'", TextView.class);
    // The background layout is bound so getView can reset the row colour on every bind.
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.layout_background, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FunctionsListAdapter.ViewHolder target = this.target;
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
