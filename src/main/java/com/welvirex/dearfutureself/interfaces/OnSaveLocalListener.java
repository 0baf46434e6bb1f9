/*
 * Outcome of a local save: the resulting Record on success, or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.models.Record;

public interface OnSaveLocalListener {
    void onSuccessful(Record record);
    void onFailed(String message);
}
