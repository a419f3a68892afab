package de.miritra.duratec.entity.msgclass;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * Class represents the json object coming with message-class: "DEVICEPRINTER".
 */
public class MCDevicePrinter extends MCBase {

    public static String msgClassName = "DEVICEPRINTER";
    public Context context;


    /**
     * Gson fills this from the JSON key "PrinterText"; the field name can change, the key cannot.
     */
    @SerializedName("PrinterText")
    private String printerTxt;


    /**
     * Gson uses this no-arg constructor when parsing, so msgClass starts as DEVICEPRINTER.
     */
    public MCDevicePrinter() {
        msgClass = msgClassName;
    }


    /**
     * @return The text for the printer
     */
    public String getPrinterTxt() {
        return printerTxt;
    }

}
