package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrelor.soundrecorder.R;

/**
 * Recording settings. Every recording is MP3 (44100 Hz, mono, 16-bit); the stored quality
 * 2, 5 or 7 (high, standard, low) picks the bit rate and is LAME's q.
 */
public class AudioSettings {
    public static final int QUALITY_HIGH = 2;
    public static final int QUALITY_LOW = 7;

    /**
     * The stored quality, read by initialize. -1 until then.
     */
    public static int recordId = -1;

    public static class AudioParams {
        public int sampleRate;
        public int channels;
        public int bytesPerSample;
        /**
         * kbps
         */
        public int bitRate;
        /**
         * LAME's q: 0 best .. 9 fastest.
         */
        public int quality;
        public String fileExtension;
        /**
         * Seconds; 0 means no limit.
         */
        public int maxDuration;
        public String mimeType;
    }

    /**
     * Only MP3 is written, so only types an MP3 answers are accepted.
     */
    public static boolean isSupportedMimeType(String mimeType) {
        return "audio/*".equals(mimeType) || "audio/mpeg".equals(mimeType)
                || "audio/mp3".equals(mimeType) || "audio/mpeg3".equals(mimeType);
    }

    public static void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sound_recorder_data", Context.MODE_PRIVATE);
        recordId = prefs.getInt("selected_recording_qulity", context.getResources().getInteger(R.integer.default_quality));
    }

    public static int getRecordId() {
        return recordId;
    }

    /**
     * quality is the stored one, 2, 5 or 7.
     */
    public static AudioParams createParams(String mimeType, int quality, Context context) {
        AudioParams params = new AudioParams();
        params.sampleRate = 44100;
        params.channels = 1;
        params.bytesPerSample = 2;
        params.quality = quality;
        if (quality == QUALITY_HIGH) {
            params.bitRate = 192;
        } else if (quality == QUALITY_LOW) {
            params.bitRate = 64;
        } else {
            // 5, standard
            params.bitRate = 128;
        }
        params.fileExtension = ".mp3";
        params.mimeType = "audio/mpeg";
        // No time limit: free space alone ends a recording.
        params.maxDuration = 0;
        return params;
    }
}
