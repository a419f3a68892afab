/*
 * Holds the fixed description of one function entry: a numeric id, a label, an icon id, flags for
 * switch, modifier, availability and emptiness, a bubble color and an optional second id. Values
 * are set only by the constructors and there are no setters, so an instance does not change after
 * creation. Because it is Serializable, it can be put into a Bundle or an Intent extra.
 */
package de.miritra.duratec.ui.adapteritems;

import java.io.Serializable;

public class FunctionsItem implements Serializable {

    private int id;
    private String label;
    private int iconId;
    private boolean hasSwitch;
    private boolean hasModifier;
    private boolean isAvailable;
    private boolean isEmpty;
    private int colorForBubble;
    private String secondId;

    public FunctionsItem(int id, String label, int iconId, boolean hasSwitch, boolean hasModifier, boolean isAvailable, boolean isEmpty, int colorForBubble) {
        // Shortcut for entries without a second id; getSecondId then returns null.
        this(id, label, iconId, hasSwitch, hasModifier, isAvailable, isEmpty, colorForBubble, null);
    }

    public FunctionsItem(int id, String label, int iconId, boolean hasSwitch, boolean hasModifier, boolean isAvailable, boolean isEmpty, int colorForBubble, String secondId) {
        this.id = id;
        this.label = label;
        this.iconId = iconId;
        this.hasSwitch = hasSwitch;
        this.hasModifier = hasModifier;
        this.isAvailable = isAvailable;
        this.isEmpty = isEmpty;
        this.colorForBubble = colorForBubble;
        this.secondId = secondId;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public boolean hasModifier() {
        return hasModifier;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public int getColorForBubble() {
        return colorForBubble;
    }

    public String getSecondId() {
        return secondId;
    }
}
