/*
 * Drives the letter and diary flows end to end: tapping record, accepting the hint, finishing a
 * recording in the recorder screen, filling the save dialog and sending. Each test then checks the
 * local record store, the backend's records.tsv rows and uploaded zips, and the toasts shown. The
 * helpers run in a fixed order. start grants the audio permission before launch. tapRecord must
 * come before record, which expects the recorder intent to be the next activity started for a
 * result and leaves the save dialog as the current dialog. Records are looked up by the owner key
 * "user-" plus the email, which restored also uses.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.constants.API;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.database.factory.RecordFactory;
import com.welvirex.dearfutureself.dialogs.SaveDialog;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yelvoiceplayer.AudioPlayerActivity;
import com.zalratra.yelvoiceplayer.model.AudioTrack;
import com.zalratra.yelvoicerecorder.AudioRecorderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Letters from the Recorder tab and diary entries: record, save, upload, download and play. */
public class LettersTest extends AppTestBase {

    /**
     * The application's database supplies the record store that every test queries directly,
     * alongside what the UI shows.
     */
    private final DearFutureSelfApplication app = DearFutureSelfApplication.getInstance();
    private final RecordFactory records = app.getDatabase().getRecordDB();

    private MainActivity start(String email) {
        setUpUser(email, "1234");
        // Granted before launch, since each test taps record soon after the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return launch();
    }

