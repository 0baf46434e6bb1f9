/*
 * Records from an AudioRecord on a worker thread into a file that starts with a 44-byte
 * placeholder and gets its real header only in closeFile. Pausing releases the AudioRecord but
 * keeps the file open, so resuming appends and dataSize keeps counting. The worker shares output,
 * dataSize and recording with the UI thread, and stopRecording joins it before the UI thread
 * touches the file. Each chunk's level reaches the visualizer through the main-thread handler.
 */
package com.zalratra.yelvoicerecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.welvirex.dearfutureself.R;
import com.zalratra.yelvoiceplayer.AudioRecorderUtils;
import com.zalratra.yelvoicerecorder.model.AudioChannel;
import com.zalratra.yelvoicerecorder.model.AudioSource;
import com.zalratra.yelvoicerecorder.model.AudioSampleRate;
import com.zalratra.yelvoicerecorder.model.Util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records 16-bit PCM into a WAV file. The record button pauses and resumes, appending to the same
 * file; done returns RESULT_OK with "filePath", discard (or back) deletes the file.
 */
public class AudioRecorderActivity extends Activity {
    /**
     * A canonical PCM WAV header: 12 bytes of RIFF chunk, 24 of fmt chunk and 8 of data chunk
     * header.
     */
    private static final int HEADER_SIZE = 44;

