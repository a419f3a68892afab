/*
 * Connects the category row's single name text view to its holder and clears it again. The lookup
 * is required, so the row layout must contain that id as a TextView. unbind nulls the held
 * reference first, so a second call throws.
 */
package de.miritra.duratec.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class CategoryListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CategoryListAdapter.ViewHolder target;

  @UiThread
  public CategoryListAdapter$ViewHolder_ViewBinding(CategoryListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.categoryName = Utils.findRequiredViewAsType(source, R.id.categoryName, "field 'categoryName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryName = null;
  }
}
