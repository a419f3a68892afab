/*
 * Holds a FORMWINDOW request from the server: Gson fills the window title and the array of field
 * descriptions, and the no-argument constructor sets the message class.
 */
package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

import de.miritra.duratec.entity.FormWindowFields;

// {"msgClass":"FORMWINDOW","Timeout":0,"Title":"Customer data","Fields":[{"FieldNo":"0","Text":"Branch name"},{"FieldNo":"1","Text":"Waiter / Surname"},{"FieldNo":"2","Text":"Order / Table no."}]}
public class MCFormWindow extends MCBase {

    public static final String msgClassName = "FORMWINDOW";
    @SerializedName("Title")
    private String title;
    @SerializedName("Fields")
    private FormWindowFields[] formWindowFields;


    /**
     * Creates the object and sets the message-class
     */
    public MCFormWindow() {
        super();
        msgClass = MCFormWindow.msgClassName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the array as held, or null when the JSON has no Fields.
     */
    public FormWindowFields[] getFormWindowFields() {
        return formWindowFields;
    }
}
