/*
 * Receipt payload with the inherited number, a factor string, a price string and an optional text,
 * serialized by Gson under keys "a" to "d".
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendP extends ReceiptSendEx {

    @SerializedName("b")
    private String factor;

    @SerializedName("c")
    private String price;

    @SerializedName("d")
    private String text;

    public ReceiptSendP(String type, long number, String factor, String price, String text) {
        super(type, number);
        this.factor = factor;
        this.price = price;
        this.text = text;

    }

    /**
     * Leaves text null, so with Gson's default settings key "d" is left out of the output.
     */
    public ReceiptSendP(String type, long number, String factor, String price) {
        super(type, number);
        this.factor = factor;
        this.price = price;

    }

}
