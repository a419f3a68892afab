/*
 * Parses the CLOSEGCreply JSON and updates local state. Whatever the outcome, it passes countdown
 * PLUs to CountdownPluManager, records a close event in AppTracking and resets the invoice printer
 * to 999. On a positive error code it stores the code and text. Otherwise it adds the reply total
 * to the stored GC total, updates meal documentation, marks the table inactive and clears the
 * table receipt cache.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.entity.CountdownPlu;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class MCCloseGCReply {

    /**
     * Context prepared for access to resources.
     */
    public Context context;

    public static String msgClassName = "CLOSEGCreply";

    private String msgClass;

    @SerializedName("ErrCode")
    private int errCode;

    @SerializedName("ErrText")
    private String errText;

    @SerializedName("Total")
    private String total;

    @SerializedName("CountdownPlus")
    private List<CountdownPlu> countDownPlus = null;


    /**
     * Class constructor
     *
     */
    public MCCloseGCReply (Context context) {
        this.context=context;
    }

    public MCCloseGCReply (){

    }

    /**
     * Returns the newly parsed reply, whose context is null; this instance must hold the Context.
     * Null or empty input makes Gson return null, so the countDownPlus access throws
     * NullPointerException.
     */
    public MCCloseGCReply setJsonString(String jsonString) {
        Log.v("COMMUNICATION", "String: "+jsonString);
        Gson gson = new GsonBuilder().create();

        MCCloseGCReply reply = gson.fromJson(jsonString, MCCloseGCReply.class);
        if(reply.countDownPlus != null){
            CountdownPluManager.getInstance().setCountdownPlus(reply.countDownPlus);
        }
        AppTracking.getInstance().trackCloseGCEvent();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // 999 is the value MCCloseGC treats as no invoice printer, so a per-close invoice printer
        // choice lasts for only one close.
        sharedPreferencesManager.savePrinterForInvoice(999);

        if(reply.errCode >0) {
            sharedPreferencesManager.saveErrorMessage(reply.errText);
            sharedPreferencesManager.saveErrorNo(reply.errCode);
            // Error 119 ends the table session just as success does, but it leaves the GC total
            // and meal documentation untouched.
            if(reply.errCode==119){
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                dbHelper.clearTableReceiptCache();
                sharedPreferencesManager.saveIsTableActive(false);
            }
        } else{
            sharedPreferencesManager.saveErrorMessage("");

            double total;

            // Example: a stored "20" plus a reply "5.5" saves "25.5". A null or non-numeric string
            // makes the catch store the reply total unchanged.
            try {
                total = Double.parseDouble(sharedPreferencesManager.loadGCTotal()) + Double.parseDouble(reply.total);
                sharedPreferencesManager.saveGCTotal(String.valueOf(total));
            }catch (Throwable t){
                sharedPreferencesManager.saveGCTotal(reply.total);
            }

            // Meal documentation receives the accumulated total before the table is marked
            // inactive and the cache is cleared.
            MealDocumentationHelper mealDocumentationHelper = new MealDocumentationHelper(context);
            mealDocumentationHelper.updateTotal(sharedPreferencesManager.loadSelectedGCNo(), sharedPreferencesManager.loadGCTotal());

            sharedPreferencesManager.saveErrorNo(reply.errCode);
            sharedPreferencesManager.saveIsTableActive(false);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            dbHelper.clearTableReceiptCache();
        }
        return reply;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrText() {
        return errText;
    }
}
