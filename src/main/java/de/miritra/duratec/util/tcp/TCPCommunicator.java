/*
 * Opens a TCP connection to a configured host and port, sends length-prefixed messages that may be
 * Blowfish-encrypted, and collects every framed reply the server sends until it closes the
 * connection. init checks network conditions and starts InitTCPClientTask on a thread pool; that
 * task connects, stores the socket in a shared field, and then blocks reading. writeToServer uses
 * the same socket field, and it also sets the decrypt flag that analyseData later uses to decode
 * replies. Results and errors reach the registered listener only through callbacks, never through
 * return values.
 */
package de.miritra.duratec.util.tcp;

import android.content.Context;
import android.os.Debug;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import de.miritra.duratec.MainApplication;
import de.miritra.duratec.R;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;
import de.miritra.duratec.util.helper.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPCommunicator {
	/**
	 * Timeouts are in milliseconds; 30000 here, so the two derived values are 60000 and 120000.
	 */
	public static final int NORMAL_TIMEOUT = 30 * 1000; // 30s
	public static final int LONG_TIMEOUT = NORMAL_TIMEOUT * 2; // 60s
	public static final int MCMEDIA_TIMEOUT = NORMAL_TIMEOUT * 4; // 120s
    private List<TCPListener> allListeners = Collections.synchronizedList(new ArrayList<TCPListener>());
	/**
	 * Set by every writeToServer call and read by analyseData, so replies are decoded according to
	 * the encryption setting of the most recent send.
	 */
	private boolean decrypt = false;
	private ExecutorService executorService = Executors.newCachedThreadPool();
	/**
	 * Cleared at each write and set when a send fails; the reader uses it to tell a failed write
	 * from a deliberate close.
	 */
	private Exception writeException;
    private Context mContext;
    private Socket socket;
    /**
     * Socket read timeout in milliseconds; init raises anything below 10000 to LONG_TIMEOUT.
     */
    private int readTimeout;

    private Logger logger = LoggerFactory.getLogger(TCPCommunicator.class);
    private String serverHost;
    private int serverPort;

    private TCPCommunicator() {
    }

    /**
     * Each call builds a new, separate instance, so sockets, listeners and flags are not shared
     * between callers.
     */
    public static TCPCommunicator getInstance() {
        TCPCommunicator ret = new TCPCommunicator();
        return ret;
    }

    public enum TCPWriterErrors {UnknownHostException, IOException, otherProblem, OK}

    public TCPWriterErrors init(String serverAdress, int port, Context context) {
		return init(serverAdress, port, LONG_TIMEOUT);
	}

	/**
	 * Always returns OK; the real outcome arrives later through listener callbacks. Register a
	 * listener before calling, or the 907 error and all task results go unheard.
	 */
	public TCPWriterErrors init(String serverAdress, int port, int timeout) {
		Log.v("COMMUNICATION", "Connecting " + serverAdress + " " + port);

		mContext = MainApplication.getMainApplicationContext();

		// For example, a timeout of 5000 becomes 60000, while 10000 is kept.
		if (timeout < 10000) {
			timeout = LONG_TIMEOUT;
		}
		this.readTimeout = timeout;
		this.setServerHost(serverAdress);
		this.setServerPort(port);

        Utilities util = new Utilities(mContext);
        // The connection is still attempted without WiFi when a debugger is attached or the build
        // is a test version.
        if (util.checkIfWiFiConnected() || (Debug.isDebuggerConnected() || Utilities
				.isTestVersion())) {
			InitTCPClientTask initTCPClientTask = new InitTCPClientTask();
			executorService.execute(initTCPClientTask);

		} else {
			logNetworkErrorEvent(907, "no wifi", null);
			for (TCPListener list : new ArrayList<TCPListener>(allListeners)) {
				list.onTCPErrorRecived(
						mContext.getString(R.string.ALERT_NO_WLAN),
						907);
			}
		}

		return TCPWriterErrors.OK;
	}

	/**
	 * Chooses encryption from the stored Blowfish preference; mContext must already be set by
	 * init.
	 */
	public void writeToServer(final byte[] json) {
		boolean blowfishActive = new SharedPreferencesManager(mContext)
				.loadIsBlowfishActive();

		writeToServer(json, blowfishActive);
	}

	public void writeToServer(final byte[] json, final boolean encrypted) {
		decrypt = encrypted;
		writeException = null;

		// Socket I/O on Android's main thread is refused by the platform, so from there the send
		// is moved to the pool.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			// Captures the socket at submit time, so a failure can be ignored if a newer
			// connection has replaced it in the meantime.
			final Socket currentSocket = socket;
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					writeToServer(json, encrypted, currentSocket);
				}
			});
		} else {
			writeToServer(json, encrypted, socket);
		}
	}

	/**
	 * The socket parameter is only compared in the failure branch; sendBytes itself writes to
	 * whatever the field holds when it runs.
	 */
	private void writeToServer(byte[] json, boolean encrypted, Socket socket) {
		if (logger.isInfoEnabled()) {
			logger.info("sending msg: n={}, encrypted={}\n{}",
				json.length,
				encrypted ? 1 : 0,
				new String(json, Charset.defaultCharset()));
		}
		try {
			if (encrypted) {
				byte[] encryptedJson = encrypt(json);
				internalWriteToServer(encryptedJson);
			} else {
				internalWriteToServer(json);
			}

			logger.debug("msg sent");
		}
		catch (Exception e) {
			// if socket has changed meanwhile: don't care
			if (socket == this.socket) {
				logger.warn("sending msg failed: {}", e.getMessage());
				writeException = e;
				// close the socket while this is reported as exception
				// otherwise the reading thread would
				// block endlessly on inputstream.read()
				closeStreams();
			}
		}
	}

	private void internalWriteToServer(byte[] json) throws IOException {
		sendBytes(json, 0, json.length);
        Log.v("TCPCOMMUNICATOR", "bytes send: " + json.length);
	}

	/**
	 * Derives the actual cipher key by decrypting the stored Base64 secret, using the 40 ASCII
	 * characters of a hex string built from twenty ints as the Blowfish key. Because NoPadding is
	 * used, the decoded secret must be a multiple of 8 bytes long.
	 */
	private static byte[] getSecret() throws Exception {
		// prepare secret to encrypt / decrypt message
		SharedPreferencesManager spMngr = new SharedPreferencesManager(null);
		String secretString = spMngr
				.loadBlowfishSecret();
		byte[] key = Base64.decode(secretString, Base64.DEFAULT);
		int[] ivs = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0 };
		StringBuilder ivsBuild = new StringBuilder(20 * 2);
		for (int i : ivs) {
			ivsBuild.append(String.format("%02x", i));
		}
		byte[] ivsArr = crypt(Cipher.DECRYPT_MODE, "Blowfish/CBC/NoPadding",
				ivsBuild.toString().getBytes(), key);

		return ivsArr;
	}

	/**
	 * Output is PKCS5-padded, so its length is the next multiple of 8 above the input length; 13
	 * bytes become 16.
	 */
	static byte[] encrypt(byte[] input) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, "Blowfish/CBC/PKCS5Padding",
				getSecret(), input);
	}

	/**
	 * Replies are decrypted without padding, so the loop strips up to 8 trailing zero bytes. On
	 * any failure, the raw slice is returned unchanged.
	 */
	static byte[] decrypt(byte[] input, int offset, int len) {
		try {
			byte[] decr = crypt(Cipher.DECRYPT_MODE, "Blowfish/CBC/NoPadding",
					getSecret(), input, offset, len);
			// Trace: if the output ends in three zeros, i=0..2 match, i=3 does not, and three
			// bytes are cut. If eight zeros are found, exactly eight are cut after the loop.
			for (int i = 0; i < 8; i++) {
				if (i < decr.length
						&& decr[decr.length - i - 1] == (byte) 0x00) {
					// entfernen
				} else {
					if (i == 0) {
						return decr;
					}
					return Arrays.copyOfRange(decr, 0, decr.length - i);
				}
			}
			return Arrays.copyOfRange(decr, 0, decr.length - 8);
		} catch (Exception e) {
			e.printStackTrace();
			return Arrays.copyOfRange(input, offset, offset + len);
		}
	}

	private static byte[] crypt(int mode, String transformation, byte[] keyArr,
			byte[] input) throws Exception {
		return crypt(mode, transformation, keyArr, input, 0, input.length);
	}

	/**
	 * Builds a fresh cipher on every call with a fixed 8-byte IV, matching Blowfish's block size,
	 * so the same settings apply to both directions.
	 */
	private static byte[] crypt(int mode, String transformation, byte[] keyArr,
			byte[] input, int offset, int len) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		/** Key in bytes **/
		SecretKeySpec key = new SecretKeySpec(keyArr, "Blowfish");
		/** Initialization Vector in bytes **/
		IvParameterSpec IV = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0,
				0, 0 });

		cipher.init(mode, key, IV);
		return cipher.doFinal(input, offset, len);
	}

	/**
	 * Writes one frame: a 4-byte little-endian length followed by the payload.
	 */
	private void sendBytes(byte[] myByteArray, int start, int len)
			throws IOException {
		if (len < 0)
			throw new IllegalArgumentException("Negative length not allowed");
		// An empty array fails here because start 0 is not below length 0. The exception is caught
		// in writeToServer, which then closes the socket.
		if (start < 0 || start >= myByteArray.length)
			throw new IndexOutOfBoundsException("Out of bounds: " + start);

		// May be better to save the streams in the support variable
		OutputStream out = socket.getOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		if (len > 0) {
			// Example: len 300 is written as bytes 0x2C, 0x01, 0x00, 0x00.
			byte[] arr = new byte[4];
			arr[0] = (byte) (len >> 0);
			arr[1] = (byte) (len >> 8);
			arr[2] = (byte) (len >> 16);
			arr[3] = (byte) (len >> 24);
			dos.write(arr, 0, arr.length);
			dos.write(myByteArray, start, len);
		}
		dos.flush();
	}

	/**
	 * Appends the exception to the message. For example, a null msg and an IOException with
	 * message "x" become " (IOException, x)".
	 */
	public static void logNetworkErrorEvent(int errorcode, String msg, Throwable e) {
		if (e != null) {
			msg = String.format("%s (%s, %s)",
					msg == null ? "" : msg,
					e.getClass().getSimpleName(),
					e.getMessage());
		}
		AppTracking.getInstance().trackNetworkErrorEvent(errorcode, msg);
	}

	// //// Listener

	public void addListener(TCPListener toAdd) {
		// Clearing first means only one listener is ever registered.
		allListeners.clear();
		allListeners.add(toAdd);
	}

	public void removeAllListeners() {
		allListeners.clear();
	}

	/**
	 * Runs one whole exchange: connect, read until the server closes the stream, then parse and
	 * deliver all messages at once. Each failure is reported through handleException.
	 */
	private class InitTCPClientTask implements Runnable {

		private Logger logger = LoggerFactory.getLogger(InitTCPClientTask.class);

		@Override
		public void run() {
			Socket mSocket = null;
			BufferedInputStream input = null;
			// errors up to and including connect are reported as 904, later ones as 905
			boolean connected = false;

			try {
				SharedPreferencesManager mSharedPreferencesManager = 
						new SharedPreferencesManager(mContext);

				InetSocketAddress sockaddr = new InetSocketAddress(
						getServerHost(), getServerPort());

				// The field is assigned before connecting, so closeStreams can abort a blocking
				// connect or read from another thread.
				socket = new Socket();
				mSocket = socket;
				mSocket.setKeepAlive(true);

				// The read timeout applies to each blocking read; the connect timeout comes
				// separately from preferences.
				mSocket.setSoTimeout(readTimeout);
				logger.info("connecting to {}:{} ...", getServerHost(), getServerPort());
			 	socket.connect(sockaddr,
						mSharedPreferencesManager.loadTimeout());
				connected = true;

				logger.debug("connected");
				input = new BufferedInputStream(mSocket.getInputStream());

				for (TCPListener list : new ArrayList<TCPListener>(allListeners)) {
					list.onTCPConnectionStatusChanged(true);
				}

				byte[] buffer = new byte[256];

				int read = 0;

				ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);

				logger.debug("reading response ...");
				// Only end of stream ends the loop, so nothing is parsed until the server closes
				// its side.
				while ((read = input.read(buffer)) != -1) {
                    Log.v("TCPCOMMUNICATOR", "bytes read: " + read);
					baos.write(buffer, 0, read);
				}

				closeStreams(mSocket, input);

				ArrayList<String> data = analyseData(baos.toByteArray());
				Log.i("TCPCOMMUNICATOR", "messages: " + data.size());
				Log.v("COMMUNICATION", "Done Loading Data");

				// An empty result is treated like a bad key and reported as 905, since the
				// connection had succeeded.
				if (data.size() == 0) {
					throw new InvalidKeyException("invalid key: json msg response invalid (empty)!");
				}

				for (TCPListener list : new ArrayList<TCPListener>(allListeners)) {
					list.onTCPMessageRecieved(data);
				}

				return;
			} catch (IllegalArgumentException e) {
				// This exception is given out if port number is outside the
				// range 0 to 65535 (inclusive)
				handleException(
						mContext
								.getString(R.string.ALERT_NO_CONNECTION),
						!connected ? 904 : 905,
						e);
			} catch (InvalidKeyException e) {
				handleException(
						mContext
								.getString(R.string.ALERT_NO_CONNECTION),
						!connected ? 904 : 905,
						e);
			} catch (UnknownHostException e) {
				handleException(mContext.getString(R.string.ALERT_NO_CONNECTION),
						904, e);
			} catch (SocketTimeoutException e) {
				// A timeout is reported as 904 even if it happens while reading after a successful
				// connect.
				handleException(mContext.getString(R.string.ALERT_ERROR_TIMEOUT),
						904, e);
			} catch (IOException e) {
				//This is thrown if close on the streams or socket is called 
				//while the stream read is blocking.

				String msg = "";
				int err = 0;
				
				Log.v("TEST","IOException Message " +e.getMessage());
				Log.v("TEST","IOException String " +e.toString());
				
				// A "Socket closed" error with no recorded write failure counts as a deliberate
				// stop. Listeners are still called, with code 0 and an empty message.
				if("Socket closed".equals(e.getMessage()) && writeException == null){
					//Wir versuchen gerade bewusst das Netwerk anzuhalten 
					//Darum bleibt msg und err weiter 0
				} else {
					//An dieser Stelle ist wahrscheinlich das Kabel gezogen
					//Darum 904 / 905, msg =  es konnte keine verb...
					err = connected ? 905 : 904;
					msg = mContext
							.getString(R.string.ALERT_NO_CONNECTION);
				}

				handleException(msg, err, e);

			} finally {
				// Runs even after the early return; closing twice is harmless because errors are
				// ignored.
				closeStreams(mSocket, input);
			}
		}

		private void closeStreams(Socket socket, BufferedInputStream input) {
			if (input != null) {
				try {
					input.close();
				}
				catch( Throwable ex) {
					// ignore
				}
			}

			if (socket != null) {
				try {
					socket.close();
				}
				catch( Throwable ex) {
					// ignore
				}
			}


		}

		/**
		 * Listeners receive the user-facing text and code, while tracking receives the exception
		 * details.
		 */
		private void handleException(String errMsg, int errId, Exception exp) {
			exp.printStackTrace();
			Log.v("TEST", exp.getClass().getSimpleName());
			logger.info("comm error msg={}, errCode={}, exp={}\n{}", errMsg, errId, exp.getClass().getSimpleName(), exp.getMessage());
			logNetworkErrorEvent(errId, null, exp);
			for (TCPListener list : new ArrayList<TCPListener>(allListeners)) {
				list.onTCPErrorRecived(errMsg, errId);
			}
		}
	}

	/**
	 * Closes only the shared socket field. A null socket throws inside the try and is ignored,
	 * since Throwable is caught.
	 */
	public void closeStreams() {
        try {
            socket.close();
        }
        catch( Throwable ex) {
            // ignore
        }
	}

	public String getServerHost() {
		return serverHost;
	}

	private void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public int getServerPort() {
		return serverPort;
	}

	private void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Scans the buffer for frames of 4-byte little-endian length plus payload. Each frame is
	 * decoded in UTF-8 or ISO-8859-1 depending on the preference, optionally decrypted, and must
	 * look like a JSON object.
	 */
	private ArrayList<String> analyseData(byte[] input)
			throws InvalidKeyException {

		SharedPreferencesManager mSharedPreferencesManager = 
				new SharedPreferencesManager(mContext);
		
		boolean useUtf8 = mSharedPreferencesManager.loadUTF8();
		
		ArrayList<String> messages = new ArrayList<String>();
		
		logger.info("response read: n={}", input.length);

		int frameLength = 0;
		// A header in the last four bytes is never read, because i + 4 must be less than the
		// length.
		for (int i = 0; i + 4 < input.length; i++) {

			ByteBuffer wrapped = ByteBuffer.wrap(input, i, 4);
			wrapped.order(ByteOrder.LITTLE_ENDIAN);
			frameLength = wrapped.getInt();

			if (frameLength > 0 && frameLength + i + 4 <= input.length) {
				// Trace: with a header at i=0 and length 10, i becomes 13, the payload starts at
				// 13-10+1=4 and covers bytes 4..13, and the loop's i++ moves to the next header at
				// 14.
				i += frameLength + 3;
			} else {
				// skip the length field
				i += 3;
				continue;
			}
			
			String json = null;
			if(decrypt) {
				if(useUtf8){
					json = new String(decrypt(input, i - frameLength + 1, frameLength), Charset.forName("UTF-8")).trim();
				}  else {
					json = new String(decrypt(input, i - frameLength + 1, frameLength), Charset.forName("ISO-8859-1")).trim();
				}			
			} else {
				if(useUtf8){
					json = new String(input, i - frameLength + 1, frameLength, Charset.forName("UTF-8")).trim();
				} else {
					json = new String(input, i - frameLength + 1, frameLength, Charset.forName("ISO-8859-1")).trim();
				}
			}

			// Checks only the trimmed first and last characters, not full JSON validity.
			if (json.startsWith("{") && json.endsWith("}")) {
				logger.info("msg found: i={}, n={}\n{}",
						messages.size(),
						json.length(),
						json);
				messages.add(json);
			}
			else {
				logger.warn("invalid json msg found: n={}\n{}",
					messages.size(),
					json);

				// A single bad frame discards all frames already found and fails the whole
				// response.
				throw new InvalidKeyException("invalid key: json msg invalid!");
			}
		}
		return messages;
	}
}
