/*
 * Plays the signed-in user's stored audio records one at a time, with play/stop, previous/next,
 * volume and mute controls, a wave visualizer, a countdown timer and a favorite counter. The
 * selected track index is kept in the settings helper, and the label, download, playback and
 * callback code each read it back from there, so callbacks for a track that is no longer selected
 * change nothing on screen. Starting playback looks for a local .wav named after the record's
 * remote file; if it is missing, a download is queued and playback begins when that download
 * finishes, otherwise the neighbouring tracks are prefetched, a fresh MediaPlayer is built, the
 * visualizer is linked and a per-second timer starts. With autoplay on, completion or failure
 * clicks the skip button for the last chosen direction, limited by a count of failures in a row.
 * Setup in onActivityCreated finds the views and reads the track count before the buttons and
 * display are prepared.
 */
package com.welvirex.dearfutureself.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cleveroad.audiovisualization.DbmHandler;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.cleveroad.audiovisualization.VisualizerDbmHandler;
import com.google.android.gms.ads.LoadAdError;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.welvirex.dearfutureself.R;
import com.welvirex.dearfutureself.api.models.RecordInfoModel;
import com.welvirex.dearfutureself.classes.Animation;
import com.welvirex.dearfutureself.classes.Tools;
import com.welvirex.dearfutureself.enumerations.PlayDirection;
import com.welvirex.dearfutureself.interfaces.OnAudioFileDownloadListener;
import com.welvirex.dearfutureself.interfaces.OnRemoveFavoriteListener;
import com.welvirex.dearfutureself.interfaces.OnRequestInformationListener;
import com.welvirex.dearfutureself.interfaces.OnUpdateFavoriteListener;
import com.welvirex.dearfutureself.models.AudioRecord;
import com.welvirex.dearfutureself.models.Record;
import com.zalratra.yelvoiceplayer.AudioRecorderUtils;
import com.zalratra.yelvoicerecorder.classes.SharedPreferencesHelper;
import com.zalratra.yelvoiceplayer.model.AudioTrack;
import com.zalratra.yourelinkapplication.interfaces.YELOnAdMobBanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import omrecorder.AudioChunk;
import omrecorder.PullTransport;

/**
 * Acts as the completion listener for each MediaPlayer it creates; the audio-chunk callback from
 * PullTransport has an empty body.
 */
public class TimeCapsuleFragment extends DearFutureSelfFragment implements PullTransport.OnAudioChunkPulledListener, MediaPlayer.OnCompletionListener {

    public final static int REQ_CODE = 130;

    /**
     * Request code sent with the RECORD_AUDIO request in startPlaying and matched in
     * onRequestPermissionsResult.
     */
    public final static int REQUEST_AUDIO = 1883;

    private SeekBar sbVolume;

    private ImageView ivMute;

    private ImageView ivVolume;

    private TextView statusView;

    private TextView timerView;

    private TextView tvFavoriteCount;

    private TextView tvLabel;

    private TextView tvPrev;

    private TextView tvPlay;

    private TextView tvNext;

    private CircularProgressBar cpbPlayTrack;

    private GLAudioVisualizationView visualizerView;

    /**
     * A new player is created for each track in startPlaying; stopPlaying only stops and resets
     * it, and it is released before being replaced and in onDestroy.
     */
    private MediaPlayer player;

    private ImageButton skipPrevious;

    private ImageButton playTrack;

    private ImageButton skipNext;

    private RelativeLayout contentLayout;

    private LinearLayout llFavorite;

    /**
     * Calls updateTimer each second while a track plays; startTimer cancels any existing timer
     * first, so at most one runs.
     */
    private Timer timer;

    /**
     * Set true in initializeVariables; when true, initializeDisplay keeps the screen on while this
     * fragment is shown.
     */
    private boolean mKeepDisplayOn;

    /**
     * Set true in initializeVariables; when true, completion and failures move on by clicking the
     * skip button that matches mPlayDirection.
     */
    private boolean mAutoPlay;

    // Playback failures since the last track that started; autoplay stops skipping at mTrackSize.
    private int mFailedInRow;

    /**
     * Set by the skip buttons and starts as NEXT; autoplay reuses it to keep going the same way.
     */
    private PlayDirection mPlayDirection;

    /**
     * View of the last pressed button; onRequestPermissionsResult passes it to playTrack to retry
     * once permission is granted.
     */
    private View mPlayTrackView;

