/*
 * Parses a SCRIPTTASKreply, saves its error number and text to preferences, and reacts to the
 * returned ECR state.
 */
package de.miritra.duratec.entity.msgclass;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.entity.ECRState;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCScriptTaskReply {

    public static String msgClassName = "SCRIPTTASKreply";

    private String msgClass;
    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    @SerializedName("ECRState")
    private ECRState ecrState;


    /**
     * Static, unlike the other reply parsers, so no instance or context is needed. Preferences are
     * opened with a null context.
     */
    public static MCScriptTaskReply setJsonString(String s) {

        Log.v("COMMUNICATION", "String: " + s);

        Gson gson = new GsonBuilder().create();
        MCScriptTaskReply msgClass_rec =  gson.fromJson(s, MCScriptTaskReply.class);

        SharedPreferencesManager sharedPreferencesManagerUtil = new SharedPreferencesManager(null);
        sharedPreferencesManagerUtil.saveErrorNo(msgClass_rec.errCode);
        if (msgClass_rec.errText == null){
            sharedPreferencesManagerUtil.saveErrorMessage("");
        } else {
            sharedPreferencesManagerUtil.saveErrorMessage(msgClass_rec.errText);
        }

        // Guest check state becomes 1 only when an ECRState is present, an operator is signed in
        // and no receipt is open. Otherwise the stored state is left unchanged, while sending
        // OPENGC resets it to 0.
        if (msgClass_rec.getEcrState() != null && msgClass_rec.getEcrState().isOperatorSignIn() && !msgClass_rec.getEcrState().isReceiptOpen()){
            sharedPreferencesManagerUtil.saveGuestCheckState(1);
        }

        return msgClass_rec;
    }

    public int getErrCode() {
        return errCode;
    }


    public String getErrText() {
        return errText;
    }


    public ECRState getEcrState() {
        return ecrState;
    }
}
