/*
 * Exercises the time capsule tab against the local backend. Recordings are uploaded as zipped WAV
 * files through the app's form uploader and then stored in the record table, and Robolectric's
 * media player plays them. A custom Visualizer shadow supplies capture limits. signIn registers
 * the user and installs a media info provider whose length comes from trackLength, and the create
 * listener keeps the latest player shadow in player. Tests cover playback order with skipping and
 * a failed download, an unreadable local file, and adding and removing a favourite on the backend.
 */
package com.welvirex.dearfutureself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.welvirex.dearfutureself.activity.MainActivity;
import com.welvirex.dearfutureself.app.DearFutureSelfApplication;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.constants.API;
import com.welvirex.dearfutureself.fragments.TimeCapsuleFragment;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yellibbaselibrary.YELDataUploader;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Config(shadows = TimeCapsuleTest.VisualizerWithRange.class)
public class TimeCapsuleTest extends AppTestBase {

    /** Robolectric's Visualizer lacks the static capture limits that the visualizer library reads. */
    @Implements(Visualizer.class)
    public static class VisualizerWithRange extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // Minimum and maximum capture size, as the two-element array the platform method
            // returns.
            return new int[]{128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // The platform reports this rate in millihertz, so 20000 is 20 Hz.
            return 20000;
        }
    }

    private MainActivity activity;

    /**
     * The create listener overwrites this each time the app makes a new player, so after a skip it
     * refers to the new track's player.
     */
    private ShadowMediaPlayer player;

    /**
     * Read by the media info provider each time a data source is set, so changing it mid-test
     * affects only later sources. 60000 ms is a one-minute track, and any negative value makes the
     * provider return null.
     */
    private int trackLength = 60000;

    @Before
    public void signIn() throws Exception {
        startBackend();
        setUpUser("capsule@example.com", "1234");
        // Registers the same user on the backend under the user-prefixed id the record table is
        // queried with below.
        post("register_1.0.0.php", "email", "capsule@example.com", "userId", "user-capsule@example.com", "password", "1234");
        // A negative length stands for a file the player cannot read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> trackLength < 0 ? null : new ShadowMediaPlayer.MediaInfo(trackLength, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    /** Another user's public recording, uploaded to the backend stand-in as a zipped WAV; returns its URL. */
    private static String upload(String uid, String created) throws Exception {
        // Writes a zip holding one 44-byte WAV entry, the length of a bare WAV header. Each call
        // overwrites the same cache file.
        File zip = new File(DearFutureSelfApplication.getInstance().getCacheDir(), "track.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("track.wav"));
            out.write(new byte[44]);
        }
        // The label replaces dashes, spaces and colons with underscores: 2090-01-01 10:00:00
        // becomes Audio_2090_01_01_10_00_00.
        return post("uploader_1.0.1.php", "uid", uid, "userId", "user-other", "createdDate", created, "futureDate", created,
                "label", "Audio_" + created.replaceAll("[- :]", "_"), "toEmail", "", "Subject", "", "message", "",
                "privacy", "Public", "uploaded_file", zip.getPath());
    }

    /** Posts a form to the backend stand-in; the field "uploaded_file" is sent as that file. */
    private static String post(String script, String... fields) throws Exception {
        YELDataUploader form = new YELDataUploader(API.API_BASE_URL + script, "UTF-8", progress -> { });
        // fields must hold name-value pairs in order, an even count. Only the field named
        // uploaded_file becomes a file part, and every other pair is sent as a text field.
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i].equals("uploaded_file")) form.addFilePart(fields[i], new File(fields[i + 1]));
            else form.addFormField(fields[i], fields[i + 1]);
        }
        // The response lines are joined with no separator, so a one-line reply comes back
        // unchanged.
        return String.join("", form.finish());
    }

    /** Launches the app, lets its silent pull finish and opens the tab from the menu. */
    private void openTimeCapsule() throws Exception {
        activity = launch();
        // Polls the stored record count for the user instead of sleeping a fixed time.
        waitFor(() -> DearFutureSelfApplication.getInstance().getDatabase().getRecordDB()
                .getRecordCount("user-capsule@example.com") > 0);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_time_capsule));
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void waitForTrack(String label) throws Exception {
        // startsWith lets the weekday and time that follow the date in the label vary. Stop on the
        // button marks that playback has begun.
        waitFor(() -> text(R.id.tvLabel).startsWith(label) && text(R.id.tvPlay).equals("Stop"));
    }

    @Test
    public void playsTracksInTurnAndSkipsOneThatFailsToDownload() throws Exception {
        // Stored as the launch pull stores them; dated ahead, so the pull brings nothing else from the
        // shared backend, and the tab holds just these three.
        String[] uids = {"capsule-a", "capsule-b", "capsule-gone"};
        for (int i = 0; i < 3; i++) {
            // For i = 0, 1 and 2 this gives 2090-01-01, -02 and -03 at 10:00. The first label
            // checked is January 1, so the tab starts with the oldest.
            String created = "2090-01-0" + (i + 1) + " 10:00:00";
            String url = upload(uids[i], created);
            DearFutureSelfApplication.getInstance().getDatabase().getRecordDB().insertOrUpdate(new Record(uids[i],
                    "user-other", YELUtilsSQLite.SQLiteDateTimeToDate(created), YELUtilsSQLite.SQLiteDateTimeToDate(created),
                    "Audio_" + created.replaceAll("[- :]", "_"), url, "", "", "", "", "Public", true));
        }
        // Removing the third zip from the backend's files folder makes its download fail while its
        // record stays in the table.
        new File(backendData, "files/capsule-gone.zip").delete();
        openTimeCapsule();
        assertEquals("January 1, 2090\nSunday at 10:00 AM", text(R.id.tvLabel));
        assertEquals("Play", text(R.id.tvPlay));
        assertTrue(((LinearLayout) activity.findViewById(R.id.llAds)).getChildAt(0) instanceof AdView);

        click(R.id.playTrack);
        // The first press asks for the microphone permission with the fragment's request code
        // instead of playing.
        assertEquals(TimeCapsuleFragment.REQUEST_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A drawer item that opens a dialog meanwhile leaves the tab on screen to take the answer.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_about));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting the permission and then delivering the answer to the activity mimics the user
        // accepting the system prompt.
        activity.onRequestPermissionsResult(TimeCapsuleFragment.REQUEST_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The download's progress reaches the spinner before the file is unzipped and played.
        CircularProgressBar spinner = activity.findViewById(R.id.cpbPlayTrack);
        // Main-looper tasks run one at a time, with a short sleep when the queue is empty, for at
        // most 15 seconds. Stepping singly lets the spinner be caught visible before a later task
        // hides it.
        long end = System.currentTimeMillis() + 15000;
        while (spinner.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(spinner.getProgress() > 0);
        waitForTrack("January 1");
        assertTrue(new File(activity.getExternalFilesDir(null), "audio/capsule-a.wav").isFile());
        assertEquals("Playing", text(R.id.status));
        // Fixed-width HH:MM:SS strings order the same way as the times they show, so compareTo
        // works as a time comparison.
        waitFor(() -> text(R.id.timer).compareTo("00:00:50") < 0);

        ((SeekBar) activity.findViewById(R.id.sbVolume)).setProgress(90);
        // Progress 90 must give a volume near 0.5, so the bar's position is not passed straight
        // through as a fraction of full volume.
        assertEquals(0.5f, player.getLeftVolume(), 0.01f);
        // Mute sets the player to 0 and stores 0 as the default volume. The volume icon restores 1
        // and stores 100.
        click(R.id.ivMute);
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0, DearFutureSelfApplication.getInstance().getSettingsHelper().getDefaultVolume());
        click(R.id.ivVolume);
        assertEquals(1f, player.getLeftVolume(), 0f);
        assertEquals(100, DearFutureSelfApplication.getInstance().getSettingsHelper().getDefaultVolume());

        click(R.id.playTrack);
        assertEquals("Play", text(R.id.tvPlay));
        assertFalse(player.isReallyPlaying());

        // Kept before the skip, because the skip makes a new player and the listener then
        // overwrites player.
        ShadowMediaPlayer first = player;
        click(R.id.skipNext);
        waitForTrack("January 2");
        // END is the state after release, so the old player must be released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        click(R.id.skipPrevious);
        waitForTrack("January 1");
        // Back from the first track wraps to the last, whose file the backend lacks: the error is
        // shown and the player moves on backwards.
        trackLength = 5000;
        // The shorter length applies to players created from here on, so the track reached next
        // ends after five seconds and its hand-on can be awaited.
        click(R.id.skipPrevious);
        waitForTrack("January 2");
        assertEquals(activity.getString(R.string.problem_when_playing_message), ShadowToast.getTextOfLatestToast());
        // At its end the track hands on in the same direction.
        waitForTrack("January 1");
    }

    @Test
    public void aTrackOnTheDeviceThatCannotBeReadShowsTheErrorOnce() throws Exception {
        Date created = YELUtilsSQLite.SQLiteDateTimeToDate("2090-02-01 10:00:00");
        DearFutureSelfApplication app = DearFutureSelfApplication.getInstance();
        app.getDatabase().getRecordDB().insertOrUpdate(new Record("capsule-cut", "user-other", created, created,
                "Audio_2090_02_01_10_00_00", API.API_BASE_URL + "files/capsule-cut.zip", "", "", "", "", "Public", true));
        // A 10-byte file named after the record's uid is written into the app's audio folder.
        Files.write(new File(Tools.getAppFolder(app, "audio"), "capsule-cut.wav").toPath(), new byte[10]);
        trackLength = -1;
        openTimeCapsule();
        // Before any play, the timer shows zero for the track whose length could not be read.
        assertEquals("00:00:00", text(R.id.timer));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.playTrack);
        assertEquals("Play", text(R.id.tvPlay));
        // Exactly one toast after the failed play, so the error is not repeated.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void heartAddsAndRemovesThisUsersFavouriteOnTheBackend() throws Exception {
        // The oldest public recording on the backend, so the launch pull stores it first.
        upload("capsule-fav", "2001-01-01 10:00:00");
        openTimeCapsule();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.playTrack);
        waitFor(() -> activity.findViewById(R.id.llFavorite).getVisibility() == View.VISIBLE);
        // With no favourites yet, the count field shows a prompt instead of 0.
        assertEquals("Be the first to favourite this", text(R.id.tvFavoriteCount));

        File favourites = new File(backendData, "favourites.tsv");
        click(R.id.llFavorite);
        assertEquals("1", text(R.id.tvFavoriteCount));
        // Each favourite is stored as a tab-separated userId and uid line. The wait allows the
        // request to reach the backend after the on-screen count has already changed.
        waitFor(() -> favourites.isFile() && Files.readString(favourites.toPath()).contains("user-capsule@example.com\tcapsule-fav\n"));
        click(R.id.llFavorite);
        // Removing it restores the prompt at once; the line leaves the file only after the request
        // completes, hence the second wait.
        assertEquals("Be the first to favourite this", text(R.id.tvFavoriteCount));
        waitFor(() -> !Files.readString(favourites.toPath()).contains("\tcapsule-fav\n"));
    }
}
