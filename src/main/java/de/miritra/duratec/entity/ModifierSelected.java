/*
 * Persists a snapshot of a Modifier as a row of the modifierselected table, with a lazily loaded
 * collection of ModifierSelectedTime rows attached. The Modifier constructor copies ten values in
 * through the Modifier getters, and getModifier copies the same ten back out into a fresh
 * Modifier, so the two conversions mirror each other. The times collection takes part in neither
 * conversion. ORMLite builds rows it reads through the empty constructor.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "modifierselected")
public class ModifierSelected implements Serializable {

    /**
     * Primary key is the modifier's own number, not a generated one, so there is one row per
     * modifier number and a second create with the same no collides with the first.
     */
    @DatabaseField(id = true)
    private int no;

    @DatabaseField
    private String name;

    @DatabaseField
    private int type;

    @DatabaseField
    private int effect;

    @DatabaseField
    private String value;

    @DatabaseField(canBeNull = true)
    private int pos;

    @DatabaseField(canBeNull = true)
    private int linkname;

    @DatabaseField(canBeNull = true)
    private String notwith;

    @DatabaseField(canBeNull = true)
    private String suspend;

    @DatabaseField(canBeNull = true)
    private float factor;

    /**
     * With eager false, ORMLite fetches the linked rows when the collection is iterated, not when
     * this row is read. The ArrayList only backs objects built in code; rows read by ORMLite get
     * its own lazy collection.
     */
    @ForeignCollectionField(eager = false)
    private Collection<ModifierSelectedTime> times = new ArrayList<ModifierSelectedTime>();

    public ModifierSelected() {

    }

    public ModifierSelected(Modifier modifier) {
        this.no = modifier.getNo();
        this.name = modifier.getName();
        this.type = modifier.getType();
        this.effect = modifier.getEffect();
        this.value = modifier.getValue();
        this.pos = modifier.getPos();
        this.linkname = modifier.getLinkName();
        this.notwith = modifier.getNotWith();
        this.suspend = modifier.getSuspend();
        this.factor = modifier.getFactor();
    }

    /**
     * Builds a new Modifier on each call from the stored fields. The times collection is not
     * carried over, and changes to the returned object do not reach this row.
     */
    public Modifier getModifier() {
        Modifier modifier = new Modifier();
        modifier.setNo(this.no);
        modifier.setName(this.name);
        modifier.setType(this.type);
        modifier.setEffect(this.effect);
        modifier.setValue(this.value);
        modifier.setPos(this.pos);
        modifier.setLinkName(this.linkname);
        modifier.setNotWith(this.notwith);
        modifier.setSuspend(this.suspend);
        modifier.setFactor(this.factor);
        return modifier;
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

    public Collection<ModifierSelectedTime> getTimes() {
        return times;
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
