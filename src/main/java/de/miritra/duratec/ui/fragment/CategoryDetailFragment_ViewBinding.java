/*
 * Connects CategoryDetailFragment's fields to its layout: the constructor looks up the list, the
 * French menu bar, the modifier indicator and the sliding tabs by id. It routes debounced clicks
 * on the indicator to onModifierActiveClick and clicks on the French menu button to bookMenu.
 * unbind reverses this by nulling the fields and detaching both click listeners.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.view.SlidingTabLayout;

public class CategoryDetailFragment_ViewBinding implements Unbinder {
  private CategoryDetailFragment target;

  /**
   * Kept so that unbind can remove the click listener from this view.
   */
  private View viewModifierActive;

  private View viewFmMenuButton;

  public CategoryDetailFragment_ViewBinding(final CategoryDetailFragment target, View source) {
    this.target = target;

    View view;
    target.categoryDetailList = Utils.findRequiredViewAsType(source, R.id.categoryDetailList, "field 'categoryDetailList'", ListView.class);
    target.mFmMenuBar = Utils.findRequiredViewAsType(source, R.id.fmMenuBar, "field 'mFmMenuBar'", LinearLayout.class);
    // findRequiredView throws when the id is missing from the layout; the same view is then cast
    // to the TextView field.
    view = Utils.findRequiredView(source, R.id.modifier_active, "field 'modifierActive' and method 'onModifierActiveClick'");
    target.modifierActive = Utils.castView(view, R.id.modifier_active, "field 'modifierActive'", TextView.class);
    viewModifierActive = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onModifierActiveClick();
      }
    });
    target.slidingTabs = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'slidingTabs'", SlidingTabLayout.class);
    view = Utils.findRequiredView(source, R.id.fmMenuButton, "method 'bookMenu'");
    viewFmMenuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bookMenu();
      }
    });
  }

  @Override
  public void unbind() {
    CategoryDetailFragment target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryDetailList = null;
    target.mFmMenuBar = null;
    target.modifierActive = null;
    target.slidingTabs = null;

    viewModifierActive.setOnClickListener(null);
    viewModifierActive = null;
    viewFmMenuButton.setOnClickListener(null);
    viewFmMenuButton = null;
  }
}
