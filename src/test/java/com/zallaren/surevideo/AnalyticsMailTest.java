package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zallaren.apermission.RunTimePermissionActivity;

import app.media.SureVideoSettings;
import host.LocalServerRule;
import localserver.LocalServer;

/** A scheduled analytics export by mail, when it falls due, reaches the server the server file names with the export zipped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class AnalyticsMailTest {
    @Rule
    public final LocalServerRule server = new LocalServerRule();

    @Test
    public void scheduledExportByMailReachesTheServerWithTheZip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RunTimePermissionActivity.requiredPermissions);
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setEnableAnalytics(true);
        settings.setEnableAnalyticsScheduleExp(true);
        settings.setAnalyticsScheduleExpToMail(true);
        settings.setRecepientEmailAddress("admin@example.com");
        settings.setRecepientEmailSub("Weekly analytics");
        settings.setEnableAnalyticsSunday(true);
        settings.setEnableAnalyticsMonday(true);
        settings.setEnableAnalyticsTuesday(true);
        settings.setEnableAnalyticsWednesday(true);
        settings.setEnableAnalyticsThursday(true);
        settings.setEnableAnalyticsFriday(true);
        settings.setEnableAnalyticsSaturday(true);

        // What the export timer runs when the export time falls due.
        AnalyticsSettings.runScheduledExport(app);

        List<LocalServer.Mail> mails = server.get().getMails();
        assertEquals(1, mails.size());
        assertEquals("admin@example.com", mails.get(0).fields.get("to"));
        assertEquals("Weekly analytics", mails.get(0).fields.get("subject"));
        assertEquals("SureVideo_Analytics.zip", mails.get(0).fields.get("filename"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(mails.get(0).attachment))) {
            String entry = new File(zip.getNextEntry().getName()).getName();
            assertTrue(entry, entry.startsWith("Surevideo_Analytics_") && entry.endsWith(".csv"));
            assertTrue(new String(zip.readAllBytes()).startsWith("Filename,Type,Playlist Name"));
        }
    }
}
