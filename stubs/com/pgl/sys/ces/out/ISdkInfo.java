// Stand-in for com.pgl.sys.ces.out.ISdkInfo, the ad SDK's device-info interface (read by NetworkInfoHelper).
package com.pgl.sys.ces.out;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

public interface ISdkInfo {
    WifiInfo getConnectionInfo();

    List<ScanResult> getScanResults();

    double getLongitude();

    double getLatitude();
}
