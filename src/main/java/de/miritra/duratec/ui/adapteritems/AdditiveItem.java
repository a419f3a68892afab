/*
 * Pairs a Plu with a SelWin as one list entry, flagged as a header or not and as selected or not,
 * with a quantity factor, a header field number and an optional list of other AdditiveItems booked
 * on it. Header text is read from the SelWin, and equality uses only the Plu and SelWin numbers.
 * The flags, factor and booked list are mutable through setters, so list code changes entries in
 * place.
 */
package de.miritra.duratec.ui.adapteritems;

import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.SelWin;

import java.util.ArrayList;

public class AdditiveItem {

    private Plu plu;
    private SelWin selWin;
    private boolean isHeader;
    private boolean isSelected;
    private int factor;
    private int headerField;
    private ArrayList<AdditiveItem> bookedAdditives;

    /**
     * Leaves bookedAdditives null, so addBookedAdditives needs a list supplied first through
     * setBookedAdditives or the seven-argument constructor.
     */
    public AdditiveItem(Plu plu, SelWin selWin, boolean isHeader, boolean isSelected, int factor, int headerField) {
        this.plu = plu;
        this.selWin = selWin;
        this.isSelected = isSelected;
        this.isHeader = isHeader;
        this.factor = factor;
        this.headerField = headerField;
    }

    public AdditiveItem(Plu plu, SelWin selWin, boolean isHeader, boolean isSelected, int factor, int headerField, ArrayList<AdditiveItem> bookedAdditives) {
        this.plu = plu;
        this.selWin = selWin;
        this.isSelected = isSelected;
        this.isHeader = isHeader;
        this.factor = factor;
        this.headerField = headerField;
        this.bookedAdditives = bookedAdditives;
    }

    /**
     * Two items are equal when both their Plu numbers and their SelWin numbers match. For example,
     * plu 12 in window 3 equals any other item for plu 12 in window 3, whatever its factor or
     * flags. Both items need a non-null plu and selWin.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;

        if (!(object instanceof AdditiveItem)) {
            return result;
        }

        AdditiveItem additiveItem = (AdditiveItem) object;

        if (this.plu.getNo() == additiveItem.plu.getNo()
                && this.selWin.getNumber() == additiveItem.selWin.getNumber()) {
            result = true;
        }

        return result;
    }

    public Plu getPlu() {
        return plu;
    }

    public void setPlu(Plu plu) {
        this.plu = plu;
    }

    /**
     * The header text comes from the SelWin name, not from a stored string.
     */
    public String getHeaderName() {
        return selWin.getName();
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public int getFactor() {
        return factor;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setHeaderField(int headerField) {
        this.headerField = headerField;
    }

    public int getHeaderField() {
        return headerField;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this item.
     */
    public ArrayList<AdditiveItem> getBookedAdditives() {
        return bookedAdditives;
    }

    public void setBookedAdditives(ArrayList<AdditiveItem> bookedAdditives) {
        this.bookedAdditives = bookedAdditives;
    }

    public void addBookedAdditives(AdditiveItem additiveItem) {
        bookedAdditives.add(additiveItem);
    }

    public SelWin getSelWin() {
        return selWin;
    }
}
