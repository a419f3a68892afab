/*
 * Parses a SIGNOUTreply, stores its error code and text in shared preferences and, when the code
 * is 0, marks the operator inactive and resets the navigation type; the parsed object is returned
 * while this instance only supplies the Context.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCSignOutReply {

	public static String msgClassName = "SIGNOUTreply";

	private String msgClass;
	@SerializedName("ErrCode")
	private int errCode;
	@SerializedName("ErrText")
	private String errText;
	public Context context;


	public MCSignOutReply(Context context) {
		this.context = context;
	}

	public MCSignOutReply(String msgClass, int errCode, String errText) {
		this.msgClass = msgClass;
		this.errCode = errCode;
		this.errText = errText;
	}

	public MCSignOutReply() {

	}

	public MCSignOutReply setJsonString(String message) {
		Log.v("COMMUNICATION", "String: " + message);
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson;
		MCSignOutReply mcSignOutReply;
		mcSignOutReply = new MCSignOutReply();

		gson = gsonBuilder.create();
		// Fields absent from the JSON keep Java defaults, so a reply without ErrCode counts as
		// success (0).
		mcSignOutReply = gson.fromJson(message, MCSignOutReply.class);

		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

		sharedPreferencesManager.saveErrorNo(mcSignOutReply.errCode);

		// A null ErrText is saved as an empty string, so null is never passed to saveErrorMessage.
		if (mcSignOutReply.errText == null) {
			sharedPreferencesManager.saveErrorMessage("");
		} else {
			sharedPreferencesManager.saveErrorMessage(mcSignOutReply.errText);
		}

		if(mcSignOutReply.errCode == 0) {
			sharedPreferencesManager.saveIsOperatorActive(false);
			sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
		}

		return mcSignOutReply;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrText() {
		return errText;
	}
}
