/*
 * Binds SeparateFunctionsFragment's functionsList to the ListView with id functionsList in the
 * given view and clears that field on unbind. A second unbind throws IllegalStateException because
 * target is already null.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SeparateFunctionsFragment_ViewBinding implements Unbinder {
  private SeparateFunctionsFragment target;

  public SeparateFunctionsFragment_ViewBinding(SeparateFunctionsFragment target, View source) {
    this.target = target;

    target.functionsList = Utils.findRequiredViewAsType(source, R.id.functionsList, "field 'functionsList'", ListView.class);
  }

  @Override
  public void unbind() {
    SeparateFunctionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.functionsList = null;
  }
}
