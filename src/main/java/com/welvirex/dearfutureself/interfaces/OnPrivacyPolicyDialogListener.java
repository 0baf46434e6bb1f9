/*
 * Results of a privacy policy dialog: accept or cancel, each receiving the dialog.
 */
package com.welvirex.dearfutureself.interfaces;

import android.app.Dialog;

public interface OnPrivacyPolicyDialogListener {

    void onAccept(Dialog dialog);
    void onCancel(Dialog dialog);
}
