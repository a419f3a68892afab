package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.database.dbentity.DbPlu;
import de.miritra.duratec.entity.Plu;
import de.miritra.duratec.entity.UKPint;

import java.util.List;

/**
 * A helper to check on the seeableplus.
 */
public class UKPintHelper {

    public static final int SELECTED_UK_PINT_HALF = 1;
    public static final int SELECTED_UK_PINT_SINGLE = 2;
    public static final int SELECTED_UK_PINT_DOUBLE = 3;

    private List<Plu> pluList;
    private Context context;

    public UKPintHelper(Context context, List<Plu> pluList) {
        this.context = context;
        this.pluList = pluList;
    }

    /**
     * The flags are true if any visible PLU has a partner PLU. A PLU at its number + UK_HALF sets
     * halfPintAvailable, and one at + UK_DOUBLE sets doublePintAvailable. An empty list leaves
     * both flags false.
     */
    public UKPint getUKPintAvailibitlity(List<Plu> visiblePlus) {
        boolean halfPintAvailable = false;
        boolean doublePintAvailable = false;

        DbPlu dbPlu = new DbPlu(context);
        for (int i = 0; i < visiblePlus.size(); i++) {
            Plu visiblePlu = visiblePlus.get(i);
            String halfPintPluNo = String.valueOf(visiblePlu.getNo() + DbPlu.UK_HALF);
            String doublePintPluNo = String.valueOf(visiblePlu.getNo() + DbPlu.UK_DOUBLE);
            Plu halfPintPlu = dbPlu.getOne(halfPintPluNo);
            Plu doublePintPlu = dbPlu.getOne(doublePintPluNo);

            if(halfPintPlu != null){
                halfPintAvailable = true;
            }
            if (doublePintPlu != null){
                doublePintAvailable = true;
            }

        }

        return new UKPint(doublePintAvailable, halfPintAvailable);
    }

}
