/*
 * Connects the four view fields of an additive header row to views in the row layout, and detaches
 * them again. The constructor keeps the holder and looks up each view by id and expected class;
 * every lookup is required, so the row layout must contain all four ids with matching widget
 * types. unbind hands back the held holder, clears the reference to it and nulls each field it
 * set.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class AdditiveListAdapter$ViewHolderAdditiveHeader_ViewBinding implements Unbinder {
  private AdditiveListAdapter.ViewHolderAdditiveHeader target;

  @UiThread
  public AdditiveListAdapter$ViewHolderAdditiveHeader_ViewBinding(
      AdditiveListAdapter.ViewHolderAdditiveHeader target, View source) {
    this.target = target;

    target.backgroundLayout = Utils.findRequiredViewAsType(source, R.id.background_layout_header, "field 'backgroundLayout'", RelativeLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.additive_header_title, "field 'headerTitle'", TextView.class);
    target.parameterOne = Utils.findRequiredViewAsType(source, R.id.additive_header_para1, "field 'parameterOne'", TextView.class);
    target.parameterTwo = Utils.findRequiredViewAsType(source, R.id.additive_header_para2, "field 'parameterTwo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdditiveListAdapter.ViewHolderAdditiveHeader target = this.target;
    // Clearing the held reference before nulling the fields makes unbind a one-shot call: a second
    // call finds null and throws instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundLayout = null;
    target.headerTitle = null;
    target.parameterOne = null;
    target.parameterTwo = null;
  }
}
