/*
 * Handles a DISCOUNTS reply. setJsonString lets Gson map the whole JSON onto a fresh object,
 * bulk-inserts its discount list through DbDiscount and records ErrCode and ErrText in
 * SharedPreferencesManager. The Context of the instance it is called on drives both stores, while
 * the returned parsed object carries the data but no Context.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbDiscount;
import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

//{"msgClass":"DISCOUNTS","ErrText":"","ErrCode":"0","MD_Discounts":[{"No":"0","Options":"3","Description":"Simple Discount","PluNo":"0","PluDiscountPercent":"20","PluDiscountValue":"11.25"},{"No":"1","Options":"3","Description":"special *","PluNo":"1","PluDiscountPercent":"10.000000","PluDiscountValue":"5.625000"},{"No":"2","Options":"0","Description":"Nriy","PluNo":"2","PluDiscountPercent":"0.000000","PluDiscountValue":"5.625000"},{"No":"3","Options":"0","Description":"TuBs","PluNo":"3","PluDiscountPercent":"35.000000","PluDiscountValue":"5.625000"}]}


/**
 * Class represents the json object coming with message-class: "DISCOUNTS".
 */
public class MCDiscounts {

    public static String msgClassName = "DISCOUNTS";
    public Context context;


    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    private String msgClass;
    @SerializedName("MD_Discounts")
    private List<Discount> discounts;


    public MCDiscounts() {
        super();
    }

    public MCDiscounts(Context context) {
        super();
        this.context = context;
    }


    /**
     * Fill this object with the json string from the response
     *
     * @param jsonString receivet json-string from server
     * @return MCDiscounts with filled fields
     */
    public MCDiscounts setJsonString(String jsonString) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // setExclusionStrategies with no arguments adds no strategy, so this is a plain default
        // Gson.
        Gson gsonJSONHandler = gsonBuilder.setExclusionStrategies().create();
        MCDiscounts mcDiscounts = new MCDiscounts();

        Log.v("COMMUNICATION", jsonString);
        // Replaces the empty object made above. Gson reads a quoted number into the int field, so
        // "ErrCode":"0" gives 0; a missing ErrCode also leaves 0.
        mcDiscounts = gsonJSONHandler.fromJson(jsonString, MCDiscounts.class);

        //Save discounts
        DbDiscount dbDiscounts = new DbDiscount(context);
        // A reply without MD_Discounts writes nothing to the discount table but still updates the
        // error state below.
        if (mcDiscounts.discounts != null) {
            dbDiscounts.bulkInsert(mcDiscounts.discounts);
        }

        //Save error state
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        sharedPreferencesManager.saveErrorNo(mcDiscounts.errCode);
        // An ErrText absent from the JSON stays null and is stored as an empty string.
        if (mcDiscounts.errText == null) {
            sharedPreferencesManager.saveErrorMessage("");
        } else {
            sharedPreferencesManager.saveErrorMessage(mcDiscounts.errText);
        }

        return mcDiscounts;
    }
}
