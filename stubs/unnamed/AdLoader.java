// Stand-in for the ad SDK's splash ad loader (obfuscated in the original app).
// Serves no ad: it reports onNoAd, after the constructor returns as the SDK's async load would.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;

public class AdLoader {
    public AdListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable reportNoAd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onNoAd(new AdResult());
            }
        }
    };

    public AdLoader(Activity activity, ViewGroup container, String adId, Map<String, Object> extras, AdListener listener) {
        this.listener = listener;
        handler.post(reportNoAd);
    }

    /**
     * Drops a report not yet delivered and lets go of the listener.
     */
    public void destroy() {
        handler.removeCallbacks(reportNoAd);
        listener = null;
    }
}
