package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

/**
 * Class represents the json object coming with message-class: "DEVICEPRINTERREPLY".
 */
public class MCDevicePrinterReply extends MCBase {

    public static String msgClassName = "DEVICEPRINTERREPLY";

    /**
     * Sent as "PrintingSuccessful"; the getter name does not affect the key.
     */
    @SerializedName("PrintingSuccessful")
    private boolean success;


    public MCDevicePrinterReply(boolean success) {
        msgClass = msgClassName;
        this.success = success;
    }

    /**
     * Defaults to a successful print; pass false to report a failure.
     */
    public MCDevicePrinterReply() {
        this(true);
    }

    /**
     * @return If the printing request was proceeded successfully
     */
    public boolean getClosed() {
        return success;
    }
}