    /** Taps the view and accepts the recording hint (ticking "don't show again" if asked). */
    private static AlertDialog tapRecord(View button, boolean dontShowAgain) {
        button.performClick();
        idle();
        // The hint is taken as the latest alert dialog, so callers use this helper only when a
        // hint is expected; the first test checks the skipped-hint case by tapping directly
        // instead.
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // The hint must contain a checkbox, otherwise findCheckBox returns null and setChecked
        // throws a NullPointerException.
        findCheckBox(hint.getWindow().getDecorView()).setChecked(dontShowAgain);
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return hint;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * CheckBox in child order, or null when the subtree has none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (box != null) return box;
            }
        }
        return null;
    }

    /** Records on the recorder screen the activity started and hands its result back; returns the WAV path. */
    private static String record(MainActivity activity) throws Exception {
        // Takes the pending started-for-result intent and asserts it targets the recorder, then
        // clears the queue so later checks such as peekNextStartedActivity see only activities
        // started after this.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioRecorderActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();
        // The recorder is built from the very intent the app sent, so it gets the app's extras,
        // and setup drives it through its lifecycle to the resumed state.
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started.intent).setup().get();
        // Sleeps 300 ms of wall-clock time before done is pressed, so the recording spans a real
        // interval.
        Thread.sleep(300);
        idle();
        recorder.findViewById(R.id.aar_done).performClick();
        idle();
        Intent result = shadowOf(recorder).getResultIntent();
        // Feeds the recorder's result back to the app under the original request intent with
        // RESULT_OK; callers read the save dialog with dialog() right after this.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        // The path comes from the recorder's "filePath" extra, and tests compare it with the
        // record's local filename.
        return result.getStringExtra("filePath");
    }

    private static void pickDate(SaveDialog save, int year, int month, int day) {
        save.findViewById(R.id.etDeliverOn).performClick();
        idle();
        // Tapping the delivery field must make a DatePickerDialog the current dialog, or this cast
        // fails.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Month is zero-based as in Calendar, so Calendar.MARCH is shown as March.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void waitForToast(int id) throws Exception {
        String text = app.getString(id);
        // Polls until the newest toast's text equals the resource string.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String backendRow(String uid) throws Exception {
        // The backend keeps one tab-separated line per record under backendData, with the uid in
        // the first column; matching uid plus a tab stops uid "a1" from matching a row for "a12".
        for (String line : Files.readAllLines(new File(backendData, "records.tsv").toPath())) {
            if (line.startsWith(uid + "\t")) return line;
        }
        throw new AssertionError("no backend record " + uid);
    }

    private static GridView openDiary(MainActivity activity) {
        // Selects the diary through the activity's navigation callback, using the item from the
        // drawer's own menu, without opening the drawer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_diary));
        idle();
        return activity.findViewById(R.id.gvRecords);
    }

    /** A record restored from the backend: its zip is on the server, it has no local file (""). */
    private void restored(String uid, String email, Date created) {
        // The future date is one day (86400000 ms) after creation, and the remote path is
        // files/uid.zip under the API base URL, where the diary test places its zip.
        records.insertOrUpdate(new Record(uid, "user-" + email, created, new Date(created.getTime() + 86400000L), "Audio_restored",
                API.API_BASE_URL + "files/" + uid + ".zip", "", email, "s", "m", "Private", true));
    }

    /**
     * findViewsWithText also returns views whose text only contains the search text, so each hit
     * is checked for exact equality before clicking; searching "15" could also find "2015".
     */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no view with text " + text);
    }

    @Test
    public void letterIsSavedZippedUploadedAndKeepsItsRemoteFile() throws Exception {
        startBackend();
        MainActivity activity = start("letter@example.com");
        // "Don't show again" is ticked here, which the final check of this test relies on.
        AlertDialog hint = tapRecord(activity.findViewById(R.id.rlRecord), true);
        String wav = record(activity);
        SaveDialog save = (SaveDialog) dialog();
        ((EditText) save.findViewById(R.id.etSubject)).setText("Hello future");
        ((EditText) save.findViewById(R.id.etLetter)).setText("Dear me");
        click(save, R.id.btnSend);
        waitForToast(R.string.email_recording_sent);

        // Queried by owner key and today's date; exactly one record means a single save.
        ArrayList<Record> today = records.getRecordsByDate("user-letter@example.com", new Date());
        assertEquals(1, today.size());
        Record record = today.get(0);
        assertEquals(wav, record.getLocalFilename());
        assertEquals(API.API_BASE_URL + "files/" + record.getUid() + ".zip", record.getRemoteFilename());
        String row = backendRow(record.getUid());
        // The row must hold the owner key and, as consecutive columns, recipient, subject, letter
        // and privacy value; the row itself is the failure message.
        assertTrue(row, row.contains("\tuser-letter@example.com\t") && row.contains("\tletter@example.com\tHello future\tDear me\tPrivate"));
        try (ZipFile zip = new ZipFile(new File(backendData, "files/" + record.getUid() + ".zip"))) {
            // The zip entry is named after the WAV's file name, and its uncompressed size must
            // equal the file on disk, so the whole recording was uploaded.
            ZipEntry entry = zip.getEntry(new File(wav).getName());
            assertEquals(new File(wav).length(), entry.getSize());
        }

        // "Don't show again" was ticked: the next tap opens the recorder at once.
        activity.findViewById(R.id.rlRecord).performClick();
        idle();
        // The same hint object still being the latest alert shows no new hint opened.
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deliveryDateOffersTheDefaultYearsAndTakesThePickedDate() throws Exception {
        startBackend();
        MainActivity activity = start("date@example.com");
        // With the five-year default, the field's hint should be today plus five years in Tools'
        // date format.
        app.getSettingsHelper().setFutureDefaultYear(activity.getString(R.string.future_date_5_year));
        tapRecord(activity.findViewById(R.id.rlRecord), false);
        record(activity);
        SaveDialog save = (SaveDialog) dialog();
        EditText deliverOn = save.findViewById(R.id.etDeliverOn);
        Calendar offered = Calendar.getInstance();
        offered.add(Calendar.YEAR, 5);
        assertEquals(Tools.getFormattedDate(offered.getTime()), deliverOn.getHint().toString());

        // Two years past the offered year, so the picked date visibly overrides the default: an
        // offered year Y gives Y + 2.
        int year = offered.get(Calendar.YEAR) + 2;
        pickDate(save, year, Calendar.MARCH, 7);
        // The field shows the full month name and a two-digit day, so day 7 reads "07".
        assertEquals("March 07, " + year, deliverOn.getText().toString());
        click(save, R.id.btnSend);
        waitForToast(R.string.email_recording_sent);

        Record record = records.getRecordsByDate("user-date@example.com", new Date()).get(0);
        assertEquals(year + "-03-07", new SimpleDateFormat("yyyy-MM-dd").format(record.getFutureDate()));
        // The backend stores the date in year-month-day form, preceded by a tab and followed by a
        // space.
        assertTrue(backendRow(record.getUid()).contains("\t" + year + "-03-07 "));
    }

    @Test
    public void saveDialogRefusesABadEmailAndADateNotInTheFutureAndCloseDeletesTheRecording() throws Exception {
        // No backend is started, because both sends are refused before any upload.
        MainActivity activity = start("refuse@example.com");
        tapRecord(activity.findViewById(R.id.rlRecord), false);
        String wav = record(activity);
        SaveDialog save = (SaveDialog) dialog();
        EditText to = save.findViewById(R.id.etToEmail);
        to.setText("not an email");
        click(save, R.id.btnSend);
        assertEquals(activity.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

        to.setText("refuse@example.com");
        Calendar now = Calendar.getInstance();
        // Picking today is refused, so a delivery date must lie after today.
        pickDate(save, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        click(save, R.id.btnSend);
        assertEquals(activity.getString(R.string.email_invalid_date), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isShowing());
        // A refused send keeps the dialog open and stores no record.
        assertTrue(records.isRecordEmpty("user-refuse@example.com"));

        click(save, R.id.ivBtnClose);
        assertFalse(save.isShowing());
        // Closing deletes the recorded WAV and still stores nothing.
        assertFalse(new File(wav).exists());
        assertTrue(records.isRecordEmpty("user-refuse@example.com"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void diaryShowsTheChosenDayRecordsAnEntryAndDownloadsARestoredRecord() throws Exception {
        startBackend();
        // The zip holds one voice.wav entry at the restored record's remote path; its bytes are
        // read back later from the unzipped file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(backendData, "files/restored-1.zip")))) {
            zip.putNextEntry(new ZipEntry("voice.wav"));
            zip.write("RIFF test".getBytes());
        }
        Calendar day = Calendar.getInstance();
        // Sets March 15 of last year at 10:11:12, leaving the milliseconds as they were.
        day.set(day.get(Calendar.YEAR) - 1, Calendar.MARCH, 15, 10, 11, 12);
        MainActivity activity = start("diary@example.com");
        restored("restored-1", "diary@example.com", day.getTime());
        GridView grid = openDiary(activity);

        // A new entry through the FAB is saved, uploaded and shown in today's grid.
        tapRecord(activity.findViewById(R.id.fab), false);
        record(activity);
        click(dialog(), R.id.btnSend);
        // The grid still shows today, so only the new entry appears in it.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertNotNull(((Record) grid.getAdapter().getItem(0)).getRemoteFilename());

        // The side calendar: the year opens the year list, then the year, month and day.
        View calendar = activity.findViewById(R.id.llCalendarContainer);
        // The header shows the current year, one above the chosen day's year; clicking it opens
        // the year list, where the earlier year is picked.
        clickText(calendar, String.valueOf(day.get(Calendar.YEAR) + 1));
        clickText(calendar, String.valueOf(day.get(Calendar.YEAR)));
        clickText(calendar, "MAR");
        clickText(calendar, "15");
        // Waits for the grid to reload for the chosen day and hold only the restored record.
        waitFor(() -> grid.getAdapter().getCount() == 1 && "restored-1".equals(((Record) grid.getAdapter().getItem(0)).getUid()));
        View cell = grid.getAdapter().getView(0, null, grid);
        // The title Audio_restored shows as "Audio", above the creation time on a 12-hour clock.
        assertEquals("Audio\n10:11:12 AM", ((TextView) cell.findViewById(R.id.tvDate)).getText().toString());

        // It has no local file: it is downloaded, unzipped to a .wav, kept on the record and played.
        cell.findViewById(R.id.llContainer).performClick();
        // Polled, since the player starts only after the download completes.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The unzipped file takes the uid plus .wav in the app's audio folder, not the entry's
        // name voice.wav.
        File wav = new File(Tools.getAppFolder(activity, "audio"), "restored-1.wav");
        assertEquals("RIFF test", new String(Files.readAllBytes(wav.toPath())));
        // The player gets its track list as a serializable extra, hence the unchecked cast; its
        // first track is the unzipped file, which the record now keeps as its local filename.
        assertEquals(wav.getPath(), ((ArrayList<AudioTrack>) started.getSerializableExtra("tracks")).get(0).getFilename());
        assertEquals(wav.getPath(), records.getRecordById("restored-1").getLocalFilename());
    }

    @Test
    public void offlineSavingAndDownloadingReportNoConnection() throws Exception {
        MainActivity activity = start("offline@example.com");
        restored("offline-1", "offline@example.com", new Date());
        GridView grid = openDiary(activity);
        // A null active network makes the app see no connection from here on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tapRecord(activity.findViewById(R.id.fab), false);
        String wav = record(activity);
        click(dialog(), R.id.btnSend);
        waitForToast(R.string.no_internet_connection);
        // Saved locally, not remotely.
        assertNull(records.getRecordsByDate("user-offline@example.com", new Date()).stream()
                .filter(r -> wav.equals(r.getLocalFilename())).findFirst().get().getRemoteFilename());

        // Cleared so the next check cannot match the toast from the failed send.
        ShadowToast.reset();
        // Both the restored record and the new local entry are dated today, so the grid is not
        // empty.
        waitFor(() -> grid.getAdapter().getCount() >= 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.llContainer).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // No player is started when the download cannot run.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
