package unnamed;

/**
 * What the wave view needs of a recorder: its state (1 idle, 2 recording, 3 paused, 8 recording
 * again after a pause) and a hook that sees every block of captured PCM.
 */
public abstract class BaseRecorder {
    public int recordState = 1;

    public int getRecordState() {
        return this.recordState;
    }

    /**
     * Called on the reader thread with each block of samples kept for the file; paused blocks are
     * not passed on. Does nothing unless overridden.
     */
    public void onAudioData(short[] buffer, int length) {
    }
}
