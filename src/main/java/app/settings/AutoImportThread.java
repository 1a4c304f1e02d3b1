package app.settings;

import com.zallaren.common.ui.ImportExportSettings;

import app.database.DatabaseHelper;
import app.database.DatabaseMigrations;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;

/**
 * Auto import: every interval it reads the settings from the chosen source (0: the settings file,
 * 1: the cloud id) and applies them when they changed since the last import, within the schedule
 * window when one is set. While the settings screens are open it waits until woken.
 */
public class AutoImportThread extends Thread {
    private static AutoImportThread instance;
    private static volatile boolean importInProgress;
    private static boolean notificationRequired;
    private static final Object waiters = new Object();

    private final AppPreferences prefs;
    private final DatabaseHelper history;
    private final int intervalSeconds;
    private volatile boolean running = true;

    private AutoImportThread(AppPreferences prefs, DatabaseHelper history, int intervalSeconds) {
        setName("AutoImportThread");
        this.prefs = prefs;
        this.history = history;
        this.intervalSeconds = intervalSeconds > 0 ? intervalSeconds : 10;
    }

    /** Starts importing every intervalSeconds, replacing a thread already running. */
    public static synchronized void enable(AppPreferences prefs, DatabaseHelper history, int intervalSeconds) {
        stopThread();
        if (prefs == null) {
            return;
        }
        instance = new AutoImportThread(prefs, history, intervalSeconds);
        instance.start();
    }

    public static synchronized void stopThread() {
        if (instance != null) {
            instance.running = false;
            instance.interrupt();
            instance = null;
        }
    }

    public static boolean isImportInProgress() {
        return importInProgress;
    }

    public static void setImportInProgress(boolean inProgress) {
        importInProgress = inProgress;
    }

    /** The player may be told about an import now; while settings are open it is told later. */
    public static boolean canNotifyUi() {
        synchronized (waiters) {
            return !notificationRequired;
        }
    }

    /** While set (the settings screens are open) no import starts. */
    public static void setNotificationRequired(boolean required) {
        synchronized (waiters) {
            notificationRequired = required;
        }
    }

    public static void wakeWaiters() {
        synchronized (waiters) {
            waiters.notifyAll();
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                sleep(intervalSeconds * 1000L);
                synchronized (waiters) {
                    while (notificationRequired && running) {
                        waiters.wait();
                    }
                }
                if (running && prefs.isAutoImport() && isInSchedule()) {
                    importOnce();
                }
            } catch (InterruptedException e) {
                // stopThread ends the loop.
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
    }

    /** Schedule times are stored as hhmm (800 is 08:00); an end before the start spans midnight. */
    private boolean isInSchedule() {
        if (!prefs.isScheduleAutoImport()) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        int start = prefs.getScheduleAutoImportStart();
        int end = prefs.getScheduleAutoImportEnd();
        return start <= end ? (time >= start && time <= end) : (time >= start || time <= end);
    }

    private void importOnce() throws Exception {
        String settingsXml;
        String checksum;
        String cloudId = null;
        if (prefs.getAutoImportSource() == 0) {
            settingsXml = AppHelper.readSettingsFile(prefs.getAutoImportFilePath(ImportExportSettings.settingsFileName));
            if (AppHelper.isBlankString(settingsXml)) {
                return;
            }
            checksum = md5(settingsXml);
        } else {
            cloudId = prefs.getAutoImportCloudId();
            if (AppHelper.isBlankString(cloudId)) {
                return;
            }
            checksum = CloudSettingsSync.importSettings(cloudId, prefs.getAppContext(), prefs, true);
            if (AppHelper.isBlankString(checksum) || checksum.equals(prefs.getAutoImportCheckSum())) {
                return;
            }
            settingsXml = CloudSettingsSync.importSettings(cloudId, prefs.getAppContext(), prefs, false);
            if (AppHelper.isBlankString(settingsXml)) {
                return;
            }
        }
        if (checksum.equals(prefs.getAutoImportCheckSum())) {
            return;
        }
        importInProgress = true;
        try {
            Logger2.logInfo("Auto import from source " + prefs.getAutoImportSource());
            ImportStatus status = prefs.createEntry(settingsXml, false, false);
            if (status == ImportStatus.SUCCESS) {
                prefs.setAutoImportCheckSum(checksum);
                if (cloudId != null) {
                    DatabaseMigrations.recordCloudId(history, cloudId, 0, new Date());
                }
            } else {
                Logger2.logInfo("Auto import failed: " + status);
            }
        } finally {
            importInProgress = false;
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
