package com.zalratra.yelvoicerecorder.model;

/**
 * An enum used to represent audio sample rates.
 */
public enum AudioSampleRate {
    HZ_48000,
    HZ_44100,
    HZ_16000,
    HZ_8000;

    /**
     * Returns the sample rate in hertz.
     *
     * @return sample rate in hertz.
     */
    public int getSampleRate() {
        switch (this) {
            case HZ_44100:
                return 44100;
            case HZ_16000:
                return 16000;
            case HZ_8000:
                return 8000;
            case HZ_48000:
            default:
                return 48000;
        }
    }
}
