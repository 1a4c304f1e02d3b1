/*
 * Broadcast receiver that reacts to connectivity changes and ignores initial sticky broadcasts.
 * When Wi-Fi is connected to a network that is listed as OPEN, settings decide whether
 * CustomWebView opens or open networks are removed. On Wi-Fi loss it may relaunch WiFiCenter after
 * a delay. The static appContext is refreshed on each handled broadcast and used by
 * isKioskAppRunning and the relaunch thread, and restartThread keeps at most one delayed relaunch
 * pending.
 */
package com.zallaren.WiFiCenter;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.settings.Logger2;

import app.wifi.AppSettings;
import app.wifi.WifiNetworkItem;
import app.wifi.WifiProxyHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    /**
     * Set by scheduleLaunch and cleared only in onReceive's cancel branch, not when its run
     * finishes.
     */
    public static Thread restartThread;
    static Context appContext;

    /**
     * Gathers the package of every activity that resolves a HOME intent with MATCH_DEFAULT_ONLY;
     * the set removes duplicate packages.
     */
    public static HashSet getHomeLauncherPackages(Context mContext) {
        HashSet<String> hashSet = new HashSet<String>();

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : list) {
            hashSet.add(info.activityInfo.packageName);
        }
        return hashSet;
    }

    private boolean isWiFiCenterForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the top activity of the most recent task and compares class names without
        // regard to case.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().equalsIgnoreCase(WiFiCenter.class.getName()))
            return true;
        return false;
    }

    /**
     * Walks running processes in returned order and stops at the first decisive package. A name
     * containing one of the three listed substrings returns true, and a name equal to a launcher
     * package returns false. With an empty launcher set it returns false. It reads appContext, so
     * onReceive must have set it first.
     */
    private static boolean isKioskAppRunning() {
        ActivityManager mActivityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        HashSet launchers = getHomeLauncherPackages(appContext);
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
            String[] nameList = runningAppProcessInfo.pkgList;
            if (null != launchers && launchers.size() > 0) {
                if (null != nameList && nameList.length > 0) {
                    for (String launcher : (Iterable<String>) launchers) {
                        for (String packageName : nameList) {
                            if (packageName.contains("surelock") || packageName.contains("surefox") || packageName.contains("surevideo")) {
                                return true;
                            } else if (launcher.equals(packageName)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void scheduleLaunch() {

        // While restartThread is non-null, no second relaunch thread is created.
        if (null == restartThread) {
            restartThread = new Thread() {
                @Override
                public void run() {
                    try {
                        Intent startWifiCenter = new Intent(appContext, WiFiCenter.class);
                        // NEW_TASK is required because the activity is started from a receiver
                        // context rather than an activity.
                        startWifiCenter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // An interrupt during this sleep throws InterruptedException, which the
                        // catch logs, so the activity is then not started.
                        Thread.sleep(AppSettings.getDefaultInstance().getWifiDelay());
                        appContext.startActivity(startWifiCenter);
                    } catch (Throwable t) {
                        Logger2.logError(t);
                    }

                }
            };
            restartThread.start();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logEntering();
        // Skips the sticky replay delivered on registration, so only real changes are acted on.
        if (!isInitialStickyBroadcast()) {
            appContext = context;
            try {
                boolean connectedToOpenNetwork = false;
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    NetworkInfo info = connManager.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {
                        Logger2.logInfo("NetInfo Is Connected " + info.isConnected());
                        // The first networkMap entry labelled OPEN whose SSID is the current
                        // connection ends the scan.
                        for (WifiNetworkItem item : (Collection<WifiNetworkItem>) WifiNetworkUtils.networkMap.values()) {
                            if (WiFiCenter.isConnectedTo(item.getSsid(), wifiManager) && item.getSecurityLabel().equals("OPEN")) {
                                connectedToOpenNetwork = true;
                                break;
                            }

                        }
                        // All five conditions must hold; && stops early, so the process and task
                        // checks run only when the settings allow it. The flag is set before the
                        // start because CustomWebView finishes at once without it.
                        if (AppSettings.getDefaultInstance().isAllowConnectionToOpenetwork() && connectedToOpenNetwork && (AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork() || AppSettings.getDefaultInstance().isLoadDefaultUrl()) && isKioskAppRunning() && isWiFiCenterForeground(context)) {
                            WifiProxyHelper.connectivityPageAllowed = true;
                            Intent i = new Intent(context, CustomWebView.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } else if (connectedToOpenNetwork && !AppSettings.getDefaultInstance().isAllowConnectionToOpenetwork()) {
                            // Open networks are connected but not allowed, so their configurations
                            // are removed instead.
                            WifiSettings.removeOpenNetworks(context);
                        }
                    }
                }
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Runs on every handled broadcast; any state other than lost Wi-Fi with the
                // relaunch setting on, including a null NetworkInfo, cancels a pending relaunch.
                if (mWifi != null && !mWifi.isConnected() && AppSettings.getDefaultInstance().isLaunchWifiOnConnectivityLoss()) {
                    scheduleLaunch();
                } else if (null != restartThread) {
                    restartThread.interrupt();
                    restartThread = null;
                }
            } catch (Throwable t) {
                // Any failure is logged, and the method still reaches logExiting.
                Logger2.logError(t);
            }
        }
        Logger2.logExiting();
    }

}