    private String filePath;
    private AudioSource source;
    private int channelMask, channels, sampleRate;
    private RandomAccessFile output;
    /**
     * Bytes of PCM after the header; the worker adds to it, and closeFile reads it only after the
     * join.
     */
    private long dataSize;
    private AudioRecord audioRecord;
    private Thread recordingThread;
    /**
     * volatile because the worker polls it to know when to stop.
     */
    private volatile boolean recording;
    /**
     * Never reset on resume, so the timer keeps counting across pauses.
     */
    private int seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VisualizerHandler visualizerHandler = new VisualizerHandler();
    private GLAudioVisualizationView visualizerView;
    private TextView statusView, timerView;
    private ImageButton recordButton;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Counts posted ticks, not clock time, so a late tick shows late but no second is
            // skipped.
            seconds++;
            timerView.setText(AudioRecorderUtils.formatSeconds(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = intent.getStringExtra(YELAudioRecorder.EXTRA_FILE_PATH);
        int color = intent.getIntExtra(YELAudioRecorder.EXTRA_COLOR, Color.DKGRAY);
        source = (AudioSource) intent.getSerializableExtra(YELAudioRecorder.EXTRA_SOURCE);
        // Extras are cast without checks, so a launch missing the channel or rate extra fails
        // here.
        channelMask = ((AudioChannel) intent.getSerializableExtra(YELAudioRecorder.EXTRA_CHANNEL)).getChannel();
        // Channel count is the number of set bits in the mask, used for block align and byte rate.
        channels = Integer.bitCount(channelMask);
        sampleRate = ((AudioSampleRate) intent.getSerializableExtra(YELAudioRecorder.EXTRA_SAMPLE_RATE)).getSampleRate();
        if (intent.getBooleanExtra(YELAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.aar_activity_audio_recorder);
        RelativeLayout content = findViewById(R.id.aar_content);
        statusView = findViewById(R.id.aar_status);
        timerView = findViewById(R.id.aar_timer);
        recordButton = findViewById(R.id.aar_record);
        ImageButton discardButton = findViewById(R.id.aar_discard);
        ImageButton doneButton = findViewById(R.id.aar_done);

        int darker = AudioRecorderUtils.getDarkerColor(color);
        visualizerView = new GLAudioVisualizationView.Builder(this)
                .setLayersCount(1)
                .setWavesCount(6)
                .setWavesHeight(R.dimen.aar_wave_height)
                .setWavesFooterHeight(R.dimen.aar_footer_height)
                .setBubblesPerLayer(20)
                .setBubblesSize(R.dimen.aar_bubble_size)
                .setBubblesRandomizeSize(true)
                .setBackgroundColor(darker)
                .setLayerColors(new int[]{color})
                .build();
        content.setBackgroundColor(darker);
        content.addView(visualizerView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        visualizerView.linkTo(visualizerHandler);

        int foreground = AudioRecorderUtils.isBrightColor(color) ? Color.BLACK : Color.WHITE;
        statusView.setTextColor(foreground);
        timerView.setTextColor(foreground);
        recordButton.setColorFilter(foreground);
        discardButton.setColorFilter(foreground);
        doneButton.setColorFilter(foreground);
        timerView.setText(AudioRecorderUtils.formatSeconds(0));

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles pause and resume; both keep the same file.
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording(false);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRecording(true);
            }
        });

        Util.requestPermission(this, Manifest.permission.RECORD_AUDIO);
        if (intent.getBooleanExtra(YELAudioRecorder.EXTRA_AUTO_START, false)) {
            startRecording();
        } else {
            updateState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GL visualizer has to follow the activity's resume and pause.
        visualizerView.onResume();
    }

    @Override
    protected void onPause() {
        visualizerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Leaving any other way keeps what was recorded as a valid file, but returns no result.
        stopRecording();
        // The file is closed only after stopRecording joined the worker, so the header is written
        // with no writes still running.
        closeFile();
        visualizerView.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back acts as discard and deletes the file instead of the default finish.
        finishRecording(false);
    }

    private void startRecording() {
        try {
            // The file is created and truncated only on the first start; after a pause, output is
            // still open and recording appends. The 44 zero bytes reserve room for the header.
            if (output == null) {
                File parent = new File(filePath).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                output = new RandomAccessFile(filePath, "rw");
                output.setLength(0);
                output.write(new byte[HEADER_SIZE]);
                dataSize = 0;
            }
            // getMinBufferSize returns a negative error code for unsupported settings, and max
            // turns that into 4096 as well; the failure then surfaces in the catch below.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 4096);
            audioRecord = new AudioRecord(source.getSource(), sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // Set before the thread starts, or its loop would exit at once.
            recording = true;
            recordingThread = new Thread(new RecordingLoop(audioRecord, bufferSize));
            recordingThread.start();
            handler.postDelayed(ticker, 1000);
        } catch (Exception e) {
            // Releases whatever was created; the file stays open for a later attempt.
            stopRecording();
            Toast.makeText(this, R.string.aar_record_error, Toast.LENGTH_SHORT).show();
        }
        updateState();
    }

    private void stopRecording() {
        // Cleared first so the loop ends after its current read; interrupt wakes the worker from
        // its pacing sleep.
        recording = false;
        if (recordingThread != null) {
            recordingThread.interrupt();
            try {
                // join waits for the last write, so output and dataSize are never used by both
                // threads at once.
                recordingThread.join();
            } catch (InterruptedException e) {
            }
            recordingThread = null;
        }
        if (audioRecord != null) {
            try {
                // stop throws if recording never began, e.g. after a failed start; the throw is
                // ignored because release follows.
                audioRecord.stop();
            } catch (Exception e) {
            }
            audioRecord.release();
            audioRecord = null;
        }
        // Drops the timer tick and any level still queued, so rendering can calm down.
        handler.removeCallbacksAndMessages(null);
        visualizerHandler.stop();
        updateState();
    }

    private void finishRecording(boolean done) {
        stopRecording();
        // output is non-null only if a file was started, so done with nothing recorded acts as
        // discard.
        boolean recorded = output != null;
        closeFile();
        if (done && recorded) {
            setResult(RESULT_OK, new Intent().putExtra(YELAudioRecorder.EXTRA_FILE_PATH, filePath));
        } else {
            // Deletes any partial file; on a missing file, delete just returns false.
            new File(filePath).delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes the real RIFF/WAVE header over the placeholder and closes the file.
     */
    private void closeFile() {
        if (output == null) {
            return;
        }
        // Two bytes per sample for each channel.
        int blockAlign = channels * 2;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // Example, stereo at 48000 Hz with 96000 data bytes: RIFF size 96036, channels 2, byte
        // rate 192000, block align 4, 16 bits, data size 96000. The sizes are cast to int because
        // WAV size fields are 32-bit.
        header.put("RIFF".getBytes()).putInt((int) (dataSize + HEADER_SIZE - 8))
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) 16)
                .put("data".getBytes()).putInt((int) dataSize);
        try {
            // Seeking back overwrites only the placeholder; the PCM data after it stays untouched.
            output.seek(0);
            output.write(header.array());
            output.close();
        } catch (IOException e) {
        }
        // Cleared so later calls return early, since finishRecording and the onDestroy that
        // follows both call closeFile.
        output = null;
    }

    private void updateState() {
        statusView.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        recordButton.setImageResource(recording ? R.drawable.aar_ic_stop : R.drawable.aar_ic_play);
    }

    /**
     * Level of a chunk in dB of its loudest 16-bit sample: 0 for silence, about 90 at full scale.
     */
    private static float getLevel(byte[] buffer, int length) {
        // Samples are little-endian: the low byte is masked to 0..255 and the high byte is
        // sign-extended. A loudest sample of 1000 gives 20 * log10(1000) = 60, and an odd trailing
        // byte is ignored.
        int max = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        return max > 0 ? (float) (20 * Math.log10(max)) : 0f;
    }

    private class RecordingLoop implements Runnable {
        private final AudioRecord record;
        private final byte[] buffer;

        RecordingLoop(AudioRecord record, int bufferSize) {
            this.record = record;
            this.buffer = new byte[bufferSize];
        }

        @Override
        public void run() {
            long start = SystemClock.elapsedRealtime();
            long written = 0;
            // Example: 44100 Hz stereo gives 44100 * 2 * 2 = 176400 bytes per second.
            int byteRate = sampleRate * channels * 2;
            // An interrupt during the sleep or a write error ends the thread without clearing
            // recording, so the UI keeps its recording look until stopped.
            try {
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    // A negative read is an AudioRecord error code; the loop ends and the audio
                    // written so far stays in the file.
                    if (read < 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                    dataSize += read;
                    written += read;
                    // Only the level number crosses to the main thread, where the visualizer is
                    // fed.
                    final float level = getLevel(buffer, read);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            visualizerHandler.onDataReceived(level);
                        }
                    });
                    // A device's read blocks until audio arrives; a source that never blocks must
                    // still not write faster than real time.
                    long ahead = written * 1000 / byteRate - (SystemClock.elapsedRealtime() - start);
                    // Example at 176400 bytes per second: 352800 bytes written 1000 ms after start
                    // gives ahead = 2000 - 1000 = 1000 ms of sleep.
                    if (ahead > 0) {
                        Thread.sleep(ahead);
                    }
                }
            } catch (InterruptedException | IOException e) {
            }
        }
    }
}
