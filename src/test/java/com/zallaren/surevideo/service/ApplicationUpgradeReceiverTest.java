package com.zallaren.surevideo.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.zallaren.surevideo.SureVideoScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;


/** The package-replaced receiver: after an upgrade the app ends and an alarm brings its start screen back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class ApplicationUpgradeReceiverTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void upgradeRestartsTheAppThroughItsStartScreen() {
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ApplicationUpgradeReceiver.upgradeInProgress);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        boolean restartAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            restartAlarm |= intent != null && intent.getComponent() != null
                    && SureVideoScreen.class.getName().equals(intent.getComponent().getClassName());
        }
        assertTrue(restartAlarm);
    }
}
