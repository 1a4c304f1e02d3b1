package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.zallaren.surevideo.SureVideoApplication;

import dalvik.system.CloseGuard;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a device for tests and the start: the app's own Application on a device that,
 * as every device does, holds the sticky battery broadcast, has a home launcher and a system
 * settings screen, which the app reads as soon as it starts or opens its menu, a clock set to today,
 * special permissions (modify system settings, usage access) not yet granted,
 * mounted shared storage with its media index (host.DeviceMediaStore), and Wi-Fi with this machine's
 * address. Use with
 * {@code @Config(application = DeviceApplication.class, instrumentedPackages = "app.database")}: the
 * instrumented package makes its System.loadLibrary("sqlcipher") the no-op Robolectric makes of
 * native loads, the SQLCipher stand-in in stubs/ handing on to android.database.sqlite.
 */
public class DeviceApplication extends SureVideoApplication {
    @Override
    public void onCreate() {
        // The sandbox's clock starts at the epoch; a device's shows the time of day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A device reports resources left unclosed only under StrictMode.
        CloseGuard.setEnabled(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        connectWifi();
        // Special permissions a person grants on a system screen are not granted on a new device.
        for (int op : new int[] {AppOpsManager.OP_WRITE_SETTINGS, AppOpsManager.OP_GET_USAGE_STATS}) {
            shadowOf(getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), getPackageName(), AppOpsManager.MODE_DEFAULT);
        }
        startProcess();
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        addLauncher(getPackageManager());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = shadowOf(getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", "com.android.settings.Settings"));
        shadowOf(getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        super.onCreate();
    }

    /** The device's own home app, the default home until the person picks another. */
    public static void addLauncher(PackageManager packageManager) {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        launcher.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(packageManager).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
    }

    /**
     * The app's process, as a device starts it: named after the package (WorkManager runs work at once only in that
     * process), with no app initializer or WorkManager left from an earlier start, and the manifest's content providers created before
     * the Application (the androidx.startup provider initialises WorkManager); the sandbox creates a provider only
     * when its authority is first asked for.
     */
    private void startProcess() {
        getApplicationInfo().processName = getPackageName();
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wi-Fi is the connected, active network (mobile data is off), at this machine's own address. */
    private void connectWifi() {
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiManager wifiManager = getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Kiosk\"");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(hostAddress());
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** This machine's first IPv4 address that is not the loopback, else the loopback. */
    private static InetAddress hostAddress() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address;
                }
            }
        } catch (Exception e) {
            // none found: the loopback
        }
        return InetAddress.getLoopbackAddress();
    }
}
