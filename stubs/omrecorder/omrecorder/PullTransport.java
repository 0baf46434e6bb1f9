// Stand-in for the omrecorder library (not served by any registry): only what the app's code uses.
package omrecorder;

public interface PullTransport {

    interface OnAudioChunkPulledListener {

        void onAudioChunkPulled(AudioChunk audioChunk);
    }
}
