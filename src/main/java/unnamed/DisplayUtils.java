package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes, dp conversion and a guard against repeated presses.
 */
public class DisplayUtils {
    /**
     * A press within this many ms of the last accepted one counts as fast.
     */
    public static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Uptime of the last accepted press; -1 until the first one.
     */
    public static long lastClickTime = -1;

    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int dpToPx(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel.
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * True when this press comes within FAST_CLICK_INTERVAL of the last accepted press. A fast
     * press does not move the window, so only accepted presses restart it.
     */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
