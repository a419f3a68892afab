/*
 * Parses a PRINTDIGITALINVOICEReply into an error code and text. Unlike the other reply handlers,
 * setJson stores nothing in preferences, so callers read the result only through getErrCode and
 * getErrText on the returned instance.
 */
package de.miritra.duratec.entity.msgclass;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class MCPrintInvoiceReply {

    public static String msgClassName = "PRINTDIGITALINVOICEReply";

    private String msgClass;
    @SerializedName("ErrCode")
    private int errCode;
    @SerializedName("ErrText")
    private String errText;

    private Context context;


    public MCPrintInvoiceReply(Context context){
        this.context = context;
    }

    /**
     * Creates a reply without JSON, with msgClass preset to the reply name and context left null.
     */
    public MCPrintInvoiceReply(int errorCode, String errorTXT){
        this.msgClass = msgClassName;
        this.errCode = errorCode;
        this.errText = errorTXT;
    }


    @SuppressWarnings("unchecked")
    public MCPrintInvoiceReply setJson(String s) {

        Log.v("COMMUNICATION", "String: " + s);

        Gson gson = new GsonBuilder().create();

        MCPrintInvoiceReply msgClass_rec =  gson.fromJson(s, MCPrintInvoiceReply.class);


        return msgClass_rec;
    }

    public String getErrText() {
        return errText;
    }

    public int getErrCode() {
        return errCode;
    }

}
