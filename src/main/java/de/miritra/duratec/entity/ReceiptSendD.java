package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Class represents a item for a receipt send to the ecr
 * type "discount Text"
 */
public class ReceiptSendD extends ReceiptSendEx {

    @SerializedName("b")
    private String value;

    /**
     * value is written under the JSON key "b".
     */
    public ReceiptSendD(String type, long pluno, String value) {
        super(type, pluno);
        this.value = value;
    }

}
