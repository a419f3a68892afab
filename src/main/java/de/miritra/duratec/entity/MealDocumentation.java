/*
 * Holds a gc string, a total kept as text, a modification time and address lines sized by
 * MealDocumentationHelper.getCustomerTableSize. Address access is bounds-checked, so out-of-range
 * reads give an empty string and writes are ignored; clone copies the address list so a copy can
 * be edited separately.
 */
package de.miritra.duratec.entity;

import de.miritra.duratec.util.helper.MealDocumentationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * This class represents one Meal Documentation entry.
 */

public class MealDocumentation implements Cloneable {

    private String gc;

    private String total;

    private Date modified;

    private List<String> address;

    public MealDocumentation() {

    }

    /**
     * Starts with total "0", the current time and one empty string per customer table line, in an
     * ArrayList.
     */
    public MealDocumentation(String gc) {
        this.gc = gc;
        this.total = "0";
        this.modified = new Date();
        String[] addressArray = new String[MealDocumentationHelper.getCustomerTableSize()];
        Arrays.fill(addressArray, "");
        this.address = new ArrayList<>(Arrays.asList(addressArray));
    }

    public String getGc() {
        return gc;
    }
    
    public void setGc(String gc) {
    	this.gc = gc;
    }

    /**
     * Null or empty text counts as 0; any other text must parse as a double, else
     * NumberFormatException is thrown.
     */
    public double getTotal() {
        if(this.total == null)
            return 0;
        else if(this.total.length() == 0)
            return 0;
        else
            return Double.parseDouble(this.total);
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }
    
    /**
     * A null list or an index at or past its size gives an empty string; a negative index still
     * throws.
     */
    public String getAddressLine(int i) {
    	if (this.address != null && i < this.address.size())
    		return this.address.get(i);

        return "";
    }

    /**
     * Creates the empty address list on first write, e.g. after the no-arg constructor, then
     * ignores indexes at or past its size.
     */
    public void setAddressLine(int i, String data) {
        if (this.address == null) {
            String[] addressArray = new String[MealDocumentationHelper.getCustomerTableSize()];
            Arrays.fill(addressArray, "");
            this.address = new ArrayList<>(Arrays.asList(addressArray));

        }
    	if (i < this.address.size())
    		this.address.set(i, data);
    }
    
    public void setAddress(List<String> address) {
    	this.address = address;
    }

    public List<String> getAddress() {
    	return this.address;
    }

    /**
     * Looks only at the first getCustomerTableSize lines; a null list counts as empty.
     */
    public boolean isEmpty() {
        for (int i = 0; i < MealDocumentationHelper.getCustomerTableSize(); i++) {
            if (!getAddressLine(i).isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; the address list is copied so edits stay separate,
        // while the Date object is still shared.
        MealDocumentation clone = (MealDocumentation) super.clone();
        if (this.address != null)
            clone.address = new ArrayList<>(this.address);
        return clone;
    }
}
