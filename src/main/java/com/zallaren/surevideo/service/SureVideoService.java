/*
 * Runs as a long-lived service. On each start command it publishes itself through the static
 * instance field, caches system managers, posts a foreground notification and registers broadcast
 * receivers. It then starts a repeating trial-message timer and restarts a local asset HTTP
 * server, counting up from serverPort until a port binds. The static setters let other classes act
 * on the running service and do nothing when instance is null. Wake-lock state is one field
 * guarded by the service's monitor, and onDestroy undoes the start-up registrations.
 */
package com.zallaren.surevideo.service;

import app.playlist.PlaylistFragment;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.ExportBackupSettingsWorker;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoTrialMessage;
import com.zallaren.surevideo.WakeupActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.watchdogutil.WatchDogService;

import app.settings.Logger2;
import app.settings.BooleanCallback;
import app.settings.AppHelper;
import app.settings.PermissionUtils;

import app.compat.notification.ForegroundCompat;
import app.compat.notification.AdaptiveIcons;
import app.compat.notification.NotificationBuilders;

import app.server.AssetHttpServer;

import app.license.LicenseManager;
import app.license.SureVideoDatabase;
import app.license.PlaybackHelper;

import app.media.SureVideoSettings;

import app.permission.BuildFlags;

import app.mediaview.VideoPlayerFragment2;
import app.mediaview.YouTubePlayerFragment;

import watchdog.AppWatchDog;

import java.util.Timer;

public class SureVideoService extends WatchDogService {
    /**
     * Holds at most one wake lock: either the partial lock from acquireWakeLock or the full screen
     * lock from wakeUpDevice, and each of them releases any existing lock first.
     */
    private PowerManager.WakeLock wakeLock = null;
    public static Intent lastIntent;
    private ScreenOffReceiver screenOffReceiver = null;
    /**
     * Starting port for the asset server. startServerWithRetry increments it on each failed start,
     * and the field keeps the last value, so a later restart begins from there rather than from
     * 1234.
     */
    private int serverPort = 1234;
    private ApplicationUpgradeReceiver applicationUpgradeReceiver = null;
    private SureVideoCommunicator communicator = null;
    private ScheduleExactAlarmReceiver scheduleExactAlarmReceiver = null;

