// Stand-in for the ad SDK's splash ad loader (obfuscated in the original app).
// Serves no ad: it reports onNoAd, after the constructor returns as the SDK's async load would.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;

public class AdLoader {
    /** The code this stand-in reports with onNoAd: no ad to fill the placement. */
    public static final int NO_AD = 1;

    public Activity activity;
    public ViewGroup container;
    public String adId;
    public Map<String, Object> extras;
    public AdListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable reportNoAd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onNoAd(new AdResult(NO_AD, "no ad for " + adId));
            }
        }
    };

    public AdLoader(Activity activity, ViewGroup container, String adId, Map<String, Object> extras, AdListener listener) {
        this.activity = activity;
        this.container = container;
        this.adId = adId;
        this.extras = extras;
        this.listener = listener;
        handler.post(reportNoAd);
    }

    /** Drops a report not yet delivered and lets go of the activity. */
    public void destroy() {
        handler.removeCallbacks(reportNoAd);
        listener = null;
        activity = null;
        container = null;
    }
}
