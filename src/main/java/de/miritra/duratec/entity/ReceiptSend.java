package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the receipt lines sent to the ecr. Only holds the line type ("P", "F", "S", "D", "M",
 * "V", ...); subclasses add their fields under the keys "a" to "e".
 */
public class ReceiptSend {

    @SerializedName("t")
    private String type;

    public ReceiptSend(String type) {
        this.type = type;
    }
}
