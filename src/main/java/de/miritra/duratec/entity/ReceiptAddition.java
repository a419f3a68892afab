/*
 * Stores an extra line tied to a receipt entry in the receiptaddition table, under a generated id,
 * with an int receiptid stored as given. The fields are protected so the subclass
 * ReceiptFmGroupAddition can fill them directly and be stored in its own table with the same
 * columns. Unlike in Receipt, factor is kept exactly as given, with no normalization.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "receiptaddition")
public class ReceiptAddition implements Serializable {

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField
    protected String type;

    @DatabaseField
    protected long no;

    @DatabaseField
    protected String factor;

    @DatabaseField
    protected String price;

    @DatabaseField
    protected int receiptid;

    @DatabaseField
    protected int category;

    @DatabaseField
    protected int selwinno;

    public ReceiptAddition() {
    }

    public ReceiptAddition(String type, long no, String factor, String price,
                           int receiptid, int category) {
        this.type = type;
        this.no = no;
        this.factor = factor;
        this.price = price;
        this.receiptid = receiptid;
        this.category = category;
        // The explicit 0 matches the int default, so both constructors give selwinno a defined
        // value. There is no setter, so only a constructor or ORMLite sets it.
        this.selwinno = 0;
    }

    public ReceiptAddition(String type, long no, String factor, String price,
                           int receiptid, int category, int selwinno) {
        this.type = type;
        this.no = no;
        this.factor = factor;
        this.price = price;
        this.receiptid = receiptid;
        this.category = category;
        this.selwinno = selwinno;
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

    public String getFactor() {
        return factor;
    }

    public String getPrice() {
        return price;
    }

    public int getReceiptid() {
        return receiptid;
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

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setReceiptid(int receiptid) {
        this.receiptid = receiptid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSelwinno() {
        return selwinno;
    }
}
