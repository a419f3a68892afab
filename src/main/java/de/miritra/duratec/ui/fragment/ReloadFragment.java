/*
 * Fetches master data from the server over TCP and stores it in the local database while this
 * screen is shown. Creating the view shows a blocking progress dialog, registers the fragment as a
 * listener on the shared TCPCommunicator and connects using the address and port from the stored
 * preferences. When the connection status changes the request is written; the reply lines are
 * saved after the tables are cleared, and the navigation drawer is toggled. An error instead shows
 * an alert and toggles the drawer. msgClass records which request is in flight and decides what
 * the callbacks do.
 */
package de.miritra.duratec.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.miritra.duratec.R;
import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.msgclass.MCGetMasterData;
import de.miritra.duratec.ui.activity.MainActivity;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;

public class ReloadFragment extends Fragment implements TCPListener, MainActivity.Callbacks {

    /**
     * Replaced by each call to startProgressDialogWithText, so the dismiss calls act on the dialog
     * shown last.
     */
    private ProgressDialog progressDialog;
    /**
     * Looked up from the activity in onActivityCreated; openMenu relies on that having run before
     * any callback toggles the drawer.
     */
    private DrawerLayout mDrawerLayout;
    private SharedPreferencesManager sharedPreferencesManager;
    private TCPCommunicator tcpClient;
    /**
     * The TCP callbacks act only when this equals MCGetMasterData.msgClassName, the only value
     * assigned here.
     */
    private String msgClass;


    public static ReloadFragment newInstance() {
        return new ReloadFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.BUTTON_SERVER_CONNECTION);

        mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being recreated, which is reported to tracking.
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreFragment(this);
        }

        View rootView = inflater.inflate(R.layout.fragment_reload, container, false);

        progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);

        sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        // The load starts as soon as the view is created, so each creation of this screen requests
        // the data again.
        prepareGetMasterData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the blocking dialog when the screen is paused; the request itself is not cancelled
        // here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void startProgressDialogWithText(final String text) {
        // Posted to the UI thread so the dialog is created and shown there whatever thread calls
        // this; setCancelable(false) keeps the user from closing it while loading.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity(), R.style.AlertDialogAndroid);
                progressDialog.setMessage(text);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    public void prepareGetMasterData() {
        startProgressDialogWithText(getActivity().getResources().getString(R.string.HUD_MESSAGE_LOAD_DATA));

        // msgClass must be set before startConnection, because the connection callback reads it to
        // choose the request to send.
        msgClass = MCGetMasterData.msgClassName;
        startConnection();
    }

    /**
     * Called from the connection status callback, so tcpClient has already been set by
     * startConnection.
     */
    public void getMasterData() {
        MCGetMasterData mcGetMasterData = new MCGetMasterData(getActivity());

        byte[] bytes;

        bytes = mcGetMasterData.getJsonBytes();

        tcpClient.writeToServer(bytes);
    }

    void startConnection() {
        tcpClient = TCPCommunicator.getInstance();

        // The listener is registered before init, so it is in place when init opens the
        // connection.
        tcpClient.addListener(this);

        tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), getActivity());
    }

    public void handleErrorMessage(final String errText, final int errCode) {
        // Skipped when the fragment is detached, since the dialog needs the activity as its
        // context.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogAndroid);
                    // set title
                    if (errCode == 0) {
                        // An error code of 0 shows only the error title; any other code is
                        // appended after a space, e.g. code 12 gives the error title followed by "
                        // 12".
                        alertDialogBuilder.setTitle(getActivity().getString(R.string.ALERT_ERROR));
                    } else {
                        alertDialogBuilder.setTitle(getActivity().getString(R.string.ALERT_ERROR) + " " + errCode);
                    }
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(errText)
                            .setCancelable(true)
                            .setNegativeButton(getActivity().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                    // The dialog's buttons are only available once it has been shown, so the color
                    // is set after show().
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getActivity().getResources().getColor(R.color.primary));
                }
            });
        }
    }

    @Override
    public void onTCPErrorRecived(String errorMsg, int errorCode) {
        // The progress dialog is dismissed before the error alert is shown, then the drawer is
        // toggled.
        progressDialog.dismiss();

        handleErrorMessage(errorMsg, errorCode);
        openMenu();
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> linesReceived) {
        // A null list skips the save, but the progress dialog is still dismissed below.
        if (linesReceived != null) {
            if (msgClass.equals(MCGetMasterData.msgClassName)) {

                MCGetMasterData mcGetMasterData = new MCGetMasterData(getActivity());

                // The clearing step runs before saveMasterData, so it does not remove the data
                // just received.
                DatabaseHelper.getInstance(getActivity()).clearAllTables();

                mcGetMasterData.saveMasterData(linesReceived);

                openMenu();
            }
        }

        progressDialog.dismiss();
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean connected) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msgClass.equals(MCGetMasterData.msgClassName)) {
                        getMasterData();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressedCallback() {
        openMenu();
    }

    /**
     * Toggles rather than only opens: an open drawer is closed and a closed one opened; it does
     * nothing if the fragment is detached.
     */
    public void openMenu() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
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
