package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import com.zallaren.surevideo.SureVideoApplication;

/**
 * The host's part of a device for tests and the start: the app's own Application on a device that,
 * as every device does, holds the sticky battery broadcast and has a home launcher and a system
 * settings screen, which the app reads as soon as it starts or opens its menu. Use with
 * {@code @Config(application = DeviceApplication.class, instrumentedPackages = "app.database")}: the
 * instrumented package makes its System.loadLibrary("sqlcipher") the no-op Robolectric makes of
 * native loads, the SQLCipher stand-in in stubs/ handing on to android.database.sqlite.
 */
public class DeviceApplication extends SureVideoApplication {
    @Override
    public void onCreate() {
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher3";
        launcher.activityInfo.name = "com.android.launcher3.Launcher";
        shadowOf(getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = shadowOf(getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.settings", "com.android.settings.Settings"));
        shadowOf(getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        super.onCreate();
    }
}
