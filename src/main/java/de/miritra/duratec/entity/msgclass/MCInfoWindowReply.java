package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

/**
 * Class represents the json object coming with message-class: "INFOWINDOWReply".
 */
public class MCInfoWindowReply extends MCBase {

    public static final String msgClassName = "INFOWINDOWReply";


    @SerializedName("Closed")
    private boolean closed;


    public MCInfoWindowReply(boolean closed) {
        msgClass = MCInfoWindowReply.msgClassName;
        this.closed = closed;
    }

    /**
     * The default reply reports the window as not closed.
     */
    public MCInfoWindowReply() {
        this(false);
    }


    /**
     * @return If the InfoWindow was closed
     */
    public boolean getClosed() {
        return closed;
    }
}
