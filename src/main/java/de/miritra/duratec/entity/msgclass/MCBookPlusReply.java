/*
 * Parses the BOOKPLUSreply JSON and applies it to local state. Countdown PLUs, when present, go to
 * CountdownPluManager whatever the outcome. On success it clears the table receipt cache, adds the
 * reply total to the stored GC total, stores the returned PLUs through DbReceipt and pushes the
 * total to MealDocumentationHelper. On a positive error code it stores the code and text instead.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.DatabaseHelper;
import de.miritra.duratec.database.dbentity.DbReceipt;
import de.miritra.duratec.entity.CountdownPlu;
import de.miritra.duratec.entity.CountdownPluManager;
import de.miritra.duratec.entity.Receipt;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class MCBookPlusReply {

    /**
     * Context prepared for access to resources.
     */
    public Context context;

    public static String msgClassName = "BOOKPLUSreply";

    private String msgClass;

    @SerializedName("ErrCode")
    private int errCode;

    @SerializedName("ErrText")
    private String errText;

    @SerializedName("Total")
    private String total;

    @SerializedName("PLUs")
    private List<Receipt> plus = null;

    @SerializedName("Deposit")
    private String deposit;

    @SerializedName("CountdownPlus")
    private List<CountdownPlu> countdownPlus = null;

    /**
     * Class constructor
     *
     */
    public MCBookPlusReply (Context context) {
        this.context=context;
    }

    /**
     * Gives Gson a no-argument constructor; an instance made this way has no context.
     */
    public MCBookPlusReply(){

    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrText() {
        return errText;
    }

    /**
     * Returns the freshly parsed object, not this one. Only this instance's context is used for
     * preferences and database access, so it must be built with a Context. For null or empty input
     * Gson returns null, and the first errCode access throws NullPointerException.
     */
    public MCBookPlusReply setJsonString(String jsonString) {
        Log.v("COMMUNICATION", "String: "+jsonString);
        Gson gson = new GsonBuilder().create();

        MCBookPlusReply reply = new MCBookPlusReply();

        reply = gson.fromJson(jsonString, MCBookPlusReply.class);

        // The cache is cleared here, before insertReceipts runs further down, so the insert starts
        // from an emptied cache.
        if(reply.errCode == 0){
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            dbHelper.clearTableReceiptCache();
        }

        if(reply.countdownPlus != null) {
            CountdownPluManager.getInstance().setCountdownPlus(reply.countdownPlus);
        }

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        // Negative codes fall into the else branch with 0: they update the total and the error
        // number but skip the PLU insert. Code 119 also clears the cache and marks the table
        // inactive.
        if(reply.errCode >0) {
            sharedPreferencesManager.saveErrorMessage(reply.errText);
            sharedPreferencesManager.saveErrorNo(reply.errCode);
            if(reply.errCode==119){
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
                dbHelper.clearTableReceiptCache();
                sharedPreferencesManager.saveIsTableActive(false);
            }
        }else{
            DbReceipt dbReceipt = new DbReceipt(context);
            sharedPreferencesManager.saveErrorMessage("");

            double total;

            // Example: a stored "12.50" plus a reply "3.00" saves "15.5". If either string is null
            // or not numeric, the catch stores the reply total unchanged.
            try {
                total = Double.parseDouble(sharedPreferencesManager.loadGCTotal()) + Double.parseDouble(reply.total);
                sharedPreferencesManager.saveGCTotal(String.valueOf(total));
            }catch (Throwable t){
                sharedPreferencesManager.saveGCTotal(reply.total);
            }
            if (reply.errCode == 0) {
               dbReceipt.insertReceipts(reply.plus, false);
            }

            MealDocumentationHelper mealDocumentationHelper = new MealDocumentationHelper(context);
            // Passes the accumulated total read back from preferences, not the reply's own total.
            mealDocumentationHelper.updateTotal(sharedPreferencesManager.loadSelectedGCNo(), sharedPreferencesManager.loadGCTotal());

            sharedPreferencesManager.saveErrorNo(reply.errCode);
        }

        return reply;
    }
}
