package com.zalratra.yelvoicerecorder.model;

import android.media.MediaRecorder;

/**
 * An enum used to represent audio sources.
 */
public enum AudioSource {
    MIC,
    CAMCORDER;

    /**
     * Returns audio source value.
     *
     * @return audio source value.
     */
    public int getSource() {
        // The default branch can only be reached by constants added later, and it falls back to
        // the microphone source.
        switch (this) {
            case MIC:
                return MediaRecorder.AudioSource.MIC;
            case CAMCORDER:
                return MediaRecorder.AudioSource.CAMCORDER;
            default:
                return MediaRecorder.AudioSource.MIC;
        }
    }
}
