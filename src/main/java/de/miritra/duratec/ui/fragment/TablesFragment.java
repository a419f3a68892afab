/*
 * Shows the open guest checks (tables) as a grid and drives the server requests that list, open
 * and close them over the shared TCPCommunicator. Each request follows one path: a prepare method
 * stores the request's message class name in msgClass and shows a progress dialog, then
 * startConnection starts the TCP client. Once the client reports a connection, the request is
 * written, and the reply is parsed according to the same msgClass. In demo mode, demoModeHandler
 * replaces the network round trip. Switching to another table closes the active one first and then
 * reopens the target stored in changeGcNo. A one-second timer reloads the list automatically,
 * gated by nextAutoRefresh and autoRefreshSuspended.
 */
package de.miritra.duratec.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbOgc;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.Ogc;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCOgcList;
import de.miritra.duratec.entity.msgclass.MCOgcListReply;
import de.miritra.duratec.entity.msgclass.MCOpenGC;
import de.miritra.duratec.entity.msgclass.MCOpenGCReply;
import de.miritra.duratec.entity.msgclass.MCPrintInvoice;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.activity.PagerActivity;
import de.miritra.duratec.ui.activity.PrinterForInvoiceActivity;
import de.miritra.duratec.ui.adapter.TablesListAdapter;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.AddTableHelper;
import de.miritra.duratec.util.helper.AddTableValidation;
import de.miritra.duratec.util.helper.ModifierHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as a TCPListener to receive connection, reply and error callbacks, and as
 * MainActivity.Callbacks to take over the back button.
 */
public class TablesFragment extends Fragment implements TCPListener, MainActivity.Callbacks {
    /**
     * Replaced by a new adapter on every updateList call.
     */
    TablesListAdapter mTableListAdapter;
    @BindView(R.id.tablesList)
    RecyclerView mTablesList;
    @BindView(R.id.directSaleButton)
    Button mDirectSaleBar;
    @BindView(R.id.direct_sales_layout)
    LinearLayout mDirectSalesLayout;

    private DrawerLayout mDrawerLayout;
    private TCPCommunicator tcpClient;
    private Utilities utilities;
    private ProgressDialog progressDialog;
    private InputMethodManager inputMethodManager;
    private SharedPreferencesManager sharedPreferencesManager;
    private Unbinder unbinder;
    private MenuItem mReceiptButton;
    /**
     * Name of the message class of the request in progress. It decides which request
     * onTCPConnectionStatusChanged writes and how onTCPMessageRecieved reads the reply. It stays
     * null until the first prepare call.
     */
    private String msgClass;
    /**
     * Read once in onCreate; it is true only when the automatic list reload setting is on and demo
     * mode is off.
     */
    private boolean autoRefresh;
    /**
     * Non-null only between onResume and onPause while auto-refresh is on; several methods test it
     * as a "timer running" flag.
     */
    private Timer autoRefreshTimer;
    /**
     * Wall-clock time in milliseconds before which a timer tick does nothing.
     */
    private long nextAutoRefresh;
    /**
     * Set while a request, the add dialog or an error dialog is in progress, so timer ticks cannot
     * start an overlapping list load.
     */
    private boolean autoRefreshSuspended;
    private int count;
    private ArrayList<Ogc> tables;
    /**
     * Table number to open after the current one has closed; -1 means no table follows the close.
     */
    private long changeGcNo;
    /**
     * The entry with number 0, picked out by sortTables and offered through the direct sale bar
     * instead of the grid.
     */
    private Ogc ogcDirectSale;
    /**
     * False until the first onResume. changeToReceipt resets it, so the list is loaded again when
     * the user returns from the receipt screen.
     */
    private boolean resumed;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Chooses whether the invoice print includes hospitality details; set by the print actions
     * before printer selection.
     */
    private boolean withHospitality;


    public TablesFragment() {
        tables = new ArrayList<Ogc>();
        changeGcNo = -1;
        ogcDirectSale = null;
        resumed = false;

        withHospitality = false;
    }