    private static PowerManager powerManager;
    private static WifiManager wifiManager;
    /**
     * Set on each onStartCommand and cleared in onDestroy; the static helpers test it to decide
     * whether a service is running.
     */
    public static SureVideoService instance;
    private static ActivityManager activityManager;
    private static Timer trialTimer;
    /**
     * Reassigned on every start attempt, successful or not; stopServer stops it but leaves the
     * reference in place.
     */
    public static AssetHttpServer server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The wake lock is always released here. The screen-off receiver is torn down here only
        // when prevent-suspend is enabled.
        releaseWakeLock();
        if (SureVideoSettings.getInstance().isPreventSuspend()) {
            unregisterScreenOffReceiver();
        }
        unregisterAlwaysOnTop();
        stopServer();
        // Cleared after the teardown above, because the static helpers do nothing once instance
        // is null.
        instance = null;
        unregisterApplicationUpgradeReceiver();
        unregisterScheduleExactAlarmReceiver();
        super.onDestroy();
    }

    /**
     * The receiver lives in a static PlaybackHelper field and is registered against this service
     * in onStartCommand. Clearing the field keeps a second call from unregistering again.
     * Exceptions are only logged, so onDestroy goes on.
     */
    private void unregisterAlwaysOnTop() {
        try {
            if (PlaybackHelper.alwaysOnTopReceiver != null) {
                unregisterReceiver(PlaybackHelper.alwaysOnTopReceiver);
                PlaybackHelper.alwaysOnTopReceiver = null;
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    private final void unregisterApplicationUpgradeReceiver() {
        if (applicationUpgradeReceiver != null) {
            unregisterReceiver(applicationUpgradeReceiver);
            applicationUpgradeReceiver = null;
        }
    }

    /**
     * Locks on the receiver object itself while unregistering it. The field is then nulled, so
     * registerScreenOffReceiver creates a fresh receiver next time.
     */
    private final void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            synchronized (screenOffReceiver) {
                unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        }
    }

    /**
     * Also called from inside the timer task, which stops all later runs. Resetting to null marks
     * that no timer is live.
     */
    public static void cancelTrialTimer() {
        if (trialTimer != null) {
            trialTimer.cancel();
            trialTimer = null;
        }
    }

    /**
     * Swaps any held lock for a partial wake lock, which keeps the CPU running without turning the
     * screen on. releaseWakeLock always nulls the field, so the second check is true after the
     * first branch. powerManager must already be set by onStartCommand.
     */
    private synchronized void acquireWakeLock() {
        Logger2.logEntering();
        if(wakeLock!=null){
            releaseWakeLock();
        }
        if(wakeLock==null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());

            wakeLock.acquire();
        }
        Logger2.logExiting();
    }

    /**
     * Toggles the screen-off receiver on the running service. With no running service the request
     * is dropped and is not remembered for the next start.
     */
    public static final void setScreenOffReceiverEnabled(final boolean enabled) {
        if (instance != null) {
            if (enabled) {
                instance.registerScreenOffReceiver();
            } else {
                instance.unregisterScreenOffReceiver();
            }
        }
    }

    /**
     * Enabling wakes the screen with a full wake lock. Disabling does not simply release it: when
     * scheduled prevent-suspend is on, the full lock is swapped for a partial one so the CPU stays
     * awake; otherwise the lock is dropped.
     */
    public static final void setKeepAwake(final boolean enabled) {
        if (instance != null) {
            if (enabled) {
                instance.wakeUpDevice();
            } else {
                if (SureVideoSettings.getInstance().isSchedulePreventSuspend()) {
                    instance.acquireWakeLock();
                } else {
                    instance.releaseWakeLock();
                }
            }
        }
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB bitmap. Bitmap.createBitmap
     * throws when the intrinsic width or height is not positive, such as the -1 a drawable reports
     * when it has no intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Combines the launcher's background and foreground layers into one adaptive drawable and
     * flattens it into the bitmap used as the large notification icon.
     */
    public static Bitmap getNotificationIcon(Context context) {
        Drawable background = context.getDrawable(R.mipmap.ic_launcher_background);
        Drawable foreground = context.getDrawable(R.mipmap.ic_launcher_foreground);
        Drawable adaptive = AdaptiveIcons.createAdaptiveIcon(background, foreground);

        return drawableToBitmap(adaptive);
    }

    public static final PowerManager getPowerManager() {
        return powerManager;
    }

    public static final WifiManager getWifiManager() {
        return wifiManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is returned even when a step below throws. The steps share one try
        // block, so the first failure skips all the steps after it.
        int result = super.onStartCommand(intent, flags, startId);
        try {
            // Set first because later steps, such as applyStartupState and startServerWithRetry,
            // read the static instance rather than this.
            instance = this;
            // getPowerManager and getWifiManager return these cached values, and acquireWakeLock
            // and wakeUpDevice dereference powerManager, so those calls work only after this
            // point.
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            startForegroundNotification();

            // Register the application upgrade receiver.
            registerApplicationUpgradeReceiver();
            // Register the schedule exact alarm receiver
            registerScheduleExactAlarmReceiver();
            // Register AlwaysOnTop Activity receiver
            PlaybackHelper.registerAlwaysOnTopReceiver(this);
            // Schedule the export backup settings worker
            ExportBackupSettingsWorker.schedule24hFromNow(getApplicationContext());

            getCommunicator();
            PlaybackHelper.checkSystemTimeout();
            startTrialMessageTimer();
            // Each handler gets message 32 now and again 200 ms later. A handler is skipped when
            // its fragment has not created one.
            if (VideoPlayerFragment2.getPlayHandler() != null) {
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(32);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(32, 200);
            }
            if (PlaylistFragment.getHandler() != null) {
                PlaylistFragment.getHandler().sendEmptyMessage(32);
                PlaylistFragment.getHandler().sendEmptyMessageDelayed(32, 200);
            }
            PlaybackHelper.applyStartupState(instance, SureVideoSettings.getInstance().isEnableScreenSaverOnAndroidTV());
            // Stopping first frees the port the previous server held, so the restart can reuse it
            // instead of moving on to the next port.
            stopServer();
            startServerWithRetry();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return result;
    }

    @Override
    public Context getContext() {
        // Returns the static instance, which is null before the first start command and after
        // onDestroy.
        return instance;
    }

    @Override
    public ActivityManager getActivityManager() {
        return activityManager;
    }

    @Override
    public boolean isKioskActive() {
        return PlaybackHelper.isSureVideoDefaultHome(instance);
    }

    /**
     * Replaces any running timer with one that fires one minute from now and then every minute.
     * The task cancels its own timer once the service is gone, the key is not valid now, the
     * player is not ready or the main activity is not running. Otherwise it opens the trial
     * message screen unless the watchdog is disabled. Launch errors are only logged, so the timer
     * keeps running.
     */
    public static void startTrialMessageTimer() {
        if (trialTimer != null) {
            trialTimer.cancel();
        }
        trialTimer = new Timer();
        trialTimer.schedule(new java.util.TimerTask() {
            public void run() {
                if (instance == null || !LicenseManager.isKeyValidNow() || !YouTubePlayerFragment.playerReady || !MainActivity.isRunning) {
                    cancelTrialTimer();
                } else {
                    try {
                        if(!AppWatchDog.disabled) {
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context.
                            instance.startActivity(new Intent(instance, SureVideoTrialMessage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND));
                        }
                    } catch (ActivityNotFoundException notfound) {
                        Logger2.logError(notfound);
                    } catch (Throwable throwable) {
                        Logger2.logError(throwable);
                    }
                }
            }
        }, 60 * 1000, 60 * 1000);
    }

    private void startForegroundNotification() {
        // Below API 26 no foreground notification is posted. From 26 on, a channel is needed, so
        // it is created first and its id is passed to the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                String channelId = PlaybackHelper.createNotificationChannel(this);
                ForegroundCompat.prepare();
                // requestNotificationPermission can call this method again with the same id 555,
                // which updates the ongoing notification instead of adding a second one.
                startForeground(
                        555,
                        NotificationBuilders.createBuilder(this, getPackageName())
                                .setContentTitle(getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_notification)
                                .setLargeIcon(getNotificationIcon(ExceptionHandlerApplication.getAppContext()))    // adaptive logo
                                .setChannelId(channelId)
                                .setOngoing(true)
                                .setPriority(1)
                                .build()
                );

            } catch (Exception ex) {
                Logger2.logError(ex);
            }
        }
    }

    public static SureVideoDatabase getCommunicator() {
        return SureVideoDatabase.getInstance();
    }

    private void unregisterScheduleExactAlarmReceiver() {
        try {
            if (scheduleExactAlarmReceiver != null) {
                unregisterReceiver(scheduleExactAlarmReceiver);
                scheduleExactAlarmReceiver = null;
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Without notification permission, the foreground notification is posted only if the
     * permission check reports it granted. If the permission is already held, the notification is
     * posted right away.
     */
    public void requestNotificationPermission(Context ctx) {
        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};

        if (!PermissionUtils.hasNotificationPermission(ctx)) {
            BooleanCallback callback = enabled -> startForegroundIfEnabled(enabled);
            PermissionUtils.startPermissionCheck(getApplicationContext(), permissions, callback);
        } else {
            startForegroundNotification();
        }
    }

    private void startForegroundIfEnabled(boolean enabled) {
        if (enabled) {
            startForegroundNotification();
        }
    }

    /**
     * The null check makes repeated onStartCommand calls register only once. The filter matches
     * the data-less own-package-replaced broadcast.
     */
    private final void registerApplicationUpgradeReceiver() {
        if (applicationUpgradeReceiver == null) {
            Logger2.logInfo("Prevent Suspend : inside registerSureLockUpdateReceiver");
            applicationUpgradeReceiver = new ApplicationUpgradeReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MY_PACKAGE_REPLACED);
            AppHelper.registerReceiverCompat(
                    this,
                    applicationUpgradeReceiver,
                    intentFilter,
                    false
            );
        }
    }

    /**
     * Registers only when the build flag allows exact alarms, and only once per service thanks to
     * the null check. Failures are logged so onStartCommand can go on.
     */
    private void registerScheduleExactAlarmReceiver() {
        try {
            if (BuildFlags.exactAlarmsEnabled) {
                if (scheduleExactAlarmReceiver == null) {
                    scheduleExactAlarmReceiver = new ScheduleExactAlarmReceiver();
                    IntentFilter intentFilter = new IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");
                    AppHelper.registerReceiverCompat(this, scheduleExactAlarmReceiver, intentFilter, true);
                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Only the first registration calls checkSystemTimeout; enabling again while the receiver is
     * registered does nothing.
     */
    private final void registerScreenOffReceiver() {
        if (screenOffReceiver == null) {
            screenOffReceiver = new ScreenOffReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            AppHelper.registerReceiverCompat(
                    this,
                    screenOffReceiver,
                    intentFilter,
                    false
            );
            PlaybackHelper.checkSystemTimeout();
        }
    }

    /**
     * Replaces any held lock with a full wake lock that turns the screen on when acquired and
     * keeps it on briefly after release. If the screen is off, WakeupActivity is launched first.
     * The keyguard is then disabled. The method is synchronized with acquireWakeLock and
     * releaseWakeLock on this service, so the three never interleave on wakeLock.
     */
    public synchronized void wakeUpDevice() {
        try {
            if (wakeLock != null) {
                releaseWakeLock();
            }
            if (wakeLock == null) {
                boolean isScreenOn = getPowerManager().isScreenOn();
                Logger2.logInfo("Is Screen On: " + isScreenOn);
                if (!isScreenOn) {
                    Logger2.logInfo("Screen is off... Waking up the device...");
                    startActivity(new Intent(this, WakeupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND));
                }else {
                    Logger2.logInfo("Screen is Not off...");
                }
                wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE,
                        getPackageName());
                wakeLock.acquire();
                KeyguardManager.KeyguardLock keyguardlock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("unLock");
                keyguardlock.disableKeyguard();
            }
        }catch(Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * The finally block clears the field even if release throws, so a failed release never blocks
     * a new lock. With no lock held, the call does nothing.
     */
    public synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception ex) {
                Logger2.logError(ex);
            } finally {
                wakeLock = null;
            }
        }
    }

    /**
     * Runs only when Wi-Fi is connected, or when the active network is Ethernet and a non-empty
     * local address exists. Otherwise no server is created and the stored port is left unchanged.
     * On a failed start the port is bumped and the method recurses until a start succeeds.
     * Example: 1234 is busy and 1235 is free, so the server runs on 1235, and both call levels
     * store 1235 because they read the same field.
     */
    public void startServerWithRetry() {
        if (PlaybackHelper.isWifiConnected(instance) ||
                (PlaybackHelper.getActiveNetwork(instance) != null &&
                        PlaybackHelper.getActiveNetwork(instance).getType() == ConnectivityManager.TYPE_ETHERNET &&
                        !PlaybackHelper.getLocalIpAddress().equals(""))) {
            server = new AssetHttpServer(instance.getAssets(), serverPort);
            boolean started = server.startServer();
            if (!started) {
                // Port is taken, try the next one
                serverPort++;
                startServerWithRetry();
            }
            SureVideoSettings.getInstance().setPortNumber(serverPort);
        }
    }

    public void stopServer() {
        if (server != null) {
            server.stopServer();
        }
    }
}
