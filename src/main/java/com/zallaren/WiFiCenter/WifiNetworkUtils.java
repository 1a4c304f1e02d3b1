/*
 * Builds a map from SSID to WifiNetworkItem out of the WifiManager's scan results and saved
 * configurations, plus static helpers that turn raw scan fields into display values. loadNetworks
 * stores the manager in shared static state and fills networkMap in two passes: first the networks
 * in range, then the saved ones that were not found. isConnectedTo reads that same stored manager,
 * so loadNetworks must run before it. The current* fields and connected are scratch state
 * overwritten on every call, and a later item with the same SSID replaces an earlier one in the
 * map.
 */
package com.zallaren.WiFiCenter;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.wifi.WifiNetworkItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class WifiNetworkUtils {

	static WifiManager wifiManager;
	static List scanResults;
	static List configuredNetworks;
	static ScanResult currentScanResult;
	static WifiConfiguration currentConfig;
	static WifiNetworkItem currentNetwork;

	static boolean connected;

	static int STATE_DEFAULT = 1;
	static int STATE_MATCHED = 2;

	static Map networkMap = new HashMap();

	/**
	 * Strips the quotes around the SSID of the current connection before comparing it with the
	 * plain SSID, then records the outcome in connected and returns it.
	 */
	public static boolean isConnectedTo(final String SSID) {
		String acessPointSsidName = wifiManager
				.getConnectionInfo().getSSID();
		if (acessPointSsidName != null)
			acessPointSsidName = acessPointSsidName.replaceAll("\"", "");
		if (acessPointSsidName != null
				&& SSID.equals(acessPointSsidName))
			connected = true;
		else
			connected = false;

		return connected;
	}

	public static void loadNetworks(WifiManager manager) {

		try {

			Logger2.logEntering();
			wifiManager = manager;
			// Get a list of wifi networks.

			scanResults = wifiManager.getScanResults();
			// With no scan results the method returns before clearing networkMap, so the entries
			// from the previous load are kept.
			if (scanResults == null) {
				return;
			}

			configuredNetworks = wifiManager.getConfiguredNetworks();

			networkMap.clear();
			String security;
			if (scanResults != null) {

				for (int i = 0; i < scanResults.size(); i++) {

					currentScanResult = (ScanResult) scanResults.get(i);
					int state = STATE_DEFAULT;
					currentNetwork = new WifiNetworkItem();
					// A scan result matches when its SSID equals a saved configuration's SSID with
					// its quotes removed. A match also gets the networkId and, if it is the
					// current connection, its IP address and link speed.
					for (int j = 0; configuredNetworks != null && j < configuredNetworks.size(); j++) {
						currentConfig = (WifiConfiguration) configuredNetworks.get(j);
						security =
								getSecurityType(currentScanResult
										.capabilities);

						if ((currentScanResult.SSID
								.equals(currentConfig.SSID.replaceAll("\"", "")))) {

							state = STATE_MATCHED;

							currentNetwork
									.setSsid(currentScanResult.SSID);

							currentNetwork
									.setPinned(isConnectedTo(currentScanResult.SSID));

							if (isConnectedTo(currentScanResult.SSID)) {
								WifiInfo con = wifiManager.getConnectionInfo();

								// An IP of zero leaves the status text empty instead of showing
								// 0.0.0.0.
								if (con.getIpAddress() == 0) {
									currentNetwork.setStatusText("");
								} else {
									currentNetwork.setStatusText(formatIpAddress(con
											.getIpAddress()));
								}

								currentNetwork
										.setExtraInfo(con.getLinkSpeed()
												+ WifiInfo.LINK_SPEED_UNITS);

							}

							currentNetwork.setBssid(currentScanResult.BSSID);
							currentNetwork.setNetworkId(currentConfig.networkId);
							currentNetwork
									.setSignalLevel(rssiToLevel(
											currentScanResult.level));

							currentNetwork.setChannel(frequencyToChannel(
									currentScanResult.frequency));


							currentNetwork.setSecurityLabel(getSecurityType(currentScanResult.capabilities));

							networkMap.put(currentNetwork.getSsid(),
									currentNetwork);


						}
					}

					// A scan result with no saved configuration gets only the fields the scan
					// provides, with no networkId or connection details.
					if (state != STATE_MATCHED) {
						// A leading "(*)" marker is dropped from the SSID, so "(*)Office"
						// becomes "Office".
						if (currentScanResult.SSID.startsWith("(*)")) {
							String name =
									currentScanResult.SSID.substring(
											3,
											currentScanResult.SSID.length());
							currentNetwork.setSsid(name);
						} else {
							currentNetwork
									.setSsid(currentScanResult.SSID);
						}
						currentNetwork.setBssid(currentScanResult.BSSID);
						currentNetwork.setSignalLevel(rssiToLevel(
								currentScanResult.level));

						currentNetwork.setChannel(frequencyToChannel(
								currentScanResult.frequency));

						currentNetwork.setSecurityLabel(getSecurityType(currentScanResult.capabilities));


						networkMap.put(currentNetwork.getSsid(),
								currentNetwork);

					}
				}
			}
			if (configuredNetworks != null) {

				Logger2.logInfo("Available Networks Size :: "+configuredNetworks.size());
				// Each saved configuration whose unquoted SSID matches no item already in the map
				// is added as an out-of-range entry. Its security comes from the configuration,
				// because there is no scan capability string for it.
				for (int i = 0; i < configuredNetworks.size(); i++) {
					currentNetwork = new WifiNetworkItem();

					currentConfig = (WifiConfiguration) configuredNetworks.get(i);
					Iterator iter =  networkMap.values().iterator();

					boolean state = true;

					while(iter.hasNext())
					{
						WifiNetworkItem local =  (WifiNetworkItem)iter.next();
						Logger2.logInfo("SSID :: "+local.getSsid());
						if(currentConfig.SSID.replaceAll("\"", "").equals(local.getSsid()))
						{

							state = false;
						}
					}

					if(state)
					{
						// Configured network that is not in range
						currentNetwork.setSsid(currentConfig.SSID.replaceAll("\"", ""));

						currentNetwork
								.setPinned(isConnectedTo(currentConfig.SSID.replaceAll("\"", "")));


						currentNetwork.setNetworkId(currentConfig.networkId);

						if (AppHelper.isBlankString(currentNetwork.getSecurityLabel()))
							currentNetwork.setSecurityLabel(getConfigSecurity(currentConfig));
						// Only configurations with a non-null key management set are put in the
						// map.
						if (currentConfig.allowedKeyManagement != null)
							networkMap.put(currentNetwork.getSsid(),
									currentNetwork);
					}


				}
			}



		} catch (Exception e) {
			// An exception is logged and swallowed, so networkMap keeps whatever was put into it
			// before the failure.
			Logger2.logError(e);
		}

		Logger2.logExiting();
	}



	/**
	 * Checks the key management flags in order, so PSK wins over EAP. With neither flag set, the
	 * result is WEP when the first WEP key is set, otherwise OPEN.
	 */
	public static String getConfigSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return "WPA";
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return "802.1x EAP";
        }
        return (config.wepKeys[0] != null) ? "WEP" : "OPEN";
    }

    /**
     * The substring tests run in the order EAP, WPA, WEP, so "[WPA2-EAP-CCMP]" gives "802.1x EAP"
     * and a string with none of them gives "OPEN".
     */
    private static String getSecurityType(String securityCaps) {

		if(securityCaps.contains("EAP"))
		{
			return "802.1x EAP";
		}
	    else if(securityCaps.contains("WPA"))
		{
			return "WPA";
		}
	    else if(securityCaps.contains("WEP"))
		{
			return "WEP";

		}
	    return "OPEN";

    }

    /**
     * Maps a centre frequency in MHz to a channel by walking 5 MHz windows from 2412; 2437 falls
     * in 2437–2442 on the sixth pass and gives 6. Channel 13's window is widened to 2472–2484. Any
     * value at or above 2484 gives 14 at once, and a value below 2412 runs through every window
     * and also ends at 14.
     */
    protected static int frequencyToChannel(int freq) {
		int freqStart = 2412;
		int freqEnd = 2417;

		int frequency = freq;

		if (frequency >= 2484) {
			frequency = 14;
		} else {
			frequency = 1;
		}

		while (frequency <= 13) {
			if ((freq >= freqStart) && (freq < freqEnd)) {
				return frequency;
			}
			freqStart = freqStart + 5;
			if (frequency <= 11) {
				freqEnd = freqEnd + 5;
			} else {
				freqEnd = freqEnd + 12;
			}
			frequency = frequency + 1;
		}

		return frequency;

	}
	/**
	 * Buckets RSSI in dBm into 0 to 4 bars: -57 and above give 4, -58 to -75 give 3, -76 to -85
	 * give 2, -86 to -95 give 1, and below -95 gives 0. For example, -70 gives 3.
	 */
	public static int rssiToLevel(int rssi) {

        int signal = 4;
        if ((rssi<=-45 && rssi>=-57) || rssi > -45)
            signal = 4;
        else if(rssi<=-58 && rssi>=-75)
            signal = 3;
        else if(rssi<=-76 && rssi>=-85)
            signal = 2;
        else if(rssi<=-86 && rssi>=-95)
            signal = 1;
        else if(rssi < -95)
        	signal = 0;
        return signal;
    }
	 /**
	  * Writes the lowest byte first, so 0x0100A8C0 becomes 192.168.0.1.
	  */
	 protected static String formatIpAddress(int ip) {

	        final StringBuilder ret = new StringBuilder();
	        ret.append((ip >>  0) & 0xff);
	        ret.append('.');
	        ret.append((ip >>  8) & 0xff);
	        ret.append('.');
	        ret.append((ip >> 16) & 0xff);
	        ret.append('.');
	        ret.append((ip >> 24) & 0xff);
	        return ret.toString();
	 }
}
