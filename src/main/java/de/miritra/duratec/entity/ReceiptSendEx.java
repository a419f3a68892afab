/*
 * Extends ReceiptSend with a long number that Gson writes under the JSON key "a"; subclasses add
 * further fields under later single-letter keys.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendEx extends ReceiptSend {
    @SerializedName("a")
    private long number;

    public ReceiptSendEx(String type, long number) {
        super(type);
        this.number = number;
    }

    public long getNumber() {
        return this.number;
    }
    public void setNumber(int number) { this.number = number; }
}
