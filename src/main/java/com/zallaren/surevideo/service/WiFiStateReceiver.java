/*
 * Reacts to network-state broadcasts. It tells the player and playlist that connectivity changed
 * and restarts automatic import when Wi-Fi connects during Wi-Fi configuration. It posts message
 * 2119 to the main handler when the device is online with a key past its expiry, and sends pending
 * analytics while Wi-Fi is on. All steps share one try block, so an exception skips the rest and
 * is only logged.
 */
package com.zallaren.surevideo.service;

import app.playlist.PlaylistFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;
import app.settings.AutoImportThread;
import app.settings.AppHelper;
import app.settings.KeyVerifier;

import app.media.SureVideoSettings;

import app.license.LicenseManager;
import app.license.PlaybackHelper;

import app.mediaview.VideoPlayerFragment2;

public class WiFiStateReceiver extends BroadcastReceiver {
    /**
     * Reads the Wi-Fi state through the manager cached by the running service. Returns false when
     * the service has not started, the manager is null or the call throws.
     */
    public static final boolean isWifiEnabled2() {
        try {
            if (SureVideoService.instance != null) {
                if (SureVideoService.getWifiManager() != null) {
                    return SureVideoService.getWifiManager().isWifiEnabled();
                }
            }
        } catch (Exception ignore) {
            Logger2.logError(ignore);
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger2.logInfo("WifiStateReceiver");
            if (context != null) {

                VideoPlayerFragment2.onNetworkStateChanged();

                //Playlist Live Address Update
                PlaylistFragment.requestAddressUpdate();

                //Check  Key validation
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifiInfo != null && wifiInfo.isConnected()) {
                        // Acts only while the stored Wi-Fi configuration status matches, ignoring
                        // case. The import thread is stopped and then re-enabled with the current
                        // settings and auto-import time.
                        if (SureVideoSettings.getInstance().getWifiConfigStatus().equalsIgnoreCase("WiFiConfigInProgress")) {
                            AutoImportThread.stopThread();
                            AutoImportThread.enable(SureVideoSettings.getInstance(), SureVideoService.getCommunicator(), SureVideoSettings.getInstance().getAutoImportTime());
                        }
                    }
                    // Any active network counts here, not only Wi-Fi.
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    boolean isConnected = (networkInfo != null) && networkInfo.isConnected();

                    if (isConnected) {
                        // Reached only when the key is not valid now, a stored key exists and is
                        // still flagged valid, and the grace-period check is not ignored. The
                        // expiry test then decides.
                        if (!LicenseManager.isKeyValidNow()) {
                            if (LicenseManager.currentKey != null) {
                                if (LicenseManager.currentKey.valid) {
                                    if (!LicenseManager.ignoreGracePeriodCheck()) {
                                        // Subscription keys are checked against the current time, others against a fixed date
                                        if (AppHelper.isPastExpiry(LicenseManager.currentKey.getExpiry(),
                                                LicenseManager.currentKey.getType() != null
                                                        && LicenseManager.currentKey.getType() == KeyVerifier.KeyType.SUBSCRIPTION
                                                        ? AppHelper.getTrustedCalendar()
                                                        : AppHelper.parseDate("15/01/2026"))) {
                                            if (MainActivity.getMainHandler() != null) {
                                                // Removing pending copies first means a burst of
                                                // broadcasts produces one message, sent 5 s after
                                                // the last of them.
                                                MainActivity.getMainHandler().removeMessages(2119);
                                                MainActivity.getMainHandler().sendEmptyMessageDelayed(2119, 5 * 1000);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs for every broadcast with a context while Wi-Fi is switched on, whether or
                // not a network is connected.
                if (isWifiEnabled2()) {
                    Logger2.logInfo("from SureVideoBrodcast");
                    PlaybackHelper.sendMissedAnalytics();
                }
            }
        } catch (Exception ignore) {
            Logger2.logError(ignore);
        }

    }
}
