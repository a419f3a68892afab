/*
 * Connects the navigation row's single entry text view to the holder's field by id. unbind
 * releases both the target and that view, and a second unbind throws IllegalStateException because
 * the target is already null.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class NavigationBaseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NavigationBaseAdapter.ViewHolder target;

  public NavigationBaseAdapter$ViewHolder_ViewBinding(NavigationBaseAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.entry = Utils.findRequiredViewAsType(source, R.id.entry, "field 'entry'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationBaseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.entry = null;
  }
}
