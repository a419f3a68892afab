/*
 * Parses a SIGNINreply and applies it to shared preferences: error code and text, operator number,
 * modifier, permissions, discount bitset, tip flag and script tasks are stored in every case,
 * while a zero error code also marks the operator active and loads operator settings. The ECR
 * state is read in a second pass over the raw JSON; when it shows no open receipt, media or EFT,
 * partial payments and the table receipt cache are reset. As in the other reply classes, this
 * instance provides only the Context and the parsed object is returned.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.ECRState;
import de.miritra.duratec.entity.ScriptTaskGroup;
import de.miritra.duratec.util.helper.OperatorSettingHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCSignInReply {

	public static String msgClassName = "SIGNINreply";
	private String msgClass;

	@SerializedName("OpNo")
	private long opNo;
	@SerializedName("ErrCode")
	private int errCode;
	@SerializedName("ErrText")
	private String errText;
	@SerializedName("Modifier")
	private String modifier;
	/**
	 * The -1 initializer survives parsing when Rights is absent, because Gson builds the object
	 * through the no-argument constructor; setJsonString treats -1 as unset.
	 */
	@SerializedName("Rights")
	private int rights = -1;
	@SerializedName("DiscBitset")
	private String discountPermissions;
	@SerializedName("TipAllowed")
	private boolean isTipAllowed;
	@SerializedName("ScriptTasks")
	private ScriptTaskGroup[] scriptTasks;
	/**
	 * transient keeps Gson from filling this during the main parse; setJsonString sets it
	 * separately.
	 */
	private transient ECRState ecrState;

	public Context context;


	public MCSignInReply() {

	}

	public MCSignInReply(Context context) {
		this.context = context;
	}

	public MCSignInReply(String msgClass, long opNo, int errCode, String errText, String modifier) {
		this.msgClass = msgClass;
		this.opNo = opNo;
		this.errCode = errCode;
		this.errText = errText;
		this.modifier = modifier;
	}

	public MCSignInReply setJsonString(String message) {
		Log.v("COMMUNICATION", "String: " + message);
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson;
		MCSignInReply mcSignInReply;
		mcSignInReply = new MCSignInReply();

		gson = gsonBuilder.create();
		mcSignInReply = gson.fromJson(message, MCSignInReply.class);

		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
		OperatorSettingHelper operatorSettingHelper;

		sharedPreferencesManager.saveErrorNo(mcSignInReply.errCode);

		if (mcSignInReply.errText == null) {
			sharedPreferencesManager.saveErrorMessage("");
		} else {
			sharedPreferencesManager.saveErrorMessage(mcSignInReply.errText);
		}

		sharedPreferencesManager.saveOperatorNo(mcSignInReply.opNo);
		sharedPreferencesManager.saveOperatorModifier(mcSignInReply.modifier);
		// overwrite rights if not set in JSON
		if (mcSignInReply.rights == -1) {
			// default rights flag
			sharedPreferencesManager.saveOperatorPermission(5);
		} else {
			sharedPreferencesManager.saveOperatorPermission(mcSignInReply.rights);
		}
		sharedPreferencesManager.saveOperatorDiscountPermissions(mcSignInReply.discountPermissions);

		// Only error code 0 activates the operator, and a reply without ErrCode parses as 0; the
		// values saved above are stored whatever the code.
		if(mcSignInReply.errCode == 0) {
			sharedPreferencesManager.saveIsOperatorActive(true);
			sharedPreferencesManager.saveIsPrintFlagActive(true);
			sharedPreferencesManager.saveNavigationType(SharedPreferencesManager.NAVIGATION_TYPE_DEFAULT);
			operatorSettingHelper = new OperatorSettingHelper();
			operatorSettingHelper.getOperatorSettings();
		}

		sharedPreferencesManager.saveIsTipAllowed(mcSignInReply.isTipAllowed);
		sharedPreferencesManager.saveScriptTasks(mcSignInReply.scriptTasks);

		try {
			// A missing ECRState key gives a null element, which Gson turns into null; a malformed
			// one throws, is swallowed and leaves ecrState null, so nothing is cleared below.
			mcSignInReply.ecrState = gson.fromJson(JsonParser.parseString(message).getAsJsonObject().get("ECRState"), ECRState.class);
		} catch (Throwable t) {
			// ignore
		}
		if(mcSignInReply.ecrState != null && !mcSignInReply.ecrState.isReceiptOpen() && !mcSignInReply.ecrState.isMedia() && !mcSignInReply.ecrState.isEft()) {
			// no receipt open, clear all partial payments
			sharedPreferencesManager.savePartialPayment(0);
			DatabaseHelper.getInstance(context).clearTableReceiptCache();
			sharedPreferencesManager.saveIsTableActive(false);
		}

		return mcSignInReply;
	}

	public int getErrCode() {
		return errCode;
	}

	public String getErrText() {
		return errText;
	}
}
