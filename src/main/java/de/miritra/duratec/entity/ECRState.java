/*
 * Carries register state flags read by Gson from the JSON keys OperatorSignIn, ReceiptOpen,
 * ECRBlocked, Media and EFT, with isJustOperatorSignedIn combining them into one test.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class ECRState {

    @SerializedName("OperatorSignIn")
    private boolean operatorSignIn;

    @SerializedName("ReceiptOpen")
    private boolean receiptOpen;

    @SerializedName("ECRBlocked")
    private boolean ecrBlocked;

    @SerializedName("Media")
    private boolean media;

    @SerializedName("EFT")
    private boolean eft;

    public ECRState(boolean operatorSignIn, boolean receiptOpen, boolean ecrBlocked, boolean media, boolean eft) {
        this.operatorSignIn = operatorSignIn;
        this.receiptOpen = receiptOpen;
        this.ecrBlocked = ecrBlocked;
        this.media = media;
        this.eft = eft;
    }

    public boolean isEcrBlocked() {
        return ecrBlocked;
    }

    public boolean isEft() {
        return eft;
    }

    public boolean isMedia() {
        return media;
    }

    public boolean isOperatorSignIn() {
        return operatorSignIn;
    }

    public boolean isReceiptOpen() {
        return receiptOpen;
    }

    /**
     * True only when an operator is signed in and none of the other four flags is set; for
     * example, an open receipt alone makes it false.
     */
    public boolean isJustOperatorSignedIn() {
        return operatorSignIn && !receiptOpen && !ecrBlocked && !media && !eft;
    }

}
