/*
 * Connects the views of the partial-payment layout to the fields of PartialPaymentFragment and
 * routes spinner, touch, editor-action, focus, text and click events to the fragment's handler
 * methods. The constructor looks up each view by id under the source view and casts it to the
 * field's type. Views that get listeners are kept in fields, together with their TextWatchers, so
 * that unbind can detach exactly those listeners. The payment, cash-back and tip inputs share one
 * editor-action handler and one focus handler, but each has its own text-change handler. unbind
 * clears every bound field and listener, and a second call throws.
 */
package de.miritra.duratec.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;

/**
 * Implements ButterKnife's Unbinder, so the fragment only needs this object to release its
 * bindings later.
 */
public class PartialPaymentFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value marks the bindings as already
   * released.
   */
  private PartialPaymentFragment target;

  /**
   * Holds the acceptPayment button so unbind can remove its click listener.
   */
  private View view2131296333;

  private View view2131296380;

  private View view2131296331;

  /**
   * The exact watcher instance is kept because removeTextChangedListener only removes the same
   * object that was added.
   */
  private TextWatcher view2131296331TextWatcher;

  private View view2131296319;

  private TextWatcher view2131296319TextWatcher;

  private View view2131296420;

  private TextWatcher view2131296420TextWatcher;

  public PartialPaymentFragment_ViewBinding(final PartialPaymentFragment target, View source) {
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.partialPaymentScrollView, "field 'scrollView'", ScrollView.class);
    target.partialPaymentTxt = Utils.findRequiredViewAsType(source, R.id.partialPaymentTxt, "field 'partialPaymentTxt'", TextView.class);
    // The description string names the field and both handler methods, so a missing view produces
    // an error that says what needed it.
    view = Utils.findRequiredView(source, R.id.selectMedias, "field 'selectMedia', method 'onMediaSelected', and method 'onSelectMediasClicked'");
    target.selectMedia = Utils.castView(view, R.id.selectMedias, "field 'selectMedia'", Spinner.class);
    view2131296380 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onMediaSelected();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The handler's return value decides whether the touch is consumed; if it returns true,
        // the spinner's own touch handling (such as opening its list) does not run.
        return target.onSelectMediasClicked();
      }
    });
    target.totalPaymentAmount = Utils.findRequiredViewAsType(source, R.id.paymentAmount, "field 'totalPaymentAmount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.paymentValueIn, "field 'paymentValue', method 'onEditorActionPaymentValueEnter', method 'onFocusChanged', and method 'OnTextChangePaymentValueIn'");
    target.paymentValue = Utils.castView(view, R.id.paymentValueIn, "field 'paymentValue'", EditText.class);
    view2131296331 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The same handler is also attached to cashBackIn and tipIn, so the TextView argument is
        // the only thing that tells it which input fired.
        return target.onEditorActionPaymentValueEnter(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    // Only afterTextChanged forwards, and it does so after every edit, including text the fragment
    // sets itself. If a handler changes this field's text, it runs again.
    view2131296331TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.OnTextChangePaymentValueIn();
      }
    };
    ((TextView) view).addTextChangedListener(view2131296331TextWatcher);
    target.paymentLeft = Utils.findRequiredViewAsType(source, R.id.paymentLeftIn, "field 'paymentLeft'", EditText.class);
    target.paymentLeftText = Utils.findRequiredViewAsType(source, R.id.paymentLeftTxt, "field 'paymentLeftText'", TextView.class);
    target.paidMedia = Utils.findRequiredViewAsType(source, R.id.paidMediaList, "field 'paidMedia'", RecyclerView.class);
    target.commonMoneyInputs = Utils.findRequiredViewAsType(source, R.id.commonPayments, "field 'commonMoneyInputs'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.acceptPayment, "field 'acceptPayment' and method 'OnClickFinalizeMedia'");
    target.acceptPayment = Utils.castView(view, R.id.acceptPayment, "field 'acceptPayment'", FloatingActionButton.class);
    view2131296333 = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap calls OnClickFinalizeMedia only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickFinalizeMedia();
      }
    });
    target.cashBackTxt = Utils.findRequiredViewAsType(source, R.id.cashBackTxt, "field 'cashBackTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cashBackIn, "field 'cashBackInput', method 'onEditorActionPaymentValueEnter', method 'onFocusChanged', and method 'OnTextChangeCashBackIn'");
    target.cashBackInput = Utils.castView(view, R.id.cashBackIn, "field 'cashBackInput'", EditText.class);
    view2131296319 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionPaymentValueEnter(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view2131296319TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.OnTextChangeCashBackIn();
      }
    };
    ((TextView) view).addTextChangedListener(view2131296319TextWatcher);
    target.tipTxt = Utils.findRequiredViewAsType(source, R.id.tipTxt, "field 'tipTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tipIn, "field 'tipInput', method 'onEditorActionPaymentValueEnter', method 'onFocusChanged', and method 'OnTextChangeTipIn'");
    target.tipInput = Utils.castView(view, R.id.tipIn, "field 'tipInput'", EditText.class);
    view2131296420 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionPaymentValueEnter(p0, p1, p2);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    view2131296420TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.OnTextChangeTipIn();
      }
    };
    ((TextView) view).addTextChangedListener(view2131296420TextWatcher);
    target.amountToPayTxt = Utils.findRequiredViewAsType(source, R.id.amountToPayTxt, "field 'amountToPayTxt'", TextView.class);
    target.selectMediasTxt = Utils.findRequiredViewAsType(source, R.id.mediaTxt, "field 'selectMediasTxt'", TextView.class);
    target.selectMediasArrowDown = Utils.findRequiredViewAsType(source, R.id.selectMediasArrowDown, "field 'selectMediasArrowDown'", ImageView.class);
    target.paymentValueTxt = Utils.findRequiredViewAsType(source, R.id.paymentValueTxt, "field 'paymentValueTxt'", TextView.class);
    // The coin and note buttons are bound only as fields; this class attaches no listeners to
    // them.
    target.halfEuro = Utils.findRequiredViewAsType(source, R.id.halfEuroBtn, "field 'halfEuro'", Button.class);
    target.oneEuro = Utils.findRequiredViewAsType(source, R.id.oneEuroBtn, "field 'oneEuro'", Button.class);
    target.twoEuro = Utils.findRequiredViewAsType(source, R.id.twoEuroBtn, "field 'twoEuro'", Button.class);
    target.fiveEuro = Utils.findRequiredViewAsType(source, R.id.fiveEuroBtn, "field 'fiveEuro'", Button.class);
    target.tenEuro = Utils.findRequiredViewAsType(source, R.id.tenEuroBtn, "field 'tenEuro'", Button.class);
    target.twentyEuro = Utils.findRequiredViewAsType(source, R.id.twentyEuroBtn, "field 'twentyEuro'", Button.class);
    target.fiftyEuro = Utils.findRequiredViewAsType(source, R.id.fiftyEuroBtn, "field 'fiftyEuro'", Button.class);
    target.hundredEuro = Utils.findRequiredViewAsType(source, R.id.hundredEuroBtn, "field 'hundredEuro'", Button.class);
  }

  @Override
  public void unbind() {
    PartialPaymentFragment target = this.target;
    // Stops a second unbind, because the target and the listener fields are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other fields so that any later call fails at the guard above.
    this.target = null;

    // Nulling the view fields stops the fragment from holding on to views after its view hierarchy
    // is gone.
    target.scrollView = null;
    target.partialPaymentTxt = null;
    target.selectMedia = null;
    target.totalPaymentAmount = null;
    target.paymentValue = null;
    target.paymentLeft = null;
    target.paymentLeftText = null;
    target.paidMedia = null;
    target.commonMoneyInputs = null;
    target.acceptPayment = null;
    target.cashBackTxt = null;
    target.cashBackInput = null;
    target.tipTxt = null;
    target.tipInput = null;
    target.amountToPayTxt = null;
    target.selectMediasTxt = null;
    target.selectMediasArrowDown = null;
    target.paymentValueTxt = null;
    target.halfEuro = null;
    target.oneEuro = null;
    target.twoEuro = null;
    target.fiveEuro = null;
    target.tenEuro = null;
    target.twentyEuro = null;
    target.fiftyEuro = null;
    target.hundredEuro = null;

    ((AdapterView<?>) view2131296380).setOnItemSelectedListener(null);
    view2131296380.setOnTouchListener(null);
    view2131296380 = null;
    ((TextView) view2131296331).setOnEditorActionListener(null);
    view2131296331.setOnFocusChangeListener(null);
    ((TextView) view2131296331).removeTextChangedListener(view2131296331TextWatcher);
    view2131296331TextWatcher = null;
    view2131296331 = null;
    view2131296333.setOnClickListener(null);
    view2131296333 = null;
    ((TextView) view2131296319).setOnEditorActionListener(null);
    view2131296319.setOnFocusChangeListener(null);
    ((TextView) view2131296319).removeTextChangedListener(view2131296319TextWatcher);
    view2131296319TextWatcher = null;
    view2131296319 = null;
    ((TextView) view2131296420).setOnEditorActionListener(null);
    view2131296420.setOnFocusChangeListener(null);
    ((TextView) view2131296420).removeTextChangedListener(view2131296420TextWatcher);
    view2131296420TextWatcher = null;
    view2131296420 = null;
  }
}
