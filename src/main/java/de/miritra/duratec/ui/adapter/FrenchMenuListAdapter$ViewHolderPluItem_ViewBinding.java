/*
 * Connects the two text fields of a PLU row holder to their views by id when constructed, and
 * clears them again in unbind.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class FrenchMenuListAdapter$ViewHolderPluItem_ViewBinding implements Unbinder {
  private FrenchMenuListAdapter.ViewHolderPluItem target;

  public FrenchMenuListAdapter$ViewHolderPluItem_ViewBinding(
      FrenchMenuListAdapter.ViewHolderPluItem target, View source) {
    // The target is remembered only so that unbind can clear the same holder later.
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks this id or the view is not a TextView, so
    // a bad row layout fails at holder creation, not at bind time.
    target.textView = Utils.findRequiredViewAsType(source, R.id.fm_item_title, "field 'textView'", TextView.class);
    target.countdownValue = Utils.findRequiredViewAsType(source, R.id.countdown_value, "field 'countdownValue'", TextView.class);
  }

  @Override
  public void unbind() {
    FrenchMenuListAdapter.ViewHolderPluItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a second unbind call hit the exception above.
    this.target = null;

    target.textView = null;
    target.countdownValue = null;
  }
}
