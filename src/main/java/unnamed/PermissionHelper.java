package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests, and the reading of their result.
 */
public class PermissionHelper {
    /**
     * Request code of checkAndRequestPermissions.
     */
    public static final int REQUEST_CODE = 100;

    public interface PermissionResultCallback {
        /**
         * Every permission was granted.
         */
        public void onSuccess();

        /**
         * Some permission was denied, and the system will still ask again.
         */
        public void onDenied();

        /**
         * Some permission was denied with "don't ask again": only the settings page can grant it.
         */
        public void onPermanentlyDenied();
    }

    /**
     * True when every permission is granted.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests only the missing permissions, with REQUEST_CODE. True when none is missing, so no
     * request is made; otherwise the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    /**
     * All granted gives onSuccess. A denied permission whose rationale the system would no longer
     * show gives onPermanentlyDenied; other denials, and an empty (cancelled) result, give onDenied.
     */
    public static void handleRequestResult(Activity activity, String[] permissions, int[] grantResults,
                                           PermissionResultCallback callback) {
        if (grantResults == null || grantResults.length == 0) {
            callback.onDenied();
            return;
        }
        boolean denied = false;
        boolean permanentlyDenied = false;
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    permanentlyDenied = true;
                }
            }
        }
        if (!denied) {
            callback.onSuccess();
        } else if (permanentlyDenied) {
            callback.onPermanentlyDenied();
        } else {
            callback.onDenied();
        }
    }
}
