/*
 * Listener for requestRecords; APIManager substitutes an empty list when the reply has no body.
 */
package com.welvirex.dearfutureself.api.Interface;

import com.welvirex.dearfutureself.api.models.RecordsModel;

import java.util.List;

public interface RequestRecordsResponse {

    void onSuccess(List<RecordsModel> objects);
    void OnFailed(Exception e);
    void onUnSuccessful(String errorMessage);
}
