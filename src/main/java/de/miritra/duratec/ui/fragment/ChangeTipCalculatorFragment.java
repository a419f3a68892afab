/*
 * Screen for settling a receipt: the operator enters what the customer handed over, the code
 * splits any excess over the amount due into tip and change, and then sends a payment request over
 * TCP. If DbReceipt holds unsent entries when the view is built, an MCBookPlus request goes out
 * first, and msgClass records which request is pending. The connection callback sends the matching
 * message, and the message callback parses the matching reply. The three text-change handlers keep
 * paid minus due equal to tip plus change. After a successful reply, finishPayment freezes the
 * fields and stores finished-state flags that onResume later uses to close the activity.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.PaymentInfo;
import de.miritra.duratec.entity.msgclass.MCBookPlus;
import de.miritra.duratec.entity.msgclass.MCBookPlusReply;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.DecimalDigitsInputFilter;
import de.miritra.duratec.util.helper.LanguageHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.TotalPriceHelper;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits sharedPreferencesManager, progressDialog, processSeparateMediaReply and
 * prepareCloseGCAfterError from BaseSeparateFragment. As a TCPListener it is called back by the
 * shared TCPCommunicator, and every callback that touches views posts that work through
 * runOnUiThread.
 */
public class ChangeTipCalculatorFragment extends BaseSeparateFragment implements TCPListener {


    /**
     * Read from the "SEPARATE" argument; when true, every amount calculation uses the
     * split-receipt price instead of the full total price.
     */
    private boolean isSeparation;
    public static final String EXTRA_NAVIGATION_START = "navigation";

    /**
     * Creates the fragment without arguments, but onCreateView reads "MEDIA_NO" and "SEPARATE"
     * from getArguments(), so the caller must attach a Bundle before the view is created.
     */
    public static ChangeTipCalculatorFragment newInstance(){
        return new ChangeTipCalculatorFragment();
    }

    /**
     * Used to load currentMedia, and saved to preferences in prepareFinance before the payment
     * request is sent.
     */
    private int mediaNoFromMediaStatusDb;
    /**
     * Holds the class name of the pending request (MCMedia or MCBookPlus). It must be set before
     * startConnection, because onTCPConnectionStatusChanged and onTCPMessageRecieved both dispatch
     * on it.
     */
    private String msgClass;
    /**
     * Becomes false when the BookPlus reply carries an error; updateView then shows the old
     * receipt price, and the finance menu item is disabled when the menu is created.
     */
    private boolean allPlusBooked = true;
    /**
     * True while a BookPlus request is outstanding; a negative total in updateView hides the input
     * fields only once this is false again.
     */
    private boolean bookingPlus = false;
    /**
     * Cleared by isFirstChange on the first edit or button press in the paid field, which turns
     * off select-all and makes that first button press replace the preloaded total instead of
     * adding to it.
     */
    private boolean firstChange = true;
    /**
     * Set by updateView when the due amount is negative; changeEditText then writes the excess
     * into the change field instead of the tip.
     */
    private boolean negativeAmount = false;
    /**
     * Left padding captured by disableEditIcon before it zeroes the padding, and restored when the
     * change field is re-enabled; each call overwrites it with the padding of the field passed in.
     */
    private int paddingLeftWithIcon;

    private MediaStatus currentMedia;
    private TCPCommunicator tcpClient;
    /**
     * Decimal separator typed by the user: '.' for English, ',' otherwise; getDoubleFromString
     * converts ',' back to '.' before parsing.
     */
    private char seperator;
    private Utilities utilities;
    private MenuItem mFinance;
    private MenuItem mLayoutSwitch;
    private TotalPriceHelper totalPriceHelper;
    /**
     * Set after a separation reply whose amounts had to be rewritten; the toolbar home button runs
     * it instead of the activity's back handling.
     */
    private Runnable onBackPressedAction;
    /**
     * Set just before a server reply is written into the fields, so the tip and change handlers do
     * not clamp or recompute those values; this class never clears it again.
     */
    boolean ignoreOnTextChanged;
    /**
     * True when a payment reply changed the entered amounts, so onResume skips its auto-finish
     * checks and the user can review the corrected values.
     */
    boolean leaveByUser;
    VectorDrawableCompat drawableCompat;


    /**
     * Change handed back to the customer, computed as paid minus due minus tip.
     */
    @BindView(R.id.cashBackIn)         EditText cashBackAmount;
    /**
     * Amount the customer hands over; it is preloaded with the due amount by updateView.
     */
    @BindView(R.id.paymentValueIn)     EditText paymentAmountFromUser;
    @BindView(R.id.paymentValueTxt)    TextView paymentAmountFromUserTxt;

