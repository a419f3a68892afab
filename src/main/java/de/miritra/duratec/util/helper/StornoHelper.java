/*
 * Finishes a storno through SeparateHelper.finishSplit, which drops split data and rescales the
 * remaining receipts' additions.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

/**
 * StornoHelper is basicly wrapper fot SeparateHelper
 */

public class StornoHelper {
    private Context context;

    public StornoHelper(Context context){
        this.context = context;
    }

    public void finish(){
        SeparateHelper separateHelper = new SeparateHelper(context);
        separateHelper.finishSplit();
    }

}
