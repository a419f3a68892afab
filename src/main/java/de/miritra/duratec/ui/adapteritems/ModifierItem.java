/*
 * Mutable row model holding a Modifier and a Discount reference, with isDiscount telling callers
 * which of the two to read. It also carries flags for selection, for header rows with their own
 * header name, and for whether the entry is already in use. Every field is set by the constructor
 * and can be changed later through its setter, so list code can toggle selection or usage in
 * place.
 */
package de.miritra.duratec.ui.adapteritems;

import de.miritra.duratec.entity.Discount;
import de.miritra.duratec.entity.Modifier;

public class ModifierItem {

    private Modifier modifier;
    private Discount discount;
    private boolean isDiscount;
    private boolean isSelected;
    private boolean isHeader;
    private String headerName;
    private boolean isAllreadyInUse;

    /**
     * All values are stored as given with no checks, so a null modifier or discount is kept and
     * returned by its getter.
     */
    public ModifierItem(Modifier modifier, Discount discount, boolean isDiscount, boolean isSelected, boolean isHeader, String headerName, boolean isAllreadyInUse) {
        this.modifier = modifier;
        this.discount = discount;
        this.isDiscount = isDiscount;
        this.isSelected = isSelected;
        this.isHeader = isHeader;
        this.headerName = headerName;
        this.isAllreadyInUse = isAllreadyInUse;
    }

    public Modifier getModifier() {
        return modifier;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(boolean discount) {
        isDiscount = discount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setIsHeader(boolean header) {
        isHeader = header;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public boolean isAllreadyInUse() {
        return isAllreadyInUse;
    }

    public void setIsAllreadyInUse(boolean allreadyInUse) {
        isAllreadyInUse = allreadyInUse;
    }
}
