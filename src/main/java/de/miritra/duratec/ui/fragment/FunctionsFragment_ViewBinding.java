/*
 * Assigns FunctionsFragment's functionsList field to the ListView with id functionsList and clears
 * it again in unbind(). A second unbind() finds target null and throws IllegalStateException.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FunctionsFragment_ViewBinding implements Unbinder {
  private FunctionsFragment target;

  public FunctionsFragment_ViewBinding(FunctionsFragment target, View source) {
    this.target = target;

    target.functionsList = Utils.findRequiredViewAsType(source, R.id.functionsList, "field 'functionsList'", ListView.class);
  }

  @Override
  public void unbind() {
    FunctionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.functionsList = null;
  }
}
