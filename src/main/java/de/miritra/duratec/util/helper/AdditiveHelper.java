package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.database.dbentity.DbPluSelWinLink;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.SelWin;
import de.miritra.duratec.ui.adapteritems.AdditiveItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for loading additives.
 */
public class AdditiveHelper {

    private Context mContext;

    public AdditiveHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Returns a {@link List}, which contains selwins mapped to additives.
     * Only selwins, which are not empty - even after having resolved their additives -  are put in to the list.
     * Empty list, if non additives were found.
     *
     * @param pluNo The no of a plu.
     * @return The list.
     */
    public List<AdditiveItem> getAllListItems(long pluNo) {
        List<AdditiveItem> additiveItems = new ArrayList<>();
        DbPluSelWinLink pluselWinTable = new DbPluSelWinLink(mContext);
        DbPlu plutable = new DbPlu(mContext);
        List<SelWin> allSelWins = pluselWinTable.getAllSelWinByPluNo(pluNo);
        // groupPos counts only selwins that produced a header, so null or empty selwins leave no
        // gap. With selwins A (no PLUs), B and C, B gets 0 and C gets 1.
        int groupPos = 0;
        for (int i = 0; i < allSelWins.size(); i++) {
            SelWin selWin = allSelWins.get(i);
            if (selWin != null) {
                List<Plu> selWinPlus = plutable.getAllBySelwinNo(selWin.getNumber());
                if (!selWinPlus.isEmpty()) {
                    // Add the selwin first as header...
                    int selwinPosition = groupPos;
                    additiveItems.add(new AdditiveItem(null, selWin, true, false, 0, groupPos));
                    // ...then add all plu's belonging to the selwin.
                    for (int j = 0; j < selWinPlus.size(); j++) {
                        Plu plu = selWinPlus.get(j);
                        // Each PLU item carries the position of its selwin header.
                        additiveItems.add(new AdditiveItem(plu, selWin, false, false, 0, selwinPosition));
                    }
                    groupPos++;
                }
            }
        }
        return additiveItems;
    }
}
