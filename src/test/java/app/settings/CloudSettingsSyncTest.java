package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Dictionary;

import android.content.Context;

import app.media.SureVideoSettings;

import host.DeviceApplication;
import host.LocalServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings exported to the cloud come back under the Cloud ID the server gave, via the server file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class CloudSettingsSyncTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Test
    public void exportedSettingsComeBackUnderTheirCloudId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = SureVideoSettings.getInstance(context);
        String settingsXml = prefs.getLockScreenText();
        String[] cloudId = new String[1];
        Exception[] error = new Exception[1];
        CloudSettingsSync.exportSettings("", context, prefs, new ActivationClient.ActivationCallback() {
            public void onResponse(Dictionary<String, String> response) {
                cloudId[0] = AppHelper.getListItem(response, "ResponseCloudID", 0);
            }

            public void onError(Exception e) {
                error[0] = e == null ? new Exception("not 200") : e;
            }
        });
        assertNull(error[0]);
        assertNotNull(cloudId[0]);

        assertEquals(settingsXml.trim(), CloudSettingsSync.importSettings(cloudId[0], context, prefs, false));
    }
}
