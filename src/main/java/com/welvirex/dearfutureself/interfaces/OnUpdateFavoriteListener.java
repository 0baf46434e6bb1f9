/*
 * Outcome of updating a favorite: a RecordInfoModel on success or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.api.models.RecordInfoModel;

public interface OnUpdateFavoriteListener {
    void onSuccessful(RecordInfoModel recordInfoModel);
    void onFailed(String message);
}
