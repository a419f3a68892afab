/*
 * Runs the server-connection screen: it connects the app to a server over TCP, signs out and
 * disconnects, switches demo mode, and resets the app. Each prepare method stores the request name
 * in msgClass, shows a progress dialog, registers this fragment as listener on the TCPCommunicator
 * instance and opens a connection. When the connection reports connected,
 * onTCPConnectionStatusChanged sends the message named by msgClass. The reply then goes through
 * handleTCPMessage, which can start the next step: connect leads to loading master data, and
 * closing a table leads to signing out and then disconnecting. Stored flags in
 * SharedPreferencesManager decide which step a button press starts and how updateView draws the
 * controls.
 */
package de.miritra.duratec.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.stream.JsonWriter;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.msgclass.MCCloseGC;
import de.miritra.duratec.entity.msgclass.MCCloseGCReply;
import de.miritra.duratec.entity.msgclass.MCConnect;
import de.miritra.duratec.entity.msgclass.MCConnectReply;
import de.miritra.duratec.entity.msgclass.MCDisconnect;
import de.miritra.duratec.entity.msgclass.MCDisconnectReply;
import de.miritra.duratec.entity.msgclass.MCGetMasterData;
import de.miritra.duratec.entity.msgclass.MCSignOut;
import de.miritra.duratec.entity.msgclass.MCSignOutReply;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.adapter.MainNavigationAdapter;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.demo.DemoHelper;
import de.miritra.duratec.util.helper.CloseGCHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.BonvitoServer;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment for connection and demo-mode controls; it receives socket events as a TCPListener and
 * back presses through MainActivity.Callbacks.
 */
public class ActivationFragment extends Fragment implements TCPListener, MainActivity.Callbacks {

    /**
     * Name of the request in progress, taken from a message class's msgClassName; it ties the
     * outgoing request to the parser used for its reply, and the progress dialog's Cancel button
     * sets it to null so later replies are ignored.
     */
    private String msgClass;

    @BindView(R.id.connectionSwitch)
    SwitchCompat mConntectionSwitch;

    @BindView(R.id.connectionButton)
    Button mConnectionButton;

    @BindView(R.id.genDemoDataSwitch)
    SwitchCompat mDemoDataSwitch;

    @BindView(R.id.genDemoDataLayout)
    LinearLayout mDemoDataLayout;

    private DrawerLayout mDrawerLayout;
    /**
     * Set by every method that opens a connection and set to null when the user cancels the
     * progress dialog.
     */
    private TCPCommunicator tcpClient;
    private Unbinder unbinder;
    /**
     * Replaced with a new dialog on each startProgressDialogWithText call, so dismiss only reaches
     * the dialog shown most recently.
     */
    private ProgressDialog progressDialog;
    private SharedPreferencesManager sharedPreferencesManager;
    private MainNavigationAdapter mMainNavigationAdapter;

    public static ActivationFragment newInstance() {
        ActivationFragment fragment = new ActivationFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The drawer comes from the host activity's layout, and openMenu uses it later.
        getActivity().setTitle(R.string.BUTTON_SERVER_CONNECTION);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A saved state means the fragment is being recreated, and that is reported to tracking.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        // With this thread policy StrictMode flags no disk or network work on this thread, which
        // includes the main thread where this callback runs.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);

        sharedPreferencesManager = new SharedPreferencesManager(getActivity());
        // The app id is saved each time the view is created.
        sharedPreferencesManager.saveAppId();

        // The demo-data row is shown only in test versions.
        if (!Utilities.isTestVersion()) {
            mDemoDataLayout.setVisibility(View.GONE);
        }

        updateView();

        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);

