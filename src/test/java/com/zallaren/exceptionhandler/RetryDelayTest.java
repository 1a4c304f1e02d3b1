package com.zallaren.exceptionhandler;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import app.media.SureVideoSettings;
import host.DeviceApplication;

/** The restart delay after a crash: doubled while the same exception repeats, at most a minute, reset by another one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class RetryDelayTest {

    @Before
    public void reportUncaughtErrors() {
        // The app's crash handler ends the process on any uncaught error; a test reports it instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void stopAnrWatchdog() {
        // It polls the home launcher, which the test device no longer has once the test is over.
        AnrWatchdog.stopWatchdog();
    }

    @Test
    public void sameCrashDoublesTheDelayUpToAMinuteAndAnotherResetsIt() {
        ExceptionHandlerApplication app = (ExceptionHandlerApplication) RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        // The settings object lives as long as the test JVM; no crash is on record here.
        settings.setLastCrash("");

        assertEquals(2000, app.computeRetryDelay(settings, new IllegalStateException()));
        assertEquals(4000, app.computeRetryDelay(settings, new IllegalStateException()));
        assertEquals(8000, app.computeRetryDelay(settings, new IllegalStateException()));
        settings.setRestartDelay(40000);
        assertEquals(60000, app.computeRetryDelay(settings, new IllegalStateException()));
        assertEquals(2000, app.computeRetryDelay(settings, new NullPointerException()));
        assertEquals(2000, settings.getRestartDelay());
    }
}
