/*
 * Builds a SCRIPTTASK request that names a task id and carries the app id and the script-task
 * transaction number from preferences, then serializes itself to JSON bytes.
 */
package de.miritra.duratec.entity.msgclass;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCScriptTask {

    public static String msgClassName = "SCRIPTTASK";

    private String msgClass;
    @SerializedName("AppID")
    private String appId;
    @SerializedName("TransNo")
    private int transNo;
    @SerializedName("TaskID")
    private String taskId;


    public MCScriptTask(String taskId) {
        this();
        this.taskId = taskId;

    }

    public MCScriptTask(){
        // Preferences are opened with a null context. The app id and transaction number are fixed
        // here, so later changes in preferences do not reach getJsonBytes.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(null);
        msgClass = msgClassName;
        appId = sharedPreferencesManager.loadAppId();
        transNo = sharedPreferencesManager.loadTransNo(SharedPreferencesManager.TRANS_NO_SCRIPT_TASK);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public byte[] getJsonBytes() {

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // The whole object is serialized. msgClass has no SerializedName, so its JSON key is
        // msgClass.
        String json = gson.toJson(this);
        Log.v("COMMUNICATION", "Send: " + json);

        return json.getBytes();
    }
}
