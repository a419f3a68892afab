package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One discount or surcharge of the register, as DB-Table-Entry and as element of the
 * "MD_Discounts" JSON array.
 */
@DatabaseTable(tableName = "discount")
public class Discount implements Serializable {

    /**
     * Taken from JSON "No" and used as the primary key, so lookups by number hit one row.
     */
    @SerializedName("No")
    @DatabaseField(id = true, columnName = "no")
    private int no;

    @SerializedName("Name")
    @DatabaseField
    private String name;

    /**
     * 1 = % discount, 2 = % surcharge, 3 = absolute discount, 4 = absolute surcharge, 5 = tip,
     * 6 = tip correction (see DiscountHelper).
     */
    @SerializedName("Type")
    @DatabaseField(columnName = "type")
    private int type;

    /**
     * Kept as the string received, e.g. "10" for 10 %; parsing is left to callers.
     */
    @SerializedName("Value")
    @DatabaseField
    private String value;

    /**
     * Required by ORMLite and used by Gson to create instances.
     */
    public Discount() {
    }

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
