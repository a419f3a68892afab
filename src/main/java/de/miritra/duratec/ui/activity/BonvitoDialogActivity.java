package de.miritra.duratec.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.entity.FormValueField;
import de.miritra.duratec.entity.msgclass.MCConfirmWindow;
import de.miritra.duratec.entity.msgclass.MCConfirmWindowReply;
import de.miritra.duratec.entity.msgclass.MCDevicePrinterReply;
import de.miritra.duratec.entity.msgclass.MCFormWindow;
import de.miritra.duratec.entity.msgclass.MCFormWindowReply;
import de.miritra.duratec.entity.msgclass.MCInfoWindow;
import de.miritra.duratec.entity.msgclass.MCInfoWindowReply;
import de.miritra.duratec.entity.msgclass.MCInputWindow;
import de.miritra.duratec.entity.msgclass.MCInputWindowReply;
import de.miritra.duratec.entity.msgclass.MCSelectionWindow;
import de.miritra.duratec.entity.msgclass.MCSelectionWindowReply;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.Utilities;
import de.miritra.duratec.util.tcp.BonvitoMessage;
import de.miritra.duratec.util.tcp.BonvitoMessageListener;
import de.miritra.duratec.util.tcp.BonvitoServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class BonvitoDialogActivity extends Activity implements BonvitoMessageListener {
    private BonvitoMessage bonvitoMessage;

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    private ServiceConnection connection;

    private Class barcodeActivityClass;

    private Timer timer;

    // Input, selection, form and print windows open once: the result of the activity they start
    // arrives after onStart, which must not open them again.
    private boolean windowOpened;

    // intent request codes
    private static final int REQUEST_CODE_SCANNER = 1;
    private static final int REQUEST_CODE_SELECTION = 2;
    private static final int REQUEST_CODE_FORM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            AppTracking.getInstance().trackRestoreActivity(this);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bonvito_dialog);

        Intent intent = getIntent();
        boolean finishOnce = intent.getBooleanExtra("finishatonce", false);
        if(finishOnce) {
            finish();
            return;
        }

        bonvitoMessage = ((MainApplication)getApplication()).getBonvitoMessage();
    }

    @Override
    public void finish() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
        if(progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if(bonvitoMessage != null) {
            if(bonvitoMessage.getMessage().getMsgClass().contentEquals("CONFIRMWINDOW")) {
                sendConfirmResponse(false);
            } else if(bonvitoMessage.getMessage().getMsgClass().contentEquals("INFOWINDOW")) {
                sendClosedResponse(true);
            } else {
                BonvitoServer.getInstance().removeListener(this);
            }
            bonvitoMessage = null;
        }
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(bonvitoMessage == null) {
            finish();
            return;
        }
        if(windowOpened) {
            return;
        }
        windowOpened = !bonvitoMessage.isInfoWindow() && !bonvitoMessage.isConfirmWindow();
        if(bonvitoMessage.isInputWindow()) {
            checkAllParameterForShowingBarcodeScanner();
            return;
        }
        if(bonvitoMessage.isSelectionWindow()) {
            showSelectionWindow();
            return;
        }
        if(bonvitoMessage.isFormWindow()) {
            showFormWindow();
            return;
        }
        if(bonvitoMessage.isDevicePrinter()) {
            printReceiptFromEcr();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setTitle(R.string.ALERT_INFO);
        if(bonvitoMessage.isInfoWindow()) {
            MCInfoWindow infoWindow = bonvitoMessage.getInfoWindow();
            String infoTitle = infoWindow.getTitle();
            if (infoTitle != null && !infoTitle.isEmpty()) {
            }
            builder.setMessage(infoWindow.getMsg());
            builder.setPositiveButton(R.string.ALERT_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    sendClosedResponse(true);
                }
            });
            if (infoWindow.getTimeout() > 0) {
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(timer != null)
                                            finish();
                                    }
                                });
                            }
                        },infoWindow.getTimeout() * 1000L
                );
            }
        } else if(bonvitoMessage.isConfirmWindow()) {
            MCConfirmWindow confirmWindow = bonvitoMessage.getConfirmWindow();
            String confirmMsg = confirmWindow.getMsg();
            confirmMsg = confirmMsg.replaceAll("[\\u0001-\\u0003]","\n");
            builder.setMessage(confirmMsg);
            builder.setPositiveButton(R.string.ALERT_YES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendConfirmResponse(true);
                }
            });
            builder.setNegativeButton(R.string.ALERT_NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendConfirmResponse(false);
                }
            });
        }
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SELECTION) {
            sendSelectedIndex(resultCode);
        }
        else if(requestCode == REQUEST_CODE_SCANNER) {
            if (resultCode == 1 && data != null) {
                String code = data.getStringExtra("SCAN_DATA");
                sendBarcode(code, code == null || code.isEmpty());
            } else if (resultCode == 0) {
                sendBarcode(null, true);
            }
        } else if (requestCode == REQUEST_CODE_FORM) {
            sendFormInformation((FormValueField[])data.getSerializableExtra("ma_form_fields"), data.getBooleanExtra("ma_abort", false));
        }
        else {
            if(bonvitoMessage != null) {
                BonvitoServer.getInstance().removeListener(this);
                if(bonvitoMessage.isInputWindow())
                    bonvitoMessage.sendResponse(new MCInputWindowReply(true, ""));
                alertDialog = null;
                bonvitoMessage = null;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSelectionWindow() {
        MCSelectionWindow selectionWindow = bonvitoMessage.getSelectionWindow();
        Intent intent = new Intent(this, SelectionWindowActivity.class);
        intent.putExtra("ma_title", selectionWindow.getTitle());
        intent.putExtra("ma_options", selectionWindow.getOptions());
        startActivityForResult(intent, REQUEST_CODE_SELECTION);
    }

    private void showFormWindow() {
        MCFormWindow formWindow = bonvitoMessage.getFormWindow();
        Intent intent = new Intent(this, FormWindowActivity.class);
        intent.putExtra("ma_title", formWindow.getTitle());
        intent.putExtra("ma_form_fields", formWindow.getFormWindowFields());
        startActivityForResult(intent, REQUEST_CODE_FORM);
    }

    private void printReceiptFromEcr() {
        progressDialog = new ProgressDialog(this, R.style.AlertDialogAndroid);
        progressDialog.setMessage(getString(R.string.PRINTER_PLEASE_WAIT));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String printTxt = bonvitoMessage.getDevicePrinter().getPrinterTxt();

        AssetManager assetManager = getAssets();
        String receiptHtmlText = "";
        try {
            InputStream ims = assetManager.open("preformatted_receipt.html");
            receiptHtmlText = getTextFromHTML(ims);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // insert the receipt text at the template's placeholder
        receiptHtmlText = receiptHtmlText.replace("ABC123?<>",printTxt);
        printReceiptText(receiptHtmlText);
    }

    private String getTextFromHTML(InputStream receiptStream) throws IOException {
        String newLine = System.getProperty("line.separator");

        String fullText = "";
        StringBuilder builder = new StringBuilder();
        try(final BufferedReader r = new BufferedReader(new InputStreamReader(receiptStream))){
            String line;
            while((line = r.readLine())!=null) {
                builder.append(line);
                builder.append(newLine);
            }
        }
        fullText = builder.toString();
        return fullText;
    }

    private void printReceiptText(final String receiptText) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("de.ccv.payment.printservice", "de.ccv.payment.printservice.DirectPrintService"));
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Messenger msgr = new Messenger(service);

                Message msg = Message.obtain(null, 1, 0, 0);
                msg.replyTo = new Messenger(new PrintResponseHandler());

                Bundle bundle = new Bundle();
                bundle.putString("html", receiptText);
                bundle.putInt("grey", 50);

                msg.setData(bundle);

                try {
                    msgr.send(msg);

                }  catch (RemoteException e) {

                }

            }

            @Override
            public void onBindingDied(ComponentName name) { }

            @Override
            public void onNullBinding(ComponentName name) { }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        };


        if(!bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            unbindService(connection);
            connection = null;
            BonvitoServer.getInstance().removeListener(this);
            bonvitoMessage.sendResponse(new MCDevicePrinterReply(false));
            bonvitoMessage = null;
            finish();
        }
    }

    private void checkAllParameterForShowingBarcodeScanner() {
        if(bonvitoMessage.getInputWindow().isScannerActive() && isBarcodeScannerAvailable()) {
            goToBarcodeScanner(Utilities.getBarcodeScannerActivityClass());
        } else {
            noCamera();
        }
    }

    private void noCamera() {

        MCInputWindow inputData = bonvitoMessage.getInputWindow();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_window, null);
        EditText editText = view.findViewById(R.id.input_field_script);
        TextView editQrTextFields = view.findViewById(R.id.txt_from_scripts);
        Button okButton = view.findViewById(R.id.confirm_button);
        Button cancelButton = view.findViewById(R.id.cancel_button);
        Button goToCameraBtn = view.findViewById(R.id.neutral_button);

        editQrTextFields.setText(inputData.getMsg());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = editText.getText().toString();
                sendBarcode(input, false);
                dialog.cancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBarcode("", true);
                dialog.cancel();
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            goToCameraBtn.setVisibility(View.VISIBLE);
            goToCameraBtn.setOnClickListener(v -> {
                goToBarcodeScanner(Utilities.getBarcodeScannerActivityClass());
                dialog.cancel();
            });
        } else {
            goToCameraBtn.setVisibility(View.GONE);
        }

        dialog.setCanceledOnTouchOutside(false);
        editText.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void sendBarcode(String barcode, boolean abort) {
        BonvitoServer.getInstance().removeListener(this);
        bonvitoMessage.sendResponse(new MCInputWindowReply(abort, barcode));
        alertDialog = null;
        bonvitoMessage = null;
        BonvitoDialogActivity.this.finish();
    }


    @Override
    protected void onStop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(bonvitoMessage != null)
            BonvitoServer.getInstance().removeListener(this);
        super.onStop();
        if(alertDialog != null)
            alertDialog.dismiss();
    }

    private void goToBarcodeScanner(Class barcodeActiviyClass) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(BonvitoDialogActivity.this, barcodeActiviyClass), REQUEST_CODE_SCANNER);
        } else {
            this.barcodeActivityClass = barcodeActiviyClass;
            requestCameraPermission();
        }
    }

    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int RC_HANDLE_GMS = 9002;

    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog_Alert));
        builder.setMessage(R.string.PERMISSION_CAMERA_RATIONALE);
        builder.setPositiveButton("OK", listener);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        if(connection != null) {
            unbindService(connection);
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goToBarcodeScanner(this.barcodeActivityClass);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            noCamera();
        }
    }

    private void sendConfirmResponse(boolean confirm) {
        BonvitoServer.getInstance().removeListener(this);
        bonvitoMessage.sendResponse(new MCConfirmWindowReply(confirm));
        alertDialog = null;
        bonvitoMessage = null;
        BonvitoDialogActivity.this.finish();
    }

    @Override
    public void messageSent(BonvitoMessage serverMessage, boolean success) {
    }

    @Override
    public void messageReceived(BonvitoMessage serverMessage) {
        if(bonvitoMessage != null) {
            BonvitoDialogActivity.this.runOnUiThread(() -> {
                if(bonvitoMessage != null)
                    BonvitoDialogActivity.this.finish();
            });
        }
    }

    @Override
    public void messageCanceled(BonvitoMessage serverMessage) {
    }

    private void sendClosedResponse(boolean abort) {
        BonvitoServer.getInstance().removeListener(this);
        bonvitoMessage.sendResponse(new MCInfoWindowReply(abort));
        alertDialog = null;
        bonvitoMessage = null;
        BonvitoDialogActivity.this.finish();
    }

    private void sendSelectedIndex(int selectedIndex) {
        BonvitoServer.getInstance().removeListener(this);
        bonvitoMessage.sendResponse(new MCSelectionWindowReply(selectedIndex + 1));
        alertDialog = null;
        bonvitoMessage = null;
        BonvitoDialogActivity.this.finish();
    }

    private void sendFormInformation(FormValueField[] formValueFields, boolean abort) {
        BonvitoServer.getInstance().removeListener(this);
        bonvitoMessage.sendResponse(new MCFormWindowReply(formValueFields, abort));
        alertDialog = null;
        bonvitoMessage = null;
        BonvitoDialogActivity.this.finish();
    }

    private boolean isBarcodeScannerAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                    Camera.getNumberOfCameras() > 0;
    }

    private class PrintResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            BonvitoServer.getInstance().removeListener(BonvitoDialogActivity.this);

            Bundle bundle = msg.getData();
            int printerStatus = bundle.getInt("status", 0);

            //0 = succesful
            //1 = busy
            //2 = out of paper

            System.out.println("Recveice message. Status: " + printerStatus);
            if(bonvitoMessage != null) {
                bonvitoMessage.sendResponse(new MCDevicePrinterReply(printerStatus == 0));
                bonvitoMessage = null;
            }

            if(printerStatus != 0) {
                try {
                    Toast toast = Toast.makeText(BonvitoDialogActivity.this, getErrorMessageFromPrinterStatus(printerStatus), Toast.LENGTH_LONG);
                    TextView tv = toast.getView().findViewById(android.R.id.message);
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    toast.show();
                } catch (Throwable e) {

                }
            }
            BonvitoDialogActivity.this.finish();
        }

        String getErrorMessageFromPrinterStatus(int status) {
            switch(status) {
                case 1: return getString(R.string.PRINTER_BUSY);
                case 2: return getString(R.string.PRINTER_OUT_OF_PAPER);
                case 3: return getString(R.string.PRINTER_FORMAT_DATA_PACKET_ERROR);
                case 4: return getString(R.string.PRINTER_MALFUNCTIONS);
                case 8: return getString(R.string.PRINTER_OVERHEATS);
                case 9: return getString(R.string.PRINTER_VOLTAGE_TOO_LOW);
                case -667: return getString(R.string.PRINTER_PRINTER_NOT_FOUND);
                case -16: return getString(R.string.PRINTER_UNFINISHED);
                case -2: return getString(R.string.PRINTER_DATA_PACKAGE_TOO_LONG);
            }
            return getString(R.string.PRINTER_UNKNOWN);
        }

    }

}
