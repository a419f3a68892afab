/*
 * Checks the audio-recording permission when constructed, and requests it with code 101 if it is
 * not granted. The user's answer arrives asynchronously in the activity's permission-result
 * callback.
 */
package de.miritra.duratec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHandler {
    private final int RECORD_REQUEST_CODE = 101;
    String TAG_PERMISSION = "PERMISSION_VERIFICATION";

    public PermissionHandler(Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission
                .RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG_PERMISSION, "Permission_DENIED");
            makeRequest(context);
        }
    }

    protected void makeRequest(Context context) {
        // The Context must be an Activity, or the cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_REQUEST_CODE);
    }
}
