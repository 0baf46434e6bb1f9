/*
 * Turns a JSON response holding a "records" array into Record objects, all inside the constructor;
 * getRecords then returns the result. An element is kept only if uid, userid, createdDate,
 * futureDate and remoteFilename are all present and non-null. Optional text fields fall back to
 * empty strings and privacy falls back to "Private". Each kept record gets an empty local filename
 * and is flagged as uploaded.
 */
package com.welvirex.dearfutureself.parsers;

import com.welvirex.dearfutureself.database.contract.RecordContract;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordsParser extends RecordContract {

    private static final String FIELD_RECORDS = "records";
    /**
     * Created up front, so getRecords returns an empty list rather than null when parsing fails or
     * finds nothing.
     */
    private ArrayList<Record> records = new ArrayList<>();

    public RecordsParser(String remoteJsonResponse) {

        try {

            JSONObject jsonObject = new JSONObject(remoteJsonResponse);
            // getJSONArray throws JSONException when "records" is missing or is not an array,
            // which leaves the list empty.
            JSONArray recordArray = jsonObject.getJSONArray(FIELD_RECORDS);

            boolean isReadOk = true;

            for (int i = 0; i < recordArray.length(); i++) {

                // Reset for each element, so one incomplete record drops only itself and later
                // elements are still read.
                isReadOk = true;
                Record record = new Record();
                JSONObject recordObject = recordArray.getJSONObject(i);

                if (!recordObject.isNull("uid")) {
                    record.setUid(recordObject.getString("uid"));
                } else {
                    isReadOk = false;
                }

                // toLowerCase is applied to the literal, so the key actually looked up is
                // "userid".
                if (!recordObject.isNull("userId".toLowerCase())) {
                    record.setUserId(recordObject.getString("userId".toLowerCase()));
                } else {
                    isReadOk = false;
                }

                if (!recordObject.isNull("createdDate")) {
                    record.setDate(YELUtilsSQLite.SQLiteDateTimeToDate(recordObject.getString("createdDate")));
                } else {
                    isReadOk = false;
                }

                if (!recordObject.isNull("futureDate")) {
                    record.setFutureDate(YELUtilsSQLite.SQLiteDateTimeToDate(recordObject.getString("futureDate")));
                } else {
                    isReadOk = false;
                }

                if (!recordObject.isNull("label")) {
                    record.setLabel(recordObject.getString("label"));
                } else {
                    record.setLabel("");
                }

                if (!recordObject.isNull("remoteFilename")) {
                    record.setRemoteFilename(recordObject.getString("remoteFilename"));
                } else {
                    isReadOk = false;
                }

                if (!recordObject.isNull("toEmail")) {
                    record.setToEmail(recordObject.getString("toEmail"));
                } else {
                    record.setToEmail("");
                }

                // This key is matched with a capital S, exactly as written.
                if (!recordObject.isNull("Subject")) {
                    record.setSubject(recordObject.getString("Subject"));
                } else {
                    record.setSubject("");
                }

                if (!recordObject.isNull("message")) {
                    record.setMessage(recordObject.getString("message"));
                } else {
                    record.setMessage("");
                }

                if (!recordObject.isNull("privacy")) {
                    record.setPrivacy(recordObject.getString("privacy"));
                } else {
                    record.setPrivacy("Private");
                }

                // Records built from this response get an empty local filename and uploaded set to
                // true, whatever the JSON holds.
                record.setLocalFilename("");
                record.setUploaded(true);

                // For example, an element with futureDate null is skipped and the loop moves on to
                // the next element.
                if (isReadOk) {
                    records.add(record);
                }
            }
        } catch (JSONException e) {
            // A failure part way through, such as an element that is not an object, keeps the
            // records added before it and stops reading the rest.
            e.printStackTrace();
        }
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

}
