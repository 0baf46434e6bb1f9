/*
 * Outcome of a PIN request: success with no data, or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnRequestPINListener {

    void onSuccessful();
    void onFailed(String message);
}
