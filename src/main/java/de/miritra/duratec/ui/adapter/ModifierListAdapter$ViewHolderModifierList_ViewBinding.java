/*
 * Connects a modifier list row's background layout and item title to the holder's fields by
 * looking each id up in the row view. unbind drops the target and both view references, so the row
 * views are no longer held.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ModifierListAdapter$ViewHolderModifierList_ViewBinding implements Unbinder {
  private ModifierListAdapter.ViewHolderModifierList target;

  public ModifierListAdapter$ViewHolderModifierList_ViewBinding(
      ModifierListAdapter.ViewHolderModifierList target, View source) {
    this.target = target;

    target.backgroundLayout = Utils.findRequiredViewAsType(source, R.id.background_layout_item, "field 'backgroundLayout'", LinearLayout.class);
    target.modifierItemTitle = Utils.findRequiredViewAsType(source, R.id.modifier_item_title, "field 'modifierItemTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ModifierListAdapter.ViewHolderModifierList target = this.target;
    // The target is nulled before the fields, so a repeated unbind throws instead of clearing the
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundLayout = null;
    target.modifierItemTitle = null;
  }
}
