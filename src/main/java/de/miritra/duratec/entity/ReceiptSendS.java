/*
 * Receipt payload that sends an int course as the inherited number under "a", with a booking id
 * under "b" and a factor string under "c".
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendS extends ReceiptSendEx {

    @SerializedName("b")
    private int bookingID;
    @SerializedName("c")
    private String factor;

    public ReceiptSendS(String type, int course, int bookingID, String factor) {
        super(type, course);
        this.bookingID = bookingID;
        this.factor = factor;
    }


}
