/*
 * Callbacks for a PIN entry dialog, plus validatePIN, which reports whether an entered PIN is
 * valid.
 */
package com.welvirex.dearfutureself.interfaces;

import android.app.Dialog;

public interface OnEnterPinDialogListener {

    void OnDone(Dialog dialog, String pin);
    void OnCancel(Dialog dialog);
    void OnForgotPin(Dialog dialog);
    boolean validatePIN(String pin);
}
