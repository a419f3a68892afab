package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

//{"msgClass":"INPUTWINDOW","Title":"Zimmernummer","Msg":"Bitte " +
//        "geben Sie die Zimmernummer ein, auf das der Bon kommen soll:","Close":false,"Modal":false}


/**
 * Class represents the json object coming with message-class: "INPUTWINDOW".
 */
public class MCInputWindow extends MCBase {

    public final static String msgClassName = "INPUTWINDOW";


    /**
     * This is false when "ScannerActive" is absent, as in the sample above.
     */
    @SerializedName("ScannerActive")
    private boolean isScannerActive;
    @SerializedName("Msg")
    private String msg;
    @SerializedName("Title")
    private String title;


    /**
     * Gson uses this constructor when parsing.
     */
    public MCInputWindow() {
        super();
        msgClass = MCInputWindow.msgClassName;
    }


    /**
     * @return The text of the InputWindow
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return The title of the InputWindow
     */
    public String getTitle() {
        return title;
    }


    /**
     * @return If the scanner should be active
     */
    public boolean isScannerActive() {
        return isScannerActive;
    }

}
