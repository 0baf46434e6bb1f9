/*
 * Callback interface through which record operations report a failure as a title and message.
 */
package com.welvirex.dearfutureself.database.interfaces;

public interface OnRecordListener {

    void onError(String errorTitle, String errorMessage);

}
