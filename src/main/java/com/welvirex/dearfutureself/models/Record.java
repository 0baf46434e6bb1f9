/*
 * Models one voice letter as a serializable bean. A no-argument constructor with setters serves
 * field-by-field filling, and a full constructor sets every field at once. Unlike the server list
 * model, the two dates are held as Date objects, not strings.
 */
package com.welvirex.dearfutureself.models;

import java.io.Serializable;
import java.util.Date;

/**
 * One voice letter. Field names are the Record table's column names (see RecordContract), because
 * the rows are mapped by reflection.
 */
public class Record implements Serializable {

    /**
     * A fixed value keeps serialized Records readable after compatible field changes. Without it,
     * the JVM derives one from the class shape, and most edits change that.
     */
    private static final long serialVersionUID = 1L;

    String uid;
    String userId;
    Date createdDate;
    Date futureDate;
    String label;
    String localFilename;
    String remoteFilename;
    String toEmail;
    /**
     * The capital S matches its column name, so it must keep this exact spelling to be filled.
     */
    String Subject;
    String message;
    String privacy;
    boolean uploaded;

    /**
     * Needed for creation by reflection. It leaves every object field null and uploaded false.
     */
    public Record() {
    }

    /**
     * The parameters put remoteFilename before localFilename, the reverse of the field order, so
     * positional callers must follow this list and not the fields.
     */
    public Record(String uid, String userId, Date createdDate, Date futureDate, String label,
                  String remoteFilename, String localFilename, String toEmail, String subject,
                  String message, String privacy, boolean uploaded) {
        this.uid = uid;
        this.userId = userId;
        this.createdDate = createdDate;
        this.futureDate = futureDate;
        this.label = label;
        this.remoteFilename = remoteFilename;
        this.localFilename = localFilename;
        this.toEmail = toEmail;
        this.Subject = subject;
        this.message = message;
        this.privacy = privacy;
        this.uploaded = uploaded;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns createdDate under the shorter name; there is no getCreatedDate.
     */
    public Date getDate() {
        return createdDate;
    }

    /**
     * Writes createdDate, pairing with getDate.
     */
    public void setDate(Date date) {
        this.createdDate = date;
    }

    public Date getFutureDate() {
        return futureDate;
    }

    public void setFutureDate(Date futureDate) {
        this.futureDate = futureDate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    public void setLocalFilename(String localFilename) {
        this.localFilename = localFilename;
    }

    public String getRemoteFilename() {
        return remoteFilename;
    }

    public void setRemoteFilename(String remoteFilename) {
        this.remoteFilename = remoteFilename;
    }

    public String getToEmail() {
        return toEmail;
    }

    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        this.Subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
