/*
 * Links CategoryFragment's mCategoriesList field to the categoriesList RecyclerView, throwing if
 * the layout lacks it, and nulls the field on unbind; a second unbind throws
 * IllegalStateException.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class CategoryFragment_ViewBinding implements Unbinder {
  private CategoryFragment target;

  public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
    this.target = target;

    target.mCategoriesList = Utils.findRequiredViewAsType(source, R.id.categoriesList, "field 'mCategoriesList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CategoryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategoriesList = null;
  }
}
