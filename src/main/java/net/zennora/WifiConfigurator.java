/*
 * Turns SSID, password and security-type requests into WifiConfiguration objects and hands them to
 * the system WifiManager. Requests of type OPEN are added and connected at once; all others are
 * queued in a static list. connectPendingNetworks then builds a WPA, WEP, enterprise or open
 * configuration for each queued request and adds it, unless a build flag is set. setContext must
 * be called before connectNetwork or connectPendingNetworks, because both get the WifiManager from
 * the static context; the immediate open path uses the app context from the settings store
 * instead.
 */
package net.zennora;

import app.ids.ResourceIds;
import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.Logger2;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiManager;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import wifimodel.NetworkRequest;

public abstract class WifiConfigurator {
	/**
	 * Raw list of NetworkRequest objects waiting for connectPendingNetworks; it is emptied only by
	 * clearPendingNetworks.
	 */
	private static List pendingNetworks = new ArrayList();
	/**
	 * Set by setContext and read by connectNetwork and connectPendingNetworks; while it is null,
	 * those calls throw when they fetch the Wi-Fi service.
	 */
	private static Context context;

	public static void addNetworkRequest(String ssid, String password, String security) {
		Logger2.logEntering();
		// Open networks skip the queue and are configured immediately with no password.
		if (security.equalsIgnoreCase("OPEN")) {
			addOpenNetwork(ssid);
		} else {
			pendingNetworks.add(new NetworkRequest(ssid, password, security));
		}
		Logger2.logExiting();
	}
	
	public static void clearPendingNetworks() {
		Logger2.logEntering();
		pendingNetworks.clear();
		Logger2.logExiting();
	}
	
	/**
	 * Disables the current network and disconnects, then adds the new configuration. It returns
	 * true only when addNetwork gave a valid id and enableNetwork succeeded. Passing false to
	 * enableNetwork leaves other saved networks enabled.
	 */
	protected static boolean connectNetwork(WifiConfiguration wifiConfiguration) {
		boolean connected = false;
		WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		int networkId = wifiMan.getConnectionInfo().getNetworkId();
		// getNetworkId returns -1 when nothing is connected, which disableNetworkQuietly skips.
		disableNetworkQuietly(wifiMan, networkId);
		wifiMan.disconnect();
		int netId = wifiMan.addNetwork(wifiConfiguration);
		if (netId != -1) {
			connected = wifiMan.enableNetwork(netId, false);
			wifiMan.saveConfiguration();
		}
		return connected;
	}

