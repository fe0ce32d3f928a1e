/*
 * Records microphone audio to a .tmp file in a SoundRecorder folder on external storage, then
 * renames it and registers it in the media store and a playlist when it is saved. startRecording
 * creates the sample file, and prepareAudioRecord builds the AudioRecord and a RecordingThread. A
 * ReaderThread then pulls buffers and hands each one to the RecordingThread, onAudioData and
 * computeAmplitudes until isRecording turns false. The int state is 1 when idle, 2 while capturing
 * and 3 when resume may continue, and setState reports changes to the StateListener. A
 * FileObserver on currentFilePath releases the recorder through fileHandler, and losing audio
 * focus stops the recording and saves any temporary file. stopRecording, releaseRecorder and
 * discardRecorder all take this object's lock before releasing audioRecord.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.czt.mp3recorder.util.LameUtil;
import com.shuyu.waveview.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AudioRecorder extends BaseRecorder {
    static {
        SampleFormat format = SampleFormat.PCM_16BIT;
    }

    public MediaScannerConnection scannerConnection = null;
    /**
     * Set by insertIntoMediaStore just before connect(), so the connected callback scans the file
     * that was just saved.
     */
    public String scanPath = null;
    public Context context;
    public File sampleFile;
    /**
     * Milliseconds of capture summed over running spans; stopRecording adds the time since
     * startTime and copies the total into sampleLength and duration.
     */
    public long sampleLengthMs = 0L;
    public long startTime = 0L;
    public long sampleLength = 0L;
    /**
     * Written as the media store row's duration; -1 until the first stop, and set back to 0 after
     * each save.
     */
    public long duration = -1L;
    public boolean isPaused;
    public AudioRecord audioRecord = null;
    public boolean isRecording = false;
    /**
     * Peak list supplied by the caller and appended from the reader thread; when it is null,
     * computeAmplitudes does nothing.
     */
    public ArrayList<Short> amplitudes;
    /**
     * Each full block of this many samples yields one amplitude entry.
     */
    public int samplesPerAmplitude = 1000;
    public Handler handler;
    /**
     * 1 is the idle value set by every release and stop, 2 is set once capture starts, and 3 is
     * the only state from which resume continues.
     */
    public int state = 1;
    public StateListener stateListener = null;
    public RecordingSavedListener eventListener = null;
    public StorageManager storageManager = null;
    public AudioManager audioManager = null;
    public boolean messageSent;
    /**
     * True while saveRecording runs, so canSaveTempFile returns false and a focus loss cannot
     * start a second save at the same time.
     */
    public boolean busy = false;
    public RecordingFileObserver fileObserver = null;
    public Handler fileHandler = null;
    public AudioManager.OnAudioFocusChangeListener focusListener = null;
    public int maxAmplitudes;
    public AudioSettings.AudioParams audioParams = null;
    public boolean hasAudioFocus = false;
    public String currentFilePath = null;
    public Uri savedUri = null;
    public RemainingTimeCalculator spaceChecker = null;
    /**
     * bufferSize is the rounded byte count from prepareAudioRecord, and the reader also uses it as
     * the number of samples per read.
     */
    public short[] buffer;
    public int bufferSize;
    public RecordingThread recordingThread;

    /**
     * Capture loop started by startRecordingThread; it runs until isRecording is false or
     * audioRecord is gone, then discards the recorder and tells recordingThread whether the loop
     * ended by error or by stop.
     */
    class ReaderThread extends Thread {
        public boolean sentStop = false;

        ReaderThread() {
        }

        @Override
        public void run() {
            // Urgent audio priority, so the read loop is less likely to fall behind the hardware
            // buffer.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            while (AudioRecorder.this.isRecording) {
                // The loop ends once a stop has released and cleared audioRecord.
                AudioRecord record = AudioRecorder.this.audioRecord;
                if (record == null) {
                    break;
                }
                // Blocks until up to bufferSize samples arrive; negative results are AudioRecord
                // error codes, and 0 is handled below the same way as an error.
                int read = record.read(AudioRecorder.this.buffer, 0, AudioRecorder.this.bufferSize);
                // Message 22 is sent at most once per recorder because messageSent is never
                // cleared here; a failed read ends the loop either way.
                if (read == AudioRecord.ERROR_INVALID_OPERATION || read == AudioRecord.ERROR_BAD_VALUE) {
                    if (AudioRecorder.this.handler != null && !AudioRecorder.this.messageSent) {
                        AudioRecorder.this.messageSent = true;
                        AudioRecorder.this.handler.sendEmptyMessage(22);
                    }
                    AudioRecorder.this.isRecording = false;
                    this.sentStop = true;
                } else if (read > 0) {
                    // While paused, samples are still read from AudioRecord but dropped, so
                    // nothing is encoded or measured.
                    if (!AudioRecorder.this.isPaused) {
                        // All three consumers receive the same array, which the next read
                        // overwrites.
                        AudioRecorder.this.recordingThread.enqueue(AudioRecorder.this.buffer, read);
                        AudioRecorder.this.onAudioData(AudioRecorder.this.buffer, read);
                        AudioRecorder.this.computeAmplitudes(AudioRecorder.this.buffer, read);
                    }
                } else {
                    if (AudioRecorder.this.handler != null && !AudioRecorder.this.messageSent) {
                        AudioRecorder.this.messageSent = true;
                        AudioRecorder.this.handler.sendEmptyMessage(22);
                    }
                    AudioRecorder.this.isRecording = false;
                    this.sentStop = true;
                }
            }
            // Runs after every exit from the loop; it takes the recorder lock, keeps the file, and
            // does nothing when a stop or release has already cleared audioRecord.
            try {
                AudioRecorder.this.discardRecorder(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // sentStop is only set on a failed or empty read, so it picks the error message; a
            // loop ended by a stop sends the stop message.
            if (this.sentStop) {
                AudioRecorder.this.recordingThread.sendErrorMessage();
            } else {
                AudioRecorder.this.recordingThread.sendStopMessage();
            }
        }
    }

    public interface RecordingSavedListener {
        void onSaved(int event);
    }

    public interface StateListener {
        void onError(int error);

        void onStateChanged(int state);
    }

    public interface StopListener {
        void onStopRequested(boolean success);
    }

    /**
     * setCurrentFilePath creates one of these for each new current path, with the event mask
     * chosen there.
     */
    public class RecordingFileObserver extends FileObserver {
        public String path = null;
        public boolean notified = false;

        public RecordingFileObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // Only the first deletion, attribute change or move posts message 0, which releases
            // the recorder.
            if (!this.notified && (FileObserver.DELETE_SELF == event || FileObserver.ATTRIB == event || FileObserver.MOVE_SELF == event)) {
                String str2 = "<RecordingFileObserver.onEvent> " + this.path + " has been deleted/renamed/moved";
                AudioRecorder.this.fileHandler.sendEmptyMessage(0);
                this.notified = true;
            }
        }
    }

    /**
     * Only stores the services and builds the listeners; no AudioRecord or file exists until
     * startRecording.
     */
    public AudioRecorder(Context context, StorageManager storageManager, AudioManager audioManager) {
        this.context = context;
        this.audioManager = audioManager;
        this.storageManager = storageManager;
        // Scans scanPath, the file insertIntoMediaStore has just added, once connected.
        this.scannerConnection = new MediaScannerConnection(context.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                try {
                    AudioRecorder.this.scannerConnection.scanFile(AudioRecorder.this.scanPath, null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                AudioRecorder.this.scannerConnection.disconnect();
            }
        });
        // On permanent or transient loss it first stops a recording in state 2 or 3, so
        // stopRecording has already set duration before saveRecording renames and registers the
        // .tmp file.
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    AudioRecorder.this.hasAudioFocus = true;
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    AudioRecorder.this.hasAudioFocus = false;
                    if (AudioRecorder.this.state == 2 || AudioRecorder.this.state == 3) {
                        AudioRecorder.this.stopRecording(null);
                    }
                    if (AudioRecorder.this.canSaveTempFile()) {
                        AudioRecorder.this.saveRecording();
                    }
                }
            }
        };
    }

    /**
     * True only when a .tmp path is current and no save is in progress.
     */
    public boolean canSaveTempFile() {
        return this.currentFilePath != null && !this.busy && this.currentFilePath.endsWith(".tmp");
    }

    /**
     * Renames the current .tmp file, inserts it into the media store and clears the current path;
     * it returns true only when the insert yields a Uri. Error 100 means there is no .tmp path, 4
     * means storage is not mounted, and 11 means the rename failed, in which case the recorder is
     * also released.
     */
    public boolean saveRecording() {
        if (this.currentFilePath == null || !this.currentFilePath.endsWith(".tmp")) {
            this.stateListener.onError(100);
            return false;
        } else if (isStorageMounted()) {
            this.busy = true;
            String path = renameTempFile();
            if (path != null) {
                this.savedUri = insertIntoMediaStore(new File(path));
                // Clearing the path also stops the file observer, so later changes to the saved
                // file no longer release the recorder.
                setCurrentFilePath(null);
                this.duration = 0;
                if (this.savedUri != null) {
                    // When no event listener is set, the recorder returns to idle state 1 by
                    // itself.
                    if (this.eventListener != null) {
                        this.eventListener.onSaved(1);
                    } else {
                        resetToIdle(2);
                    }
                    this.busy = false;
                    return true;
                } else {
                    // A failed insert has already reported error 11 inside insertIntoMediaStore,
                    // so the listener receives 11 and then 100.
                    this.stateListener.onError(100);
                    this.busy = false;
                    return false;
                }
            }
            releaseRecorder();
            this.stateListener.onError(11);
            this.busy = false;
            return false;
        } else {
            this.stateListener.onError(4);
            return false;
        }
    }

    /**
     * Clearing isRecording ends the ReaderThread loop at its next check.
     */
    public void resetFlags() {
        this.isPaused = false;
        this.isRecording = false;
    }

    public final void stopFileObserver() {
        if (this.fileObserver != null) {
            this.fileObserver.stopWatching();
            this.fileObserver = null;
        }
    }

    public void setEventListener(RecordingSavedListener recordingSavedListener) {
        this.eventListener = recordingSavedListener;
    }

    public String getSampleFilePath() {
        return this.sampleFile == null ? null : this.sampleFile.getAbsolutePath();
    }

    /**
     * Only works from state 3 with a live AudioRecord; restarting startTime means the next stop
     * adds only the time since this resume.
     */
    public boolean resume() {
        if (3 == this.state && this.audioRecord != null) {
            try {
                setPaused(false);
            } catch (IllegalArgumentException e) {
                handleException(false, e);
                this.stateListener.onError(6);
                return false;
            }
            this.startTime = SystemClock.elapsedRealtime();
            setState(2);
            return true;
        }
        return false;
    }

    public final boolean isTempFile() {
        if (this.currentFilePath == null) {
            return false;
        }
        return this.currentFilePath.endsWith(".tmp");
    }

    /**
     * Compares against the "mounted" value of Environment.MEDIA_MOUNTED, so read-only media counts
     * as not mounted.
     */
    public boolean isStorageMounted() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    /**
     * Asks for permanent focus on the music stream; the result is cached in hasAudioFocus, which
     * the focus listener also updates.
     */
    public boolean requestAudioFocus() {
        if (!this.hasAudioFocus) {
            // Focus is only requested when not already held.
            if (this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                this.hasAudioFocus = false;
            } else {
                this.hasAudioFocus = true;
            }
        }
        return this.hasAudioFocus;
    }

    /**
     * Stops the AudioRecord only in states 2 and 3, always releases it, and resets the sample
     * fields. It sets state to 1 directly rather than through setState, so the StateListener is
     * not told. It returns false only when stop threw IllegalStateException.
     */
    public boolean releaseRecorder() {
        boolean released;
        // Ends the reader loop too, so a later start is not taken for one already running.
        resetFlags();
        synchronized (this) {
            if (this.audioRecord != null) {
                try {
                    if (this.state == 3 || this.state == 2) {
                        this.audioRecord.stop();
                    }
                    released = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    released = false;
                } finally {
                    // Release is in finally, so the AudioRecord is freed even when stop throws.
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
            } else {
                released = true;
            }
        }
        this.sampleFile = null;
        this.sampleLengthMs = 0;
        this.sampleLength = 0;
        this.startTime = 0;
        this.state = 1;
        return released;
    }

    /**
     * Strips the trailing .tmp, so a.mp3.tmp becomes a.mp3; returns null when the path lacks .tmp,
     * the file is missing or renameTo fails. currentFilePath must not be null.
     */
    public final String renameTempFile() {
        if (!this.currentFilePath.endsWith(".tmp")) {
            return null;
        }
        File file = new File(this.currentFilePath);
        if (!file.exists()) {
            return null;
        }
        String finalPath = this.currentFilePath.substring(0, this.currentFilePath.lastIndexOf(".tmp"));
        // The observer must stop before renameTo, or the move would fire MOVE_SELF and post
        // message 0, which releases the recorder.
        stopFileObserver();
        File finalFile = new File(finalPath);
        if (file.renameTo(finalFile)) {
            return finalFile.getAbsolutePath();
        }
        return null;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    // Appends the peak sample of every block of samplesPerAmplitude samples, keeping at most maxAmplitudes entries.
    public final void computeAmplitudes(short[] samples, int length) {
        if (this.amplitudes != null) {
            // Only whole blocks count: with length 2500 and 1000 samples per block, two peaks are
            // added and the last 500 samples are ignored.
            int blocks = length / this.samplesPerAmplitude;
            short block = 0;
            short offset = 0;
            while (block < blocks) {
                short min = 1000;
                short max = 0;
                // peak follows the largest sample above 0, so a block with no positive sample
                // records 0; min is tracked but never stored.
                short peak = 0;
                for (int index = offset; index < this.samplesPerAmplitude + offset; index = (short) (index + 1)) {
                    if (samples[index] > max) {
                        max = samples[index];
                        peak = max;
                    } else if (samples[index] < min) {
                        min = samples[index];
                    }
                }
                // An entry is dropped only when the list already exceeds maxAmplitudes, so after
                // the add the list can hold maxAmplitudes + 1 entries; with a limit of 100, a list
                // of 101 loses one entry and gains one.
                if (this.amplitudes.size() > this.maxAmplitudes) {
                    this.amplitudes.remove(0);
                }
                this.amplitudes.add(Short.valueOf(peak));
                block++;
                offset += this.samplesPerAmplitude;
            }
        }
    }

    /**
     * Returns recordState from BaseRecorder, not the state field that this class updates.
     */
    @Override
    public int getRecordState() {
        return this.recordState;
    }

    public final void prepareAudioRecord(AudioSettings.AudioParams audioParams) {
        // Minimum buffer size in bytes for the requested rate, channel mask and encoding; any
        // channel count other than 1 maps to stereo, and any sample size other than 2 maps to
        // 8-bit.
        this.bufferSize = AudioRecord.getMinBufferSize(audioParams.sampleRate, audioParams.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, audioParams.bytesPerSample == 2 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
        int samples = this.bufferSize / audioParams.bytesPerSample;
        // Round the buffer up to a whole number of 160-sample frames.
        if (samples % 160 != 0) {
            // For example, 3528 bytes at 2 bytes per sample is 1764 samples; 1764 % 160 is 4, so
            // the size becomes (1764 + 156) * 2 = 3840 bytes.
            this.bufferSize = (samples + (160 - (samples % 160))) * audioParams.bytesPerSample;
        }
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, audioParams.sampleRate, audioParams.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, audioParams.bytesPerSample == 2 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, this.bufferSize);
        // The short array gets bufferSize entries, the byte count, and the reader asks for that
        // many samples per read.
        this.buffer = new short[this.bufferSize];
        // The MP3 encoder is set up with sampleRate as both its input and its output rate, plus
        // the requested bit rate and quality.
        LameUtil.init(audioParams.sampleRate, audioParams.channels, audioParams.sampleRate, audioParams.bitRate, audioParams.quality);
        // The encoding thread is given sampleFile, so createSampleFile must run before this.
        this.recordingThread = new RecordingThread(this.sampleFile, this.bufferSize);
        this.recordingThread.start();
        // Position callbacks every 160 frames go to recordingThread on its own handler, the same
        // frame size used for rounding above.
        this.audioRecord.setRecordPositionUpdateListener(this.recordingThread, this.recordingThread.getHandler());
        this.audioRecord.setPositionNotificationPeriod(160);
    }

    /**
     * Every state change the listener should hear goes through here; releaseRecorder assigns state
     * without it.
     */
    public final void setState(int state) {
        this.state = state;
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(state);
        }
    }

    /**
     * Returns true at once in state 2, and from state 3 resumes after getting audio focus.
     * Otherwise it deletes any unsaved .tmp file, checks storage (error 4) and remaining time
     * (error 3), releases the old recorder, creates a new sample file and starts capture.
     */
    public boolean startRecording(Context context, AudioSettings.AudioParams audioParams, int maxLength, ArrayList<Short> amplitudes, int maxAmplitudes, StopListener stopListener) {
        if (2 == this.state) {
            return true;
        }
        if (3 == this.state) {
            // On failure, focus is given back and setState repeats the current state so the
            // listener hears it again.
            if (!requestAudioFocus() || !resume()) {
                abandonAudioFocus();
                setState(this.state);
                return false;
            }
            return true;
        }
        // A .tmp file from an earlier take that was never saved is deleted; the observer is
        // stopped first so the deletion does not post the release message.
        if (isTempFile()) {
            String str = "<record> delete not saved file: " + this.currentFilePath;
            stopFileObserver();
            new File(this.currentFilePath).delete();
        }
        if (!isStorageMounted()) {
            this.stateListener.onError(4);
            releaseRecorder();
            setState(1);
            return false;
        } else if (hasEnoughSpace(audioParams)) {
            this.stateListener.onError(3);
            releaseRecorder();
            setState(1);
            return false;
        } else {
            if (stopListener != null) {
                stopListener.onStopRequested(false);
            }
            // The stop listener runs first; the start goes ahead only if state is still 1 after
            // it.
            if (1 != this.state) {
                return false;
            }
            releaseRecorder();
            // Both steps must succeed; createSampleFile sets sampleFile, which
            // startRecordingThread reads.
            if (createSampleFile(audioParams.fileExtension) && startRecordingThread(context, audioParams, maxLength, amplitudes, maxAmplitudes)) {
                return true;
            }
            return false;
        }
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    public void abandonAudioFocus() {
        if (this.hasAudioFocus && this.audioManager != null && this.focusListener != null) {
            // On failure hasAudioFocus stays true, so a later call tries again.
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this.focusListener)) {
                this.hasAudioFocus = false;
            } else {
                this.hasAudioFocus = true;
            }
        }
    }

    /**
     * Accepts only states 2 and 3 and reports error 100 otherwise, then gives up audio focus. The
     * state and recorder are checked again after the stop listener has run.
     */
    public boolean stopRecording(StopListener stopListener) {
        if (3 != this.state && 2 != this.state) {
            this.stateListener.onError(100);
            return false;
        }
        abandonAudioFocus();
        if (stopListener != null) {
            stopListener.onStopRequested(false);
        }
        if ((3 != this.state && 2 != this.state) || this.audioRecord == null) {
            this.stateListener.onError(100);
            return false;
        }
        // Taken before the flags change, so only a stop from state 2 adds the running span.
        int wasRunning = 2 == this.state ? 1 : 0;
        synchronized (this) {
            try {
                if (this.state != 1) {
                    setPaused(false);
                    resetFlags();
                }
            } catch (IllegalStateException e) {
                handleException(false, e);
                this.stateListener.onError(6);
            } finally {
                // Runs even when the try block throws; if the reader thread's discardRecorder got
                // the lock first, audioRecord is already null and this step is skipped.
                if (this.audioRecord != null) {
                    this.audioRecord.stop();
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
                if (wasRunning != 0) {
                    // A start at elapsed 10000 ms and a stop at 25000 ms add 15000 ms to
                    // sampleLengthMs.
                    this.sampleLengthMs += SystemClock.elapsedRealtime() - this.startTime;
                }
                this.sampleLength = this.sampleLengthMs;
                // Read as the media store row's duration when the recording is saved.
                this.duration = this.sampleLength;
                String str = "<stopRecording> mSampleLength in ms is " + this.sampleLengthMs;
                String str2 = "<stopRecording> mSampleLength in s is = " + this.sampleLength;
                // The listener learns of the stop here, while the reader thread, with isRecording
                // now false, leaves its loop and sends the stop message.
                setState(1);
            }
        }
        return true;
    }

    public void setAmplitudeBuffer(ArrayList<Short> amplitudes, int maxAmplitudes) {
        this.amplitudes = amplitudes;
        this.maxAmplitudes = maxAmplitudes;
    }

    /**
     * Returns "" when there is no external storage directory, so getPlaylistId then matches the
     * bare playlist name.
     */
    public final String getPlaylistDirectory(Context context) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        return externalStorageDirectory != null ? externalStorageDirectory.getAbsolutePath() + "/Playlists/" : "";
    }

    /**
     * Sets isRecording before the reader starts so its loop runs; a second call while recording
     * returns true without doing anything.
     */
    public final boolean startRecordingThread(Context context, AudioSettings.AudioParams audioParams, int maxLength, ArrayList<Short> amplitudes, int maxAmplitudes) {
        if (this.isRecording) {
            return true;
        }
        this.isRecording = true;
        // Read by insertIntoMediaStore when the recording is saved.
        this.audioParams = audioParams;
        // Making the .tmp file current also starts a file observer on it.
        setCurrentFilePath(this.sampleFile.getAbsolutePath());
        setAmplitudeBuffer(amplitudes, maxAmplitudes);
        prepareAudioRecord(audioParams);
        // A failure to start is only printed; the reader thread still starts and handles any
        // failed read as described in its loop.
        try {
            this.audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ReaderThread().start();
        // Progress is measured from this start time.
        this.startTime = SystemClock.elapsedRealtime();
        setState(2);
        return true;
    }

    /**
     * Prints the exception, deletes sampleFile when asked, and stops and releases audioRecord;
     * unlike discardRecorder, it does not take the lock.
     */
    public void handleException(boolean deleteFile, Exception exception) {
        String str = "<handleException> the exception is: " + exception;
        exception.printStackTrace();
        if (deleteFile && this.sampleFile != null) {
            this.sampleFile.delete();
        }
        if (this.audioRecord != null) {
            this.audioRecord.stop();
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    /**
     * Synchronized, so it cannot interleave with releaseRecorder or stopRecording, which release
     * the same AudioRecord under the same lock.
     */
    public synchronized void discardRecorder(boolean deleteFile) {
        if (deleteFile && this.sampleFile != null) {
            this.sampleFile.delete();
        }
        if (this.audioRecord != null) {
            this.audioRecord.stop();
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    /**
     * Creates the RemainingTimeCalculator on first use and reuses it afterwards.
     */
    public boolean hasEnoughSpace(AudioSettings.AudioParams audioParams) {
        if (this.spaceChecker == null) {
            this.spaceChecker = new RemainingTimeCalculator(this.storageManager, this.context);
        }
        // kbps to bits per second, which the checker divides by.
        this.spaceChecker.setBitRate(audioParams.bitRate * 1000);
        this.spaceChecker.setMaxDuration(audioParams.maxDuration * 1000);
        // True when the remaining time reported is below 2.
        return this.spaceChecker.getRemainingTime(false, true) < 2;
    }

    /**
     * The argument is not used; clearing the path stops the observer, and state returns to 1
     * through setState so the listener hears it.
     */
    public final void resetToIdle(int i) {
        setCurrentFilePath(null);
        setState(1);
    }

    /**
     * Replaces the observer for the new path; removeMessages(0) drops any release the old observer
     * has posted, so it cannot hit the new recording.
     */
    public final void setCurrentFilePath(String path) {
        this.currentFilePath = path;
        if (this.fileObserver != null) {
            this.fileObserver.stopWatching();
            this.fileObserver = null;
            this.fileHandler.removeMessages(0);
        }
        if (this.currentFilePath != null) {
            // Watches for attribute changes, deletion and moves of the file.
            this.fileObserver = new RecordingFileObserver(this.currentFilePath, FileObserver.DELETE_SELF | FileObserver.ATTRIB | FileObserver.MOVE_SELF);
            if (this.fileHandler == null) {
                // Created once on the main looper; every message it receives releases the
                // recorder.
                this.fileHandler = new Handler(this.context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        AudioRecorder.this.releaseRecorder();
                    }
                };
            }
            String str2 = "<setCurrentFilePath> start watching file <" + this.currentFilePath + ">";
            this.fileObserver.startWatching();
        }
    }

    /**
     * Creates the SoundRecorder folder if needed, then a file named record plus a yyyyMMddHHmmss
     * timestamp, the extension and .tmp. It returns false when there is no StorageManager or when
     * createNewFile fails, and it reports error 10 for an IOException.
     */
    public final boolean createSampleFile(String extension) {
        String fileName = extension + ".tmp";
        if (this.storageManager == null) {
            return false;
        }
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "SoundRecorder");
        if (!file.exists()) {
            file.mkdir();
        }
        boolean created = true;
        try {
            try {
                String str1 = "<createRecordingFile> sample directory  is:" + file.toString();
                this.sampleFile = new File(file, "record" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + fileName);
                created = this.sampleFile.createNewFile();
                String str2 = "<createRecordingFile> creat file success is " + created;
                str2 = "<createRecordingFile> mSampleFile.getAbsolutePath() is: " + this.sampleFile.getAbsolutePath();
                return created;
            } catch (IOException e) {
                this.stateListener.onError(10);
                e.printStackTrace();
                return false;
            }
        } catch (Throwable th) {
            return created;
        }
    }

    /**
     * Deletes any existing media store row for the path, inserts a new audio row, adds it to the
     * playlist (creating the playlist if it is missing) and starts a media scan of the file.
     * Returns the new row's Uri, or null after reporting error 11.
     */
    public final Uri insertIntoMediaStore(File file) {
        Uri uri = null;
        if (file == null) {
            return null;
        }
        MediaUtils.removeFromMediaStore(this.context, file.getAbsolutePath());
        Resources resources = this.context.getResources();
        long currentTimeMillis = System.currentTimeMillis();
        // The title is the current time formatted with the pattern from the audio_db_title_format
        // string resource.
        String format = new SimpleDateFormat(this.context.getResources().getString(R.string.audio_db_title_format)).format(new Date(currentTimeMillis));
        ContentValues contentValues = new ContentValues(8);
        contentValues.put("is_music", "0");
        contentValues.put("is_audiobook", "1");
        contentValues.put("title", format);
        // date_added is stored in seconds, hence the division by 1000.
        contentValues.put("date_added", Integer.valueOf((int) (currentTimeMillis / 1000)));
        contentValues.put("mime_type", this.audioParams.mimeType);
        contentValues.put("artist", resources.getString(R.string.unknown_artist_name));
        contentValues.put("album", resources.getString(R.string.audio_db_album_name));
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("duration", Long.valueOf(this.duration));
        // This second artist entry replaces the resource value, so the row's artist is "recorder".
        contentValues.put("artist", "recorder");
        ContentResolver contentResolver = this.context.getContentResolver();
        Uri mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            uri = contentResolver.insert(mediaUri, contentValues);
        } catch (UnsupportedOperationException e) {
            e.getMessage();
        }
        if (uri == null) {
            this.stateListener.onError(11);
        } else {
            if (-1 == getPlaylistId(resources)) {
                createPlaylist(resources, contentResolver);
            }
            // The new row's id is the last path segment of the returned Uri.
            int audioId = Integer.valueOf(uri.getLastPathSegment());
            // The id is looked up again because createPlaylist returns a Uri rather than the id;
            // if creation failed, the add is skipped.
            if (-1 != getPlaylistId(resources)) {
                addToPlaylist(contentResolver, audioId, getPlaylistId(resources));
            }
            this.scanPath = file.getAbsolutePath();
            this.scannerConnection.connect();
        }
        return uri;
    }

    /**
     * Inserts a playlist named by the audio_db_playlist_name resource; reports error 11 and
     * returns null when the insert gives no Uri.
     */
    public final Uri createPlaylist(Resources resources, ContentResolver contentResolver) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put("name", resources.getString(R.string.audio_db_playlist_name));
        Uri insert;
        try {
            insert = contentResolver.insert(MediaStore.Audio.Playlists.getContentUri("external"), contentValues);
        } catch (UnsupportedOperationException e) {
            e.getMessage();
            insert = null;
        }
        if (insert == null) {
            this.stateListener.onError(11);
        }
        return insert;
    }

    /**
     * Counts the playlist's members, then inserts the audio id with play_order set to that count
     * plus the audio id; 4 members and id 120 give 124. A null count cursor skips the insert
     * without any report.
     */
    public final void addToPlaylist(ContentResolver contentResolver, int audioId, long playlistId) {
        Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor query = contentResolver.query(contentUri, new String[]{"count(*)"}, null, null, null);
        if (query != null) {
            query.moveToFirst();
            int memberCount = query.getInt(0);
            query.close();
            Uri insert;
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("play_order", Integer.valueOf(memberCount + audioId));
            contentValues.put("audio_id", Integer.valueOf(audioId));
            try {
                insert = contentResolver.insert(contentUri, contentValues);
            } catch (UnsupportedOperationException e) {
                e.getMessage();
                insert = null;
            }
            if (insert == null) {
                this.stateListener.onError(11);
            }
        }
    }

    /**
     * Finds the playlist whose _data is the Playlists folder path plus the playlist name,
     * returning its _id, or -1 when there is no cursor or no row.
     */
    public final int getPlaylistId(Resources resources) {
        int playlistId = -1;
        Uri contentUri = MediaStore.Audio.Playlists.getContentUri("external");
        String[] projection = new String[]{"_id"};
        String[] selectionArgs = new String[]{getPlaylistDirectory(this.context) + resources.getString(R.string.audio_db_playlist_name)};
        String selection = "_data=?";
        Cursor cursor = MediaUtils.query(this.context, contentUri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    playlistId = cursor.getInt(0);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return playlistId;
    }
}
