/*
 * Describes one form input as read from JSON: type, length, display name, id and default value.
 * All fields are set only by the constructor, and the class is Java-serializable.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormWindowFields implements Serializable {

    @SerializedName("InputType")
    private String inputType;

    /**
     * Primitive int, so Gson leaves it 0 when InputLength is absent.
     */
    @SerializedName("InputLength")
    private int inputLength;

    @SerializedName("InputName")
    private String inputName;

    /**
     * Uses the same JSON key InputId as FormValueField, which carries the entered value.
     */
    @SerializedName("InputId")
    private String inputID;

    @SerializedName("DefaultValue")
    private String defaultValue;

    public FormWindowFields(String inputType, int inputLength, String inputName, String inputID, String defaultValue) {
        this.inputType = inputType;
        this.inputLength = inputLength;
        this.inputName = inputName;
        this.inputID = inputID;
        this.defaultValue = defaultValue;
    }

    public int getInputLength() {
        return inputLength;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getInputID() {
        return inputID;
    }

    public String getInputType() {
        return inputType;
    }

    public String getInputName() {
        return inputName;
    }

}
