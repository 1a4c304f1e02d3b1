package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.permission.StoragePaths;
import com.zallaren.surevideo.fragmentview.MainActivity;
import fi.iki.elonen.NanoHTTPD;
import app.anr.AnrWatchdog;
import host.DeviceApplication;

/** The player's cache download of a streamed item, from a server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class FileDownloadTaskTest {
    private NanoHTTPD server;

    @Before
    public void startServer() throws Exception {
        new File(StoragePaths.getVideoCacheDir()).mkdirs(); // made by the app once storage is granted
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                Response r = session.getUri().equals("/clip.mp4")
                        ? newFixedLengthResponse(Response.Status.OK, "video/mp4", "VIDEODATA")
                        : newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "none");
                r.addHeader("Connection", "close");
                return r;
            }
        };
        server.start(5000, true);
    }

    @After
    public void stopServer() {
        server.stop();
        AnrWatchdog.stopWatchdog(); // the app's watchdog thread would outlive this device
    }

    @Test
    public void downloadsIntoTheCacheUnderTheLastPathSegment() throws Exception {
        String base = "http://127.0.0.1:" + server.getListeningPort();
        File cached = new File(StoragePaths.getVideoCacheDir() + "clip.mp4");
        Files.write(cached.toPath(), "OLD-AND-LONGER".getBytes(StandardCharsets.UTF_8));

        assertEquals("success", run(base + "/clip.mp4"));
        assertEquals("VIDEODATA", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        assertEquals("", run(base + "/missing.mp4"));
        assertFalse(new File(StoragePaths.getVideoCacheDir() + "missing.mp4").exists());
    }

    @Test
    public void aFullCacheEvictsWhatThePlayListDoesNotStreamFirst() throws Exception {
        String base = "http://127.0.0.1:" + server.getListeningPort();
        File keep = new File(StoragePaths.getVideoCacheDir() + "keep.mp4");
        File old = new File(StoragePaths.getVideoCacheDir() + "old.mp4");
        Files.write(keep.toPath(), "KEEP".getBytes(StandardCharsets.UTF_8));
        Files.write(old.toPath(), new byte[100]);
        MainActivity.playlistPaths.add("rtsp://cam.invalid/live");
        MainActivity.playlistPaths.add(base + "/keep.mp4");
        SureVideoSettings.getInstance().setMaxCacheSize(20);
        try {
            assertEquals("success", run(base + "/clip.mp4"));
        } finally {
            SureVideoSettings.getInstance().setMaxCacheSize(256 * 1024 * 1024);
            MainActivity.playlistPaths.clear();
        }
        assertFalse(old.exists());
        assertEquals("KEEP", new String(Files.readAllBytes(keep.toPath()), StandardCharsets.UTF_8));
        assertEquals("VIDEODATA", new String(Files.readAllBytes(
                new File(StoragePaths.getVideoCacheDir() + "clip.mp4").toPath()), StandardCharsets.UTF_8));
    }

    private static String run(String url) throws Exception {
        return (String) new FileDownloadTask(RuntimeEnvironment.getApplication(), url).execute().get(20, TimeUnit.SECONDS);
    }
}
