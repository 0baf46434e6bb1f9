/*
 * Outcome of updating the PIN: success with no data, or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnUpdatingPINListener {

    void onSuccessful();
    void onFailed(String message);
}
