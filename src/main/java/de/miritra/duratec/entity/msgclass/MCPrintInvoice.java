/*
 * Builds the PRINTDIGITALINVOICE request for a digital invoice. getJsonBytes chooses the printer,
 * takes the invoice id from preferences, records a tracking event that says whether separate is 1,
 * and serializes a new instance with all its non-null fields.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.util.AppTracking;
import de.miritra.duratec.util.helper.SharedPreferencesManager;

public class MCPrintInvoice {

    public static String msgClassName = "PRINTDIGITALINVOICE";

    @Expose
    private String msgClass;
    @SerializedName("InvoiceId")
    private String invoiceId;
    @SerializedName("PrtProfile")
    private int prtProfile;
    @SerializedName("WithHospitality")
    private boolean withHospitality;

    public Context context;

    public MCPrintInvoice(Context context){
        this.context = context;
    }

    public MCPrintInvoice(String msgClass, String invoiceId, int prtProfile, boolean withHospitality) {
        this.msgClass = msgClass;
        this.invoiceId = invoiceId;
        this.prtProfile = prtProfile;
        this.withHospitality = withHospitality;
    }

    public byte[] getJsonBytes(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson;

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);

        int printer = sharedPreferencesManager.loadPrinterForInvoice();
        // Example: a stored invoice printer of 3 is sent as 3. A value of 0, or the 999 that the
        // reply handlers store, falls back to loadPrinter.
        if (printer == 0 || printer == 999){
            printer = sharedPreferencesManager.loadPrinter();
        }
        // withHospitality is taken from this instance, so setWithHospitality must run before
        // getJsonBytes. The new instance has no context, so none is serialized.
        MCPrintInvoice msgClass_send = new MCPrintInvoice(msgClassName, sharedPreferencesManager.loadInvoiceIdForInvoicePrint(), printer, withHospitality);

        AppTracking.getInstance().trackDigitalInvoicePrint(sharedPreferencesManager.loadSeparate() == 1);
        gson = gsonBuilder.create();

        Log.v("COMMUNICATION", "Send: " + gson.toJson(msgClass_send));
        return  gson.toJson(msgClass_send).getBytes();
    }

    public void setWithHospitality(boolean withHospitality) {
        this.withHospitality = withHospitality;
    }
}
