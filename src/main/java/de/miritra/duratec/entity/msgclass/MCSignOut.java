/*
 * Builds the SIGNOUT request as JSON bytes from the operator number, app ID and sign-out
 * transaction number held in shared preferences.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCSignOut {

	public static String msgClassName = "SIGNOUT";

	private String msgClass;
	@SerializedName("OperatorNo")
	private long operatorNo;
	@SerializedName("AppID")
	private String appID;
	@SerializedName("TransNo")
	private int transNo;

	public Context context;

	public MCSignOut(Context context) {
		this.context = context;
	}

	public MCSignOut(String msgClass, long operatorNo, String appID, int transNo) {
		this.msgClass = msgClass;
		this.operatorNo = operatorNo;
		this.appID = appID;
		this.transNo = transNo;
	}

	/**
	 * Serialises a fresh instance whose context is null, so default Gson leaves the Context out of
	 * the JSON; unlike the sign-in request, the full body is logged.
	 */
	public byte[] getJsonBytes() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson;
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

		MCSignOut mcSignOut = new MCSignOut(
				msgClassName,
				sharedPreferencesManager.loadOperatorNo(),
				sharedPreferencesManager.loadAppId(),
				sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_SIGN_OUT)
		);

		gson = gsonBuilder.create();
		Log.v("COMMUNICATION", "Send: " + gson.toJson(mcSignOut));

		// Uses the platform default charset, which is UTF-8 on Android.
		return gson.toJson(mcSignOut).getBytes();
	}
}
