package com.zallaren.surevideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallaren.surevideo.WakeupActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.license.PlaybackHelper;
import app.media.SureVideoSettings;

/** The screen-off receiver the service registers to keep the device awake: a screen-off brings up the screen saver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class ScreenOffReceiverTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void screenSaverOff() {
        SureVideoSettings.getInstance().setScheduleScreenSaverEnabled(false);
        SureVideoSettings.getInstance().setEnableScreenSaver(false);
        SureVideoSettings.getInstance().setGoToHomeOnScreensaverDismiss(false);
    }

    /** One screen-off marked to be skipped is ignored; the next wakes the device into the screen saver. */
    @Test
    public void screenOffStartsTheScreenSaverUnlessSkippedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings.getInstance().setKioskOn(false);
        SureVideoSettings.getInstance().setEnableScreenSaver(true);
        shadowOf(app).clearNextStartedActivities();
        ScreenOffReceiver receiver = new ScreenOffReceiver();

        ScreenOffReceiver.skipNextScreenOff = true;
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(shadowOf(app).getNextStartedActivity());

        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WakeupActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The screen saver schedule's daily alarm, when due inside its window, brings up the screen saver; cancelling finds it. */
    @Test
    public void aDueScheduleAlarmStartsTheScreenSaver() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setKioskOn(false);
        settings.setEnableScreenSaver(true);
        settings.setScheduleScreenSaverEnabled(true);
        settings.setScreensaverStart(0);
        settings.setScreensaverEnd(2400);
        shadowOf(app).clearNextStartedActivities();

        PlaybackHelper.scheduleDailyAlarm(app, 0, 0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WakeupActivity.class.getName(), started.getComponent().getClassName());

        PlaybackHelper.cancelScreenOffAlarm(app);
        assertTrue("turning the schedule off cancels the alarm", alarms.getScheduledAlarms().isEmpty());
    }

    /** The alarms the screen saver settings set for each day are due but do nothing while the schedule is off. */
    @Test
    public void aDueAlarmWithTheScheduleOffLeavesTheScreenSaverOff() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings.getInstance().setKioskOn(false);
        SureVideoSettings.getInstance().setEnableScreenSaver(true);
        SureVideoSettings.getInstance().setScheduleScreenSaverEnabled(false);
        shadowOf(app).clearNextStartedActivities();

        PlaybackHelper.scheduleDailyAlarm(app, 0, 0);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        PlaybackHelper.cancelScreenOffAlarm(app);
    }

    /** With "go to home screen on dismiss", the wakeup screen opens home and leaves the lock screen. */
    @Test
    public void theWakeupScreenGoingHomeFinishes() {
        SureVideoSettings.getInstance().setEnableScreenSaver(true);
        SureVideoSettings.getInstance().setGoToHomeOnScreensaverDismiss(true);

        WakeupActivity wakeup = Robolectric.buildActivity(WakeupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(wakeup.isFinishing());
    }
}
