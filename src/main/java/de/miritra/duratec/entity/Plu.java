/*
 * Describes one PLU item that arrives through Gson and is stored by ORMLite in the plu table,
 * keyed by its number. Scalar fields such as the four prices, price type, cond, modifier and the
 * menu flags are both JSON keys and columns. The four lists (links, names, prices, selection
 * windows) come only from JSON and have no column, so they are absent when a Plu is read back from
 * the table. PluLink, PluName, Price and PluSelWinLink each hold a pluno plus one value, the shape
 * of one element of these lists.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "plu")
public class Plu implements Serializable {

    /**
     * Primary key set from the JSON No value rather than generated, so saving two Plu objects with
     * the same number addresses the same row.
     */
    @DatabaseField(id = true)
    @SerializedName("No")
    private long no;

    @DatabaseField
    @SerializedName("Name")
    private String name;

    /**
     * Prices are kept as the strings that arrived; nothing here parses them, so any number format
     * passes through as is.
     */
    @DatabaseField
    @SerializedName("Price1")
    private String price1;

    @DatabaseField
    @SerializedName("Price2")
    private String price2;

    @DatabaseField
    @SerializedName("Price3")
    private String price3;

    @DatabaseField
    @SerializedName("Price4")
    private String price4;

    @DatabaseField
    @SerializedName("PriceType")
    private int pricetype;

    @DatabaseField
    @SerializedName("Cond")
    private int cond;

    @DatabaseField
    @SerializedName("Modifier")
    private String modifier;

    /**
     * Has no DatabaseField, so this list is null after a table read and also when the JSON lacks
     * the Links key. The same holds for the Names, Price and SelWin lists, so callers must check
     * each for null.
     */
    @SerializedName("Links")
    private List<Long> linkArray;

    @SerializedName("Names")
    private List<String> nameArray;

    @SerializedName("Price")
    private List<String> priceArray;

    @DatabaseField
    @SerializedName("Menu")
    private int menu;

    @DatabaseField
    @SerializedName("SingleAllowed")
    private int singleallowed;

    @SerializedName("SelWin")
    private List<Integer> selWin;

    @DatabaseField
    @SerializedName("AddPrice2Menu")
    private int addpricetomenu;

    public Plu() {

    }


    /**
     * Sets only the twelve column values; all four lists stay null, as in a row loaded from the
     * table.
     */
    public Plu(long no, String name, String price1, String price2, String price3, String price4,
               int pricetype, int cond, String modifier, int menu, int singleallowed, int addpricetomenu) {
        this.no = no;
        this.name = name;
        this.price1 = price1;
        this.price2 = price2;
        this.price3 = price3;
        this.price4 = price4;
        this.pricetype = pricetype;
        this.cond = cond;
        this.modifier = modifier;
        this.menu = menu;
        this.singleallowed = singleallowed;
        this.addpricetomenu = addpricetomenu;
    }

    public long getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getPrice1() {
        return price1;
    }

    public String getPrice2() {
        return price2;
    }

    public String getPrice3() {
        return price3;
    }

    public String getPrice4() {
        return price4;
    }

    public int getCond() {
        return cond;
    }

    public int getPricetype() {
        return pricetype;
    }

    public String getModifier() {
        return modifier;
    }

    public int getMenu() {
        return menu;
    }

    public int getSingleallowed() {
        return singleallowed;
    }

    /**
     * Takes an int and widens it to the long key, so numbers beyond the int range can only come
     * from the constructor or Gson.
     */
    public void setNo(int no) {
        this.no = no;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public void setPrice3(String price3) {
        this.price3 = price3;
    }

    public void setPrice4(String price4) {
        this.price4 = price4;
    }

    public void setCond(int cond) {
        this.cond = cond;
    }

    public void setPricetype(int pricetype) {
        this.pricetype = pricetype;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setMenu(int menu) {
        this.menu = menu;
    }

    public void setSingleallowed(int singleallowed) {
        this.singleallowed = singleallowed;
    }

    public List<Integer> getSelWin() {
        return selWin;
    }

    public void setSelWin(List<Integer> selWin) {
        this.selWin = selWin;
    }

    public List<String> getPriceArray() {
        return priceArray;
    }

    public void setPriceArray(List<String> priceArray) {
        this.priceArray = priceArray;
    }

    public List<Long> getLinkArray() {
        return linkArray;
    }

    public void setLinkArray(List<Long> linkArray) {
        this.linkArray = linkArray;
    }

    public List<String> getNameArray() {
        return nameArray;
    }

    public void setNameArray(List<String> nameArray) {
        this.nameArray = nameArray;
    }

    /**
     * Reads the column that Gson fills from the JSON key AddPrice2Menu.
     */
    public int getAddPriceToMenu() {
        return addpricetomenu;
    }

    public void setAddPriceToMenu(int addPriceToMenu) {
        this.addpricetomenu = addPriceToMenu;
    }
}
