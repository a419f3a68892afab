/*
 * Holds one record that Gson fills from the JSON keys GCNo, Total, OpNo and OpNoExtd and that
 * ORMLite stores in the ogc table; total is kept as text, not as a number.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ogc")
public class Ogc implements Serializable{

    @DatabaseField
    @SerializedName("GCNo")
    private long no;

    @DatabaseField
    @SerializedName("Total")
    private String total;

    @DatabaseField
    @SerializedName("OpNo")
    private long opno;

    @DatabaseField
    @SerializedName("OpNoExtd")
    private String opnoex;

    public Ogc(long no, String total, long opno) {
        this.no = no;
        this.total = total;
        this.opno = opno;
    }

    public Ogc() {
    }

    public long getNo() {
        return no;
    }

    public String getTotal() {
        return total;
    }

    public long getOpno() {
        return opno;
    }

    public void setNo(long no) {
        this.no = no;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setOpno(long opno) {
        this.opno = opno;
    }

    /**
     * Falls back to the numeric opno when no extended number arrived: with opno 42 and opnoex null
     * or "", the result is "42". No method in the class sets opnoex, so only Gson or ORMLite fill
     * it.
     */
    public String getOpnoex() {
        if(opnoex == null || opnoex.length() == 0){
            return String.valueOf(getOpno());
        }
        return opnoex;
    }

}
