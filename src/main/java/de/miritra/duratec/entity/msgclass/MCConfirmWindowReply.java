/*
 * Outgoing answer to a confirm window, serialised by MCBase.getJsonBytes. Both constructors set
 * the inherited msgClass to CONFIRMWINDOWReply, so the JSON names its own message type.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

public class MCConfirmWindowReply extends MCBase{

    public static final String msgClassName="CONFIRMWINDOWReply";

    /*** Attribútumok ***/
    @SerializedName("Confirm")
    private boolean confirm;

    /*** Konstruktorok ***/
    public MCConfirmWindowReply(boolean confirm) {
        msgClass=msgClassName;
        this.confirm=confirm;
    }

    public MCConfirmWindowReply() {
        msgClass=msgClassName;
    }
    /*** Getterek, Setterek ***/
    public boolean getConfirm() {
        return confirm;
    }
}
