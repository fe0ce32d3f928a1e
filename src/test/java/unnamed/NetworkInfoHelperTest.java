/*
 * Sets up a Robolectric device with a connected Wi-Fi network, twelve scan results, a last GPS fix
 * and the location and Wi-Fi permissions, then checks the strings NetworkInfoHelper builds from
 * them. The Wi-Fi string holds BSSID, SSID and the IP address as an integer, each followed by a
 * [<!>] marker. Scan results come back as a JSON array of the ten strongest networks, strongest
 * first. The location is given as longitude then latitude, and a null context yields an empty JSON
 * array.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Signal levels in dBm, unsorted; the ten strongest are all but -91 and -95.
    private static final int[] LEVELS = {-60, -91, -45, -70, -30, -95, -82, -55, -66, -40, -88, -75};

    /**
     * The device's side: a connected network, twelve scan results, a GPS fix and the permissions.
     */
    @Before
    public void device() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:aa:bb:cc");
        shadowOf(info).setSSID("Home");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 5}));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        List<ScanResult> scan = new ArrayList<>();
        for (int level : LEVELS) {
            // Names carry the signal strength, so level -30 becomes net30 and bs30, which lets the
            // order be checked from names alone.
            scan.add(ShadowScanResult.newInstance("net" + (-level), "bs" + (-level), "", level, 2412));
        }
        shadowOf(wifi).setScanResults(scan);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(12.5);
        fix.setLatitude(41.75);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
    }

    @Test
    public void afterAppInitAnswersFromWifiAndLocation() throws Exception {
        assertEquals("02:00:00:aa:bb:cc[<!>] Home [<!>]83994816[<!>]", NetworkInfoHelper.getWifiInfo(app));
        JSONArray strongest = new JSONArray(NetworkInfoHelper.getScanResults(app));
        // Strongest first: -30 leads and -88 comes tenth.
        int[] expected = {30, 40, 45, 55, 60, 66, 70, 75, 82, 88};
        assertEquals(expected.length, strongest.length());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("net" + expected[i], strongest.getJSONObject(i).getString("ss"));
            assertEquals("bs" + expected[i], strongest.getJSONObject(i).getString("bs"));
        }
        // Longitude 12.5 comes before latitude 41.75, joined by a comma.
        assertEquals("12.5,41.75", NetworkInfoHelper.getLocation(app));
    }

    @Test
    public void withoutContextScanResultsAreEmpty() {
        assertEquals("[]", NetworkInfoHelper.getScanResults(null));
    }
}
