/*
 * Shows the function menu for the open GC and turns each tapped entry into a screen change or a
 * request to the server over TCP. Taps go through selectFunction, which either opens another
 * activity or calls a prepare method. A prepare method saves flags in SharedPreferencesManager,
 * sets msgClass, shows a progress dialog and starts the shared TCPCommunicator. When the
 * connection reports a status change, onTCPConnectionStatusChanged writes the request matching
 * msgClass, and onTCPMessageRecieved parses the reply by the same msgClass, so msgClass must stay
 * unchanged until the reply arrives. Unsent receipt entries are booked first with a book-plus
 * request, after which the entry at selectedItemPosition runs again with afterbookplus set; in
 * demo mode DemoHelper finishes finance and close flows without a connection.
 */
package de.miritra.duratec.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.entity.msgclass.MCBookPlus;
import de.miritra.duratec.entity.msgclass.MCBookPlusReply;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCMedia;
import de.miritra.duratec.entity.msgclass.MCMediaReply;
import de.miritra.duratec.entity.msgclass.MCScriptTask;
import de.miritra.duratec.entity.msgclass.MCScriptTaskReply;
import de.miritra.duratec.ui.activity.ChangeTipCalculatorActivity;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.activity.MealDocumentationActivity;
import de.miritra.duratec.ui.activity.ModifierActivity;
import de.miritra.duratec.ui.activity.PartialPaymentActivity;
import de.miritra.duratec.ui.activity.PrinterForInvoiceActivity;
import de.miritra.duratec.ui.activity.SeparateActivity;
import de.miritra.duratec.ui.adapter.FunctionsListAdapter;
import de.miritra.duratec.ui.adapteritems.FunctionsItem;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.AddTableHelper;
import de.miritra.duratec.util.helper.CountdownBookingHelper;
import de.miritra.duratec.util.helper.FunctionsHelper;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.RebookHelper;
import de.miritra.duratec.util.helper.RebookTableValidation;
import de.miritra.duratec.util.helper.SeparateHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the TCPListener it registers in startConnection; the listener callbacks wrap their
 * dialog and request work in runOnUiThread, so they do not rely on the thread they are called on.
 */
public class FunctionsFragment extends Fragment implements TCPListener{
    private static final int RC_HANDLE_GMS = 9002;

    @BindView(R.id.functionsList)
    ListView functionsList;

    /**
     * Menu entries from FunctionsHelper; the click positions and selectedItemPosition index this
     * list directly.
     */
    private ArrayList<FunctionsItem> items;
    private FunctionsListAdapter mAdapter;
    /**
     * Replaced by a new dialog whenever a request starts; the TCP callbacks dismiss whichever
     * dialog was stored last.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only in startConnection, so the request writers such as finance() or closeGC()
     * depend on a connection started earlier in the same flow.
     */
    private TCPCommunicator tcpClient;
    /**
     * Message class of the request in flight; it decides which request
     * onTCPConnectionStatusChanged writes, how onTCPMessageRecieved parses the reply and what
     * demoModeHandler simulates.
     */
    private String msgClass;
    /**
     * Holds one of the CLOSE_GC_TYPE_ constants; onTCPConnectionStatusChanged reads it to choose
     * closeGC, discardGC or noteGC.
     */
    private int closeCGType;
    /**
     * Passed to MCMedia.setDeliveryNoteMode in finance(): prepareDeliveryNote sets 1 and
     * prepareFinance(int) sets 0.
     */
    private int deliveryMode;
    /**
     * Position of the entry that started a delivery-note, book-plus or script-task flow; read
     * again when the book-plus reply succeeds and when the script-task request is written.
     */
    private int selectedItemPosition;
    /**
     * Intent extra key whose value picks the start tab of MainActivity; prepareCloseGCAfterError
     * sets it to table selection.
     */
    public static final String EXTRA_NAVIGATION_START="navigation";
    private SharedPreferencesManager sharedPreferencesManager;

    private Unbinder unbinder;
    public static final int CLOSE_GC_TYPE_NORMAL=0;
    public static final int CLOSE_GC_TYPE_DISCARD=1;
    public static final int CLOSE_GC_TYPE_NOTE=2;

    //for barcodeReader
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Scanner activity kept while the camera permission is requested, so
     * onRequestPermissionsResult can retry goToBarcodeScanner with it.
     */
    private Class barcodeActivityClass;
    /**
     * Kept from onCreateView for inflating the rebook dialog layout.
     */
    private LayoutInflater mLayoutInflater;

