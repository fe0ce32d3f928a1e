package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;

/**
 * Seconds a recording can still run: the free space of external storage at the set bit rate,
 * capped by the max duration (when above 0) less the time recorded so far. -100 when external
 * storage is not mounted.
 */
public class RemainingTimeCalculator {
    public static final long NOT_MOUNTED = -100;

    public StorageManager storageManager;
    public Context context;
    public int bitRate = 0;
    public long maxDurationMs = 0;
    public boolean paused = false;
    /**
     * Recorded time counted by the clock below; 0 at each start check.
     */
    public long recordedMs = 0;
    public long lastTick = 0;

    public RemainingTimeCalculator(StorageManager storageManager, Context context) {
        this.storageManager = storageManager;
        this.context = context;
    }

    /**
     * Bits per second, for example 128000 for 128 kbps.
     */
    public void setBitRate(int bitsPerSecond) {
        this.bitRate = bitsPerSecond;
    }

    /**
     * Stops the recorded-time clock. It runs again at the next reading taken while recording.
     */
    public void setPaused(boolean paused) {
        if (paused && !this.paused) {
            tick();
        }
        this.paused = paused;
    }

    public void setMaxDuration(long ms) {
        this.maxDurationMs = ms;
    }

    /**
     * forStart is the check before a recording begins: it restarts the recorded-time clock, as
     * does first. Other readings are taken while recording, so they also restart a paused clock.
     */
    public long getRemainingTime(boolean first, boolean forStart) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return NOT_MOUNTED;
        }
        if (first || forStart) {
            this.recordedMs = 0;
            this.lastTick = 0;
            this.paused = false;
        }
        if (!forStart) {
            if (this.paused) {
                this.paused = false;
                this.lastTick = 0;
            }
            tick();
        }
        if (this.bitRate <= 0) {
            throw new IllegalStateException("bit rate not set");
        }
        long freeBytes = Environment.getExternalStorageDirectory().getUsableSpace();
        long seconds = freeBytes * 8 / this.bitRate;
        if (this.maxDurationMs > 0) {
            seconds = Math.min(seconds, (this.maxDurationMs - this.recordedMs) / 1000);
        }
        return seconds;
    }

    private void tick() {
        long now = SystemClock.elapsedRealtime();
        if (this.lastTick > 0) {
            this.recordedMs += now - this.lastTick;
        }
        this.lastTick = now;
    }
}
