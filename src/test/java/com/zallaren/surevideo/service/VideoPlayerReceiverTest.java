package com.zallaren.surevideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Message;

import com.zallaren.surevideo.SureVideoHomeScreen;
import com.zallaren.surevideo.SureVideoScreen;
import com.zallaren.surevideo.fragmentview.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.SureVideoSettings;
import app.settings.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/** The boot receiver: what a device start brings up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class VideoPlayerReceiverTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void bootLaunchesThePlayerAndItsService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        SureVideoSettings.getInstance().setKioskOn(false);
        SureVideoSettings.getInstance().setLaunchAtStartup(true);
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SureVideoScreen.class.getName(), started.getComponent().getClassName());
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(SureVideoService.class.getName(), service.getComponent().getClassName());
    }

    /** Launch at startup off: the service still starts, no screen does. */
    @Test
    public void bootWithoutLaunchAtStartupStartsOnlyTheService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        SureVideoSettings.getInstance().setKioskOn(false);
        SureVideoSettings.getInstance().setLaunchAtStartup(false);
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /** In home-screen (kiosk) mode, with this app the default home, the boot goes to the main screen's handler, not a new launch. */
    @Test
    public void bootInKioskModeAsDefaultHomeAsksTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(home, "com.android.launcher3");
        ResolveInfo self = new ResolveInfo();
        self.activityInfo = new ActivityInfo();
        self.activityInfo.packageName = app.getPackageName();
        self.activityInfo.name = SureVideoHomeScreen.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, self);
        SureVideoSettings.getInstance().setKioskOn(true);
        MainActivity.getMainHandler().setListener(mainScreen);
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(handled.contains(24));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    private final List<Integer> handled = new ArrayList<>();
    // The main handler holds its listener weakly: the test keeps it.
    private final MessageHandler mainScreen = (Message msg) -> handled.add(msg.what);
}
