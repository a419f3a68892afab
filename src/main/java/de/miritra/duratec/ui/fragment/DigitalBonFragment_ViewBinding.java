/*
 * Connects DigitalBonFragment's annotated fields and handlers to its inflated view. The
 * constructor looks up each required view by id and casts it to the field's type, and unbind
 * reverses that. The print button gets both a debounced click handler and a long-click handler. It
 * is kept in viewPrintDigitalInvoice so that unbind can remove both handlers.
 */
package de.miritra.duratec.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class DigitalBonFragment_ViewBinding implements Unbinder {
  private DigitalBonFragment target;

  /**
   * Kept only so unbind can detach the listeners after the fragment's field has been cleared.
   */
  private View viewPrintDigitalInvoice;

  public DigitalBonFragment_ViewBinding(final DigitalBonFragment target, View source) {
    this.target = target;

    View view;
    target.mDigitalBonImage = Utils.findRequiredViewAsType(source, R.id.digitalBonQRCodeURL, "field 'mDigitalBonImage'", ImageView.class);
    // One lookup serves the field and both handlers, and the description string names all three in
    // the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.printDigitialInvoice, "field 'mPrintDigitalInvoiceBtn', method 'onClickPrintDigitalInvoice', and method 'onLongClickPrintDigitalBon'");
    target.mPrintDigitalInvoiceBtn = Utils.castView(view, R.id.printDigitialInvoice, "field 'mPrintDigitalInvoiceBtn'", Button.class);
    viewPrintDigitalInvoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrintDigitalInvoice();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        target.onLongClickPrintDigitalBon();
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBarForDigitalBon, "field 'mProgressBar'", ProgressBar.class);
    target.withHospitality = Utils.findRequiredViewAsType(source, R.id.wihtHospitalitySwitch, "field 'withHospitality'", SwitchCompat.class);
    target.withHospitalityLayout = Utils.findRequiredViewAsType(source, R.id.withHospitalityLayout, "field 'withHospitalityLayout'", LinearLayoutCompat.class);
  }

  @Override
  public void unbind() {
    DigitalBonFragment target = this.target;
    // A second call to unbind throws instead of working on bindings that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDigitalBonImage = null;
    target.mPrintDigitalInvoiceBtn = null;
    target.mProgressBar = null;
    target.withHospitality = null;
    target.withHospitalityLayout = null;

    viewPrintDigitalInvoice.setOnClickListener(null);
    viewPrintDigitalInvoice.setOnLongClickListener(null);
    viewPrintDigitalInvoice = null;
  }
}
