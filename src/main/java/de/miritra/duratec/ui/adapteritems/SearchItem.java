/*
 * Holds one search result row with a SelWin and a Plu reference. The isSelWin flag, not whether
 * either field is null, tells callers which one the row stands for.
 */
package de.miritra.duratec.ui.adapteritems;

import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.SelWin;

public class SearchItem {

    private SelWin selWin;
    private Plu plu;
    private boolean isSelWin;

    public SearchItem(SelWin selWin, Plu plu, boolean isSelWin) {
        this.selWin = selWin;
        this.plu = plu;
        this.isSelWin = isSelWin;
    }

    public SelWin getSelWin() {
        return selWin;
    }

    public Plu getPlu() {
        return plu;
    }

    public boolean isSelWin() {
        return isSelWin;
    }
}
