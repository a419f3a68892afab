/*
 * Incoming CONFIRMWINDOW message read through MCBase.fromJson, holding a text and a beep flag. Msg
 * keeps its initial value, the class name, when the key is absent, because Gson uses the default
 * constructor.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

public class MCConfirmWindow extends MCBase {

    public static final String msgClassName = "CONFIRMWINDOW";

    /*** Attribútumok ***/
    @SerializedName("Msg")
    private String msg = msgClassName;
    @SerializedName("Beep")
    private boolean beep;

    /*** Getterek, Setterek ***/
    public String getMsg() {
        return msg;
    }

    public boolean isBeep() {
        return beep;
    }
}
