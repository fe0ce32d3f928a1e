/*
 * Sets up app-wide services at process start. It initialises Umeng analytics with automatic page
 * collection, gives each non-main process its own WebView data directory, and configures AdSdk
 * with custom key maps, a channel and a sub-channel before calling its init.
 */
package com.lorrelor.soundrecorder;

import android.app.Application;
import android.os.Build;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import unnamed.AdSdk;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // getProcessName exists only from API 28. A process whose name differs from the package
        // name gets a suffix, because WebView does not allow two processes to share one data
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        Map<String, Object> gp_custom_map = new HashMap<>();
        gp_custom_map.put("key1", "initCustomMap1");
        gp_custom_map.put("key2", "initCustomMap2");
        AdSdk.initCustomMap(gp_custom_map);

        Map<String, Object> placement_gp_custom_map = new HashMap<>();
        placement_gp_custom_map.put("key1", "initPlacementCustomMap1");
        placement_gp_custom_map.put("key2", "initPlacementCustomMap2");
        AdSdk.initPlacementCustomMap("YOUR_PLACEMENT_ID", placement_gp_custom_map);

        //设置用户渠道
        AdSdk.setChannel("testChannle");

        //设置用户子渠道
        AdSdk.setSubChannel("testSubChannle");

        AdSdk.init(this, "YOUR_APP_ID", "YOUR_APP_KEY");

    }


}
