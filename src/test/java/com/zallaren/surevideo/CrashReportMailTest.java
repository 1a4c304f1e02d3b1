package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.SureVideoSettings;
import app.permission.StoragePaths;
import fi.iki.elonen.NanoHTTPD;
import localserver.LocalServer;

/** A crash recorded in an earlier run is mailed to the server the server file names when the app starts again, and cleared. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class CrashReportMailTest {
    // host.LocalServerRule gives no access to the mails its server records, so the server is started here.
    private final LocalServer server = new LocalServer(0);

    @Before
    public void startServer() throws Exception {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        server.writeServerFile(StoragePaths.getKernelFile());
    }

    @After
    public void stopServer() {
        server.stop();
        StoragePaths.getKernelFile().delete();
    }

    @Test
    public void aRecordedCrashIsMailedOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setAutoReportCrashLog(true);
        // What SureVideoApplication.onUncaughtError stores before the process ends.
        settings.setApplicationCrashed("<b>java.lang.IllegalStateException</b>");

        // The next start of the process.
        app.onCreate();
        for (int i = 0; i < 100 && server.getMails().isEmpty(); i++) Thread.sleep(50);

        List<LocalServer.Mail> mails = server.getMails();
        assertEquals(1, mails.size());
        assertEquals(app.getString(R.string.app_name) + " Crash report", mails.get(0).fields.get("subject"));
        assertEquals("<b>java.lang.IllegalStateException</b>", mails.get(0).fields.get("body"));
        for (int i = 0; i < 100 && !settings.getApplicationCrashed().isEmpty(); i++) Thread.sleep(50);
        assertEquals("", settings.getApplicationCrashed());
    }

    @Test
    public void aCrashIsMailedAgainADayAfterTheDailyCapWasReached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setAutoReportCrashLog(true);
        // Two days ago the day's reports ran out.
        settings.setAutoReportMailCounter(settings.getNoOfCrashReportMailsPerDay());
        settings.setTimeForAppCrash(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        settings.setApplicationCrashed("<b>java.lang.IllegalStateException</b>");

        app.onCreate();
        for (int i = 0; i < 100 && server.getMails().isEmpty(); i++) Thread.sleep(50);

        assertEquals(1, server.getMails().size());
    }
}
