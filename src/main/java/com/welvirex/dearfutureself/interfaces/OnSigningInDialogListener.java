/*
 * Single callback signalling that the signing-in dialog has finished.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnSigningInDialogListener {

    void onDone();
}
