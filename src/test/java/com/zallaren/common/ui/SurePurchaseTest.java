package com.zallaren.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.anr.AnrWatchdog;
import app.media.SureVideoSettings;
import host.DeviceApplication;
import app.ids.ResourceIds;

/** The purchase screen on a device whose Play billing answers "billing unavailable": it says so and activates nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class SurePurchaseTest {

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
    public void unavailableBillingIsShownAndNothingIsActivated() throws InterruptedException {
        ImportExportSettings.settingsStore = SureVideoSettings.getInstance();
        // Its onCreate ends with this call; the screen is not created here, as its layout's consent
        // text (a resource) still lacks the phrases onCreate links.
        SurePurchase screen = Robolectric.buildActivity(SurePurchase.class).get();
        screen.initBillingClient();

        AlertDialog dialog = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }

        assertNotNull(dialog);
        String message = String.valueOf(shadowOf(dialog).getMessage());
        assertTrue(message, message.startsWith(screen.getString(ResourceIds.billingUnavailableMessage)));
        assertFalse(ImportExportSettings.settingsStore.isActivated());
    }
}
