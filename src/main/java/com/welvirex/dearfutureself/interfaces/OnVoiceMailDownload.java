/*
 * Outcome of a voice mail download: the Record on success, or an error message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.models.Record;

public interface OnVoiceMailDownload {

    void onSuccessful(Record record);
    void onError(String message);
}
