/*
 * Checks the diary's two voice screens. The add button starts the recorder screen, whose finished
 * WAV file is checked field by field in its 44-byte header. Its result then makes the diary offer
 * a save dialog. Separately, a stored record's grid item opens the player screen. openDiary signs
 * in, grants the microphone permission before launch and switches to the diary tab.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.nineoldandroids.animation.ValueAnimator;
import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.dialogs.SaveDialog;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yelvoiceplayer.AudioPlayerActivity;
import com.zalratra.yelvoicerecorder.AudioRecorderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;

public class VoiceScreensTest extends AppTestBase {

    private MainActivity openDiary() {
        setUpUser("voice@example.com", "1234");
        shadowOf(DearFutureSelfApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = launch();
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_diary));
        idle();
        return activity;
    }

    @Test
    public void fabRecordsAWavFileThroughTheRecorderScreen() throws Exception {
        MainActivity activity = openDiary();
        // The recorder tab's pulse ended with its view when the diary replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After six seconds of simulated time, no nineoldandroids animation may still be counted
        // as running.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount());
        activity.findViewById(R.id.fab).performClick();
        idle();
        // Confirming the prompt the add button shows is what starts the recorder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AudioRecorderActivity.class.getName(), started.intent.getComponent().getClassName());
        // The diary starts the recorder with request code 100; the result is later delivered back
        // against the same intent.
        assertEquals(100, started.requestCode);

        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, started.intent).setup().get();
        // A real 300 ms pause lets some audio be captured before Done, so the data size checked
        // below is above zero.
        Thread.sleep(300);
        idle();
        recorder.findViewById(R.id.aar_done).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        File wav = new File(result.getStringExtra("filePath"));

        // RIFF stores its numbers little-endian. Bytes 4-7 hold the chunk size, 22-23 the channel
        // count, 24-27 the sample rate and 40-43 the data size.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            file.readFully(header.array());
        }
        assertEquals("RIFF", new String(header.array(), 0, 4));
        assertEquals("WAVE", new String(header.array(), 8, 4));
        // The RIFF size counts everything after its own first 8 bytes. A 1044-byte file must
        // therefore say 1036 here and 1000 in the data size.
        assertEquals(wav.length() - 8, header.getInt(4));
        // Two channels at 48000 Hz.
        assertEquals(2, header.getShort(22));
        assertEquals(48000, header.getInt(24));
        assertEquals(wav.length() - 44, header.getInt(40));
        assertTrue(header.getInt(40) > 0);

        // The diary reads the result as a new recording and offers to save it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        assertTrue(dialog() instanceof SaveDialog);
    }

    @Test
    public void diaryRecordOpensThePlayerOnIt() throws Exception {
        MainActivity activity = openDiary();
        File audio = new File(activity.getCacheDir(), "a.wav");
        audio.createNewFile();
        Record record = new Record("p1", "user-voice@example.com", new Date(), new Date(), "Audio_today", null,
                audio.getPath(), "voice@example.com", "s", "m", "Private", true);
        DearFutureSelfApplication.getInstance().getDatabase().getRecordDB().insertOrUpdate(record);
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_diary));
        idle();
        final GridView grid = activity.findViewById(R.id.gvRecords);
        // The adapter may not hold the record right after the tab opens, so the wait polls until
        // it holds exactly one item.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The click goes to a view the adapter builds for position 0, not to a child already in
        // the grid.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.llContainer).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, started).setup().get();
        // A non-null label view shows that the player's layout was inflated from the started
        // intent.
        assertTrue(player.findViewById(R.id.aar_label) != null);
    }
}
