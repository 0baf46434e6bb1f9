/*
 * Callbacks for a remote save: upload progress, then start and end of zipping for a file, then the
 * saved Record or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.models.Record;

public interface OnSaveRemoteListener {

    void onSuccessful(Record record);
    void onFailed(String message);
    void onProgress(int progress);
    void onZippingFile(String file);
    void onDoneZippingFile(String file);
}
