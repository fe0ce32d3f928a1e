// Stand-in for the ad SDK's set-up entry (obfuscated in the original app).
// Keeps what it is given; the application context also serves com.pgl.sys.ces.b.
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdSdk {
    public static Context context;
    public static String appId;
    public static String appKey;
    public static String channel;
    public static String subChannel;
    public static Map<String, Object> customMap;
    public static Map<String, Map<String, Object>> placementCustomMaps = new HashMap<>();

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map;
    }

    public static void initPlacementCustomMap(String placementId, Map<String, Object> map) {
        placementCustomMaps.put(placementId, map);
    }

    public static void setChannel(String name) {
        channel = name;
    }

    public static void setSubChannel(String name) {
        subChannel = name;
    }

    public static void init(Context ctx, String id, String key) {
        context = ctx.getApplicationContext();
        appId = id;
        appKey = key;
    }

    /** The application context init was given, or null before init. */
    public static Context getContext() {
        return context;
    }
}
