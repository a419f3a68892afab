/*
 * Connects TablesFragment to its layout. The RecyclerView, the direct-sale button, its layout and
 * the swipe-refresh container go into the fragment's fields. Two views get debounced click
 * listeners that call onDirectSale and onAddGuestCheck. Both clickable views are kept here so
 * unbind can remove their listeners; unbind nulls the four fields and throws if called twice.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class TablesFragment_ViewBinding implements Unbinder {
  private TablesFragment target;

  private View view7f0900ea;

  private View view7f090053;

  public TablesFragment_ViewBinding(final TablesFragment target, View source) {
    this.target = target;

    View view;
    target.mTablesList = Utils.findRequiredViewAsType(source, R.id.tablesList, "field 'mTablesList'", RecyclerView.class);
    // directSaleButton is both stored in the fragment as mDirectSaleBar and listened to, so it is
    // looked up untyped first and then cast.
    view = Utils.findRequiredView(source, R.id.directSaleButton, "field 'mDirectSaleBar' and method 'onDirectSale'");
    target.mDirectSaleBar = Utils.castView(view, R.id.directSaleButton, "field 'mDirectSaleBar'", Button.class);
    view7f0900ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDirectSale();
      }
    });
    target.mDirectSalesLayout = Utils.findRequiredViewAsType(source, R.id.direct_sales_layout, "field 'mDirectSalesLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // addGuestcheck is only listened to and not stored in the fragment, so this private field is
    // its only reference for unbind.
    view = Utils.findRequiredView(source, R.id.addGuestcheck, "method 'onAddGuestCheck'");
    view7f090053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGuestCheck();
      }
    });
  }

  @Override
  public void unbind() {
    TablesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTablesList = null;
    target.mDirectSaleBar = null;
    target.mDirectSalesLayout = null;
    target.swipeRefreshLayout = null;

    // Detaching the listeners cuts the link from these views back to the fragment before the
    // fields are nulled.
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
    view7f090053.setOnClickListener(null);
    view7f090053 = null;
  }
}
