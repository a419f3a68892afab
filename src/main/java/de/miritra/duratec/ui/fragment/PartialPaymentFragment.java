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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;
import butterknife.OnTouch;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.PaymentInfo;
import de.miritra.duratec.entity.msgclass.MCBookPlus;
import de.miritra.duratec.entity.msgclass.MCBookPlusReply;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.ui.activity.PartialPaymentActivity;
import de.miritra.duratec.ui.adapter.PartialPaymentListAdapter;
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

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PartialPaymentFragment extends BaseSeparateFragment implements TCPListener {

	/**
	 * Key name only.
	 */
	private static final String EXTRA_NAVIGATION_START = "navigation";

	@BindView(R.id.acceptPayment) FloatingActionButton acceptPayment;
	@BindView(R.id.selectMedias) Spinner selectMedia;

	@BindView(R.id.partialPaymentTxt) TextView partialPaymentTxt; //Show only if partial payment is done
	@BindView(R.id.paidMediaList) RecyclerView paidMedia;
	private PartialPaymentListAdapter partialPaymentListAdapter;
	@BindView(R.id.amountToPayTxt) TextView amountToPayTxt;
	@BindView(R.id.paymentAmount) EditText totalPaymentAmount;

	@BindView(R.id.paymentValueIn) EditText paymentValue;
	@BindView(R.id.paymentLeftIn) EditText paymentLeft;
	@BindView(R.id.paymentLeftTxt) TextView paymentLeftText;
	@BindView(R.id.tipIn) EditText tipInput;
	@BindView(R.id.tipTxt) TextView tipTxt;
	@BindView(R.id.cashBackIn) EditText cashBackInput;
	@BindView(R.id.cashBackTxt) TextView cashBackTxt;

	@BindView(R.id.selectMediasArrowDown) ImageView selectMediasArrowDown;
	@BindView(R.id.partialPaymentScrollView) ScrollView scrollView;

	@BindView(R.id.paymentValueTxt) TextView paymentValueTxt;
	@BindView(R.id.mediaTxt) TextView selectMediasTxt;

	//The bottom lines for quick selection of the price
	@BindView(R.id.commonPayments) TableLayout commonMoneyInputs; //This is the parent element of the button rows
	@BindView(R.id.halfEuroBtn) Button halfEuro;
	@BindView(R.id.oneEuroBtn) Button oneEuro;
	@BindView(R.id.twoEuroBtn) Button twoEuro;
	@BindView(R.id.fiveEuroBtn) Button fiveEuro;
	@BindView(R.id.tenEuroBtn) Button tenEuro;
	@BindView(R.id.twentyEuroBtn) Button twentyEuro;
	@BindView(R.id.fiftyEuroBtn) Button fiftyEuro;
	@BindView(R.id.hundredEuroBtn) Button hundredEuro;

	/**
	 * Set once the payment is finished, and the quick buttons stay hidden from then on.
	 */
	boolean readonly;
	private MenuItem mFinance;

	private Gson gson = new Gson();

	private TCPCommunicator tcpClient;

	private List<PaymentInfo> mFinalizedMedia;

	/**
	 * The remaining price, after payments already made are subtracted.
	 */
	private double totalPriceToPay;

	private TotalPriceHelper mPriceHelper;
	private HashMap<String, Integer> mapMediaName = new HashMap<>();
	private char seperator;

	private boolean isSeparation;
	private double amountForSeparatPartialPayment;

	/**
	 * The request in flight; it selects both what is sent on connect and how the reply is parsed.
	 */
	private String msgClass;

	private Utilities utilities;

	private boolean allBookedPlus = true;

	/**
	 * Set only when a separation reply is deferred behind the change screen.
	 */
	private Runnable onBackPressedAction;

	public static PartialPaymentFragment newInstance() {
		return new PartialPaymentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			AppTracking.getInstance().trackRestoreFragment(this);
		}

		OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back is only passed on when no partial payment is active. The callback disables
				// itself first so the activity's back handling does not land here again.
				if (onBackPressed()) {
					this.setEnabled(false);
					getActivity().onBackPressed();
				}
			}
		};

		requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partialpayment, container, false);
		ButterKnife.bind(this, view);

		//Set drawableEnd
		VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getActivity().getResources(),R.drawable.ic_icons8_edit, paymentValue.getContext().getTheme());
		// Relative drawables need API 17, and below it the fields get no edit icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			paymentValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, vectorDrawable, null);
			tipInput.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, vectorDrawable, null);
			cashBackInput.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, vectorDrawable, null);
		}

		isSeparation = getArguments().getBoolean("SEPARATE") || sharedPreferencesManager.loadSeparate() == 1;

		// Pending book plus messages are sent first, and their reply recalculates the price to
		// pay.
		bookPlusPrepare(); //Sends pending Book Plus messages before the payment

		//<SETTINGS>
		//Depending on the language, the input field accepts either , or . as decimal separator
		if (sharedPreferencesManager.loadLanguage() == LanguageHelper.LANGUAGE_ENGLISH) {
			seperator = '.';
		} else {
			seperator = ',';
		}

		setHasOptionsMenu(true);
		mPriceHelper = new TotalPriceHelper(getActivity());
		utilities = new Utilities(getActivity());

		// The separator must already be set here, since the key listener and filter capture it.
		setupEditFields(paymentValue);
		setupEditFields(tipInput);
		setupEditFields(cashBackInput);
		//</SETTINGS>

		//The acceptPayment button is hidden
		acceptPayment.setVisibility(View.GONE);

		getAllMediasWithPartialPayment();

		// This must stay before setTextForPaying, which iterates this list when working out the
		// remaining price.
		mFinalizedMedia = getMediasOnGC();

		//<TEXT FILL>
		setTextForPaying();
		//</TEXT FILL>
		//need to set to empty strings by default in order to it works well further
		tipInput.setText("");
		cashBackInput.setText("");

		if (!sharedPreferencesManager.loadTipCalculatorState()
				|| !sharedPreferencesManager.loadOperatorPermissionDiscount()
				|| !sharedPreferencesManager.loadIsTipAllowed()) {
			// Cash back cannot be edited unless the tip calculator, discount permission and tip
			// allowance are all on.
			disableEditIcon(cashBackInput);
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		paidMedia.setLayoutManager(linearLayoutManager);
		paidMedia.setItemAnimator(null); //Disable the move animation if a item is changed
		partialPaymentListAdapter = new PartialPaymentListAdapter(getActivity(), mFinalizedMedia);
		paidMedia.setAdapter(partialPaymentListAdapter);

		if (sharedPreferencesManager.loadSeparate() == 1) {
			// The amount falls back in turn from the intent extra, to the split receipt price, to
			// the saved separate value. Each step is only tried while the amount is still 0.
			amountForSeparatPartialPayment = getActivity().getIntent().getDoubleExtra("AMOUNT_TO_PAY", 0f);
			//If no price was send on calling the activity, get the price from database
			if (amountForSeparatPartialPayment == 0) {
				amountForSeparatPartialPayment = mPriceHelper.calculateSplitReceiptPrice();
			}

			if(amountForSeparatPartialPayment == 0) //Fall back to the saved separate value
			{
				amountForSeparatPartialPayment = Double.parseDouble(sharedPreferencesManager.loadSeparateValueInPartialPayment());
			}

			setUpSeparatePayment(amountForSeparatPartialPayment);
			getActivity().setTitle(R.string.TABLE_SPLIT_SEPARATE);
		}
		initAllPaymentButtons();
		return view;
	}

	private void setUpSeparatePayment(double paidAmount) {
		// A zero amount leaves the total already written by setTextForPaying.
		if (paidAmount != 0) {
			//Display the amount that has to be paid
			totalPaymentAmount.setText(utilities.formatPrice(String.valueOf(paidAmount)));
		}
	}

	private void setupEditFields(EditText elem) {
		// Only digits and the language's separator can be typed, with no minus sign, so amounts
		// entered by keyboard are never negative.
		elem.setKeyListener(DigitsKeyListener.getInstance("0123456789" + seperator));
		elem.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(seperator) });
	}

	private void disableEditIcon(EditText field) {
		field.setEnabled(false);
		field.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		field.setPadding(0, 0, 0, 0);
	}

	//Sends Book Plus messages if there are receipts not yet sent
	private void bookPlusPrepare() {
		if (new DbReceipt(getActivity()).getAllNewSend().size() > 0) {
			msgClass = MCBookPlus.msgClassName;
			startProgressDialogWithText(getResources().getString(R.string.BOOK_PLU));
			startConnection(TCPCommunicator.NORMAL_TIMEOUT);
		}
	}

	private void bookPlus() {
		MCBookPlus bookPlus = new MCBookPlus(getActivity());
		tcpClient.writeToServer(bookPlus.getJsonByte());
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_change_tip, menu);
		mFinance = menu.findItem(R.id.financeButton);
		mFinance.setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.financeButton:
				prepareFinance();
				return true;
			case android.R.id.home:
				// After a separation with change, home runs the deferred reply processing instead
				// of closing.
				if (onBackPressedAction == null) {
					getActivity().onBackPressed();
				} else {
					onBackPressedAction.run();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@OnTextChanged(value = R.id.paymentValueIn, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	public void OnTextChangePaymentValueIn() {
		if (paymentValue.hasFocus()) {
			double paymentValue = getDoubleFromString(this.paymentValue.getText().toString());
			onPaymentValueChanged(paymentValue, false);
			hideShowInputFields();
		}
	}

	@OnTextChanged(value = R.id.tipIn, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	public void OnTextChangeTipIn() {
		if (tipInput.hasFocus()) {
			double tipValue = getDoubleFromString(this.tipInput.getText().toString());
			onTipValueChanged(tipValue, false);
			hideShowInputFields();
		}
	}

	@OnTextChanged(value = R.id.cashBackIn, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	public void OnTextChangeCashBackIn() {
		if (cashBackInput.hasFocus()) {
			double cashBackValue = getDoubleFromString(this.cashBackInput.getText().toString());
			onCashBackValueChanged(cashBackValue, false);
			hideShowInputFields();
		}
	}

	@OnFocusChange({R.id.paymentValueIn, R.id.tipIn, R.id.cashBackIn})
	public void onFocusChanged(View v, boolean hasFocus) {
		ConstraintLayout.LayoutParams scrollViewParams = (ConstraintLayout.LayoutParams) scrollView.getLayoutParams();
		// Quick buttons appear only while a field has focus and the payment is not finished. The
		// scroll view is then anchored above them; -1 clears the other constraint.
		if (hasFocus && !readonly) {
			commonMoneyInputs.setVisibility(View.VISIBLE);
			scrollViewParams.bottomToBottom = -1;
			scrollViewParams.bottomToTop = commonMoneyInputs.getId();
		} else {
			commonMoneyInputs.setVisibility(View.GONE);
			scrollViewParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
			scrollViewParams.bottomToTop = -1;

		}
		// The layout params were changed in place, so a new layout is requested.
		scrollView.requestLayout();
		if (hasFocus) {
			scrollToEnd();
		}
	}

	@OnEditorAction({R.id.paymentValueIn, R.id.tipIn, R.id.cashBackIn})
	public boolean onEditorActionPaymentValueEnter(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			hideKeyboardAndClearFocus();
			// Returning true consumes the done action after the keyboard is closed.
			return true;
		}
		return false;
	}

	@OnTouch(R.id.selectMedias)
	public boolean onSelectMediasClicked() {
		hideKeyboardAndClearFocus();
		// Returning false lets the spinner still handle the touch.
		return false;
	}

	public void onMediaSelected() {
		// Adding 0 re-runs the limits with the current payment against the newly selected medium's
		// change and tip rules.
		onPaymentValueChanged(0, true);
		hideShowInputFields();
	}

	private void getAllMediasWithPartialPayment() {
		List<MediaStatus> allmedia = new DbMediaStatus(getActivity()).getAll();
		List<String> allMediaName = new ArrayList<>();

		for (MediaStatus media : allmedia) {
			if(media.getPartialPaymentAllowed() == 1) {
				allMediaName.add(media.getName());
			}
			// The map keeps every medium by name, including those not offered in the spinner.
			mapMediaName.put(media.getName(), media.getNo());
		}

		fillSpinnerWithMedias(allMediaName);
	}

	//All medias already paid are stored within the shared preferences to be able to show the payments within partial payment if the payment is continued after a fragment/activity change
	private List<PaymentInfo> getMediasOnGC() {
		//Start with an empty list so the partial payments on the GC can be added
		List<PaymentInfo> list = new ArrayList<PaymentInfo>() {
		};

		String savedMedia = sharedPreferencesManager.loadPartialPaymentMedias();

		// An empty string or "null" leaves an empty list.
		if (!savedMedia.equals("") && !savedMedia.equals("null")) {
			Type type = new TypeToken<List<PaymentInfo>>() {
			}.getType();
			list = gson.fromJson(savedMedia, type);
		}

		return list;
	}

	//Converts any string price to double
	private double getDoubleFromString(String strValue) {
		double value;
		if ((strValue == null) || strValue.isEmpty()) {
			value = 0.0;
		} else {
			strValue = strValue.replaceAll(",", ".");
			try {
				// Commas become dots and the value is cut, not rounded, to two decimals, so
				// "12,349" gives 12.34. Empty, null or unparsable text such as a lone "." or ","
				// gives 0.0.
				value = new BigDecimal(strValue).setScale(2, RoundingMode.DOWN).doubleValue();
			} catch (NumberFormatException e) {
				value = 0.0;
			}
		}
		return value;
	}

	private void fillSpinnerWithMedias(List<String> allMediaName) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_media, allMediaName);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectMedia.setAdapter(dataAdapter);
	}

	private boolean validInput() {
		// Rejects an empty field or a lone separator.
		return !paymentValue.getText().toString().equals("") && !paymentValue.getText().toString().equals(".") && !paymentValue.getText().toString().equals(",");
	}

//---------------------EVENT-LISTENER------------------

	//The quick selection buttons add their value to the focused input field
	public void initAllPaymentButtons() {
		halfEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(0.5);
			}
		});
		oneEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(1.00);
			}
		});
		twoEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(2.00);
			}
		});
		fiveEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(5.00);
			}
		});
		tenEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(10.00);
			}
		});
		twentyEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(20.00);
			}
		});
		fiftyEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(50.00);
			}
		});
		hundredEuro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAddValuePressed(100.00);
			}
		});
	}

