/*
 * Links ChangeTipCalculatorFragment's fields to the views in its layout and routes the events of
 * the paymentValueIn, cashBackIn and tipIn fields to the fragment. Each of these three inputs gets
 * an editor-action listener, a focus listener and a text watcher, and each forwards to its own
 * fragment handler. The other views, including the eight coin and note buttons, are only assigned
 * to fields. The input views and their watchers are kept so that unbind can detach exactly those
 * listeners, and unbind may run only once.
 */
package de.miritra.duratec.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.miritra.duratec.R;

public class ChangeTipCalculatorFragment_ViewBinding implements Unbinder {
  private ChangeTipCalculatorFragment target;

  /**
   * These fields hold the three input views and their watchers, so unbind can remove the same
   * listener objects that were added.
   */
  private View view7f09025d;
  private TextWatcher view7f09025dTextWatcher;
  private View view7f09009d;
  private TextWatcher view7f09009dTextWatcher;
  private View view7f090327;
  private TextWatcher view7f090327TextWatcher;

  /**
   * Each lookup throws if its id is missing from source or has the wrong view type, so the layout
   * must contain all sixteen bound views.
   */
  public ChangeTipCalculatorFragment_ViewBinding(final ChangeTipCalculatorFragment target,
      View source) {
    this.target = target;

    View view;
    target.paymentAmountLayout = Utils.findRequiredViewAsType(source, R.id.payment_amount_view, "field 'paymentAmountLayout'", ConstraintLayout.class);
    target.paymentAmount = Utils.findRequiredViewAsType(source, R.id.paymentAmount, "field 'paymentAmount'", EditText.class);
    // The untyped lookup comes first because the same view also receives the listeners set below;
    // castView then checks the type for the field.
    view = Utils.findRequiredView(source, R.id.paymentValueIn, "field 'paymentAmountFromUser', method 'onEditorActionPaymentValueEnter', method 'onFocusChangePaymentValueIn', and method 'OnTextChangedChangeValuesOfCashback'");
    target.paymentAmountFromUser = Utils.castView(view, R.id.paymentValueIn, "field 'paymentAmountFromUser'", EditText.class);
    view7f09025d = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The fragment's return value decides whether the editor action counts as handled.
        return target.onEditorActionPaymentValueEnter(p0, p1, p2);
      }
    });
    // The gained-or-lost flag is dropped, so the handler runs both when focus arrives and when it
    // leaves.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChangePaymentValueIn();
      }
    });
    // Only afterTextChanged forwards. It fires on every change, including text set by code, so a
    // handler that rewrites this field's text runs again.
    view7f09025dTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.OnTextChangedChangeValuesOfCashback();
      }
    };
    ((TextView) view).addTextChangedListener(view7f09025dTextWatcher);
    target.paymentAmountFromUserTxt = Utils.findRequiredViewAsType(source, R.id.paymentValueTxt, "field 'paymentAmountFromUserTxt'", TextView.class);
    // The cash-back input is wired like the payment input, but to its own three handlers.
    view = Utils.findRequiredView(source, R.id.cashBackIn, "field 'cashBackAmount', method 'onEditorActionChangeAmountEnter', method 'onFocusChangeChangeAmount', and method 'OnTextChangedChangeCashBack'");
    target.cashBackAmount = Utils.castView(view, R.id.cashBackIn, "field 'cashBackAmount'", EditText.class);
    view7f09009d = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionChangeAmountEnter(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChangeChangeAmount();
      }
    });
    view7f09009dTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.OnTextChangedChangeCashBack();
      }
    };
    ((TextView) view).addTextChangedListener(view7f09009dTextWatcher);
    // The tip input is wired the same way, to its own three handlers.
    view = Utils.findRequiredView(source, R.id.tipIn, "field 'tipAmount', method 'onEditorActionTipAmountEnter', method 'onFocusChangeTipValue', and method 'OnTextChangeValueOfTipAmount'");
    target.tipAmount = Utils.castView(view, R.id.tipIn, "field 'tipAmount'", EditText.class);
    view7f090327 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionTipAmountEnter(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChangeTipValue();
      }
    });
    view7f090327TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.OnTextChangeValueOfTipAmount();
      }
    };
    ((TextView) view).addTextChangedListener(view7f090327TextWatcher);
    target.tipTxt = Utils.findRequiredViewAsType(source, R.id.tipTxt, "field 'tipTxt'", TextView.class);
    target.paymentContainer = Utils.findRequiredViewAsType(source, R.id.commonPayments, "field 'paymentContainer'", TableLayout.class);
    // The coin and note buttons are bound as fields only; no click listeners are set on them here.
    target.halfEuro = Utils.findRequiredViewAsType(source, R.id.halfEuroBtn, "field 'halfEuro'", Button.class);
    target.oneEuro = Utils.findRequiredViewAsType(source, R.id.oneEuroBtn, "field 'oneEuro'", Button.class);
    target.twoEuro = Utils.findRequiredViewAsType(source, R.id.twoEuroBtn, "field 'twoEuro'", Button.class);
    target.fiveEuro = Utils.findRequiredViewAsType(source, R.id.fiveEuroBtn, "field 'fiveEuro'", Button.class);
    target.tenEuro = Utils.findRequiredViewAsType(source, R.id.tenEuroBtn, "field 'tenEuro'", Button.class);
    target.twentyEuro = Utils.findRequiredViewAsType(source, R.id.twentyEuroBtn, "field 'twentyEuro'", Button.class);
    target.fiftyEuro = Utils.findRequiredViewAsType(source, R.id.fiftyEuroBtn, "field 'fiftyEuro'", Button.class);
    target.hundredEuro = Utils.findRequiredViewAsType(source, R.id.hundredEuroBtn, "field 'hundredEuro'", Button.class);
  }

  /**
   * Nulls the fragment's fields, then removes each input's editor-action, focus and text listeners
   * and drops the held views.
   */
  @Override
  public void unbind() {
    ChangeTipCalculatorFragment target = this.target;
    // target is cleared before anything else, so a second unbind fails at this check instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentAmountLayout = null;
    target.paymentAmount = null;
    target.paymentAmountFromUser = null;
    target.paymentAmountFromUserTxt = null;
    target.cashBackAmount = null;
    target.tipAmount = null;
    target.tipTxt = null;
    target.paymentContainer = null;
    target.halfEuro = null;
    target.oneEuro = null;
    target.twoEuro = null;
    target.fiveEuro = null;
    target.tenEuro = null;
    target.twentyEuro = null;
    target.fiftyEuro = null;
    target.hundredEuro = null;

    ((TextView) view7f09025d).setOnEditorActionListener(null);
    view7f09025d.setOnFocusChangeListener(null);
    ((TextView) view7f09025d).removeTextChangedListener(view7f09025dTextWatcher);
    view7f09025dTextWatcher = null;
    view7f09025d = null;
    ((TextView) view7f09009d).setOnEditorActionListener(null);
    view7f09009d.setOnFocusChangeListener(null);
    ((TextView) view7f09009d).removeTextChangedListener(view7f09009dTextWatcher);
    view7f09009dTextWatcher = null;
    view7f09009d = null;
    ((TextView) view7f090327).setOnEditorActionListener(null);
    view7f090327.setOnFocusChangeListener(null);
    ((TextView) view7f090327).removeTextChangedListener(view7f090327TextWatcher);
    view7f090327TextWatcher = null;
    view7f090327 = null;
  }
}
