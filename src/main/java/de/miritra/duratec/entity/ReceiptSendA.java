package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Class represents a normal item for a receipt send to the ecr
 * type "additive"
 */
public class ReceiptSendA extends ReceiptSendP {

    /**
     * Gson writes this under the key "e".
     */
    @SerializedName("e")
    private int additive;


    /**
     * Sent with type "P" like a plain item; only e = 1 marks it as an additive.
     */
    public ReceiptSendA(long pluno, String factor, String price) {
        super("P", pluno, factor, price);
        additive = 1;
    }

}
