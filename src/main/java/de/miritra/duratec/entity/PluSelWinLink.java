/*
 * Stores one link between a PLU number (field plunno) and a selection window number in the
 * pluselwinlink table. The database generates id when a row with id 0 is created, so new links
 * leave it unset.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "pluselwinlink")
public class PluSelWinLink implements Serializable{

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long plunno;

    @DatabaseField
    private int selwinno;

    public PluSelWinLink (long plunno, int selwinno){
        this.plunno = plunno;
        this.selwinno = selwinno;
    }

    public PluSelWinLink () {

    }

    public int getId() {
        return id;
    }

    public long getPlunno() {
        return plunno;
    }

    public int getSelwinno() {
        return selwinno;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The int parameter is widened to the long plunno.
     */
    public void setPlunno(int plunno) {
        this.plunno = plunno;
    }

    public void setSelwinno(int selwinno) {
        this.selwinno = selwinno;
    }
}
