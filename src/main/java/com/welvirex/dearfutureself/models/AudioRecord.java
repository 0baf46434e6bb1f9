/*
 * Pairs an audio track with the record it belongs to so both can travel together; the constructor
 * sets both through the setters, and either can be replaced later.
 */
package com.welvirex.dearfutureself.models;

import com.zalratra.yelvoiceplayer.model.AudioTrack;

public class AudioRecord {

    AudioTrack audioTrack;
    Record record;

    public AudioRecord(AudioTrack audioTrack, Record record) {
        setAudioTrack(audioTrack);
        setRecord(record);
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }
}
