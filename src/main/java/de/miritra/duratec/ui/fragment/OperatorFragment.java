/*
 * Lets a waiter sign in or out against a server over TCP, or through a local demo helper when demo
 * mode is on. onConfirm saves the entered operator number and PIN, then chooses a request: sign-in
 * when no operator is active, otherwise sign-out, preceded by closing the active table if there is
 * one. Each prepare method sets msgClass, shows a progress dialog and starts the connection. Once
 * connected, onTCPConnectionStatusChanged sends the message that msgClass names, and
 * onTCPMessageRecieved parses the reply by the same msgClass, so msgClass must be set before
 * startConnection. After each reply, updateView redraws the fields from the stored active flag.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCSignIn;
import de.miritra.duratec.entity.msgclass.MCSignInReply;
import de.miritra.duratec.entity.msgclass.MCSignOut;
import de.miritra.duratec.entity.msgclass.MCSignOutReply;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.CloseGCHelper;
import de.miritra.duratec.util.helper.OperatorSettingHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;

/**
 * Receives connection, reply and error callbacks as a TCPListener, and back presses through
 * MainActivity.Callbacks.
 */
public class OperatorFragment extends Fragment implements TCPListener, MainActivity.Callbacks {

    // views
    @BindView(R.id.editWaiter)
    EditText mWaiter;
    @BindView(R.id.editPin)
    EditText mPin;
    @BindView(R.id.confirm)
    Button mConfirm;

    private Unbinder unbinder;

    private SharedPreferencesManager sharedPreferencesManager;
    private ProgressDialog progressDialog;
    private InputMethodManager inputMethodManager;
    private TCPCommunicator tcpClient;
    /**
     * Name of the request in flight, set by the three prepare methods. Both TCP callbacks and
     * demoModeHandler branch on it to choose what to send and how to parse the reply.
     */
    private String msgClass;

    /**
     * Looked up from the activity layout in onActivityCreated and toggled by openMenu.
     */
    private DrawerLayout mDrawerLayout;

    public static OperatorFragment newInstance() {
        OperatorFragment fragment = new OperatorFragment();
        return fragment;
    }

