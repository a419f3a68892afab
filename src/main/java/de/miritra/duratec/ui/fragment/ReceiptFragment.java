/*
 * Drives the receipt screen of an open guest check: it lists the receipt rows from DbReceipt,
 * offers PLU entry through PluEditHelper, and sends open, close, finance (media) and invoice-print
 * requests to the server. Each request stores its message class in msgClass, shows a progress
 * dialog and opens a TCPCommunicator connection (or runs DemoHelper in demo mode). On connect,
 * onTCPConnectionStatusChanged sends the matching message, and onTCPMessageRecieved reads the
 * reply by the same msgClass. The saved navigation type, read in onResume and onPause, switches
 * the screen between normal booking, the after-finance view (digital bon QR code, direct-sales
 * button) and finishing the activity.
 */
package de.miritra.duratec.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.PaymentInfo;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.entity.msgclass.MCOpenGC;
import de.miritra.duratec.entity.msgclass.MCOpenGCReply;
import de.miritra.duratec.entity.msgclass.MCPrintInvoice;
import de.miritra.duratec.entity.msgclass.MCPrintInvoiceReply;
import de.miritra.duratec.ui.activity.BaseActivity;
import de.miritra.duratec.ui.activity.ChangeTipCalculatorActivity;
import de.miritra.duratec.ui.activity.FrenchMenuActivity;
import de.miritra.duratec.ui.activity.FunctionsActivity;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.activity.MealDocumentationActivity;
import de.miritra.duratec.ui.activity.PagerActivity;
import de.miritra.duratec.ui.activity.PartialPaymentActivity;
import de.miritra.duratec.ui.activity.PrinterForInvoiceActivity;
import de.miritra.duratec.ui.activity.SearchActivity;
import de.miritra.duratec.ui.adapter.ReceiptListAdapter;
import de.miritra.duratec.ui.interfaces.OnKeyboardVisibilityListener;
import de.miritra.duratec.ui.view.DeactivatableViewPager;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.ui.view.SlidingSelectLayout;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.BookingHelper;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.FrenchMenuHelper;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.PluEditHelper;
import de.miritra.duratec.util.helper.ReceiptBookingValidator;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment hosted by an activity that must be a PagerActivity/BaseActivity, because several
 * callbacks cast getActivity() to those types; it also reacts to keyboard visibility when PLU edit
 * is enabled.
 */
public class ReceiptFragment extends Fragment implements TCPListener, OnKeyboardVisibilityListener {

    /**
     * Holds the digital bon QR code; it is shown instead of the receipt list after a finance, or
     * when the receipt menu item is toggled.
     */
    @BindView(R.id.qrCodeLayout)
    ConstraintLayout mDigitalBonLayout;

    /**
     * Made visible only when the hospitality preference is set; the switch state travels into the
     * invoice print message and the printer selection intent.
     */
    @BindView(R.id.withHospitalityLayout)
    LinearLayoutCompat withHospitalityLayout;
    @BindView(R.id.wihtHospitalitySwitch)
    SwitchCompat wihtHospitalitySwitch;

    /**
     * Shown after a finance in direct-sales-only mode; tapping it resets the current guest check
     * and opens a new one.
     */
    @BindView(R.id.openDirectSalesTableActionButton)
    FloatingActionButton mOpenDirectSalesTableButton;

    @BindView(R.id.modifier_tabs)
    SlidingSelectLayout slidingSelectLayout;

    /**
     * Bottom bar whose menu provides the finance, EFT finance and close-table items; it is hidden
     * while the after-finance view is shown.
     */
    @BindView(R.id.quickSlotBar)
    BottomNavigationView quickSlotBar;

    @BindView(R.id.digitalBonQRCodeURL)
    ImageView mDigitalBonImage;

    @BindView(R.id.printDigitialInvoice)
    Button mPrintDigitalInvoiceBtn;

    /**
     * Root view watched by the global layout listener to detect the soft keyboard.
     */
    @BindView(R.id.drawer_layout)
    View mainLayout;
    private int lastVisibleDecorViewHeight;

    @BindView(R.id.pluEditBar)
    View mPluEditBar;

    @BindView(R.id.pluEditApply)
    Button mPluEditApplyButton;

    @BindView(R.id.pluEditField)
    TextView mPluEditField;

    @BindView(R.id.plu_search_name)
    ImageView pluSearchName;

    @BindView(R.id.pluEditCancel)
    ImageView pluEditCancel;

    @BindView(R.id.pluEditBarSep)
    View mPluEditBarSep;

    @BindView(R.id.fmMenuBar)
    LinearLayout mFmMenuBar;

    @BindView(R.id.searchLayout)
    LinearLayout searchLayout;

    @BindView(R.id.receiptList)
    RecyclerView mReceiptList;

    @BindView(R.id.searchList)
    RecyclerView mSearchList;

    /**
     * Options menu items exist only after onCreateOptionsMenu, so code run earlier checks them for
     * null.
     */
    private MenuItem mFunctionsToggle;
    private MenuItem mCloseTableButton;
    private MenuItem mReceiptDigitalToggle;
    private MenuItem mFinanceButton;
    private MenuItem mFinanceEFTButton;

    /**
     * Shared TCPCommunicator instance, set in startConnection and used by the send methods once
     * the connection reports connected.
     */
    private TCPCommunicator tcpClient;
    private ProgressDialog progressDialog;
    private Unbinder unbinder;

    /**
     * Rows from DbReceipt.getAll(1); only these can be swiped away, and they follow the old rows
     * plus one extra adapter row.
     */
    private ArrayList<Receipt> newReceipts;
    /**
     * Rows from DbReceipt.getAll(0), listed first in the adapter.
     */
    private ArrayList<Receipt> oldReceipts;

    private SharedPreferencesManager sharedPreferencesManager;
    /**
     * Message class name of the pending server request; the connect callback, the reply handler
     * and the demo handler all branch on it, so it must be set before startConnection.
     */
    private String msgClass;
    private ReceiptListAdapter receiptListAdapter;
    private PluEditHelper pluEditHelper;

    /**
     * Set in onResume and cleared by onPauseView; a cancelled result (code 1000) deletes a receipt
     * only while this is true.
     */
    private boolean isActive = false;

    /**
     * Stops a second finance from being started by a repeated meal documentation result; onResume
     * clears it.
     */
    private boolean fianceAlreadyOnGoing = false;

