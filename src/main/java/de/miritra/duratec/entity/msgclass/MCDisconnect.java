/*
 * Builds the DISCONNECT request sent to the server. An instance made with a Context only acts as a
 * builder: getJsonBytes reads the client handler port and app id from SharedPreferencesManager,
 * puts them into a second instance made with the three-value constructor, and serializes that one
 * with Gson.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.helper.SharedPreferencesManager;

/**
 * Class represents the json object coming with message-class: "DISCONNECT".
 */
public class MCDisconnect {

    public static String msgClassName = "DISCONNECT";
    public Context context;


    @SerializedName("ClientHandlerPort")
    private int clientHandlerPort;
    @SerializedName("AppID")
    private String appID;
    private String msgClass;


    public MCDisconnect(Context context) {
        this.context = context;
    }

    public MCDisconnect(String msgClass, int clientHandlerPort, String appID) {
        this.msgClass = msgClass;
        this.clientHandlerPort = clientHandlerPort;
        this.appID = appID;
    }

    /*
    {
        "msgClass":"DISCONNECT",
        "AppID":"ABcDeef",
        "ClientHandlerPort":"65000"
    }
     */

    /**
     * @return The json object as byte array
     */
    public byte[] getJsonBytes() {

        //Transform json to string
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Uses the Context from the one-argument constructor; an instance made with the
        // three-value constructor has no Context here.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // The temporary object has a null context, and Gson leaves out null fields by default, so
        // the JSON holds only msgClass, ClientHandlerPort and AppID.
        MCDisconnect disconnect = new MCDisconnect(msgClassName, sharedPreferencesManager.loadClientHandlerPort(), sharedPreferencesManager.loadAppId());
        Gson gson = gsonBuilder.create();
        String jsonString = gson.toJson(disconnect);

        Log.v("COMMUNICATION", "Send: " + jsonString);
        return jsonString.getBytes();
    }

}
