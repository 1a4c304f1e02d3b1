/*
 * Typed accessors over a PreferenceStore named "MyStoredData", shared through a weakly held
 * singleton. getInstance reuses the cached object while its WeakReference is still alive;
 * otherwise it builds a new store and caches a fresh reference. getDefaultInstance does the same
 * with the application context. Each getter reads one key with a fixed default, and its paired
 * setter writes the same key through the base class's put methods. The key strings in each pair
 * must stay identical.
 */
package app.wifi;

import android.content.Context;

import app.prefs.PreferenceStore;
import app.settings.AppHelper;
import app.settings.SecureKeyManager;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.lang.ref.WeakReference;

public class AppSettings extends PreferenceStore {
	/**
	 * Held weakly so the settings object can be garbage collected when no caller keeps it;
	 * getInstance then builds a new one on the next call.
	 */
	private static WeakReference instanceRef;

	private AppSettings(Context context, String prefsName) {
		super(context, prefsName);
	}

	public static AppSettings getDefaultInstance() {
		return getInstance(ExceptionHandlerApplication.getAppContext());
	}

	public static AppSettings getInstance(Context context) {
		AppSettings settings = null;
		// A cleared or missing reference leaves settings null, which sends the call into the
		// construction branch below.
		if (AppHelper.isReferenceAlive(instanceRef))
			settings = (AppSettings) instanceRef.get();
		if (settings == null) {
			synchronized (AppSettings.class) {
				// The return value of this call is not used here; it runs each time a new store is
				// built, before the constructor.
				SecureKeyManager.INSTANCE.isSecureStorageEnabled();
				settings = new AppSettings(context, "MyStoredData");
				instanceRef = new WeakReference(settings);
			}
		}

		return settings;
	}

	public String getPassword() {
		// When no password was ever saved, falls back to AppHelper.sha512Hex of a fixed string;
		// setPassword stores whatever string it receives, without hashing it in this class.
		return this.getString("password", AppHelper.sha512Hex("0000"));
	}

	public String getUrlToOpenOnConnectivity() {
		return this.getString("UrlToOpenOnConnectivity", "");
	}

	public void setHideForgetButton(boolean hideForgetButton) {
		putBoolean("hideForgetButton", hideForgetButton);
	}

	public boolean isHideForgetButton() {
		return getBoolean("hideForgetButton", false);
	}

	public void setHideIPSettings(boolean hideIPSettings) {
		putBoolean("hideIPSettings", hideIPSettings);
	}

	public boolean isHideIPSettings() {
		return getBoolean("hideIPSettings", false);
	}

	public void setHideUseProxySettings(boolean hideProxySettings) {
		putBoolean("hideUseProxySettings", hideProxySettings);
	}

	public boolean isHideUseProxySettings() {
		return getBoolean("hideUseProxySettings", false);
	}

	public void setLaunchOnConnectToOpenNetwork(boolean isLaunchOnConnectToOpenNetwork) {
		putBoolean("isLaunchOnConnectToOpenNetwork", isLaunchOnConnectToOpenNetwork);
	}

	public boolean isLaunchOnConnectToOpenNetwork() {
		return getBoolean("isLaunchOnConnectToOpenNetwork", false);
	}

	public void setLoadDefaultUrl(boolean isLoadDefaultUrl) {
		putBoolean("isLoadDefaultUrl", isLoadDefaultUrl);
	}

	public boolean isLoadDefaultUrl() {
		return getBoolean("isLoadDefaultUrl", false);
	}

	public void setLaunchWifiOnConnectivityLoss(boolean launchWifiOnConnectivityLoss) {
		putBoolean("launchWifiOnConnectivityLoss", launchWifiOnConnectivityLoss);
	}

	public boolean isLaunchWifiOnConnectivityLoss() {
		return getBoolean("launchWifiOnConnectivityLoss", false);
	}

	/**
	 * Clears every key in this store, so each getter afterwards returns its default until a setter
	 * writes again.
	 */
	public void clearStoredData() {
		clearAllPrefs();
	}

	public void setPassword(String password) {
		putString("password", password);
	}

	public void setUrlToOpenOnConnectivity(String urlToOpenOnConnectivity) {
		putString("UrlToOpenOnConnectivity", urlToOpenOnConnectivity);
	}

	public long getWifiDelay() {
		// Returns 60000 until setWifiDelay has stored a value.
		return getLong("wifiDelay", 60000L);
	}

	public void setWifiDelay(long interval) {
		putLong("wifiDelay", interval);
	}

	public void setAllowConnectionToOpenetwork(boolean allow) {
		putBoolean("allowConnectionToOpenetwork", allow);
	}

	public boolean isAllowConnectionToOpenetwork() {
		// Unlike the other boolean flags here, this one defaults to true, so it reads as allowed
		// until explicitly set to false.
		return getBoolean("allowConnectionToOpenetwork", true);
	}
}