    /**
     * Amount due, filled by updateView and overwritten by the total derived from a payment reply.
     */
    @BindView(R.id.paymentAmount)      EditText paymentAmount;
    @BindView(R.id.tipIn)               EditText tipAmount;
    @BindView(R.id.tipTxt)              TextView tipTxt;

    /**
     * The eight quick buttons add their value to whichever amount field currently has focus.
     */
    @BindView(R.id.halfEuroBtn)        Button   halfEuro;
    @BindView(R.id.oneEuroBtn)         Button   oneEuro;
    @BindView(R.id.twoEuroBtn)         Button   twoEuro;
    @BindView(R.id.fiveEuroBtn)        Button   fiveEuro;
    @BindView(R.id.tenEuroBtn)         Button   tenEuro;
    @BindView(R.id.twentyEuroBtn)      Button   twentyEuro;
    @BindView(R.id.fiftyEuroBtn)       Button   fiftyEuro;
    @BindView(R.id.hundredEuroBtn)     Button   hundredEuro;

    @BindView(R.id.payment_amount_view) ConstraintLayout paymentAmountLayout;
    @BindView(R.id.commonPayments)      TableLayout      paymentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is recreating the fragment, which is reported to
        // AppTracking.
        if(savedInstanceState!=null){
            AppTracking.getInstance().trackRestoreFragment(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_tip_calculator, container, false);
        // Views must be bound before anything below touches the fields.
        ButterKnife.bind(this,view);

        // The edit icon is created once and shared. It is set as an end drawable only on API 17+,
        // where relative compound drawables exist.
        drawableCompat = VectorDrawableCompat.create(
                getActivity().getResources(), R.drawable.ic_icons8_edit, paymentAmountFromUser.getContext().getTheme());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paymentAmountFromUser.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableCompat, null);
            tipAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableCompat, null);
        }

        utilities = new Utilities(getActivity());

        mediaNoFromMediaStatusDb = getArguments().getInt("MEDIA_NO");
        isSeparation = getArguments().getBoolean("SEPARATE");
        // A dialog object exists before any TCP callback can call dismiss;
        // startProgressDialogWithText replaces it when a request starts.
        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
        // May start the BookPlus request right away; its reply later re-runs updateView with the
        // booked prices.
        bookPlusPrepare();

        totalPriceHelper = new TotalPriceHelper(getActivity());

        paymentAmountFromUser.setSelectAllOnFocus(true);

        setHasOptionsMenu(true);

        // Can be null; prepareFinance refuses to proceed in that case.
        currentMedia = new DbMediaStatus(getActivity()).getOne(mediaNoFromMediaStatusDb);

        configureAllEditTextFields();
        initAllPaymentButtons();

        // The tip field is shown only when the tip calculator is enabled, tips are allowed, and
        // either the operator has discount permission or isDuratec is set; otherwise the change
        // field is also disabled and stripped of its icon.
        if(!sharedPreferencesManager.loadTipCalculatorState()
            || !sharedPreferencesManager.loadIsTipAllowed()
            || !(sharedPreferencesManager.loadOperatorPermissionDiscount() || sharedPreferencesManager.isDuratec())){
            tipAmount.setVisibility(View.GONE);
            disableEditIcon(cashBackAmount);
            tipTxt.setVisibility(View.GONE);
        }

        // Fills the due, paid, tip and change fields with their starting values.
        updateView();

        return view;
    }

    /**
     * Disables the field, remembers its left padding for a later re-enable, and removes the edit
     * icon and all padding.
     */
    private void disableEditIcon(EditText amount){
        amount.setEnabled(false);

        paddingLeftWithIcon = amount.getPaddingLeft();

        amount.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        amount.setPadding(0,0,0,0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_change_tip,menu);
        mFinance = menu.findItem(R.id.financeButton);
        mLayoutSwitch = menu.findItem(R.id.paymentSwitch);
        // A failed BookPlus reply before menu creation keeps the finance action disabled, so no
        // payment can be started from the menu.
        if (!allPlusBooked){
            mFinance.setEnabled(false);
        }
        mFinance.setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                // A pending separation result is processed instead of a plain back navigation, so
                // leaving the screen still completes it.
                if(onBackPressedAction==null) {
                    getActivity().onBackPressed();
                } else {
                    onBackPressedAction.run();
                }
                return true;
            }
            case R.id.financeButton:{
                prepareFinance();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureAllEditTextFields(){

        // Chooses the separator from the saved language; English uses a point, every other
        // language a comma.
        if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_ENGLISH){
            seperator = '.';
        }else{
            seperator = ',';
        }

        setFiltersEditText(paymentAmount);
        setFiltersEditText(paymentAmountFromUser);
        setFiltersEditText(tipAmount);
        setFiltersEditText(cashBackAmount);

    }

    private void setFiltersEditText(EditText editText){
        // Only digits, the minus sign and the chosen separator can be typed;
        // DecimalDigitsInputFilter then applies its own limits to the text.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-" + seperator));
        editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(seperator)});
    }

    /**
     * Runs after every change to the paid field, including programmatic ones; the split is
     * recomputed only while that field has focus, so values written into it by other handlers do
     * not trigger a second round of recomputation.
     */
    @OnTextChanged(value = R.id.paymentValueIn, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void OnTextChangedChangeValuesOfCashback(){
        if (validInput(paymentAmountFromUser)) {
            // Enables or disables the change field before the split is recomputed, depending on
            // whether the customer has overpaid.
            checkForCashBackShouldBeEnabled();
            if (paymentAmountFromUser.isFocused()) {
                isFirstChange();

                EditText editTextToUse;
                // With the tip visible, the current change is subtracted so the rest of the excess
                // goes into the tip; otherwise the hidden tip is subtracted so the excess goes
                // into the change. Example: due 18.50, paid 20.00, change 0 gives 1.50, written to
                // the tip.
                if(tipAmount.getVisibility() == View.VISIBLE) {
                    editTextToUse = cashBackAmount;
                } else {
                    editTextToUse = tipAmount;
                }

                double cashbackAmountString = getDoubleFromString(getValueForEditText(
                        getValueOfIEditTextInDouble(paymentAmountFromUser),
                        getValueOfIEditTextInDouble(editTextToUse)));
                // Underpaying or paying exactly leaves nothing to split, so both tip and change
                // are reset to zero.
                if (cashbackAmountString > 0) {
                    changeEditText();
                }
                else {
                    cashBackAmount.setText(utilities.formatPrice("0"));
                    tipAmount.setText(utilities.formatPrice("0"));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a payment reply rewrote the amounts, the screen stays open so the user can check
        // them.
        if(leaveByUser){
            return;
        }

        // Flags written by finishPayment or by separation handling close the activity when the
        // user returns to it.
        if(sharedPreferencesManager.loadSeparateFunctionFinished()){
            getActivity().finish();
        }
        else {
            int navigationType = sharedPreferencesManager.loadNavigationType();
            switch (navigationType){
                case SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED: {
                    getActivity().finish();
                    break;
                }
                case SharedPreferencesManager.NAVIGATION_SEPARATION_FINISHED:
                {
                    getActivity().finish();
                    break;
                }
            }
        }
    }

    /**
     * Compares due minus paid. Zero or more means no overpayment, so the change field is disabled,
     * and only if it was enabled, so the stored padding is not overwritten with zero. A negative
     * result (due 10, paid 12 gives -2) re-enables the field and restores its icon on API 17+.
     */
    private void checkForCashBackShouldBeEnabled() {
        double currentAmount = isSeparation ?
                totalPriceHelper.calculateSplitReceiptPrice() :
                totalPriceHelper.calculateTotalPrice();
        double totalPrice = Utilities.roundCurrency(currentAmount - getValueOfIEditTextInDouble(paymentAmountFromUser));

        if(totalPrice >= 0 && cashBackAmount.isEnabled()){
            disableEditIcon(cashBackAmount);
        }
        else if(totalPrice < 0) {
            cashBackAmount.setEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cashBackAmount.setPadding(paddingLeftWithIcon, 0, 0, 0);
                cashBackAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableCompat, null);
            }
        }
    }

    /**
     * Returns true exactly once per fragment instance; every later call returns false.
     */
    private boolean isFirstChange(){
        if (firstChange){
            paymentAmountFromUser.setSelectAllOnFocus(false);
            firstChange = false;
            return true;
        }
        return false;
    }

    private void changeEditText(){
        // Writes the tip as paid minus due minus change, unless the tip is hidden or the due
        // amount is negative; then it writes the change as paid minus due minus tip, and only when
        // the current media allows change.
        if ( tipAmount.getVisibility() == View.VISIBLE && !negativeAmount) {
            tipAmount.setText(getValueForEditText(getValueOfIEditTextInDouble(paymentAmountFromUser),
                    getValueOfIEditTextInDouble(cashBackAmount)));
        } else {
            if(currentMedia.isChangePossible()){
                cashBackAmount.setText(getValueForEditText(getValueOfIEditTextInDouble(paymentAmountFromUser),
                        getValueOfIEditTextInDouble(tipAmount)));
            }
        }
    }

    /**
     * Runs after every change to the change field, but not once a server reply has been applied.
     */
    @OnTextChanged(value = R.id.cashBackIn, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void OnTextChangedChangeCashBack() {
        if(ignoreOnTextChanged) {
            return;
        }
        if (validInput(cashBackAmount)) {
            String cashAmountText = cashBackAmount.getText().toString();
            if (cashAmountText.equals("")) {
                cashAmountText = "0";
            }

            double currentAmount = isSeparation ?
                    totalPriceHelper.calculateSplitReceiptPrice() :
                    totalPriceHelper.calculateTotalPrice();

            double totalPrice = Utilities.roundCurrency(currentAmount - getValueOfIEditTextInDouble(paymentAmountFromUser));
            // Because && binds tighter than ||, a non-zero change is reset to the overpayment when
            // nothing was overpaid or when it exceeds the overpayment. Example: due 10, paid 15,
            // typed 7 becomes 5.00. The setText re-enters this handler, which then finds the value
            // equal to the cap and stops.
            if (getDoubleFromString(cashAmountText) != 0
                    && (totalPrice == 0 || -1 * totalPrice < getDoubleFromString(cashAmountText) && totalPrice < 0)) {
                cashBackAmount.setText(utilities.formatPrice(String.valueOf(-1 * totalPrice)));
            }

            // While the user edits the change, the rest of the overpayment goes to the tip: paid
            // 15, due 10, change 3 gives tip 2.00.
            if (cashBackAmount.isFocused() && totalPrice < 0) {
                tipAmount.setText(getValueForEditText(getValueOfIEditTextInDouble(paymentAmountFromUser), getValueOfIEditTextInDouble(cashBackAmount)));
            }
        }
    }

    @OnTextChanged(value = R.id.tipIn, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void OnTextChangeValueOfTipAmount() {
        if(ignoreOnTextChanged) {
            return;
        }
        if (validInput(tipAmount)) {
            String tipAmountText = tipAmount.getText().toString();
            if (tipAmountText.equals("")) {
                tipAmountText = "0";
            }

            double currentAmount = isSeparation ?
                    totalPriceHelper.calculateSplitReceiptPrice() :
                    totalPriceHelper.calculateTotalPrice();

            double totalPrice = Utilities.roundCurrency(currentAmount - getValueOfIEditTextInDouble(paymentAmountFromUser));
            // The local variables shadow the tipAmount and paymentAmount fields, so the field is
            // reached through ChangeTipCalculatorFragment.this. A typed tip raises the paid amount
            // only when it exceeds the current overpayment. Example: due 10, paid 10, tip 2 makes
            // paid 12.00; with paid 15 the sum is 12, so paid is left alone.
            if( tipAmount.isFocused() && getValueOfIEditTextInDouble(tipAmount) > 0) {
                double tipAmount = Utilities.roundCurrency(totalPrice + getValueOfIEditTextInDouble(ChangeTipCalculatorFragment.this.tipAmount));
                double paymentAmount = Utilities.roundCurrency(getValueOfIEditTextInDouble(paymentAmountFromUser) + tipAmount);
                if(paymentAmount > getValueOfIEditTextInDouble(paymentAmountFromUser)) {
                    paymentAmountFromUser.setText(utilities.formatPrice(
                            paymentAmount));
                }
            } else {
                // Without focus, or with a tip of zero or less, the tip is clamped to the
                // overpayment in the same way the change is.
                if (getDoubleFromString(tipAmountText) != 0
                        && (totalPrice == 0 || -1 * totalPrice < getDoubleFromString(tipAmountText) && totalPrice < 0)) {
                    tipAmount.setText(utilities.formatPrice(String.valueOf(-1 * totalPrice)));
                }
            }

            // totalPrice was computed before paid was possibly raised above, so the change is
            // recalculated here only when the customer had already overpaid. Example: paid 15, due
            // 10, tip 2 gives change 3.00.
            if (tipAmount.isFocused() && totalPrice < 0) {
                cashBackAmount.setText(getValueForEditText(getValueOfIEditTextInDouble(paymentAmountFromUser), getValueOfIEditTextInDouble(tipAmount)));
            }
        }
    }

    /**
     * The keyboard's Done action on each of the three amount fields starts the payment and
     * consumes the event; other actions are passed on.
     */
    @OnEditorAction(R.id.paymentValueIn)
    public boolean onEditorActionPaymentValueEnter(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE){
            prepareFinance();
            return true;
        }
        return false;
    }

    @OnEditorAction(R.id.tipIn)
    public boolean onEditorActionTipAmountEnter(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE){
            prepareFinance();
            return true;
        }
        return false;
    }

    @OnEditorAction(R.id.cashBackIn)
    public boolean onEditorActionChangeAmountEnter(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE){
            prepareFinance();
            return true;
        }
        return false;
    }

    /**
     * Runs when the paid field gains or loses focus. Only the first field holding a lone separator
     * or minus is reset, because of the else-if chain; afterwards every empty field becomes zero.
     */
    @OnFocusChange(R.id.paymentValueIn)
    public void onFocusChangePaymentValueIn(){
        if(!validInput(paymentAmountFromUser)){
            paymentAmountFromUser.setText(utilities.formatPrice("0"));
        }
        else if (!validInput(tipAmount)){
            tipAmount.setText(utilities.formatPrice("0"));
        }
        else if (!validInput(cashBackAmount)){
            cashBackAmount.setText(utilities.formatPrice("0"));
        }

        setEditToZero(paymentAmountFromUser);
        setEditToZero(tipAmount);
        setEditToZero(cashBackAmount);

        // The paid field is highlighted while paid does not equal due plus tip plus change.
        if(getPaymentAmount() != 0){
            paymentAmountFromUser.setBackgroundColor(getResources().getColor(R.color.attention));
        }else {
            paymentAmountFromUser.setBackgroundColor(getResources().getColor(R.color.input_grey));
        }

    }

    @OnFocusChange(R.id.tipIn)
    public void onFocusChangeTipValue(){
        if(!validInput(tipAmount)){
            tipAmount.setText(utilities.formatPrice("0"));
        }
        setEditToZero(tipAmount);
    }

    @OnFocusChange(R.id.cashBackIn)
    public void onFocusChangeChangeAmount(){
        if(!validInput(cashBackAmount)){
            cashBackAmount.setText(utilities.formatPrice("0"));
        }
        setEditToZero(cashBackAmount);
    }

    /**
     * Returns paid minus (due plus tip plus change), rounded to currency; zero means the amounts
     * balance. Example: paid 20, due 17.50, tip 1, change 1.50 gives 0.
     */
    private double getPaymentAmount(){
        double paid = getDoubleFromString(paymentAmountFromUser.getText().toString());
        double tip = getDoubleFromString(tipAmount.getText().toString());
        double cashback = getDoubleFromString(cashBackAmount.getText().toString());

        double currentAmount = isSeparation ? totalPriceHelper.calculateSplitReceiptPrice() : totalPriceHelper.calculateTotalPrice();

        return Utilities.roundCurrency(paid - (currentAmount + tip + cashback));

    }

    public void setEditToZero(EditText editText){
        if (editText.getText().toString().equals("")){
            editText.setText(utilities.formatPrice("0"));
        }
    }

    /**
     * A payment is refused with a toast unless the paid text parses, the amounts balance exactly
     * and a media row was loaded.
     */
    public void prepareFinance(){

        if (!validInput(paymentAmountFromUser) || getPaymentAmount() != 0 || currentMedia == null){
            Toast.makeText(getActivity(),getResources().getText(R.string.WRONG_PAYMENT_AMOUNT),Toast.LENGTH_LONG).show();
            return;
        }
        // msgClass must be set before the connection starts, because the connection callback
        // decides from it which message to send.
        msgClass = MCMedia.msgClassName;
        sharedPreferencesManager.saveMediaNo(mediaNoFromMediaStatusDb);

        // Any failure to hide the soft keyboard, for example when no view is attached, is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Throwable e){
            //nothing to hide
        }
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));
        startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);

        // The external payment app is launched after the TCP request has been started.
        if (currentMedia.getEftMedia() >= 1){
            switchToEft();
        }
    }

    public void switchToEft(){
        final String EFT_APP_PACKAGE_NAME = "eu.ccv.payment.engine";

        // Nothing happens if that package has no launch intent, for example when it is not
        // installed; otherwise the bring-to-front flag is saved before the app is started.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(EFT_APP_PACKAGE_NAME);
        if (intent != null){
            SharedPreferencesManager spm = new SharedPreferencesManager(null);
            spm.saveBringAppToFront(true);
            startActivity(intent);
        }
    }

    /**
     * Text of the field parsed with the same language-dependent separator handling as
     * getDoubleFromString.
     */
    private Double getValueOfIEditTextInDouble (EditText editText){
        String s = editText.getText().toString();
        return getDoubleFromString(s);
    }

    /**
     * Returns firstVal minus the due amount minus secondVal, rounded and formatted. Example: paid
     * 20, due 17.50, change 1 gives "1.50" in the current format.
     */
    private String getValueForEditText(double firstVal,double secondVal){
        double currentAmount = isSeparation ? totalPriceHelper.calculateSplitReceiptPrice() : totalPriceHelper.calculateTotalPrice();

        double ret = firstVal - currentAmount - secondVal;
        ret = Utilities.roundCurrency(ret);
        return utilities.formatPrice(Double.toString(ret));
    }

    public void initAllPaymentButtons(){

        halfEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(0.5);
            }
        });

        oneEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(1);
            }
        });

        twoEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(2);
            }
        });

        fiveEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(5);
            }
        });

        tenEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(10);
            }
        });

        twentyEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(20);
            }
        });

        fiftyEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(50);
            }
        });

        hundredEuro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addValueToPayment(100);
            }
        });

    }

    /**
     * Only the focused field receives the value; with no amount field focused, the press does
     * nothing.
     */
    public void addValueToPayment(double amount){
        if (paymentAmountFromUser.isFocused()){
            addAmount(paymentAmountFromUser,amount);
        }else if (cashBackAmount.isFocused()){
            addAmount(cashBackAmount,amount);
        }else if (tipAmount.isFocused()){
            addAmount(tipAmount,amount);
        }
    }
    private void addAmount(EditText editText,double amount){
        if(!validInput(editText)){
            editText.setText(utilities.formatPrice("0"));
        }
        // The && short-circuit means only the paid field uses up the first-change flag. On the
        // first press its preloaded total is replaced: due 17.50, press 20 gives 20.00, then press
        // 5 gives 25.00.
        double currentAmount = editText == paymentAmountFromUser && isFirstChange() ? 0 : getDoubleFromString(editText.getText().toString());
        currentAmount += amount;
        editText.setText(utilities.formatPrice(String.valueOf(currentAmount)));
    }

    /**
     * Rejects a lone separator or minus, which Double.parseDouble cannot parse; an empty text is
     * accepted because getDoubleFromString treats it as zero.
     */
    private boolean validInput(EditText et){
        return !et.getText().toString().equals(".") && !et.getText().toString().equals(",") && !et.getText().toString().equals("-");
    }

    /**
     * Empty text counts as zero. In non-English mode the comma is replaced by a point before
     * parsing, so "12,50" becomes 12.5.
     */
    private double getDoubleFromString(String inputValue){
        if (inputValue.equals("")){
            inputValue = "0";
        }

        if (sharedPreferencesManager.loadLanguage() != LanguageHelper.LANGUAGE_ENGLISH){
            inputValue= inputValue.replaceAll(",", ".");
            return Double.parseDouble(inputValue);
        }else{
            return Double.parseDouble(inputValue);
        }

    }

    private void finishPayment(){

        // The finished navigation type makes onResume close the activity once this screen is
        // resumed without leaveByUser set.
        sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
        sharedPreferencesManager.saveIsTableActive(false);
        // Guest check selection and partial payment state are cleared, so the next payment starts
        // from nothing.
        sharedPreferencesManager.saveSelectedGCNo(0L);
        sharedPreferencesManager.savePartialPayment(0);
        sharedPreferencesManager.savePartialPaymentMedias("");
        disableEditIcon(cashBackAmount);
        disableEditIcon(paymentAmountFromUser);
        disableEditIcon(tipAmount);

        mFinance.setEnabled(false);
        paymentContainer.setVisibility(View.GONE);
    }

    private void bookPlusPrepare(){
        // Only when DbReceipt has unsent entries: a BookPlus request is queued, and
        // onTCPConnectionStatusChanged sends it once the socket connects.
        if (new DbReceipt(getActivity()).getAllNewSend().size() > 0){
            bookingPlus = true;
            msgClass = MCBookPlus.msgClassName;
            startProgressDialogWithText(getResources().getString(R.string.BOOK_PLU));
            startConnection(TCPCommunicator.NORMAL_TIMEOUT);
        }
    }

    private void bookPlus(){
        MCBookPlus bookPlus = new MCBookPlus(getActivity());
        tcpClient.writeToServer(bookPlus.getJsonByte());
    }

    /**
     * Returns true when the reply matches what was entered, so the screen may close; returns false
     * after writing the reply's amounts into the fields for review. With no medias, it is true
     * only when no change was entered, and outside separation mode the activity finishes
     * immediately.
     */
    private boolean setInputFieldsToCorrectAmount(MCMediaReply reply){
        List<PaymentInfo> mediaList = reply.getMedias();
        if(mediaList == null || mediaList.size() == 0){
            if (getDoubleFromString(cashBackAmount.getText().toString()) == 0) {
                if (!isSeparation) {
                    getActivity().finish();
                }
                return true;
            }
            return false;
        }
        // The first media entry is read as the amount paid and the last as the change; when both
        // are equal, which covers a single entry, the change is taken as zero.
        double paid = mediaList.get(0).getAmount();
        double firstCashBack = mediaList.get(mediaList.size() - 1).getAmount();
        if(paid == firstCashBack){
            firstCashBack = 0;
        }

        double tip = getDoubleFromString(tipAmount.getText().toString());
        // A tip carried in the invoice replaces the tip typed by the user.
        if(reply.getInvoice() != null && reply.getInvoice().includesTipDiscount()) {
            tip = reply.getInvoice().getTipAmount();
        }
        // Example: medias 50 and 7.50 with tip 2.50 give a total of 40.
        double total = paid - firstCashBack - tip;

        // With no change and a total equal to the displayed due amount, nothing needs correcting.
        if (firstCashBack == 0 && getDoubleFromString(paymentAmount.getText().toString()) == total) {
            if (!isSeparation) {
                getActivity().finish();
            }
            return true;
        }
        if(reply.getInvoice() == null) {
            sharedPreferencesManager.saveGCTotal(String.valueOf(total));
        }

        // Must precede the setText calls, otherwise the tip and change handlers would clamp the
        // reply's values against the locally computed total.
        ignoreOnTextChanged = true;
        cashBackAmount.setText(utilities.formatPrice(firstCashBack));
        paymentAmountFromUser.setText(utilities.formatPrice(paid));
        paymentAmount.setText(utilities.formatPrice(total));
        tipAmount.setText(utilities.formatPrice(tip));

        return false;
    }

    /**
     * The paid amount is sent only when it differs from the displayed due amount; the tip is
     * always sent.
     */
    private void finance(){
        MCMedia media = new MCMedia(getActivity());
        double userPaid = getDoubleFromString(paymentAmountFromUser.getText().toString());

        double calculatedPayment = getDoubleFromString(paymentAmount.getText().toString());

        if (calculatedPayment != userPaid){
            media.setAmountPayed(userPaid);
        }

        media.setTipAmount(getDoubleFromString(tipAmount.getText().toString()));

        // Marks the request as coming from a receipt when the hosting activity was started with
        // the "ma_receipt_button" extra set to true.
        if (getActivity().getIntent().getBooleanExtra("ma_receipt_button",false)){
            media.setFromReceipt();
        }

        tcpClient.writeToServer(media.getJsonBytes());
    }

    private void showAllCountdownPlus(){
        // Resets the helper's tracking using the unsent receipts; the overbooked error path calls
        // this before asking the helper for the entries to void.
        CountdownBookingHelper cdbh = new CountdownBookingHelper(getActivity());
        cdbh.resetHashMapAfterError(new DbReceipt(getActivity()).getAllNewSend());
    }

    private String getCountdownPlusToVoid(){
        CountdownBookingHelper cdbh = new CountdownBookingHelper(getActivity());
        return cdbh.getAllNegativePlus();
    }

    /**
     * A new non-cancelable dialog is created on the UI thread for each request and replaces the
     * field, so later dismiss calls target the newest one; nothing is shown when the fragment is
     * detached.
     */
    public void startProgressDialogWithText(final String text){
        if (getActivity()!=null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                    progressDialog.setMessage(text);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            });
        }
    }

    private void updateView(){
        double value;
        // After a failed BookPlus reply the old receipt price is shown; otherwise the split or
        // total price, depending on isSeparation.
        if (allPlusBooked) {
            if(isSeparation) {
                value = totalPriceHelper.calculateSplitReceiptPrice();
            } else {
                value = totalPriceHelper.calculateTotalPrice();
            }
        } else {
            value = totalPriceHelper.calculateOldReceiptPrice();
        }

        // Due and paid start equal, so tip and change start at zero.
        String totalPrice = String.valueOf(value);
        paymentAmount.setText(utilities.formatPrice(totalPrice));
        paymentAmountFromUser.setText(utilities.formatPrice(totalPrice));
        if ((tipAmount.getVisibility() == View.VISIBLE)) {
            tipAmount.setText(utilities.formatPrice("0"));
        }
        cashBackAmount.setText(utilities.formatPrice("0"));

        // A negative due amount is paid out as change: value -5 gives paid 0 and change 5.00.
        // Unless a BookPlus reply is still pending, every input and the quick buttons are then
        // hidden or disabled.
        if (getDoubleFromString(paymentAmount.getText().toString()) < 0) {
            negativeAmount = true;
            paymentAmountFromUser.setText(utilities.formatPrice("0"));
            cashBackAmount.setText(utilities.formatPrice(String.valueOf(value * -1)));

            if (!bookingPlus) {
                cashBackAmount.setEnabled(false);
                paymentAmount.setEnabled(false);
                tipAmount.setVisibility(View.GONE);
                paymentAmountFromUser.setVisibility(View.GONE);
                tipTxt.setVisibility(View.GONE);
                paymentAmountFromUserTxt.setVisibility(View.GONE);

                paymentContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    //******************* Special methods for separation  ******************************************
    private void finishSeparation(final MCMediaReply reply) {
        // On success with an attached activity, a reply matching the entered amounts is processed
        // at once; otherwise the up button is shown, processing is deferred to the home action,
        // and the fields are frozen. Error replies, or a detached activity, go straight to
        // processSeparateMediaReply on the calling thread.
        if ((reply.getErrCode() == 0) && (getActivity() != null))
            getActivity().runOnUiThread( () -> {
                if(setInputFieldsToCorrectAmount(reply)) {
                    processSeparateMediaReply(reply);
                } else {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    onBackPressedAction = () -> processSeparateMediaReply(reply);

                    disableEditIcon(cashBackAmount);
                    disableEditIcon(paymentAmountFromUser);
                    disableEditIcon(tipAmount);
                    mFinance.setEnabled(false);
                    paymentContainer.setVisibility(View.GONE);
                    progressDialog.dismiss();
                }
            });
        else
            processSeparateMediaReply(reply);
    }

    // ***************************** TCP-Communication ************************************************
    private void startConnection(int connectionTimeout) {
        // In demo mode no connection is made, so neither request is sent and no TCP callback
        // arrives. Otherwise this fragment is registered as a listener before init, so the
        // connection callback reaches it.
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(),sharedPreferencesManager.loadClientHandlerPort(),connectionTimeout);
        }
     }

    @Override
    public void onTCPErrorRecived(String socketErrorMessage, int socketErrorCode) {
        // The dialog is dismissed before the error dialog is shown.
        progressDialog.dismiss();
        handleErrorMessageNoSeparate(socketErrorMessage,socketErrorCode);
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> messages) {
        // Only the first message is parsed; a null or empty batch just dismisses the progress
        // dialog.
        if (messages != null && messages.size() > 0){

            if (msgClass.equals(MCMedia.msgClassName)){

                 MCMediaReply mediaReply = new MCMediaReply(getActivity()).setJsonString(messages.get(0),isSeparation);

                // In separation mode the reply, error or not, goes to finishSeparation.
                if (isSeparation){

                    finishSeparation(mediaReply);
                    return;
                }

                if (mediaReply.getErrCode() > 0){
                    handleErrorMessageNoSeparate(mediaReply.getErrText(), mediaReply.getErrCode());
                    progressDialog.dismiss();
                    return;
                }

                if (getActivity()!=null){
                    getActivity().runOnUiThread(()->{
                        // When the reply amounts were rewritten, leaveByUser keeps onResume from
                        // closing the screen before the user has seen them.
                        leaveByUser = !setInputFieldsToCorrectAmount(mediaReply);
                        finishPayment();
                        progressDialog.dismiss();
                    });
                }

            }

            else if(msgClass.equals(MCBookPlus.msgClassName)){
                MCBookPlusReply bookPlusReply = new MCBookPlusReply(getActivity()).setJsonString(messages.get(0));
                // Cleared before updateView runs, so a negative total now hides the inputs.
                bookingPlus = false;
                if (bookPlusReply.getErrCode() > 0){
                    handleErrorMessageNoSeparate(bookPlusReply.getErrText(), bookPlusReply.getErrCode());
                    progressDialog.dismiss();
                    // The failed booking makes later updateView calls and menu creation fall back
                    // to the old receipt price and a disabled finance action.
                    allPlusBooked = false;
                }else{
                    if (getActivity() != null){
                        getActivity().runOnUiThread(this::updateView);
                    }
                    progressDialog.dismiss();
                }
            }
        }else
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnected) {
        // Once connected, the message matching msgClass is sent from the UI thread; a disconnect
        // is ignored here.
        if (isConnected) {
            if (getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msgClass.equals(MCMedia.msgClassName)){
                            finance();
                        }
                        else if(msgClass.equals(MCBookPlus.msgClassName)){
                            bookPlus();
                        }
                    }
                });
            }
        }
    }


    /**
     * Shows an error dialog titled with the code. For code 127 it shows the overbooked title and
     * message, followed by the entries returned by getCountdownPlusToVoid, and centers the message
     * text.
     */
    public void handleErrorMessageNoSeparate(final String errText, final int errCode) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    AlertDialog.Builder ad = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    String textMessage = errText;
                    String textTitle = getActivity().getString(R.string.ALERT_ERROR) + " " + errCode;
                    if (errCode == 127) {
                        showAllCountdownPlus();
                        String countdownPlusToVoid = getCountdownPlusToVoid();

                        textTitle = getString(R.string.ALERT_OVERBOOKED_TITLE);
                        textMessage = getString(R.string.ALERT_OVERBOOKED_MESSAGE) + "\n\n" + countdownPlusToVoid;
                    }
                    ad.setTitle(textTitle);
                    ad.setMessage(textMessage);
                    ad.setCancelable(true);
                    ad.setNegativeButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With guest check state set, the guest check is closed after the
                            // error; code 127 additionally finishes the activity.
                            if (sharedPreferencesManager.loadGuestCheckState()) {
                                prepareCloseGCAfterError();
                            }
                            if (errCode == 127) {
                                getActivity().finish();
                            }

                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = ad.create();
                    alertDialog.show();
                    // The message view is looked up only after show(), because AlertDialog creates
                    // its content views when it is shown.
                    if (errCode == 127) {
                        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.CENTER);
                    }
                }
            });
    }

}
