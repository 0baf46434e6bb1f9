/*
 * Outcome of registering a new user: the User on success or a failure message.
 */
package com.welvirex.dearfutureself.interfaces;

import com.welvirex.dearfutureself.models.User;

public interface OnRegisterNewUserListener {

    void onSuccessful(User user);

    void onFailed(String message);
}
