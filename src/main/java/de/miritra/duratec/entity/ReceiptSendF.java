/*
 * Receipt payload carrying the inherited number, a price string, an int menu id and an optional
 * text, serialized by Gson under keys "a" to "d".
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendF extends ReceiptSendEx {

    @SerializedName("b")
    private String price;

    @SerializedName("c")
    private int menuId;

    @SerializedName("d")
    private String text;

    public ReceiptSendF(String type, long number, String price, int menuId, String text) {
        super(type, number);
        this.price = price;
        this.menuId = menuId;
        this.text = text;

    }

    /**
     * Leaves text null, so with Gson's default settings key "d" is left out of the output.
     */
    public ReceiptSendF(String type, long number, String price, int menuId) {
        super(type, number);
        this.price = price;
        this.menuId = menuId;
    }
}
