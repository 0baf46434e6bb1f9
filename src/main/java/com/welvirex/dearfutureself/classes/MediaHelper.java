/*
 * Concatenates several MP4 media files into one output file: each source path is parsed into a
 * Movie, the tracks of the requested kind are gathered in source order, joined end to end by a
 * single AppendTrack, and the resulting one-track movie is serialized to the output path. An
 * IOException ends the merge with a short Toast and a false return.
 */
package com.welvirex.dearfutureself.classes;

import android.content.Context;
import android.widget.Toast;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MediaHelper {
    public MediaHelper(Context context){
    }

    public boolean mergeMediaFiles(Context context, boolean isAudio, String[] sourceFiles, String outFile) {
        try {
            // These are the MP4 handler types for sound and video tracks, so only tracks of the
            // requested kind survive and all others are dropped.
            String mediaType = (isAudio == true)? "soun" : "vide";
            List<Movie> moviesList = new ArrayList<>();

            for (String audio : sourceFiles) {
                moviesList.add(MovieCreator.build(audio));
            }

            List<Track> audioTracks = new LinkedList<>();
            // Playback order of the result follows sourceFiles, then the order getTracks returns
            // within each file.
            for (Movie m : moviesList) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals(mediaType)) {
                        audioTracks.add(t);
                    }
                }
            }

            Movie movieResult = new Movie();
            // With no matching track the movie stays empty, and an output file is still written.
            if (audioTracks.size() > 0) {
                movieResult.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(movieResult);
            // FileOutputStream empties an existing file, so no bytes of an older, longer one stay.
            FileChannel fc = new FileOutputStream(String.format(outFile)).getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                fc.close();
            }

            return true;
        } catch (IOException e) {
            Toast.makeText(context, "Error merging media files. exception: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
