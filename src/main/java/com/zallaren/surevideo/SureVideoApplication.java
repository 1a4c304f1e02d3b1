package com.zallaren.surevideo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zallaren.WiFiCenter.WifiReceiver;
import com.zallaren.common.ui.ScheduledRestartSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.WiFiStateReceiver;

import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.SecureKeyManager;

import app.crashreport.ErrorReport;

import androidx.multidex.MultiDex;

import app.media.SureVideoSettings;

import app.license.ActivityLifecycleTracker;
import app.license.PlaybackHelper;
import app.license.SureVideoDatabase;

public class SureVideoApplication extends ExceptionHandlerApplication {

    /**
     * Key setup runs only in kiosk mode. Any failure is logged so that startup carries on.
     */
    private static void initSureKey() {
        try {
            if (AppHelper.isKioskModeActive()) {
                SecureKeyManager secureKeyManager = SecureKeyManager.INSTANCE;
                secureKeyManager.getSecretKey2("SureKey");
                secureKeyManager.deriveKey();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    private static void persistValue(String report) {
        SureVideoSettings.getInstance().importSettings(report);
    }

    /**
     * On API 24 and above this method registers the connectivity receivers at run time, since
     * connectivity broadcasts are not delivered to receivers declared only in the manifest. Each
     * receiver gets its own filter.
     */
    private void registerConnectivityReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AppHelper.registerReceiverCompat(this, new WiFiStateReceiver(), intentFilter, false);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        AppHelper.registerReceiverCompat(this, new WifiReceiver(), intentFilter2, false);
    }

    private void restartAppDelayed() {
        restartAfter(2000L);
    }

    /**
     * The alarm must be set before System.exit, because the process ends there. The alarm later
     * relaunches SureVideoScreen after the delay.
     */
    private void restartAfter(long delay) {
        Context baseContext = getBaseContext();
        Intent intent = new Intent(baseContext, SureVideoScreen.class);
        PendingIntent activity = PendingIntent.getActivity(getBaseContext(), 0, intent, AppHelper.getPendingIntentFlags(false));
        ((AlarmManager) getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + delay, activity);
        System.exit(2);
    }

    @Override
    public void onCrashReport(final String report) {
        // Importing the report runs on a new thread, off the caller's thread.
        new Thread(new Runnable() {
            public void run() {
                SureVideoApplication.persistValue(report);
            }
        }).start();
    }

    @Override
    public void onInitialize() {
        initSureKey();
        AppHelper.initLogger(SureVideoSettings.getInstance());
        // Both flags are forced on here, so the check below depends only on the settings instance.
        Logger2.reportEnabled = true;
        Logger2.errorsEnabled = true;

        if (Logger2.reportEnabled && SureVideoSettings.getInstance() != null) {
            SureVideoSettings.getInstance().applyLoggingSettings();
        }
    }

    @Override
    public void onUncaughtError(Throwable th) {
        if (Logger2.reportEnabled) {
            Logger2.logInfo("Surevideo uncaught exception,restarting ");
            String buildThrowableReport = ErrorReport.buildThrowableReport(th, getApplicationContext());
            // The report is saved and logs are flushed before any restart, since the process exits
            // right after.
            SureVideoSettings.getInstance().saveCrashReport(buildThrowableReport);
            Logger2.flushPending();
            // An exact 2000 ms delay falls through to the 2 s restart. Any other delay below 7000
            // ms is used as given, for example 5000 restarts after 5 s. A delay of 7000 or more is
            // replaced by 2 s.
            int computeRetryDelay = computeRetryDelay(SureVideoSettings.getInstance(), th);
            if (computeRetryDelay == 2000) {
                Logger2.logInfo("Restarting in 2secs");
            } else if (computeRetryDelay < 7000) {
                restartAfter((long) computeRetryDelay);
                return;
            }
            restartAppDelayed();
            return;
        }
        Logger2.logInfo("Surevideo uncaught exception,exception handler not enabled killing Surevideo");
        Logger2.flushPending();
        // The default handler is cleared before exit, so the exit does not trigger this handler
        // again.
        Thread.setDefaultUncaughtExceptionHandler(null);
        System.exit(0);
    }

    @Override
    public void onSessionEnd() {
        SureVideoDatabase.resetInstance();
    }

    @Override
    protected void attachBaseContext(Context context) {
        try {
            super.attachBaseContext(context);
            MultiDex.install(this);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        if (MainActivity.mainHandler == null) {
            Logger2.logInfo("MainActivity.mainActivityHandler is null");
        } else {
            Logger2.logInfo("MainActivity.mainActivityHandler is not null");
        }

        // API 24 and above need the receivers registered at run time. Older versions do not
        // register them here.
        if (Build.VERSION.SDK_INT >= 24) {
            registerConnectivityReceivers();
        }
        ScheduledRestartSettings.scheduleRestart(this, SureVideoSettings.getInstance());
        PlaybackHelper.startPlaybackService(this);
        PlaybackHelper.registerAlwaysOnTopReceiver(this);
        PlaybackHelper.broadcastPollingState(this);
    }
}
