package com.zalratra.yelvoiceplayer.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One track of the player: a file path or URL, a label and its date. Serializable so a list of
 * tracks can travel in an Intent.
 */
public class AudioTrack implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String filename;
    private final String label;
    private final Date date;

    public AudioTrack(String filename, String label, Date date) {
        this.filename = filename;
        this.label = label;
        this.date = date;
    }

    public String getFilename() {
        return filename;
    }

    public String getLabel() {
        return label;
    }
}