//-----------------TEXTFIELDS----------------------

	private void setTextForPaying() {
		getPriceToPay();

		totalPaymentAmount.setText(utilities.formatPrice(String.valueOf(totalPriceToPay)));
		//In case no payment was done the field is empty so the remaining amount to pay is always needed for calculations
		paymentLeft.setText(utilities.formatPrice(String.valueOf(totalPriceToPay)));

		if (sharedPreferencesManager.loadPartialPayment() == 1) //If partial payment was done, additional information must be shown
		{
			// With a partial payment active, the field is prefilled with the remaining amount, and
			// up navigation is hidden.
			paymentValue.setText(utilities.formatPrice(String.valueOf(totalPriceToPay)));
			((PartialPaymentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

			paidMedia.setVisibility(View.VISIBLE); //Media that are already payed
			partialPaymentTxt.setVisibility(View.VISIBLE);
		} else {
			//paymentValue User input
			paymentValue.setText(utilities.formatPrice(String.valueOf(0)));
		}
	}

	//Calculate the price that have to be paid for GC/Table
	private void getPriceToPay() {
		// mFinalizedMedia must already be loaded before this runs, because its payments are
		// subtracted below.
		if (isSeparation) {
			//On separation only the price of the article collection needs to be calculated
			if (sharedPreferencesManager.loadSeparateInvoiceTotal() == null) {
				totalPriceToPay = mPriceHelper.calculateSplitReceiptPrice();
			} else //If a invoice total was saved on calling the activity, this price is used
			{
				totalPriceToPay = Double.parseDouble(sharedPreferencesManager.loadSeparateInvoiceTotal()); //the invoice total is temporarily saved in shared preference
			}
		} else {
			totalPriceToPay = mPriceHelper.calculateTotalPrice();
		}

		//Fall back to the saved separate value if no price was calculated
		if (isSeparation && totalPriceToPay == 0)
			totalPriceToPay = Double.parseDouble(sharedPreferencesManager.loadSeparateValueInPartialPayment());
		else if (mFinalizedMedia.size() > 0) {
			//If partial payment was done and some medias were paid, the price is calculated with the price to pay - add up all payments that are already done
			for (PaymentInfo info : mFinalizedMedia) {
				// Each amount already paid is taken off the total and the result is rounded every
				// step. For a total of 50 with payments of 20 and 10.50, the remaining price is
				// 19.50. This also runs on separation whenever a non-zero price was found.
				totalPriceToPay = Utilities.roundCurrency(totalPriceToPay - info.getAmount());
			}
		}
	}

//------------FOR OTHERS------------

	public boolean onBackPressed() {
		// Back is blocked while a partial payment is stored as active, so an open payment is not
		// left half done.
		return sharedPreferencesManager.loadPartialPayment() != 1;
	}

	private void onPaymentValueChanged(double value, boolean setValue) {
		double paymentAmount;
		if (setValue) {
			// Quick buttons add to the current value rather than replace it, so 12.50 plus the
			// five button gives 17.50.
			double currentPaymentAmount = getDoubleFromString(paymentValue.getText().toString());
			paymentAmount = currentPaymentAmount + value;
		} else
			paymentAmount = value;
		// Without change, a payment above the remaining price is capped to it. Tip and cash back
		// are cleared and nothing is left to pay.
		if ((paymentAmount > totalPriceToPay) && !isChangePossible()) { //Check the max value to pay to limit input
			paymentValue.setText(utilities.formatPrice(String.valueOf(totalPriceToPay)));
			tipInput.setText("");
			cashBackInput.setText("");
			paymentLeft.setText(utilities.formatPrice(String.valueOf(0.0)));
			return;
		}
		if (paymentAmount <= totalPriceToPay) { // Payment is less than total
			tipInput.setText(""); //If payment is changed tipInput should be reset to 0
			cashBackInput.setText(""); //If payment is changed cashBackInput should be reset to 0
			paymentLeft.setText(utilities.formatPrice(String.valueOf(totalPriceToPay - paymentAmount))); //Set left payment to actual value minus new payment amound

		} else { // Payment is more than total
			double tipAmount = getDoubleFromString(tipInput.getText().toString()); //Get actual value of tip
			double cashBackAmount;
			if (isTipPossible()) { //Check if tipCalculator is active
				// With the tip calculator active, the whole overpayment becomes tip. For a price
				// of 20 and a payment of 25, the tip is 5 and the cash back is 0.
				tipAmount = Math.max(paymentAmount - totalPriceToPay, 0);//adjust tip
				tipInput.setText(utilities.formatPrice(String.valueOf(tipAmount)));
			}
			// Without a tip, the tip field holds whatever was typed there (0 when empty), so a
			// payment of 25 on 20 gives a cash back of 5.
			cashBackAmount = Math.max(paymentAmount - totalPriceToPay - tipAmount, 0);//adjust cashBack
			cashBackInput.setText(utilities.formatPrice(String.valueOf(cashBackAmount)));
		}
		//Avoid setting the value to avoid loops of onTextChanged
		if (paymentAmount != getDoubleFromString(paymentValue.getText().toString())) {
			paymentValue.setText(utilities.formatPrice(String.valueOf(paymentAmount)));
		}
	}

	private void onTipValueChanged(double value, boolean setValue) {
		double tipAmount = getDoubleFromString(tipInput.getText().toString());
		double paymentAmount = getDoubleFromString(paymentValue.getText().toString());
		if (setValue) tipAmount += value;
		if (paymentAmount < tipAmount + totalPriceToPay) { //Ensure that the total payment does not go above sumToPay
			// The tip is clamped to the overpayment, and the cash back takes the rest. For a price
			// of 20 and a payment of 25, a typed tip of 7 becomes 5 with cash back 0, while a tip
			// of 2 leaves cash back 3.
			tipAmount = Math.max(paymentAmount - totalPriceToPay, 0);
		}
		double cashBackAmount = Math.max(paymentAmount - totalPriceToPay - tipAmount, 0);
		cashBackInput.setText(utilities.formatPrice(String.valueOf(cashBackAmount)));
		//Avoid setting the value to avoid loops of onTextChanged
		if (tipAmount != getDoubleFromString(tipInput.getText().toString())) {
			tipInput.setText(utilities.formatPrice(String.valueOf(tipAmount)));
		}
	}

	private void onCashBackValueChanged(double value, boolean setValue) {
		double paymentAmount = getDoubleFromString(paymentValue.getText().toString());
		double cashBackAmount = getDoubleFromString(cashBackInput.getText().toString());
		if (setValue) cashBackAmount += value;
		if (paymentAmount < cashBackAmount + totalPriceToPay) {//Ensure that the total payment does not go above sumToPay
			// The mirror of onTipValueChanged: the cash back is clamped to the overpayment, and
			// the tip gets what is left.
			cashBackAmount = Math.max(paymentAmount - totalPriceToPay, 0);
		}
		double tipAmount = Math.max(paymentAmount - totalPriceToPay - cashBackAmount, 0);
		tipInput.setText(utilities.formatPrice(String.valueOf(tipAmount)));
		//Avoid setting the value to avoid loops of onTextChanged
		if (cashBackAmount != getDoubleFromString(cashBackInput.getText().toString())) {
			cashBackInput.setText(utilities.formatPrice(String.valueOf(cashBackAmount)));
		}
	}

	private void hideShowInputFields() {
		double paymentAmount = getDoubleFromString(paymentValue.getText().toString());
		boolean showTip = isTipPossible();
		boolean showCashBack = isChangePossible();
		// Tip and cash back only show when the payment exceeds the price and the medium gives
		// change.
		if (paymentAmount <= totalPriceToPay || !showCashBack) { //Sum to pay is not exceeded, hide tipInput and cashBackInput
			tipTxt.setVisibility(View.GONE);
			tipInput.setVisibility(View.GONE);
			cashBackInput.setVisibility(View.GONE);
			cashBackTxt.setVisibility(View.GONE);

			// The remaining amount comes back into view only when not separating.
			if (sharedPreferencesManager.loadSeparate() == 0) {
				paymentLeft.setVisibility(View.VISIBLE);
				paymentLeftText.setVisibility(View.VISIBLE);
			}
			//Input payment amount is bigger -> display only the fields that are needed
		} else { //Hide field for payment left
			paymentLeft.setVisibility(View.GONE);
			paymentLeftText.setVisibility(View.GONE);

			cashBackInput.setVisibility(View.VISIBLE);
			cashBackTxt.setVisibility(View.VISIBLE);
			if (showTip) { //Handle visibility of tipInput
				tipTxt.setVisibility(View.VISIBLE);
				tipInput.setVisibility(View.VISIBLE);
				// Cash back is only editable alongside a tip. Otherwise it is derived from the
				// payment.
				cashBackInput.setEnabled(true);
			} else {
				cashBackInput.setEnabled(false);
				tipTxt.setVisibility(View.GONE);
				tipInput.setVisibility(View.GONE);
			}
		}
		if (commonMoneyInputs.getVisibility() == View.VISIBLE) {
			scrollToEnd();
		}
	}

	public void handleAddValuePressed(double value) {
		// The amount goes to whichever of the three fields has focus. With none focused, the
		// button does nothing.
		View activeInput = getActivity().getCurrentFocus();
		if (activeInput == paymentValue) {
			onPaymentValueChanged(value, true);
		} else if (activeInput == tipInput) {
			onTipValueChanged(value, true);
		} else if (activeInput == cashBackInput) {
			onCashBackValueChanged(value, true);
		}
	}

//Prepare for and send FINANCE (to COM) if the accept payment button was clicked

	@OnClick(R.id.acceptPayment)
	public void OnClickFinalizeMedia() {
		prepareFinance();
	}

	public void prepareFinance() {
		double paymentAmount = getDoubleFromString(paymentValue.getText().toString());
		double cashBackAmount = getDoubleFromString(cashBackInput.getText().toString());
		double tipAmount = getDoubleFromString(tipInput.getText().toString());

		DbMediaStatus mediaStatus = new DbMediaStatus(getActivity());

		double amountToPay = totalPriceToPay + tipAmount + cashBackAmount;

		// Accepted when the payment is at least 0.01 and either stays within the remaining price,
		// or the medium gives change and the payment equals price + tip + cash back within 0.001.
		// With a price of 20, tip 2 and cash back 3, a payment of 25 passes, but 26 does not.
		if (validInput() && paymentAmount >= 0.01 && tipAmount >= 0 && cashBackAmount >= 0 // amounts are valid
				&& ((paymentAmount <= totalPriceToPay // we have less left to pay
				|| (isChangePossible() && Math.abs(amountToPay - paymentAmount) < 0.001)))) { // or we "prepay" with the exact amount ment to be paid

			//Handle input in case the user does not use softinput keyboard
			paymentValue.setText(utilities.formatPrice(String.valueOf(paymentAmount)));
			cashBackInput.setText(utilities.formatPrice(String.valueOf(cashBackAmount)));
			tipInput.setText(utilities.formatPrice(String.valueOf(tipAmount)));
			hideKeyboardAndClearFocus();

			msgClass = MCMedia.msgClassName;
			sharedPreferencesManager.saveMediaNo(mapMediaName.get(selectMedia.getSelectedItem().toString()));
			startProgressDialogWithText( getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));

			// For EFT media, the payment application is brought to the front before the connection
			// starts.
			if(mediaStatus.getOne(mapMediaName.get(selectMedia.getSelectedItem())).getEftMedia() >= 1){
				switchToEft();
			}
			// The finance request gets a longer timeout than the book plus request.
			startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
		} else {
			handleErrorMessageNoSeparate(getActivity().getResources().getString(R.string.ALERT_INVALID_PARTIAL_PAYMENT_AMOUNT), 5000);
		}
	}

	//Brings the EFT payment application to the front if it is installed
	public void switchToEft() {
		Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("eu.ccv.payment.engine");
		// If the package has no launch intent, nothing happens and the flag is not saved.
		if (launchIntent != null) {
			new SharedPreferencesManager(null).saveBringAppToFront(true);
			startActivity(launchIntent);
		}
	}

	private void finishSeparation(MCMediaReply mediaReply) {
		if(finishPartialPayment(mediaReply)) {
			((PartialPaymentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.processSeparateMediaReply(mediaReply);
		}
		else
		{
			// The change screen stays open, and the separation reply is only processed when the
			// user presses home.
			onBackPressedAction = () -> {
				this.processSeparateMediaReply(mediaReply);
			};
			progressDialog.dismiss();
		}
	}

	//Sends the current payment as partial payment (MCMedia)
	private void finance() {
		MCMedia media = new MCMedia(getActivity());
		media.setAmountPayed(getDoubleFromString(paymentValue.getText().toString()));
		media.setTipAmount(getDoubleFromString(tipInput.getText().toString()));
		media.setPartialPayment(1);
		tcpClient.writeToServer(media.getJsonBytes());
	}

	private void addMediaToPreferences(MCMediaReply mediaReply) {
		//Final media is the complete list of all medias bought after every sending of currently paid media -> replace old list and store the return media list from server within shared preferences
		mFinalizedMedia.clear();
		mFinalizedMedia.addAll(mediaReply.getMedias());

		String finishedMedia = gson.toJson(mFinalizedMedia);
		sharedPreferencesManager.savePartialPayment(1); //Payment not completed yet, mark partial payment as active
		sharedPreferencesManager.savePartialPaymentMedias(finishedMedia); //Save all medias that were already paid within shared preferences
		sharedPreferencesManager.saveIsTableActive(true);
	}

	private boolean finishPartialPayment(MCMediaReply mediaReply) {
		if(!isSeparation)
		{
			sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
			sharedPreferencesManager.saveIsTableActive(false);
			sharedPreferencesManager.saveSelectedGCNo(0); //Reset the selected GC
		}

		if (mediaReply.getEcrState() != null && !mediaReply.getEcrState().isReceiptOpen()) {
			sharedPreferencesManager.saveIsTableActive(false);
			sharedPreferencesManager.saveSelectedGCNo(0); //Receipt is closed - reset the selected GC
		}

		// Partial payment state is cleared on every finished payment, whether or not change is
		// shown.
		sharedPreferencesManager.savePartialPayment(0);
		sharedPreferencesManager.saveSeparateValueInPartialPayment(Double.valueOf(0));
		sharedPreferencesManager.savePartialPaymentMedias(""); //Remove all remaining medias so a new GC starts without partial payments

		// Keeps the quick buttons hidden on later focus changes.
		readonly = true;
		commonMoneyInputs.setVisibility(View.GONE);


		//If the reply holds two more medias than before, the last one is the change the user has to get now
		if (isChangePossible() && mediaReply.getMedias().size() - mFinalizedMedia.size() == 2) {
			// A reply holding exactly two more media than the stored list means the last one is
			// the change to hand out. With one payment stored, a reply of three media shows the
			// third as cash back. The count is compared before mFinalizedMedia is refilled.
			PaymentInfo lastMedia = mediaReply.getMedias().remove(mediaReply.getMedias().size() - 1);
			cashBackInput.setText(utilities.formatPrice(String.valueOf(lastMedia.getAmount())));

			((PartialPaymentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			paidMedia.setVisibility(View.VISIBLE); //Media that are already payed
			partialPaymentTxt.setVisibility(View.VISIBLE);
			mFinalizedMedia.clear();
			mFinalizedMedia.addAll(mediaReply.getMedias());
			//Notify the adapter that an new amount has to be added
			partialPaymentListAdapter.notifyItemInserted(mFinalizedMedia.size() - 1);

			//Hide spinner and paymentValue
			paymentValue.setVisibility(View.GONE);
			selectMedia.setVisibility(View.GONE);
			selectMediasTxt.setVisibility(View.GONE);
			selectMediasArrowDown.setVisibility(View.GONE);
			//Hide header fields
			amountToPayTxt.setVisibility(View.GONE);
			totalPaymentAmount.setVisibility(View.GONE);
			paymentValue.setVisibility(View.GONE);
			paymentValueTxt.setVisibility(View.GONE);
			paymentLeft.setVisibility(View.GONE);
			paymentLeftText.setVisibility(View.GONE);
			tipTxt.setVisibility(View.GONE);
			tipInput.setVisibility(View.GONE);
			//Show cashback
			cashBackTxt.setVisibility(View.VISIBLE);
			cashBackInput.setVisibility(View.VISIBLE);

			((ConstraintLayout.LayoutParams)cashBackTxt.getLayoutParams()).topToBottom = paidMedia.getId();
			cashBackTxt.requestLayout();


			cashBackInput.setEnabled(false);
			disableEditIcon(cashBackInput);
			mFinance.setVisible(false);

			// Returning false tells finishSeparation that the change screen is showing, so the
			// reply is processed later.
			return false;
		} else {
			if(!isSeparation) //Without separation the payment is done and the activity is closed
				getActivity().finish();
		}
		return true;
	}

	private void showAllCountdownPlus() {
		//Reset all book plus counters after error 127
		CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());
		countdownBookingHelper.resetHashMapAfterError(new DbReceipt(getActivity()).getAllNewSend());
	}

	//Returns the negative Book Plus counters as text
	private String getCountdownPlusToVoid() {
		CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());
		return countdownBookingHelper.getAllNegativePlus();
	}

//-------------TCPCLIENT STARTUP------------------

	private void startConnection(int timeoutPeriod) {
		if (!sharedPreferencesManager.loadIsDemoModeActive()) {
			// In demo mode no client is created and no message is sent.
			tcpClient = TCPCommunicator.getInstance();
			tcpClient.addListener(this);
			tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), timeoutPeriod);
		}
	}

//------------TCPLISTENER---------------

	public void startProgressDialogWithText(String text) {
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

	@Override
	public void onTCPErrorRecived(String error, int errorCode) {
		progressDialog.dismiss();
		handleErrorMessageNoSeparate(error, errorCode);
	}

	@Override
	public void onTCPMessageRecieved(ArrayList<String> recievedJSON) {
		if (recievedJSON == null || recievedJSON.size() == 0) { //TCPClient recieved no data
			progressDialog.dismiss();
			return;
		}

		// msgClass holds the request last sent, and it decides how the first received element is
		// parsed.
		if (msgClass.equals(MCMedia.msgClassName)) { //After send MCMedias
			final MCMediaReply mediaReply = new MCMediaReply(getActivity()).setJsonString(recievedJSON.get(0), isSeparation);

			if (mediaReply.getErrCode() > 0) {
				handleErrorMessageNoSeparate(mediaReply.getErrText(), mediaReply.getErrCode());
				progressDialog.dismiss();
				return;
			}

			if(getActivity() == null)
				return;

			// A non-zero amount still to pay means more partial payments are needed.
			if (mediaReply.getAmountToPay() != 0) { //Payment was not completed yet
				getActivity().runOnUiThread(() -> {
					//Save the current total amount to pay in shared prefences to ensure a restore of the transaction is working
					if(isSeparation)
						sharedPreferencesManager.saveSeparateValueInPartialPayment(totalPriceToPay);
					// The same list instance given to the adapter is refilled here, not
					// reassigned.
					addMediaToPreferences(mediaReply);

					//InsertItem() is needed to only refresh the lastItem
					partialPaymentListAdapter.notifyItemInserted(mFinalizedMedia.size() - 1);

					setTextForPaying();
					tipInput.setText("");
					cashBackInput.setText("");
					hideShowInputFields();
					progressDialog.dismiss();
				});
			}
			else //Payment is finished
			{
				if(isSeparation) {
					getActivity().runOnUiThread(() -> {
						finishSeparation(mediaReply);
					});
				}else {
					getActivity().runOnUiThread(() -> {
						finishPartialPayment(mediaReply);
					});
					progressDialog.dismiss();
				}
			}
		} else if(msgClass.equals(MCBookPlus.msgClassName)) {
			MCBookPlusReply bookPlusReply = new MCBookPlusReply(MainApplication.getMainApplicationContext()).setJsonString(recievedJSON.get(0));
			if (bookPlusReply.getErrCode() > 0) {
				handleErrorMessageNoSeparate(bookPlusReply.getErrText(), bookPlusReply.getErrCode());
				progressDialog.dismiss();
				return;
			}

			//After book plus the price to pay is calculated again
			if(getActivity() != null)
				getActivity().runOnUiThread(this::setTextForPaying);
			progressDialog.dismiss();
		}
	}

	//After connection is established the actual message is send to server
	@Override
	public void onTCPConnectionStatusChanged(boolean state) {
		if (state && getActivity() != null) {
			this.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Messages are only written once the connection reports it is up, and msgClass
					// picks which one.
					if(msgClass.equals(MCMedia.msgClassName)) {
						finance();
					}
					else if(msgClass.equals(MCBookPlus.msgClassName)) {
						bookPlus();
					}
				}
			});
		}
	}

