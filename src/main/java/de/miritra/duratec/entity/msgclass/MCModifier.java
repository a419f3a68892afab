/*
 * Parses the MODIFIER reply and stores its modifier master data. Each Modifier element is read by
 * ModifierDeserializer instead of Gson's default mapping. The list, when present, is bulk-inserted
 * through DbModifier. The reply's error code and text go to preferences, null text as an empty
 * string, and the parsed object is returned.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbModifier;
import de.miritra.duratec.entity.Modifier;
import de.miritra.duratec.entity.deserializer.ModifierDeserializer;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class MCModifier {
    /**
     * Needed by setJsonString for the database and preferences; the instance returned by parsing
     * does not get one.
     */
    public Context context;
    public static String msgClassName = "MODIFIER";
    private String msgClass;
    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    @SerializedName("MD_Modifier")
    private List<Modifier> modifier;

    public MCModifier(Context context) {
        this.context = context;
    }

    public MCModifier(String msgClass, int errCode, String errText, List<Modifier> modifier) {
        this.msgClass = msgClass;
        this.errCode = errCode;
        this.errText = errText;
        this.modifier = modifier;
    }

    public MCModifier() {
    }

    public MCModifier setJsonString(String jsonString) {
        // setExclusionStrategies() with no arguments adds no strategies, so every non-transient,
        // non-static field is mapped.
        GsonBuilder gsonBuilder = new GsonBuilder().setExclusionStrategies();
        gsonBuilder.registerTypeAdapter(Modifier.class, new ModifierDeserializer());

        Gson gson = gsonBuilder.create();

        MCModifier msgClassModifier = new MCModifier();
        msgClassModifier = gson.fromJson(jsonString, MCModifier.class);

        Log.v("COMMUNICATION", "msgClass: " + msgClassModifier.msgClass + " errCode: " + msgClassModifier.errCode);

        DbModifier dbModifier = new DbModifier(context);
        // The modifier list may be absent, for example in an error reply, so the insert is skipped
        // instead of passing null.
        if (msgClassModifier.modifier != null) {
            dbModifier.bulkInsert(msgClassModifier.modifier);
        }

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.saveErrorNo(msgClassModifier.errCode);
        if(msgClassModifier.errText == null) {
            sharedPreferencesManager.saveErrorMessage("");
        }else {
            sharedPreferencesManager.saveErrorMessage(msgClassModifier.errText);
        }

        return msgClassModifier;
    }
}
