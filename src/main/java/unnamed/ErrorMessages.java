/*
 * Maps each numeric error code to a string resource and shows that text in a short toast;
 * showError does the display and getMessage does the lookup, with a generic message for codes that
 * have no text of their own.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.lorrelor.soundrecorder.R;

/**
 * Shows the toast for an error code of the recorder, the player or RecordingService. Call it on
 * the main thread.
 */
public class ErrorMessages {
    public static void showError(Context context, int errorCode) {
        Toast.makeText(context, getMessage(context, errorCode), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the codes listed below have their own text; the codes are not contiguous, so gaps such
     * as 2 or 5 reach the default case.
     */
    private static String getMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 1:
                return context.getString(R.string.error_storage_removed_recording);
            case 3:
                return context.getString(R.string.error_not_enough_space);
            case 4:
                return context.getString(R.string.error_storage_not_mounted);
            case 6:
                return context.getString(R.string.error_recorder_failed);
            case 10:
                return context.getString(R.string.error_create_file);
            case 11:
                return context.getString(R.string.error_file_not_found);
            case 14:
                return context.getString(R.string.error_storage_removed_playing);
            case 100:
                return context.getString(R.string.error_invalid_state);
            // An unlisted code, for example 2, is passed as the format argument, so the generic
            // message still reports the number.
            default:
                return context.getString(R.string.error_unknown, errorCode);
        }
    }
}
