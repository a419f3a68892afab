/*
 * Connects a modifier header row's background layout and title view to the holder's fields,
 * looking each up by id in the row view. unbind later clears both fields and the held target, so
 * the row views are no longer referenced.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ModifierListAdapter$ViewHolderModifierHeader_ViewBinding implements Unbinder {
  private ModifierListAdapter.ViewHolderModifierHeader target;

  public ModifierListAdapter$ViewHolderModifierHeader_ViewBinding(
      ModifierListAdapter.ViewHolderModifierHeader target, View source) {
    this.target = target;

    target.backgroundLayout = Utils.findRequiredViewAsType(source, R.id.background_layout_header, "field 'backgroundLayout'", LinearLayout.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.modifier_header_title, "field 'headerTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ModifierListAdapter.ViewHolderModifierHeader target = this.target;
    // Unbinding twice fails here, because the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundLayout = null;
    target.headerTitle = null;
  }
}
