package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.storage.StorageManager;

import java.util.ArrayList;

/**
 * AudioRecorder as RecordingService uses it: adds pause, reports its states and errors to one
 * RecorderListener, and tells a resumed recording (8) from a first start (2). The service handles
 * audio focus itself, so this class never asks AudioRecorder for it.
 */
public class AudioRecorder2 extends AudioRecorder implements AudioRecorder.StateListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_RESUMED = 8;

    public interface RecorderListener {
        void onStateChanged(AudioRecorder2 recorder, int state);

        void onError(AudioRecorder2 recorder, int error);

        /**
         * Same states as onStateChanged; the wave view is drawn from these.
         */
        void onInfo(AudioRecorder2 recorder, int what);
    }

    public RecorderListener listener;
    public boolean resuming = false;

    public AudioRecorder2(Context context, StorageManager storageManager, RecorderListener listener) {
        super(context, storageManager, (AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        this.listener = listener;
        setStateListener(this);
    }

    @Override
    public void onStateChanged(int state) {
        // AudioRecorder only knows 2; after a pause it is reported as 8.
        int reported = state == STATE_RECORDING && this.resuming ? STATE_RESUMED : state;
        this.recordState = reported;
        this.listener.onStateChanged(this, reported);
        this.listener.onInfo(this, reported);
    }

    @Override
    public void onError(int error) {
        this.listener.onError(this, error);
    }

    /**
     * maxLength is not used by AudioRecorder; maxAmplitudes bounds the amplitude list.
     */
    public boolean startRecording(AudioSettings.AudioParams params, int maxLength, ArrayList<Short> amplitudes, int maxAmplitudes) {
        if (this.state == STATE_IDLE) {
            // LameUtil holds one encoder: the last recording's thread (after a reset) must be done
            // with it before a new start sets it up again.
            waitForEncoder(this.recordingThread);
        }
        return super.startRecording(this.context, params, maxLength, amplitudes, maxAmplitudes, null);
    }

    public boolean pauseRecording() {
        if (this.state != STATE_RECORDING || this.audioRecord == null) {
            return false;
        }
        // The running segment is kept, so paused time is not counted.
        this.sampleLengthMs += SystemClock.elapsedRealtime() - this.startTime;
        setPaused(true);
        setState(STATE_PAUSED);
        return true;
    }

    public boolean resumeRecording() {
        if (this.state != STATE_PAUSED) {
            return false;
        }
        this.resuming = true;
        try {
            return resume();
        } finally {
            this.resuming = false;
        }
    }

    /**
     * Waits (up to 3 s) for the encoder to write the last blocks and close the file, so a save
     * that follows finds the whole MP3.
     */
    public boolean stopRecording() {
        RecordingThread encoder = this.recordingThread;
        boolean stopped = super.stopRecording(null);
        if (stopped) {
            waitForEncoder(encoder);
        }
        return stopped;
    }

    private static void waitForEncoder(RecordingThread encoder) {
        if (encoder != null) {
            try {
                encoder.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Back to idle without a state callback (the service sets its own state): ends a running
     * recording, releases the AudioRecord, forgets the file and the recorded length.
     */
    public boolean reset() {
        boolean wasActive = this.state != STATE_IDLE;
        // Also ends the reader loop, which then has the encoder close the file.
        boolean released = releaseRecorder();
        setCurrentFilePath(null);
        abandonAudioFocus();
        this.recordState = STATE_IDLE;
        if (wasActive) {
            // Stops the wave view, which would otherwise keep drawing a recording that is gone.
            this.listener.onInfo(this, STATE_IDLE);
        }
        return released;
    }

    public String getFilePath() {
        return this.currentFilePath;
    }

    /**
     * ms recorded, paused time excluded; the final length once stopped.
     */
    public long getRecordingDuration() {
        return this.state == STATE_IDLE ? this.sampleLength : getCurrentProgress();
    }

    /**
     * ms recorded so far, paused time excluded.
     */
    public long getCurrentProgress() {
        if (this.state == STATE_RECORDING) {
            return this.sampleLengthMs + SystemClock.elapsedRealtime() - this.startTime;
        }
        if (this.state == STATE_PAUSED) {
            return this.sampleLengthMs;
        }
        return this.sampleLength;
    }
}
