/*
 * Connects ReceiptFragment's view fields and click handlers to the views of an inflated layout,
 * and later undoes that link. The constructor looks up each view by id in the source view, casts
 * it to the field's type and stores it on the target. For clickable views it also keeps its own
 * reference and attaches a listener that forwards to a method of the target. unbind may run once;
 * after it, the target's fields are null and every listener attached here is removed.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;
import de.miritra.duratec.ui.view.SlidingSelectLayout;

public class ReceiptFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, and that null is what marks the binding as
   * cleared.
   */
  private ReceiptFragment target;

  /**
   * Views that received listeners are kept here so unbind can detach them after the target's
   * fields are nulled; fmMenuButtonView is the only one with no matching field on the target.
   */
  private View pluEditApplyView;
  private View pluEditFieldView;
  private View openDirectSalesTableView;
  private View pluEditCancelView;
  private View pluSearchNameView;
  private View printDigitalInvoiceView;
  private View fmMenuButtonView;

  /**
   * Every lookup is required, so a layout lacking one of these ids, or holding a view of another
   * type under one, makes binding fail with an exception whose message uses the quoted field
   * description.
   */
  @UiThread
  public ReceiptFragment_ViewBinding(final ReceiptFragment target, View source) {
    this.target = target;

    // Reused for each view that gets a listener: it is looked up once as a plain View, then cast
    // for the field and kept for unbind.
    View view;
    target.mainLayout = Utils.findRequiredView(source, R.id.drawer_layout, "field 'mainLayout'");
    target.mReceiptList = Utils.findRequiredViewAsType(source, R.id.receiptList, "field 'mReceiptList'", RecyclerView.class);
    target.mFmMenuBar = Utils.findRequiredViewAsType(source, R.id.fmMenuBar, "field 'mFmMenuBar'", LinearLayout.class);
    target.mPluEditBarSep = Utils.findRequiredView(source, R.id.pluEditBarSep, "field 'mPluEditBarSep'");
    target.mPluEditBar = Utils.findRequiredView(source, R.id.pluEditBar, "field 'mPluEditBar'");
    view = Utils.findRequiredView(source, R.id.pluEditApply, "field 'mPluEditApplyButton' and method 'onClickPluEditApply'");
    target.mPluEditApplyButton = Utils.castView(view, R.id.pluEditApply, "field 'mPluEditApplyButton'", Button.class);
    pluEditApplyView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // double tap does not run onClickPluEditApply twice; the same holds for the other click
    // listeners below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPluEditApply();
      }
    });
    view = Utils.findRequiredView(source, R.id.pluEditField, "field 'mPluEditField' and method 'onClickPluField'");
    target.mPluEditField = Utils.castView(view, R.id.pluEditField, "field 'mPluEditField'", TextView.class);
    pluEditFieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPluField();
      }
    });
    view = Utils.findRequiredView(source, R.id.openDirectSalesTableActionButton, "field 'mOpenDirectSalesTableButton' and method 'onClickOpenDirectSalesTable'");
    target.mOpenDirectSalesTableButton = Utils.castView(view, R.id.openDirectSalesTableActionButton, "field 'mOpenDirectSalesTableButton'", FloatingActionButton.class);
    openDirectSalesTableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenDirectSalesTable();
      }
    });
    target.mDigitalBonImage = Utils.findRequiredViewAsType(source, R.id.digitalBonQRCodeURL, "field 'mDigitalBonImage'", ImageView.class);
    target.mDigitalBonLayout = Utils.findRequiredViewAsType(source, R.id.qrCodeLayout, "field 'mDigitalBonLayout'", ConstraintLayout.class);
    target.mSearchList = Utils.findRequiredViewAsType(source, R.id.searchList, "field 'mSearchList'", RecyclerView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.searchLayout, "field 'searchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.pluEditCancel, "field 'pluEditCancel' and method 'onClickPluEditCancel'");
    target.pluEditCancel = Utils.castView(view, R.id.pluEditCancel, "field 'pluEditCancel'", ImageView.class);
    pluEditCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPluEditCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.plu_search_name, "field 'pluSearchName' and method 'onClickPluSearchName'");
    target.pluSearchName = Utils.castView(view, R.id.plu_search_name, "field 'pluSearchName'", ImageView.class);
    pluSearchNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPluSearchName();
      }
    });
    view = Utils.findRequiredView(source, R.id.printDigitialInvoice, "field 'mPrintDigitalInvoiceBtn', method 'onClickPrintDigitalInvoice', and method 'onLongClickPrintDigitalInvoice'");
    target.mPrintDigitalInvoiceBtn = Utils.castView(view, R.id.printDigitialInvoice, "field 'mPrintDigitalInvoiceBtn'", Button.class);
    printDigitalInvoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrintDigitalInvoice();
      }
    });
    // Returning true consumes the long press, so the click handler above does not also fire when
    // the press is released.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        target.onLongClickPrintDigitalInvoice();
        return true;
      }
    });
    target.slidingSelectLayout = Utils.findRequiredViewAsType(source, R.id.modifier_tabs, "field 'slidingSelectLayout'", SlidingSelectLayout.class);
    target.quickSlotBar = Utils.findRequiredViewAsType(source, R.id.quickSlotBar, "field 'quickSlotBar'", BottomNavigationView.class);
    target.wihtHospitalitySwitch = Utils.findRequiredViewAsType(source, R.id.wihtHospitalitySwitch, "field 'wihtHospitalitySwitch'", SwitchCompat.class);
    target.withHospitalityLayout = Utils.findRequiredViewAsType(source, R.id.withHospitalityLayout, "field 'withHospitalityLayout'", LinearLayoutCompat.class);
    // Only a listener is bound here; the menu button has no field on the fragment, so bookMenu is
    // its only link to it.
    view = Utils.findRequiredView(source, R.id.fmMenuButton, "method 'bookMenu'");
    fmMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bookMenu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and clearing this.target first makes a second call throw instead of working on
    // fields that are already null.
    ReceiptFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a destroyed layout; fragment
    // code that runs after unbind must not use them.
    target.mainLayout = null;
    target.mReceiptList = null;
    target.mFmMenuBar = null;
    target.mPluEditBarSep = null;
    target.mPluEditBar = null;
    target.mPluEditApplyButton = null;
    target.mPluEditField = null;
    target.mOpenDirectSalesTableButton = null;
    target.mDigitalBonImage = null;
    target.mDigitalBonLayout = null;
    target.mSearchList = null;
    target.searchLayout = null;
    target.pluEditCancel = null;
    target.pluSearchName = null;
    target.mPrintDigitalInvoiceBtn = null;
    target.slidingSelectLayout = null;
    target.quickSlotBar = null;
    target.wihtHospitalitySwitch = null;
    target.withHospitalityLayout = null;

    // Each anonymous listener captures the target fragment, so it is removed before the view
    // reference is dropped.
    pluEditApplyView.setOnClickListener(null);
    pluEditApplyView = null;
    pluEditFieldView.setOnClickListener(null);
    pluEditFieldView = null;
    openDirectSalesTableView.setOnClickListener(null);
    openDirectSalesTableView = null;
    pluEditCancelView.setOnClickListener(null);
    pluEditCancelView = null;
    pluSearchNameView.setOnClickListener(null);
    pluSearchNameView = null;
    // This view carries both a click and a long-click listener, so both are removed.
    printDigitalInvoiceView.setOnClickListener(null);
    printDigitalInvoiceView.setOnLongClickListener(null);
    printDigitalInvoiceView = null;
    fmMenuButtonView.setOnClickListener(null);
    fmMenuButtonView = null;
  }
}