	private static WifiConfiguration applyEnterpriseConfig(WifiConfiguration config, NetworkRequest nwReq) {
		// Both EAP key-management bits are set whatever the EAP method, including values the
		// switch does not handle.
		config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
		config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
		// The request's integer is passed straight to setEapMethod. The numbered cases only choose
		// which extra fields are copied, e.g. 4 and 5 copy nothing beyond the method.
		switch (nwReq.getEapMethod()) {
		case 0:
			//PEAP
			config.enterpriseConfig.setEapMethod(nwReq.getEapMethod());
			config.enterpriseConfig.setPhase2Method(nwReq.getPhase2Method());
			config.enterpriseConfig.setIdentity(nwReq.getIdentity());
			config.enterpriseConfig.setAnonymousIdentity(nwReq.getAnonymousIdentity());
			config.enterpriseConfig.setPassword(nwReq.getPassword());

			try {
				if (!AppHelper.isEmptyString(nwReq.getCaCertAlias())) {
					// The alias setter is found and invoked by reflection. Any failure is caught
					// and logged, and the configuration is still returned without a CA alias.
					Method setCaCertificateAlias = Class.forName("android.net.wifi.WifiEnterpriseConfig").getDeclaredMethod("setCaCertificateAlias",String.class);
					setCaCertificateAlias.setAccessible(true);
					setCaCertificateAlias.invoke(config.enterpriseConfig,nwReq.getCaCertAlias());
				}
			} catch (Throwable e) {
				Logger2.logInfo("Exception inside PEAP method:" + e.toString());
				Logger2.logError(e);
			}
			break;
		case 1:
			//TLS
			config.enterpriseConfig.setEapMethod(nwReq.getEapMethod());
			config.enterpriseConfig.setIdentity(nwReq.getIdentity());
			try {
				Class<?> enterpriseClass = Class.forName("android.net.wifi.WifiEnterpriseConfig");
				String cacert = nwReq.getCaCertAlias();
				if(!AppHelper.isEmptyString(cacert)) {
					Method setCaCertificateAlias = enterpriseClass.getDeclaredMethod("setCaCertificateAlias",String.class);
					setCaCertificateAlias.setAccessible(true);
					setCaCertificateAlias.invoke(config.enterpriseConfig,nwReq.getCaCertAlias());
				}

				String clientcert = nwReq.getClientCertAlias();
				// The client certificate alias is set only when non-empty. A reflection failure
				// here still keeps a CA alias that was already set.
				if(!AppHelper.isEmptyString(clientcert)) {
					Method setClientCertificateAlias= enterpriseClass.getDeclaredMethod("setClientCertificateAlias",String.class);
					setClientCertificateAlias.setAccessible(true);
					setClientCertificateAlias.invoke(config.enterpriseConfig,nwReq.getClientCertAlias());
				}

			} catch (Throwable e) {
				Logger2.logInfo("Exception inside TLS method:" + e.toString());
				Logger2.logError(e);
			}
			break;
		case 2://TTLS
			config.enterpriseConfig.setEapMethod(nwReq.getEapMethod());
			config.enterpriseConfig.setPhase2Method(nwReq.getPhase2Method());
			config.enterpriseConfig.setIdentity(nwReq.getIdentity());
			config.enterpriseConfig.setAnonymousIdentity(nwReq.getAnonymousIdentity());
			config.enterpriseConfig.setPassword(nwReq.getPassword());
			try {
				if (!AppHelper.isEmptyString(nwReq.getCaCertAlias())) {
					Method setCaCertificateAlias = Class.forName("android.net.wifi.WifiEnterpriseConfig").getDeclaredMethod("setCaCertificateAlias",String.class);
					setCaCertificateAlias.setAccessible(true);
					setCaCertificateAlias.invoke(config.enterpriseConfig,nwReq.getCaCertAlias());
				}
			} catch (Throwable e) {
				Logger2.logInfo("Exception inside TTLS method:" + e.toString());
				Logger2.logError(e);
			}
			break;
		case 3://PWD
			try {
				config.enterpriseConfig.setEapMethod(nwReq.getEapMethod());
				config.enterpriseConfig.setIdentity(nwReq.getIdentity());
				config.enterpriseConfig.setPassword(nwReq.getPassword());
			} catch (Throwable e) {
				Logger2.logInfo("Exception inside PWD method:" + e.toString());
				Logger2.logError(e);
			}
			break;
		case 4:
			//SIM
			config.enterpriseConfig.setEapMethod(nwReq.getEapMethod());
			break;
		case 5:
			//AKA
			config.enterpriseConfig.setEapMethod(nwReq.getEapMethod());
			break;
		}
		return config;
	}
	
