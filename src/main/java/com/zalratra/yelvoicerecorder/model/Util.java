/*
 * Asks the user for one runtime permission only when it is not already granted, always with
 * request code 0, which is the code the activity's permission-result callback receives.
 */
package com.zalratra.yelvoicerecorder.model;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Util {
    public static void requestPermission(@NonNull Activity activity, String permission){
        if (ContextCompat.checkSelfPermission(activity,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    0);

        }
    }

}
