/*
 * Holds the settings of one selection window: Gson reads it from JSON keys such as "Number" and
 * "PLUs", and ORMLite stores it as a table row. Most fields carry both a JSON name and a column,
 * but the PLU list and the mapped flag have no column, so they exist only in JSON and in memory.
 * getMinSelectCount and getMaxSelectCount turn selectCompulsion and selectCount into the lower and
 * upper bound of how many items may be picked. setDefault sets every option field back to zero or
 * false and keeps number, name, the PLU list and the mapped flag.
 */
package de.miritra.duratec.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable
public class SelWin implements Serializable {
    /**
     * Both reserved numbers sit at the very top of the int range, one apart.
     */
    public static final int SELWIN_FAVORITES_NUMBER = Integer.MAX_VALUE;
    public static final int SELWIN_MAIN_GROUP_FAVORITE_NUMBER = Integer.MAX_VALUE - 1;

    @SerializedName("Number")
    @DatabaseField
    private int number;

    @SerializedName("Name")
    @DatabaseField
    private String name;

    @SerializedName("PLUs")
    private List<String> plus;

    /**
     * Zero means no upper limit; see getMaxSelectCount.
     */
    @SerializedName("SelectCount")
    @DatabaseField(columnName = "select_count")
    private int selectCount;

    @SerializedName("FactorAllowed")
    @DatabaseField(columnName = "factor_allowed")
    private boolean factorAllowed;

    @SerializedName("WithPrice")
    @DatabaseField(columnName = "show_price")
    private boolean showPrice;

    @SerializedName("PriceLevel")
    @DatabaseField(columnName = "price_level")
    private int priceLevel;

    @SerializedName("ZeroPriceAllowed")
    @DatabaseField(columnName = "zero_price")
    private boolean zeroPrice;

    @SerializedName("Condiment")
    @DatabaseField(columnName = "condiment")
    private int condiment;

    @SerializedName("NameLevel")
    @DatabaseField(columnName = "name_level")
    private int nameLevel;

    @SerializedName("KeepOpen")
    @DatabaseField(columnName = "keep_open")
    private boolean keepOpen;

    @SerializedName("AutoClose")
    @DatabaseField(columnName = "auto_close")
    private boolean autoClose;

    /**
     * getMinSelectCount gives meaning to the values 0 to 3, and it treats any other value like 0.
     */
    @SerializedName("SelectCompulsion")
    @DatabaseField(columnName = "select_compulsion")
    private int selectCompulsion;

    /**
     * Has no database column, so this flag comes only from JSON or the setter.
     */
    @SerializedName("SelWinMapped")
    private boolean selWinMapped;

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * Names of up to 13 characters are returned whole; a longer one becomes its first 11
     * characters plus "...", so a 20-character name shrinks to 14 characters.
     */
    public String getShortName() {
        if (name == null) {
            return "";
        } else if (name.length() <= 13) {
            return name;
        } else {
            return name.substring(0, 11) + "...";
        }
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPlus() {
        return plus;
    }

    public void setPlus(List<String> plus) {
        this.plus = plus;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setFactorAllowed(boolean factorAllowed) {
        this.factorAllowed = factorAllowed;
    }

    public boolean isFactorAllowed() {
        return factorAllowed;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public void setZeroPrice(boolean zeroPrice) {
        this.zeroPrice = zeroPrice;
    }

    public boolean isZeroPrice() {
        return zeroPrice;
    }

    public int getCondiment() {
        return condiment;
    }

    public void setCondiment(int condiment) {
        this.condiment = condiment;
    }

    public int getSelectCompulsion() {
        return selectCompulsion;
    }

    public void setSelectCompulsion(int selectCompulsion) {
        this.selectCompulsion = selectCompulsion;
    }

    /**
     * Returns the same field as isKeepOpen.
     */
    public boolean getKeepOpen() {
        return keepOpen;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    public int getNameLevel() {
        return nameLevel;
    }

    public void setNameLevel(int nameLevel) {
        this.nameLevel = nameLevel;
    }

    public boolean getAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public boolean isSelWinMapped() {
        return selWinMapped;
    }

    public void setSelWinMapped(boolean selWinMapped) {
        this.selWinMapped = selWinMapped;
    }

    /**
     * Lower bound on how many items must be picked. Mode 1 requires one; mode 3 requires
     * selectCount but at least one, so a count of 0 gives 1 and a count of 4 gives 4; mode 0, mode
     * 2 and any other value require none.
     */
    public int getMinSelectCount() {
        switch (selectCompulsion) {
            case 1:
                return 1;
            case 3:
                return Math.max(selectCount, 1);
            case 0:
            case 2:
                return 0;
        }
        return 0;
    }

    /**
     * A count of 0 yields Integer.MAX_VALUE, meaning no upper bound; a count of 3 yields 3.
     */
    public int getMaxSelectCount() {
        return selectCount == 0 ? Integer.MAX_VALUE : selectCount;
    }

    /**
     * Identity and list fields are untouched here: number, name, plus and selWinMapped keep their
     * values.
     */
    public void setDefault() {
        zeroPrice = false;
        autoClose = false;
        keepOpen = false;
        showPrice = false;
        factorAllowed = false;
        condiment = 0;
        nameLevel = 0;
        selectCompulsion = 0;
        priceLevel = 0;
        selectCount = 0;
    }
}
