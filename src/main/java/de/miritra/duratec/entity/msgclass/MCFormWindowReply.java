/*
 * Carries the answer to a form window: the value per field and whether the user aborted,
 * serialized under Fields and Abort with the FORMWINDOWReply message class set by the constructor.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.entity.FormValueField;

public class MCFormWindowReply extends MCBase {

    public static final String msgClassName = "FORMWINDOWReply";

    @SerializedName("Fields")
    FormValueField[] fields;

    @SerializedName("Abort")
    boolean abort;


    /**
     * Creates the object and sets the message-class
     */
    public MCFormWindowReply(FormValueField[] fields, boolean abort) {
        super();
        msgClass = MCFormWindowReply.msgClassName;
        this.fields = fields;
        this.abort = abort;
    }

    public boolean isAbort() {
        return abort;
    }
}
