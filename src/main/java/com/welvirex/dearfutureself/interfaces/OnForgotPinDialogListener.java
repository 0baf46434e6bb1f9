/*
 * Results of a forgot-PIN dialog: a PIN request with an email, an error, or cancel.
 */
package com.welvirex.dearfutureself.interfaces;

import android.app.Dialog;

public interface OnForgotPinDialogListener {

    void onRequestPIN(Dialog dialog, String email);
    void onError(Dialog dialog);
    void onCancel(Dialog dialog);
}
