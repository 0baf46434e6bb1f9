/*
 * Results of a new-user dialog: save with a PIN, cancel, or switch to sign-in.
 */
package com.welvirex.dearfutureself.interfaces;

import android.app.Dialog;

public interface OnNewUserDialogListener {

    void OnSave(Dialog dialog, String pin);
    void OnCancel(Dialog dialog);
    void OnSignIn(Dialog dialog);
}
