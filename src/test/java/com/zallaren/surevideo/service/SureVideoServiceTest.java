package com.zallaren.surevideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.media.SureVideoSettings;
import com.zallaren.surevideo.WakeupActivity;

/** The player's service start: its receivers registered and its HTTP server listening on the port it stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class SureVideoServiceTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void startRegistersReceiversAndServesOnTheStoredPort() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED, Uri.parse("package:com.zallaren.surevideo"));
        Intent exactAlarms = new Intent("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");
        int upgradeBefore = receivers(app, replaced, ApplicationUpgradeReceiver.class);
        int alarmBefore = receivers(app, exactAlarms, ScheduleExactAlarmReceiver.class);
        ServiceController<SureVideoService> controller = Robolectric.buildService(SureVideoService.class).create();
        try {
            controller.startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();

            assertNotNull(SureVideoService.server);
            int port = SureVideoSettings.getInstance().getPortNumber();
            assertEquals(SureVideoService.server.getListeningPort(), port);
            try (Socket client = new Socket()) {
                client.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5000);
                assertTrue(client.isConnected());
            }
            assertEquals(upgradeBefore + 1, receivers(app, replaced, ApplicationUpgradeReceiver.class));
            assertEquals(alarmBefore + 1, receivers(app, exactAlarms, ScheduleExactAlarmReceiver.class));
        } finally {
            controller.destroy();
        }
    }

    /** A second start command serves on the same port: the running server is stopped before a new one starts. */
    @Test
    public void aSecondStartServesOnTheSamePort() {
        ServiceController<SureVideoService> controller = Robolectric.buildService(SureVideoService.class).create();
        try {
            controller.startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            int port = SureVideoSettings.getInstance().getPortNumber();

            controller.startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(port, SureVideoSettings.getInstance().getPortNumber());
            assertEquals(port, SureVideoService.server.getListeningPort());
        } finally {
            controller.destroy();
        }
    }

    /** With the screen saver on, every screen-off brings it up: the receiver the start registers stays registered. */
    @Test
    public void eachScreenOffBringsUpTheScreenSaverWhileItIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings.getInstance().setKioskOn(false);
        SureVideoSettings.getInstance().setEnableScreenSaver(true);
        ServiceController<SureVideoService> controller = Robolectric.buildService(SureVideoService.class).create();
        try {
            controller.startCommand(0, 1);
            for (int i = 0; i < 2; i++) {
                shadowOf(app).clearNextStartedActivities();
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedActivity();
                assertNotNull("screen-off " + (i + 1), started);
                assertEquals(WakeupActivity.class.getName(), started.getComponent().getClassName());
            }
        } finally {
            controller.destroy();
            SureVideoSettings.getInstance().setEnableScreenSaver(false);
        }
    }

    /** Prevent suspend keeps the screen on: its start holds the wake lock that wakes the screen. */
    @Test
    public void preventSuspendHoldsTheScreenOn() {
        SureVideoSettings.getInstance().setPreventSuspend(true);
        ServiceController<SureVideoService> controller = Robolectric.buildService(SureVideoService.class).create();
        try {
            controller.startCommand(0, 1);
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertNotNull(lock);
            assertTrue(lock.isHeld());
        } finally {
            controller.destroy();
            SureVideoSettings.getInstance().setPreventSuspend(false);
        }
    }

        private static int receivers(Application app, Intent intent, Class<?> receiver) {
        int count = 0;
        for (android.content.BroadcastReceiver registered : shadowOf(app).getReceiversForIntent(intent)) {
            if (receiver.isInstance(registered)) count++;
        }
        return count;
    }
}
