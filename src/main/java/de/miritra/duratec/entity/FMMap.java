/*
 * Maps the JSON keys No and Grp via Gson to a number and its list of FMPluGroup entries; the
 * no-arg constructor leaves the list null.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FMMap {

    @SerializedName("No")
    int no;

    @SerializedName("Grp")
    List<FMPluGroup> fmPluGroupList;

    public FMMap(int no, List<FMPluGroup> fmPluGroupList) {
        this.no = no;
        this.fmPluGroupList = fmPluGroupList;
    }

    public FMMap() {
    }

    public int getNo() {
        return no;
    }


    public List<FMPluGroup> getFmPluGroupList() {
        return fmPluGroupList;
    }

}
