package app.media;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.anr.AnrWatchdog;
import host.DeviceApplication;

/** A playlist source folder expanded into the play list, as MainActivity.playPlaylistSlot hands it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class FileScannerTest {

    @After
    public void restoreMediaType() {
        SureVideoSettings.getInstance().setMediaType(3);
        MainActivity.playlistPaths.clear();
        MainActivity.playlistNames.clear();
        AnrWatchdog.stopWatchdog(); // the app's watchdog thread would outlive this device
    }

    @Test
    public void folderIsExpandedToItsFilesAtAnyDepthWithFlashOnlyInFlashMode() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        new File(root, "sub/deeper").mkdirs();
        for (String name : new String[] {"a b.mp4", "movie.swf", "sub/pic.jpg", "sub/deeper/anim.swf"}) {
            new File(root, name).createNewFile();
        }
        String base = root.getAbsolutePath();

        MainActivity.playlistPaths.clear();
        MainActivity.playlistNames.clear();
        FileScanner.addFilesFromPath(base, "Default");
        assertEquals(Arrays.asList(base + "/a%20b.mp4", base + "/sub/pic.jpg"), sorted(MainActivity.playlistPaths));
        assertEquals(Arrays.asList("Default", "Default"), MainActivity.playlistNames);

        MainActivity.playlistPaths.clear();
        MainActivity.playlistNames.clear();
        SureVideoSettings.getInstance().setMediaType(1);
        FileScanner.addFilesFromPath(base, "Flash");
        FileScanner.addFilesFromPath("http://host.invalid/x.mp4", "Flash");
        assertEquals(Arrays.asList(base + "/movie.swf", base + "/sub/deeper/anim.swf"), sorted(MainActivity.playlistPaths));
    }

    private static List<String> sorted(List<?> list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add((String) o);
        }
        Collections.sort(out);
        return out;
    }
}
