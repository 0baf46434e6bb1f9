/*
 * Collects recording options through a fluent builder and passes them to AudioRecorderActivity as
 * intent extras. with() creates a builder with defaults: a WAV path in the activity's cache
 * directory, dark gray, microphone, stereo, 48 kHz, no auto start and the display not kept on.
 * Each setter overwrites one field and returns the same builder for chaining. record() packs every
 * field under its EXTRA_ key and starts the activity for result, so the caller's onActivityResult
 * receives the outcome under the request code set here.
 */
package com.zalratra.yelvoicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.zalratra.yelvoicerecorder.model.AudioChannel;
import com.zalratra.yelvoicerecorder.model.AudioSampleRate;
import com.zalratra.yelvoicerecorder.model.AudioSource;

import java.io.File;

/**
 * Builder that opens AudioRecorderActivity for result. On RESULT_OK the data carries the WAV
 * file's path in the extra "filePath".
 */
public class YELAudioRecorder {
    /**
     * Public because callers read the recorded file's path from the result intent under this key;
     * the same key also carries the requested path into the activity.
     */
    public static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_SAMPLE_RATE = "sampleRate";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";

    private final Activity activity;
    private String filePath;
    private int color = Color.DKGRAY;
    /**
     * Stays 0 unless setRequestCode is called, so the result arrives with request code 0 by
     * default.
     */
    private int requestCode;
    private AudioSource source = AudioSource.MIC;
    private AudioChannel channel = AudioChannel.STEREO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_48000;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private YELAudioRecorder(Activity activity) {
        this.activity = activity;
        // The default file name is fixed, so two recordings that both keep the default write to
        // the same cache path.
        filePath = new File(activity.getCacheDir(), "recorded_audio.wav").getPath();
    }

    public static YELAudioRecorder with(Activity activity) {
        return new YELAudioRecorder(activity);
    }

    public YELAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public YELAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public YELAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public YELAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public YELAudioRecorder setChannel(AudioChannel channel) {
        this.channel = channel;
        return this;
    }

    public YELAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public YELAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public YELAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public void record() {
        // The three enums go in through putExtra's Serializable overload, because Java enums are
        // Serializable.
        Intent intent = new Intent(activity, AudioRecorderActivity.class)
                .putExtra(EXTRA_FILE_PATH, filePath)
                .putExtra(EXTRA_COLOR, color)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_CHANNEL, channel)
                .putExtra(EXTRA_SAMPLE_RATE, sampleRate)
                .putExtra(EXTRA_AUTO_START, autoStart)
                .putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        activity.startActivityForResult(intent, requestCode);
    }
}