    public FunctionsFragment() {
    }

    public static FunctionsFragment newInstance() {
        FunctionsFragment fragment = new FunctionsFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the adapter to update each time the fragment comes back, for example after
        // returning from SeparateActivity or PartialPaymentActivity.
        mAdapter.update();
        // Clears the separate, void, cancel, sub-total, move and partial-payment values that the
        // flows started here store, so a screen just returned from does not leave them set for the
        // next function.
        sharedPreferencesManager.saveSeparateFunctionsFinished(false);
        sharedPreferencesManager.saveSeparateInvoiceTotal(null);
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0);
        sharedPreferencesManager.savePartialPayment(0);

        // Successful finance and close replies save these navigation types before finishing;
        // reading them here lets a resuming fragment of this kind finish its activity as well. Any
        // other value leaves the activity open.
        int activityToFinishAfterReciveMessage = sharedPreferencesManager.loadNavigationType();
        switch (activityToFinishAfterReciveMessage){
            case SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED:
                getActivity().finish();
                break;
            case SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being recreated, which is reported to
        // AppTracking.
        if (savedInstanceState != null){
            AppTracking.getInstance().trackRestoreFragment(this);
        }
        mLayoutInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_functions, container, false);
        // Binds functionsList, which must happen before the listeners and adapter below are set on
        // it; onDestroyView undoes the binding.
        unbinder = ButterKnife.bind(this, v);

