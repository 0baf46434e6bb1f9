package com.welvirex.dearfutureself.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a link through the public share pages of each site, opened in the browser or the site's
 * app.
 */
public class Share {

    public static void ShareURLToFaceBook(Activity activity, String url) {
        open(activity, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url));
    }

    public static void ShareURLToTwitter(Activity activity, String url) {
        open(activity, "https://twitter.com/intent/tweet?url=" + Uri.encode(url));
    }

    private static void open(Activity activity, String shareUrl) {
        if (activity == null)
            return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
