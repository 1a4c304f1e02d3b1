package com.zallaren.locksafemode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;

/**
 * The PIN kept across a reboot: the first screen-on after it clears the device password, and the PIN
 * screen then sets the saved PIN again and hands on to the screen watch service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RebootPinTest {
    private Application app;
    private DevicePolicyManager dpm;
    private SharedPreferences prefs;

    @Before
    public void activeAdmin() {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, "com.zallaren.surelock.DeviceAdmin"));
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void firstScreenOnAfterRebootClearsThePasswordAndStartsPinSetup() {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("password", "2468")).create();
        assertTrue(prefs.getBoolean("afterreboot", false));

        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("", shadowOf(dpm).getLastSetPassword());
        assertFalse(prefs.getBoolean("afterreboot", true));
        assertFalse(prefs.getBoolean("pinset", true));
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void pinSetupSetsTheSavedPinAgainAndStartsTheScreenWatch() {
        MainActivity.savePassword("2468", app);
        prefs.edit().putBoolean("pinset", false).commit();

        MainActivity pinScreen = Robolectric.buildActivity(MainActivity.class).create().start().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("2468", shadowOf(dpm).getLastSetPassword());
        assertTrue(prefs.getBoolean("pinset", false));
        assertEquals(ScreenOnOffService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(pinScreen.isFinishing());
    }

    @Test
    public void screenOnWithoutRebootLeavesThePasswordAndTheLockScreenAlone() {
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertNull(shadowOf(dpm).getLastSetPassword());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        assertTrue(unlock.isFinishing());
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("test"))).isEnabled());
    }
}
