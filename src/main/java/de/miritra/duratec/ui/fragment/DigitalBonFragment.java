/*
 * Displays the stored digital receipt URL as a QR code and sends an invoice print request over
 * TCP. Each onResume starts LoadDigitalQRCode, which posts showDigitalBon to the UI thread, where
 * the URL is encoded and painted into the image view. A tap on the print button stores
 * MCPrintInvoice in msgClass, opens a progress dialog and starts the connection. Once the listener
 * reports a connection, the print message is written, and a reply or a TCP error closes the
 * dialog. msgClass is the shared state that decides how the connection and reply callbacks act, so
 * it must be set before startConnection runs.
 */
package de.miritra.duratec.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.msgclass.MCPrintInvoice;
import de.miritra.duratec.entity.msgclass.MCPrintInvoiceReply;
import de.miritra.duratec.ui.activity.PrinterForInvoiceActivity;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.IOnBackPressed;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.util.ArrayList;

/**
 * Fragment for the digital bon. It shows the digital bon URL as a QR code (created with
 * {@link com.google.zxing.qrcode.QRCodeWriter}) and can start a print job for the invoice.
 */
public class DigitalBonFragment extends BaseSeparateFragment implements TCPListener, IOnBackPressed {


    /**
     * Name of the message class awaiting a reply; it is null until the first print tap and is read
     * by both TCP callbacks.
     */
    private String msgClass;
    /**
     * Shared TCPCommunicator instance, assigned only in startConnection, so it stays null in demo
     * mode and before the first print.
     */
    private TCPCommunicator tcpClient;
    @BindView(R.id.printDigitialInvoice)
    Button mPrintDigitalInvoiceBtn;
    @BindView(R.id.digitalBonQRCodeURL)
    ImageView mDigitalBonImage;
    @BindView(R.id.progressBarForDigitalBon)
    ProgressBar mProgressBar;
    @BindView(R.id.wihtHospitalitySwitch)
    SwitchCompat withHospitality;
    @BindView(R.id.withHospitalityLayout)
    LinearLayoutCompat withHospitalityLayout;
    /**
     * Passed on to finishSplitAndActivity and showReceiptBon, so the next screen gets the same
     * signed-in state.
     */
    private boolean isOnlyOperatorSignedIn;

    public static DigitalBonFragment newInstance() {
        DigitalBonFragment fragment = new DigitalBonFragment();
        return fragment;
    }

    /**
     * Reads the flag back from preferences, where the other constructor writes it, so an instance
     * built without arguments gets the last saved value.
     */
    public DigitalBonFragment(){
        super();
        isOnlyOperatorSignedIn = sharedPreferencesManager.loadIsOnlyOperatorSignedIn();
    }

    public DigitalBonFragment(boolean isOnlyOperatorSignedIn){
        super();
        this.isOnlyOperatorSignedIn = isOnlyOperatorSignedIn;
        // Saving the flag here lets a later no-argument construction of this fragment recover the
        // same value.
        sharedPreferencesManager.saveIsOnlyOperatorSignedIn(isOnlyOperatorSignedIn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null)
            AppTracking.getInstance().trackRestoreFragment(this);

        View v = inflater.inflate(R.layout.fragment_digital_bon, container, false);
        ButterKnife.bind(this, v);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.DIGITAL_BON);

