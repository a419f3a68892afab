/*
 * Describes one modifier both as an ORMLite row of table modifier and as a Gson-mapped JSON
 * object, keyed by its number, with name, type, effect, value, position, link name, not-with and
 * suspend texts, a factor and a collection of ModifierTime entries. Every field has a getter, and
 * all but times have a setter.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "modifier")
public class Modifier implements Serializable {

    /**
     * Primary key of the table, so each number names one row.
     */
    @SerializedName("No")
    @DatabaseField(id = true)
    private int no;

    @SerializedName("Name")
    @DatabaseField
    private String name;

    @SerializedName("Type")
    @DatabaseField
    private int type;

    @SerializedName("Effect")
    @DatabaseField
    private int effect;

    @SerializedName("Value")
    @DatabaseField
    private String value;

    /**
     * Primitive int, so Gson leaves it 0 when Pos is absent from the JSON.
     */
    @SerializedName("Pos")
    @DatabaseField(canBeNull = true)
    private int pos;

    /**
     * Read from the JSON key LinkName but held as an int.
     */
    @SerializedName("LinkName")
    @DatabaseField(canBeNull = true)
    private int linkname;

    @SerializedName("NotWith")
    @DatabaseField(canBeNull = true)
    private String notwith;

    @SerializedName("Suspend")
    @DatabaseField(canBeNull = true)
    private String suspend;

    /**
     * A float, unlike the int fields above it.
     */
    @SerializedName("Factor")
    @DatabaseField(canBeNull = true)
    private float factor;

    /**
     * Lazy ORMLite foreign collection of ModifierTime rows; a newly built object returns the empty
     * ArrayList, and Gson replaces it from the JSON key Times.
     */
    @SerializedName("Times")
    @ForeignCollectionField(eager = false)
    private Collection<ModifierTime> times = new ArrayList<>();

    /**
     * No-arg constructor used by ORMLite and Gson to create instances.
     */
    public Modifier() {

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

    public int getEffect() {
        return effect;
    }

    public String getValue() {
        return value;
    }

    public int getPos() {
        return pos;
    }

    public int getLinkName() {
        return linkname;
    }

    public String getNotWith() {
        return notwith;
    }

    public String getSuspend() {
        return suspend;
    }

    public float getFactor() {
        return factor;
    }

    public Collection<ModifierTime> getTimes() {
        return times;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setLinkName(int linkname) {
        this.linkname = linkname;
    }

    public void setNotWith(String notwith) {
        this.notwith = notwith;
    }

    public void setSuspend(String suspend) {
        this.suspend = suspend;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

}
