/*
 * Listener for requestPIN; the success string is the unparsed reply body.
 */
package com.welvirex.dearfutureself.api.Interface;

public interface RequestPINResponse {

    void onSuccess(String result);
    void OnFailed(Exception e);
    void onUnSuccessful(String errorMessage);
}
