/*
 * Turns a FAVORITES reply into a favourites selection screen. fromJsonString parses the reply with
 * Gson and, only on ErrCode 0 with at least one PLU number, calls storeFavorites, which writes two
 * SelWin rows and their PLU links and reports the favourite count to AppTracking. The error code
 * and text are stored in every case.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.R;
import de.miritra.duratec.database.dbentity.DbSelWin;
import de.miritra.duratec.database.dbentity.DbSelWinPluLink;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.entity.SelWinPluLink;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

// {"msgClass":"FAVORITES","ErrCode":0,"ErrText":"","MD_Favorites":["1","2","3"], "Totals":[0,1,0]}

/**
 * Class represents the json object coming with message-class: "FAVORITES".
 */
public class MCFavorites {

    public static String msgClassName = "FAVORITES";


    @SerializedName("ErrCode")
    private int errCode;
    /**
     * Starts as an empty string; Gson builds the object through the default constructor, so a
     * reply without ErrText keeps "" for saveErrorMessage.
     */
    @SerializedName("ErrText")
    private String errText = "";
    private String msgClass;
    @SerializedName("MD_Favorites")
    private String[] plus;


    /**
     * Fill this object with the json string from the response
     *
     * @param jsonString receivet json-string from server
     * @return MCFavorites with filled fields
     */
    public static MCFavorites fromJsonString(Context context, String jsonString) {

        Log.v("COMMUNICATION", jsonString);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gsonJSONHandler = gsonBuilder.setExclusionStrategies().create();
        MCFavorites msgFavorites;

        //Transform received JSON to message-class-object.
        msgFavorites = gsonJSONHandler.fromJson(jsonString, MCFavorites.class);

        // An error reply or an empty MD_Favorites list leaves the selection tables untouched.
        if (msgFavorites.errCode == 0 && msgFavorites.plus != null && msgFavorites.plus.length > 0)
            storeFavorites(context, msgFavorites.plus);

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        sharedPreferencesManager.saveErrorNo(msgFavorites.errCode);
        sharedPreferencesManager.saveErrorMessage(msgFavorites.errText);

        return msgFavorites;
    }

    /**
     * With an empty array only the screen-to-window link is written and a count of 0 is tracked.
     */
    public static void storeFavorites(Context context, String[] favPluNos) {

        // create fav-screen-window
        SelWin favScreen = new SelWin();
        favScreen.setName(context.getString(R.string.NAVIGATION_FAVORITES));
        favScreen.setNumber(Integer.MAX_VALUE - 1);// 2147483646
        favScreen.setDefault();

        SelWin favWindow = new SelWin();
        favWindow.setName(context.getString(R.string.NAVIGATION_FAVORITES));
        favWindow.setNumber(Integer.MAX_VALUE);// 2147483647
        favWindow.setDefault();

        // create fav-screen-window-link
        List<SelWinPluLink> selWinPluList = new ArrayList<>();
        // The screen's only link names the window as "*" plus its number, "*2147483647"; for
        // ["1","2","3"] the list ends with four links, the window holding PLUs "1", "2" and "3".
        selWinPluList.add(new SelWinPluLink(favScreen.getNumber(), "*" + favWindow.getNumber()));

        // add plus to fav-window
        for (int i = 0; i < favPluNos.length; i++) {
            selWinPluList.add(new SelWinPluLink(favWindow.getNumber(), favPluNos[i]));
        }

        DbSelWin dbSelWin = new DbSelWin(context);
        // Both windows are inserted before the links that refer to them.
        dbSelWin.insert(favScreen);
        dbSelWin.insert(favWindow);

        DbSelWinPluLink dbSelWinPluLink = new DbSelWinPluLink(context);
        dbSelWinPluLink.bulkInsert(selWinPluList);

        //Tracking of favorite count
        AppTracking.getInstance().trackFavorites(favPluNos.length);
    }
}
