package com.zallaren.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.surevideo.R;

import app.media.SureVideoSettings;
import app.settings.Logger2;
import host.LocalServerRule;
import localserver.LocalServer;

/** Export logs uploads the log and the settings to the server the server file names and shows the Cloud ID it gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class ExportLogsTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void exportUploadsTheLogAndSettingsAndShowsTheCloudId() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RunTimePermissionActivity.requiredPermissions);
        LicenseKeyInfo.licenseManager = SureVideoSettings.getInstance();
        Logger2.writeLog("a line of the app log");
        ActivityController<ExportLogs> screen = Robolectric.buildActivity(ExportLogs.class).setup();

        screen.get().onExportClick(null);
        for (long end = System.currentTimeMillis() + 10000; server.get().getLogUploads().isEmpty() || LicenseKeyInfo.licenseManager.getLogsCloudId().isEmpty(); ) {
            assertTrue("no upload within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.get().getLogUploads().get(0)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) entries.add(entry.getName());
        }
        assertEquals(2, entries.size());
        assertEquals("SureVideo(1.0)_LOG.txt", entries.get(0));
        assertEquals("com.zallaren.surevideo.xml", entries.get(1));
        String cloudId = LicenseKeyInfo.licenseManager.getLogsCloudId();
        assertEquals("Last log: " + cloudId, ((TextView) screen.get().findViewById(R.id.lastLog)).getText().toString());
        screen.pause().stop().destroy();
    }
}
