/*
 * Collects player options through chained setters and, on play, packs the track list, start index,
 * colour and two flags into an Intent for AudioPlayerActivity. Defaults apply to anything not set:
 * dark grey, request code 0, no auto start, and a display allowed to sleep.
 */
package com.zalratra.yelvoiceplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.zalratra.yelvoiceplayer.model.AudioTrack;
import com.zalratra.yelvoicerecorder.model.AudioChannel;
import com.zalratra.yelvoicerecorder.model.AudioSampleRate;
import com.zalratra.yelvoicerecorder.model.AudioSource;

import java.util.ArrayList;

/**
 * Builder that opens AudioPlayerActivity for result. The player only ever returns
 * RESULT_CANCELED, because the recorder may share its request code.
 */
public class YELAudioPlayer {
    /**
     * Keys read back by AudioPlayerActivity under the same names, so a rename must happen in both.
     */
    static final String EXTRA_TRACKS = "tracks";
    static final String EXTRA_POSITION = "position";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";

    private final Activity activity;
    private int color = Color.DKGRAY;
    /**
     * Defaults to 0; the caller's onActivityResult receives this code when the player closes.
     */
    private int requestCode;
    // Source, channel and sample rate describe the recordings; playback reads them from the files.
    private AudioSource source = AudioSource.MIC;
    private AudioChannel channel = AudioChannel.STEREO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_48000;
    private boolean autoStart;
    private boolean keepDisplayOn;

    /**
     * Instances come only from with.
     */
    private YELAudioPlayer(Activity activity) {
        this.activity = activity;
    }

    public static YELAudioPlayer with(Activity activity) {
        return new YELAudioPlayer(activity);
    }

    public YELAudioPlayer setColor(int color) {
        this.color = color;
        return this;
    }

    public YELAudioPlayer setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public YELAudioPlayer setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public YELAudioPlayer setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public YELAudioPlayer setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public YELAudioPlayer setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public YELAudioPlayer setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    /**
     * The list travels as a Serializable extra, so every track is serialized into the Intent; the
     * activity, not this method, clamps position.
     */
    public void play(ArrayList<AudioTrack> tracks, int position) {
        Intent intent = new Intent(activity, AudioPlayerActivity.class)
                .putExtra(EXTRA_TRACKS, tracks)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_COLOR, color)
                .putExtra(EXTRA_AUTO_START, autoStart)
                .putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        // The result goes to this activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
