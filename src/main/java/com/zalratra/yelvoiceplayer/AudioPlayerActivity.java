/*
 * Shows one track of a list from the launching intent and plays it through a MediaPlayer that
 * exists only while playing. Because of that, player != null is the playing state read by the
 * button, skip and the ticker. startPlaying and stopPlaying own the player's lifecycle, and
 * stopPlaying also resets the button, status and ticker. Background and control colours derive
 * from one colour extra.
 */
package com.zalratra.yelvoiceplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirex.dearfutureself.R;
import com.zalratra.yelvoiceplayer.model.AudioTrack;

import java.util.ArrayList;

/**
 * Plays the local files of a track list with play/stop and wrapping previous/next. It always
 * finishes with RESULT_CANCELED: a RESULT_OK with data would be read as a new recording, since
 * the recorder may use the same request code.
 */
public class AudioPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * position stays within 0..size-1 once onCreate clamps it and skip wraps it.
     */
    private ArrayList<AudioTrack> tracks;
    private int position;
    private MediaPlayer player;
    private TextView labelView, statusView, timerView;
    private ImageButton playButton;
    /**
     * Main-looper handler, so ticker runs where it may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // getCurrentPosition is in milliseconds, so 65400 shows 00:01:05; the tick repeats
                // each second while a player exists.
                timerView.setText(AudioRecorderUtils.formatSeconds(player.getCurrentPosition() / 1000));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the early finish below already carries it.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        tracks = (ArrayList<AudioTrack>) intent.getSerializableExtra(YELAudioPlayer.EXTRA_TRACKS);
        if (tracks == null || tracks.isEmpty()) {
            // This exit comes before setContentView, leaving playButton null, which onDestroy
            // checks.
            finish();
            return;
        }
        // Clamps the start index: -3 becomes 0, and 9 with four tracks becomes 3.
        position = Math.max(0, Math.min(intent.getIntExtra(YELAudioPlayer.EXTRA_POSITION, 0), tracks.size() - 1));
        int color = intent.getIntExtra(YELAudioPlayer.EXTRA_COLOR, Color.DKGRAY);
        if (intent.getBooleanExtra(YELAudioPlayer.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.aar_activity_audio_player);
        labelView = findViewById(R.id.aar_label);
        statusView = findViewById(R.id.aar_status);
        timerView = findViewById(R.id.aar_timer);
        playButton = findViewById(R.id.aar_play);
        ImageButton previousButton = findViewById(R.id.aar_previous);
        ImageButton nextButton = findViewById(R.id.aar_next);

        findViewById(R.id.aar_content).setBackgroundColor(AudioRecorderUtils.getDarkerColor(color));
        // Brightness is judged on the given colour, not the darker background, and the result
        // tints text and icons alike.
        int foreground = AudioRecorderUtils.isBrightColor(color) ? Color.BLACK : Color.WHITE;
        labelView.setTextColor(foreground);
        statusView.setTextColor(foreground);
        timerView.setTextColor(foreground);
        playButton.setColorFilter(foreground);
        previousButton.setColorFilter(foreground);
        nextButton.setColorFilter(foreground);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(-1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip(1);
            }
        });

        showTrack();
        if (intent.getBooleanExtra(YELAudioPlayer.EXTRA_AUTO_START, false)) {
            startPlaying();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlaying touches views, so it is skipped when onCreate finished before they were
        // found.
        if (playButton != null) {
            stopPlaying();
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback stops at the end of a track and does not advance to the next one.
        stopPlaying();
    }

    private void skip(int step) {
        boolean playing = player != null;
        stopPlaying();
        // Example with four tracks: skip(-1) from 0 gives (0 - 1 + 4) % 4 = 3, and skip(1) from 3
        // gives 0. Adding size keeps the left side non-negative, since Java's % keeps its sign.
        position = (position + step + tracks.size()) % tracks.size();
        showTrack();
        // Only a track that was playing starts again after the move.
        if (playing) {
            startPlaying();
        }
    }

    private void showTrack() {
        labelView.setText(tracks.get(position).getLabel());
        timerView.setText(AudioRecorderUtils.formatSeconds(0));
    }

    private void startPlaying() {
        try {
            timerView.setText(AudioRecorderUtils.formatSeconds(0));
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(tracks.get(position).getFilename());
            // prepare is synchronous and blocks the UI thread until the source is ready.
            player.prepare();
            player.start();
            statusView.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.aar_ic_stop);
            // The first tick comes one second after start, matching the 00:00:00 shown above.
            handler.postDelayed(ticker, 1000);
        } catch (Exception e) {
            // Any failure, such as a missing file, releases the partial player and restores the
            // stopped look.
            stopPlaying();
            Toast.makeText(this, R.string.problem_when_playing_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlaying() {
        // Runs the same with or without a player, so it also serves as the reset after errors and
        // on destroy.
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        statusView.setVisibility(View.INVISIBLE);
        playButton.setImageResource(R.drawable.aar_ic_play);
    }
}
