// Stand-in for the omrecorder library (not served by any registry): only what the app's code uses.
package omrecorder;

/**
 * A chunk of recorded audio handed to OnAudioChunkPulledListener.
 */
public interface AudioChunk {
}
