/*
 * Reads and writes rows of the SQLite "Record" table as Record objects, using YELUtilsSQLite to
 * build column projections, map cursor rows to Record instances and turn a Record into
 * ContentValues. Each method opens a database from the helper passed to the constructor and runs
 * one query or write. Any cursor is closed in a finally block, and exceptions go to onError
 * instead of being thrown. onError forwards to the listener given to setOnRecordListener and does
 * nothing when none is set, so failed reads come back as null, an empty list, true, 0 or a
 * fallback date.
 */
package com.welvirex.dearfutureself.database.factory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvirex.dearfutureself.database.contract.RecordContract;
import com.welvirex.dearfutureself.database.interfaces.OnRecordListener;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RecordFactory extends RecordContract implements OnRecordListener {

    private static final String CLASS_TAG = "RecordFactory";
    private Context mContext;
    private YELUtilsSQLite mSqlHelper;
    /**
     * Stays null until setOnRecordListener is called, and onError checks for that before
     * forwarding.
     */
    private OnRecordListener mOnRecordListener;

    public RecordFactory(Context context, YELUtilsSQLite sqlHelper) {
        this.mContext = context;
        this.mSqlHelper = sqlHelper;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.mOnRecordListener = onRecordListener;
    }

    private Context getContext() {
        return mContext;
    }

    private YELUtilsSQLite getSqlHelper() {
        return mSqlHelper;
    }

    /**
     * Only the first matching row is mapped; the result is null both when no row has this uid and
     * when the query throws.
     */
    public Record getRecordById(String uid) {

        // SELECT
        String mSQL = " SELECT *" +
                " FROM Record";

        // WHERE
        mSQL += " WHERE";
        mSQL += " uid = ?";

        // EXECUTE SQLite HELPER
        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        Record record = null;
        try {
            // The projection is built once before the query and passed to processResult, which
            // uses it to read the cursor's columns into a Record.
            String[] projections = YELUtilsSQLite.createProjection(Record.class);

            cursor = db.rawQuery(mSQL, new String[]{String.valueOf(uid)});
            if (cursor.moveToFirst()) {

                record = YELUtilsSQLite.processResult(Record.class, cursor, projections);
            }
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return record;
    }


    /*
     * INSERT / UPDATE
     * */
    public void insertOrUpdate(Record record) {

        // Existence is checked with a full read by uid; because a failed lookup also returns null,
        // a read error leads to an insert attempt.
        if (getRecordById(record.getUid()) == null)
            insert(record);
        else
            update(record);
    }

    /*
     * INSERT
     * */
    public void insert(Record record) {

        // SQL COMMAND
        SQLiteDatabase db = getSqlHelper().getWritableDatabase();

        // VALUES
        ContentValues values = YELUtilsSQLite.constructContentValues(Record.class, record);
        // The serialVersionUID key is dropped from the values before they are written as columns.
        values.remove("serialVersionUID");
        try {

            // SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
            // and that return value is not checked here, so such failures never reach onError.
            db.insert("Record", null, values);

        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        }
    }

    /*
     * UPDATE
     * */
    public void update(Record record) {

        // SQL COMMAND
        String whereClause = "uid = ?";
        // Rows are matched on the same uid key that getRecordById uses, so insertOrUpdate updates
        // the row it found.
        String[] whereArgs = new String[]{record.getUid()};

        SQLiteDatabase db = getSqlHelper().getWritableDatabase();


        // VALUES
        ContentValues values = YELUtilsSQLite.constructContentValues(Record.class, record);

        try {

            db.update("Record", values, whereClause, whereArgs);

        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        }
    }

    /*
     * REMOVE EVENT
     * */
    public void removeByEventId(String eventId) {

        // Rows are deleted by the uid column, so eventId is compared against record uids; if no
        // row matches, nothing happens and no error is raised.
        SQLiteDatabase db = getSqlHelper().getWritableDatabase();

        try {

            // EXECUTE
            db.delete("Record", "uid = ?", new String[]{String.valueOf(eventId)});

        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        }
    }


    public ArrayList<Record> getRecordsByDate(String userId, Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to match strftime's '%m'; for example,
        // March gives 2 + 1 = 3, and CAST('03' AS INTEGER) also gives 3.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        // SELECT
        String mSQL = " SELECT *" +
                " FROM Record";

        // WHERE
        mSQL += " WHERE";
        mSQL += " userId = ? AND";
        // Only userId is bound; the year, month and day are inserted as integer literals.
        // createdDate must be in a format that strftime parses, because otherwise strftime returns
        // NULL and the row never matches.
        mSQL += " CAST(strftime('%Y',createdDate) as INTEGER) = " + year + " ";
        mSQL += " AND CAST(strftime('%m',createdDate) as INTEGER) = " + month + " ";
        mSQL += " AND CAST(strftime('%d',createdDate) as INTEGER) = " + day + " ";

        // Records from that day come back oldest first.
        mSQL += " ORDER BY createdDate ASC";
        // EXECUTE SQLite HELPER

        ArrayList<Record> records = new ArrayList<>();

        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        try {

            String[] projections = YELUtilsSQLite.createProjection(Record.class);

            cursor = db.rawQuery(mSQL, new String[]{String.valueOf(userId)});

            // The do-while loop maps every row the cursor holds.
            if (cursor.moveToFirst()) {
                do {
                    records.add(YELUtilsSQLite.processResult(Record.class, cursor, projections));
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // The list is empty when nothing matched or when the query failed.
        return records;
    }

    public boolean isRecordEmpty(String userId) {
        // SELECT
        String mSQL = " SELECT *" +
                " FROM Record";

        // WHERE
        mSQL += " WHERE";
        // LIMIT 1 keeps the check to at most one row; the result is true when this user has no
        // records.
        mSQL += " userId = ?";

        // LIMIT
        mSQL += " LIMIT 1";

        // EXECUTE SQLite HELPER
        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(mSQL, new String[]{String.valueOf(userId)});

            return cursor.getCount() == 0;
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // This is reached only after an exception, so a failed query is reported as "empty".
        return true;
    }

    public boolean isRecordEmpty() {
        // SELECT
        String mSQL = " SELECT *" +
                " FROM Record";

        // LIMIT
        mSQL += " LIMIT 1";

        // EXECUTE SQLite HELPER
        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        try {
            // This overload has no WHERE clause and checks the table across all users.
            cursor = db.rawQuery(mSQL, null);

            return cursor.getCount() == 0;
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    public Date getLatestDate(String userId) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The fallback date is the current moment with only the year set to 2000, so month, day
        // and time are kept.
        cal.set(Calendar.YEAR, 2000);

        String mSQL = " SELECT *" +
                " FROM Record";

        // This selects rows of users other than userId, newest createdDate first; LIMIT 1 leaves
        // at most the single newest row.
        mSQL += " WHERE userId<>?";

        mSQL += " ORDER BY createdDate DESC";

        mSQL += " LIMIT 1";

        // EXECUTE SQLite HELPER
        ArrayList<Record> records = new ArrayList<>();

        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        try {

            String[] projections = YELUtilsSQLite.createProjection(Record.class);

            cursor = db.rawQuery(mSQL, new String[]{String.valueOf(userId)});

            if (cursor.moveToFirst()) {
                do {
                    records.add(YELUtilsSQLite.processResult(Record.class, cursor, projections));

                }
                while (cursor.moveToNext());
            }

            if (records.size() == 0)
                return cal.getTime();
            else {
                // The date returned is that record's getDate() value; the fallback is returned
                // when no other user has records.
                return records.get(0).getDate();
            }
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // This is reached only after an exception, and returns the same year-2000 fallback.
        return cal.getTime();
    }


    /**
     * Writes the table to the log at error level with tag "msg": first a line of column names,
     * then one line per row ordered by createdDate, where each column is read as a string. Nothing
     * is written when the table is empty.
     */
    public void listAllRecord() {

        // SELECT
        String mSQL = " SELECT *" +
                " FROM Record";


        // ORDER BY
        mSQL += " ORDER BY createdDate ASC";

        // EXECUTE SQLite HELPER
        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        try {

            String[] projections = YELUtilsSQLite.createProjection(Record.class);

            cursor = db.rawQuery(mSQL, null);
            if (cursor.moveToFirst()) {

                // Each name is prefixed with " , ", so every logged line starts with the
                // separator.
                String con = "";
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    con += " , " + cursor.getColumnName(i);
                }
                Log.e("msg", con);

                do {

                    String conStr = "";
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        conStr += " , " + cursor.getString(i);
                    }
                    Log.e("msg", conStr);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Returns the public record of another user at the zero-based offset randomIndex.
     * getRecordCount uses the same filter, so an offset from 0 to count - 1 selects a row, while
     * an offset at or past the count returns null. With no ORDER BY, which row a given offset
     * reaches follows SQLite's scan order.
     */
    public Record getRecordByIndex(String userId, int randomIndex) {

        // SELECT
        String mSQL = " SELECT *" +
                " FROM Record";

        // WHERE
        mSQL += " WHERE";
        mSQL += " userId <> ?";
        mSQL += " AND privacy = 'Public'";

        // LIMIT
        mSQL += " LIMIT 1";

        // The offset is appended as an int literal rather than bound as an argument.
        mSQL += " OFFSET " + randomIndex;


        // EXECUTE SQLite HELPER
        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        Record record = null;
        try {
            String[] projections = YELUtilsSQLite.createProjection(Record.class);

            cursor = db.rawQuery(mSQL, new String[]{String.valueOf(userId)});
            if (cursor.moveToFirst()) {

                record = YELUtilsSQLite.processResult(Record.class, cursor, projections);
            }
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return record;
    }

    public int getRecordCount(String userId) {
        // SELECT
        String mSQL = " SELECT count(*) total" +
                " FROM Record";

        // WHERE
        mSQL += " WHERE";
        // The filter matches getRecordByIndex so the count bounds that method's offsets.
        mSQL += " userId <> ?";
        mSQL += " AND privacy = 'Public'";


        // EXECUTE SQLite HELPER
        SQLiteDatabase db = getSqlHelper().getReadableDatabase();

        Cursor cursor = null;

        try {

            cursor = db.rawQuery(mSQL, new String[]{String.valueOf(userId)});
            if (cursor.moveToFirst()) {

                // The count is read through its alias "total"; 0 is returned on error or when no
                // row comes back.
                return cursor.getInt(cursor.getColumnIndex("total"));
            }
        } catch (Exception e) {
            onError(CLASS_TAG, e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return 0;
    }

    @Override
    public void onError(String tag, String error) {
        // Errors are dropped when no listener has been set.
        if (mOnRecordListener != null)
            mOnRecordListener.onError(tag, error);
    }
}
