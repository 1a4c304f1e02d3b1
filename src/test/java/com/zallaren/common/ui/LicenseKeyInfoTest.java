package com.zallaren.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import app.ids.ResourceIds;
import app.media.SureVideoSettings;
import host.DeviceApplication;
import host.LocalServerRule;
import localserver.LocalServer;

/** Activating with a key that is refused, online by the licence server or offline by the key check: the screen reports it and stores no key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class LicenseKeyInfoTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Before
    public void keepCrashesInTheTest() {
        // The app's crash handler ends the process on any uncaught error; a test reports it instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void stopWatchdog() {
        AnrWatchdog.stopWatchdog();
    }

    @Test
    public void refusedOnlineKeyIsReportedAndNotStored() {
        LicenseKeyInfo.licenseManager = SureVideoSettings.getInstance();
        LicenseKeyInfo.enteredKey = "ABCDE-FGHIJ-KLMNO-PQRST";
        int failedBefore = LicenseKeyInfo.failedAttempts;
        LicenseKeyInfo screen = Robolectric.buildActivity(LicenseKeyInfo.class).get();
        screen.onlineMode = true;
        List<Message> messages = runActivation(screen);

        assertEquals(2, messages.size());
        assertEquals(1, messages.get(0).what);
        String text = (String) messages.get(0).obj;
        assertTrue(text, text.startsWith(LocalServer.REFUSAL) && text.endsWith("403"));
        assertEquals(2, messages.get(1).what);
        assertEquals(failedBefore + 1, LicenseKeyInfo.failedAttempts);
        assertFalse(LicenseKeyInfo.enteredKey.equals(LicenseKeyInfo.licenseManager.getActivationCode()));
    }

    @Test
    public void badOfflineKeyActivatesNothing() {
        LicenseKeyInfo.licenseManager = SureVideoSettings.getInstance();
        LicenseKeyInfo.enteredKey = "zzzzz-zzzzz-zzzzz-zzzzz";
        LicenseKeyInfo screen = Robolectric.buildActivity(LicenseKeyInfo.class).get();
        screen.onlineMode = false;
        List<Message> messages = runActivation(screen);

        assertEquals(2, messages.size());
        assertEquals(2, messages.get(0).what);
        assertEquals(1, messages.get(1).what);
        assertEquals(screen.getString(ResourceIds.invalidLicense).replace("$ERROR_CODE$", "UNKNOWN"), messages.get(1).obj);
        assertFalse(LicenseKeyInfo.licenseManager.isActivated());
        assertFalse(LicenseKeyInfo.enteredKey.toUpperCase().equals(LicenseKeyInfo.licenseManager.getReleaseVersion()));
    }

    /** Runs the screen's activation thread and returns the messages it sent to the screen. */
    private static List<Message> runActivation(LicenseKeyInfo screen) {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        new LicenseKeyInfo.ActivationThread(screen, handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        return messages;
    }
}
