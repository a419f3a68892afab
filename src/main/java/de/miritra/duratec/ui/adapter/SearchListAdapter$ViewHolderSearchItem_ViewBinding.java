/*
 * Binds the search row holder's single title TextView from the item view by id, and nulls it again
 * on unbind. Butter Knife throws if the view is missing or is not a TextView.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class SearchListAdapter$ViewHolderSearchItem_ViewBinding implements Unbinder {
  private SearchListAdapter.ViewHolderSearchItem target;

  @UiThread
  public SearchListAdapter$ViewHolderSearchItem_ViewBinding(
      SearchListAdapter.ViewHolderSearchItem target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.search_item_title, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchListAdapter.ViewHolderSearchItem target = this.target;
    // unbind works only once: after the first call target is null, and any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
