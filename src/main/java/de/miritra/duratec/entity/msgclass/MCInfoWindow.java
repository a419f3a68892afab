package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

//{"msgClass":"INFOWINDOW","Title":"Bitte PIN-Code einscannen","Msg":"","Close":true,"Modal":false}


/**
 * Class represents the json object coming with message-class: "INFOWINDOW".
 */
public class MCInfoWindow extends MCBase {

    public final static String msgClassName = "INFOWINDOW";

    /**
     * True means this message is a close request.
     */
    @SerializedName("Close")
    private boolean close;
    @SerializedName("Modal")
    private boolean modal;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("Title")
    private String title;
    /**
     * Primitive fields default to false or 0 when their key is absent. Timeout is 0 in the sample
     * above.
     */
    @SerializedName("Timeout")
    private int timeout;


    /**
     * Gson uses this constructor when parsing.
     */
    public MCInfoWindow() {
        super();
        msgClass = MCInfoWindow.msgClassName;
    }


    /**
     * @return The text of the InfoWindow
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return The title of the InfoWindow
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return If the modal-flag is set
     */
    public boolean isModal() {
        return modal;
    }

    /**
     * @return The timeout for the message
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @return If this was a close-request
     */
    public boolean isClose() {
        return close;
    }

}