    /**
     * Swipe handler for the receipt list: only a right swipe is offered, and items cannot be
     * dragged.
     */
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A row gets a swipe direction only if it is a receipt row and ReceiptBookingValidator
            // accepts a minus booking at that adapter position; any other row returns 0, which
            // disables swiping for it.
            ReceiptBookingValidator receiptBookingValidator = new ReceiptBookingValidator();
            if (viewHolder instanceof ReceiptListAdapter.ViewHolderReceiptList &&
                    receiptBookingValidator.isMinusBookingValid(newReceipts, oldReceipts, viewHolder.getAdapterPosition())) {
                return super.getSwipeDirs(recyclerView, viewHolder);
            } else {
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
            // Returning false refuses every drag and drop move, since the callback was built with
            // no drag directions.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter lists all old rows, then one extra row, then the new rows. With 3 old
            // rows, a swipe at adapter position 5 gives index 5 - 3 - 1 = 1, the second new
            // receipt.
            int index = viewHolder.getAdapterPosition() - oldReceipts.size() - 1;
            DbReceipt dbReceipt = new DbReceipt(getActivity());
            Receipt receipt = newReceipts.get(index);
            // With accountable deletions the row stays in the database as a void: its factor is
            // added to the deleted factor, its factor becomes "0" and its type "V". Otherwise the
            // row is removed outright.
            if (sharedPreferencesManager.loadAreDeletedReceiptsAccountable())
            {
                receipt.setDelFactor(receipt.getDelFactor() + (int)receipt.getFactorAsFloat());
                receipt.setFactor("0");
                receipt.setType("V");
                dbReceipt.updateReceipt(receipt);
            }
            else
            {
                dbReceipt.deleteOne(receipt);
            }
            // The in-memory list is updated before loadData rereads both lists from the database
            // and rebuilds the adapter; checkButtonBar then runs on the new adapter.
            newReceipts.remove(index);
            loadData();
            checkButtonBar();
        }
    };
    private ItemTouchHelper itemTouchHelper;

    public static ReceiptFragment newInstance() {
        return new ReceiptFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            AppTracking.getInstance().trackRestoreFragment(this);
        }
        // Needed so onCreateOptionsMenu is called and the functions and digital receipt items can
        // be captured.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_receipt, menu);

        // Both items are kept in fields because later code (finance view, open GC reply, receipt
        // toggle) changes their visibility, enablement and title.
        mFunctionsToggle = menu.findItem(R.id.action_functions);
        mReceiptDigitalToggle = menu.findItem(R.id.action_receipt);

        mFunctionsToggle.setVisible(true);
        showPluEditIfAllowed();

        // Depends on receiptListAdapter, which loadData creates when the view is built.
        checkButtonBar();
    }

    /**
     * Forwards to the current adapter; loadData replaces the adapter, so this always acts on the
     * newest one.
     */
    private void checkButtonBar() {
        receiptListAdapter.checkButtonBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_functions:
                // Closes the keyboard and restores the tab bar before leaving for the functions
                // screen.
                pluEditDestroy();
                startActivity(new Intent(getActivity(), FunctionsActivity.class));
                break;
            case R.id.action_receipt:
                // Toggles between the QR code and the receipt list; the item title names the view
                // a second tap will show, and the PLU edit bar is hidden only on the way into the
                // QR view.
                if (mDigitalBonLayout.getVisibility() == View.GONE)
                {
                    mDigitalBonLayout.setVisibility(View.VISIBLE);
                    mReceiptList.setVisibility(View.INVISIBLE);
                    mPluEditBar.setVisibility(View.GONE);
                    mReceiptDigitalToggle.setTitle(R.string.NAVIGATION_RECEIPT);
                }
                else{
                    mDigitalBonLayout.setVisibility(View.GONE);
                    mReceiptList.setVisibility(View.VISIBLE);
                    mReceiptDigitalToggle.setTitle(R.string.DIGITAL_BON);
                }
                break;
            case android.R.id.home:
                pluEditDestroy();
                break;
        }

        // The handled cases do not consume the event; the super call still runs for every item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_receipt, container, false);
        // ButterKnife binding must come first: every @BindView field used below is null until
        // then, and unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // The finance, EFT and close-table items come from the bottom bar menu, not the options
        // menu, so they are ready here before setUpGCFinanceButton and loadData use them.
        Menu menu = quickSlotBar.getMenu();
        mFinanceButton = menu.findItem(R.id.financeButton);

        mFinanceEFTButton = menu.findItem(R.id.financeEFTButton);
        mCloseTableButton = menu.findItem(R.id.closeTableButton);

        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // The keyboard listener is only installed when PLU edit is enabled, since only that mode
        // reacts to the keyboard closing.
        if (sharedPreferencesManager.loadPluEditEnabled()) {
            setKeyboardVisibilityListener(this);
        }

        oldReceipts = new ArrayList<>();
        newReceipts = new ArrayList<>();
        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
        setUpGCFinanceButton();

        // In both direct-sale modes the close-table item is hidden, so a guest check cannot be
        // closed from this bar.
        if (sharedPreferencesManager.loadIsDirectSaleActive() ||
                sharedPreferencesManager.loadIsDirectSalesOnlyActive()) {
            mCloseTableButton.setVisible(false);
        }

        // Must be created before loadData, which attaches it to the receipt list inside its UI
        // runnable.
        itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        loadData();

        // A saved partial payment flag of 1 means an earlier finance reply asked for a partial
        // payment, so that screen is reopened straight away.
        if (sharedPreferencesManager.loadPartialPayment() == 1)
        {
            changeToPartialPayment();
        }

        return view;
    }

    /**
     * Adds long-press handlers that open printer selection, but only when a printer list is
     * stored.
     */
    private void onLongClickListenerForBottomNavigation() {
        // Media are read once, before posting; both handlers work on this same list.
        final List<MediaStatus> mediaStatusList = new DbMediaStatus(getActivity()).getAll();
        // Posting defers the view lookups until after the current message, when the bottom bar's
        // item views can be found by menu id; the activity null check covers a fragment detached
        // in between.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                View finansButton = getActivity().findViewById(R.id.financeButton);
                View financeEftButton = getActivity().findViewById(R.id.financeEFTButton);
                if (finansButton != null && sharedPreferencesManager.loadPrinterList().length() > 0){
                    finansButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The plain finance button stands for the first stored media, so
                            // long-press passes that same entry to printer selection.
                            goToPrinterSelection(mediaStatusList.get(0));
                            return true;
                        }
                    });
                }

                if (financeEftButton != null && sharedPreferencesManager.loadPrinterList().length() > 0){
                    financeEftButton.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Long-press on the EFT button picks the first media with an EFT flag
                            // of 1 or more; if there is none the press is not consumed.
                            for (MediaStatus mediaStatus: mediaStatusList) {
                                if (mediaStatus.getEftMedia() >= 1){
                                    goToPrinterSelection(mediaStatus);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        });

    }

    /**
     * Click handlers are set again on each onResume; setOnMenuItemClickListener replaces the
     * earlier listener, so they do not pile up.
     */
    private void onClickListenerForBottomNavigation(){
        mFinanceButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                pluEditDestroy();
                // justDrink is true only when DbReceipt holds no rows at all; prepareFinance then
                // skips the meal documentation screen.
                List<Receipt> receipts = new DbReceipt(getActivity()).getAll();
                prepareFinance(receipts.size() == 0);
                return true;
            }
        });

        mCloseTableButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                pluEditDestroy();
                // Clears the per-check split, void and cancel values before requesting the close.
                prepareCloceGC();
                return true;
            }
        });
    }

    /**
     * Infers keyboard visibility from layout changes, because the framework gives no direct
     * callback for it.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = mainLayout;
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported state, so the listener fires only on a real change, not on every
            // layout pass.
            private boolean alreadyOpen;
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100 dp, plus 48 dp on API 21 and later, giving 148 dp there.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
            private final Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                // At a display density of 2.0, 148 dp becomes 296 px; a root height of 1920 px
                // with a visible frame of 1200 px leaves 720 px, which is at least 296, so the
                // keyboard counts as shown.
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;

                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;

                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When the keyboard closes while the tab indicator is hidden (PLU edit mode), the tab bar
        // is shown again and pager swiping is unlocked; pluEditCancel guards against a view
        // already unbound.
        if (!visible && pluEditCancel != null &&
                getActivity().findViewById(R.id.indicator).getVisibility() == View.GONE)
        {
            hideTabBar(false);
        }
    }


    /**
     * Sets up the main finance button from the first stored media; with no media both finance
     * buttons are hidden. The EFT button's own state is set later by checkForEFTMedia.
     */
    public void setUpGCFinanceButton() {
        List<MediaStatus> allMedias = new DbMediaStatus(getActivity()).getAll();
        if (allMedias.isEmpty()) {
            mFinanceButton.setVisible(false);
            mFinanceEFTButton.setVisible(false);
        } else {
            mFinanceButton.setVisible(true);
            MediaStatus firstMedia = allMedias.get(0);
            String title = firstMedia.getName();
            int iconId = getIconForFinanceButton(firstMedia);
            mFinanceButton.setTitle(title);
            mFinanceButton.setIcon(iconId);
        }
    }

    /**
     * Cash icon when the EFT flag is 0, card icon otherwise; a script payment context that is not
     * null and not "Default" overrides both with the voucher icon. For example, EFT flag 1 with
     * context "Voucher" gives the voucher icon.
     */
    private int getIconForFinanceButton(MediaStatus firstMedia) {
        int iconId;
        iconId = firstMedia.getEftMedia() == 0 ? R.drawable.ic_icons8_cash : R.drawable.ic_icons8_credit_card;
        iconId = firstMedia.getScriptPaymentContext() != null && !firstMedia.getScriptPaymentContext().equals("Default")
                ? R.drawable.ic_icons8_voucher : iconId;
        return iconId;
    }

    public void changeToPartialPayment(){
        startActivity(new Intent(getActivity(), PartialPaymentActivity.class));
    }


    /**
     * PLU edit is offered only when enabled and the screen is not in the after-finance state; the
     * active flag saved here is what showPluEdit checks before opening the keyboard.
     */
    public void showPluEditIfAllowed() {
        if (sharedPreferencesManager.loadPluEditEnabled() && (sharedPreferencesManager.loadNavigationType() != SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED)) {
            mPluEditBar.setVisibility(View.VISIBLE);
            sharedPreferencesManager.saveIsPluEditActive(true);
            showPluEdit(true);
        } else {
            mPluEditBar.setVisibility(View.GONE);
        }
    }

    /**
     * Also restores the tab bar, so any path that closes the keyboard here leaves PLU edit mode
     * visually.
     */
    public void hideKeyboard() {
        if(getActivity() != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getView() is assumed non-null here, so callers must run while the view exists.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            hideTabBar(false);
        }
    }

    /**
     * Rereads both receipt lists, decides whether finance is allowed, and rebuilds the list
     * adapter; callers rely on it to bring the screen back in line with the database.
     */
    public void loadData() {
        DbReceipt dbReceipt = new DbReceipt(getActivity());
        oldReceipts = (ArrayList<Receipt>) dbReceipt.getAll(0);
        newReceipts = (ArrayList<Receipt>) dbReceipt.getAll(1);

        DbMediaStatus dbMediaStatusAvailable = new DbMediaStatus(getActivity());
        // Finance is first enabled only if media data exists; with the saldo compulsion setting,
        // any new receipt disables it.
        boolean isFinanceButtonEnabled = dbMediaStatusAvailable.checkIfMediaStautsAvailable();
        if (isFinanceButtonEnabled && newReceipts.size() > 0 && sharedPreferencesManager.loadGCSaldoCompulsion())
        {
            isFinanceButtonEnabled = false;
        }
        else if (isFinanceButtonEnabled && sharedPreferencesManager.loadGCSaldoCompulsion() && sharedPreferencesManager.loadIsFMActive())
        {
            FrenchMenuHelper frenchMenuHelper = new FrenchMenuHelper(getActivity());
            if (frenchMenuHelper.getAllOldFrenchmenuesWithNewBookings().size() > 0){
                isFinanceButtonEnabled = false;
            }
        }

        final boolean isFinanceButtonEnabledFinal = isFinanceButtonEnabled;
        // All view work runs on the UI thread; when called from the UI thread it runs at once, so
        // receiptListAdapter is set before loadData returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinanceButtonEnabledFinal)
                {
                    mFinanceButton.setEnabled(true);
                    mFinanceButton.setVisible(true);
                    // The EFT button is set up only when finance is enabled; otherwise it is just
                    // disabled, keeping its last visibility.
                    checkForEFTMedia();
                }
                else
                {
                    mFinanceButton.setEnabled(false);
                    mFinanceEFTButton.setEnabled(false);
                }

                // A fresh layout manager and adapter are built on each call instead of updating
                // the old ones, so the swipe callback and the button bar see the newly read lists.
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                manager.setStackFromEnd(false);
                mReceiptList.setLayoutManager(manager);
                itemTouchHelper.attachToRecyclerView(mReceiptList);

                receiptListAdapter = new ReceiptListAdapter(getActivity(), oldReceipts, newReceipts, mFmMenuBar);
                // Turning off item animation keeps the full rebuild from animating every row.
                mReceiptList.setItemAnimator(null);
                mReceiptList.setAdapter(receiptListAdapter);

                // Scrolls to the end of the list (old size + new size, which covers the extra row
                // between them) so the newest bookings are in view.
                mReceiptList.scrollToPosition(oldReceipts.size() + newReceipts.size());
            }
        });
    }

    /**
     * Decides whether the separate EFT button is needed.
     */
    private void checkForEFTMedia() {
        DbMediaStatus dbMediaStatus = new DbMediaStatus(getActivity());
        List<MediaStatus> mediaStatuses = dbMediaStatus.getAll();
        // If the first media is already EFT, the main finance button covers it, so the EFT button
        // is hidden.
        if (mediaStatuses.size() >= 1 && mediaStatuses.get(0).getEftMedia() >= 1)
        {
            mFinanceEFTButton.setEnabled(false);
            mFinanceEFTButton.setVisible(false);
            return;
        }
        // Otherwise the first EFT media in the list takes over the button's title and click,
        // unless the hide-EFT preference is set. For example, with [cash, card(EFT 1)] the button
        // shows "card" and finances with that media.
        for (final MediaStatus mediaStatus: mediaStatuses) {
            if (mediaStatus.getEftMedia() >= 1 && !sharedPreferencesManager.loadHideEftMediaButton()){


                mFinanceEFTButton.setEnabled(true);
                mFinanceEFTButton.setVisible(true);
                mFinanceEFTButton.setTitle(mediaStatus.getName());
                mFinanceEFTButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // ignoreCalculator is false here, so the change calculator and the
                        // external EFT app can still come into play.
                        prepareFinance(mediaStatus, false);
                        return true;
                    }
                });

                return;
            }
        }

        // Reached when no media qualifies, including when the hide-EFT preference is set.
        mFinanceEFTButton.setVisible(false);
    }

    /**
     * Puts the screen into the after-finance state: no functions menu, no bottom bar, and a locked
     * pager.
     */
    public void updateViewForFinance() {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFunctionsToggle != null) {
                        mFunctionsToggle.setEnabled(false);
                    }

                    if (quickSlotBar != null) {
                        quickSlotBar.setVisibility(View.GONE);
                    }

                    // The digital bon toggle appears only if the digital bon is active, a URL is
                    // stored, and the receipt switch setting is on.
                    if (sharedPreferencesManager.loadIsDigitalBonActive() &&
                            !sharedPreferencesManager.loadDigitalBonUrl().equals("") &&
                            sharedPreferencesManager.loadReceiptSwitchActive())
                    {
                        if (mFunctionsToggle != null) {
                            mFunctionsToggle.setEnabled(false);
                        }
                        if (mReceiptDigitalToggle != null) {
                            mReceiptDigitalToggle.setVisible(true);
                        }
                    }
                    ((PagerActivity)getActivity()).disablePager();
                }
            });
        }
    }

    /**
     * Replaces the receipt list with a QR code of the stored digital bon URL and offers invoice
     * printing.
     */
    private void showDigitalBon() {
        mDigitalBonLayout.setVisibility(View.VISIBLE);
        mPrintDigitalInvoiceBtn.setVisibility(View.VISIBLE);
        mPluEditBar.setVisibility(View.GONE);
        mReceiptList.setVisibility(View.INVISIBLE);

        if (sharedPreferencesManager.loadHasHospitality()) {
            withHospitalityLayout.setVisibility(View.VISIBLE);
        }

        QRCodeWriter writer = new QRCodeWriter();

        int width = 0;
        int height = 0;
        BitMatrix bMatrix = null;
        try {
            // The matrix is requested at 240 x 240; width and height are read back from it. If
            // encoding fails the method returns with the layout shown but no image set.
            bMatrix = writer.encode(sharedPreferencesManager.loadDigitalBonUrl(), BarcodeFormat.QR_CODE, 240, 240);
            width = bMatrix.getWidth();
            height = bMatrix.getHeight();
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }

        Resources resources = getActivity().getResources();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // Each set module becomes a font-dark pixel and each unset one an app-background pixel, so
        // the code follows the app colours.
        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                bmp.setPixel(x, y, bMatrix.get(x,y) ? resources.getColor(R.color.font_dark)
                        :resources.getColor(R.color.app_background));
            }
        }

        mDigitalBonImage.setImageBitmap(bmp);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Rebuilds the screen from the saved navigation state; it is also called directly after a
     * finance reply and after opening a guest check to refresh the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-attached on each resume; the long-press setup is posted because the item views may
        // not be laid out yet.
        onClickListenerForBottomNavigation();
        onLongClickListenerForBottomNavigation();
        isActive = true;
        checkButtonBar();
        fianceAlreadyOnGoing = false;
        // Direct-sales-only mode with no active table in the default state opens a new guest check
        // straight away, with PLU edit off while the request runs.
        if (sharedPreferencesManager.loadIsDirectSalesOnlyActive() &&
                !sharedPreferencesManager.loadIsTableActive() &&
                sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT)
        {
            showPluEdit(false);
            onClickOpenDirectSalesTable();
        }
        else
        {
            showPluEdit(true);
            switch (sharedPreferencesManager.loadNavigationType())
            {
                // Navigation after finance
                case SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED:
                    // After a finance with no receipt switch, no direct-sales-only mode and no
                    // digital bon, there is nothing more to show, so the activity finishes. The
                    // check is reset here only if the activity is still in the STARTED state;
                    // otherwise onPause resets it.
                    if (!sharedPreferencesManager.loadReceiptSwitchActive() &&
                            !sharedPreferencesManager.loadIsDirectSalesOnlyActive() &&
                            !sharedPreferencesManager.loadIsDigitalBonActive()) {
                        getActivity().finish();

                        if (getActivity().getLifecycle().getCurrentState().equals(Lifecycle.State.STARTED)) {
                            new Utilities(getActivity()).resetCurrentGC();
                        }
                    } else {
                        // The finance-finished view reloads the list first so the paid bookings
                        // show, then locks navigation.
                        loadData();
                        updateViewForFinance();
                        mPluEditBar.setVisibility(View.GONE);
                        // In direct-sales-only mode the back button is hidden and blocked, so the
                        // only way on is the new-table button.
                        if (sharedPreferencesManager.loadIsDirectSalesOnlyActive())
                        {
                            mOpenDirectSalesTableButton.setVisibility(View.VISIBLE);
                            Utilities.hideBackButton(((AppCompatActivity)getActivity()).getSupportActionBar());
                            ((BaseActivity)getActivity()).preventBackButton(true);
                        }

                        // An empty stored URL shows a toast instead of the QR code.
                        if (sharedPreferencesManager.loadIsDigitalBonActive()) {
                            if (!sharedPreferencesManager.loadDigitalBonUrl().equals("")) {
                                showDigitalBon();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), R.string.ALERT_INVALID_QRCODE_URL, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                // After a guest check is closed the screen is simply left; onPause then resets the
                // check.
                case SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC:
                    getActivity().finish();
                    break;

                default:
                    loadData();
                    break;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // PLU edit is always closed on pause, hiding the keyboard and dropping the helper.
        showPluEdit(false);
        // The current check is cleared only when the activity is really finishing after a finance
        // or a close.
        if (getActivity().isFinishing() &&
                (sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED ||
                        sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC))
        {
            if(!sharedPreferencesManager.loadIsDemoModeActive())
            {
                new Utilities(getActivity()).resetCurrentGC();
            } else {
                // In demo mode the DemoHelper finishes the finance and the navigation type goes
                // back to default, in place of the real reset.
                if (sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED)
                {
                    new DemoHelper(getActivity()).finishFinance();
                }
                sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super and before unbinding, while the bound views still exist for the
        // keyboard and tab bar calls.
        pluEditDestroy();
        super.onDestroyView();
        if (sharedPreferencesManager != null) {
            sharedPreferencesManager.saveIsPluEditActive(false);
        }
        unbinder.unbind();
    }

    @OnClick(R.id.pluEditField)
    public void onClickPluField(){
        // A visible indicator means PLU edit mode was left; tapping the field hides the tab bar
        // again. Setting the field to its own text runs the attached TextWatcher callbacks once
        // more.
        if (getActivity().findViewById(R.id.indicator).getVisibility() == View.VISIBLE) {
            hideTabBar(true);
            mPluEditField.setText(mPluEditField.getText());
        }
    }

    @OnClick(R.id.printDigitialInvoice)
    public void onClickPrintDigitalInvoice(){
        // Sends a print request only when an invoice id is stored, using the long timeout for the
        // printer round trip.
        if (!sharedPreferencesManager.loadInvoiceIdForInvoicePrint().equals("")){
            msgClass = MCPrintInvoice.msgClassName;
            startProgressDialogWithText(getActivity().getString(R.string.PRINT_INVOICE));
            startConnection(TCPCommunicator.LONG_TIMEOUT);
        }
    }

    /**
     * Printer selection for reprinting the current invoice, carrying the hospitality switch state.
     */
    private void goToPrinterSelection() {
        Intent intent = new Intent(getActivity(), PrinterForInvoiceActivity.class);
        intent.putExtra("JUST_PRINTING", true);
        intent.putExtra("WITH_HOSPITALITY", wihtHospitalitySwitch.isChecked());
        startActivity(intent);
    }

    /**
     * Printer selection for a finance with the given media, reached by long-pressing a finance
     * button.
     */
    private void goToPrinterSelection(MediaStatus mediaStatus){
        Intent intent = new Intent(getActivity(), PrinterForInvoiceActivity.class);
        intent.putExtra("MEDIA_STATUS", mediaStatus);
        startActivity(intent);
    }

    @OnLongClick(R.id.printDigitialInvoice)
    public void onLongClickPrintDigitalInvoice(){
        // Needs both a stored printer list and an invoice id to open printer selection.
        if (sharedPreferencesManager.loadPrinterList().length() > 0 &&
                !sharedPreferencesManager.loadInvoiceIdForInvoicePrint().equals(""))
        {
            goToPrinterSelection();
        }
    }

    /**
     * Hands the finance over to the change/tip calculator screen for the given media number.
     */
    private void switchToCashBackTipCalculator(int mediaNo){
        Intent intent = new Intent(getActivity(), ChangeTipCalculatorActivity.class);
        intent.putExtra("MEDIA_NO", mediaNo);
        intent.putExtra("ma_receipt_button", true);
        startActivity(intent);
    }

    @OnClick(R.id.bookMenu)
    public void bookMenu() {
        startActivity(new Intent(getActivity(), FrenchMenuActivity.class));
    }

    @OnClick(R.id.pluEditApply)
    public void onClickPluEditApply() {
        // Ignored while PLU edit is closed (helper null) or the view is unbound.
        if (mPluEditField != null && pluEditHelper != null) {

            pluEditHelper.onClickPluButton(mPluEditField);
        }
    }

    @OnClick(R.id.pluEditCancel)
    public void onClickPluEditCancel(){
        // With the indicator hidden (PLU edit mode), cancel closes the keyboard and the search
        // results and shows the receipt list again; otherwise it reopens PLU edit.
        if (getActivity().findViewById(R.id.indicator).getVisibility() == View.GONE) {
            hideKeyboard();
            searchLayout.setVisibility(View.GONE);
            receiptListAdapter.notifyDataSetChanged();
            mReceiptList.setVisibility(View.VISIBLE);
        } else {
            showPluEditIfAllowed();
            mPluEditField.setText(mPluEditField.getText());
        }
    }

    @OnClick(R.id.plu_search_name)
    public void onClickPluSearchName(){
        startActivity(new Intent(getActivity(), SearchActivity.class));
    }

    @OnClick(R.id.openDirectSalesTableActionButton)
    public void onClickOpenDirectSalesTable(){
        // Starts a fresh direct-sales check: clears the current check, guest count and selected
        // check number before requesting a new one from the server.
        new Utilities(getContext()).resetCurrentGC();
        mOpenDirectSalesTableButton.setVisibility(View.GONE);
        checkButtonBar();
        loadData();
        sharedPreferencesManager.saveGuestCount(0);
        sharedPreferencesManager.saveSelectedGCNo(0L);
        prepareOpenGC();
    }

    private void pluEditDestroy() {
        hideKeyboard();
    }

    /**
     * Enters or leaves PLU edit mode; a request to show is turned into hide unless the navigation
     * type is default and PLU edit is marked active.
     */
    private void showPluEdit(boolean show) {

        if (show){
            if (sharedPreferencesManager.loadNavigationType() == SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT &&
                    sharedPreferencesManager.loadIsPluEditActive()) {
                show = true;
            } else {
                show = false;
            }
        }

        FragmentActivity activity = getActivity();
        if (show) {
            hideTabBar(true);
            checkButtonBar();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open for PLU entry.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mPluEditField.requestFocus();
            // The helper is created only once per PLU edit session; the hide branch sets it to
            // null so the next session builds a new one.
            if (pluEditHelper == null) {
                pluEditHelper = new PluEditHelper(getActivity(), mReceiptList, mPluEditApplyButton, mSearchList, searchLayout,
                        mPluEditField, slidingSelectLayout);
                pluEditHelper.showModifierButtons();
                mPluEditField.setImeActionLabel("PLU", KeyEvent.KEYCODE_ENTER);
            }

            // Removing before adding keeps a repeated show from registering the same watcher
            // twice, which would handle each keystroke twice.
            mPluEditField.removeTextChangedListener(pluEditHelper);
            mPluEditField.addTextChangedListener(pluEditHelper);
            mPluEditField.setOnEditorActionListener(pluEditHelper);

        } else {
            searchLayout.setVisibility(View.GONE);
            // Closing PLU edit hides search results and redraws the list.
            receiptListAdapter.notifyDataSetChanged();

            if (pluEditHelper != null) {
                mPluEditField.removeTextChangedListener(pluEditHelper);
                mPluEditField.setOnEditorActionListener(null);
            }
            pluEditHelper = null;
            hideTabBar(false);
            mPluEditField.clearFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mPluEditField.getWindowToken(), 0);

            // The button bar is refreshed here only when PLU edit is not active, since an active
            // session refreshed it on the show path.
            if (!sharedPreferencesManager.loadIsPluEditActive()) {
                checkButtonBar();
            }
        }
    }

    /**
     * Hiding the tab indicator also locks swiping of the voucher pager, so the user cannot page
     * away during PLU entry; showing undoes both.
     */
    private void hideTabBar(boolean hide) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            View tabIndicatorView = getActivity().findViewById(R.id.indicator);

            if (tabIndicatorView != null) {
                if (hide == true) {
                    tabIndicatorView.setVisibility(View.GONE);
                } else {
                    tabIndicatorView.setVisibility(View.VISIBLE);
                }
            }

            View voucherPagerView = activity.findViewById(R.id.voucherPager);
            if (voucherPagerView != null)
            {
                DeactivatableViewPager viewPager = (DeactivatableViewPager) voucherPagerView;
                viewPager.setSwipeLocked(hide);
            }
        }
    }

    /**
     * Builds a new non-cancellable dialog each time on the UI thread; the field then points at the
     * latest dialog, which the reply handlers dismiss.
     */
    public void startProgressDialogWithText(final String text) {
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

    /**
     * Each prepare method sets msgClass first, because the connect callback decides what to send
     * from it.
     */
    private void prepareOpenGC() {
        Log.v("ReceiptFragment", "prepareOpenGC");
        msgClass = MCOpenGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_OPEN_TABLE));
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);
    }

    /**
     * Clears split, void, cancel, subtotal and move values before a close, matching the finance
     * path.
     */
    private void prepareCloceGC() {
        Log.v("ReceiptFragment", "prepareCloceGC");
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0L);
        msgClass = MCCloseGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);
    }

    /**
     * Uses the first stored media; with no media nothing happens.
     */
    void prepareFinance(boolean justDrink) {
        DbMediaStatus dbMediaStatus = new DbMediaStatus(getActivity());
        List<MediaStatus> allMedias = dbMediaStatus.getAll();

        if (allMedias.size() > 0) {
            prepareFinance(allMedias.get(0), justDrink);
        }
    }

    /**
     * Goes through the meal documentation screen first when the helper requires it and the check
     * is not drinks only; its result (request 1) comes back in onActivityResult with the media
     * number. justDrinks is then passed on as ignoreCalculator.
     */
    void prepareFinance(MediaStatus mediaStatus, boolean justDrinks) {
        MealDocumentationHelper helper = new MealDocumentationHelper(getActivity());
        if (helper.showMealDocumentationActivity(mediaStatus, false) && !justDrinks)
        {
            Intent intent = new Intent(getActivity(), MealDocumentationActivity.class);
            intent.putExtra("finance", mediaStatus != null ? mediaStatus.getNo() : 0);
            startActivityForResult(intent, 1);
        }
        else
        {
            prepareFinance(mediaStatus != null ? mediaStatus.getNo() : 0, justDrinks);
        }
    }

    /**
     * Shorthand for financing by media number with the calculator and EFT app allowed.
     */
    void prepareFinance(int mediaNo) {
        prepareFinance(mediaNo, false);
    }

    void prepareFinance(int mediaNo, boolean ignoreCalculator) {
        // Stores the media number only when positive; 0 keeps the previously saved one.
        if (mediaNo > 0)
        {
            sharedPreferencesManager.saveMediaNo(mediaNo);
        }
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0L);
        // Clearing the partial payment flag here means only a new reply with an amount still to
        // pay sets it again.
        sharedPreferencesManager.savePartialPayment(0);


        DbMediaStatus dbMediaStatus = new DbMediaStatus(getActivity());
        MediaStatus mediaStatus = dbMediaStatus.getOne(mediaNo);
        // The change calculator takes over when the media allows change, the server supports book
        // plus, and the calculator is turned on, unless ignoreCalculator is set.
        if ((mediaStatus.isChangePossible() && sharedPreferencesManager.loadBookPlusSupported() &&
                sharedPreferencesManager.loadIsChangeCalculatorActive()) && !ignoreCalculator)

        {
            switchToCashBackTipCalculator(mediaNo);
        } else {
            msgClass = MCMedia.msgClassName;
            startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));

            // For an EFT media the external payment app is launched first; the MCMedia request
            // still starts right after.
            if (mediaStatus.getEftMedia() >= 1 && !ignoreCalculator) {
                switchToEft();
            }

            startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
        }
    }

    public void switchToEft() {
        // Does nothing if the payment app package is not installed.
        Intent eftIntent = getActivity().getPackageManager().getLaunchIntentForPackage("eu.ccv.payment.engine");

        if (eftIntent != null)
        {
            SharedPreferencesManager sharedPreferencesManagerForEft = new SharedPreferencesManager(null);
            sharedPreferencesManagerForEft.saveBringAppToFront(true);
            startActivity(eftIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from meal documentation carries the media in "finance"; -1 (missing) or a
        // finance already under way is ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            int mediaId = data.getIntExtra("finance", -1);
            if (mediaId != -1 && !fianceAlreadyOnGoing) {

                prepareFinance(mediaId);
                fianceAlreadyOnGoing = true;

            }
        }
        else if (resultCode == 1000 && isActive)
        {
            String result = data.getStringExtra("RESULT");
            if (result != null && result.equals("Canceled"))
            {
                int additiveReceiptId = data.getIntExtra("additiveReceiptId", 0);
                if (additiveReceiptId > 0)
                {
                    int originalId = data.getIntExtra("receiptId", 0);
                    new BookingHelper(getActivity()).deleteLastAddedAdditiveReceipt(originalId, additiveReceiptId);
                }
                else if (newReceipts.size() > 0)
                {
                    BookingHelper bookingHelper = new BookingHelper(getActivity());
                    bookingHelper.deleteReceipt(newReceipts.get(newReceipts.size() - 1));
                }
            }
        }
    }

    /**
     * The four send methods below are called only from the connect callback, after tcpClient is
     * set up.
     */
    private void closeGC() {
        MCCloseGC mcCloseGC = new MCCloseGC(getActivity());
        tcpClient.writeToServer(mcCloseGC.getJsonBytes());
    }

    private void openGC() {
        MCOpenGC mcOpenGC = new MCOpenGC(getActivity());
        tcpClient.writeToServer(mcOpenGC.getJsonBytes());
    }

    private void printDigitalInvoice() {
        MCPrintInvoice mcPrintInvoice = new MCPrintInvoice(getActivity());
        mcPrintInvoice.setWithHospitality(wihtHospitalitySwitch.isChecked());
        tcpClient.writeToServer(mcPrintInvoice.getJsonBytes());
    }

    private void finance() {
        MCMedia mcMedia = new MCMedia(getActivity());
        // Marks the media request as coming from the receipt screen.
        mcMedia.setFromReceipt();
        tcpClient.writeToServer(mcMedia.getJsonBytes());
    }

    /**
     * In demo mode no socket is opened; the demo handler finishes the request at once.
     */
    private void startConnection(int timeout) {
        if (!sharedPreferencesManager.loadIsDemoModeActive())
        {
            tcpClient = TCPCommunicator.getInstance();
            // This fragment registers as listener, so connect, reply and error callbacks come back
            // here.
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), timeout);
        }
        else
        {
            demoModeHandler();
        }
    }

    /**
     * Emulates the server in demo mode for media and close requests only.
     */
    public void demoModeHandler() {
        DemoHelper demoHelper = new DemoHelper(getActivity());
        if (msgClass.equals(MCMedia.msgClassName)) {
            demoHelper.finance(true);
            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
            // Like a real finance reply: with the receipt switch on the screen stays and shows the
            // finance view, otherwise the activity finishes.
            if (sharedPreferencesManager.loadReceiptSwitchActive()) {
                loadData();
                mPluEditBar.setVisibility(View.GONE);
                updateViewForFinance();
            } else {
                getActivity().finish();
            }
            progressDialog.dismiss();
        } else if(msgClass.equals(MCCloseGC.msgClassName)){
            demoHelper.closeGC();
            progressDialog.dismiss();
            getActivity().finish();
        }
    }

    /**
     * Resets the countdown booking state for the sent receipts and redraws, used when the server
     * reports an overbooking.
     */
    private void showAllCountdownPlus() {
        new CountdownBookingHelper(getActivity()).resetHashMapAfterError(new DbReceipt(getActivity()).getAllNewSend());
        receiptListAdapter.notifyDataSetChanged();
    }

    private String getCountdownPlusToVoid() {
        CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());
        return countdownBookingHelper.getAllNegativePlus();
    }

    /**
     * Stores the reply's payment entries as Gson JSON for the partial payment screen; an empty
     * media list is stored as "[]".
     */
    public void saveMediaForPartialPayment(MCMediaReply mcMediaReply) {
        List<PaymentInfo> paymentInfoList = new ArrayList<>();
        if (mcMediaReply.getMedias().size() > 0) {
            paymentInfoList = mcMediaReply.getMedias();
        }

        String jsonString = new Gson().toJson(paymentInfoList);
        sharedPreferencesManager.savePartialPaymentMedias(jsonString);
    }

    public void goToPartialPayment() {
        startActivity(new Intent(getActivity(), PartialPaymentActivity.class));
    }

    /**
     * After an error with the guest check state flag set, clears the check values, marks no table
     * active, and returns to table selection; direct-sales-only mode skips all of this.
     */
    void prepareCloseGCAfterError() {
        Log.v("ReceiptFragment", "prepareCloseGCAfterError");
        if (!sharedPreferencesManager.loadIsDirectSalesOnlyActive()) {
            sharedPreferencesManager.saveSeparate(0);
            sharedPreferencesManager.saveVoidValue(0);
            sharedPreferencesManager.saveCancel(0);
            sharedPreferencesManager.saveSubTotalInv(0);
            sharedPreferencesManager.saveMoveGCNo(0L);
            sharedPreferencesManager.saveIsTableActive(false);

            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("navigation", R.id.navigation_table_select);
            startActivity(intent);
        }
    }

    /**
     * Saves the first payment entry's amount as the check total, e.g. 12.5 is stored as "12.5"; a
     * null or empty list leaves the total as it was.
     */
    private void calculateRealTotal(MCMediaReply mcMediaReply) {
        List<PaymentInfo> medias = mcMediaReply.getMedias();
        if(medias!= null && medias.size() != 0) {
            PaymentInfo paymentInfo = medias.get(0);
            double amount = paymentInfo.getAmount();
            sharedPreferencesManager.saveGCTotal(String.valueOf(amount));
        }
    }


    @Override
    public void onTCPErrorRecived(String errorText, int errorCode) {
        // Any transport error closes the progress dialog and shows the error alert.
        progressDialog.dismiss();
        handleErrorMessage(errorText, errorCode);
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> values) {
        // An empty or null reply only closes the dialog.
        if (values != null && values.size() > 0) {
            if (msgClass.equals(MCCloseGC.msgClassName)){
                AppTracking.getInstance().addParameter(true, "ma_receipt_button", "ma_close_gc");
                MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(getActivity()).setJsonString(values.get(0));
                // An error code above 0 shows the alert; otherwise the close succeeded and the
                // activity finishes.
                if (mcCloseGCReply.getErrCode() > 0) {
                    handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            } else if (msgClass.equals(MCMedia.msgClassName)){
                MCMediaReply mcMediaReply = new MCMediaReply(getActivity());
                if (values.size() > 0) {
                    mcMediaReply = mcMediaReply.setJsonString(values.get(0), false);
                    if (mcMediaReply.getErrCode() > 0) {
                        handleErrorMessage(mcMediaReply.getErrText(), mcMediaReply.getErrCode());
                        progressDialog.dismiss();
                    } else if(mcMediaReply.getAmountToPay() != 0){
                        sharedPreferencesManager.savePartialPayment(1);
                        saveMediaForPartialPayment(mcMediaReply);
                        progressDialog.dismiss();
                        goToPartialPayment();
                    } else {
                        // A complete payment saves the total and the finance-finished state, then
                        // reruns onResume on the UI thread so the after-finance view is built.
                        calculateRealTotal(mcMediaReply);
                        sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
                        progressDialog.dismiss();
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onResume();
                                }
                            });
                        }
                    }
                }
            } else if (msgClass.equals(MCPrintInvoice.msgClassName)){
                // Print reply: only errors are shown; the dialog closes either way.
                MCPrintInvoiceReply invoiceReply = new MCPrintInvoiceReply(getActivity()).setJson(values.get(0));
                if (invoiceReply.getErrCode() > 0) {
                    handleErrorMessage(invoiceReply.getErrText(), invoiceReply.getErrCode());
                }
                progressDialog.dismiss();
            } else if (msgClass.equals(MCOpenGC.msgClassName)) {
                MCOpenGCReply reply = new MCOpenGCReply(getActivity()).setJsonString(values.get(0));
                if (reply.getErrCode() > 0) {
                    handleErrorMessage(reply.getErrText(), reply.getErrCode());
                    progressDialog.dismiss();
                } else {
                    // A newly opened check resets the last French menu group id to -1 and
                    // reapplies the default modifiers.
                    sharedPreferencesManager.saveLastBookedFrenchMenuGroupReceiptId(-1);
                    new ModifierHelper(getActivity()).addDefaultModifierSelected();
                    progressDialog.dismiss();
                    // The UI is reset only while the fragment's view is on screen: back navigation
                    // and paging return, the QR code is swapped for the list, and the saved tab is
                    // selected again before onResume refreshes the screen.
                    if (getActivity() != null && getView().isShown())
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PagerActivity)getActivity()).preventBackButton(false);
                                ((PagerActivity)getActivity()).enablePager();
                                mDigitalBonLayout.setVisibility(View.GONE);
                                mReceiptList.setVisibility(View.VISIBLE);
                                if (mReceiptDigitalToggle != null) {
                                    mReceiptDigitalToggle.setVisible(false);
                                    mFunctionsToggle.setVisible(true);
                                    mFunctionsToggle.setEnabled(true);
                                    ((DeactivatableViewPager)getActivity().findViewById(R.id.voucherPager)).setCurrentItem(sharedPreferencesManager.loadSelectedTab());
                                }
                                quickSlotBar.setVisibility(View.VISIBLE);
                                Utilities.showBackButton(((BaseActivity)getActivity()).getSupportActionBar());
                                onResume();
                            }
                        });
                    }
                }
            }
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Only a successful connect triggers sending; a disconnect is ignored here. The message sent
     * depends on msgClass.
     */
    @Override
    public void onTCPConnectionStatusChanged(boolean isConnectedNotDisconnected) {
        if (isConnectedNotDisconnected && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgClass.equals(MCCloseGC.msgClassName)){
                        closeGC();
                    } else if (msgClass.equals(MCMedia.msgClassName)){
                        finance();
                    } else if (msgClass.equals(MCOpenGC.msgClassName)) {
                        openGC();
                    }
                    else if (msgClass.equals(MCPrintInvoice.msgClassName))
                    {
                        printDigitalInvoice();
                    }
                }
            });
        }
    }

    /**
     * Shows the server or transport error as an alert titled with its code.
     */
    public void handleErrorMessage(final String errText, final int errCode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    String message = errText;
                    builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                    // Code 127 means overbooked countdown items: the countdown state is reset and
                    // the message lists the items to void, centred in the dialog.
                    if (errCode == 127)
                    {
                        showAllCountdownPlus();
                        String countdownPlusToVoid = getCountdownPlusToVoid();
                        builder.setTitle(getString(R.string.ALERT_OVERBOOKED_TITLE));
                        message = getString(R.string.ALERT_OVERBOOKED_MESSAGE) + "\n\n" + countdownPlusToVoid;
                    }
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Confirming the alert may return to table selection (guest
                                    // check state flag) and, in direct-sales-only mode without an
                                    // active table, leaves the screen.
                                    if (sharedPreferencesManager.loadGuestCheckState()) {
                                        prepareCloseGCAfterError();
                                    }
                                    if (sharedPreferencesManager.loadIsDirectSalesOnlyActive() &&
                                            !sharedPreferencesManager.loadIsTableActive()) {
                                        getActivity().finish();
                                    }
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Button alertNegativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (errCode == 127) {
                        TextView messageText = alert.findViewById(android.R.id.message);
                        messageText.setGravity(Gravity.CENTER);
                    }
                    alertNegativeButton.setTextColor(getActivity().getResources().getColor(R.color.primary));

                }

            });
        }
    }

    /**
     * Clearing isActive stops later cancelled results from deleting receipts.
     */
    public void onPauseView() {
        isActive = false;
    }
}
