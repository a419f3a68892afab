/*
 * Wraps one row of a receipt list, which is a Receipt, a separator marker or a total marker. Each
 * constructor sets only its own field and leaves the other two null, and isReceipt and isSeparator
 * test which field is set. An item built from a ReceiptTotal reports false for both, unless
 * setters have changed the fields since.
 */
package de.miritra.duratec.ui.adapteritems;

import de.miritra.duratec.entity.Receipt;

public class ReceiptItem {

    private Receipt receipt;
    private ReceiptSeparator receiptSeparator;
    private ReceiptTotal receiptTotal;

    public ReceiptItem(Receipt receipt) {
        this.receipt = receipt;
    }

    public ReceiptItem(ReceiptSeparator receiptSeparator) {
        this.receiptSeparator = receiptSeparator;
    }

    public ReceiptItem(ReceiptTotal receiptTotal) {
        this.receiptTotal = receiptTotal;
    }

    public boolean isReceipt() {
        return receipt != null;
    }

    public boolean isSeparator() {
        return receiptSeparator != null;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    public ReceiptSeparator getReceiptSeparator() {
        return receiptSeparator;
    }

    public void setReceiptSeparator(ReceiptSeparator receiptSeparator) {
        this.receiptSeparator = receiptSeparator;
    }

    public ReceiptTotal getReceiptTotal() {
        return receiptTotal;
    }

    public void setReceiptTotal(ReceiptTotal receiptTotal) {
        this.receiptTotal = receiptTotal;
    }
}
