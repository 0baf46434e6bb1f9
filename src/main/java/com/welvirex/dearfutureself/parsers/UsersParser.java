/*
 * Reads the "userId" field of a JSON response into a User inside the constructor, and getUserId
 * returns it. If the field is missing or null, or the text fails to parse, the User's own default
 * is returned.
 */
package com.welvirex.dearfutureself.parsers;

import com.welvirex.dearfutureself.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersParser {

    private User user = new User();
    private static final String USER_ID = "userId";

    public UsersParser(String userJsonResponse) {
        try {

            JSONObject jsonId = new JSONObject(userJsonResponse);
            if (!jsonId.isNull(USER_ID)) {
                user.setUserID(jsonId.getString(USER_ID));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUserId() {
        return user.getUserID();
    }
}
