/*
 * Pairs a payment media number with an amount for JSON exchange, written by Gson under the keys
 * MediaNo and Amount. The amount is a double, unlike the text prices used by the other entities
 * here.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class PaymentInfo {

    @SerializedName(value = "MediaNo")
    private int mediaNo;

    @SerializedName(value = "Amount")
    private double amount;


    public PaymentInfo(int mediaNo, double amount) {
        this.mediaNo = mediaNo;
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public int getMediaNo() {
        return mediaNo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMediaNo(int mediaNo) {
        this.mediaNo = mediaNo;
    }
}
