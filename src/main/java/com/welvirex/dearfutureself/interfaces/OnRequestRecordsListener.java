/*
 * Outcome of a records request: a list of RecordsModel objects on success, or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.api.models.RecordsModel;

import java.util.List;

public interface OnRequestRecordsListener {
    void onSuccessful(List<RecordsModel> recordsModel);
    void onFailed(String message);
}
