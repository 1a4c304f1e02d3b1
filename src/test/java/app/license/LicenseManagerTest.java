package app.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import app.media.SureVideoSettings;
import host.DeviceApplication;

/** Activation with a key: a key that does not verify leaves the app in trial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class LicenseManagerTest {

    @After
    public void stopWatchdog() {
        AnrWatchdog.stopWatchdog(); // the app's watchdog thread would outlive this device
    }

    @Test
    public void unverifiedKeyKeepsTheTrial() {
        assertTrue(LicenseManager.checkDate("ABCDEFGHIJKLMNOPQRST234567ABCDEF"));
        assertTrue(LicenseManager.isKeyValidNow());
        assertFalse(LicenseManager.currentKey != null && LicenseManager.currentKey.isVerified());
        assertTrue(LicenseManager.checkKeysWithRenew("lower-case", "", false));
    }
}
