/*
 * Holds PLU numbers as strings from the JSON key PLUs; the no-arg constructor leaves the list
 * null.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FMPluGroup {

    @SerializedName("PLUs")
    List<String> pluNoList;

    public FMPluGroup(List<String> pluNoList) {
        this.pluNoList = pluNoList;
    }

    public FMPluGroup() {
    }


    public List<String> getPluNoList() {
        return pluNoList;
    }

}
