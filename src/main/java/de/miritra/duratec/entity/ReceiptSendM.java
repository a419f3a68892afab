/*
 * Receipt payload with the inherited number, a value string under "b" and an optional price under
 * "c".
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ReceiptSendM extends ReceiptSendEx {

    @SerializedName("b")
    private String value;

    @SerializedName("c")
    private String price;


    public ReceiptSendM(String type, long number, String value, String price) {
        super(type, number);
        this.value = value;
        this.price = price;

    }

    /**
     * Leaves price null, so with Gson's default settings key "c" is left out.
     */
    public ReceiptSendM(String type, long number, String value) {
        super(type, number);
        this.value = value;
    }

}
