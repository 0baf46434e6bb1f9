package com.welvirex.dearfutureself.models;

import java.util.Date;

/**
 * The signed-in user. The key is the PIN. A new User has an empty ID, which means "not set up".
 */
public class User {

    String userID = "";
    String email;
    String key;
    Date dateCreated;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }
}
