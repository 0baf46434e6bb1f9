/*
 * Outcome of signing in: the User together with a list of Record objects, or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.models.Record;
import com.welvirex.dearfutureself.models.User;

import java.util.ArrayList;

public interface OnSignInListener {

    void onSuccessful(User user, ArrayList<Record> records);
    void onFailed(String message);
}