    /**
     * Count of the user's records, read once at setup; it bounds the index wrap in the skip
     * methods, the neighbour prefetch and the failure streak.
     */
    private int mTrackSize;

    /**
     * Https URLs with a download in flight; a URL listed here is not requested again until its
     * callback removes it.
     */
    private ArrayList<String> downloadQueue;

    private ImageView ivFavorite;

    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_capsule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize(savedInstanceState);
    }

    /**
     * Setting the progress fires the seek bar listener, which applies the restored level to any
     * existing player; exceptions such as views not yet found are swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            visualizerView.onResume();
            sbVolume.setProgress(getSettingsHelper().getDefaultVolume());
        } catch (Exception e) {
        }
    }

    /**
     * Playback always stops when the fragment pauses, and the slider level is saved so onResume
     * can restore it.
     */
    @Override
    public void onPause() {
        stopPlaying();
        try {
            visualizerView.onPause();
            getSettingsHelper().setDefaultVolume(sbVolume.getProgress());
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * The player is released only here and in startPlaying; stopPlaying releases the visualizer as
     * well, and it is released again here.
     */
    @Override
    public void onDestroy() {
        stopPlaying();
        try {
            visualizerView.release();
            if (player != null) player.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clicking the skip button runs the full click path, which sets mPlayDirection and advances
     * the stored index, so autoplay continues in the same direction.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
        if (mAutoPlay) {
            if (mPlayDirection == PlayDirection.NEXT) {
                skipNext.performClick();
            } else {
                skipPrevious.performClick();
            }
        }
    }

    // Maps a 0..100 slider value onto a logarithmic volume scale.
    private float converVolume(int value) {
        // Computes 1 - ln(100 - v) / ln(100): v = 0 gives 0, v = 50 gives 1 - 3.912/4.605 ≈ 0.15,
        // and v = 90 gives 1 - 2.303/4.605 = 0.5, so the lower part of the slider stays quiet and
        // the top end rises fast.
        float volume = (float) (1 - (Math.log(100 - value) / Math.log(100)));
        // At v = 100, ln(0) is negative infinity, so volume becomes positive infinity; recomputing
        // with ln(1) = 0 gives 1, the full MediaPlayer volume.
        if (Float.isInfinite(volume)) {
            float newValue = 1;
            volume = (float) (1 - (Math.log(newValue) / Math.log(100)));
        }
        // Values above 100 take the log of a negative number and produce NaN, which is mapped to
        // silence.
        if (Float.isNaN(volume)) {
            volume = 0;
        }
        return volume;
    }

    /**
     * Stops when a track is playing and starts the selected one otherwise; while a download is
     * pending nothing plays, so a second press reaches downloadAudioFile again and the queue turns
     * it away.
     */
    public void togglePlaying(View view) {
        if (isPlaying()) {
            stopPlaying();
            AudioRecorderUtils.wait(100, new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            startPlaying();
            AudioRecorderUtils.wait(100, new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Looks the record up by the signed-in user's ID and its position, which the skip methods keep
     * between 0 and mTrackSize - 1; returns null when there is no record at that position, and
     * every caller then treats the track as missing.
     */
    private AudioRecord getAudioRecord(int index) {
        Record record = getDatabase().getRecordDB().getRecordByIndex(getUserHelper().getUser().getUserID(), index);
        AudioRecord audioRecord = null;
        if (record != null) {
            String filename = record.getRemoteFilename();
            String label = record.getLabel();
            Date date = record.getDate();
            AudioTrack audioTrack = new AudioTrack(filename, label, date);
            audioRecord = new AudioRecord(audioTrack, record);
        }
        return audioRecord;
    }

    /**
     * Returns "" when there is no record at index.
     */
    private String translateLabel(int index) {
        String result = "";
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            return result;
        }
        String label = audioRecord.getAudioTrack().getLabel();
        try {
            // Parsing depends on fixed positions: a four-digit year at characters 6–9, then
            // two-digit month, day, hour, minute and second at 11–12, 14–15, 17–18, 20–21 and
            // 23–24; a shorter label or non-digits throws and falls back to the raw label.
            String yyyy = label.substring(6, 10);
            String mm = label.substring(11, 13);
            String dd = label.substring(14, 16);
            String HH = label.substring(17, 19);
            String MM = label.substring(20, 22);
            String ss = label.substring(23, 25);
            int iYYYY = Integer.valueOf(yyyy);
            int iMM = Integer.valueOf(mm);
            int iDD = Integer.valueOf(dd);
            int iHH = Integer.valueOf(HH);
            int iMM2 = Integer.valueOf(MM);
            int iSS = Integer.valueOf(ss);
            // Calendar months are zero-based, so "03" becomes 2.
            iMM = iMM - 1;
            // Fields not set below, such as milliseconds, keep the values of the current instant
            // in the default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, iYYYY);
            calendar.set(Calendar.MONTH, iMM);
            calendar.set(Calendar.DAY_OF_MONTH, iDD);
            calendar.set(Calendar.HOUR_OF_DAY, iHH);
            calendar.set(Calendar.MINUTE, iMM2);
            calendar.set(Calendar.SECOND, iSS);
            // The result has two lines, the long month with day and year over the weekday and
            // 12-hour time, formatted in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("EEEE 'at' hh:mm a");
            result = dateFormat.format(calendar.getTime()) + "\n" + timeFormat.format(calendar.getTime());
        } catch (Exception error) {
            result = label;
        }
        return result;
    }

    /**
     * The new index is stored before anything else because startPlaying and the download and info
     * callbacks read it back from settings; with 3 tracks, index 2 becomes 3, which exceeds 2 and
     * wraps to 0.
     */
    public void playNextTrack(View view) {
        int index = getSettingsHelper().getDefaultTrackIndex();
        index++;
        if (index > mTrackSize - 1) {
            index = 0;
        }
        getSettingsHelper().setDefaultTrackIndex(index);
        tvLabel.setText(translateLabel(index));
        if (isPlaying()) {
            stopPlaying();
        }
        startPlaying();
    }

    /**
     * With 3 tracks, index 0 becomes -1 and wraps to 2.
     */
    public void playPreviousTrack(View view) {
        int index = getSettingsHelper().getDefaultTrackIndex();
        index--;
        if (index < 0) {
            index = mTrackSize - 1;
        }
        getSettingsHelper().setDefaultTrackIndex(index);
        tvLabel.setText(translateLabel(index));
        if (isPlaying()) {
            stopPlaying();
        }
        startPlaying();
    }

    public void playTrack(View view) {
        togglePlaying(view);
    }

    /**
     * Returns false when there is no record at index.
     */
    private boolean isLocalAudioExistByIndex(int index) {
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            return false;
        }
        return isLocalAudioExist(audioRecord.getAudioTrack().getFilename().replace("http://", "https://"));
    }

    /**
     * Keeps only the last path segment of the URL, places it in the app's audio folder, and turns
     * ".zip" into ".wav" anywhere in the path: ".../abc.zip" becomes "<audio folder>/abc.wav", so
     * the URL's scheme does not affect the result.
     */
    private boolean isLocalAudioExist(String remoteURLFilename) {
        File file = new File(remoteURLFilename);
        String unzipFilename = Tools.getAppFolder(getActivity(), "audio").getPath() + "/" + file.getName();
        unzipFilename = unzipFilename.replace(".zip", ".wav");
        file = new File(unzipFilename);
        return file.exists();
    }

    /**
     * Returns "" when there is no record; opening that path in startPlaying throws, and the call
     * ends in its failure branch.
     */
    private String getLocalAudioFilenameByIndex(int index) {
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            return "";
        }
        return getLocalAudioFilename(audioRecord.getAudioTrack().getFilename().replace("http://", "https://"));
    }

    /**
     * Builds the same path as isLocalAudioExist without checking that the file exists; the two
     * must stay in step because one decides whether a download is needed and the other names the
     * file that gets opened.
     */
    private String getLocalAudioFilename(String remoteURLFilename) {
        File file = new File(remoteURLFilename);
        String unzipFilename = Tools.getAppFolder(getActivity(), "audio").getPath() + "/" + file.getName();
        unzipFilename = unzipFilename.replace(".zip", ".wav");
        return unzipFilename;
    }

    /**
     * The visibility guard means repeated progress callbacks switch the controls only once, while
     * the loading text is set on every call.
     */
    private void setNotReady() {
        if (cpbPlayTrack.getVisibility() != View.VISIBLE) {
            cpbPlayTrack.setVisibility(View.VISIBLE);
            playTrack.setVisibility(View.GONE);
            skipPrevious.setVisibility(View.GONE);
            skipNext.setVisibility(View.GONE);
            tvPrev.setVisibility(View.GONE);
            tvNext.setVisibility(View.GONE);
        }
        tvPlay.setText(getString(R.string.audio_Loading));
    }

    /**
     * Brings back the controls that setNotReady hid and restores the play label.
     */
    private void setReady() {
        cpbPlayTrack.setVisibility(View.GONE);
        playTrack.setVisibility(View.VISIBLE);
        tvPlay.setText(getString(R.string.audio_play));
        skipPrevious.setVisibility(View.VISIBLE);
        skipNext.setVisibility(View.VISIBLE);
        tvPrev.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
    }

    /**
     * With no record at index, a toast is shown and no download starts.
     */
    private void downloadAudioFileByIndex(int index) {
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            Toast.makeText(getActivity(), getString(R.string.no_message_to_play), Toast.LENGTH_SHORT).show();
            return;
        }
        // Http is rewritten to https so that queue entries and the comparisons in the callbacks
        // all use one form of each URL.
        downloadAudioFile(audioRecord.getAudioTrack().getFilename().replace("http://", "https://"));
    }

    private void downloadAudioFile(final String remoteURLFilename) {
        // Check if remoteURLFilename in Download queue, if yes, no more download request this file.
        int i = downloadQueue.indexOf(remoteURLFilename);
        if (i >= 0) {
            return;
        }
        // Add remoteURLFilename to Download queue.
        downloadQueue.add(remoteURLFilename);
        cpbPlayTrack.setProgress(0);
        getController().downloadAudioFile(getActivity(), remoteURLFilename, new OnAudioFileDownloadListener() {
            @Override
            public void onSuccessful(String filename) {
                // If index still is the same when request download.
                int index = getSettingsHelper().getDefaultTrackIndex();
                // The finished URL is compared with the URL of the track selected now; prefetches
                // of neighbouring tracks finish quietly, while the selected track switches the
                // controls back and starts playing.
                AudioRecord audioRecord = getAudioRecord(index);
                if (audioRecord == null) {
                    return;
                }
                String _remoteURLFilename = audioRecord.getAudioTrack().getFilename().replace("http://", "https://");
                if (remoteURLFilename.equals(_remoteURLFilename)) {
                    setReady();
                    startPlaying();
                }
                downloadQueue.remove(downloadQueue.indexOf(remoteURLFilename));
            }

            @Override
            public void onDownloadProgress(int progress) {
                // If index still is the same when request download.
                int index = getSettingsHelper().getDefaultTrackIndex();
                AudioRecord audioRecord = getAudioRecord(index);
                if (audioRecord == null) {
                    return;
                }
                String _remoteURLFilename = audioRecord.getAudioTrack().getFilename().replace("http://", "https://");
                // Progress of neighbour prefetches is not shown; only the selected track's
                // download hides the controls and fills the ring.
                if (remoteURLFilename.equals(_remoteURLFilename)) {
                    setNotReady();
                    cpbPlayTrack.setProgress(progress);
                }
            }

            @Override
            public void onUnzippingProgress(int progress) {
            }

            @Override
            public void onError(String errorMessage) {
                // Remove remoteURLFilename from Download Queue.
                downloadQueue.remove(downloadQueue.indexOf(remoteURLFilename));
                // The toast appears for every failed download, including neighbour prefetches.
                Toast.makeText(getActivity(), getString(R.string.problem_when_playing_message), Toast.LENGTH_SHORT).show();
                // If index still is the same when request download.
                int index = getSettingsHelper().getDefaultTrackIndex();
                AudioRecord audioRecord = getAudioRecord(index);
                if (audioRecord == null) {
                    return;
                }
                String _remoteURLFilename = audioRecord.getAudioTrack().getFilename().replace("http://", "https://");
                // A failed download of the selected track resets the timer and, with autoplay on,
                // skips past it in the last direction, until every track has failed in a row.
                if (remoteURLFilename.equals(_remoteURLFilename)) {
                    setReady();
                    timerView.setText("00:00:00");
                    // With 3 tracks and autoplay on, the first failure makes the streak 1 and
                    // skips, the second makes it 2 and skips, and the third makes it 3, which is
                    // not below 3, so skipping stops.
                    if (mAutoPlay && ++mFailedInRow < mTrackSize) {
                        if (mPlayDirection == PlayDirection.NEXT) {
                            skipNext.performClick();
                        } else {
                            skipPrevious.performClick();
                        }
                    }
                }
            }
        });
    }

    /**
     * Used only in initializeDisplay, to show a downloaded track's length before it plays.
     */
    private int getAudioDurationInSeconds(File audioFile) {
        Uri uri = Uri.parse(audioFile.getAbsolutePath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // Release is declared to throw IOException, which is ignored here; the duration string
            // has already been read.
            retriever.release();
        } catch (IOException e) {
        }
        // A file with no readable duration, such as a truncated download, counts as 0.
        int timeInMillisec = time == null ? 0 : Integer.parseInt(time);
        // Integer division truncates: 61999 ms gives 61 seconds.
        return timeInMillisec / 1000;
    }

    /**
     * Steps run in this order: permission check, local file check, neighbour prefetch, opening the
     * file, stopping the old player, a new player with the slider volume, display update,
     * visualizer link, prepare and start, streak reset, timer, and info request.
     */
    private void startPlaying() {
        // Playback needs RECORD_AUDIO; without it the request is made and this call ends, and
        // onRequestPermissionsResult tries again once permission is granted.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            return;
        }
        try {
            int index = getSettingsHelper().getDefaultTrackIndex();
            // Check LocalAudio file.
            if (!isLocalAudioExistByIndex(index)) {
                downloadAudioFileByIndex(index);
                return;// Nothing to play until the download finishes.
            }
            // If next track is not exist, download it.
            index++;
            // After index++ this is the next track; it is prefetched while it is a track, and
            // there is no wrap to index 0.
            if (index < mTrackSize) {
                // With 5 tracks and current index 2, index 3 is checked here and index 1 below; at
                // current index 4 only index 3 is checked, because 5 is not below 5.
                if (!isLocalAudioExistByIndex(index)) {
                    downloadAudioFileByIndex(index);
                }
            }
            // If previous track is not exist, download it.
            index = index - 2;
            // Here index is the current track minus one; indexes 0 and above are prefetched, with
            // no wrap to the last track.
            if (index >= 0) {
                if (!isLocalAudioExistByIndex(index)) {
                    downloadAudioFileByIndex(index);
                }
            }
            // Read again from settings because index was used as a scratch value for the
            // neighbours above.
            index = getSettingsHelper().getDefaultTrackIndex();
            String localFilename = getLocalAudioFilenameByIndex(index);
            File file = new File(localFilename);
            // A missing file throws here and lands in the catch branch before the current player
            // is touched.
            final FileInputStream inputStream = new FileInputStream(file);
            // Any earlier player is stopped and released, and the visualizer released, before a
            // new player is created; the visualizer is linked again below.
            stopPlaying();
            // The old player has already been stopped and reset by stopPlaying, so it is only
            // released here.
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(inputStream.getFD());
            // The player keeps its own copy of the descriptor.
            inputStream.close();
            // Uses the same curve as the seek bar listener, so the slider and the player agree
            // from the start.
            float volume = converVolume(sbVolume.getProgress());
            player.setVolume(volume, volume);
            timerView.setText("00:00:00");
            // Update display
            statusView.setText(R.string.aar_playing);
            statusView.setVisibility(View.VISIBLE);
            playTrack.setImageResource(R.drawable.aar_ic_stop);
            tvPlay.setText("Stop");
            // Link visualizerView
            VisualizerDbmHandler dbmHandler = DbmHandler.Factory.newVisualizerHandler(getActivity(), player);
            visualizerView.linkTo(dbmHandler);
            // The completion listener is set in a task posted to the visualizer view's queue, so
            // it runs on the UI thread after this method has returned.
            visualizerView.post(new Runnable() {
                @Override
                public void run() {
                    player.setOnCompletionListener(TimeCapsuleFragment.this);
                }
            });
            // Bottom bar display.
            tvFavoriteCount.setText(String.valueOf(0));
            // The favorite bar stays hidden until requestInformation answers for this same index.
            llFavorite.setVisibility(View.GONE);
            // Player start
            player.prepare();
            player.start();
            // A track that starts ends the failure streak.
            mFailedInRow = 0;
            startTimer();

            // Request information.
            requestInformation(index);

        } catch (Exception error) {
            // Any failure, such as a missing file or a prepare error, shows a toast and, with
            // autoplay on, moves on in the last direction instead of stopping the run, until
            // every track has failed in a row.
            Toast.makeText(getActivity(), getString(R.string.problem_when_playing_message), Toast.LENGTH_SHORT).show();
            if (mAutoPlay && ++mFailedInRow < mTrackSize) {
                if (mPlayDirection == PlayDirection.NEXT) {
                    skipNext.performClick();
                } else {
                    skipPrevious.performClick();
                }
            }
        }
    }

    /**
     * Runs before every new start and on pause and destroy; the player is only stopped and reset,
     * and an IllegalStateException from stopping a player that was never prepared is ignored.
     */
    private void stopPlaying() {
        // Update visual display
        statusView.setText("");
        statusView.setVisibility(View.INVISIBLE);
        playTrack.setImageResource(R.drawable.aar_ic_play);
        tvPlay.setText("Play");
        visualizerView.stopRendering();
        visualizerView.release();
        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception error) {
            }
        }
        // Stopping the timer leaves timerView showing the last remaining time until something
        // resets it.
        stopTimer();

    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in some states, such as after release;
     * any exception counts as not playing.
     */
    private boolean isPlaying() {
        try {
            if (player != null && player.isPlaying()) {
                return true;
            }
        } catch (Exception error) {
        }
        return false;
    }

    /**
     * The first tick runs at once, then every 1000 ms at a fixed rate.
     */
    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so the view update is posted to the UI thread;
     * the isPlaying check there skips ticks that arrive after a stop.
     */
    private void updateTimer() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    // Shows the time left: duration 125000 ms and position 5500 ms give 119500 /
                    // 1000 = 119 seconds.
                    int time = (player.getDuration() - player.getCurrentPosition()) / 1000;
                    timerView.setText(AudioRecorderUtils.formatSeconds(time));
                }
            }
        });
    }

    /**
     * Fetches favorite info for the record at index and wires up the favorite bar; replies for an
     * index that is no longer selected are dropped.
     */
    private void requestInformation(final int index) {
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            return;
        }
        // Get Uid
        final String Uid = audioRecord.getRecord().getUid();
        // Get UserID
        String UserID = getUserHelper().getUser().getUserID();
        getController().requestInformation(getContext(), UserID, Uid, new OnRequestInformationListener() {
            // A total of zero shows an invitation string as HTML in place of the number; the icon
            // tint shows whether the user has marked the record as a favorite.
            private void updateFavoriteDisplay(final RecordInfoModel recordInfo) {
                String strCount = String.valueOf(recordInfo.favoriteTotal);
                if (recordInfo.favoriteTotal == 0) {
                    String msg = getString(R.string.time_capsule_be_the_first);
                    Tools.SetTextHTML( tvFavoriteCount, msg);
                } else {
                    tvFavoriteCount.setText(strCount);
                }
                if (recordInfo.isFavoriteSelected()) {
                    ivFavorite.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_favorite));
                } else {
                    ivFavorite.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_white));
                }
                llFavorite.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccessful(final RecordInfoModel recordInfo) {
                if (index == getSettingsHelper().getDefaultTrackIndex()) {
                    updateFavoriteDisplay(recordInfo);
                    // The click changes the local total and flag at once and sends the matching
                    // request: total 4 and not selected becomes 5, sends updateFavorite and sets
                    // the flag to 1.
                    Animation.buttonClick(llFavorite, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (recordInfo.isFavoriteSelected()) {
                                recordInfo.favoriteTotal--;
                                removeFavorite(index);
                            } else {
                                recordInfo.favoriteTotal++;
                                updateFavorite(index);
                            }
                            // The flag is flipped only after the request is chosen, so the branch
                            // above sees the state from before the click.
                            if (!recordInfo.isFavoriteSelected()) {
                                recordInfo.setFavoriteSelected(1);
                            } else {
                                recordInfo.setFavoriteSelected(0);
                            }
                            updateFavoriteDisplay(recordInfo);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String Error) {
                Toast.makeText(getActivity(), Error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends an add-favorite request for the record at index; a successful reply changes nothing
     * here because the click handler has already adjusted the count, and a failure only shows its
     * message.
     */
    private void updateFavorite(int index) {
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            return;
        }
        // Get Uid
        String Uid = audioRecord.getRecord().getUid();
        // Get UserID
        String UserID = getUserHelper().getUser().getUserID();
        getController().updateFavorite(getContext(), UserID, Uid, new OnUpdateFavoriteListener() {
            @Override
            public void onSuccessful(RecordInfoModel recordInfo) {
                int index = getSettingsHelper().getDefaultTrackIndex();
            }

            @Override
            public void onFailed(String Error) {
                Toast.makeText(getActivity(), Error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends a remove-favorite request for the record at index; like updateFavorite, only a failure
     * has a visible effect, as a toast.
     */
    private void removeFavorite(int index) {
        AudioRecord audioRecord = getAudioRecord(index);
        if (audioRecord == null) {
            return;
        }
        // Get Uid
        String Uid = audioRecord.getRecord().getUid();
        // Get UserID
        String UserID = getUserHelper().getUser().getUserID();
        getController().removeFavorite(getContext(), UserID, Uid, new OnRemoveFavoriteListener() {
            @Override
            public void onSuccessful(RecordInfoModel recordInfo) {
                int index = getSettingsHelper().getDefaultTrackIndex();
            }

            @Override
            public void onFailed(String Error) {
                Toast.makeText(getActivity(), Error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAudioChunkPulled(AudioChunk audioChunk) {
    }

    private SharedPreferencesHelper getHelper() {
        return sharedPreferencesHelper;
    }

    /**
     * Must run first in initialize, because every later step uses the views found here and
     * mTrackSize.
     */
    private void initializeVariables() {
        mAutoPlay = true;
        mKeepDisplayOn = true;
        mPlayDirection = PlayDirection.NEXT;
        // Counted once; records added later are not reached by the skip and prefetch bounds until
        // the fragment is set up again.
        mTrackSize = getDatabase().getRecordDB().getRecordCount(getUserHelper().getUser().getUserID());
        downloadQueue = new ArrayList<>();
        sharedPreferencesHelper = new SharedPreferencesHelper(getActivity());
        contentLayout = getView().findViewById(R.id.content);
        statusView = getView().findViewById(R.id.status);
        timerView = getView().findViewById(R.id.timer);
        skipPrevious = getView().findViewById(R.id.skipPrevious);
        playTrack = getView().findViewById(R.id.playTrack);
        skipNext = getView().findViewById(R.id.skipNext);
        ivMute = getView().findViewById(R.id.ivMute);
        ivVolume = getView().findViewById(R.id.ivVolume);
        sbVolume = getView().findViewById(R.id.sbVolume);
        tvLabel = getView().findViewById(R.id.tvLabel);
        tvPrev = getView().findViewById(R.id.tvPrev);
        tvPlay = getView().findViewById(R.id.tvPlay);
        tvNext = getView().findViewById(R.id.tvNext);
        cpbPlayTrack = getView().findViewById(R.id.cpbPlayTrack);
        llFavorite = getView().findViewById(R.id.llFavorite);
        tvFavoriteCount = getView().findViewById(R.id.tvFavoriteCount);
        ivFavorite = getView().findViewById(R.id.ivFavorite);
        LinearLayout llAds = getView().findViewById(R.id.llAds);
        // The banner listener's methods are all empty, so ad events never affect the player.
        getAdMobController().detachBanner();
        getAdMobController().showBanner(llAds, new YELOnAdMobBanner() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Applies the theme background to the content and a darker shade of the main light color to
     * the action bar; the cast requires the host to be an AppCompatActivity with a support action
     * bar.
     */
    private void updateDisplayTheme() {
        // set background
        getThemeHelper().setBackgroundTheme(contentLayout);
        // set actionbar
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(AudioRecorderUtils.getDarkerColor(getThemeHelper().getMainLightColor())));

    }

    /**
     * Builds the visualizer, colors the controls for contrast, hides the skip controls when there
     * is a single track, and shows the selected track's label and length.
     */
    private void initializeDisplay() {
        if (mKeepDisplayOn) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        visualizerView = new GLAudioVisualizationView.Builder(getActivity())
                .setLayersCount(1)
                .setWavesCount(6)
                .setWavesHeight(R.dimen.aar_wave_height)
                .setWavesFooterHeight(R.dimen.aar_footer_height)
                .setBubblesPerLayer(20)
                .setBubblesSize(R.dimen.aar_bubble_size)
                .setBubblesRandomizeSize(true)
                .setBackgroundColor(AudioRecorderUtils.getDarkerColor(getThemeHelper().getMainLightColor()))
                .setLayerColors(new int[]{getThemeHelper().getMainLightColor()})
                .build();
        contentLayout.setBackgroundColor(AudioRecorderUtils.getDarkerColor(getThemeHelper().getMainLightColor()));

        // Added at index 0 so it is drawn first, beneath the other children of the content layout.
        contentLayout.addView(visualizerView, 0);
        // A bright main color gets black controls and any other color gets white ones, for
        // contrast against the darker background set above.
        if (AudioRecorderUtils.isBrightColor(getThemeHelper().getMainLightColor())) {
            ContextCompat.getDrawable(getActivity(), R.drawable.aar_ic_clear)
                    .setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            ContextCompat.getDrawable(getActivity(), R.drawable.aar_ic_check)
                    .setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            statusView.setTextColor(Color.BLACK);
            timerView.setTextColor(Color.BLACK);
            skipPrevious.setColorFilter(Color.BLACK);
            playTrack.setColorFilter(Color.BLACK);
            skipNext.setColorFilter(Color.BLACK);
            ivMute.setColorFilter(Color.BLACK);
            ivVolume.setColorFilter(Color.BLACK);
            sbVolume.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            sbVolume.getThumb().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            tvLabel.setTextColor(Color.BLACK);
            tvPrev.setTextColor(Color.BLACK);
            tvPlay.setTextColor(Color.BLACK);
            tvNext.setTextColor(Color.BLACK);
            // With only one track there is nothing to skip to.
            if (mTrackSize == 1) {
                tvPrev.setVisibility(View.GONE);
                tvNext.setVisibility(View.GONE);
                skipPrevious.setVisibility(View.GONE);
                skipNext.setVisibility(View.GONE);
            }
        } else {
            statusView.setTextColor(Color.WHITE);
            timerView.setTextColor(Color.WHITE);
            skipPrevious.setColorFilter(Color.WHITE);
            playTrack.setColorFilter(Color.WHITE);
            skipNext.setColorFilter(Color.WHITE);
            ivMute.setColorFilter(Color.WHITE);
            ivVolume.setColorFilter(Color.WHITE);
            sbVolume.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            sbVolume.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            tvLabel.setTextColor(Color.WHITE);
            tvPrev.setTextColor(Color.WHITE);
            tvPlay.setTextColor(Color.WHITE);
            tvNext.setTextColor(Color.WHITE);
            if (mTrackSize == 1) {
                tvPrev.setVisibility(View.GONE);
                tvNext.setVisibility(View.GONE);
                skipPrevious.setVisibility(View.GONE);
                skipNext.setVisibility(View.GONE);
            }
        }
        // When there are tracks, the label and timer follow the stored index; the length is read
        // from the local file if it has been downloaded, and zeros are shown otherwise until
        // playback starts.
        if (mTrackSize > 0) {
            int index = getSettingsHelper().getDefaultTrackIndex();
            tvLabel.setText(translateLabel(index));
            if (isLocalAudioExistByIndex(index)) {
                String localFilename = getLocalAudioFilenameByIndex(index);
                File file = new File(localFilename);
                timerView.setText(AudioRecorderUtils.formatSeconds(getAudioDurationInSeconds(file)));
            } else {
                timerView.setText("00:00:00");
            }
        } else {
            timerView.setText("00:00:00");
        }
        // Bottom bar display
        llFavorite.setVisibility(View.GONE);
        // Update theme
        updateDisplayTheme();
    }

    /**
     * Each skip button records its own view and direction before switching tracks; autoplay's
     * performClick calls go through these same listeners.
     */
    private void initializeButtons() {
        skipPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayTrackView = v;
                mPlayDirection = PlayDirection.PREV;
                playPreviousTrack(v);
            }
        });
        playTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayTrackView = v;
                playTrack(v);
            }
        });
        skipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayTrackView = v;
                mPlayDirection = PlayDirection.NEXT;
                playNextTrack(v);
            }
        });
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The volume changes live; the level is saved in onPause, not here.
                float volume = converVolume(progress);
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Setting the slider to 0 also fires the seek bar listener; the saved level becomes 0 at
        // once rather than waiting for onPause.
        ivMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbVolume.setProgress(0);
                getSettingsHelper().setDefaultVolume(0);
                if (player != null) {
                    player.setVolume(0, 0);
                }
            }
        });
        // converVolume(100) reaches 1 through its infinity branch.
        ivVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbVolume.setProgress(100);
                getSettingsHelper().setDefaultVolume(100);
                float volume = converVolume(100);
                if (player != null) {
                    player.setVolume(volume, volume);
                }
            }
        });
    }

    /**
     * The order matters: views and counts first, then listeners, then the display, which reads
     * both.
     */
    private void initialize(Bundle savedInstanceState) {
        initializeVariables();
        initializeButtons();
        initializeDisplay();
    }

    /**
     * Only REQUEST_AUDIO is handled; on a grant the last pressed button's view goes to playTrack,
     * which toggles playback, and since nothing was playing when the permission was missing, this
     * starts the selected track.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_AUDIO: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    playTrack(mPlayTrackView);
                } else {
                    Toast.makeText(getActivity(), "You must accept permission for this feature to work.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
