package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

/**
 * Class represents the json object sending with message-class: "INPUTWINDOWReply".
 */
public class MCInputWindowReply extends MCBase {

    public static final String msgClassName = "INPUTWINDOWReply";


    @SerializedName("Abort")
    private boolean abort;
    /**
     * May be null. A default Gson then leaves "InputValue" out of the JSON.
     */
    @SerializedName("InputValue")
    private String inputValue;


    /**
     * On abort the input value may be null.
     */
    public MCInputWindowReply(boolean abort, String inputValue) {
        msgClass = MCInputWindowReply.msgClassName;
        this.abort = abort;
        this.inputValue = inputValue;
    }

    /**
     * @param abort Is this a cancel-request from the user
     */
    public void setAbort(boolean abort) {
        this.abort = abort;
    }

    /**
     * @param inputValue Sets the input value from the user to this field
     */
    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }


    /**
     * @return If this was an cancel-action
     */
    public boolean isAbort() {
        return abort;
    }

    /**
     * @return The input-value (may be null)
     */
    public String getInputValue() {
        return inputValue;
    }
}
