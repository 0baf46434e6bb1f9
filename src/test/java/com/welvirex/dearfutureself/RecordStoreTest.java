/*
 * Checks the record table's round trip: every field written through insertOrUpdate is read back by
 * getRecordById. A second insertOrUpdate for the same uid replaces the stored remote filename.
 * getRecordsByDate finds the record at a later time on its creation day and finds nothing at
 * midnight of the next day.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;

import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.database.factory.RecordFactory;
import com.welvirex.dearfutureself.models.Record;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecordStoreTest extends AppTestBase {

    @Test
    public void recordIsSavedUpdatedAndListedForItsDay() throws Exception {
        // The dates carry seconds and are compared for exact equality after the read, so the store
        // must keep second precision.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Record record = new Record("r1", "u1", format.parse("2026-03-04 10:11:12"), format.parse("2030-03-04 10:11:12"),
                "Audio_2026_03_04_10_11_12", null, "/sdcard/a.wav", "me@example.com", "Hello", "Dear me", "Public", false);
        RecordFactory records = DearFutureSelfApplication.getInstance().getDatabase().getRecordDB();
        records.insertOrUpdate(record);
        // Saving again after changing one field exercises the update path; the read below must see
        // the new URL, not the first null.
        record.setRemoteFilename("https://localhost/files/a.zip");
        records.insertOrUpdate(record);

        Record read = records.getRecordById("r1");
        assertEquals("u1", read.getUserId());
        assertEquals(format.parse("2026-03-04 10:11:12"), read.getDate());
        assertEquals(format.parse("2030-03-04 10:11:12"), read.getFutureDate());
        assertEquals("Audio_2026_03_04_10_11_12", read.getLabel());
        assertEquals("https://localhost/files/a.zip", read.getRemoteFilename());
        assertEquals("/sdcard/a.wav", read.getLocalFilename());
        assertEquals("me@example.com", read.getToEmail());
        assertEquals("Hello", read.getSubject());
        assertEquals("Dear me", read.getMessage());
        assertEquals("Public", read.getPrivacy());

        // The record was created at 10:11:12. 23:00 the same day still matches, but 00:00 the next
        // day does not, though both lie within 24 hours of creation. So the lookup covers the
        // calendar day, not a window measured from the created time.
        ArrayList<Record> day = records.getRecordsByDate("u1", format.parse("2026-03-04 23:00:00"));
        assertEquals(1, day.size());
        assertEquals("r1", day.get(0).getUid());
        assertEquals(0, records.getRecordsByDate("u1", format.parse("2026-03-05 00:00:00")).size());
    }
}
