package archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The zip that ExportLogs uploads: the log files that exist, and the settings as "<package>.xml". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogZipperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipsExistingLogsAndTheSettings() throws Exception {
        File log = folder.newFile("SureVideo.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("started\n".getBytes(StandardCharsets.UTF_8));
        }
        File zip = new File(folder.getRoot(), "logs/SureVideoLogs.zip");

        assertTrue(new LogZipper(new String[] {log.getPath(), new File(folder.getRoot(), "gone.log").getPath(), null},
                "<settings/>", zip.getPath(), "com.zallaren.surevideo").zip());

        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                entries.put(entry.getName(), body.toString("UTF-8"));
            }
        }
        assertEquals(2, entries.size());
        assertEquals("started\n", entries.get("SureVideo.log"));
        assertEquals("<settings/>", entries.get("com.zallaren.surevideo.xml"));
    }

    @Test
    public void unwritableZipIsReported() throws Exception {
        File blocker = folder.newFile("blocker");
        assertFalse(new LogZipper(new String[0], "<settings/>", new File(blocker, "logs.zip").getPath(), "p").zip());
    }
}
