/*
 * Shows two AlertDialog forms that report through small callback interfaces. ShowHint puts a
 * checkbox under the message and cannot be cancelled, so OK is its only exit; OK stores the choice
 * before calling back. showYesNoDialog sends its two buttons to onYes and onNo.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class YELDialogs {

    /**
     * ShowHint's callback, called after any setting has been stored.
     */
    public interface OnDialogResponse {
        void onOK(DialogInterface dialog);
    }

    /**
     * The dialog stays cancelable, so back or an outside tap closes it without calling either
     * method.
     */
    public interface OnYesNoDialogResponse {
        void onYes(DialogInterface dialog, int which);
        void onNo(DialogInterface dialog, int which);
    }

    /**
     * A checked "don't show again" box stores "1" under settingsKey, read back by
     * YELTools.GetSettings.
     */
    public static void ShowHint(final Context context, final String settingsKey, String message, final OnDialogResponse response) {
        final CheckBox cbDontShow = new CheckBox(context);
        cbDontShow.setText("Don't show this again");
        FrameLayout container = new FrameLayout(context);
        // Converts 20dp to pixels. On a density 2.0 screen that gives 40 px sides and a 20 px top.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(cbDontShow);

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(container)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a checked box writes; leaving it unchecked never clears an earlier
                        // "1".
                        if (cbDontShow.isChecked()) new YELTools(context).SetSettings(settingsKey, "1");
                        if (response != null) response.onOK(dialog);
                    }
                })
                .show();
    }

    public static void showYesNoDialog(Context context, String title, String message, final OnYesNoDialogResponse response) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no null check here, unlike in ShowHint, so response must not be
                        // null.
                        response.onYes(dialog, which);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        response.onNo(dialog, which);
                    }
                })
                .show();
    }
}
