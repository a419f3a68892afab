/*
 * Parses the MEDIA_STATUS reply, stores its payment media rows and updates flags that depend on
 * them. Media rows are bulk-inserted through the database helper. If any medium has a limit, meal
 * documentation is marked available. If the stored flag is still false afterwards, the saved meal
 * documentations are discarded. The reply's error code and text, with null text stored as empty,
 * are written to preferences, and the parsed object is returned.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbMediaStatus;
import de.miritra.duratec.entity.MediaStatus;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class MCMediaStatus {
    /**
     * Required by setJsonString for the database and preferences. Unlike MCMediaReply, this file
     * uses the instance context for both.
     */
    public Context context;
    public static String msgClassName = "MEDIA_STATUS";
    private String msgClass;
    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    @SerializedName("MD_Media")
    private List<MediaStatus> media;

    public MCMediaStatus(Context context) {
        this.context = context;
    }

    public MCMediaStatus() {
    }

    public MCMediaStatus setJsonString(String jsonString) {
        Log.v("COMMUNICATION", "String: " + jsonString);

        Gson gson = new GsonBuilder().create();

        MCMediaStatus msgClassMediaStatus = new MCMediaStatus();
        msgClassMediaStatus = gson.fromJson(jsonString, MCMediaStatus.class);

        DbMediaStatus dbMediaStatus = new DbMediaStatus(context);
        // MD_Media may be absent, for example in an error reply.
        if (msgClassMediaStatus.media != null) {
            dbMediaStatus.bulkInsert(msgClassMediaStatus.media);
        }

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // Only sets the flag to true and never back to false, so a true value from an earlier
        // reply survives a reply without limited media.
        if (msgClassMediaStatus.media != null) {
            for(MediaStatus mediaStat : msgClassMediaStatus.media){
                if(mediaStat.hasLimit()){
                    sharedPreferencesManager.saveMealDocumentationAvailable(true);
                    break;
                }
            }
        }
        // Reads the stored flag rather than the loop result, so meal documentations are cleared
        // only when no reply has ever marked them available.
        if(!sharedPreferencesManager.loadMealDocumentationAvailable()){
            sharedPreferencesManager.saveMealDocumentations(null);
        }

        sharedPreferencesManager.saveErrorNo(msgClassMediaStatus.errCode);
        if (msgClassMediaStatus.errText == null) {
            sharedPreferencesManager.saveErrorMessage("");
        } else {
            sharedPreferencesManager.saveErrorMessage(msgClassMediaStatus.errText);
        }



        return msgClassMediaStatus;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrText() {
        return errText;
    }

    public List getMedia() {
        return media;
    }

    public void setMedia(List media) {
        this.media = media;
    }
}
