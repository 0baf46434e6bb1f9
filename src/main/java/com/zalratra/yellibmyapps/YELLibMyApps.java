/*
 * Opens store pages for one app and for the developer's listing, and decides when to show a
 * rate-us dialog from a call counter in a private preferences file. Choosing Rate now or Never
 * stores a flag that blocks later dialogs. Rate now also reaches the store through the same
 * openStore the public links use.
 */
package com.zalratra.yellibmyapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Store links, and a rate-us reminder shown on every REMIND_EVERY-th call until the user rates
 * or declines.
 */
public class YELLibMyApps {

    private static final String PREFERENCES = "YELLibMyApps";
    private static final String KEY_CALLS = "rateUsReminderCalls";
    private static final String KEY_RATED = "rateUsRated";
    private static final String KEY_DECLINED = "rateUsDeclined";
    /**
     * With 5, the dialog can show on calls 5, 10, 15 and so on.
     */
    private static final int REMIND_EVERY = 5;
    private static final String DEVELOPER_NAME = "ZalraTra";

    private Context mContext;

    public interface OnRateUsReminderResponse {
        void onResponse(boolean showed);
    }

    public YELLibMyApps(Context context) {
        mContext = context;
    }

    public void showRateUs(String appName, String appId) {
        openStore("market://details?id=" + appId, "https://play.google.com/store/apps/details?id=" + appId);
    }

    public void showMyApps() {
        openStore("market://search?q=pub:" + DEVELOPER_NAME, "https://play.google.com/store/search?q=pub:" + DEVELOPER_NAME);
    }

    private void openStore(String marketUri, String webUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        // The same intent, flags included, is retried with the https page when no app handles the
        // market scheme; that second start is not caught.
        if (!(mContext instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mContext.startActivity(intent.setData(Uri.parse(webUri)));
        }
    }

    public boolean showRateUsReminder(final String appName, final String appId, OnRateUsReminderResponse response) {
        final SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The counter grows on every call, even after the user rated or declined; apply saves it
        // asynchronously.
        int calls = preferences.getInt(KEY_CALLS, 0) + 1;
        preferences.edit().putInt(KEY_CALLS, calls).apply();

        // A dialog needs a live activity window.
        boolean show = calls % REMIND_EVERY == 0
                && !preferences.getBoolean(KEY_RATED, false) && !preferences.getBoolean(KEY_DECLINED, false)
                && mContext instanceof Activity && !((Activity) mContext).isFinishing() && !((Activity) mContext).isDestroyed();
        // Example: on call 10 with neither flag set and the activity alive, 10 % 5 == 0 so the
        // dialog shows; on call 11 it does not.
        if (show) {
            // show returns at once, so the result below says only whether the dialog appeared, not
            // which button is chosen later. Later has no listener and stores nothing, so the next
            // chance comes five calls on.
            new AlertDialog.Builder(mContext)
                    .setTitle("Rate " + appName)
                    .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thank you for your support!")
                    .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is saved before the store opens, so reminders stop even if
                            // the store cannot be reached.
                            preferences.edit().putBoolean(KEY_RATED, true).apply();
                            showRateUs(appName, appId);
                        }
                    })
                    .setNeutralButton("Later", null)
                    .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putBoolean(KEY_DECLINED, true).apply();
                        }
                    })
                    .show();
        }
        if (response != null) response.onResponse(show);
        return show;
    }
}
