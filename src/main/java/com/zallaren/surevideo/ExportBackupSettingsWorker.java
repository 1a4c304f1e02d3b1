/*
 * Exports the app's current settings to a backup file on a daily WorkManager schedule. The
 * schedule is a chain of one-time requests tagged "daily_backup", not a periodic request.
 * runNowAndReschedule and schedule24hFromNow each cancel every request under that tag and then
 * enqueue one new request, either with no delay or with a 24-hour delay. doWork builds the
 * settings XML, hands it to AppHelper to write under the app's data directory, and enqueues the
 * next run 24 hours later in its finally block. Because of that finally block, each run continues
 * the chain whether the export succeeded or failed.
 */
package com.zallaren.surevideo;

import android.content.Context;
import android.os.Environment;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.settings.AppHelper;
import app.settings.Logger2;

import com.zallaren.surevideo.importexport.XmlHelper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ExportBackupSettingsWorker extends Worker {

    /**
     * Schedules the worker to run now (once) and then repeat every 24 hours.
     */
    public static void runNowAndReschedule(Context context) {
        // Immediate run (no initial delay)
        try {
            Logger2.logInfo("#Backup " + "ExportBackupSettingsWorker: runNowAndReschedule");
            // WorkManager is looked up through the application context, so the method works with
            // any Context passed in.
            WorkManager workScheduler = WorkManager.getInstance(context.getApplicationContext());
            // Cancel any existing work with same tag before re-enqueuing
            workScheduler.cancelAllWorkByTag("daily_backup");
            // No initial delay and no constraints are set, so this run can start at once; the
            // 24-hour spacing comes only from doWork enqueuing its successor.
            OneTimeWorkRequest oneTime = new OneTimeWorkRequest.Builder(ExportBackupSettingsWorker.class)
                    .addTag("daily_backup")
                    .build();
            workScheduler.enqueue(oneTime);
        } catch (Exception e) {
            // A scheduling failure is only logged; the caller gets no signal that nothing was
            // enqueued.
            Logger2.logError(e);
        }
    }

    /**
     * Schedule next run 24 hours from now (single run). Worker itself should reschedule at end.
     */
    public static void schedule24hFromNow(Context context) {
        try {
            Logger2.logInfo("#Backup " + "ExportBackupSettingsWorker: schedule24hFromNow");
            WorkManager workScheduler = WorkManager.getInstance(context.getApplicationContext());
            // Cancelling the tag first drops any earlier pending or running request, so repeated
            // calls replace the schedule instead of stacking extra runs.
            workScheduler.cancelAllWorkByTag("daily_backup");
            OneTimeWorkRequest oneTime = new OneTimeWorkRequest.Builder(ExportBackupSettingsWorker.class)
                    .setInitialDelay(24, TimeUnit.HOURS)
                    .addTag("daily_backup")
                    .build();
            workScheduler.enqueue(oneTime);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    @Override
    public Result doWork() {
        try {
            Logger2.logInfo("#Backup " + "ExportBackupSettingsWorker: doWork called");
            // The backup directory is derived by AppHelper from the system data directory; both
            // the XML export and the backup file use it.
            File _root = Environment.getDataDirectory();
            File myDir = new File(AppHelper.getDataDirectory(_root));
            // The directory path is passed to the export as well; the XML string it returns is
            // what gets written to the backup file.
            String exportXml = XmlHelper.exportCurrentSettings(getApplicationContext(), myDir.getAbsolutePath());
            File backupFile = new File(myDir, "SureVideo.settings");
            AppHelper.exportSettingsAsync(exportXml, backupFile.getAbsolutePath());
            Logger2.logInfo("#Backup " + "ExportBackupSettingsWorker: doWork, settings exported to " + backupFile.getAbsolutePath());
            // Success is reported once exportSettingsAsync returns without throwing.
            return Result.success();
        } catch (Exception e) {
            Logger2.logError(e);
            // failure() rather than retry(), so WorkManager does not rerun this request; the
            // finally block still schedules tomorrow's run.
            return Result.failure();
        } finally {
            // Re-enqueue next 24h one-time run (so runs remain spaced), after a failed export too,
            // so the chain continues.
            OneTimeWorkRequest nextRun = new OneTimeWorkRequest.Builder(ExportBackupSettingsWorker.class)
                    .setInitialDelay(24, TimeUnit.HOURS)
                    .addTag("daily_backup")
                    .build();
            // Unlike the static schedulers, this enqueue does not cancel the tag first; it just
            // adds the next link of the chain.
            WorkManager.getInstance(getApplicationContext()).enqueue(nextRun);
        }
    }

    /**
     * WorkManager's default factory creates the worker through this (Context, WorkerParameters)
     * constructor.
     */
    public ExportBackupSettingsWorker(Context context, WorkerParameters params) {
        super(context, params);
        Logger2.logInfo("#Backup " + "ExportBackupSettingsWorker: Constructor called");
    }
}
