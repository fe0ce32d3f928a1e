// Stand-in for com.umeng.analytics.MobclickAgent, the Umeng analytics SDK's page tracking.
// Nothing is tracked or sent anywhere.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
