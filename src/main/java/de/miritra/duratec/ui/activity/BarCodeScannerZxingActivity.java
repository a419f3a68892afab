/*
 * Runs a camera screen that decodes one QR, PDF417 or EAN-13 code and then returns it to the
 * caller, closes in demo mode, or sends it to a server over TCP. The decode callback calls
 * prepareSendScanData, which picks the path. In send mode, startConnection registers the activity
 * as a TCP listener, the online callback writes the scan message, and the reply or error callbacks
 * dismiss the progress dialog and either finish or show an error alert. A non-null progressDialog
 * marks a send in progress, and menu and back handling skip their actions while it is set.
 */
package de.miritra.duratec.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.msgclass.MCBase;
import de.miritra.duratec.entity.msgclass.MCScanData;
import de.miritra.duratec.entity.msgclass.MCScanDataReply;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BarCodeScannerZxingActivity extends BaseActivity implements TCPListener {

    /**
     * Extra key under which the decoded text is put into the result intent.
     */
    public static final String SCAN_DATA = "SCAN_DATA";
    /**
     * Custom result code returned to the caller with the scanned text when the code is not sent
     * over TCP.
     */
    public static final int RESULT_SCAN_FOR_PAYMENT = 1;
    /**
     * Boolean intent extra that switches the screen from returning the code to sending it to the
     * server.
     */
    public static final String SEND_BARCODE = "SEND_BARCODE";

    /**
     * Static, so it is shared by every instance for the life of the process; it is set to false
     * after the first non-success availability result, so the Play services problem is reported at
     * most once.
     */
    private static boolean checkGooglePlayServicesError = true;
    private static final int RC_HANDLE_GMS = 9001;

    private DecoratedBarcodeView barcodeView;
    private boolean mTorchEnabled = false;
    /**
     * Last accepted decode text; used to drop repeats and later put into the MCScanData message.
     */
    private String scanCode;
    private boolean sendBarcode = false;
    private TCPCommunicator tcpClient;
    /**
     * Assigned only in startProgressDialogWithText and never reset to null.
     */
    private ProgressDialog progressDialog;

    private BeepManager beepManager;

    private final BarcodeCallback callback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {
            // Null text and text equal to the previous code are ignored; for example a first "ABC"
            // is accepted, and a second "ABC" does nothing.
            if (result.getText() != null && !result.getText().equals(scanCode)) {
                scanCode = result.getText();
                barcodeView.setStatusText(scanCode);
                beepManager.playBeepSoundAndVibrate();
                prepareSendScanData();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.BARCODE_SCANNER_TITLE);
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }

        // Without camera permission the activity finishes and returns before barcodeView is
        // assigned; Android then skips onResume and onPause for an activity finished in onCreate,
        // so their barcodeView calls are not reached.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }

        this.sendBarcode = getIntent().getBooleanExtra(SEND_BARCODE, false);

        barcodeView = findViewById(R.id.barcode_scanner_zxing);

        // The decoder only looks for these three formats, so other symbologies are never reported
        // to the callback.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.PDF_417, BarcodeFormat.EAN_13);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));

        // Lets the caller's intent extras configure the scanner before decoding starts.
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.getStatusView().setVisibility(View.GONE);
        // decodeSingle delivers one result and then stops decoding, so each screen handles at most
        // one code from the camera.
        barcodeView.decodeSingle(callback);

        //set Barcode Scanner mode
        CameraSettings settings = barcodeView.getCameraSettings();
        // Reads the current settings, changes only the scene mode and writes them back.
        settings.setBarcodeSceneModeEnabled(true);
        barcodeView.setCameraSettings(settings);

        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
        doCheckGooglePlayServicesError();
    }

    /**
     * The result is only a toast or a dialog; scanning continues in every case.
     */
    private void doCheckGooglePlayServicesError() {
        String toastText = null;
        final boolean useAlternativeScanner = new SharedPreferencesManager(null)
                .loadIsAlternativeScannerEnabled();
        if (useAlternativeScanner) {
            return;
        }

        if (!checkGooglePlayServicesError) {
            return;
        }

        final int code = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(getApplicationContext());
        if (code == ConnectionResult.SUCCESS) {
            return;
        }

        // Cleared only for non-success codes, so a device that is fine keeps being checked on
        // every resume.
        checkGooglePlayServicesError = false;

        boolean showDialog = false;
        // An update-required code shows the Play services dialog, an updating code shows a toast,
        // and any other failure code shows nothing but still clears the flag.
        if (code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            showDialog = true;
        } else if (code == ConnectionResult.SERVICE_UPDATING) {
            toastText = getString(R.string.TOAST_GMS_UPDATING);
        }
        if (toastText != null) {
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
        }
        if (showDialog) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(
                    this, code, RC_HANDLE_GMS);
            // The camera is paused while the dialog is visible and resumes when it is dismissed by
            // any means.
            dlg.setOnDismissListener(dialog -> barcodeView.resume());
            barcodeView.pause();
            dlg.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
        // Dismisses an open progress dialog when the screen goes to the background; the field
        // keeps its reference.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at key events; unhandled keys fall through to the
        // default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        // The menu label and icon follow the current torch state, so a rebuilt menu matches the
        // torch.
        if (!mTorchEnabled) {
            item = menu.add(1, R.id.menu_flash, 0, R.string.FLASH_LIGHT_OFF);
            item.setIcon(R.drawable.ic_flashon_white_24dp);
        } else {
            item = menu.add(1, R.id.menu_flash, 0, R.string.FLASH_LIGHT_ON);
            item.setIcon(R.drawable.ic_flashoff_white_24dp);
        }
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While a send is in progress every item is consumed with true and nothing happens.
        if (progressDialog == null) {
            switch (item.getItemId()) {
                case R.id.menu_flash: {
                    if (barcodeView != null) {
                        mTorchEnabled = !mTorchEnabled;
                        if (mTorchEnabled) {
                            item.setTitle("Light off");
                            item.setIcon(R.drawable.ic_flashoff_white_24dp);
                            barcodeView.setTorchOn();
                        } else {
                            item.setTitle("Light on");
                            item.setIcon(R.drawable.ic_flashon_white_24dp);
                            barcodeView.setTorchOff();
                        }
                    }
                    break;
                }
                // Covers home/up and any other item: in return mode it leaves through
                // onBackPressed with a cancel result; in send mode the superclass handles it,
                // which can use getSupportParentActivityIntent.
                default: {
                    if (!sendBarcode) {
                        onBackPressed();
                    } else {
                        return super.onOptionsItemSelected(item);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The cancel result is only set when no send has started.
        if (progressDialog == null) {
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Intent intent = new Intent(this, FunctionsActivity.class);
        // SINGLE_TOP reuses a FunctionsActivity already on top of the task instead of creating a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private void startProgressDialogWithText(String text) {
        progressDialog = new ProgressDialog(this, R.style.AlertDialogAndroid);
        progressDialog.setMessage(text);
        // Not cancelable, so the user cannot dismiss it while waiting for the server reply.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void prepareSendScanData() {
        // Only a non-empty code continues; the callback already filters null, so this catches an
        // empty string.
        if (scanCode == null || scanCode.isEmpty()) {
            return;
        }
        SharedPreferencesManager manager = new SharedPreferencesManager(this);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        Toast.makeText(this, this.scanCode, Toast.LENGTH_SHORT).show();

        // Demo mode closes the screen 20 ms later, with no result and no network traffic.
        if (manager.loadIsDemoModeActive()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::finish, 20);
        } else if (sendBarcode) {
            // The code and the finance flag are stored before the send; a successful reply resets
            // the stored code to an empty string.
            manager.saveBonvitoScanData(this.scanCode);
            manager.saveAllowFinanceWithoutBookings(true);
            startProgressDialogWithText(getString(R.string.HUD_MESSAGE_SCANDATA));
            startConnection();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(SCAN_DATA, this.scanCode);
            setResult(RESULT_SCAN_FOR_PAYMENT, resultIntent);
            finish();
        }
    }

    private void startConnection() {
        SharedPreferencesManager manager = new SharedPreferencesManager(this);

        // The communicator is a shared singleton; the scan message is written only after it
        // reports online in onTCPConnectionStatusChanged.
        tcpClient = TCPCommunicator.getInstance();
        tcpClient.addListener(this);
        tcpClient.init(manager.loadIP(), manager.loadClientHandlerPort(),this);
    }

    /**
     * With errCode 503 the title becomes the ALERT_ERROR text followed by " 503"; errCode 0 uses
     * the plain title, and OK closes both the alert and the activity.
     */
    public void handleErrorMessage(String errText, int errCode) {
        final String errTitle = getString(R.string.ALERT_ERROR) + " " + errCode;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BarCodeScannerZxingActivity.this, R.style.AlertDialogAndroid);
                if (errCode == 0) {
                    builder.setTitle(R.string.ALERT_ERROR);
                } else {
                    builder.setTitle(errTitle);
                }
                builder.setMessage(errText);
                builder.setCancelable(true);
                builder.setNegativeButton(BarCodeScannerZxingActivity.this.getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        BarCodeScannerZxingActivity.this.finish();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                // The button colour is set after show because an AlertDialog's buttons are not
                // available before it is shown.
                alert.getButton(Dialog.BUTTON_NEGATIVE).setTextColor(BarCodeScannerZxingActivity.this.getResources().getColor(R.color.primary));
            }
        });
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> msgs) {
        // The reply is handled on the UI thread because it touches the dialog and shows alerts.
        runOnUiThread(() -> {
            MCScanDataReply scanDataReply;
            progressDialog.dismiss();
            // Only the first received message is parsed.
            if (msgs != null && msgs.size() > 0) {
                scanDataReply = (MCScanDataReply) MCBase.fromJson(msgs.get(0), MCScanDataReply.class);
                if (scanDataReply != null) {
                    // Only a reply whose class is SCANDATAreply is accepted: errCode above zero
                    // shows its text, or a default if the text is null, and zero or below counts
                    // as success; every other case falls through to the generic 503 error.
                    if (scanDataReply.getMsgClass() != null && scanDataReply.getMsgClass().equals("SCANDATAreply")) {
                        if (scanDataReply.getErrCode() > 0) {
                            int errCode = scanDataReply.getErrCode();
                            String errText = scanDataReply.getErrText();

                            if (errText == null) {
                                errText = BarCodeScannerZxingActivity.this.getString(R.string.ALERT_ERROR_SCANDATA_NOT_CONSUMED);
                            }
                            this.handleErrorMessage(errText, errCode);
                        } else {
                            SharedPreferencesManager manager = new SharedPreferencesManager(this);
                            manager.saveBonvitoScanData("");
                            this.finish();
                        }
                        return;
                    }
                }
            }

            // Covers empty or null input, unparsable JSON and a wrong message class with one
            // generic error.
            handleErrorMessage(BarCodeScannerZxingActivity.this.getString(R.string.ALERT_ERROR_SCANDATA_NOT_CONSUMED), 503);
        });
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isOnline) {
        // Going offline is ignored here; the scan is written on each change to online.
        if (isOnline) {
            MCScanData scanData = new MCScanData(this);
            scanData.setScanData(scanCode);
            tcpClient.writeToServer(scanData.getJsonBytes());
        }
    }

    @Override
    public void onTCPErrorRecived(String errText, int errCode) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assumes a send is in progress, since errors only come after startConnection has
                // created the dialog.
                progressDialog.dismiss();
                BarCodeScannerZxingActivity.this.handleErrorMessage(errText, errCode);
            }
        });
    }

    @Override
    protected int getLayout() {
        // Layout that BaseActivity inflates; it must contain the barcode_scanner_zxing view used
        // in onCreate.
        return R.layout.activity_barcode_scanner_zxing;
    }
}
