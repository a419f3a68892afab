/*
 * Holds one PLU number with its remaining count, mapped by Gson to the JSON keys PluNo and Count;
 * CountdownPluManager.setCountdownPlus copies each pair into its count maps.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;

public class CountdownPlu {

    @SerializedName("PluNo")
    private Long pluNo;

    @SerializedName("Count")
    private int count;

    public CountdownPlu(Long pluNo, int count) {
        this.pluNo = pluNo;
        this.count = count;
    }

    public Long getPluNo() {
        return pluNo;
    }

    public int getCount() {
        return count;
    }

    public void setPluNo(Long pluNo) {
        this.pluNo = pluNo;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
