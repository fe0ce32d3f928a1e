// Stand-in for the ad SDK's set-up entry (obfuscated in the original app).
// Keeps only the application context, which also serves com.pgl.sys.ces.b.
package unnamed;

import android.content.Context;

import java.util.Map;

public class AdSdk {
    public static Context context;

    public static void initCustomMap(Map<String, Object> map) {
    }

    public static void initPlacementCustomMap(String placementId, Map<String, Object> map) {
    }

    public static void setChannel(String name) {
    }

    public static void setSubChannel(String name) {
    }

    public static void init(Context ctx, String id, String key) {
        context = ctx.getApplicationContext();
    }

    /**
     * The application context init was given, or null before init.
     */
    public static Context getContext() {
        return context;
    }
}