        return view;
    }

    /**
     * Redraws the controls from two stored flags, on the UI thread. A server connection sets the
     * button text to Disconnect and locks the demo-data switch. Active demo mode overrides the
     * button's state: it is disabled and tinted grey, and the connection switch is turned on.
     * Example: not connected with demo active shows a grey, disabled Connect button. Every branch
     * unchecks the demo-data switch.
     */
    public void updateView() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After onDestroyView the bound fields no longer point at live views, so a
                // runnable queued late stops here.
                if (mConnectionButton == null)
                    return;
                if (sharedPreferencesManager.loadIsConnectedToServer()) {
                    mConnectionButton.setText(R.string.BUTTON_DISCONNECT);
                    mDemoDataSwitch.setChecked(false);
                    mDemoDataSwitch.setEnabled(false);
                } else {
                    mConnectionButton.setText(R.string.BUTTON_CONNECT);
                    mDemoDataSwitch.setChecked(false);
                    mDemoDataSwitch.setEnabled(true);
                }
                if (sharedPreferencesManager.loadIsDemoModeActive()) {
                    mDemoDataSwitch.setChecked(false);
                    mDemoDataSwitch.setEnabled(false);
                    mConntectionSwitch.setChecked(true);

                    mConnectionButton.setEnabled(false);
                    ViewCompat.setBackgroundTintList(mConnectionButton,
                            ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.input_grey)));
                    mConnectionButton.setTextColor(getActivity().getResources().getColor(R.color.font_middle));
                } else {
                    mConntectionSwitch.setChecked(false);

                    mConnectionButton.setEnabled(true);
                    ViewCompat.setBackgroundTintList(mConnectionButton,
                            ColorStateList.valueOf(ContextCompat.getColor(getActivity(), R.color.primary)));
                    mConnectionButton.setTextColor(getActivity().getResources().getColor(R.color.font_bright));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Connection switch handler. Turning it on while connected to a server, with demo mode off, is
     * refused: the switch goes back off and an alert explains why. Turning it on while not
     * connected activates demo mode and toggles the drawer. Turning it off deactivates demo mode.
     * In every case updateView runs at the end so the controls match the stored flags again.
     */
    @OnCheckedChanged(R.id.connectionSwitch)
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        DemoHelper demoHelper = new DemoHelper(getActivity());

        if (checked) {
            if (sharedPreferencesManager.loadIsConnectedToServer()) {
                if (!sharedPreferencesManager.loadIsDemoModeActive()) {
                    mConntectionSwitch.setChecked(false);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    alertDialog.setMessage(getActivity().getResources().getString(R.string.ALERT_DEMO_MODE_SERVER_CONNECTION));
                    alertDialog.setCancelable(true);
                    alertDialog.setNegativeButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alertDialog1 = alertDialog.create();
                    alertDialog1.show();
                    alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
                }
            } else {
                demoHelper.activate();
                openMenu();
            }
        } else {
            demoHelper.deactivate();
            openMenu();
        }

        updateView();
    }

    /**
     * Chooses the first step of a chain from the stored state. When connected, an active table
     * starts closing the table, which on success signs out and then disconnects. An active
     * operator without a table starts at sign-out. Otherwise it disconnects directly. When not
     * connected it connects.
     */
    @OnClick(R.id.connectionButton)
    public void onClick() {
        if (sharedPreferencesManager.loadIsConnectedToServer()) {
            if (sharedPreferencesManager.loadIsTableActive()) {
                prepareCloseGC();
            } else if (sharedPreferencesManager.loadIsOperatorActive()) {
                prepareSignOut();
            } else {
                prepareDisconnect();
            }
        } else {
            prepareConnect();
        }
    }

    /**
     * Asks for confirmation before a reset. On OK, Utilities.resetApp runs, the controls are
     * redrawn and the drawer is toggled.
     */
    @OnClick(R.id.resetButton)
    public void onClickReset() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
        alertDialog.setTitle("");
        alertDialog.setMessage(getActivity().getString(R.string.ALERT_DISCONNECT_DELETE));
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton(getActivity().getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utilities utilities = new Utilities(getActivity());
                utilities.resetApp();

                updateView();
                openMenu();
            }
        });

        AlertDialog alertDialog1 = alertDialog.create();
        alertDialog1.show();

        // AlertDialog.getButton only returns the buttons once the dialog is shown, so the colours
        // are set after show.
        alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
        alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
    }

    /**
     * Unlike startConnection, this uses the plain server port and the init overload that takes the
     * activity instead of a timeout.
     */
    public void prepareDisconnect() {
        msgClass = MCDisconnect.msgClassName;

        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_DISCONNECT_FROM_SERVER));

        tcpClient = TCPCommunicator.getInstance();
        tcpClient.addListener(this);
        tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadPort(), getActivity());
    }

    public void prepareConnect() {
        // With an empty IP no connection is tried, and the error dialog has code 0, so its title
        // shows no number.
        if (sharedPreferencesManager.loadIP().length() > 0) {
            msgClass = MCConnect.msgClassName;
            startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CONNECT_TO_SERVER));
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            // The connect request uses the plain port with the long timeout.
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadPort(), TCPCommunicator.LONG_TIMEOUT);
        } else {
            handleErrorMessage(getActivity().getResources().getString(R.string.ALERT_INPUT_NEEDED), 0);
        }
    }

    /**
     * Reached only after a successful connect reply; it opens a new connection on the
     * client-handler port with the long timeout.
     */
    public void prepareGetMasterData() {
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_LOAD_DATA));
        msgClass = MCGetMasterData.msgClassName;
        startConnection(TCPCommunicator.LONG_TIMEOUT);
    }

    public void prepareCloseGC() {
        Log.v("ActivationFragment", "prepareCloceGC");
        CloseGCHelper closeGCHelper = new CloseGCHelper(getActivity());
        // A receipt holding only discounts or surcharges blocks closing, and the user sees error
        // 106.
        boolean onlyDiscountSurcharge = closeGCHelper.checkIfReceiptOnlyContainsDiscount();
        if (onlyDiscountSurcharge) {
            handleErrorMessage(getActivity().getString(R.string.ALERT_TABLE_CLOSE_ERROR), 106);
        } else {
            // The stored void, separate, cancel, subtotal and move counters are cleared before the
            // close request is sent.
            sharedPreferencesManager.saveVoidValue(0);
            sharedPreferencesManager.saveSeparate(0);
            sharedPreferencesManager.saveCancel(0);
            sharedPreferencesManager.saveSubTotalInv(0);
            sharedPreferencesManager.saveMoveGCNo(0L);
            startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_CLOSE_TABLE));

            msgClass = MCCloseGC.msgClassName;
            startConnection(TCPCommunicator.NORMAL_TIMEOUT);
        }
    }

    public void prepareSignOut() {
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_LOG_OUT));
        msgClass = MCSignOut.msgClassName;
        startConnection(TCPCommunicator.NORMAL_TIMEOUT);
    }

    /**
     * Sends the connect message on the open socket; onTCPConnectionStatusChanged calls it once the
     * socket connects. This and disconnect pass false as a second argument, while the other
     * senders use the one-argument overload.
     */
    public void connect() {
        MCConnect mcConnect = new MCConnect(getActivity());
        tcpClient.writeToServer(mcConnect.getJsonBytes(), false);
    }

    public void disconnect() {
        MCDisconnect mcDisconnect = new MCDisconnect(getActivity());
        tcpClient.writeToServer(mcDisconnect.getJsonBytes(), false);
    }

    /**
     * The countdown PLU state is reset before new master data is requested.
     */
    public void getMasterData() {
        CountdownPluManager.getInstance().reset();
        MCGetMasterData mcGetMasterData = new MCGetMasterData(getActivity());
        tcpClient.writeToServer(mcGetMasterData.getJsonBytes());
    }

    public void closeGC() {
        MCCloseGC mcCloseGC = new MCCloseGC(getActivity());
        tcpClient.writeToServer(mcCloseGC.getJsonBytes());
    }

    public void signOut() {
        MCSignOut mcSignOut = new MCSignOut(getActivity());
        tcpClient.writeToServer(mcSignOut.getJsonBytes());
    }

    /**
     * Shared by the master-data, close-table and sign-out requests, which all use the
     * client-handler port with the given timeout.
     */
    void startConnection(int timeout) {
        tcpClient = TCPCommunicator.getInstance();
        tcpClient.addListener(this);
        tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), timeout);
    }

    /**
     * Shows a progress dialog the user cannot close with Back; it does nothing if the fragment has
     * no activity. Its Cancel button removes all listeners, closes the streams, clears tcpClient
     * and msgClass, resets the app and redraws, so a reply that arrives later finds msgClass null
     * and is dropped.
     */
    public void startProgressDialogWithText(String text) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                progressDialog.setMessage(text);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.ALERT_CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tcpClient.removeAllListeners();
                                tcpClient.closeStreams();
                                tcpClient = null;
                                msgClass = null;
                                Utilities utilities = new Utilities(getActivity());
                                utilities.resetApp();

                                updateView();
                            }
                        });
                progressDialog.show();
            }
        });
    }

    /**
     * Parses the reply to the current request from the first message element, on the UI thread.
     * Each branch dismisses the progress dialog before it starts a follow-up request, because that
     * request replaces the dialog field. A non-zero errCode in any reply is shown with the
     * server's error text and code.
     */
    private void handleTCPMessage(final ArrayList<String> message) {
        // msgClass is null after a cancel, and then the reply is ignored.
        if (msgClass == null) {
            return;
        }
        final Utilities utilities = new Utilities(getActivity());
        if (msgClass.equals(MCConnect.msgClassName)) {
            MCConnectReply mcConnectReply = new MCConnectReply(getActivity());
            if (message.size() > 0) {
                mcConnectReply = mcConnectReply.setJsonString(message.get(0));

                if (mcConnectReply.getErrCode() == 0) {
                    progressDialog.dismiss();
                    // A wrong brand in the reply gives error 900 and a stored finance compulsion
                    // gives error 908; both reset the app instead of loading data.
                    if (!utilities.checkForCorrectBrand(mcConnectReply.getBrand())) {
                        handleErrorMessage(getActivity().getResources().getString(R.string.ALERT_WRONG_VERSION), 900);
                        utilities.resetApp();
                    } else if (sharedPreferencesManager.loadGCMediaCompulsion()) {
                        handleErrorMessage(getString(R.string.ALERT_GC_FINANCE_COMPULSION), 908);
                        utilities.resetApp();
                    } else {
                        // The Bonvito server is started only when that feature is stored as
                        // active, using the stored Blowfish and UTF-8 settings.
                        if (sharedPreferencesManager.loadIsBonvitoActive()) {
                            BonvitoServer.getInstance().start(sharedPreferencesManager.loadIsBlowfishActive(), sharedPreferencesManager.loadUTF8());
                        }

                        prepareGetMasterData();
                    }
                } else {
                    progressDialog.dismiss();
                    handleErrorMessage(mcConnectReply.getErrText(), mcConnectReply.getErrCode());
                }
            } else {
                progressDialog.dismiss();
                openMenu();
            }
        } else if (msgClass.equals(MCDisconnect.msgClassName)) {
            MCDisconnectReply mcDisconnectReply = new MCDisconnectReply(getActivity());
            // get(0) is safe here because onTCPMessageRecieved only forwards non-empty lists.
            mcDisconnectReply = mcDisconnectReply.setJsonString(message.get(0));

            progressDialog.dismiss();
            if (mcDisconnectReply.getErrCode() == 0) {
                utilities.resetApp();
                updateView();
            } else {
                handleErrorMessage(mcDisconnectReply.getErrText(), mcDisconnectReply.getErrCode());
            }
        } else if (msgClass.equals(MCGetMasterData.msgClassName)) {
            // demoData stays null unless the demo-data switch is on, and then saveDemoData returns
            // at once.
            JsonArray demoData = null;
            try {
                if (mDemoDataSwitch.isChecked()) {
                    demoData = new JsonArray();
                }

                MCGetMasterData mcGetMasterData = new MCGetMasterData(getActivity());
                mcGetMasterData.saveMasterData(message, demoData);
                saveDemoData(demoData);

                progressDialog.dismiss();
            } catch (Throwable t) {
                progressDialog.dismiss();
                handleMasterDataError(t);
                return;
            }

            updateView();
            openMenu();
        } else if (msgClass.equals(MCCloseGC.msgClassName)) {
            MCCloseGCReply mcCloseGCReply = new MCCloseGCReply(getActivity());
            mcCloseGCReply = mcCloseGCReply.setJsonString(message.get(0));

            progressDialog.dismiss();
            // A successful table close goes on to sign-out.
            if (mcCloseGCReply.getErrCode() == 0) {
                prepareSignOut();
            } else {
                handleErrorMessage(mcCloseGCReply.getErrText(), mcCloseGCReply.getErrCode());
            }
        } else if (msgClass.equals(MCSignOut.msgClassName)) {
            MCSignOutReply mcSignOutReply = new MCSignOutReply(getActivity());
            mcSignOutReply = mcSignOutReply.setJsonString(message.get(0));

            progressDialog.dismiss();
            // A successful sign-out goes on to disconnect, and a successful disconnect resets the
            // app.
            if (mcSignOutReply.getErrCode() == 0) {
                prepareDisconnect();
            } else {
                handleErrorMessage(mcSignOutReply.getErrText(), mcSignOutReply.getErrCode());
            }
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onTCPMessageRecieved(final ArrayList<String> message) {
        if (message != null && message.size() > 0) {
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        handleTCPMessage(message);
                    }
                }
            });
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Logs the failure, records it with Crashlytics and as network error 906, then shows the
     * invalid-master-data alert. Closing that alert starts a disconnect.
     */
    private void handleMasterDataError(Throwable t) {
        Log.e("ActivationFragment", "Parsing master data failed!!", t);

        progressDialog.dismiss();

        FirebaseCrashlytics.getInstance().recordException(t);
        TCPCommunicator.logNetworkErrorEvent(906, "Parsing master data failed!", t);

        handleErrorMessage(getString(R.string.ALERT_MASTERDATA_INVALID), 906, new Runnable() {
            @Override
            public void run() {
                prepareDisconnect();
            }
        });
    }

    /**
     * Writes the demo data as JSON with a two-space indent in UTF-8, tells the media scanner about
     * the file, and shows a toast for success or failure. If getDemoDataFile returns null, the
     * FileOutputStream constructor throws, so the error toast is chosen, and closing the
     * still-null writer in finally throws too, which is caught and ignored.
     */
    private void saveDemoData(JsonArray demoData) {
        if (demoData == null) {
            return;
        }

        JsonWriter out = null;

        int messageId;
        try {
            Gson gson = new Gson();

            File writeFile = getDemoDataFile();

            out = new JsonWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(writeFile), "UTF8")));
            out.setIndent("  ");

            gson.toJson(demoData, out);
            messageId = R.string.DEMO_DATA_SAVED;

            MediaScannerConnection.scanFile(getActivity(), new String[]{writeFile.getAbsolutePath()}, null, null);
        } catch (Throwable t) {
            messageId = R.string.DEMO_DATA_ERROR;
        } finally {
            try {
                out.close();
            } catch (Throwable ignored) {
            }
        }

        if (getActivity() != null) {
            final int tid = messageId;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), tid, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private File getDemoDataFile() {
        // The timestamp has two-digit year, month, day, 24-hour hour and minute, so it only
        // resolves to the minute: a second save in the same minute opens the same name, and
        // FileOutputStream truncates the earlier file.
        String fileName = String.format(getString(R.string.DEMO_DATA_NAME), new SimpleDateFormat("yyMMddHHmm").format(new Date()));
        // Before API 21, getExternalMediaDirs does not exist, so a MobileApp folder in the
        // external storage root is used instead.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                File mediaDir = new File(Environment.getExternalStorageDirectory(), "MobileApp");
                mediaDir.mkdirs();

                return new File(mediaDir, fileName);
            } catch (Throwable t) {
                Log.e("TAG", "error getting demo data save file 2: " + t);
                return null;
            }
        }

        File[] mediaDirs;

        try {
            // From API 21 the first app-specific external media directory is used; null is
            // returned if none exists or the lookup throws.
            mediaDirs = getActivity().getExternalMediaDirs();
            if (mediaDirs.length > 0) {
                return new File(mediaDirs[0], fileName);
            }
        } catch (Throwable t) {
            Log.e("TAG", "error getting demo data save file: " + t);
        }

        return null;
    }

    /**
     * Despite its name, this toggles the start drawer: it closes the drawer when it is open and
     * opens it otherwise.
     */
    public void openMenu() {
        if (getActivity() == null) {
            return;
        }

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

    /**
     * Disconnect events are ignored. When the socket connects, the request named by msgClass is
     * sent on the UI thread; any other name sends nothing.
     */
    @Override
    public void onTCPConnectionStatusChanged(boolean connected) {
        if (!connected) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgClass.equals(MCConnect.msgClassName)) {
                    connect();
                } else if (msgClass.equals(MCDisconnect.msgClassName)) {
                    disconnect();
                } else if (msgClass.equals(MCGetMasterData.msgClassName)) {
                    getMasterData();
                } else if (msgClass.equals(MCCloseGC.msgClassName)) {
                    closeGC();
                } else if (msgClass.equals(MCSignOut.msgClassName)) {
                    signOut();
                }
            }
        });
    }

    /**
     * The progress dialog is always closed, but an error dialog appears only when there is error
     * text and the code is greater than zero.
     */
    @Override
    public void onTCPErrorRecived(String error, int errCode) {
        progressDialog.dismiss();

        if (error.length() > 0 && errCode > 0) {
            handleErrorMessage(error, errCode);
        }
    }

    public void handleErrorMessage(final String errText, final int errCode) {
        handleErrorMessage(errText, errCode, null);
    }

    /**
     * Shows an error alert on the UI thread; code 0 leaves the number out of the title. OK cancels
     * the dialog, and cancelling also dismisses it, so runOnDismiss runs after OK, Back or a tap
     * outside.
     */
    public void handleErrorMessage(final String errText, final int errCode, final Runnable runOnDismiss) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                if (errCode == 0) {
                    alertDialog.setTitle(getActivity().getString(R.string.ALERT_ERROR));
                } else {
                    alertDialog.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                }
                alertDialog.setMessage(errText);
                alertDialog.setCancelable(true);
                alertDialog.setNegativeButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog1 = alertDialog.create();
                alertDialog1.show();

                alertDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (runOnDismiss != null) {
                            runOnDismiss.run();
                        }
                    }
                });

                alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
            }
        });
    }

    /**
     * Back presses from the activity toggle the drawer.
     */
    @Override
    public void onBackPressedCallback() {
        openMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the beta warning's button is pressed, MainActivity is restarted with CLEAR_TOP and
        // the "Exit me" extra, and the current activity is finished.
        MainApplication.showBetaWarning(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("Exit me", true);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is copied to a local and checked for null before dismissing; as replies are
        // dropped while paused, nothing else closes it.
        ProgressDialog dlg = progressDialog;
        if (dlg != null) {
            dlg.dismiss();
        }
    }
}