        // Preferences and the progress dialog are created here, so every handler in this class
        // relies on onCreateView having run first.
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);

        FunctionsHelper functionsHelper = new FunctionsHelper(getActivity());
        // The same list object is handed to the adapter, so a clicked position indexes items
        // directly.
        items = functionsHelper.getFunctionsArray();
        mAdapter= new FunctionsListAdapter(getActivity(), items);

        functionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFunction(position, false);
            }
        });
        functionsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return selectFunctionLongPress(position);
            }
        });

        functionsList.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Opens printer selection for a payment entry on long press. Only available entries with an id
     * below 1000 that resolve to a MediaStatus qualify, and only when the stored printer list has
     * a length above 1. Returns true only when the printer screen was started, marking the long
     * press as handled.
     */
    private boolean selectFunctionLongPress(int functionsItemPosition) {
        FunctionsItem item = items.get(functionsItemPosition);
        int itemId = item.getId();
        if (itemId != FunctionsHelper.FUNCTION_EMPTY) {
            if (item.isAvailable() &&item.getId() < 1000) {
                FunctionsHelper functionsHelper = new FunctionsHelper(getActivity());
                MediaStatus mediaStatus = functionsHelper.getSelectedMediaStatus(item.getId());
                if(mediaStatus != null && sharedPreferencesManager.loadPrinterList().length() > 1){
                    goToPrinterSelection(mediaStatus);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dispatches a menu entry by id; FUNCTION_EMPTY does nothing. afterbookplus is true only when
     * this runs again after a successful book-plus reply, and then the finance paths skip the
     * confirmation dialog and call prepareFinance directly. Several ids also require the entry to
     * be available.
     */
    public void selectFunction(int functionsItemPosition, boolean afterbookplus) {
        FunctionsItem item = items.get(functionsItemPosition);
        int itemId = item.getId();
        if (itemId != FunctionsHelper.FUNCTION_EMPTY) {
            switch (itemId) {
                case FunctionsHelper.FUNCTION_CLOSE_TABLE:
                    // Closing and noting are skipped while direct sale is active.
                    if (!sharedPreferencesManager.loadIsDirectSaleActive()) {
                        prepareCloseGC();
                    }
                    break;
                case FunctionsHelper.FUNCTION_DISCARD:
                    if (item.isAvailable()) {
                        discardGCAlert();
                    }
                    break;
                case FunctionsHelper.FUNCTION_SEPARATE:
                    if (item.isAvailable()) {
                        goToSeparate();
                    }
                    break;
                case FunctionsHelper.FUNCTION_REBOOK:
                    if (item.isAvailable()) {
                        goToRebook();
                    }
                    break;
                case FunctionsHelper.FUNCTION_STORNO:
                    if (item.isAvailable()) {
                        goToStorno();
                    }
                    break;
                case FunctionsHelper.FUNCTION_MODIFIER:
                    goToModifier();
                    break;
                case FunctionsHelper.FUNCTION_NOTE:
                    if (!sharedPreferencesManager.loadIsDirectSaleActive()) {
                        prepareNoteGC();
                    }
                    break;
                case FunctionsHelper.FUNCTION_CHIT:
                    break;
                case FunctionsHelper.FUNCTION_MEAL_DOCUMENTATION:
                    goToMealDocumentation();
                    break;
                case FunctionsHelper.FUNCTION_BARCODE_SCANNER_EX:
                    goToBarcodeScanner(Utilities.getBarcodeScannerActivityClass());
                    break;
                case FunctionsHelper.FUNCTION_PARTIAL_PAYMENT:
                    if (item.isAvailable()) {
                        goToPartialPayment();
                    }
                    break;
                case FunctionsHelper.FUNCTION_DELIVERY_NOTE:
                    // Delivery note: the first tap asks for confirmation through finance(null),
                    // the rerun after book-plus calls prepareFinance(null) directly; the stored
                    // position lets that rerun find this entry.
                    if (item.isAvailable() && !afterbookplus) {
                        selectedItemPosition = functionsItemPosition;
                        finance(null);
                    } else if (item.isAvailable() && afterbookplus) {
                        selectedItemPosition = functionsItemPosition;
                        prepareFinance(null);
                    }
                    break;
                case FunctionsHelper.FUNCTION_SCRIPT_TASK:
                    // A script task may first start a book-plus request; the stored position lets
                    // both the rerun and execSelectedScriptTask find this entry again.
                    if (item.isAvailable()) {
                        selectedItemPosition = functionsItemPosition;
                        prepareScriptTask(item.getLabel(), item.getSecondId());
                    }
                    break;
                case FunctionsHelper.FUNCTION_HOSPITALITY:
                    break;
                case FunctionsHelper.FUNCTION_CHANGE_PRINTER_PROFILE:
                    // The printer-profile screen opens only when the stored printer list has a
                    // length above 1.
                    if(sharedPreferencesManager.loadPrinterList().length() > 1){
                        goToPrinterSelection();
                    }
                    break;
                default:
                    // Any other available id below 1000 is looked up as a MediaStatus, and ids
                    // without one are ignored. A rerun with afterbookplus calls prepareFinance
                    // directly; otherwise finance asks for confirmation first.
                    if (item.isAvailable() && item.getId() < 1000) {
                        FunctionsHelper functionsHelper = new FunctionsHelper(getActivity());
                        MediaStatus mediaStatus = functionsHelper.getSelectedMediaStatus(item.getId());
                        if (mediaStatus != null) {
                            if (item.isAvailable() && afterbookplus) {
                                selectedItemPosition = functionsItemPosition;
                                prepareFinance(mediaStatus);
                            } else {
                                finance(mediaStatus);
                            }
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Asks for confirmation before paying with mediaStatus, or before a delivery note when it is
     * null. OK hands it unchanged to prepareFinance; Cancel only closes the dialog.
     */
    public void finance(final MediaStatus mediaStatus) {
        AlertDialog dialog
                = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                .setTitle(getActivity().getString(R.string.ALERT_FUNCTIONS_FINANCE))
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareFinance(mediaStatus);
                    }
                }).setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
        // Button colors are set after show(), because AlertDialog creates its buttons only when
        // shown and getButton returns null before that.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
    }

    /**
     * Confirmation before discarding; only OK goes on to prepareDiscardGC.
     */
    public void discardGCAlert() {
        AlertDialog dialog
                = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                .setTitle(getActivity().getString(R.string.ALERT_FUNCTIONS_DISCARD_TABLE))
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareDiscardGC();
                    }
                }).setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
    }
    /**
     * Creates a fresh non-cancelable progress dialog on the UI thread and stores it in
     * progressDialog for the TCP callbacks to dismiss. With no attached activity nothing is shown.
     */
    public void startProgressDialogWithText(String message){
        final String text = message;
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                    progressDialog.setMessage(text);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
    }
    /**
     * Starts a normal close: resets the stored flags, records the close type, sets msgClass and
     * connects. The request itself is written later by closeGC, once the connection reports its
     * status.
     */
    public void prepareCloseGC() {
        Log.v("FunctionsFragment", "prepareCloceGC");
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0);

        closeCGType=CLOSE_GC_TYPE_NORMAL;
        msgClass = MCCloseGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);
    }

    /**
     * Leaves the GC after an error or a finished script task: clears the same flags, marks no
     * table active and opens MainActivity on the table selection tab through
     * EXTRA_NAVIGATION_START.
     */
    void prepareCloseGCAfterError() {
        Log.v("ReceiptFragment", "prepareCloseGCAfterError");
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0);
        sharedPreferencesManager.saveIsTableActive(false);
        Intent TableSelectActivity = new Intent(getActivity(), MainActivity.class);
        TableSelectActivity.putExtra(EXTRA_NAVIGATION_START, R.id.navigation_table_select);
        startActivity(TableSelectActivity);
    }

    //discard
    public void prepareDiscardGC() {
        // Same flow as prepareCloseGC, but stores cancel 1 and the discard type, so discardGC is
        // the writer that runs.
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(1);
        sharedPreferencesManager.saveSubTotalInv(0);
        sharedPreferencesManager.saveMoveGCNo(0);
        closeCGType=CLOSE_GC_TYPE_DISCARD;
        msgClass = MCCloseGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);
    }
    //note
    public void prepareNoteGC() {
        // Same flow again with sub-total 1 and the note type, which leads to noteGC.
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveVoidValue(0);
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(1);
        sharedPreferencesManager.saveMoveGCNo(0);
        closeCGType=CLOSE_GC_TYPE_NOTE;
        msgClass = MCCloseGC.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);
    }
    /**
     * Separate, rebook and storno all open SeparateActivity and differ only in the separateType
     * extra.
     */
    public void goToSeparate() {
        separateWithType(SeparateHelper.SEPARATE_TYPE_SEPARATE);
    }

    public void goToPartialPayment(){
        Intent partialPaymentIntent = new Intent(getActivity(), PartialPaymentActivity.class);
        startActivity(partialPaymentIntent);
    }

    public void goToMealDocumentation() {
        Intent mealDocumentationIntent = new Intent(getActivity(), MealDocumentationActivity.class);
        startActivity(mealDocumentationIntent);
    }

    /**
     * Opens printer selection without a media status; the overload below adds one as the
     * MEDIA_STATUS extra for the long-press path.
     */
    public void goToPrinterSelection(){
        Intent mealDocumentationIntent = new Intent(getActivity(), PrinterForInvoiceActivity.class);
        startActivity(mealDocumentationIntent);
    }

    private void goToPrinterSelection(MediaStatus mediaStatus){
        Intent mealDocumentationIntent = new Intent(getActivity(), PrinterForInvoiceActivity.class);
        mealDocumentationIntent.putExtra("MEDIA_STATUS", mediaStatus);
        startActivity(mealDocumentationIntent);
    }

    /**
     * Starts the scanner with SEND_BARCODE set when the camera permission is granted. Otherwise it
     * remembers the class and asks for permission, and a grant comes back through
     * onRequestPermissionsResult to call this again.
     */
    public void goToBarcodeScanner(Class barcodeScannerActivityClass){
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent barcodeReaderIntent = new Intent(getActivity(), barcodeScannerActivityClass);
            barcodeReaderIntent.putExtra("SEND_BARCODE", true);
            startActivity(barcodeReaderIntent);
        }
        else {
            this.barcodeActivityClass = barcodeScannerActivityClass;
            requestCameraPermission();
        }
    }

    /**
     * Handles the requesting of the camera permission.
     */
    public void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // When no rationale needs to be shown, the system dialog is requested at once; otherwise a
        // snackbar explains first and its OK button makes the request.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        Snackbar.make(getView(), R.string.PERMISSION_CAMERA_RATIONALE,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ALERT_OK, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Only a grant retries the scanner; a denial or an empty result array does nothing.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goToBarcodeScanner(barcodeActivityClass);
            return;
        }
    }

    public void goToRebook() {
        // Asks for a target table number in a dialog titled with the current GC number. On OK the
        // text is parsed to a number, 0 when empty, and AddTableHelper validates the raw text. A
        // valid input goes on as the parsed number's string, so "007" becomes "7"; an invalid one
        // shows the error message and number loaded from preferences.
        final String REBOOKTITLE = String.format(getActivity().getString(R.string.ALERT_REBOOK_TITLE), sharedPreferencesManager.loadSelectedGCNo());
        final View view = mLayoutInflater.inflate(R.layout.dialog_move_table, null);
        AlertDialog dialog
                = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid)
                .setView(view)
                .setTitle(REBOOKTITLE)
                .setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText selectTableNumber = view.findViewById(R.id.selectTableNumber);
                        long selectTableNo = 0;
                        if (selectTableNumber.getText().length() > 0) {
                            selectTableNo = Long.valueOf(selectTableNumber.getText().toString());
                        }
                        AddTableHelper addTableHelper = new AddTableHelper(getActivity());
                        if (addTableHelper.validateRebookInput(String.valueOf(selectTableNumber.getText().toString()))) {
                            handleRebookPress(String.valueOf(selectTableNo));
                        } else {
                            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
                            handleErrorMessage(sharedPreferencesManager.loadErrorMessage(), sharedPreferencesManager.loadErrorNo());
                        }
                    }
                }).setNegativeButton(R.string.ALERT_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create();
        // Requests the soft keyboard together with the dialog so the number can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.primary));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.primary));
    }

    /**
     * Validates the target table with RebookHelper. A valid number is stored as the move GC number
     * and SeparateActivity opens in rebook mode; an invalid one shows the validation message with
     * code 0, which gives the plain error title.
     */
    public void handleRebookPress(String tableNumber) {
        RebookHelper rebookHelper = new RebookHelper(getActivity());
        RebookTableValidation validation = rebookHelper.validateInput(tableNumber);
        if (validation.isValid()) {
            sharedPreferencesManager.saveMoveGCNo(Long.valueOf(tableNumber));
            separateWithType(SeparateHelper.SEPARATE_TYPE_REBOOK);
        } else {
            handleErrorMessage(validation.getErrorMessage(), 0);
        }
    }

    public void goToStorno() {
        separateWithType(SeparateHelper.SEPARATE_TYPE_STORNO);
    }

    public void separateWithType(int separateType) {
        Intent separateIntent = new Intent(getActivity(), SeparateActivity.class);
        separateIntent.putExtra("separateType", separateType);
        startActivity(separateIntent);
    }

    public void goToModifier() {
        Intent modifierIntent = new Intent(getActivity(), ModifierActivity.class);
        startActivity(modifierIntent);
    }
    /**
     * Starts paying with the given media number, first storing it and resetting deliveryMode and
     * the separate flag. The change/tip calculator screen takes over instead when the media allows
     * change and both book-plus support and the change calculator are enabled. Otherwise the media
     * request is set up, and an EFT media (value 1 or more) also launches the external payment app
     * and stops outside touches from closing the dialog.
     */
    private void prepareFinance(final int mediaNo) {
        deliveryMode = 0;
        sharedPreferencesManager.saveSeparate(0);
        sharedPreferencesManager.saveMediaNo(mediaNo);
        DbMediaStatus dbMediaStatus = new DbMediaStatus(getActivity());
        final MediaStatus mediaStatus = dbMediaStatus.getOne(mediaNo);
        DbReceipt dbReceipt = new DbReceipt(getActivity());
        dbReceipt.getAllNewSend();
        if (mediaStatus.isChangePossible() && sharedPreferencesManager.loadBookPlusSupported() && sharedPreferencesManager.loadIsChangeCalculatorActive()) {
            switchToCashBackTipCalculator(mediaNo);
        } else {
            // The callers in this class run on the UI thread, where runOnUiThread runs the block
            // at once, so msgClass is already set when startConnection below runs.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    msgClass = MCMedia.msgClassName;
                    progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                    progressDialog.setMessage(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));
                    if (mediaStatus.getEftMedia() >= 1) {
                        progressDialog.setCanceledOnTouchOutside(false);
                        switchToEft();
                    }
                    progressDialog.show();
                }
            });
            startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
        }
    }
    /**
     * Launches the external payment app by its package name after saving the bring-app-to-front
     * flag; when the package has no launch intent, nothing happens.
     */
    public void switchToEft(){
        PackageManager pkgManager = getActivity().getPackageManager();
        Intent intent = pkgManager.getLaunchIntentForPackage("eu.ccv.payment.engine");
            if (intent != null) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(null);
            sharedPreferencesManager.saveBringAppToFront(true);
            startActivity(intent);
        }
    }
    /**
     * Starts a media request in delivery-note mode; unlike prepareFinance(int) it has no media
     * number and no EFT or calculator branch.
     */
    private void prepareDeliveryNote() {
        // deliveryMode is set back to 0 when a normal media payment is prepared.
        deliveryMode = 1;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                msgClass = MCMedia.msgClassName;
                progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                progressDialog.setMessage(getActivity().getResources().getString(R.string.HUD_MESSAGE_FINANCE));
                progressDialog.show();
            }
        });
        startConnection(TCPCommunicator.MCMEDIA_TIMEOUT);
    }
    private void switchToCashBackTipCalculator(int mediaNo) {
        // The calculator activity receives the media number as MEDIA_NO.
        Intent changeTipCalculatorActivityIntent = new Intent(getActivity(), ChangeTipCalculatorActivity.class);
        changeTipCalculatorActivityIntent.putExtra("MEDIA_NO", mediaNo);
        startActivity(changeTipCalculatorActivityIntent);
    }

    /**
     * Books unsent receipt entries first when there are any and then stops; the book-plus reply
     * reruns selectFunction for the stored position, which calls this again. Otherwise the
     * script-task request starts with the entry label as progress text, and execSelectedScriptTask
     * later reads the task id from the list entry.
     */
    private void prepareScriptTask(String progressDialogText, String taskId){
        if(bookPlusPrepare()){
            return;
        }
        msgClass = MCScriptTask.msgClassName;
        startProgressDialogWithText(progressDialogText);
        startConnection(120000);
    }

    /**
     * Returns true when DbReceipt has new entries waiting to be sent and a book-plus request was
     * started, telling the caller to stop and wait for the rerun. Returns false, with nothing
     * started, when there are none.
     */
    private boolean bookPlusPrepare(){
        DbReceipt dbReceipt = new DbReceipt(getActivity());
        if (dbReceipt.getAllNewSend().size() > 0) {
            msgClass = MCBookPlus.msgClassName;
            startProgressDialogWithText(getResources().getString(R.string.BOOK_PLU));
            startConnection(TCPCommunicator.NORMAL_TIMEOUT);
            return true;
        }
        return false;
    }

    /**
     * Writer for the book-plus request, called from onTCPConnectionStatusChanged.
     */
    private void bookPlus(){
        MCBookPlus mcBookPlus = new MCBookPlus(getActivity());
        tcpClient.writeToServer(mcBookPlus.getJsonByte());
    }

    /**
     * Entry point after confirmation. A null mediaStatus means a delivery note: unsent entries are
     * booked first, otherwise the delivery-note request starts. For a real media,
     * MealDocumentationHelper decides whether meal documentation comes first; that screen receives
     * the media number as finance and returns it through onActivityResult, else payment starts
     * directly.
     */
    public void prepareFinance(final MediaStatus mediaStatus) {
        if(mediaStatus == null){
            if(bookPlusPrepare()){
                return;
            }
            prepareDeliveryNote();
            return;
        }
        else if(new MealDocumentationHelper(getActivity()).showMealDocumentationActivity(mediaStatus, false)){
            Intent mealDocumentationIntent = new Intent(getActivity(), MealDocumentationActivity.class);
            mealDocumentationIntent.putExtra("finance", mediaStatus.getNo());
            startActivityForResult(mealDocumentationIntent, 1);
        }
        else{
            prepareFinance(mediaStatus.getNo());
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == Activity.RESULT_OK){
            int finance = intent.getIntExtra("finance", -1);
            if(finance != -1){
                prepareFinance(finance);
            }
        }
    }

    /**
     * In demo mode no connection is made and demoModeHandler finishes the flow at once. Otherwise
     * the shared TCPCommunicator takes this fragment as listener and connects with the stored IP,
     * port and the given timeout; the request is sent from onTCPConnectionStatusChanged.
     */
    void startConnection(int timeout) {
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), timeout);
        } else {
            demoModeHandler();
        }
    }

    /**
     * Simulates the two flows DemoHelper handles here. A media request saves the finance-finished
     * navigation type and a close request the close type; both then dismiss the progress dialog
     * and finish the activity. The book-plus and script-task classes have no branch.
     */
    public void demoModeHandler(){
        DemoHelper demoHelper = new DemoHelper(getActivity());
        if (msgClass.equals(MCMedia.msgClassName)) {
            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
            demoHelper.finance(true);
            progressDialog.dismiss();
            getActivity().finish();
        } else if (msgClass.equals(MCCloseGC.msgClassName)) {
            sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
            demoHelper.closeGC();
            progressDialog.dismiss();
            getActivity().finish();
        }
    }

    /**
     * Resets the countdown booking state from the unsent receipt entries before the overbooked
     * dialog lists entries.
     */
    private void showAllCountdownPlus(){
        DbReceipt dbReceipt = new DbReceipt(getActivity());
        CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());
        countdownBookingHelper.resetHashMapAfterError(dbReceipt.getAllNewSend());
    }

    /**
     * Returns the CountdownBookingHelper text of negative entries that is shown in the overbooked
     * message.
     */
    private String getCountdownPlusToVoid(){
        CountdownBookingHelper countdownBookingHelper = new CountdownBookingHelper(getActivity());
        return countdownBookingHelper.getAllNegativePlus();
    }

    /**
     * Stores the reply's media list as JSON in preferences for partial payment; when the reply has
     * no medias, Gson writes an empty JSON array.
     */
    public void saveMediaForPartialPayment(MCMediaReply mcMediaReply) {
        List medias = new ArrayList<>();
        if(mcMediaReply.getMedias().size() > 0) {
            medias = mcMediaReply.getMedias();
        }
        Gson gson = new Gson();
        String mediasAsJson = gson.toJson(medias);
        sharedPreferencesManager.savePartialPaymentMedias(mediasAsJson);
    }

    @Override
    public void onTCPErrorRecived(String errText, int errCode) {
        progressDialog.dismiss();
        handleErrorMessage(errText, errCode);
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> messages) {
        if (messages != null && messages.size() > 0) {
            if (msgClass.equals(MCCloseGC.msgClassName)) {
                MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(MainApplication.getMainApplicationContext())
                        .setJsonString(messages.get(0));
                if (mcCloseGCReply.getErrCode() > 0) {
                    handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_CLOSE_GC);
                    if(getActivity() != null)
                        getActivity().finish();
                }
            } else if (msgClass.equals(MCMedia.msgClassName)) {
                MCMediaReply mcMediaReply = new MCMediaReply(getActivity()).setJsonString(messages.get(0), false);
                if (mcMediaReply.getErrCode() > 0) {
                    handleErrorMessage(mcMediaReply.getErrText(), mcMediaReply.getErrCode());
                    progressDialog.dismiss();
                } else if (mcMediaReply.getAmountToPay() != 0) {
                    progressDialog.dismiss();
                    sharedPreferencesManager.savePartialPayment(1);
                    saveMediaForPartialPayment(mcMediaReply);
                    goToPartialPayment();
                } else {
                    progressDialog.dismiss();
                    sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_FINANCE_FINISHED);
                    if(getActivity() != null)
                        getActivity().finish();
                }
            } else if (msgClass.equals(MCBookPlus.msgClassName)) {
                MCBookPlusReply mcBookPlusReply = new MCBookPlusReply(MainApplication.getMainApplicationContext())
                        .setJsonString(messages.get(0));
                if (mcBookPlusReply.getErrCode() > 0) {
                    handleErrorMessage(mcBookPlusReply.getErrText(), mcBookPlusReply.getErrCode());
                    progressDialog.dismiss();
                } else {
                    // With the entries booked, the selected entry runs again with afterbookplus
                    // true, skipping confirmation; bookPlusPrepare is reached again and starts the
                    // real request once nothing is left unsent.
                    progressDialog.dismiss();
                    if(getActivity() != null)
                        getActivity().runOnUiThread(() -> selectFunction(selectedItemPosition, true));
                }
            } else if (msgClass.equals(MCScriptTask.msgClassName)) {
                MCScriptTaskReply mcScriptTaskReply = MCScriptTaskReply.setJsonString(messages.get(0));
                if (mcScriptTaskReply.getErrCode() > 0) {
                    handleErrorMessage(mcScriptTaskReply.getErrText(), mcScriptTaskReply.getErrCode());
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    // When the server state shows an operator signed in without an open receipt,
                    // the fragment leaves for table selection.
                    if(mcScriptTaskReply.getEcrState() != null) {
                        if (mcScriptTaskReply.getEcrState().isOperatorSignIn() && !mcScriptTaskReply.getEcrState().isReceiptOpen())
                            prepareCloseGCAfterError();
                    }
                }
            }
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnectionClosing) {
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgClass.equals(MCCloseGC.msgClassName)) {
                        switch (closeCGType){
                            case CLOSE_GC_TYPE_NORMAL:
                                closeGC();
                                break;
                            case CLOSE_GC_TYPE_DISCARD:
                                discardGC();
                                break;
                            case CLOSE_GC_TYPE_NOTE:
                                noteGC();
                                break;
                        }
                    } else if (msgClass.equals(MCMedia.msgClassName)) {
                        finance();
                    } else if (msgClass.equals(MCBookPlus.msgClassName)) {
                        bookPlus();
                    } else if (msgClass.equals(MCScriptTask.msgClassName)) {
                        execSelectedScriptTask();
                    }

                }
            });
    }

    /**
     * Builds the media request and sends it with the deliveryMode set by prepareFinance(int) or
     * prepareDeliveryNote.
     */
    public void finance() {
        MCMedia mediaRequest = new MCMedia(getActivity());
        mediaRequest.setDeliveryNoteMode(deliveryMode);
        tcpClient.writeToServer(mediaRequest.getJsonBytes());
    }

    /**
     * The three close writers differ only in the cancel and sub-total flags saved right before
     * MCCloseGC is built: both 0 here, cancel 1 for discard, sub-total 1 for note.
     */
    public void closeGC() {
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(0);
        MCCloseGC closeRequest = new MCCloseGC(getActivity());
        tcpClient.writeToServer(closeRequest.getJsonBytes());
    }

    public void discardGC() {
        sharedPreferencesManager.saveCancel(1);
        sharedPreferencesManager.saveSubTotalInv(0);
        MCCloseGC closeRequest = new MCCloseGC(getActivity());
        tcpClient.writeToServer(closeRequest.getJsonBytes());
    }

    public void noteGC() {
        sharedPreferencesManager.saveCancel(0);
        sharedPreferencesManager.saveSubTotalInv(1);
        MCCloseGC closeRequest = new MCCloseGC(getActivity());
        tcpClient.writeToServer(closeRequest.getJsonBytes());
    }

    /**
     * Re-reads the entry at selectedItemPosition from the list view and sends its second id as the
     * task id. An entry with a null or empty second id sends nothing and is not tracked.
     */
    private void execSelectedScriptTask(){
        FunctionsItem selectedMenuItem = (FunctionsItem)functionsList.getItemAtPosition(selectedItemPosition);
        if(selectedMenuItem != null && selectedMenuItem.getSecondId() != null && !selectedMenuItem.getSecondId().isEmpty()){
            MCScriptTask scriptTaskRequest = new MCScriptTask();
            scriptTaskRequest.setTaskId(selectedMenuItem.getSecondId());
            tcpClient.writeToServer(scriptTaskRequest.getJsonBytes());
            AppTracking.getInstance().trackScriptTaskEvent();
        }
    }

    /**
     * Shows an error dialog on the UI thread and does nothing when detached. Code 0 gives the
     * plain error title, 127 the overbooked dialog, and any other code the error title followed by
     * the code, so code 5 gives the error title plus " 5".
     */
    public void handleErrorMessage(final String errText, final int errCode) {
        if(getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    builder.setMessage(errText);
                    if (errCode == 0) {
                        builder.setTitle(R.string.ALERT_ERROR);
                    } else if(errCode == 127){
                        // overbooked: list the items that have to be voided
                        showAllCountdownPlus();
                        String VoidedExamples = getCountdownPlusToVoid();
                        builder.setTitle(getString(R.string.ALERT_OVERBOOKED_TITLE));
                        builder.setMessage(getString(R.string.ALERT_OVERBOOKED_MESSAGE)+"\n\n"+VoidedExamples);
                    } else {
                        builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                    }
                    builder.setCancelable(true);
                    builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // When loadGuestCheckState returns true, dismissing the error
                                    // also leaves for table selection through
                                    // prepareCloseGCAfterError.
                                    if (sharedPreferencesManager.loadGuestCheckState()) {
                                        prepareCloseGCAfterError();
                                    }
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    // Centers the overbooked message with its list of entries; the message view is
                    // looked up after show().
                    if(errCode == 127){
                        TextView message = (TextView) alert.findViewById(android.R.id.message);
                        message.setGravity(Gravity.CENTER);
                    }
                    nbutton.setTextColor(getActivity().getResources().getColor(R.color.primary));
                }
            });
    }

}
