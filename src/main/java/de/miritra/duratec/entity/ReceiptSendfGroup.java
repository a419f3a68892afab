/*
 * Receipt payload with the inherited number, an int group number under "b" and a price string
 * under "c".
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendfGroup extends ReceiptSendEx {

    @SerializedName("b")
    private int groupNumber;

    @SerializedName("c")
    private String price;

    public ReceiptSendfGroup(String type, long number, int groupNumber, String price) {
        super(type, number);
        this.groupNumber = groupNumber;
        this.price = price;
    }

}
