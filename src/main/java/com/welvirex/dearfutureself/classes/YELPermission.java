/*
 * Asks the user for one runtime permission, only when it is not already granted.
 */
package com.welvirex.dearfutureself.classes;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class YELPermission {
    public static void requestPermission(Activity activity, String permission) {
        // Request permission
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the result arrives in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        }
    }
}
