package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Dictionary;

import android.content.Context;

import app.media.SureVideoSettings;

import host.DeviceApplication;
import host.LocalServerRule;
import localserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An activation sent to the server the server file names is refused, and the refusal reaches the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class ActivationClientTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Test
    public void activationIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = SureVideoSettings.getInstance(context);
        String[] result = new String[2];
        Exception[] error = new Exception[1];
        ActivationClient.activateDevice("ABCDE-FGHIJ-KLMNO", prefs.getActPrefIdType(), "1.0", "build", context, prefs,
                new ActivationClient.ActivationCallback() {
                    public void onResponse(Dictionary<String, String> response) {
                        result[0] = AppHelper.getValueOrDefault(response, "ResponseResult", 0, "true");
                        result[1] = AppHelper.getListItem(response, "ResponseMessage", 0);
                    }

                    public void onError(Exception e) {
                        error[0] = e == null ? new Exception("not 200") : e;
                    }
                });
        assertNull(error[0]);
        assertEquals("false", result[0]);
        assertEquals(LocalServer.REFUSAL, result[1]);
    }
}
