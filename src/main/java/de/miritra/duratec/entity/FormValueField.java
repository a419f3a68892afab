/*
 * Pairs an input id with its entered value, written by Gson as InputId and InputValue and also
 * Java-serializable. The value is typed Object, so its JSON form follows its runtime type.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormValueField implements Serializable {

    @SerializedName("InputId")
    String inputID;
    @SerializedName("InputValue")
    Object inputValue;

    public FormValueField(String inputID, Object inputValue) {
        this.inputID = inputID;
        this.inputValue = inputValue;
    }

    public String getInputID() {
        return inputID;
    }

    public Object getInputValue() {
        return inputValue;
    }

    public void setInputID(String inputID) {
        this.inputID = inputID;
    }

    public void setInputValue(Object inputValue) {
        this.inputValue = inputValue;
    }
}
