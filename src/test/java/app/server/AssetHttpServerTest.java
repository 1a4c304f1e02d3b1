package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.CryptoBase;
import app.anr.AnrWatchdog;
import host.DeviceApplication;

/** The asset and upload server the service starts, on a loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class AssetHttpServerTest {
    private AssetHttpServer server;

    @Before
    public void startServer() {
        server = new AssetHttpServer(RuntimeEnvironment.getApplication().getAssets(), 0);
        assertTrue(server.startServer());
    }

    @After
    public void stopServer() {
        server.stopServer();
        AnrWatchdog.stopWatchdog(); // the app's watchdog thread would outlive this device
    }

    @Test
    public void basicAuthGuardsThePageWhenAuthIsOn() throws Exception {
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setServerAuthType(2);
        settings.setServerUsername("admin");
        settings.setServerPassword(CryptoBase.encrypt("se:cret"));

        assertEquals(401, get(null).getResponseCode());
        assertEquals(401, get("admin:wrong").getResponseCode());
        assertEquals(401, get("other:se:cret").getResponseCode());
        HttpURLConnection ok = get("admin:se:cret");
        assertEquals(200, ok.getResponseCode());
        assertTrue(ok.getContentType().startsWith("text/html"));
    }

    @Test
    public void readOnlyAuthLetsPagesThroughButNotUploads() throws Exception {
        SureVideoSettings.getInstance().setServerAuthType(1);
        assertTrue(SureVideoSettings.getInstance().isReadOnly());

        assertEquals(200, get(null).getResponseCode());
        assertEquals(401, upload("clip.mp4", "DATA"));
    }

    @Test
    public void uploadSavesMediaIntoTheMediaFolderAndRefusesOtherTypes() throws Exception {
        SureVideoSettings.getInstance().setServerAuthType(0);
        new File(AppHelper.getStorageRoot()).mkdirs(); // made by the app on start
        File media = new File(AppHelper.getStorageRoot(), "Media");

        assertEquals(200, upload("clip.mp4", "\nDATA1"));
        assertEquals(200, upload("../clip.mp4", "DATA2"));
        assertEquals("DATA1", new String(Files.readAllBytes(new File(media, "clip.mp4").toPath()), StandardCharsets.UTF_8));
        assertEquals("DATA2", new String(Files.readAllBytes(new File(media, "clip(1).mp4").toPath()), StandardCharsets.UTF_8));

        assertEquals(400, upload("tool.exe", "MZ"));
        assertFalse(new File(media, "tool.exe").exists());
    }

    private HttpURLConnection get(String credentials) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + "/").openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (credentials != null) {
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return c;
    }

    private int upload(String name, String body) throws Exception {
        String boundary = "----b0undary";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + "/").openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"files[]\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + body + "\r\n--" + boundary + "--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(part.getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }
}
