package com.zalratra.yelvoicerecorder.model;

import android.media.AudioFormat;

/**
 * Enum representing audio channels.
 */
public enum AudioChannel {
    STEREO,
    MONO;

    /**
     * Returns {@link AudioFormat} audio channel value.
     *
     * @return {@link AudioFormat} audio channel value.
     */
    public int getChannel() {
        // STEREO and any constant added later both map to stereo input. Only MONO selects mono.
        switch (this) {
            case MONO:
                return AudioFormat.CHANNEL_IN_MONO;
            case STEREO:
            default:
                return AudioFormat.CHANNEL_IN_STEREO;
        }
    }
}
