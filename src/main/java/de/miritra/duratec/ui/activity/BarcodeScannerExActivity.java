/*
 * Scans a PDF417, QR or EAN-13 code with the back camera. By default it returns the first accepted
 * value to the caller as the activity result. When started with the SEND_BARCODE extra, it instead
 * stores the value and sends it over TCP, and the server's reply either closes the screen or shows
 * an error. Detections enter through the tracker factory into onBarcodeScanned, where scanCode
 * acts as a once-only latch. Send mode continues on the UI thread through prepareSendScanData,
 * startConnection, onTCPConnectionStatusChanged and then one of the TCP reply callbacks. Without
 * continuous focus, a repeating auto-focus loop runs only while handler is non-null.
 */
package de.miritra.duratec.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import de.miritra.duratec.R;
import de.miritra.duratec.entity.msgclass.MCScanData;
import de.miritra.duratec.entity.msgclass.MCScanDataReply;
import de.miritra.duratec.ui.camera.CameraSource;
import de.miritra.duratec.ui.camera.CameraSourcePreview;
import de.miritra.duratec.ui.view.ProgressDialog;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.tcp.TCPCommunicator;
import de.miritra.duratec.util.tcp.TCPListener;

import java.io.IOException;
import java.util.ArrayList;

public class BarcodeScannerExActivity extends BaseActivity implements TCPListener, CameraSource.CameraCreatedCallback, CameraSource.AutoFocusCallback {
	/**
	 * Result code used when the scanned value is returned directly instead of being sent; it has
	 * the same value as Activity.RESULT_FIRST_USER.
	 */
	public static final int RESULT_SCAN_FOR_PAYMENT = 1;
	/**
	 * Boolean intent extra; true selects the send-to-server path in onBarcodeScanned, false
	 * returns the code to the caller.
	 */
	public static final String SEND_BARCODE = "SEND_BARCODE";
	public static final String BarcodeObject = "Barcode";
	public static final String UseFlash      = "UseFlash";
	public static final String AutoFocus     = "AutoFocus";
	/**
	 * Extra key under which the scanned text is placed in the result intent.
	 */
	public static final String SCAN_DATA = "SCAN_DATA";

	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int RC_HANDLE_GMS = 9001;
	private static final int RC_HANDLE_CAMERA_PERM = 2;
	private static final String TAG = "Barcode-reader";

