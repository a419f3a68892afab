/*
 * Holds one payment medium's number, name and limit with partial-payment and EFT flags, payment
 * script texts and whether change may be given. The limit is kept as text: hasLimit tells whether
 * one is set and getLimitAsDouble converts it, turning anything unparsable into 0. Column names
 * are given explicitly for six of the eight fields.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * This class represents one line of Media-Status as DB-Table-Entry
                    and as Media-Status JSON request
 */

@DatabaseTable(tableName = "mediastatus")
public class MediaStatus implements Serializable {

    @SerializedName("No")
    @DatabaseField
    private int no;

    @SerializedName("Name")
    @DatabaseField
    private String name;

    /**
     * Stored in column slimit; stays text until getLimitAsDouble parses it.
     */
    @SerializedName("Limit")
    @DatabaseField (columnName = "slimit")
    private String limit;

    /**
     * An int flag, while changePossible is a boolean.
     */
    @SerializedName("PartialPaymentAllowed")
    @DatabaseField(columnName = "partial_payment_allowed")
    private int partialPaymentAllowed;

    @SerializedName("EFTMedia")
    @DatabaseField(columnName = "eft_media")
    private int eftMedia;

    @SerializedName("ScriptPaymentContext")
    @DatabaseField(columnName = "script_payment_context")
    private String scriptPaymentContext;

    @SerializedName("ScriptPaymentMedia")
    @DatabaseField(columnName = "script_payment_media")
    private String scriptPaymentMedia;

    /**
     * Read from the JSON boolean ChangePossible and stored in column change_possible.
     */
    @SerializedName("ChangePossible")
    @DatabaseField(columnName = "change_possible")
    private boolean changePossible;

    /**
     * Sets only number, name and limit; the other fields keep Java defaults (0, null or false).
     */
    public MediaStatus(int no, String name, String limit) {
        this.no = no;
        this.name = name;
        this.limit = limit;
    }

    /**
     * No-arg constructor that ORMLite uses to build instances when reading rows.
     */
    public MediaStatus() {
    }

    public int getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    /**
     * Empty text counts as no limit, just like null.
     */
    public boolean hasLimit() {
        return this.limit != null && !this.limit.isEmpty();
    }

    /**
     * Every parse failure is caught, so null, empty or non-numeric text gives 0: "12.50" gives
     * 12.5, "abc" gives 0. A missing limit and a zero limit look alike here, so check hasLimit
     * first.
     */
    public double getLimitAsDouble() {
        double limit = 0;
        try {
            limit = Double.parseDouble(this.limit);
        } catch (Throwable e) {
            // fail silent !
        }
        return limit;
    }

    public int getEftMedia() {
        return eftMedia;
    }

    public int getPartialPaymentAllowed() {
        return partialPaymentAllowed;
    }

    public String getScriptPaymentContext() {
        return scriptPaymentContext;
    }

    public String getScriptPaymentMedia() {
        return scriptPaymentMedia;
    }

    public void setEftMedia(int eftMedia) {
        this.eftMedia = eftMedia;
    }

    public void setPartialPaymentAllowed(int partialPaymentAllowed) {
        this.partialPaymentAllowed = partialPaymentAllowed;
    }

    public void setScriptPaymentContext(String scriptPaymentContext) {
        this.scriptPaymentContext = scriptPaymentContext;
    }

    public void setScriptPaymentMedia(String scriptPaymentMedia) {
        this.scriptPaymentMedia = scriptPaymentMedia;
    }

	public boolean isChangePossible() {
		return changePossible;
	}
	
	public void setChangePossible(boolean changePossible) {
		this.changePossible = changePossible;
	}
}
