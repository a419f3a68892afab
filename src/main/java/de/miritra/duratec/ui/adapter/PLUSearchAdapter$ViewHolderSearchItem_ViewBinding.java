/*
 * Connects the four views of a PLU search row (name, number, background layout and countdown
 * value) to the holder's fields by looking each id up in the row view. unbind clears the held
 * target first, so a second call throws IllegalStateException. It then drops every view reference
 * so the row can be released.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class PLUSearchAdapter$ViewHolderSearchItem_ViewBinding implements Unbinder {
  private PLUSearchAdapter.ViewHolderSearchItem target;

  public PLUSearchAdapter$ViewHolderSearchItem_ViewBinding(
      PLUSearchAdapter.ViewHolderSearchItem target, View source) {
    this.target = target;

    target.searchPluName = Utils.findRequiredViewAsType(source, R.id.search_item_title, "field 'searchPluName'", TextView.class);
    target.searchPluNo = Utils.findRequiredViewAsType(source, R.id.search_plu_no, "field 'searchPluNo'", TextView.class);
    target.backgroundLayout = Utils.findRequiredViewAsType(source, R.id.background_layout_item, "field 'backgroundLayout'", LinearLayout.class);
    // Each lookup fails when its id is missing from the row layout or the view found has another
    // type.
    target.countdownAmount = Utils.findRequiredViewAsType(source, R.id.countdown_value, "field 'countdownAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    PLUSearchAdapter.ViewHolderSearchItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchPluName = null;
    target.searchPluNo = null;
    target.backgroundLayout = null;
    target.countdownAmount = null;
  }
}