    public OperatorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_operator, container, false);
        // Fills mWaiter, mPin and mConfirm and wires the confirm click to onConfirm; the returned
        // unbinder lets onDestroyView release them.
        unbinder = ButterKnife.bind(this, rootView);
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        updateView();
        // The keyboard is only shown for sign-in, because updateView disables both fields while an
        // operator is active.
        if (!sharedPreferencesManager.loadIsOperatorActive())
            showKeyboard(mWaiter);
        return rootView;
    }

    public void showKeyboard(EditText focusedEditText) {
        // toggleSoftInput flips the keyboard's visibility, so a call while the keyboard is already
        // up hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        focusedEditText.requestFocus();
    }

    public void hideKeyboard() {
        // Needs getView() to be non-null; it is only reached from onConfirm, which fires from a
        // bound view.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    public void updateView() {
        if (getActivity() == null)
            return;

        // Posted to the UI thread so the TCP callbacks and the demo path can call it as well as
        // the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sharedPreferencesManager.loadIsOperatorActive()) {

                    // mConfirm is null once onDestroyView has unbound the views, so a late call
                    // leaves without touching them.
                    if (mConfirm == null)
                        return;

                    mConfirm.setText(R.string.BUTTON_OPERATOR_SIGN_OFF);
                    String operatorString = String.valueOf(sharedPreferencesManager.loadOperatorNo());
                    String pinString = sharedPreferencesManager.loadPin();

                    OperatorSettingHelper operatorSettingHelper = new OperatorSettingHelper(getActivity());
                    operatorSettingHelper.getOperatorSettings();

                    mWaiter.setText(operatorString);
                    mPin.setText(pinString);

                    mWaiter.setEnabled(false);
                    mPin.setEnabled(false);
                } else {
                    if (mConfirm == null)
                        return;
                    mConfirm.setText(R.string.BUTTON_OPERATOR_SIGN_IN);
                    mWaiter.setEnabled(true);
                    mPin.setEnabled(true);
                    // Clears both fields after sign-out so the next operator starts with empty
                    // input.
                    mWaiter.setText("");
                    mPin.setText("");
                }

            }
        });
    }

    /**
     * Parses the text as a long and caps it at 9999999999. Any parse failure, including text that
     * overflows a long, is swallowed and leaves 0. Examples: "12345678901" gives "9999999999",
     * "abc" gives "0", and "-5" passes through as "-5".
     */
    private String validateLongOperatorNo(String state) {
        long operator = 0;
        try {
            operator = Long.valueOf(state);
            if (operator > 9999999999L) {
                operator = 9999999999L;
            }
        } catch (Throwable t) {

        }

        return String.valueOf(operator);
    }

    @OnClick(R.id.confirm)
    public void onConfirm() {

        hideKeyboard();

        // An empty operator field shows an error with code 0, which gives a title without a
        // number.
        if (mWaiter.getText().length() > 0) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getActivity());
            // Number and PIN are stored before any request starts. An empty PIN is stored as "0".
            sharedPreferencesManager.saveOperatorNo(Long.valueOf(validateLongOperatorNo(mWaiter.getText().toString())));

            if (mPin.getText().toString().length() == 0) {
                sharedPreferencesManager.savePin("0");
            } else {
                sharedPreferencesManager.savePin(mPin.getText().toString());
            }

            // The stored active flag, not the button text, decides whether this is a sign-in or a
            // sign-out.
            if (sharedPreferencesManager.loadIsOperatorActive()) {

                // an active table is closed before signing out
                if (sharedPreferencesManager.loadIsTableActive()) {
                    prepareCloceGC();
                } else {
                    prepareSignOut();
                }
            } else {
                prepareSignIn();
            }
        } else {
            handleErrorMessage(getActivity().getResources().getString(R.string.ALERT_INPUT_NEEDED), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            // Keeps a progress dialog from staying on screen after the fragment pauses.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; the mConfirm null check in updateView depends on this.
        unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A non-null state means the fragment is being recreated, and only that case is
            // tracked.
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        getActivity().setTitle(R.string.BUTTON_OPERATOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.BUTTON_OPERATOR);

        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public void onTCPErrorRecived(String errString, int errCode) {
        // A transport error ends the request: the spinner is dismissed and the message is shown
        // with its code.
        progressDialog.dismiss();
        handleErrorMessage(errString, errCode);
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> msg) {

        // A null message list ends the request without parsing a reply; the view is just redrawn.
        if (msg == null) {
            progressDialog.dismiss();
            updateView();
            return;
        }

        // Only the first element of the message list is parsed as the reply.
        if (msgClass.equals(MCSignIn.msgClassName)) {

            MCSignInReply mcSignInReply = new MCSignInReply(getActivity());
            final MCSignInReply reply = mcSignInReply.setJsonString(msg.get(0));

            // A positive error code means failure; zero or below is treated as success.
            if (reply.getErrCode() > 0) {
                handleErrorMessage(reply.getErrText(), reply.getErrCode());
            } else {

                // After sign-in, a printer is chosen. More than one listed entry opens the printer
                // screen, one entry is selected directly, and no list selects printer 0. Both
                // paths that pick a printer store 999 as the invoice printer and toggle the
                // drawer.
                if (sharedPreferencesManager.hasPrinterList()) {
                    // multiple printer
                    if (sharedPreferencesManager.loadPrinterList().length() > 1) {
                        showPrinterList();
                    } else {
                        // one printer
                        try {
                            String printer = sharedPreferencesManager.loadPrinterList().getString(0);
                            // Takes the part before the first colon as the printer id, e.g.
                            // "3:Kitchen" saves printer 3. A stored list that is empty or
                            // unparsable throws, and the catch falls back to the printer screen.
                            String[] parts = printer.split(":");

                            // the printer id is at [0]
                            int num = Integer.parseInt(parts[0]);
                            sharedPreferencesManager.savePrinter(num);
                            OperatorSettingHelper operatorSettingHelper = new OperatorSettingHelper(getActivity());
                            operatorSettingHelper.saveToOperator();
                            sharedPreferencesManager.savePrinterForInvoice(999);
                            openMenu();
                        } catch (Throwable t) {
                            showPrinterList();
                        }
                    }
                } else {
                    // no printer
                    sharedPreferencesManager.savePrinter(0);
                    OperatorSettingHelper operatorSettingHelper = new OperatorSettingHelper(getActivity());
                    operatorSettingHelper.saveToOperator();
                    sharedPreferencesManager.savePrinterForInvoice(999);
                    openMenu();
                }
            }

            // Dismissed after every sign-in outcome, whether it failed, opened the printer screen
            // or toggled the drawer.
            progressDialog.dismiss();

        } else if (msgClass.equals(MCSignOut.msgClassName)) {
            MCSignOutReply mcSignOutReply = new MCSignOutReply(getActivity());
            MCSignOutReply reply = mcSignOutReply.setJsonString(msg.get(0));

            if (reply.getErrCode() > 0) {
                handleErrorMessage(reply.getErrText(), reply.getErrCode());
            } else {
                openMenu();
            }

            progressDialog.dismiss();
        } else if (msgClass.equals(MCCloseGC.msgClassName)) {
            MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(getActivity());
            MCCloseGCReply reply = mcCloseGCReply.setJsonString(msg.get(0));

            if (reply.getErrCode() > 0) {
                handleErrorMessage(reply.getErrText(), reply.getErrCode());
                progressDialog.dismiss();
            } else {
                // On a successful table close, this dialog is dismissed before prepareSignOut
                // opens its own, chaining the close into a sign-out.
                progressDialog.dismiss();
                prepareSignOut();
            }
        }
        // Runs after every reply class, so the fields reflect whatever the reply handling stored.
        updateView();
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnectedNow) {
        // Only a new connection triggers a send; losing the connection is ignored here.
        if (isConnectedNow && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgClass.equals(MCSignIn.msgClassName)) {
                        singIn();
                    } else if (msgClass.equals(MCSignOut.msgClassName)) {
                        signOut();
                    } else if (msgClass.equals(MCCloseGC.msgClassName)) {
                        closeGC();
                    }
                }
            });
        }
    }

    void startConnection() {
        // Demo mode skips the network entirely and resolves the request locally.
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            // Only opens the connection; the request itself goes out from
            // onTCPConnectionStatusChanged once it connects.
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), getActivity());
        } else {
            demoModeHandler();
        }
    }

    /**
     * Mirrors the reply handling synchronously. Sign-in and sign-out toggle the drawer, and a
     * table close chains into prepareSignOut, which in demo mode comes straight back here with
     * msgClass set to sign-out.
     */
    public void demoModeHandler() {
        DemoHelper demoHelper = new DemoHelper(getActivity());

        if (msgClass.equals(MCSignIn.msgClassName)) {
            demoHelper.signIn(Long.valueOf(validateLongOperatorNo(mWaiter.getText().toString())));
            progressDialog.dismiss();
            openMenu();

        } else if (msgClass.equals(MCSignOut.msgClassName)) {
            demoHelper.signOut();
            progressDialog.dismiss();
            openMenu();

        } else if (msgClass.equals(MCCloseGC.msgClassName)) {
            demoHelper.closeGC();
            progressDialog.dismiss();
            prepareSignOut();
        }

        updateView();
    }

    public void startProgressDialogWithText(final String text) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // A fresh dialog replaces the field on each request. It is not cancelable, so the
                // user waits for the reply or an error.
                progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                progressDialog.setMessage(text);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    void prepareCloceGC() {
        Log.v("OperatorFragment", "prepareCloceGC");

        CloseGCHelper closeGCHelper = new CloseGCHelper(getActivity());

        // A receipt holding only discounts blocks closing the table, reported with code 106.
        if (closeGCHelper.checkIfReceiptOnlyContainsDiscount()) {
            handleErrorMessage(getActivity().getString(R.string.ALERT_TABLE_CLOSE_ERROR), 106);
        } else {

            // Resets the stored table values to zero before the table is closed.
            sharedPreferencesManager.saveVoidValue(0);
            sharedPreferencesManager.saveSeparate(0);
            sharedPreferencesManager.saveCancel(0);
            sharedPreferencesManager.saveSubTotalInv(0);
            sharedPreferencesManager.saveMoveGCNo(0L);

            msgClass = MCCloseGC.msgClassName;
            startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));
            startConnection();
        }
    }

    void prepareSignIn() {
        msgClass = MCSignIn.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_LOG_IN));
        startConnection();
    }

    void prepareSignOut() {
        msgClass = MCSignOut.msgClassName;
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_LOG_OUT));
        startConnection();
    }

    public void closeGC() {
        MCCloseGC mcCloseGC;
        mcCloseGC = new MCCloseGC(getActivity());
        // Uses the tcpClient set in startConnection; this and the two sign methods run only after
        // a connection is reported.
        tcpClient.writeToServer(mcCloseGC.getJsonBytes());
    }

    public void singIn() {
        MCSignIn mcSignIn;
        mcSignIn = new MCSignIn(getActivity());
        tcpClient.writeToServer(mcSignIn.getJsonBytes());
    }

    public void signOut() {
        MCSignOut mcSignOut;
        mcSignOut = new MCSignOut(getActivity());
        tcpClient.writeToServer(mcSignOut.getJsonBytes());
    }

    public void handleErrorMessage(final String errMsg, final int errCode) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (getActivity() == null)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);

                // Code 0 is used for local input errors, so the title then omits a number.
                if (errCode == 0) {
                    builder.setTitle(getActivity().getString(R.string.ALERT_ERROR));
                } else {
                    builder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                }
                builder.setMessage(errMsg);
                builder.setCancelable(true);
                builder.setNegativeButton(getActivity().getString(R.string.ALERT_OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                // The button is recoloured after show(), because getButton returns it only once
                // the dialog has been created.
                nbutton.setTextColor(getActivity().getResources().getColor(R.color.primary));
            }
        });
    }

    @Override
    public void onBackPressedCallback() {
        // A back press toggles the navigation drawer instead of leaving the screen.
        openMenu();
    }

    public void showPrinterList() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) getActivity()).onNavigationDrawerItemSelected(R.id.navigation_printer);
            }
        });
    }

    public void openMenu() {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toggles the drawer: it closes it if it is open and opens it otherwise, so after
                // a request an already open drawer gets closed.
                if (mDrawerLayout.isDrawerOpen(Gravity.START))
                    mDrawerLayout.closeDrawer(Gravity.START);
                else
                    mDrawerLayout.openDrawer(Gravity.START);
            }
        });
    }
}
