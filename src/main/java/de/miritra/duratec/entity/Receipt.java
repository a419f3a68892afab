/*
 * Models one receipt line that moves through JSON via Gson and is stored by ORMLite in the receipt
 * table under a generated id. Both constructors route the factor through setFactor, which turns
 * empty input into "0" and whole decimals into integer text; getFactorAsFloat parses that text
 * back for arithmetic. Fields without a SerializedName travel in JSON under their Java names.
 * grpNo and discountType have no column and exist only in JSON.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "receipt")
public class Receipt {

    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    @SerializedName("Type")
    private String type;

    @DatabaseField
    @SerializedName("No")
    private long no;

    @DatabaseField
    @SerializedName("Factor")
    private String factor;

    @DatabaseField
    @SerializedName("Price")
    private String price;

    @DatabaseField
    @SerializedName("Text")
    private String text;

    @DatabaseField
    private int category;

    @DatabaseField
    private boolean hasModifier;

    @DatabaseField
    private boolean hasAdditives;

    @DatabaseField()
    @SerializedName("EcrNo")
    private int ecrno;

    @DatabaseField
    @SerializedName("BookingID")
    private int bookingid;

    @DatabaseField
    @SerializedName("MenuID")
    private int menuid;

    @DatabaseField
    private long gcno;

    /**
     * JSON-only: it has no DatabaseField, so the value is 0 after a table read.
     */
    @SerializedName("GrpNo")
    private int grpNo;

    /**
     * Stored in the column delfactor rather than under the field name. It has no SerializedName,
     * so Gson uses delFactor as the key.
     */
    @DatabaseField(columnName = "delfactor")
    private int delFactor;

    /**
     * JSON-only and without a setter: only Gson fills it, and it is 0 for objects built by the
     * constructors or read from the table.
     */
    @SerializedName("DiscountType")
    private int discountType;


    public Receipt() {
    }

    /**
     * Full form, including id and the two flags; no is an int here and is widened to long.
     */
    public Receipt(int id, String type, int no, String factor, String price,
                   String text, int category, boolean hasModifier, boolean hasAdditives, int ecrno, int bookingid, int menuid) {
        this.id = id;
        this.type = type;
        this.no = no;
        setFactor(factor);
        this.price = price;
        this.text = text;
        this.category = category;
        this.hasModifier = hasModifier;
        this.hasAdditives = hasAdditives;
        this.ecrno = ecrno;
        this.bookingid = bookingid;
        this.menuid = menuid;
    }


    /**
     * Leaves id at 0 so ORMLite generates it on create. It also leaves hasModifier and
     * hasAdditives false and gcno at 0.
     */
    public Receipt(String type, long no, String factor, String price,
                   String text, int category, int ecrno, int bookingid, int menuid) {
        this.type = type;
        this.no = no;
        setFactor(factor);
        this.price = price;
        this.text = text;
        this.category = category;
        this.ecrno = ecrno;
        this.bookingid = bookingid;
        this.menuid = menuid;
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

    /**
     * Parses the stored text as a double and narrows it to float: "1.5" gives 1.5f and "3" gives
     * 3.0f. Gson and ORMLite write the field directly and skip setFactor, so a null factor from
     * them throws NullPointerException and non-numeric text throws NumberFormatException.
     */
    public float getFactorAsFloat() {
        return (float) Double.parseDouble(factor);
    }

    public String getPrice() {
        return price;
    }

    public String getText() {
        return text;
    }

    public int getCategory() {
        return category;
    }

    public boolean isHasModifier() {
        return hasModifier;
    }

    public boolean isHasAdditives() {
        return hasAdditives;
    }

    public int getEcrno() {
        return ecrno;
    }

    public int getBookingid() {
        return bookingid;
    }

    public int getMenuid() {
        return menuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNo(long no) {
        this.no = no;
    }

    public void setFactor(String factor) {
        // Null or empty input stores "0", so getFactorAsFloat then returns 0.
        if (factor == null || factor.isEmpty()) {
            this.factor = "0";
        } else {
            // Whole values containing ".0" are parsed and truncated to an int string: "3.0" becomes
            // "3" and "-1.0" becomes "-1". Others, such as "1.5" or "1.05", are stored unchanged. A
            // non-numeric value containing ".0" throws NumberFormatException.
            if (factor.contains(".0") && Double.parseDouble(factor) % 1 == 0) {
                // The int cast truncates and saturates: "10.00" becomes "10", and "3000000000.0"
                // becomes "2147483647", the largest int.
                this.factor = String.valueOf((int) Double.parseDouble(factor));
            } else {
                this.factor = factor;
            }
        }
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setHasModifier(boolean hasModifier) {
        this.hasModifier = hasModifier;
    }

    public void setHasAdditives(boolean hasAdditives) {
        this.hasAdditives = hasAdditives;
    }

    public void setEcrno(int ecrno) {
        this.ecrno = ecrno;
    }

    public void setBookingid(int bookingid) {
        this.bookingid = bookingid;
    }

    public void setMenuid(int menuid) {
        this.menuid = menuid;
    }

    public long getGcno() {
        return gcno;
    }

    public void setGcno(long gcno) {
        this.gcno = gcno;
    }

    public int getGrpNo() {
        return grpNo;
    }

    public void setGrpNo(int grpNo) {
        this.grpNo = grpNo;
    }

    public int getDelFactor() {
        return delFactor;
    }

    public void setDelFactor(int delFactor) {
        this.delFactor = delFactor;
    }

    public int getDiscountType() {
        return discountType;
    }
}
