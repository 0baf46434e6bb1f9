/*
 * Holds one entry of the record list that requestRecords returns. Gson fills the public fields
 * directly, and the getters only read them back, so nothing here converts or checks a value.
 */
package com.welvirex.dearfutureself.api.models;

/**
 * One record from the server's record list. Field names are the JSON keys; the dates stay
 * "yyyy-MM-dd HH:mm:ss" strings.
 */
public class RecordsModel {
    public String uid;
    public String userid;
    public String createdDate;
    public String futureDate;
    public String label;
    public String remoteFilename;
    public String localFilename;
    /**
     * The capital S is the JSON key as it stands; renaming the field to subject would leave it
     * null after parsing.
     */
    public String Subject;
    public String message;
    public String privacy;
    /**
     * If the JSON has no sent key, this stays false.
     */
    public boolean sent;

    public String getUid() {
        return uid;
    }

    public String getUserid() {
        return userid;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getFutureDate() {
        return futureDate;
    }

    public String getLabel() {
        return label;
    }

    public String getRemoteFilename() {
        return remoteFilename;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    public String getSubject() {
        return Subject;
    }

    public String getMessage() {
        return message;
    }

    public String getPrivacy() {
        return privacy;
    }

    public boolean isSent() {
        return sent;
    }
}
