/*
 * Builds the SIGNIN request as JSON bytes, filling operator number, PIN, app ID and sign-in
 * transaction number from shared preferences.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCSignIn {

	public static String msgClassName = "SIGNIN";

	private String msgClass;
	@SerializedName("OperatorNo")
	private long operatorNo;
	@SerializedName("Pin")
	private int pin;
	@SerializedName("AppID")
	private String appID;
	@SerializedName("TransNo")
	private int transNo;

	public Context context;

	public MCSignIn(Context context){
		this.context = context;
	}

	public MCSignIn(String msgClass, long operatorNo, int pin, String appID, int transNo) {
		this.msgClass = msgClass;
		this.operatorNo = operatorNo;
		this.pin = pin;
		this.appID = appID;
		this.transNo = transNo;
	}

	/**
	 * A fresh instance is serialised rather than this one; its context stays null, and default
	 * Gson skips null fields, so the Context stays out of the JSON. Gson also excludes the static
	 * msgClassName, which is why msgClass carries the name as an instance field.
	 */
	public byte[] getJsonBytes() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson;
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

		MCSignIn mcSignin = new MCSignIn(
				msgClassName,
				sharedPreferencesManager.loadOperatorNo(),
				Integer.valueOf(sharedPreferencesManager.loadPin()),
				"" + sharedPreferencesManager.loadAppId(),
				sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_SIGN_IN)
		);

		gson = gsonBuilder.create();
		// the message body contains the PIN, so only the message class is logged
		Log.v("COMMUNICATION", "Send: " + msgClassName);

		// getBytes without a charset uses the platform default, which is UTF-8 on Android.
		return gson.toJson(mcSignin).getBytes();
	}


}
