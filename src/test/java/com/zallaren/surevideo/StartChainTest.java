package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.media.SureVideoSettings;

/**
 * The launcher screen opens the player outside kiosk mode; the admin tap sequence there asks for
 * the password, a wrong one is refused and the right one opens the admin menu. app.database is
 * instrumented so that its System.loadLibrary("sqlcipher") is the no-op Robolectric makes of native
 * loads (the SQLCipher stand-in hands on to android.database.sqlite).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartChainTest.DeviceApplication.class, instrumentedPackages = {"app.database"})
public class StartChainTest {

    /**
     * The app's own Application on a device that, as every device does, holds the sticky battery
     * broadcast and has a home launcher (the ANR watchdog reads both once the application starts).
     */
    public static class DeviceApplication extends SureVideoApplication {
        @Override
        public void onCreate() {
            sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = "com.android.launcher3";
            launcher.activityInfo.name = "com.android.launcher3.Launcher";
            shadowOf(getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
            super.onCreate();
        }
    }

    @Test
    public void launcherOpensPlayerAndOnlyTheRightPasswordOpensMainMenu() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RunTimePermissionActivity.requiredPermissions);

        SureVideoScreen screen = Robolectric.buildActivity(SureVideoScreen.class).setup().get();
        Intent toPlayer = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toPlayer.getComponent().getClassName());

        MainActivity player = Robolectric.buildActivity(MainActivity.class, toPlayer).setup().get();

        enterPassword(player, "1234");
        assertNull("a wrong password opens nothing", nextMainMenu(player));

        enterPassword(player, "0000");
        assertNotNull("the default password opens the admin menu", nextMainMenu(player));
    }

    /** The admin tap sequence, then the password typed into the dialog it opens. */
    private static void enterPassword(MainActivity player, String text) {
        int taps = SureVideoSettings.getInstance().getEnterSettingsNumTaps();
        for (int i = 0; i < taps; i++) {
            long now = SystemClock.uptimeMillis();
            player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the tap sequence asks for the password", dialog);
        ((EditText) dialog.findViewById(R.id.password_edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextMainMenu(MainActivity player) {
        for (Intent next; (next = shadowOf(player).getNextStartedActivity()) != null; ) {
            if (MainMenu.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
