/*
 * Listener for updatePIN; success carries the raw reply text, possibly null.
 */
package com.welvirex.dearfutureself.api.Interface;

public interface UpdatePINResponse {

    void onSuccess(String result);
    void OnFailed(Exception e);
    void onUnSuccessful(String errorMessage);
}
