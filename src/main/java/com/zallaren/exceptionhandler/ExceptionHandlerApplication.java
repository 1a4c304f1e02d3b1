/*
 * Base Application that sets up startup services and crash handling. onCreate stores the
 * application context and a weak self-reference in statics, initialises the helpers and calls the
 * subclass hook onInitialize. It then mails any crash report saved by an earlier run on a
 * background thread. When Logger2 reporting is on, the class registers itself as the default
 * uncaught-exception handler, so uncaughtException logs and flushes the error before it passes it
 * to onUncaughtError. computeRetryDelay keeps a growing restart delay in AppPreferences from one
 * crash to the next.
 */
package com.zallaren.exceptionhandler;

import app.anr.AnrWatchdog;
import app.crashreport.ErrorReport;
import app.ids.ResourceIds;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.CryptoBase;
import app.settings.Logger2;
import app.settings.MailSender;
import watchdog.NixWatchDog;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zallaren.common.ui.ImportExportSettings;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class ExceptionHandlerApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set in onCreate and null before it, so getAppContext, getInstance and readAppLabel are only
     * meaningful once the Application has been created.
     */
    private static Context appContext;
    private static WeakReference<ExceptionHandlerApplication> instanceRef;

    public String reportTag = "";

    /**
     * Returns the instance stored in onCreate; the reference is weak, so get() yields null once
     * that instance has been collected.
     */
    public static ExceptionHandlerApplication getInstance() {
        return instanceRef.get();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AnrWatchdog anrWatchdog;
    public static boolean crashHandlingEnabled = false;

    private void setUpCrashHandling() {
    }

    /**
     * Resolves an ACTION_MAIN/CATEGORY_HOME intent with MATCH_DEFAULT_ONLY and compares the
     * package of the chosen activity with this app's package; returns false while no context is
     * set.
     */
    public static final boolean isDefaultHomeApp() {
        Context context = ExceptionHandlerApplication.getAppContext();
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                // App being launched is the Default Home App.
                return true;
            }
        }
        return false;
    }

    public abstract void onInitialize();

    public abstract void onSessionEnd();

    public abstract void onCrashReport(String crashInfo);

    public abstract void onUncaughtError(Throwable e);

    @Override
    public void onCreate() {
        super.onCreate();

        // The statics are assigned before any helper or subclass hook runs, because those and
        // readAppLabel read appContext.
        ExceptionHandlerApplication.appContext = getApplicationContext();
        ExceptionHandlerApplication.instanceRef = new WeakReference<>(this);

        AppHelper.initialize(ExceptionHandlerApplication.appContext);
        Logger2.setDebugEnabled(true);

        // Subclass setup runs before the saved crash report is processed and before the handlers
        // below are installed.
        onInitialize();

        //do nothing
        setUpCrashHandling();

        // Reporting sends mail, so it runs off the main thread; any exception is logged and
        // swallowed, which keeps a failed report from stopping startup.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppPreferences prefs = ImportExportSettings.settingsStore;
                    // A non-blank stored crash text means the previous run crashed and its report
                    // has not been sent yet.
                    if (prefs != null && !AppHelper.isBlankString(prefs.getApplicationCrashed())) {
                        if (ImportExportSettings.settingsStore.isAutoReportCrashLog() ||
                                ImportExportSettings.settingsStore.getAppContext().getPackageName().equals("com.nix")) {
                            // The counter counts mails within a window that starts at
                            // getTimeForAppCrash; once more than 86,400,000 ms (24 hours) have
                            // passed, it starts again at 0.
                            if ((System.currentTimeMillis() - ImportExportSettings.settingsStore.getTimeForAppCrash()) > 24 * 60 * 60 * 1000) {
                                ImportExportSettings.settingsStore.setAutoReportMailCounter(0);
                            }
                            // A mail goes out only while fewer have been sent than the daily
                            // limit; with a limit of 3 and a counter of 3, the report stays stored
                            // for a later start.
                            if (ImportExportSettings.settingsStore.getAutoReportMailCounter() < ImportExportSettings.settingsStore.getNoOfCrashReportMailsPerDay()) {
                                // save the crash report to a file
                                if (ImportExportSettings.settingsStore.getAppContext().getPackageName().equals("com.nix")) {
                                    File reportFile = new File(AppHelper.getReportDirectory() + "/SureMDMNix_CrashReport_" + System.currentTimeMillis() + ".html");
                                    ErrorReport.writeToFile(reportFile, ImportExportSettings.settingsStore.getApplicationCrashed());
                                }

                                // The first argument to sendMail is decrypted from a constant at
                                // run time.
                                String info = CryptoBase.decryptAes("GVBA6NMUAAL0CR33JI87VPCRS28Q9C4TRQI2KLOW");

                                boolean status = MailSender.sendMail(info, "", "",
                                        appLabel() + " " + getString(ResourceIds.crashReportTitle),
                                        ImportExportSettings.settingsStore.getApplicationCrashed(), true);

                                // The stored report is cleared even when sending failed, so each
                                // report gets a single attempt.
                                ImportExportSettings.settingsStore.setApplicationCrashed("");

                                // A counter of 0 marks the first mail of a new window, so the
                                // window's start time is recorded here.
                                if (ImportExportSettings.settingsStore.getAutoReportMailCounter() == 0) {
                                    ImportExportSettings.settingsStore.setTimeForAppCrash(System.currentTimeMillis());
                                }

                                // Only successful sends count toward the daily limit.
                                if (status) {
                                    ImportExportSettings.settingsStore.setAutoReportMailCounter(ImportExportSettings.settingsStore.getAutoReportMailCounter() + 1);
                                }

                                if ((System.currentTimeMillis() - ImportExportSettings.settingsStore.getTimeForAppCrash()) > 24 * 60 * 60 * 1000) {
                                    ImportExportSettings.settingsStore.setAutoReportMailCounter(0);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
        });
        thread.start();

        // The ANR watchdog needs both reporting and error logging enabled; the default handler
        // needs reporting only.
        if (Logger2.reportEnabled) {
            if (Logger2.errorsEnabled) {
                AnrWatchdog.startWatchdog();
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        NixWatchDog.startWatchDog();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        {
            // The error is logged and flushed before the subclass hook runs.
            Logger2.logError(ex);
            Logger2.flushPending();
        }
        Logger2.logWarning("entering into method uncaught exception");
        onUncaughtError(ex);
    }

    /**
     * Used in the crash-mail subject. The non-localized label is used when labelRes is 0, and an
     * empty string is returned if reading fails, since any Throwable is caught and logged.
     */
    static String appLabel() {
        return readAppLabel();
    }

    private static String readAppLabel() {
        String tag = "";
        try {
            final ApplicationInfo info = appContext.getApplicationInfo();
            final int labelRes = info.labelRes;
            tag = labelRes == 0 ? info.nonLocalizedLabel.toString() : appContext.getString(labelRes);
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        return tag;

    }

    /*
     * Calculate the delay between crashes. If the last crash happened less than 100 sec ago and neither
     * exception is known, or the same exception occurs again, the delay is doubled (up to 1 min);
     * otherwise the new exception is remembered and the delay is reset.
     */
    public final int computeRetryDelay(final AppPreferences prefs, final Throwable e) {
        // Only the exception's class name is compared, not its stack trace, so two crashes of the
        // same type count as a repeat.
        final String stack = e.getClass().getCanonicalName();
        int delay = 2000; // 2 sec
        final String lastStack = prefs.getLastCrash();
        final long lastCrashTime = prefs.getLastCrashTime();
        final long crashTime = System.currentTimeMillis();
        // Because && binds tighter than ||, the delay doubles in two cases: a crash within 100 s
        // where both names are blank, or both names non-blank and equal at any interval. For
        // example, a stored delay of 4000 becomes 8000, while 40000 would give 80000 and is capped
        // to 60000.
        if (crashTime - lastCrashTime < 100000 && AppHelper.isBlankString(lastStack) && AppHelper.isBlankString(stack) ||
                (!AppHelper.isBlankString(stack) && !AppHelper.isBlankString(lastStack) && stack.equals(lastStack))) {
            final int currentDelay = prefs.getRestartDelay() * 2; // increase x2
            delay = currentDelay > 1000 * 60 * 1 ? 1000 * 60 * 1 : currentDelay; // maximum = 1min
        } else {
            // A different exception type is remembered and the delay stays at the 2000 ms default.
            prefs.setLastCrash(stack); // different exception?
        }
        // The delay and the crash time are saved on every call, so the next crash is compared
        // against this one.
        prefs.setRestartDelay(delay);
        prefs.setLastCrashTime(crashTime);
        return delay;
    }
}
