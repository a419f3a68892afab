/*
 * Lets the user pick the printer for an invoice, then either settles a payment medium or reprints
 * the last invoice over a TCP connection. onCreateView reads the intent extras, fills a
 * single-choice list from the stored printer list and checks the current invoice printer. A row
 * tap or the finish button leads to finishPrinterSelection. That sets msgClass and opens the
 * connection. Once connected, onTCPConnectionStatusChanged sends the message that msgClass names,
 * and onTCPMessageRecieved reads the reply by the same field, so msgClass must be set before
 * startConnection is called.
 */
package de.miritra.duratec.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.entity.msgclass.MCPrintInvoice;
import de.miritra.duratec.ui.activity.ChangeTipCalculatorActivity;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.OperatorSettingHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class PrinterForInvoiceFragment extends BaseSeparateFragment implements TCPListener {
    private ArrayAdapter arrayAdapter;
    /**
     * Shared TCPCommunicator instance, assigned only in startConnection outside demo mode; finance
     * and printInvoice write through it, so they run only after a connection was opened.
     */
    private TCPCommunicator tcpClient;

    private Unbinder unbinder;

    @BindView(R.id.printerList)
    ListView listView;
    @BindView(R.id.finishSelection)
    FloatingActionButton finishSelection;

    /**
     * Class name of the message in flight, MCMedia or MCPrintInvoice; set by prepareFinance or
     * printLastInvoice and compared by both TCP callbacks to decide what to send and how to read
     * the reply.
     */
    private String msgClass;
    private MediaStatus mediaStatus;
    private DrawerLayout mDrawerLayout;
    /**
     * Raw printer keys such as "#3", added in the same order as the list rows so that a tapped row
     * position picks its key.
     */
    private ArrayList<String> stringKeys = new ArrayList<>();
    /**
     * These three flags come from the "SEPARATE", "JUST_PRINTING" and "WITH_HOSPITALITY" intent
     * extras in onCreateView; when both apply, isJustPrinting takes precedence over mediaStatus in
     * finishPrinterSelection.
     */
    private boolean isSeparation = false;
    private boolean isJustPrinting = false;
    private boolean withHospitality = false;

    public static final String EXTRA_NAVIGATION_START = "navigation";

    public PrinterForInvoiceFragment() {
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static PrinterForInvoiceFragment newInstance() {
        return new PrinterForInvoiceFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through the activity's back handling instead of closing
            // only this fragment.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View rootView = inflater.inflate(R.layout.fragment_printer, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (getActivity() != null) {
            // mediaStatus stays null when the extra is absent, which later decides whether
            // finishing the selection starts a payment.
            mediaStatus = (MediaStatus) getActivity().getIntent().getSerializableExtra("MEDIA_STATUS");
            isSeparation = getActivity().getIntent().getBooleanExtra("SEPARATE", false);
            isJustPrinting = getActivity().getIntent().getBooleanExtra("JUST_PRINTING", false);
            withHospitality = getActivity().getIntent().getBooleanExtra("WITH_HOSPITALITY", false);
        }

        // The finish button appears only when a follow-up action exists: settling a medium or
        // reprinting.
        if (mediaStatus != null || isJustPrinting) {
            finishSelection.setVisibility(View.VISIBLE);
        }

        setHasOptionsMenu(true);

        // Each entry is "key:name", and the key may carry a leading "#"; for example "#2:Kitchen"
        // gives key "#2" and row text "Kitchen", while "5" gives key "5" and an empty row text.
        JSONArray jsonArray = sharedPreferencesManager.loadPrinterList();

        String[] printerNames = new String[0];

        if (sharedPreferencesManager.hasPrinterList()) {
            printerNames = new String[jsonArray.length()];
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String raw = jsonArray.getString(i);
                String[] printerContent = raw.split(":");

                if (printerContent != null && printerContent.length != 0) {
                    String key = printerContent[0];
                    String value = "";

                    if (printerContent.length > 1) {
                        value = printerContent[1];
                    }

                    stringKeys.add(key);

                    printerNames[i] = value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The anonymous adapter overrides getView only to set the dark font colour on every row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, printerNames) {
            @Override
            public View getView(int pos, View view, ViewGroup parent) {
                view = super.getView(pos, view, parent);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setTextColor(getActivity().getResources().getColor(R.color.font_dark)); //Hier ListItem Text-Color setzen
                return view;
            }
        };

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // Runs after stringKeys is filled, because its fallback reads the first key.
        setListViewSelection();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Strips "#" and parses the rest, so "#4" becomes 4; a key that is still not
                // numeric throws NumberFormatException, which is not caught here. A tap both
                // stores the invoice printer and proceeds at once.
                String key = stringKeys.get(position);

                key = key.replace("#", "");

                sharedPreferencesManager.savePrinterForInvoice(Integer.parseInt(key));
                finishPrinterSelection();
            }
        });

        return rootView;
    }

    @OnClick(R.id.finishSelection)
    public void onClickFinishSelection() {
        finishPrinterSelection();
    }

    /**
     * Tracks code 2 when a follow-up action exists and 1 otherwise. Reprinting wins over finance;
     * with neither, only the tracking call happens.
     */
    private void finishPrinterSelection() {
        if(mediaStatus != null || isJustPrinting) {
            AppTracking.getInstance().trackPrinterProfileSelection(2);
        } else {
            AppTracking.getInstance().trackPrinterProfileSelection(1);
        }

        if(isJustPrinting) {
            printLastInvoice();
        } else if(mediaStatus != null) {
            prepareFinance();
        }
    }

    /**
     * Checks the invoice printer if one is stored, otherwise the general printer. The invoice
     * value 999, which PrinterFragment stores whenever the general printer changes, means there is
     * no separate choice. Example: general 2 and invoice 999 check printer 2; invoice 5 checks 5.
     */
    private void setListViewSelection() {
        JSONArray jsonArray = sharedPreferencesManager.loadPrinterList();

        OperatorSettingHelper operatorSettingHelper = new OperatorSettingHelper(getActivity());
        operatorSettingHelper.getOperatorSettings();

        boolean isSelected = false;
        int printerNo = sharedPreferencesManager.loadPrinter();

        if(sharedPreferencesManager.loadPrinterForInvoice() != 999) {
            printerNo = sharedPreferencesManager.loadPrinterForInvoice();
        }

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                String raw = jsonArray.getString(i);
                String[] printerContent = raw.split(":");

                if (printerContent != null && printerContent.length != 0) {
                    String key = printerContent[0];

                    // Matches the key with or without "#", so printer 3 matches "#3" or "3". In
                    // single-choice mode each setItemChecked(true) replaces the earlier check, so
                    // the last match stays checked.
                    if (key.equals("#" + printerNo) || key.equals(String.valueOf(printerNo))) {
                        listView.setItemChecked(i, true);
                        isSelected = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no match, the first row is checked and its number is saved as the general printer,
        // not as the invoice printer. Example: stored 9 with keys "#1" and "#2" saves 1 and checks
        // row 0.
        if(!isSelected && stringKeys.size() > 0) {
            String currentKey = stringKeys.get(0);
            currentKey = currentKey.replace("#", "");

            sharedPreferencesManager.savePrinter(Integer.parseInt(currentKey));
            listView.setItemChecked(0, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unless only reprinting, the activity closes when a previous step has flagged completion.
        // This covers the separate-function flag and three navigation types, one of which
        // finishPayment writes, so returning here after the work is done leaves the screen.
        if(!isJustPrinting) {
            if (sharedPreferencesManager.loadSeparateFunctionFinished()) {
                getActivity().finish();
            } else {
                int navigationType = sharedPreferencesManager.loadNavigationType();

                switch (navigationType) {
                    case SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED:
                        getActivity().finish();

                        break;
                    case SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC:
                        getActivity().finish();

                        break;
                    case SharedPreferencesManager.NAVIGATION_SEPARATION_FINISHED:
                        getActivity().finish();

                        break;
                }
            }
        }
    }

    /**
     * Expects a non-null mediaStatus, which finishPrinterSelection ensures. When change is
     * possible and both settings are on, control passes to ChangeTipCalculatorActivity and no
     * connection is opened here. Otherwise the progress dialog and connection start, and for an
     * EFT medium the payment app is launched right away while the connection proceeds.
     */
    public void prepareFinance() {
        DbMediaStatus dbMediaStatus = new DbMediaStatus(getActivity());

        msgClass = MCMedia.msgClassName;
        sharedPreferencesManager.saveMediaNo(mediaStatus.getNo());

        if (isSeparation) {
            // Separation is stored as 1; nothing is written when it is off.
            sharedPreferencesManager.saveSeparate(1);
        }

        if (mediaStatus.isChangePossible() && sharedPreferencesManager.loadBookPlusSupported() && sharedPreferencesManager.loadIsChangeCalculatorActive()) {
            int mediaNo = mediaStatus.getNo();
            switchToCashBackTipCalculator(mediaNo);
        } else {
            startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));
            startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);

            if (dbMediaStatus.getOne(mediaStatus.getNo()).getEftMedia() >= 1) {
                switchToEft();
            }
        }
    }

    private void switchToCashBackTipCalculator(int mediaNo) {
        Intent intent = new Intent(getActivity(), ChangeTipCalculatorActivity.class);
        intent.putExtra("MEDIA_NO", mediaNo);
        intent.putExtra("SEPARATE", isSeparation);
        startActivity(intent);
    }

    private void finance() {
        // Runs on the UI thread from the connection callback; the message is marked as coming from
        // a receipt only when the activity was started with "ma_receipt_button" set to true.
        MCMedia tmpMCMedia = new MCMedia(getActivity());

        if(getActivity().getIntent().getBooleanExtra("ma_receipt_button", false)) {
            tmpMCMedia.setFromReceipt();
        }

        tcpClient.writeToServer(tmpMCMedia.getJsonBytes());
    }

    public void switchToEft() {
        PackageManager pm = getActivity().getPackageManager();
        // getLaunchIntentForPackage yields null when that package is not installed, in which case
        // nothing is saved or started.
        Intent eftIntent = pm.getLaunchIntentForPackage("eu.ccv.payment.engine");

        if (eftIntent != null) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(null);
            sharedPreferencesManager.saveBringAppToFront(true);

            startActivity(eftIntent);
        }
    }

    private void startProgressDialogWithText(final String text) {
        if (getActivity() != null) {
            // Posted to the UI thread. The dialog cannot be cancelled, so it stays until a reply,
            // an error or demo mode dismisses it.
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

    private void startConnection(int timeout) {
        // In demo mode no connection is opened, so neither finance nor printInvoice runs, and the
        // progress dialog is closed again.
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            // Registers this fragment as a listener and opens the stored IP and port with the
            // given timeout; sending waits for onTCPConnectionStatusChanged(true).
            this.tcpClient = TCPCommunicator.getInstance();
            this.tcpClient.addListener(this);
            this.tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), timeout);
        } else if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Passes the receipts returned by getAllNewSend to resetHashMapAfterError; the overbooking
     * alert calls it before getCountdownPlusToVoid.
     */
    private void showAllCountdownPlus() {
        DbReceipt dbReceipt = new DbReceipt(getActivity());
        CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());
        countdownBookingHelper.resetHashMapAfterError(dbReceipt.getAllNewSend());
    }

    private String getCountdownPlusToVoid() {
        CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());

        return countdownBookingHelper.getAllNegativePlus();
    }

    private void finishPayment() {
        // Marks the finance as finished and clears the table, guest check and partial payment
        // state before closing. onResume reads this navigation type on later screens.
        sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
        sharedPreferencesManager.saveIsTableActive(false);
        sharedPreferencesManager.saveSelectedGCNo(0L);
        sharedPreferencesManager.savePartialPayment(0);
        sharedPreferencesManager.savePartialPaymentMedias("");

        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    private void printLastInvoice() {
        msgClass = MCPrintInvoice.msgClassName;

        startProgressDialogWithText(getActivity().getString(R.string.PRINT_INVOICE));
        // Uses the long timeout, whereas a payment uses MCMEDIA_TIMEOUT.
        startConnection(TCPCommunicator.LONG_TIMEOUT);
    }

    private void printInvoice() {
        MCPrintInvoice tmpMCPrintInvoice = new MCPrintInvoice(getActivity());
        // The hospitality flag from the intent is copied into the print request.
        tmpMCPrintInvoice.setWithHospitality(withHospitality);
        tcpClient.writeToServer(tmpMCPrintInvoice.getJsonBytes());
    }

    /**
     * Implement callbacks onTCPMessageRecieved
     *
     * @param jsonStringList ArrayList of json strings from server
     */
    @Override
    public void onTCPMessageRecieved(ArrayList<String> jsonStringList) {
        // A null or empty list only dismisses the dialog. For MCMedia only the first string is
        // parsed.
        if (jsonStringList != null && jsonStringList.size() > 0) {
            if (msgClass.equals(MCMedia.msgClassName)) {
                MCMediaReply tmpMCMediaReply = new MCMediaReply(getActivity()).setJsonString(jsonStringList.get(0), isSeparation);

                // Separated payments go to processSeparateMediaReply and return before any dismiss
                // here. Otherwise a positive error code shows the alert, while code 0 or below
                // finishes the payment on the UI thread.
                if (isSeparation) {
                    processSeparateMediaReply(tmpMCMediaReply);
                    return;
                } else {
                    if (tmpMCMediaReply.getErrCode() > 0) {
                        handleErrorMessageNoSeparation(tmpMCMediaReply.getErrText(), tmpMCMediaReply.getErrCode());
                        progressDialog.dismiss();
                        return;
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                finishPayment();

                                progressDialog.dismiss();
                            });
                            return;
                        }
                    }
                }
            } else if (msgClass.equals(MCPrintInvoice.msgClassName)) {
                // Any non-empty reply to a print request closes the activity, then falls through
                // to the final dismiss.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        } else {
            progressDialog.dismiss();
        }

        // Reached by print replies, by empty input, and by an MCMedia success when the fragment
        // has no activity.
        progressDialog.dismiss();
    }

    /**
     * Implement callbacks TCPConnectionStatusChanged
     */
    @Override
    public void onTCPConnectionStatusChanged(boolean isConnectedNow) {
        // Only the transition to connected matters; the pending message is built and sent on the
        // UI thread, chosen by msgClass.
        if (isConnectedNow) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msgClass.equals(MCMedia.msgClassName)) {
                            finance();
                        } else if (msgClass.equals(MCPrintInvoice.msgClassName)) {
                            printInvoice();
                        }
                    }
                });
            }
        }
    }

    /**
     * Implement callbacks onTCPErrorRecived
     */
    @Override
    public void onTCPErrorRecived(String errorMessage, int errorCode) {
        // The dialog is dismissed before the inherited error handling shows anything.
        progressDialog.dismiss();

        handleErrorMessage(errorMessage, errorCode);
    }

    public void handleErrorMessageNoSeparation(final String message, final int errCode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    String titleMessage = message;
                    // The default title joins the error label and the code, for example "Error
                    // 42"; code 127 replaces it below.
                    builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);

                    // 127: articles are overbooked
                    if (errCode == 127) {
                        // Code 127 marks overbooked articles; the message then lists the items
                        // from getCountdownPlusToVoid under the overbooked text.
                        showAllCountdownPlus();
                        String countdownPlus = getCountdownPlusToVoid();

                        builder.setTitle(getString(R.string.ALERT_OVERBOOKED_TITLE));
                        titleMessage = getString(R.string.ALERT_OVERBOOKED_MESSAGE) + "\n\n" + countdownPlus;
                    }

                    builder.setMessage(titleMessage);
                    builder.setCancelable(true);

                    builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // In guest check state the OK button runs
                                    // prepareCloseGCAfterError; for code 127 it also closes the
                                    // activity.
                                    if (sharedPreferencesManager.loadGuestCheckState()) {
                                        prepareCloseGCAfterError();
                                    }

                                    if(errCode == 127) {
                                        getActivity().finish();
                                    }

                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    // The message view is looked up only after show(), once the dialog's content
                    // exists, to centre the item list.
                    if (errCode == 127) {
                        ((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                    }
                }
            });
        }
    }
}
