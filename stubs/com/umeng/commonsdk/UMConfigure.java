// Stand-in for com.umeng.commonsdk.UMConfigure, the Umeng analytics SDK's set-up entry.
// Keeps what it is given; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static Context context;
    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static String pushSecret;

    public static void init(Context ctx, String key, String channelName, int type, String secret) {
        context = ctx.getApplicationContext();
        appKey = key;
        channel = channelName;
        deviceType = type;
        pushSecret = secret;
    }
}
