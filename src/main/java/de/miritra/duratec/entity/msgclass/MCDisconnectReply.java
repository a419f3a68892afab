package de.miritra.duratec.entity.msgclass;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

import org.json.JSONObject;

/**
 * Class represents the json object coming with message-class: "DISCONNECTreply".
 */
public class MCDisconnectReply {

    public static String msgClassName = "DISCONNECTreply";
    public Context context;


    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    private String msgClass;


    public MCDisconnectReply(Context context) {
        this.context = context;
    }

    public MCDisconnectReply() {
    }

    public MCDisconnectReply(String msgClass, int errCode, String errText) {
        this.msgClass = msgClass;
        this.errCode = errCode;
        this.errText = errText;
    }


    /**
     * Fill this object with the json string from the response
     *
     * @param jsonString receivet json-string from server
     * @return MCDisconnectReply with filled fields
     */
    public MCDisconnectReply setJsonString(String jsonString) {
        // Results go into a new object, not this one. This instance only supplies the context for
        // the preferences.
        MCDisconnectReply mcDisconnectReply = new MCDisconnectReply();

        // A parse failure is reported as errCode 1, the same code as a boolean true, with errText
        // null, and the steps below still run with those values.
        try {
            JSONObject jSONObject = new JSONObject(jsonString);

            mcDisconnectReply.msgClass = jSONObject.optString("msgClass", "");
            // A null fallback keeps an absent ErrText distinguishable here; it is stored as ""
            // below.
            mcDisconnectReply.errText = jSONObject.optString("ErrText", null);
            // A boolean true becomes 1 and false becomes 0. optInt also accepts numeric strings
            // such as "0", and yields 0 for anything unparseable.
            if (jSONObject.has("ErrCode")) {
                //The "ErrCode" node may also arrive as boolean
                if (jSONObject.opt("ErrCode") instanceof Boolean)
                    mcDisconnectReply.errCode = jSONObject.optBoolean("ErrCode") ? 1 : 0;
                else
                    mcDisconnectReply.errCode = jSONObject.optInt("ErrCode");
            }
        } catch (Throwable th) {
            mcDisconnectReply.errCode = 1;
        }

        // This needs the context passed to the Context constructor.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.saveErrorNo(mcDisconnectReply.errCode);
        if (mcDisconnectReply.errText == null) {
            sharedPreferencesManager.saveErrorMessage("");
        } else {
            sharedPreferencesManager.saveErrorMessage(mcDisconnectReply.errText);
        }

        // Only errCode 0 clears the connected flag; any other code leaves it as it was.
        if (mcDisconnectReply.errCode == 0) {
            //Disconnect was successful
            sharedPreferencesManager.saveIsConnectedToServer(false); //Initial state (nothing is connected to duratec)
        }

        return mcDisconnectReply;
    }


    /**
     * @return ErrCode (0=Ok)
     */
    public int getErrCode() {
        return errCode;
    }

    /**
     * @return If there was an error, this field contains a error-text
     */
    public String getErrText() {
        return errText;
    }
}
