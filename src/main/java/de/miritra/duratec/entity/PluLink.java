/*
 * Row holding one (pluno, no) pair under a database-generated id; with no DatabaseTable
 * annotation, ORMLite names its table after the class.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;

public class PluLink {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long pluno;

    @DatabaseField
    private long no;

    public PluLink (long pluno, long no){
        this.pluno = pluno;
        this.no = no;
    }

    public PluLink () {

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
     * The int parameter is widened to the long pluno.
     */
    public void setPluno(int no) {
        this.pluno = no;
    }

    public long getNo() {
        return no;
    }

    public void setNo(long no) {
        this.no = no;
    }
}