//---------------HELPER----------------

	public void handleErrorMessageNoSeparate(final String errText, final int errorCode) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogAndroid);

					builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errorCode);
					String message = errText;
					// Error 127 resets the countdown counters, lists the negative ones and closes
					// the activity on OK.
					if (errorCode == 127) //Error for overbooked countdown plus
					{
						showAllCountdownPlus();
						String negativCountdownPlus = getCountdownPlusToVoid();
						builder.setTitle(getString(R.string.ALERT_OVERBOOKED_TITLE));
						message = getString(R.string.ALERT_OVERBOOKED_MESSAGE) + "\n\n" + negativCountdownPlus;
					}

					builder.setMessage(message);
					builder.setCancelable(true);
					builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(sharedPreferencesManager.loadGuestCheckState())
								prepareCloseGCAfterError();
							if (errorCode == 127) { //Close the activity on overbooked countdown plus
								getActivity().finish();
							}
							dialog.cancel();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
					if (errorCode == 127) ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				}
			});
		}
	}

	private boolean isTipPossible() {
		return sharedPreferencesManager.loadTipCalculatorState()
				&& sharedPreferencesManager.loadOperatorPermissionDiscount()
				&& sharedPreferencesManager.loadIsTipAllowed()
				&& selectMedia.getSelectedItem() != null //Avoid input catch if no media is selected
				&& isChangePossible();
	}

	private boolean isChangePossible() {
		// No selected medium, or a number with no stored status, means no change.
		if (selectMedia.getSelectedItem() == null) //Avoid input catch if change is not possible due to no media
			return false;
		int mediaNo = mapMediaName.get(selectMedia.getSelectedItem().toString());
		MediaStatus mediaStatus = new DbMediaStatus(getActivity()).getOne(mediaNo);
		return mediaStatus != null && mediaStatus.isChangePossible();
	}

	private void hideKeyboardAndClearFocus() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		View focus = getActivity().getWindow().getCurrentFocus();
		if(focus !=null) focus.clearFocus();
	}

	private void scrollToEnd() {
		View elemToScroll = tipInput.getVisibility() == View.VISIBLE ? tipInput : cashBackInput.getVisibility() == View.VISIBLE ? cashBackInput : totalPaymentAmount;
		scrollView.setSmoothScrollingEnabled(true);
		// Posted so the scroll runs after the pending layout pass.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, scrollView.getBottom());
			}
		});
	}
}
