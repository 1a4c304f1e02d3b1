package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import host.DeviceApplication;

/** The settings store: values written are read back by a store opened afresh, defaults where none is written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class SureVideoSettingsTest {

    @After
    public void stopWatchdog() {
        AnrWatchdog.stopWatchdog(); // the app's watchdog thread would outlive this device
    }

    @Test
    public void defaultsUntilWrittenThenValuesReadBackByAFreshStore() {
        SureVideoSettings settings = SureVideoSettings.getInstance();
        assertEquals(100, settings.getIconSize());
        assertFalse(settings.isEnableManualLooping());
        assertEquals(268435456L, settings.getMaxCacheSize());

        settings.setIconSize(5);
        assertEquals(100, settings.getIconSize());
        settings.setIconSize(40);
        settings.setEnableManualLooping(true);
        settings.setPlayKeyCode("85,126");

        SureVideoSettings reopened = new SureVideoSettings(RuntimeEnvironment.getApplication(),
                app.settings.SecureKeyManager.INSTANCE.isSecureStorageEnabled() ? "SureVideoSettings" : "SureVideoSettings.xml.");
        assertEquals(40, reopened.getIconSize());
        assertTrue(reopened.isEnableManualLooping());
        assertEquals("85,126", reopened.getPlayKeyCode());
    }
}
