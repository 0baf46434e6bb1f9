/*
 * Helpers bound to one context: string settings kept in a private preferences file and a
 * connectivity check. Static helpers for random UUIDs, email format checks and the app's version
 * name do not need an instance.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.UUID;

/**
 * Settings live in their own preferences file; GetSettings returns "" for a key never set.
 */
public class YELTools {

    private static final String SETTINGS = "YELToolsSettings";
    private Context mContext;

    public YELTools(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    public String GetSettings(String key) {
        return getPreferences().getString(key, "");
    }

    void SetSettings(String key, String value) {
        // commit writes synchronously on the calling thread; a null value removes the key, so
        // GetSettings then returns "".
        getPreferences().edit().putString(key, value).commit();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline, and a
        // network that is only connecting does too.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String GenerateUniqueUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isEmailValid(String email) {
        // Null and empty input are rejected before the pattern is run.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package manager cannot find this package.
            return "";
        }
    }
}
