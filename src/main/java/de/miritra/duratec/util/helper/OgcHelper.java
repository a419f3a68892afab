/*
 * Reorders a guest check list so the selected check comes first while a table is active, changing
 * and returning the same list.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

import de.miritra.duratec.entity.Ogc;

import java.util.ArrayList;

public class OgcHelper {
    private Context context;

    public OgcHelper(Context context) {
        this.context = context;
    }

    public ArrayList<Ogc> sortOgcs (ArrayList<Ogc> gcList) {

        SharedPreferencesManager preferences = new SharedPreferencesManager(context);
        int activePosition = 0;

        for (int i = 0; i < gcList.size(); i++) {
            Ogc ogc = gcList.get(i);
            // When several entries match, the last matching index wins.
            if (preferences.loadIsTableActive() && preferences.loadSelectedGCNo() == ogc.getNo()) {
                activePosition = i;
            }
        }

        // Index 0 means no match or already first, so the list is left alone; selected at index 2
        // of [A, B, C] gives [C, A, B].
        if (activePosition > 0) {

            Ogc activeGc = gcList.get(activePosition);
            gcList.remove(activePosition);
            gcList.add(0, activeGc);
        }

        return gcList;
    }
}
