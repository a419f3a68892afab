/*
 * Turns a GETOGCLISTreply JSON string into an MCOgcListReply and mirrors it into local state.
 * setJsonString parses with Gson, and if that fails it rewrites string OpNo values into a numeric
 * OpNo plus OpNoExtd and parses again. It then writes the error number and text to
 * SharedPreferencesManager. Only when ErrCode is 0 does it replace the stored OGC rows with the
 * received list, add a number-0 OGC when direct sale is permitted, and sync meal documentation.
 * The instance that calls setJsonString must carry a Context, and the returned object is a
 * separate Gson-built instance.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.database.dbentity.DbOgc;
import de.miritra.duratec.entity.Ogc;
import de.miritra.duratec.util.helper.MealDocumentationHelper;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

import java.util.List;

public class MCOgcListReply {
    public static String msgClassName = "GETOGCLISTreply";

    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;
    @SerializedName("OGCList")
    private List<Ogc> ogcList;

    private String msgClass;

    public Context context;

    /**
     * setJsonString needs this context for preferences and database access. Gson builds the
     * returned instance through the no-arg constructor, so that instance's context is null.
     */
    public MCOgcListReply(Context context){
        this.context = context;
    }

    public MCOgcListReply() {
    }

    public MCOgcListReply(String msgClass, int errCode, String errText, List ogcList) {
        this.msgClass = msgClass;
        this.errCode = errCode;
        this.errText = errText;
        this.ogcList = ogcList;
    }




    public MCOgcListReply setJsonString(String s) {


        Log.v("COMMUNICATION", "String: " + s);


        Gson gson = new GsonBuilder().create();
        MCOgcListReply msgClass_rec = null;
        try {
            msgClass_rec =  gson.fromJson(s, MCOgcListReply.class);
        } catch (JsonSyntaxException e) {
            //fallback if OpNo is a string instead of a number
            try {
                // Fallback repair: for each OGC object whose OpNo is a string and that has no
                // OpNoExtd, the string moves to OpNoExtd and OpNo becomes 0, so {"OpNo":"12-B"}
                // turns into {"OpNo":0,"OpNoExtd":"12-B"}. Entries that already have OpNoExtd stay
                // as they are.
                JsonElement jsonRoot = JsonParser.parseString(s);
                JsonObject jsonObject = jsonRoot.getAsJsonObject();
                JsonArray ogcListAsJsonArray = jsonObject.getAsJsonArray("OGCList");

                for (int i = 0; i < ogcListAsJsonArray.size(); i++) {
                    JsonObject ogcAsJsonObject = ogcListAsJsonArray.get(i).getAsJsonObject();
                    JsonPrimitive operatorNoJsonPrimitive = ogcAsJsonObject.getAsJsonPrimitive("OpNo");
                    if (operatorNoJsonPrimitive.isString() && !ogcAsJsonObject.has("OpNoExtd")) {
                        ogcAsJsonObject.remove("OpNo");
                        ogcAsJsonObject.addProperty("OpNo", 0L);
                        ogcAsJsonObject.add("OpNoExtd", operatorNoJsonPrimitive);
                    }
                }

                // Parses the repaired tree. Any failure here or in the loop above, such as a
                // missing OGCList or OpNo, is dropped, and the first JsonSyntaxException is thrown
                // instead.
                msgClass_rec = gson.fromJson(jsonObject, MCOgcListReply.class);
            } catch (Throwable t) {
                //rethrow original exception
                throw e;
            }
        }


        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        // MCPrintInvoice treats a loaded invoice printer of 0 or 999 as a cue to fall back to
        // loadPrinter, so storing 999 here leads to that fallback.
        sharedPreferencesManager.savePrinterForInvoice(999);
        sharedPreferencesManager.saveErrorNo(msgClass_rec.errCode);

        // A null ErrText is saved as an empty string rather than passed on as null.
        if (msgClass_rec.errText == null){
            sharedPreferencesManager.saveErrorMessage("");
        } else {
            sharedPreferencesManager.saveErrorMessage(msgClass_rec.errText);
        }

        if (msgClass_rec.errCode == 0){
            //save the ogc list
            DbOgc dbOgc = new DbOgc(context);
            // Deleting before inserting makes the received list a full replacement. An ErrCode of
            // 0 with a null OGCList leaves only the direct-sale entry added below, if any.
            dbOgc.deleteAll();


            if (msgClass_rec.ogcList != null){
                for(int i=0; i < msgClass_rec.ogcList.size(); i++){
                    dbOgc.insert(msgClass_rec.ogcList.get(i));
                }
            }

            if (sharedPreferencesManager.loadOperatorPermissionDirectSale()) {

                // OGC number 0 is looked up after the new rows are in. It is created only when the
                // received list did not contain it, and it gets the operator number from
                // preferences and a total of "0.00".
                Ogc directOgc = dbOgc.getOneByNo(0L);

                if (directOgc == null){

                    ////insert a direct sale ogc
                    directOgc = new Ogc();
                    directOgc.setNo(0L);
                    directOgc.setOpno(sharedPreferencesManager.loadOperatorNo());
                    directOgc.setTotal("0.00");
                    dbOgc.insert(directOgc);
                }

            }

            // Runs only for ErrCode 0, once the OGC table and any direct-sale entry are in place.
            new MealDocumentationHelper(context).syncWithGcs();

        }

        return msgClass_rec;
    }


    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrText() {
        return errText;
    }

    public void setErrText(String errText) {
        this.errText = errText;
    }
}
