// Stand-in for com.umeng.commonsdk.UMConfigure, the Umeng analytics SDK's set-up entry.
// Nothing is kept or sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context ctx, String key, String channelName, int type, String secret) {
    }
}
