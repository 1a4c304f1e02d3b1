/*
 * Runs a background thread that detects when this app's own process is reported as not responding
 * and, on the first detection, saves an error report, schedules a relaunch and exits the process.
 * startWatchdog stops any previous watchdog through the shared
 * ExceptionHandlerApplication.anrWatchdog field before starting a new one, and stopWatchdog clears
 * running and interrupts the thread. The constructor records itself in the static instance, and
 * run leaves its loop once a newer watchdog has been constructed, so only the latest one polls.
 * Each pass sleeps, checks that reporting applies, then asks ActivityManager for the processes in
 * an error state.
 */
package app.anr;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.crashreport.ErrorReport;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;

import java.util.List;

public class AnrWatchdog extends Thread {



    /**
     * Sleep between polls; run overwrites it at the start of every pass, so the constructor value
     * only matters until the first pass.
     */
    private int delayMillis;
    /**
     * Set once an ANR has been handled; while set, later error lists are not scanned, and only a
     * null error list clears it.
     */
    private boolean anrReported;
    private ActivityManager activityManager;
    /**
     * Public so stopWatchdog can end the loop; it is cleared before the interrupt so an
     * interrupted sleep does not lead to another pass.
     */
    public boolean running = true;
    /**
     * Most recently constructed watchdog; an older thread whose run finds a different value here
     * leaves its loop.
     */
    private static AnrWatchdog instance = null;



    /**
     * Reads the plugged extra from the battery-changed intent returned by AppHelper; AC or USB
     * power counts as charging, while any other value, including the -1 default when the extra is
     * absent, does not.
     */
    public static boolean isCharging(Context context) {
        Intent intent = AppHelper.registerReceiverCompat(context, null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED), false);
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return status == BatteryManager.BATTERY_PLUGGED_AC ||
                status == BatteryManager.BATTERY_PLUGGED_USB;
    }



    public AnrWatchdog() {
        this(3000);
    }


    /**
     * The current watchdog is stopped first, so calling this twice leaves a single thread; a new
     * one is created only when Logger2.reportEnabled is set, and any failure is logged rather than
     * thrown.
     */
    public static void startWatchdog() {
        try {
            stopWatchdog();
            if (Logger2.reportEnabled) {
                AnrWatchdog watchdog = new AnrWatchdog();
                ExceptionHandlerApplication.anrWatchdog = watchdog;
                watchdog.start();
            }
        } catch (Throwable t1) {
            Logger2.logError(t1);
        }
    }



    /**
     * Does nothing when no watchdog is stored; clearing the shared field lets the next
     * startWatchdog begin from a clean state.
     */
    public static void stopWatchdog() {
        try {
            AnrWatchdog watchdog = ExceptionHandlerApplication.anrWatchdog;
            if (watchdog != null) {
                watchdog.running = false;
                watchdog.interrupt();
                ExceptionHandlerApplication.anrWatchdog = null;
            }
        } catch (Throwable t1) {
            Logger2.logError(t1);
        }
    }



    @Override
    public void run() {
        while (this.running) {
            // A newer watchdog has been constructed, so this one retires.
            if (this != instance) break;
            try {
                // Polls faster while charging: 2000 ms on AC or USB power, 3000 ms otherwise.
                delayMillis = isCharging(ExceptionHandlerApplication.getAppContext()) ? 2000 : 3000;
                Thread.sleep(delayMillis);
                boolean isAppAlive =ExceptionHandlerApplication.isDefaultHomeApp();


                // Skips the scan while reporting is off or crash handling is active; when the app
                // is not the default home app the watchdog also stops for good.
                if(!Logger2.reportEnabled || ExceptionHandlerApplication.crashHandlingEnabled || !isAppAlive  ){
                    if(!isAppAlive){
                        running = false;
                    }
                    continue;
                }


                // Normally already set by the constructor; fetched again here only if that
                // returned null.
                if (activityManager == null)
                    activityManager = (ActivityManager) ExceptionHandlerApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.ProcessErrorStateInfo> processErrorStateInfoList = activityManager.getProcessesInErrorState();
                // A null list means no process is in an error state, so the flag is cleared and a
                // later ANR can be reported again.
                if (processErrorStateInfoList == null) {
                    anrReported = false;
                    continue;
                }

                if(!anrReported)
                for (ActivityManager.ProcessErrorStateInfo processErrorStateInfo : processErrorStateInfoList) {
                    Logger2.logWarning("process " + processErrorStateInfo.processName);
                    // Only the entry whose process name equals this app's package name is acted
                    // on; other processes are only logged.
                    if (processErrorStateInfo.processName.equals(ExceptionHandlerApplication.getAppContext().getPackageName())) {
                        // found our process
                        if (processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                                if(!anrReported) {
                                    anrReported = true;

                                    Logger2.logWarning("Anr has occured,restarting application, " + Thread.currentThread().getId());
                                    String reportBody = ErrorReport.buildProcessErrorReport(processErrorStateInfo, ExceptionHandlerApplication.getAppContext());
                                    // The report is stored only when the settings store exists.
                                    AppPreferences p = ImportExportSettings.settingsStore;
                                    if(p != null) {
                                        p.setApplicationCrashed(reportBody);
                                    }
                                    Logger2.logInfo("SureFox uncaught exception,restarting ");

                                    // schedule a relaunch of the app, then terminate this process
                                    Context appContext = ExceptionHandlerApplication.getAppContext();
                                    Intent mStartActivity = appContext.getPackageManager().getLaunchIntentForPackage(
                                            appContext.getPackageName());
                                    int mPendingIntentId = 0;
                                    PendingIntent mPendingIntent = PendingIntent.getActivity(
                                            appContext.getApplicationContext(), mPendingIntentId, mStartActivity,AppHelper.getPendingIntentFlags(false) );
                                    AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                                    // RTC alarm at the current wall-clock time plus 2000 ms; a
                                    // call made at 10000 ms fires at 12000 ms, after the exit
                                    // below has ended the process.
                                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000L, mPendingIntent);

                                    // Pending log entries are flushed here because nothing after
                                    // System.exit runs.
                                    Logger2.flushPending();
                                    System.runFinalization();
                                    System.exit(0);
                                }
                        }

                    }
                }
            } catch (InterruptedException e) {
                // An interrupt from stopWatchdog lands here; the loop then ends because running
                // was cleared first, otherwise polling simply continues.
                Log.i("ANRWatchDog", "Interrupted");
                Logger2.logError(e);
            }
        }
    }




    /**
     * The instance is claimed at construction, not at start, so merely constructing a watchdog
     * retires any running one on its next pass.
     */
    public AnrWatchdog(int delayMillis) {
        this.delayMillis = delayMillis;
        this.anrReported = false;
        instance = this;
        activityManager = (ActivityManager) ExceptionHandlerApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
    }



}
