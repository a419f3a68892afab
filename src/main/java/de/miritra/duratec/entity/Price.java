/*
 * Row pairing a PLU number with one price kept as text, under a database-generated id. As with the
 * price fields of Plu, the string is stored as given.
 */
package de.miritra.duratec.entity;

import com.j256.ormlite.field.DatabaseField;

public class Price {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long pluno;

    @DatabaseField
    private String price;

    public Price (long pluno, String price){
        this.pluno = pluno;
        this.price = price;
    }

    public Price () {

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }


}
