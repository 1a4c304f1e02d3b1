package com.zallaren.WiFiCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import app.wifi.AppSettings;
import app.wifi.WifiNetworkItem;
import host.DeviceApplication;

/**
 * The Wi-Fi center's network list after a scan: networks in range under one header, saved networks
 * out of range under a second one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WiFiCenterTest {

    @Test
    public void scanListsNetworksInRangeThenSavedOnesOutOfRange() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.addNetwork(config("Office"));
        wifiManager.addNetwork(config("Home"));
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("Office", "[WPA2-PSK-CCMP][ESS]"), scanResult("Cafe", "[ESS]")));

        // Wi-Fi coming on makes the screen start a scan, whose results it loads and lists.
        Robolectric.buildActivity(WiFiCenter.class).setup();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        long deadline = System.currentTimeMillis() + 10000;
        while (WiFiCenter.networkList.size() < 5 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        List<Integer> types = new ArrayList<>();
        List<String> ssids = new ArrayList<>();
        for (Object item : WiFiCenter.networkList) {
            types.add(((WifiNetworkItem) item).getNetworkType());
            ssids.add(((WifiNetworkItem) item).getSsid());
        }
        assertEquals(Arrays.asList(1, 0, 0, 2, 0), types);
        assertEquals(new HashSet<>(Arrays.asList("Office", "Cafe")), new HashSet<>(ssids.subList(1, 3)));
        assertEquals("Home", ssids.get(4));
    }

    @Test
    @Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
    public void disallowingOpenNetworksRemovesSavedOpenOnesInRange() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.addNetwork(config("Cafe"));
        wifiManager.addNetwork(config("Office"));
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scanResult("Office", "[WPA2-PSK-CCMP][ESS]"), scanResult("Cafe", "[ESS]")));
        AppSettings.getDefaultInstance().setAllowConnectionToOpenetwork(false);

        WifiSettings.removeOpenNetworks(app);

        List<String> saved = new ArrayList<>();
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            saved.add(config.SSID);
        }
        assertFalse(saved.contains("\"Cafe\""));
        assertTrue(saved.contains("\"Office\""));
        AnrWatchdog.stopWatchdog();
    }

    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "02:00:00:00:00:0" + ssid.length();
        result.capabilities = capabilities;
        result.level = -50;
        result.frequency = 2437;
        return result;
    }
}
