/*
 * Single callback signalling that the registering-user dialog is done.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnRegisteringUserDialogListener {

    void OnDone();
}