	/**
	 * Adds the network as open and forces a switch to it by disconnecting, enabling it with other
	 * networks disabled, then reconnecting. Errors are logged, not thrown.
	 */
	private static void addOpenNetwork(String ssid) {
		try {
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"" + ssid + "\"";
			wc.allowedKeyManagement.set(KeyMgmt.NONE);
			Context context = ImportExportSettings.settingsStore.getAppContext();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int netId = wifiManager.addNetwork(wc);
			wifiManager.disconnect();
			wifiManager.enableNetwork(netId, true);
			wifiManager.reconnect();
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	protected static void applyNetworkRequest(NetworkRequest networkRequest) {
		String ssid = networkRequest.getSsid();
		String password = networkRequest.getPassword();
		String security = networkRequest.getSecurity();
		WifiConfiguration wc = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID wrapped in double quotes, e.g. Home becomes
		// "Home".
		wc.SSID = "\"".concat(ssid).concat("\"");
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.hiddenSSID = false;
		wc.priority = 40;
		// WPA, WEP and 802.1x EAP are configured only when a password is given. A null password
		// with any type other than OPEN leaves key management unset.
		if (password != null) {
			if (security.equalsIgnoreCase("WPA")) {
				wc = configureWpa(wc, password);
			} else if (security.equalsIgnoreCase("WEP")) {
				wc = configureWep(wc, password);
			} else if (security.equalsIgnoreCase("802.1x EAP")) {
				wc = applyEnterpriseConfig(wc, networkRequest);
			}
		} else if (security.equalsIgnoreCase("OPEN")) {
			if (password == null) {
				wc = configureOpen(wc);
			}
		}
		// When BuildFlags.enabled is true, nothing is added or connected; only a message from
		// resources is logged.
		if(!BuildFlags.enabled)
			connectNetwork(wc);
		else
			Logger2.logInfo(ExceptionHandlerApplication.getAppContext().getString(ResourceIds.wifiConfigSkippedMessage));
	}

	protected static WifiConfiguration configureOpen(WifiConfiguration wc) {
		wc.allowedKeyManagement.set(KeyMgmt.NONE);
		wc.allowedProtocols.set(Protocol.RSN);
		wc.allowedProtocols.set(Protocol.WPA);
		wc.allowedAuthAlgorithms.clear();
		wc.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
		wc.allowedGroupCiphers.set(GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(GroupCipher.WEP104);
		wc.allowedGroupCiphers.set(GroupCipher.CCMP);
		wc.allowedGroupCiphers.set(GroupCipher.TKIP);
		return wc;
	}

	protected static WifiConfiguration configureWep(WifiConfiguration wc, String passwd) {
		wc.allowedKeyManagement.set(KeyMgmt.NONE);
		wc.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
		wc.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
		wc.allowedGroupCiphers.set(GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(GroupCipher.WEP104);
		int len = passwd.length();
		// hex keys of valid WEP length are used as-is, anything else is quoted as ASCII
		if ((len == 10 || len == 26 || len == 58) && passwd.matches("[0-9A-Fa-f]*")) {
			wc.wepKeys[0] = passwd;
		} else wc.wepKeys[0] = "\"" + passwd + "\"";

		wc.wepTxKeyIndex = 0;
		return wc;
	}

	protected static WifiConfiguration configureWpa(WifiConfiguration wc, String passwd) {
		wc.allowedProtocols.set(Protocol.RSN);
		wc.allowedProtocols.set(Protocol.WPA);
		wc.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
		wc.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
		wc.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
		wc.allowedGroupCiphers.set(GroupCipher.WEP40);
		wc.allowedGroupCiphers.set(GroupCipher.WEP104);
		wc.allowedGroupCiphers.set(GroupCipher.CCMP);
		wc.allowedGroupCiphers.set(GroupCipher.TKIP);
		// The passphrase is quoted so it is read as ASCII text rather than as a raw hex key.
		wc.preSharedKey = "\"".concat(passwd).concat("\"");
		return wc;
	}
	
	/**
	 * Returns false without acting for a null manager or a negative id, and also returns false
	 * when disableNetwork throws.
	 */
	public static boolean disableNetworkQuietly(WifiManager manager,
			int previousNetId) {
		try {
			if (manager != null && previousNetId > -1){
				return manager.disableNetwork(previousNetId);
			}
		} catch (Throwable t) {
			Logger2.logError(t);
		}
		return false;
	}

	public static void connectPendingNetworks() {
		Logger2.logEntering();
		try {
			// Any throwable stops the loop, so later requests are not applied and the final
			// reconnect is skipped; the list is not cleared here.
			for (NetworkRequest networkRequest : (List<NetworkRequest>) pendingNetworks) {
				Logger2.logInfo("Adding :" + networkRequest.getSsid());
				applyNetworkRequest(networkRequest);
			}
			Logger2.logInfo("Reconnecting :");
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Requests reconnection once, after all configurations have been added.
			wifiMan.reconnect();
		} catch (Throwable t) {
			Logger2.logError(t);
		}
		Logger2.logExiting();
	}

	public static void setContext(Context context) {
		Logger2.logEntering();
		WifiConfigurator.context = context;
		Logger2.logExiting();
	}
}
