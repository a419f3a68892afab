package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Copy of one {@link ModifierTime} for a selected modifier ({@link ModifierSelected}).
 */
@DatabaseTable(tableName = "modifierselectedtime")
public class ModifierSelectedTime implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String start;

    @DatabaseField
    private String end;

    @DatabaseField
    private String days;

    /**
     * Stored in column modifier_id; DbModifierSelected.deleteOne deletes the times by that
     * column. Not auto-refreshed, so rows read back carry only the modifier number.
     */
    @DatabaseField(foreign = true)
    private ModifierSelected modifier;

    /**
     * Required by ORMLite.
     */
    public ModifierSelectedTime() {
    }

    /**
     * The modifier is set separately with setModifierSelected.
     */
    public ModifierSelectedTime(String start, String end, String days) {
        this.start = start;
        this.end = end;
        this.days = days;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getDays() {
        return days;
    }

    public ModifierSelected getModifier() {
        return modifier;
    }

    public void setModifierSelected(ModifierSelected modifier) {
        this.modifier = modifier;
    }
}