    public static TablesFragment newInstance() {

        return new TablesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }
        utilities = new Utilities(getActivity());
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        tcpClient = TCPCommunicator.getInstance();
        // Registers for replies to requests; startConnection registers again before each new
        // connection.
        tcpClient.addListener(this);
        setHasOptionsMenu(true);
        autoRefresh = sharedPreferencesManager.loadIsGcListAutomaticReloadActive() && !sharedPreferencesManager.loadIsDemoModeActive();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
        autoRefreshSuspended = false;
        // When a partial payment is pending on a selected check, that check is opened again at
        // once instead of loading the list. Otherwise the list loads only on the first resume or
        // after changeToReceipt.
        if (sharedPreferencesManager.loadPartialPayment() == 1 && sharedPreferencesManager.loadSelectedGCNo() != 0) {
            changeGcNo = sharedPreferencesManager.loadSelectedGCNo();
            prepareOpenGC();
        } else if (!resumed) {
            prepareGetOgcList();
        }

        if (autoRefresh && autoRefreshTimer == null) {
            autoRefreshTimer = new Timer();
            // The timer thread only posts each tick to the UI thread, because onAutoRefreshTimer
            // touches views and fragment state.
            autoRefreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> onAutoRefreshTimer());
                    }
                }
            }, 1000, 1000);
            // The first automatic load is delayed: 500 ms on the first resume, and 2,500 ms on
            // later resumes, where a list load or open request may already have started above.
            nextAutoRefresh = System.currentTimeMillis() + 500 + (resumed ? 2 * 1000 : 0);
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cancelling and clearing the timer lets the next onResume create a fresh one; a Timer
        // cannot be scheduled again once cancelled.
        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_tables, menu);
        mReceiptButton = menu.findItem(R.id.action_tables);

        MenuItem moreButton = menu.findItem(R.id.action_more_functions);
        MenuItem withHospitalityButton = menu.findItem(R.id.action_print_invoice_with_hospitality);


        // The extra functions entry is hidden while no invoice id for invoice printing is stored.
        if (sharedPreferencesManager.loadInvoiceIdForInvoicePrint().equals(""))
            moreButton.setVisible(false);

        if (sharedPreferencesManager.loadHasHospitality()) {
            withHospitalityButton.setVisible(true);
        }

        mReceiptButton.setVisible(true);
        // updateReceiptButton uses mReceiptButton, which is assigned only here, so it can only run
        // after the menu has been inflated.
        updateReceiptButton();
    }

    /**
     * Makes a long press on either print action open printer selection with the matching
     * hospitality flag. The lookup is posted so that it runs after the toolbar has created the
     * menu item views.
     */
    private void setupLongClickListenerToMenu() {
        if (getActivity() != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View printButton = getActivity().findViewById(R.id.action_print_invoice);
                    View withHospitalityPrintButton = getActivity().findViewById(R.id.action_print_invoice_with_hospitality);

                    if (printButton != null) {
                        printButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                withHospitality = false;
                                goToPrinterSelection();
                                return true;
                            }
                        });
                    }

                    if (withHospitalityPrintButton != null) {
                        withHospitalityPrintButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                withHospitality = true;
                                goToPrinterSelection();
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.NAVIGATION_TABLES);

        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_print_invoice:
                withHospitality = false;
                // The tracked value is 0 for a plain print and 1 for a print with hospitality,
                // matching withHospitality.
                AppTracking.getInstance().trackPrintLastInvoice(0);
                goToPrinterSelection();
                break;
            case R.id.action_print_invoice_with_hospitality:
                withHospitality = true;
                AppTracking.getInstance().trackPrintLastInvoice(1);
                goToPrinterSelection();
                break;
            // The receipt screen opens only while a table is active; otherwise the tap does
            // nothing.
            case R.id.action_tables:
                if (sharedPreferencesManager.loadIsTableActive()) {
                    changeToReceipt();

                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tables, container, false);
        unbinder = ButterKnife.bind(this, view);
        tables = new ArrayList<Ogc>();


        Configuration config = getResources().getConfiguration();
        // Uses the smaller screen side in dp, so the column count stays the same when the device
        // rotates.
        int smallestScreenWidth = Math.min(config.screenWidthDp, config.screenHeightDp);

        int space = 3;
        int spacing = 110;
        // One column per 110 dp, with at least 3 columns. For example, 360 dp gives 3 columns, 600
        // dp gives 5, and 320 dp would give 2 but is raised to 3.
        int span = Math.max(smallestScreenWidth / spacing, space);


        mTablesList.setHasFixedSize(true);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), span);
        mTablesList.setLayoutManager(mLayoutManager);
        changeGcNo = -1;
        // The direct sale bar stays hidden until updateList finds an entry numbered 0.
        mDirectSaleBar.setVisibility(View.GONE);
        mDirectSalesLayout.setVisibility(View.INVISIBLE);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because the progress dialog shows the load
            // instead.
            swipeRefreshLayout.setRefreshing(false);
            prepareGetOgcList();
        });

        // Draws the locally stored tables at once, before any server reply arrives.
        updateList();

        return view;
    }

    @OnClick(R.id.directSaleButton)
    public void onDirectSale() {
        // ogcDirectSale is non-null whenever the bar is visible, because updateList shows the bar
        // only then.
        handleGCPres(ogcDirectSale);
    }


    /**
     * Suspends auto-refresh while the receipt screen is in front, and clears resumed so the list
     * reloads when this fragment resumes.
     */
    public void changeToReceipt() {
        autoRefreshSuspended = true;
        resumed = false;
        Intent activityIntent = new Intent(getActivity(), PagerActivity.class);
        startActivity(activityIntent);
    }

    @OnClick(R.id.add_button)
    public void onAddGuestCheck() {
        // If the warning dialog is shown, its OK button opens the add window later; otherwise the
        // window opens immediately.
        if (!checkTableZeroDiscardWarning(new Runnable() {
            @Override
            public void run() {
                showAddWindow();
            }
        }))
            showAddWindow();
    }

    private void printLastInvoice() {
        // Setting msgClass makes the connection callback call printInvoice once the client is
        // connected.
        msgClass = MCPrintInvoice.msgClassName;
        startProgressDialogWithText(getActivity().getString(R.string.PRINT_INVOICE));
        startConnection();
    }

    private void printInvoice() {
        MCPrintInvoice mcPrintInvoice = new MCPrintInvoice(getActivity());
        mcPrintInvoice.setWithHospitality(withHospitality);
        tcpClient.writeToServer(mcPrintInvoice.getJsonBytes());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // A null unbinder tells updateList that no views are bound.
        unbinder = null;
    }

    public void updateReceiptButton() {
        if (sharedPreferencesManager.loadIsTableActive()) {
            mReceiptButton.setEnabled(true);
        } else {
            mReceiptButton.setEnabled(false);
        }
    }

    public void updateList() {
        // Returns when no view is bound, either before onCreateView or after onDestroyView, for
        // example when a reply arrives late.
        if (unbinder == null) return;
        tables = (ArrayList<Ogc>) new DbOgc(getActivity()).getAll();
        // sortTables also sets ogcDirectSale, so the two visibility lines below must come after
        // it.
        ArrayList<Ogc> sortedTables = sortTables(tables);
        mDirectSaleBar.setVisibility(ogcDirectSale == null ? View.GONE : View.VISIBLE);
        mDirectSalesLayout.setVisibility(ogcDirectSale == null ? View.INVISIBLE : View.VISIBLE);
        TablesListAdapter.OnTableClickListener tableListener = new TablesListAdapter.OnTableClickListener() {
            @Override
            public void onTableClick(final Ogc table) {
                Runnable m = new Runnable() {
                    @Override
                    public void run() {
                        handleGCPres(table);
                    }
                };
                // The entry numbered 0 and a null entry skip the discard warning. For any other
                // table, the warning either defers handleGCPres to its OK button or lets it run at
                // once.
                if (table == null || table.getNo() == 0 || !checkTableZeroDiscardWarning(m)) {
                    handleGCPres(table);
                }
            }
        };

        mTableListAdapter = new TablesListAdapter(getActivity(), sortedTables, tableListener);
        mTablesList.setAdapter(mTableListAdapter);
    }

    private void goToPrinterSelection() {
        Intent intent = new Intent(getActivity(), PrinterForInvoiceActivity.class);
        // Both flags are passed as extras, so the printer activity prints the last invoice with
        // the chosen hospitality option.
        intent.putExtra("JUST_PRINTING", true);
        intent.putExtra("WITH_HOSPITALITY", withHospitality);

        startActivity(intent);
    }

    /**
     * Asks for confirmation before leaving the direct sale check (number 0) while it is active and
     * the local receipt store returns entries for getAll(1). Returns true when the dialog was
     * shown and the action is left to its OK button. Returns false when the caller should go ahead
     * itself. Cancel just closes the dialog without running the action.
     */
    private boolean checkTableZeroDiscardWarning(final Runnable action) {
        if (sharedPreferencesManager.loadSelectedGCNo() == 0 && sharedPreferencesManager.loadIsTableActive()) {
            DbReceipt receipt = new DbReceipt(getActivity());
            List<Receipt> receipts = receipt.getAll(1);
            if (receipts != null && receipts.size() > 0) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                        .setMessage(R.string.ALERT_INFO_OPEN_GC_CANCEL_RECEIPT)
                        .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                action.run();
                            }
                        })
                        .setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .create();

                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                // AlertDialog creates its buttons only in show, so the buttons are coloured after
                // showing the dialog.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the entries into the entry numbered 0 (the last such entry wins), the current
     * operator's tables and all others, then sorts each group by number. For example, with
     * operator 4 and entries 0, 7 (op 4), 3 (op 2) and 2 (op 4), the result is 2, 7, 3, and entry
     * 0 becomes the direct sale entry.
     */
    private ArrayList<Ogc> sortTables(List<Ogc> tables) {
        long opno = sharedPreferencesManager.loadOperatorNo();

        List<Ogc> myOgcs = new ArrayList<Ogc>();
        List<Ogc> otherOgcs = new ArrayList<Ogc>();

        ogcDirectSale = null;
        for (Ogc t : tables) {
            if (t.getNo() == 0) {
                ogcDirectSale = t;
            } else if (t.getOpno() == opno) {
                myOgcs.add(t);
            } else {
                otherOgcs.add(t);
            }
        }

        Comparator<Ogc> comp = new Comparator<Ogc>() {
            @Override
            public int compare(Ogc lhs, Ogc rhs) {
                // The long difference is turned into its sign instead of being cast to int, so
                // large gaps between numbers are not cut down. For example, 12 versus 5 gives a
                // difference of 7 and returns 1.
                long dif = lhs.getNo() - rhs.getNo();
                return dif > 0 ? 1 : (dif < 0 ? -1 : 0);
            }
        };

        Collections.sort(myOgcs, comp);
        Collections.sort(otherOgcs, comp);

        ArrayList<Ogc> sortedTables = new ArrayList<Ogc>();

        sortedTables.addAll(myOgcs);
        sortedTables.addAll(otherOgcs);

        return sortedTables;
    }

    public void showAddWindow() {
        // Stored for hideKeyboard, which therefore only works after this method has run.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog_add_table, null);

        final EditText tableNumberInput = (EditText) view.findViewById(R.id.selectTableNumber);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.confirm_button);
        final EditText guestNumber = (EditText) view.findViewById(R.id.selectGuestNumber);

        // Auto-refresh stays off while the dialog is open; cancelling the dialog resumes it.
        autoRefreshSuspended = true;
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                .setView(view)
                .setOnCancelListener(d -> resumeAutoRefresh())
                .create();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tableNumber = "";
                String guestNumberString = "";

                if (tableNumberInput.getText().length() > 0) {
                    tableNumber = tableNumberInput.getText().toString();
                    // Input longer than 9 characters is cut to its first 9 bytes in the default
                    // charset. For plain digits, 1234567890 becomes 123456789, and nine digits
                    // always stay below Integer.MAX_VALUE.
                    if (tableNumber.length() > 9) {
                        tableNumber = new String(tableNumber.getBytes(), 0, 9);
                    }
                }

                if (guestNumber.getText().length() > 0) {
                    guestNumberString = guestNumber.getText().toString();
                    if (guestNumberString.length() > 9) {
                        guestNumberString = new String(guestNumberString.getBytes(), 0, 9);
                    }
                }

                hideKeyboard();
                handleAddPress(tableNumber, guestNumberString);

                // dismiss does not fire the cancel listener, so auto-refresh stays suspended until
                // the request started above, or its error dialog, resumes it.
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
                resumeAutoRefresh();
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // Only gives the table field focus; the keyboard appears because of the soft input mode
        // set on the dialog window.
        showKeyboard(tableNumberInput);
    }

    public void showKeyboard(EditText textField) {
        textField.requestFocus();
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Invalid input leads only to an error dialog with the validator's message and code. Valid
     * input either closes the active table and reopens the entered number through changeGcNo, or
     * selects and opens the number directly when no table is active.
     */
    public void handleAddPress(String tableNumberString, String guestNumberString) {
        AddTableHelper addTableHelper = new AddTableHelper(getActivity());
        AddTableValidation result = addTableHelper.validateInput(tableNumberString, guestNumberString);

        if (result.isValid()) {
            // Parsing is safe only because validateInput accepted the table number.
            long tableNumber = Long.valueOf(tableNumberString);

            int guestNumber = 0;
            if (guestNumberString.length() > 0) {
                try {
                    // A guest count that fails to parse leaves the count at 0.
                    guestNumber = Integer.valueOf(guestNumberString);
                } catch (Throwable ignored) {
                }
            }

            // Both active-table branches do the same thing. For example, with table 5 active,
            // entering 5 closes 5 and reopens 5 with the new guest count, and entering 8 closes 5
            // and then opens 8.
            if (tableNumber == sharedPreferencesManager.loadSelectedGCNo() && sharedPreferencesManager.loadIsTableActive()) {
                changeGcNo = tableNumber;
                sharedPreferencesManager.saveGuestCount(guestNumber);
                prepareCloseGC();
            } else if (tableNumber != sharedPreferencesManager.loadSelectedGCNo() && sharedPreferencesManager.loadIsTableActive()) {

                changeGcNo = tableNumber;
                sharedPreferencesManager.saveGuestCount(guestNumber);
                prepareCloseGC();

            } else {
                changeGcNo = -1;
                sharedPreferencesManager.saveSelectedGCNo(tableNumber);
                sharedPreferencesManager.saveGuestCount(guestNumber);
                prepareOpenGC();
            }
        } else {
            String msg = result.getErrorMessage();
            int code = result.getErrorNumber();

            handleErrorMessage(msg, code);
        }
    }

    /**
     * Tapping the active table just returns to its receipt. Tapping another table while one is
     * active closes the active one and then opens the tapped one. With no active table, the tapped
     * table is selected and opened with a guest count of 0.
     */
    public void handleGCPres(Ogc ogc) {
        if (sharedPreferencesManager.loadIsTableActive()) {
            if (ogc.getNo() == sharedPreferencesManager.loadSelectedGCNo()) {
                changeGcNo = -1;
                changeToReceipt();
            } else {
                changeGcNo = ogc.getNo();
                prepareCloseGC();
            }
        } else {
            changeGcNo = -1;
            sharedPreferencesManager.saveGuestCount(0);
            sharedPreferencesManager.saveSelectedGCNo(ogc.getNo());
            prepareOpenGC();
        }
    }

    @Override
    public void onTCPErrorRecived(String errorText, int errCode) {
        Log.v("TEST", "Close Dialog");
        progressDialog.dismiss();
        if (msgClass != null && msgClass.equals(MCOgcList.msgClassName) && autoRefreshTimer != null) {
            // A failed list load is retried 5 s later instead of on the next tick.
            nextAutoRefresh = System.currentTimeMillis() + 5000;
        }
        handleErrorMessage(errorText, errCode);
    }

    @Override
    public void onTCPMessageRecieved(final ArrayList<String> strings) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (msgClass != null && strings != null && strings.size() > 0) {

            if (msgClass.equals(MCOgcList.msgClassName)) {
                final MCOgcListReply mcOgcListReply = new MCOgcListReply(activity).setJsonString(strings.get(0));
                if (mcOgcListReply.getErrCode() <= 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is reread from the local store and redrawn; this work is
                            // posted to the UI thread because the callback may run on another
                            // thread.
                            updateList();

                            progressDialog.dismiss();
                            if (autoRefreshTimer != null) {
                                // After a successful load, the next automatic load is due 30 s
                                // later.
                                nextAutoRefresh = System.currentTimeMillis() + 30 * 1000;
                            }
                            autoRefreshSuspended = false;
                        }
                    });
                    // Returns early because the progress dialog is dismissed inside the posted
                    // runnable rather than at the end of this method.
                    return;
                } else {
                    if (autoRefreshTimer != null) {
                        nextAutoRefresh = System.currentTimeMillis() + 5000;
                    }
                    handleErrorMessage(mcOgcListReply.getErrText(), mcOgcListReply.getErrCode());
                }

            } else if (msgClass.equals(MCOpenGC.msgClassName)) {
                MCOpenGCReply mcOpenGCReply = new MCOpenGCReply(activity).setJsonString(strings.get(0));
                if (mcOpenGCReply.getErrCode() > 0) {
                    handleErrorMessage(mcOpenGCReply.getErrText(), mcOpenGCReply.getErrCode());
                } else {
                    // After a successful open, the last booked menu group receipt id is reset to
                    // -1 and default modifiers are added before the receipt screen is shown.
                    sharedPreferencesManager.saveLastBookedFrenchMenuGroupReceiptId(-1);
                    new ModifierHelper(activity).addDefaultModifierSelected();
                    changeToReceipt();
                }

            } else if (msgClass.equals(MCCloseGC.msgClassName)) {
                MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(activity).setJsonString(strings.get(0));
                if (mcCloseGCReply.getErrCode() > 0) {
                    handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
                } else if (changeGcNo >= 0) {
                    sharedPreferencesManager.saveSelectedGCNo(changeGcNo);
                    prepareOpenGC();
                } else {
                    autoRefreshSuspended = false;
                }


            }
        } else {
            // An empty reply, or a reply with no request in progress, only resumes auto-refresh.
            resumeAutoRefresh();
        }

        Log.v("TEST", "Close Dialog");
        progressDialog.dismiss();
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnected) {

        if (isConnected && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Writes whichever request the last prepare method stored; each prepare method
                    // sets msgClass before the client starts, so msgClass is set by the time this
                    // runs. Disconnects are ignored.
                    if (msgClass.equals(MCOgcList.msgClassName)) {
                        getOgcList();
                    } else if (msgClass.equals(MCOpenGC.msgClassName)) {
                        openGC();
                    } else if (msgClass.equals(MCCloseGC.msgClassName)) {
                        closeGC();
                    } else if (msgClass.equals(MCPrintInvoice.msgClassName)) {
                        printInvoice();
                    }
                }
            });
        }
    }


    public void prepareGetOgcList() {
        Log.v("TEST", "Open Dialog: prepareGetOgcList");
        msgClass = MCOgcList.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_LOAD_GCLIST));
        startConnection();


        // Turns swipe-to-refresh back on, since a timer-started load turns it off.
        swipeRefreshLayout.setEnabled(true);

    }

    public void prepareOpenGC() {
        Log.v("TEST", "Open Dialog: prepareOpenGC");
        msgClass = MCOpenGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_OPEN_TABLE));
        startConnection();
    }

    public void prepareCloseGC() {
        Log.v("TablesFragment", "Open Dialog: prepareCloseGC");
        // Resets the stored void value to 0 before the table is closed.
        sharedPreferencesManager.saveVoidValue(0);

        msgClass = MCCloseGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
        startConnection();
    }

    /**
     * Suspends auto-refresh and starts the client with the stored IP and port; the request itself
     * is written later, from onTCPConnectionStatusChanged. In demo mode, the request is handled
     * locally and at once.
     */
    void startConnection() {
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            autoRefreshSuspended = true;
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), getActivity());
        } else {
            demoModeHandler();
        }
    }

    /**
     * Runs on the UI thread so callers can use it from any thread. Any dialog still showing is
     * dismissed first, so at most one exists. The dialog cannot be cancelled, so it stays until
     * the request ends.
     */
    public void startProgressDialogWithText(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.v("TEST", "startProgressDialogWithText: " + text);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        Log.i("TablesFragment", "Dialog is getting dismissed!");
                        progressDialog.dismiss();
                    }

                    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                    progressDialog.setMessage(text);
                    progressDialog.setCancelable(false);

                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Handles the list, open and close requests without a network. When called from the UI thread,
     * runOnUiThread has already created progressDialog synchronously. Closing a table chains into
     * opening changeGcNo exactly as the TCP reply path does.
     */
    public void demoModeHandler() {
        DemoHelper demoHelper = new DemoHelper(getActivity());

        if (msgClass.equals(MCOgcList.msgClassName)) {
            demoHelper.getOgcList();
            updateList();
            progressDialog.dismiss();
        } else if (msgClass.equals(MCOpenGC.msgClassName)) {
            demoHelper.openCG();
            sharedPreferencesManager.saveLastBookedFrenchMenuGroupReceiptId(-1);
            new ModifierHelper(getActivity()).addDefaultModifierSelected();
            progressDialog.dismiss();
            changeToReceipt();

        } else if (msgClass.equals(MCCloseGC.msgClassName)) {
            demoHelper.closeGC();
            progressDialog.dismiss();

            updateList();
            if (changeGcNo >= 0) {
                sharedPreferencesManager.saveSelectedGCNo(changeGcNo);
                prepareOpenGC();
            }
        }
    }

    public void getOgcList() {
        // Sends the serialized request through the connected client; this runs from the connection
        // callback after init.
        MCOgcList getMCOgcList = new MCOgcList(getActivity());
        tcpClient.writeToServer(getMCOgcList.getJsonBytes());
    }

    public void openGC() {
        MCOpenGC openGC = new MCOpenGC(getActivity());
        tcpClient.writeToServer(openGC.getJsonBytes());
    }

    public void closeGC() {
        MCCloseGC closeGC = new MCCloseGC(getActivity());
        tcpClient.writeToServer(closeGC.getJsonBytes());
    }

    /**
     * Suspends auto-refresh and posts the dialog to the main looper, so it can be called from TCP
     * callback threads. If the fragment is not resumed, no dialog is shown and onResume later
     * clears the suspension. A non-zero code is appended to the title after a space. Both OK and
     * cancel resume auto-refresh.
     */
    public void handleErrorMessage(final String errorText, final int errCode) {
        autoRefreshSuspended = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isResumed()) {
                    return;
                }
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);

                if (errCode == 0) {
                    errorBuilder.setTitle(R.string.ALERT_ERROR);
                } else {
                    errorBuilder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                }

                errorBuilder.setMessage(errorText);
                errorBuilder.setCancelable(true);
                errorBuilder.setOnCancelListener(d -> resumeAutoRefresh());


                errorBuilder.setNegativeButton(getActivity().getString(R.string.ALERT_OK), (dialog, which) -> {
                    resumeAutoRefresh();
                    dialog.cancel();
                });

                AlertDialog alertDialog = errorBuilder.create();
                alertDialog.show();

                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
                // Redraws the grid from the local store, so the table overview is visible behind
                // the error dialog.
                updateList();
            }
        });
    }

    @Override
    public void onBackPressedCallback() {
        // The back button toggles the navigation drawer instead of leaving the screen.
        openMenu();
    }

    private void openMenu() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }
    }

    /**
     * Checked every second. A load starts only when nothing is suspended, the timer is running,
     * the fragment is attached and visible, the due time has passed and the drawer is closed.
     * Without Wi-Fi, and with no debugger attached, the tick does nothing and the check repeats a
     * second later.
     */
    private void onAutoRefreshTimer() {
        if (autoRefreshSuspended || autoRefreshTimer == null || getActivity() == null || nextAutoRefresh > System.currentTimeMillis()) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.START) || !isVisible()) {
            return;
        }
        if (Debug.isDebuggerConnected() || utilities.checkIfWiFiConnected()) {
            // Swipe-to-refresh is disabled while the automatic load runs; prepareGetOgcList turns
            // it back on.
            swipeRefreshLayout.setEnabled(false);

            autoRefreshSuspended = true;
            prepareGetOgcList();
        }
    }

    /**
     * Guarantees at least 2 s of pause after a dialog or request ends. For example, if the next
     * load was due in 500 ms, it moves to 2,000 ms from now; a load due in 25 s is left unchanged.
     */
    private void resumeAutoRefresh() {
        if (autoRefreshTimer != null && autoRefreshSuspended && nextAutoRefresh - System.currentTimeMillis() < 2000) {
            nextAutoRefresh = System.currentTimeMillis() + 2000;
        }
        autoRefreshSuspended = false;
    }
}
