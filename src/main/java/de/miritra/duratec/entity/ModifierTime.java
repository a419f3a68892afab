package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One time window of a {@link Modifier}, taken from one "Times" entry "start,end,days".
 */
@DatabaseTable(tableName = "modifiertime")
public class ModifierTime implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * "HH:mm", e.g. "08:00".
     */
    @DatabaseField
    private String start;

    @DatabaseField
    private String end;

    /**
     * Seven chars, Monday first; '0' = not active on that day, e.g. "1111100" = Monday to Friday.
     */
    @DatabaseField
    private String days;

    /**
     * Stored in column modifier_id, which the foreign collection Modifier.times reads.
     */
    @DatabaseField(foreign = true)
    private Modifier modifier;

    /**
     * Required by ORMLite.
     */
    public ModifierTime() {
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

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setModifier(Modifier modifier) {
        this.modifier = modifier;
    }
}
