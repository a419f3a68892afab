/*
 * Receipt payload of fixed type "V" with no number field; its only own key "a" holds a factor
 * string.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendV extends ReceiptSend {

    @SerializedName("a")
    private String factor;

    public ReceiptSendV(int bookingID) {
        super("V");
        // The booking id is stored as its decimal string, so 42 becomes "42"; setFactor can later
        // replace it with any text.
        factor = String.valueOf(bookingID);
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }
}
