/*
 * Listener for removeFavorite; onSuccess receives a non-null RecordInfoModel from APIManager.
 */
package com.welvirex.dearfutureself.api.Interface;

import com.welvirex.dearfutureself.api.models.RecordInfoModel;

public interface RemoveFavoriteResponse {

    void onSuccess(RecordInfoModel object);
    void OnFailed(Exception e);
    void onUnSuccessful(String errorMessage);
}
