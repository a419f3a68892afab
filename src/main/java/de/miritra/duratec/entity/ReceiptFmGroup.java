/*
 * Stores one group entry in the receiptfmgroup table under a generated id, carrying menuid, grpno
 * and an int receiptid. The full constructor sets every field except id, which ORMLite assigns on
 * create; ORMLite uses the empty constructor when reading rows. The price is text, and
 * isOldBooking is an int rather than a boolean.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "receiptfmgroup")
public class ReceiptFmGroup implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String type;

    @DatabaseField
    private long no;

    @DatabaseField
    private int menuid;

    @DatabaseField
    private int grpno;

    @DatabaseField
    private int receiptid;

    @DatabaseField
    private String price;

    @DatabaseField
    private int category;

    /**
     * An int column used as a flag. Any int is accepted, and the getter isOldBooking returns the
     * raw value rather than a boolean, so callers compare it themselves.
     */
    @DatabaseField
    private int isOldBooking;


    public ReceiptFmGroup() {
    }

    /**
     * The arguments map one to one onto the fields in order; id stays 0 until the row is created.
     */
    public ReceiptFmGroup(String type, long no, int menuid, int grpno, int receiptid, String price, int category, int isOldBooking) {
        this.type = type;
        this.no = no;
        this.menuid = menuid;
        this.grpno = grpno;
        this.receiptid = receiptid;
        this.price = price;
        this.category = category;
        this.isOldBooking = isOldBooking;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public long getNo() {
        return no;
    }

    public int getMenuid() {
        return menuid;
    }

    public int getGrpno() {
        return grpno;
    }

    public int getReceiptid() {
        return receiptid;
    }

    public String getPrice() {
        return price;
    }

    public int getCategory() {
        return category;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Takes an int and widens it to the long no.
     */
    public void setNo(int no) {
        this.no = no;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public void setGrpno(int grpno) {
        this.grpno = grpno;
    }

    public void setReceiptid(int receiptid) {
        this.receiptid = receiptid;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int isOldBooking() {
        return isOldBooking;
    }

    public void setIsOldBooking(int isOldBooking) {
        this.isOldBooking = isOldBooking;
    }
}
