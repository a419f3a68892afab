/*
 * Platform progress dialog whose dismiss may be called from any thread. A call made off the
 * constructing thread is reposted to that thread's looper, and that thread's re-entry then takes
 * the direct path. On the direct path, any Throwable from the platform dismiss is discarded.
 */
package de.miritra.duratec.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ProgressDialog extends android.app.ProgressDialog {

    private final Handler mHandler = new Handler();

    public ProgressDialog(Context context) {
        super(context);
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == mHandler.getLooper()) {
            try {
                super.dismiss();
            } catch (Throwable t){
            }
        } else {
            mHandler.post(this::dismiss);
        }
    }
}
