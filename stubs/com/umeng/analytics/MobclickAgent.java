// Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK's page tracking.
// Keeps the page collection mode it is given; nothing is sent anywhere.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
