package com.zallaren.surevideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zallaren.surevideo.WakeupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.SureVideoSettings;

/** The screen-off receiver the service registers to keep the device awake: a screen-off brings up the screen saver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class ScreenOffReceiverTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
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
}
