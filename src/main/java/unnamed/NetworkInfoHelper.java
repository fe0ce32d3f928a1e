/*
 * Gathers Wi-Fi connection details, nearby access points and a longitude,latitude pair from the
 * ISdkInfo that b.e() returns, and turns each into a string. The three static methods are
 * independent and keep no state. Each one catches every Throwable and falls back to an empty
 * string or an empty JSON array.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.pgl.sys.ces.b;
import com.pgl.sys.ces.out.ISdkInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfoHelper {
    /**
     * Builds "BSSID[<!>]SSID[<!>]IP[<!>]", with null names as empty text, quotes in the SSID
     * turned into spaces, and the IPv4 address as WifiInfo's raw int in decimal. Returns "" when
     * there is no ISdkInfo or anything throws.
     */
    public static String getWifiInfo(Context context) {
        String format = null;
        try {
            ISdkInfo coreSdkInfo = b.e();
            if (coreSdkInfo != null) {
                WifiInfo connectionInfo = coreSdkInfo.getConnectionInfo();
                String bssid = connectionInfo.getBSSID();
                if (bssid == null) {
                    bssid = "";
                } else {
                    bssid = bssid.trim();
                }
                String ssid = connectionInfo.getSSID();
                if (ssid == null) {
                    ssid = "";
                } else {
                    ssid = ssid.trim();
                }
                ssid = ssid.replace(' ', ' ').replace('\'', ' ').replace('\"', ' ');
                String num = Integer.toString(connectionInfo.getIpAddress());
                format = String.format("%s[<!>]%s[<!>]%s[<!>]", bssid, ssid, num == null ? "" : num.trim());
            }
        } catch (Throwable th) {
        }
        return format != null ? format.trim() : "";
    }

    /**
     * Returns a JSON array of up to ten {"ss", "bs"} objects for the strongest scan results, with
     * double quotes turned into underscores; a null context, no results or any error gives "[]".
     */
    public static String getScanResults(Context context) {
        JSONArray array = new JSONArray();
        if (context == null) {
            return array.toString();
        }
        String result = null;
        try {
            ISdkInfo coreSdkInfo = b.e();
            List scanResults;
            if (coreSdkInfo != null) {
                scanResults = coreSdkInfo.getScanResults();
            } else {
                scanResults = null;
            }
            if (scanResults == null || scanResults.size() <= 0) {
                return array.toString();
            }
            Collections.sort(scanResults, new SignalStrengthComparator());
            // Only the ten strongest networks are reported.
            for (int i = 0; i < scanResults.size() && i < 10; i++) {
                JSONObject object = new JSONObject();
                try {
                    object.put("ss", ((ScanResult) scanResults.get(i)).SSID.replaceAll("\"", "_"));
                    object.put("bs", ((ScanResult) scanResults.get(i)).BSSID.replaceAll("\"", "_"));
                    array.put(object);
                } catch (JSONException e) {
                }
            }
            result = array.toString();
        } catch (Throwable th) {
        }
        return result == null ? "[]" : result.trim();
    }

    /**
     * Returns "longitude,latitude" only when b.f() returns 1 and an ISdkInfo exists; otherwise it
     * returns "".
     */
    @SuppressLint("MissingPermission")
    public static String getLocation(Context context) {
        try {
            if (b.f() == 1) {
                ISdkInfo coreSdkInfo = b.e();
                if (coreSdkInfo != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(coreSdkInfo.getLongitude()).append(",").append(coreSdkInfo.getLatitude());
                    String location = stringBuilder.toString();
                    return location != null ? location.trim() : "";
                }
            }
        } catch (Throwable th) {
        }
        return "";
    }

    /**
     * Orders scan results by the absolute value of level, smallest first; levels are negative dBm,
     * so -45 sorts before -70 and stronger signals come first.
     */
    public static class SignalStrengthComparator implements Comparator<Object> {
        @Override
        public final int compare(Object first, Object second) {
            int firstStrength = Math.abs(((ScanResult) first).level);
            int secondStrength = Math.abs(((ScanResult) second).level);
            return firstStrength > secondStrength ? 1 : firstStrength == secondStrength ? 0 : -1;
        }
    }
}
