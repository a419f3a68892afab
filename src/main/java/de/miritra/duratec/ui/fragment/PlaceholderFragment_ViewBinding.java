/*
 * Binds the text1 TextView into mNameView and clears it in unbind.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlaceholderFragment_ViewBinding implements Unbinder {
  private PlaceholderFragment target;

  public PlaceholderFragment_ViewBinding(PlaceholderFragment target, View source) {
    this.target = target;

    target.mNameView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'mNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    PlaceholderFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameView = null;
  }
}
