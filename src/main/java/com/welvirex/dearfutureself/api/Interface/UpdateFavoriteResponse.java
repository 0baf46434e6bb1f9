/*
 * Listener for updateFavorite; it receives the model the server returns, or a default one.
 */
package com.welvirex.dearfutureself.api.Interface;

import com.welvirex.dearfutureself.api.models.RecordInfoModel;

public interface UpdateFavoriteResponse {

    void onSuccess(RecordInfoModel object);
    void OnFailed(Exception e);
    void onUnSuccessful(String errorMessage);
}
