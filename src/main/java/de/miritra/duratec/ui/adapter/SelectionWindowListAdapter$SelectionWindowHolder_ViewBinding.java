/*
 * Looks up the option TextView of a selection-window row by id and assigns it to the holder;
 * unbind reverses this. Butter Knife throws if the view is absent or is not a TextView.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SelectionWindowListAdapter$SelectionWindowHolder_ViewBinding implements Unbinder {
  private SelectionWindowListAdapter.SelectionWindowHolder target;

  @UiThread
  public SelectionWindowListAdapter$SelectionWindowHolder_ViewBinding(
      SelectionWindowListAdapter.SelectionWindowHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.selection_window_option, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectionWindowListAdapter.SelectionWindowHolder target = this.target;
    // Throws on repeat calls, because the first unbind sets target to null before clearing the
    // field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
