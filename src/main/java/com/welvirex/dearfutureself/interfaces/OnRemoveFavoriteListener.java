/*
 * Outcome of removing a favorite: a RecordInfoModel on success or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.api.models.RecordInfoModel;

public interface OnRemoveFavoriteListener {
    void onSuccessful(RecordInfoModel recordInfoModel);
    void onFailed(String message);
}
