package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

/**
 * Plays one file through MediaPlayer. States: 4 playing, 5 paused, 1 idle (also when the file
 * has played to its end). A file that cannot be opened or fails while playing reports error 11.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int ERROR_PLAYBACK = 11;

    public interface PlayerListener {
        void onStateChanged(AudioPlayer player, int state);

        void onError(AudioPlayer player, int error);
    }

    public Context context;
    public PlayerListener listener;
    public MediaPlayer mediaPlayer = null;
    public String filePath = null;
    public int state = STATE_IDLE;
    public float speed = 1.0f;

    public AudioPlayer(Context context, PlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Starts filePath from its beginning, ending whatever was playing before.
     */
    public boolean startPlayback() {
        release();
        if (this.filePath == null) {
            this.listener.onError(this, ERROR_PLAYBACK);
            return false;
        }
        MediaPlayer player = new MediaPlayer();
        this.mediaPlayer = player;
        try {
            player.setDataSource(this.filePath);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            this.listener.onError(this, ERROR_PLAYBACK);
            return false;
        }
        if (this.speed != 1.0f) {
            applySpeed();
        }
        setState(STATE_PLAYING);
        return true;
    }

    public boolean pausePlayback() {
        if (this.state != STATE_PLAYING || this.mediaPlayer == null) {
            return false;
        }
        this.mediaPlayer.pause();
        setState(STATE_PAUSED);
        return true;
    }

    public boolean resumePlayback() {
        if (this.state != STATE_PAUSED || this.mediaPlayer == null) {
            return false;
        }
        this.mediaPlayer.start();
        applySpeed();
        setState(STATE_PLAYING);
        return true;
    }

    public boolean stopPlayback() {
        if (this.mediaPlayer == null || (this.state != STATE_PLAYING && this.state != STATE_PAUSED)) {
            return false;
        }
        this.mediaPlayer.stop();
        release();
        setState(STATE_IDLE);
        return true;
    }

    /**
     * Drops the player and the file without a state callback; the caller sets its own state.
     */
    public void reset() {
        release();
        this.filePath = null;
        this.state = STATE_IDLE;
    }

    /**
     * ms; 0 when nothing is loaded.
     */
    public long getDuration() {
        return this.mediaPlayer == null ? 0 : this.mediaPlayer.getDuration();
    }

    /**
     * ms; 0 when nothing is loaded.
     */
    public int getCurrentPosition() {
        return this.mediaPlayer == null ? 0 : this.mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int ms) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.seekTo(ms);
        }
    }

    /**
     * Sets the volume of the loaded file; false when none is loaded.
     */
    public boolean setVolume(float volume) {
        if (this.mediaPlayer == null) {
            return false;
        }
        this.mediaPlayer.setVolume(volume, volume);
        return true;
    }

    /**
     * Playback speed, for example 1.5f. Kept for later files; while paused it is applied on resume,
     * since setting a speed on a paused MediaPlayer starts it. Needs API 23.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        if (this.state == STATE_PLAYING) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (this.mediaPlayer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            this.mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(this.speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void release() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private void setState(int state) {
        this.state = state;
        this.listener.onStateChanged(this, state);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        setState(STATE_IDLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        this.state = STATE_IDLE;
        this.listener.onError(this, ERROR_PLAYBACK);
        return true;
    }
}
