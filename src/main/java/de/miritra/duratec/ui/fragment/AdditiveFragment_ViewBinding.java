/*
 * Connects an AdditiveFragment to its layout. The constructor finds the list and the confirm
 * button in the given root view, stores them in the fragment's fields, and routes clicks on the
 * button to onClickConfirmAdditiveBooking. unbind undoes all of this.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;

public class AdditiveFragment_ViewBinding implements Unbinder {
  private AdditiveFragment target;

  /**
   * Holds the confirm button so that unbind can still detach its click listener after the
   * fragment's field has been cleared.
   */
  private View view7f0900c1;

  public AdditiveFragment_ViewBinding(final AdditiveFragment target, View source) {
    this.target = target;

    View view;
    target.mAdditiveList = Utils.findRequiredViewAsType(source, R.id.additiveList, "field 'mAdditiveList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.confirm_additive_booking, "field 'confirmAdditiveBooking' and method 'onClickConfirmAdditiveBooking'");
    target.confirmAdditiveBooking = Utils.castView(view, R.id.confirm_additive_booking, "field 'confirmAdditiveBooking'", FloatingActionButton.class);
    view7f0900c1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickConfirmAdditiveBooking();
      }
    });
  }

  @Override
  public void unbind() {
    AdditiveFragment target = this.target;
    // target is nulled on the first call, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdditiveList = null;
    target.confirmAdditiveBooking = null;

    view7f0900c1.setOnClickListener(null);
    view7f0900c1 = null;
  }
}
