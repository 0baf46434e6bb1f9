/*
 * Listener for requestInformation; APIManager never passes null to onSuccess.
 */
package com.welvirex.dearfutureself.api.Interface;

import com.welvirex.dearfutureself.api.models.RecordInfoModel;

public interface RequestInformationResponse {

    void onSuccess(RecordInfoModel object);
    void OnFailed(Exception e);
    void onUnSuccessful(String errorMessage);
}
