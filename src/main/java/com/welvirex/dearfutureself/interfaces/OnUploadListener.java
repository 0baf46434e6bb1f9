/*
 * Callbacks for an upload: progress updates, then the Record or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.models.Record;

public interface OnUploadListener {
    void onSuccessful(Record record);
    void onFailed(String message);
    void onProgress(int progress);
}
