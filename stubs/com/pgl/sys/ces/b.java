// Stand-in for com.pgl.sys.ces.b, the ad SDK's device-info entry (obfuscated name; read by NetworkInfoHelper).
// Answers from the WifiManager and LocationManager of the context AdSdk.init was given.
package com.pgl.sys.ces;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;

import com.pgl.sys.ces.out.ISdkInfo;

import java.util.List;

import unnamed.AdSdk;

public class b {
    /**
     * Device info from the context given to AdSdk.init, or null before AdSdk.init.
     */
    public static ISdkInfo e() {
        final Context context = AdSdk.getContext();
        if (context == null) {
            return null;
        }
        return new ISdkInfo() {
            @Override
            public WifiInfo getConnectionInfo() {
                return wifiManager().getConnectionInfo();
            }

            @Override
            public List<ScanResult> getScanResults() {
                return wifiManager().getScanResults();
            }

            @Override
            public double getLongitude() {
                Location location = lastLocation();
                return location == null ? 0 : location.getLongitude();
            }

            @Override
            public double getLatitude() {
                Location location = lastLocation();
                return location == null ? 0 : location.getLatitude();
            }

            public WifiManager wifiManager() {
                return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }

            // The GPS fix if there is one, else the network fix, else null.
            @SuppressLint("MissingPermission")
            public Location lastLocation() {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                return location;
            }
        };
    }

    /**
     * 1 when the AdSdk.init context holds fine or coarse location permission, else 0.
     */
    public static int f() {
        Context context = AdSdk.getContext();
        if (context == null) {
            return 0;
        }
        String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
        }
        return 0;
    }
}