        return v;
    }

    @Override
    public void onResume() {
        // The QR code is rebuilt on every resume, so a URL that changed in preferences while the
        // fragment was paused is shown on return.
        new LoadDigitalQRCode().execute();
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_finished_receipt, menu);
        MenuItem item = menu.findItem(R.id.action_receipt);
        // The receipt action keeps the visibility set in the menu resource unless the receipt
        // switch is on and a separate invoice total is stored.
        if (sharedPreferencesManager.loadReceiptSwitchActive() && sharedPreferencesManager.loadSeparateInvoiceTotal() != null) {
            item.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home and back both end the split and the activity.
                finishSplitAndActivity(isOnlyOperatorSignedIn);
                return true;
            case R.id.action_receipt:
                showReceiptBon(isOnlyOperatorSignedIn);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.printDigitialInvoice)
    public void onClickPrintDigitalInvoice() {

        // Printing needs a stored invoice id, so with an empty id the tap does nothing.
        if (!sharedPreferencesManager.loadInvoiceIdForInvoicePrint().equals("")) {
            // Set before connecting because onTCPConnectionStatusChanged checks it to decide what
            // to send once connected.
            msgClass = MCPrintInvoice.msgClassName;
            startProgressDialogWithText(getActivity().getString(R.string.PRINT_INVOICE));
            startConnection();

        }
    }

    @OnLongClick(R.id.printDigitialInvoice)
    public void onLongClickPrintDigitalBon(){
        Intent i = new Intent(getActivity(), PrinterForInvoiceActivity.class);
        i.putExtra("JUST_PRINTING", true);
        i.putExtra("WITH_HOSPITALITY", withHospitality.isChecked());
        startActivity(i);
    }

    /**
     * Runs on the UI thread. It reveals the print button, shows the hospitality option only when
     * hospitality is stored as available, and hides the spinner before drawing.
     */
    private void showDigitalBon() {
        mPrintDigitalInvoiceBtn.setVisibility(View.VISIBLE);
        if(sharedPreferencesManager.loadHasHospitality()){
            withHospitalityLayout.setVisibility(View.VISIBLE);
        }
        mProgressBar.setVisibility(View.GONE);

        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitmatrix = null;
        int w = 0;
        int h = 0;

        try {
            // Encodes the URL at a requested size of 240 by 240 pixels; the bitmap size is then
            // read back from the matrix rather than assumed.
            bitmatrix = writer.encode(sharedPreferencesManager.loadDigitalBonUrl(), BarcodeFormat.QR_CODE, 240, 240);
            w = bitmatrix.getWidth();
            h = bitmatrix.getHeight();
        } catch (WriterException e) {
            e.printStackTrace();
            h = 0;
            // If encoding fails, the controls are already visible but the image is left unchanged.
            return;
        }

        Resources res = getActivity().getResources();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // Each matrix bit becomes one pixel: set bits get the dark font color and clear bits the
        // background color, so a 240 by 240 matrix takes 57,600 setPixel calls.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bmp.setPixel(x, y, bitmatrix.get(x, y) ?  res.getColor(R.color.font_dark) : res.getColor(R.color.app_background));
            }
        }
        mDigitalBonImage.setImageBitmap(bmp);


    }

    /**
     * The background step only posts showDigitalBon back to the UI thread because it touches
     * views. If the fragment is detached, getActivity returns null and nothing is drawn.
     */
    private class LoadDigitalQRCode extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDigitalBon();
                    }
                });
            }

            return null;
        }
    }

    /**
     * The dialog is built on the UI thread and cannot be cancelled, so it stays until a reply or a
     * TCP error dismisses it.
     */
    public void startProgressDialogWithText(final String text) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(getActivity(),R.style.AlertDialogAndroid);
                    progressDialog.setMessage(text);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            });
        }
    }

    /**
     * Builds the print request with the hospitality switch state and writes its JSON bytes to the
     * open connection.
     */
    private void printDigitalInvoice(){
        MCPrintInvoice msg = new MCPrintInvoice(getActivity());
        msg.setWithHospitality(withHospitality.isChecked());
        tcpClient.writeToServer(msg.getJsonBytes());
    }

    private void startConnection()
    {
        // In demo mode no connection is made, so no print request is sent.
        if (!sharedPreferencesManager.loadIsDemoModeActive()) {
            tcpClient = TCPCommunicator.getInstance();
            tcpClient.addListener(this);
            tcpClient.init(sharedPreferencesManager.loadIP(), sharedPreferencesManager.loadClientHandlerPort(), getActivity());
        }
    }

    @Override
    public void onTCPMessageRecieved(ArrayList<String> message) {
        // A null or empty message list is ignored, and only the first entry is parsed as the
        // reply.
        if (message != null && message.size() > 0) {
            // print invoice reply: show an error if one was returned and close the progress dialog
            if (msgClass.equals(MCPrintInvoice.msgClassName)) {
                MCPrintInvoiceReply result = new MCPrintInvoiceReply(getActivity()).setJson(message.get(0));
                // An error code above zero is shown to the user; the dialog is dismissed in either
                // case.
                if (result.getErrCode() > 0) {
                    handleErrorMessage(result.getErrText(), result.getErrCode());
                }
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onTCPConnectionStatusChanged(boolean isConnectedNow) {
        // Only a change to connected triggers the send, and a dropped connection is ignored here.
        // The work is posted to the UI thread because printDigitalInvoice reads the switch state.
        if (isConnectedNow) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msgClass.equals(MCPrintInvoice.msgClassName)) {
                            printDigitalInvoice();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onTCPErrorRecived(String text, int errorcode) {
        // Closes the progress dialog, then reports the error text and code.
        progressDialog.dismiss();
        handleErrorMessage(text, errorcode);
    }

    @Override
    public boolean onBackPressed() {
        // Does the same as the home button.
        finishSplitAndActivity(isOnlyOperatorSignedIn);
        return true;
    }
}