	private CameraSource mCameraSource;
	private CameraSourcePreview mPreview;
	/**
	 * Current torch state; flipped by the flash menu item and checked in onDestroy to switch the
	 * light off.
	 */
	private boolean mTorchEnabled = false;
	/**
	 * First accepted barcode value; once non-null, every later call to onBarcodeScanned returns
	 * without doing anything.
	 */
	private String scanCode;
	private boolean sendBarcode = false;
	/**
	 * Created when sending starts and never reset to null, so a non-null value marks a send as
	 * begun; menu and back handling check it.
	 */
	private ProgressDialog progressDialog;
	private TCPCommunicator tcpClient;
	/**
	 * Main-thread handler of the auto-focus loop; setting it to null stops the loop at its next
	 * check.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because the base class reads getTitle during onCreate and
		// keeps it as its stored title.
		setTitle(R.string.BARCODE_SCANNER_TITLE);
		super.onCreate(savedInstanceState);
		if (savedInstanceState!=null)
		{
			AppTracking.getInstance().trackRestoreActivity(this);
		}

		// Initialize fields
		mPreview = findViewById(R.id.previewBarcodeScanner);

		// Without camera permission the screen closes at once; mCameraSource stays null, so
		// startCameraSource starts nothing.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			finish();
			return;
		}

		Intent intent = getIntent();
		sendBarcode = intent.getBooleanExtra(SEND_BARCODE,false);

		// Starts with auto focus on and the torch off.
		createCameraSource(true, false);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_barcode_scanner_ex;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, restarting the preview that onPause stopped.
		startCameraSource();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mPreview != null) {
			mPreview.stop();
		}
		// The dialog is dismissed but the field keeps its value, so menu and back handling still
		// treat the send as begun.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Once the activity is hidden, the queued focus runnable sees a null handler and stops
		// calling autoFocus.
		handler = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//turn off Flash;
		if (mCameraSource!=null && mTorchEnabled)
		{
			mCameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}
		if (mPreview != null) {
			mPreview.release();
		}
		handler = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem setFlash;
		if (!mTorchEnabled) {
			// The entry's title and icon reflect the torch state at the time the menu is built.
			setFlash = menu.add(Menu.FIRST, R.id.menu_flash, 0, R.string.FLASH_LIGHT_OFF);
			setFlash.setIcon(R.drawable.ic_flashon_white_24dp);
		} else {
			setFlash = menu.add(Menu.FIRST, R.id.menu_flash, 0, R.string.FLASH_LIGHT_ON);
			setFlash.setIcon(R.drawable.ic_flashoff_white_24dp);
		}
		MenuItemCompat.setShowAsAction(setFlash, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including Up, is ignored once the progress dialog exists; returning true
		// marks the event as handled either way.
		if(progressDialog == null) {
			switch (item.getItemId()) {
				case R.id.menu_flash:
					if (mCameraSource != null) {
						mTorchEnabled = !mTorchEnabled;
						mCameraSource.setFlashMode(mTorchEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
						if (mTorchEnabled == false) {
							item.setTitle("Light on");
							item.setIcon(R.drawable.ic_flashon_white_24dp);
						} else {
							item.setTitle("Light off");
							item.setIcon(R.drawable.ic_flashoff_white_24dp);
						}
					}
					break;
				// In send mode Up is passed to the superclass, which navigates to the intent from
				// getSupportParentActivityIntent; otherwise Up behaves like back.
				default:
					if(sendBarcode) {
						return super.onOptionsItemSelected(item);
					}else{
						onBackPressed();
					}
			}
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The cancelled result is set only when no send has begun.
		if(progressDialog == null)
		{
			setResult(RESULT_CANCELED, null );
			finish();
		}
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Up navigation targets FunctionsActivity; SINGLE_TOP reuses an instance already at the
		// top of the task instead of stacking a new one.
		Intent intent = new Intent(this, FunctionsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private void createCameraSource(boolean autoFocus, boolean useFlash) {
		Context context = getApplicationContext();
		// The detector is limited to the same three formats that onBarcodeScanned accepts.
		BarcodeDetector barcodeDetector =
				new BarcodeDetector.Builder(context)
						.setBarcodeFormats( Barcode.PDF417|
											Barcode.QR_CODE |
											Barcode.EAN_13)
						.build();

		BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory();

		// MultiProcessor asks the factory for a tracker each time a new barcode appears, so the
		// factory is where detections enter this activity.
		barcodeDetector.setProcessor(
				new MultiProcessor.Builder<>(barcodeFactory)
						.build());

		// Create the camera source (facing 0 = back camera).
		mCameraSource = new CameraSource.Builder(context, barcodeDetector)
				.setFacing(0)
				.setRequestedPreviewSize(1280, 720)
				.setRequestedFps(15.0f)
				.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_AUTO : null)
				.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
				.build();

		// The callback lets onCameraCreated decide whether the manual focus loop is needed.
		if (mCameraSource != null) {
			mCameraSource.setCameraCreatedCallback(this);
		}
	}

	@SuppressLint("MissingPermission")
	private void startCameraSource() throws SecurityException {
		// check that the device has play services available.
		final int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				getApplicationContext());
		// A missing or outdated Play services install only shows the resolution dialog; starting
		// the camera is still attempted afterwards.
		if (code != ConnectionResult.SUCCESS) {
			Dialog dlg =
					GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
			dlg.show();
		}

		if (mCameraSource != null) {
			try {
				mPreview.start(mCameraSource, null);
			} catch (IOException e) {
				// If the preview cannot start, the camera source is released and cleared and the
				// screen closes.
				Log.e(TAG, "Unable to start camera source.", e);
				mCameraSource.release();
				mCameraSource = null;
				finish();
			}
		}
	}

	/**
	 * Reports each newly tracked barcode through onBarcodeScanned and returns a plain Tracker
	 * whose default methods do nothing further.
	 */
	class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
		@Override
		public Tracker<Barcode> create(Barcode barcode) {
			onBarcodeScanned(barcode.format,barcode.rawValue);
			return new Tracker<>();
		}
	}


	/**
	 * Called from the detector's processing thread; synchronized so two barcodes detected together
	 * cannot both pass the scanCode check. For example, a QR detection followed by an EAN-13 one
	 * sets scanCode to the QR text, and the EAN-13 call returns at the first check.
	 */
	public synchronized void onBarcodeScanned(int format, String rawValue)
	{
		if (scanCode != null)
		{
			return;
		}
		if (format != Barcode.PDF417 && format != Barcode.QR_CODE && format != Barcode.EAN_13)
		{
			return;
		}
		scanCode = rawValue;


		if (sendBarcode) {

			// The lambda, passed as the first takePicture callback, moves to the UI thread, stops
			// the focus loop and starts sending; the second callback is null.
			this.mCameraSource.takePicture(() ->
					runOnUiThread(() -> {
						this.handler = null;
						prepareSendScanData();
					}), null);

		} else {
			// Return mode: the scanned text goes back to the caller and the activity finishes
			// right away.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(SCAN_DATA, scanCode);
			setResult(RESULT_SCAN_FOR_PAYMENT, returnIntent);
			finish();
		}
	}

	private void startProgressDialogWithText(String text)
	{
		progressDialog = new  ProgressDialog(this,R.style.AlertDialogAndroid);
		progressDialog.setMessage(text);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void prepareSendScanData()
	{
		// Runs on the UI thread and does nothing for an empty code.
		if (scanCode != null && !scanCode.isEmpty())
		{
			SharedPreferencesManager spManager = new SharedPreferencesManager(this);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			// In demo mode the code is only shown as a toast and the screen closes after 20 ms,
			// with no storage and no network call.
			if(spManager.loadIsDemoModeActive()) {
				Toast.makeText(this, scanCode, Toast.LENGTH_SHORT).show();
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(this::finish, 20);
				return;
			}
			// The code is stored before connecting; a successful reply later overwrites it with an
			// empty string.
			spManager.saveBonvitoScanData(scanCode);
			spManager.saveAllowFinanceWithoutBookings(true);
			startProgressDialogWithText(getString(R.string.HUD_MESSAGE_SCANDATA));
			startConnection();

		}
	}

	private void playSound()
	{
		try{
			if(Build.VERSION.SDK_INT >= 16) {
				AudioManager m = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				if (m.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
					MediaActionSound sound = new MediaActionSound();
					sound.play(MediaActionSound.SHUTTER_CLICK);
				}
			}
		}catch(Throwable ignore){}
	}

	private void startConnection()
	{
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		tcpClient = TCPCommunicator.getInstance();
		// The listener is registered before init so the connection-status callback reaches this
		// activity; host and port come from stored preferences.
		tcpClient.addListener(this);
		tcpClient.init(spManager.loadIP(), spManager.loadClientHandlerPort(), this);
	}

	public void handleErrorMessage(String message, int errCode)
	{
		// Can be called from any thread because the alert is built on the UI thread. Error code 0
		// gives a plain title; code 503, for example, gives the error title followed by " 503".
		// Only the OK button finishes the activity, so cancelling the dialog another way leaves
		// the scanner open.
		final String errorMessage = message;
		final int errorCode = errCode;
		final String errorSet   = this.getString(R.string.ALERT_ERROR);

		this.runOnUiThread(new Runnable() {
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeScannerExActivity.this,R.style.AlertDialogAndroid);
				if (errorCode == 0) {
					builder.setTitle(R.string.ALERT_ERROR);
				} else {
					builder.setTitle(errorSet + " " + errorCode);
				}
				builder.setMessage(errorMessage);
				builder.setCancelable(true);
				builder.setNegativeButton(BarcodeScannerExActivity.this.getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

				AlertDialog errorAlert = builder.create();
				errorAlert.show();
				Button btnView = errorAlert.getButton(AlertDialog.BUTTON_NEGATIVE);
				btnView.setTextColor(getResources().getColor(R.color.primary));
			}
		});
	}

	@Override
	public void onTCPMessageRecieved(final ArrayList<String> message) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				// Only the first message is parsed. A SCANDATAreply with errCode above 0 shows its
				// errText, or a default text when that is null. An errCode of 0 or below clears
				// the stored scan data and closes. Any other or missing reply falls through to the
				// default error with code 503.
				progressDialog.dismiss();
				if (message != null && message.size() > 0) {
					MCScanDataReply _scanDataReplyMessage = (MCScanDataReply)MCScanDataReply.fromJson(message.get(0), MCScanDataReply.class);

					if (_scanDataReplyMessage != null && _scanDataReplyMessage.getMsgClass() != null && _scanDataReplyMessage.getMsgClass().equals("SCANDATAreply")) {

						if (_scanDataReplyMessage.getErrCode() > 0) {

							int errorCode        = _scanDataReplyMessage.getErrCode();
							String errorMessage  = _scanDataReplyMessage.getErrText();
							if (errorMessage == null) {
								errorMessage = BarcodeScannerExActivity.this.getString(R.string.ALERT_ERROR_SCANDATA_NOT_CONSUMED);
							}
							handleErrorMessage(errorMessage, errorCode);

						} else {
							SharedPreferencesManager spManager = new SharedPreferencesManager(BarcodeScannerExActivity.this);
							spManager.saveBonvitoScanData("");
							finish();
						}

						return;
					}
				}
				handleErrorMessage(getString(R.string.ALERT_ERROR_SCANDATA_NOT_CONSUMED), 503);
			}
		});
	}

	@Override
	public void onTCPConnectionStatusChanged(boolean isConnected) {
		if ( isConnected )
		{
			// On connect, the latched scanCode is wrapped in an MCScanData message and written to
			// the server as JSON bytes.
			MCScanData scanData = new MCScanData(this);
			scanData.setScanData(scanCode);
			tcpClient.writeToServer(scanData.getJsonBytes());

		}
	}

	@Override
	public void onTCPErrorRecived(final String errText, final int errCode) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				handleErrorMessage(errText,errCode);
			}
		});
	}

	@Override
	public void onCameraCreated(boolean success) {
		if(this.mCameraSource!=null) {
			// The manual focus loop starts only when the camera reports a focus mode other than
			// continuous-picture.
			boolean isContFocus = this.mCameraSource.getFocusMode() == Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
			if (!isContFocus) {
				handler = new Handler(Looper.getMainLooper());
				startAutoFocusTimer();

			}
		}
	}

	/**
	 * Schedules one autoFocus call 700 ms ahead; handler and camera are checked again when it
	 * fires, because either may have been cleared in the meantime.
	 */
	private void startAutoFocusTimer() {
		if (handler != null && mCameraSource != null) {
			handler.postDelayed(new Runnable() {
				public void run() {
					if ( handler != null && mCameraSource != null) {
							mCameraSource.autoFocus(BarcodeScannerExActivity.this);
					}
				}
			}, 700);
		}
	}

	@Override
	public void onAutoFocus(boolean success) {
		if (handler != null && mCameraSource != null) {
			handler.postAtFrontOfQueue(new Runnable() {
				public void run() {
					startAutoFocusTimer();
				}
			});
		}
	}
}
