/*
 * Binds FormWindowFragment's list and title views to the inflated view by id. unbind clears both
 * fields and throws if it is called a second time. No listeners are attached, so there are none to
 * remove.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FormWindowFragment_ViewBinding implements Unbinder {
  private FormWindowFragment target;

  public FormWindowFragment_ViewBinding(FormWindowFragment target, View source) {
    this.target = target;

    target.listFormWindow = Utils.findRequiredViewAsType(source, R.id.listFormWindow, "field 'listFormWindow'", RecyclerView.class);
    target.headerForTitle = Utils.findRequiredViewAsType(source, R.id.header_for_title, "field 'headerForTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FormWindowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listFormWindow = null;
    target.headerForTitle = null;
  }
}
