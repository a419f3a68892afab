/*
 * Only stores the Context passed to its constructor and declares no methods.
 */
package de.miritra.duratec.util.helper;

import android.content.Context;

public class RebookTableHelper {

    private Context context;

    public RebookTableHelper(Context context){
        this.context = context;
    }
}
