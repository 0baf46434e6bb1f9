/*
 * Opens a chooser of mail apps with the recipient, subject and body filled in.
 */
package com.zalratra.yellibbaselibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class YELShare {

    public static void SendEmail(Context context, String to, String subject, String body) {
        // The mailto ACTION_SENDTO limits the chooser to apps that handle email addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, "Send email");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
