/*
 * Results of an email address dialog: the entered email, a request to create a new account, or
 * cancel.
 */
package com.welvirex.dearfutureself.interfaces;

import android.app.Dialog;

public interface OnEmailAddressDialogListener {

    void onDone(Dialog dialog, String email);
    void onCreateNewAccount(Dialog dialog);
    void onCancel(Dialog dialog);
}
