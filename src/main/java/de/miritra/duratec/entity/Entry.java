/*
 * Read-only entry holding a name, an int id, an icon and an active flag; the field named iconId
 * holds the Drawable itself rather than a resource number.
 */
package de.miritra.duratec.entity;

import android.graphics.drawable.Drawable;

public class Entry {
    private String name;
    private int id;
    private Drawable iconId;
    private boolean isActive;

    public Entry(String name, int id, Drawable iconId, boolean isActive) {
        this.name = name;
        this.id = id;
        this.iconId = iconId;
        this.isActive = isActive;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public Drawable getIconId() {
        return iconId;
    }

    public boolean isActive() {
        return isActive;
    }
}
