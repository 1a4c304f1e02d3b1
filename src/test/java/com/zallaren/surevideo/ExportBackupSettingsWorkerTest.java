package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.AppHelper;

/**
 * The daily backup: WorkManager, started by the manifest's androidx.startup provider as on a device
 * (host.DeviceApplication), holds the run
 * the service schedules a day ahead; a run now writes the settings backup and schedules the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class ExportBackupSettingsWorkerTest {

    @Before
    public void crashesStayInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void backupIsScheduledADayAheadAndARunWritesTheBackup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkManager workManager = WorkManager.getInstance(context);

        ExportBackupSettingsWorker.schedule24hFromNow(context);
        List<WorkInfo> scheduled = workManager.getWorkInfosByTag("daily_backup").get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        File backup = new File(AppHelper.getDataDirectory(Environment.getDataDirectory()), "SureVideo.settings");
        backup.delete();
        ExportBackupSettingsWorker.runNowAndReschedule(context);
        for (long end = System.currentTimeMillis() + 10000; !backup.isFile() || backup.length() == 0; ) {
            assertTrue("no backup within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(new String(Files.readAllBytes(backup.toPath())).contains("<"));
    }
}
