/*
 * Row pairing a PLU number with one name string under a database-generated id. Several rows may
 * share a pluno, since only id is a key.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;

public class PluName {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long pluno;

    @DatabaseField
    private String name;

    public PluName (long pluno, String name){
        this.pluno = pluno;
        this.name = name;
    }

    public PluName () {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getPluno() {
        return pluno;
    }

    /**
     * Accepts an int that is widened to the long pluno.
     */
    public void setPluno(int no) {
        this.pluno = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
