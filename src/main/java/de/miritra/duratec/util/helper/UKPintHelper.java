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
     * The flags are true if any visible PLU has a partner PLU. A PLU at its number + 20000 sets
     * pintForPintAvailable, and one at + 30000 sets pintForDoublePintAvailable. An empty list
     * leaves both flags false.
     */
    public UKPint getUKPintAvailibitlity(List<Plu> seeableplus) {
        boolean pintForPintAvailable = false;
        boolean pintForDoublePintAvailable = false;

        DbPlu dbPlu = new DbPlu(context);
        for (int i = 0; i < seeableplus.size(); i++) {
            Plu seeableplu = seeableplus.get(i);
            String secondPluNo = String.valueOf(seeableplu.getNo() + 20000L);
            String thirdPluNo = String.valueOf(seeableplu.getNo() + 30000L);
            Plu pluDoublePint = dbPlu.getOne(secondPluNo);
            Plu pluPintForPint = dbPlu.getOne(thirdPluNo);

            if(pluDoublePint != null){
                pintForPintAvailable = true;
            }
            if (pluPintForPint != null){
                pintForDoublePintAvailable = true;
            }

        }

        // The double-pint flag is passed first and the pint flag second.
        return new UKPint(pintForDoublePintAvailable, pintForPintAvailable);
    }

}
