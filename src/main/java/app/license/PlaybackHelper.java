/*
 * Static helpers for a video player: playlist selection and scheduling, analytics recording,
 * screen-timeout and keep-awake control, overlay control buttons, key handling, file and URL
 * utilities, network and device-identity lookups, and permission and kiosk dialogs. Most methods
 * read their configuration from the SureVideoSettings singleton and act by posting EventBus events
 * or handler messages that the player fragment, album activity or main activity handle. Scheduling
 * goes findNextSchedule → scheduleTimeouts → scheduleTimerTask, sharing the static timeoutTimer,
 * scheduledTimeouts and triggeredNow. Verification uses checkVerificationRequired to set the
 * static verificationRequired flag that verifyDownloadedFile then reads. The static synchronized
 * methods and the synchronized(PlaybackHelper.class) blocks share one monitor, so schedule scans,
 * playlist playback and timeout application never overlap with each other.
 */
package app.license;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.permission_screens.common.ui.SuperPermissionScreenActivity;
import com.zallaren.surevideo.AnalyticsSettings;
import com.zallaren.surevideo.DeviceAdmin;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoHomeScreen;
import com.zallaren.surevideo.SureVideoScreen;
import com.zallaren.surevideo.TimeoutSettings;
import com.zallaren.surevideo.WakeupActivity;
import com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity;
import com.zallaren.surevideo.common.SureVideoPermissionActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.AllowedFiles;
import com.zallaren.surevideo.importexport.FileNameList;
import com.zallaren.surevideo.overlay.DragLayer;
import com.zallaren.surevideo.overlay.MyAbsoluteLayout;
import com.zallaren.surevideo.service.AlwaysOnTop;
import com.zallaren.surevideo.service.ApplicationUpgradeReceiver;
import com.zallaren.surevideo.service.ScreenOffReceiver;
import com.zallaren.surevideo.service.SureVideoService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import app.media.AnalyticsEntry;
import app.media.IntPair;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.mediaview.VideoPlayerFragment2;
import app.overlay.drag.OverlayImageDetails;
import app.media2.MediaItem2;
import app.database.SqlDatabase;
import app.permission.BuildFlags;
import app.permission.PermissionStatusMaps;
import app.permission.PermissionStatusUpdater;
import app.permission.StoragePaths;
import app.settings.AlarmScheduler;
import app.settings.AppHelper;
import app.settings.KeyVerifier;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;
import model.CountHolder;
import model.LabelHolder;
import model.NextCommand;
import model.PauseCommand;
import model.PlayCommand;
import model.PreviousCommand;
import model.RestartCommand;
import model.SettingsHolder;
import ui.dialog.DialogCallback;
import watchdog.AppWatchDog;
import org.greenrobot.eventbus.EventBus;

import model.RefreshEvent;
import model.PermissionEvent;
import app.permission.dialog.PermissionDialog;
import app.playback.PlaybackStopper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated in the code shown; abstract only keeps it
 * from being created. Its public static fields are shared, unsynchronized state read and written
 * by the player screens, the service and the timer and worker threads started here.
 */
public abstract class PlaybackHelper {

    /**
     * The overlay button most recently clicked, reloaded by id in the click listener of
     * addControlButton before its action is dispatched.
     */
    public static OverlayImageDetails selectedButton;

    /**
     * Captured once when the class is first loaded, not when the app starts.
     */
    static long startTimeMillis = System.currentTimeMillis();

    private static Boolean cachedFlagOne = null;

    private static Boolean cachedFlagTwo = null;

    /**
     * The log directory the logger was last initialised with; starts empty so the first
     * refreshSettingsKey call with a non-empty directory initialises the logger.
     */
    public static String lastLogDirectory = "";

    /**
     * Monitor the caller of verifyDownloadedFile waits on until the verification thread calls
     * notifyAll in its finally block.
     */
    private static Object waitLock = new Object();

    /**
     * Result written by the verification thread and read by verifyDownloadedFile after its wait
     * returns; timeouts set it to true, other failures to false.
     */
    static boolean fileCheckPassed = false;

    /**
     * Set by startScreenSaverMode when the device admin is active and the screen is woken
     * directly.
     */
    public static boolean screenSaverMode = false;

    public static Bitmap currentBitmap = null;

    public static Drawable currentDrawable = null;

    private static Object timeoutLock = new Object();

    /**
     * Toggled by checkVerificationRequired and read by verifyDownloadedFile: when true the next
     * download check compares the cached file against the server copy.
     */
    public static boolean verificationRequired = false;

    public static int pendingCount = 0;

    /**
     * Set by addIfMatchesNow when a playlist's start falls in the current minute; findNextSchedule
     * resets it at the start of each scan and then stops collecting past start times.
     */
    public static boolean triggeredNow = false;

    /**
     * Registered at most once per process by registerAlwaysOnTopReceiver; non-null means
     * registration was attempted.
     */
    public static AlwaysOnTop alwaysOnTopReceiver = null;

    /**
     * Wall-clock time of the last applySystemTimeout run that was not skipped; null until the
     * first run so the first call is never throttled.
     */
    private static Long lastTimeoutCheck = null;

    /**
     * Content type of the last response read by fetchUrlContent's worker thread.
     */
    static String contentType = "";

    /**
     * Result handed from fetchUrlContent's worker thread to the handler: the URL itself for media,
     * otherwise the last line of the body, or empty on failure before any line was read.
     */
    static String fetchedContent = "";

    public static PlayListDetails currentPlaylist = null;

    /**
     * Single timer thread that runs every scheduled playlist start; created lazily in
     * scheduleTimerTask and cancelled and dropped when scheduleTimeouts is called with reset.
     */
    public static Timer timeoutTimer = null;

    /**
     * Start time (HHMM) to Calendar weekday pairs already given a timer task, so a second playlist
     * with the same start and day adds no second task; cleared together with the timer.
     */
    public static Multimap scheduledTimeouts = ArrayListMultimap.create();

    /**
     * Rebuilds the allowed-file key list from the comma-separated string in the settings; any
     * failure is only logged and leaves the list as far as it got.
     */
    public static void reloadSavedList() {
        try {
            LicenseManager.pendingFiles.clear();
            String list = SureVideoSettings.getInstance().getAllowedFiles();
            // An empty stored string splits into one empty element, which is still added.
            String[] allowedFiles = list.split(",");
            for (int i = 0; i < allowedFiles.length; i++) {
                LicenseManager.getKeyList().add(allowedFiles[i]);
            }
        } catch (Exception e1) {
            Logger2.logError(e1);
        }
    }

    /**
     * Reports charging only for USB or AC power; wireless charging and an unplugged battery both
     * return false, as does any failure.
     */
    public static boolean isCharging(Context appContext) {
        Logger2.logEntering();
        try {
            // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
            // registering anything, so this reads the current plug state at once.
            Intent batteryStatus = AppHelper.registerReceiverCompat(appContext, null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED), false);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if ((status == BatteryManager.BATTERY_PLUGGED_USB) || (status == BatteryManager.BATTERY_PLUGGED_AC))
                return true;
            else
                return false;
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            Logger2.logExiting();
        }
        return false;
    }

    /**
     * Reinitialises the logger only when the log directory differs from the last one seen.
     */
    public static void refreshSettingsKey() {
        // Comparing against lastLogDirectory keeps the logger from being reinitialised on every
        // settings refresh when the directory has not changed.
        try {
            if (!lastLogDirectory.equals(SureVideoSettings.getInstance().getLogDirectory())) {
                AppHelper.initLogger(SureVideoSettings.getInstance());
                lastLogDirectory = SureVideoSettings.getInstance().getLogDirectory();
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Grabs one frame from a local video; frameTime is in seconds and converted to the
     * microseconds MediaMetadataRetriever expects, so 5 becomes 5,000,000. Returns null if the
     * source cannot be opened or no frame is found.
     */
    public static Bitmap getVideoFrame(String srcImgPath, int frameTime) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(srcImgPath);
            return mediaMetadataRetriever.getFrameAtTime(frameTime * 1000000L);
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            // The retriever holds native resources, so it is released in every path, including
            // after a failed setDataSource.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }

        return null;
    }

    /**
     * Only source errors are examined; the cause chain is walked to its end because the
     * live-window exception may be wrapped several levels deep.
     */
    public static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * The watchdog polling runs only when the watchdog and kiosk mode are both on and this app is
     * the default home; otherwise a stop broadcast is sent. registerAlwaysOnTopReceiver listens
     * for both actions.
     */
    public static void broadcastPollingState(Context context) {
        try {
            boolean shouldStart = SureVideoSettings.getInstance().isWatchDogOnActive()
                && SureVideoSettings.getInstance().isKioskMode() && isSureVideoDefaultHome(context);

            // setPackage makes each broadcast explicit to this app's own package so only its
            // receiver gets it.
            Intent intent = shouldStart
                ? new Intent("com.zallaren.surevideo.restartpolling").setPackage("com.zallaren.surevideo")
                : new Intent("com.zallaren.surevideo.stoppolling").setPackage("com.zallaren.surevideo");

            context.sendBroadcast(intent);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Decodes only names that contain a percent sign, so a plain "a+b.mp4" is returned unchanged,
     * while "a+b%20c.mp4" becomes "a b c.mp4" because URLDecoder also turns the plus into a space.
     * Empty or null input and decode failures return the input.
     */
    public static String decodeUrl(String fileName) {
        if (!AppHelper.isEmptyString(fileName)) {
            if (fileName.contains("%")) {
                try {
                    fileName = URLDecoder.decode(fileName, "utf-8");
                } catch (Exception ex) {
                    Logger2.logError(ex);
                }
            }
        }
        return fileName;
    }

    /**
     * Small means at most 2 MiB, 2,097,152 bytes; a missing path, a directory or an empty file
     * (length 0 or -1) counts as not small.
     */
    public static boolean isSmallFile(String filePath) {
        long value = getFileLength(filePath);
        if (value > 0) {
            int length = 1024 * 1024 * 2;
            return value <= length;
        } else
            return false;
    }

    /**
     * Closes the current analytics entry for the previous item and opens a new one for this item,
     * so each playback row spans from one item's start to the next one's start. Nothing happens
     * without storage permission or with analytics off.
     */
    public static void startPlaybackRecord(String relativePath, String playlistName) {
        String fileName = relativePath;

        try {
            if (!PermissionUtils.hasStoragePermission(SureVideoSettings.getInstance().getAppContext()))
                return;
            if (!SureVideoSettings.getInstance().isEnableAnalytics())
                return;

            // Stream URLs are recorded whole; local paths are reduced to their decoded file name,
            // so "/sdcard/v/My%20Clip.mp4" is recorded as "My Clip.mp4".
            if (!relativePath.startsWith("http") && !relativePath.startsWith("rtp")
                && !relativePath.startsWith("rtsp")) {
                fileName = relativePath.substring(relativePath.lastIndexOf("/") + 1, relativePath.length());
                fileName = URLDecoder.decode(fileName);
            } else
                fileName = relativePath;

            // Taken before the previous entry is closed so the new entry's start comes no later
            // than the old entry's end.
            String startAt = AnalyticsEntry.currentTimestamp();
            if (SureVideoScreen.screenHost != null) {
                SureVideoScreen.screenHost.endAt = AnalyticsEntry.currentTimestamp();
                SureVideoScreen.screenHost.interval = AnalyticsEntry
                    .durationBetween(SureVideoScreen.screenHost.startAt, SureVideoScreen.screenHost.endAt);
                // The interval string is parsed as a whole number; a previous entry of 3 or less
                // is deleted rather than saved, so only plays longer than that reach the report.
                if (Integer.parseInt(SureVideoScreen.screenHost.interval) > 3) { // ignore
                    // very
                    // short
                    // duration
                    // videos...
                    SureVideoScreen.screenHost.save(true);
                } else
                    SureVideoScreen.screenHost.delete(SureVideoService.getCommunicator());
                SureVideoScreen.screenHost = null;
            }

            SureVideoScreen.screenHost = new AnalyticsEntry(fileName, 1, PlayListDetails.getViewModeName(),
                playlistName, startAt, "Unknown",
                "0");
            // An id of -1 lets save insert a new row instead of updating an existing one.
            SureVideoScreen.screenHost.id = -1;
            SureVideoScreen.screenHost.save(true);
            // The analytics date is set only when blank, so it keeps the time of the first
            // recorded play.
            if (AppHelper.isBlankString(SureVideoSettings.getInstance().getAnalyticsDate())) {
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HHmmss");
                Calendar cal = Calendar.getInstance();
                SureVideoSettings.getInstance().setAnalyticsDate(s.format(cal.getTime()));
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Decodes only the segment after the last slash, so percent sequences in directory names stay
     * as they are: "/a%20b/c%20d.mp4" gives "/a%20b/c d.mp4". On failure the input is returned.
     */
    public static String decodeFileName(String fileName) {
        try {
            int lastIndex = fileName.lastIndexOf("/") + 1;
            String base = fileName.substring(0, lastIndex);
            String fn = fileName.substring(lastIndex, fileName.length());
            fn = URLDecoder.decode(fn, "UTF-8");
            fn = base + fn;
            return fn;
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return fileName;
    }

    public static boolean hasProximitySensor(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null)
                return true;
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        return false;
    }

    /**
     * On Android 10 and later, and only while the home component is enabled, the gate flag is set
     * and overlay permission is granted, the home activity is disabled without killing the app and
     * the player screen is scheduled to open.
     */
    public static void enableHomeScreenComponent(Context context, boolean showToast) {
        try {
            if (AppHelper.isComponentEnabled(context, SureVideoHomeScreen.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (showToast && PermissionUtils.canDrawOverlays(context)) {
                        context.getPackageManager().setComponentEnabledSetting(
                            new ComponentName(context, SureVideoHomeScreen.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        AppHelper.scheduleActivityLaunch(context, SureVideoScreen.class);
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Uses the deprecated NetworkInfo API; true only when an active network exists and reports
     * connected. Any failure returns false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    /**
     * Decodes the whole file with the given sample size through the content resolver; a sample
     * size of 2 halves each side. The stream is closed only on the normal path.
     */
    public static Bitmap decodeSampledBitmap(File file, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        InputStream input = SureVideoSettings.getInstance().getAppContext().getContentResolver()
            .openInputStream(Uri.fromFile(file));
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    /**
     * True when any package in the licence manager's allowed list is installed.
     */
    public static boolean isKnownPackageInstalled(Context context) {
        return AppHelper.isAnyPackageInstalled(context, LicenseManager.allowedPackages);
    }

    /**
     * Places an ImageView at the overlay's stored size and position in the drag layer and wires
     * its click to a playback command. The first parameter is not used; the stored details supply
     * the layout.
     */
    public static void addControlButton(MyAbsoluteLayout.LayoutParams layoutParams, OverlayImageDetails details,
        DragLayer dragLayer) {
        MyAbsoluteLayout.LayoutParams params = new MyAbsoluteLayout.LayoutParams(details.width, details.height,
            details.xPos, details.yPos);
        ImageView imageView = new ImageView(dragLayer.getContext());
        dragLayer.addView(imageView, params);
        // A custom image is used only when the path is non-blank and decodes; otherwise a built-in
        // icon is picked by the action name, and an unknown action leaves the view without an
        // image.
        Drawable d = Drawable.createFromPath(details.imagePath);
        if (!AppHelper.isBlankString(details.imagePath) && d != null)
            imageView.setImageDrawable(d);
        else {
            if (details.action.equals("Pause")) {
                imageView.setImageResource(R.drawable.pause_green);
            } else if (details.action.equals("Play")) {
                imageView.setImageResource(R.drawable.play_green);
            } else if (details.action.equals("Restart")) {
                imageView.setImageResource(R.drawable.restart_green);
            } else if (details.action.equals("Seek")) {
                imageView.setImageResource(R.drawable.seek_green);
            } else if (details.action.equals("Navigate")) {
                imageView.setImageResource(R.drawable.web_green);
            } else if (details.action.equals("Action")) {
                imageView.setImageResource(R.drawable.action_green);
            } else if (details.action.equals("Next")) {
                imageView.setImageResource(R.drawable.next);
            } else if (details.action.equals("Previous")) {
                imageView.setImageResource(R.drawable.previous);
            }
        }

        // The view id is the overlay's id; the click listener relies on it to find the matching
        // scheduled item.
        imageView.setId(details.getId());
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Every scheduled item with this view's id triggers a dispatch, so duplicate ids
                // would send the command more than once. The details are reloaded by id, so the
                // action and its values come from the stored copy, not from the object used to
                // build the view.
                for (OverlayImageDetails overlayImageDetails : LicenseManager.scheduledItems) {
                    if (overlayImageDetails.getId() == view.getId()) {
                        selectedButton = new OverlayImageDetails(view.getId());
                        if (selectedButton.action.equals("Pause")) {
                            EventBus.getDefault().post(new PauseCommand());
                        } else if (selectedButton.action.equals("Play")) {
                            EventBus.getDefault().post(new PlayCommand());
                        } else if (selectedButton.action.equals("Restart")) {
                            EventBus.getDefault().post(new RestartCommand());
                        } else if (selectedButton.action.equals("Seek")) {
                            EventBus.getDefault().post(new CountHolder(selectedButton.seekTime));
                        } else if (selectedButton.action.equals("Navigate")) {
                            // The flag is set before posting so the fragment can tell an overlay
                            // navigation from other URL loads when it handles the event.
                            VideoPlayerFragment2.fromOverlay = true;
                            EventBus.getDefault().post(new LabelHolder(selectedButton.navigationUrl));
                        } else if (selectedButton.action.equals("Next")) {
                            EventBus.getDefault().post(new NextCommand());
                        } else if (selectedButton.action.equals("Previous")) {
                            // The flag is set before the previous command is posted so the handler
                            // sees it when it runs.
                            VideoPlayerFragment2.skipRequested = true;
                            EventBus.getDefault().post(new PreviousCommand());
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when the screen saver has been set and play-once for the screen saver is enabled.
     */
    public static boolean isPlaybackAllowed() {
        return SureVideoSettings.getInstance().isScreenSaverSet()
            && SureVideoSettings.getInstance().isEnableScreenSavePlayOnlyOnce();
    }

    /**
     * Clears the drag layer and adds buttons for the given orientation: mode 0 shows items with
     * orientation 0, mode 1 those with orientation 1, and any other mode shows none.
     */
    public static void rebuildControlButtons(DragLayer dragLayer, int mode) {
        try {
            Logger2.logEntering();
            if (dragLayer != null)
                dragLayer.removeAllViews();
            ArrayList<OverlayImageDetails> items = LicenseManager.scheduledItems;
            // An empty shared list is filled from storage here, so later calls and the click
            // listener reuse the loaded items.
            if (items.size() == 0)
                items.addAll(OverlayImageDetails.getAll());
            if (items.size() > 0) {
                for (OverlayImageDetails details : items) {
                    if (mode == 0 && details.orientation == 0)
                        addControlButton(null, details, dragLayer);
                    else if (mode == 1 && details.orientation == 1)
                        addControlButton(null, details, dragLayer);
                }
            }
            Logger2.logExiting();
        } catch (Exception e) {
            Logger2.logError(e);
        }

    }

    /**
     * Looks up today's weekday in the device's time zone and returns that day's analytics flag
     * from the settings; each day has its own setting.
     */
    public static boolean isDayOverrideEnabled() {
        Calendar cal = Calendar.getInstance();
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsMonday())
                return true;
            break;
        case Calendar.WEDNESDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsWednesday())
                return true;
            break;
        case Calendar.THURSDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsThursday())
                return true;
            break;
        case Calendar.FRIDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsFriday())
                return true;
            break;
        case Calendar.SATURDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsSaturday())
                return true;
            break;
        case Calendar.SUNDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsSunday())
                return true;
            break;
        case Calendar.TUESDAY:
            if (SureVideoSettings.getInstance().isEnableAnalyticsTuesday())
                return true;
            break;
        }

        return false;
    }

    /**
     * Only acts while in normal mode, so calling it twice does not change the state further;
     * restoreNormalMode undoes it.
     */
    public static void switchToAlternateMode() {
        if (SureVideoSettings.getInstance().isNormalMode()) {
            SureVideoSettings.getInstance().setNormalMode(false);
            SureVideoSettings.getInstance().setAlternateMode(true);
        }
    }

    /**
     * Requires prevent-suspend on, its schedule on, and today's day enabled; the time of day is
     * checked separately by isWithinTimeWindow.
     */
    public static boolean isSchedulePlaybackTime() {
        if (SureVideoSettings.getInstance().isPreventSuspend()
            && SureVideoSettings.getInstance().isSchedulePreventSuspend()) {
            if (isDayScheduleEnabled()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Percent-encodes only the last path segment. URLEncoder turns spaces into plus signs, which
     * become %20, and the characters ! ' ( ) ~ are restored, so "/sd/My Clip(1).mp4" becomes
     * "/sd/My%20Clip(1).mp4". A literal plus in a name is encoded as %2B before the replacement,
     * so it is not confused with a space.
     */
    public static String encodeFileName(String fileName) {
        try {
            int lastIndex = fileName.lastIndexOf("/") + 1;
            String base = fileName.substring(0, lastIndex);
            String fn = fileName.substring(lastIndex, fileName.length());
            fn = URLEncoder.encode(fn, "UTF-8");
            fn = fn.replace("+", "%20");
            fn = fn.replaceAll("%21", "!");
            fn = fn.replaceAll("%27", "'");
            fn = fn.replaceAll("%28", "(");
            fn = fn.replaceAll("%29", ")");
            fn = fn.replaceAll("%7E", "~");
            fn = base + fn;
            return fn;
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return fileName;
    }

    /**
     * Same weekday lookup as isDayOverrideEnabled, but against the prevent-suspend schedule day
     * flags.
     */
    public static boolean isDayScheduleEnabled() {
        Calendar cal = Calendar.getInstance();
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            if (SureVideoSettings.getInstance().isEnableMonday())
                return true;
            break;
        case Calendar.WEDNESDAY:
            if (SureVideoSettings.getInstance().isEnableWednesday())
                return true;
            break;
        case Calendar.THURSDAY:
            if (SureVideoSettings.getInstance().isEnableThursday())
                return true;
            break;
        case Calendar.FRIDAY:
            if (SureVideoSettings.getInstance().isEnableFriday())
                return true;
            break;
        case Calendar.SATURDAY:
            if (SureVideoSettings.getInstance().isEnableSaturday())
                return true;
            break;
        case Calendar.SUNDAY:
            if (SureVideoSettings.getInstance().isEnableSunday())
                return true;
            break;
        case Calendar.TUESDAY:
            if (SureVideoSettings.getInstance().isEnableTuesday())
                return true;
            break;
        }

        return false;
    }

    /**
     * Delay in milliseconds is half the chunk length divided by timeoutMs, times 100: a
     * 200-character chunk with timeoutMs 1000 gives 100/1000*100 = 10 ms. The float result is
     * truncated toward zero.
     */
    private static int computeTypingDelay(int frameSize, int timeoutMs) {
        int percentage = 50;
        float avgSize = frameSize * (percentage / 100.0f);
        int performance = (int) (avgSize / timeoutMs * 100);
        return performance;
    }

    /**
     * True only when both today's screen-saver day flag and the daily screen-saver time window
     * allow it.
     */
    public static boolean isPlaybackWindowActive() {
        if (isDayAllowedForPlayback()) {
            if (isWithinDailyWindow()) {
                return true;
            }
        }
        return false;
    }

    public static String extractYoutubeId(String url) {
        String videoId = "";
        if (!AppHelper.isEmptyString(url)) {
            if (url.contains("youtu")) {
                try {
                    Pattern pattern = Pattern.compile("(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
                    Pattern patternEncoded = Pattern
                        .compile("(?<=youtu.be/|watch\\%3Fv%3D|/videos/|embed\\/)[^#\\&\\?]*");
                    Pattern patternDoubleEncoded = Pattern
                        .compile("(?<=youtu.be/|watch\\%253Fv%253D|/videos/|embed\\/)[^#\\&\\?]*");
                    Pattern newPattern = Pattern.compile(
                        "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*",
                        Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(url);
                    Matcher matcherEncoded = patternEncoded.matcher(url);
                    Matcher matcherDoubleEncoded = patternDoubleEncoded.matcher(url);
                    Matcher newMatcher = newPattern.matcher(url);
                    if (matcher.find()) {
                        videoId = matcher.group();
                    } else if (matcherEncoded.find()) {
                        videoId = matcherEncoded.group();
                    } else if (matcherDoubleEncoded.find()) {
                        videoId = matcherDoubleEncoded.group();
                    } else if (newMatcher.find()) {
                        videoId = newMatcher.group(1);
                    }

                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }
        }
        return videoId;
    }

    /**
     * Screen-saver weekday flags; any failure reading the settings counts as not allowed.
     */
    public static boolean isDayAllowedForPlayback() {
        try {
            Calendar cal = Calendar.getInstance();
            switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverMonday())
                    return true;
                break;
            case Calendar.WEDNESDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverWednesday())
                    return true;
                break;
            case Calendar.THURSDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverThursday())
                    return true;
                break;
            case Calendar.FRIDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverFriday())
                    return true;
                break;
            case Calendar.SATURDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverSaturday())
                    return true;
                break;
            case Calendar.SUNDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverSunday())
                    return true;
                break;
            case Calendar.TUESDAY:
                if (SureVideoSettings.getInstance().isEnableScreenSaverTuesday())
                    return true;
                break;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    /**
     * Plays the scheduled playlist when at least one playlist has scheduling enabled, otherwise
     * every playlist.
     */
    public static synchronized void startPlaylistPlayback(Context context, boolean isAutoPlay, Callback callback) {
        Logger2.logEntering();
        if (hasEnabledPlaylist()) {
            playScheduledPlaylist(context, isAutoPlay, callback);
        } else
            playAllPlaylists(context, callback);
        Logger2.logExiting();
    }

    public static boolean hasEnabledPlaylist() {
        // Locks the class object, the same monitor used by the synchronized static methods, so the
        // playlist scan cannot overlap a schedule rebuild.
        synchronized (PlaybackHelper.class) {
            ArrayList<PlayListDetails> playListDetails = PlayListDetails.loadAllPlaylists();

            for (PlayListDetails details : playListDetails) {
                if (details != null) {
                    if (details.enableSchedulePlaylist) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * slot.first is the playlist id; the playlist is reloaded by id and its comma-separated files
     * are sent in one event. With no current slot every playlist is played instead.
     */
    public static synchronized void playScheduledPlaylist(Context context, boolean isAutoPlay, Callback callback) {
        IntPair slot = findNextSchedule(context);
        if (slot != null) {
            PlayListDetails selectedPlaylist = new PlayListDetails(slot.first);
            EventBus.getDefault().post(new SettingsHolder(selectedPlaylist,
                selectedPlaylist.allowedFiles.toString().split(","), false,
                callback));
        } else {
            playAllPlaylists(context, callback);
        }
    }

    /**
     * Times are HHMM integers, 930 meaning 09:30; the start is inclusive and the end exclusive. A
     * start after the end wraps midnight: start 2200, end 0600 and current 0130 fail the first
     * test but pass the second because the end is after the current time. Equal start and end
     * always give false.
     */
    public static boolean isWithinTimeWindow() {
        synchronized (PlaybackHelper.class) {
            int startTime = SureVideoSettings.getInstance().getPreventSuspendStart();
            int endTime = SureVideoSettings.getInstance().getPreventSuspendEnd();
            Calendar now = Calendar.getInstance();
            int current = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
            if (!(startTime <= current && endTime > current)) {
                if (!(startTime > endTime && (startTime <= current || endTime > current))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Clears the main activity's path and name lists before refilling them. When called from the
     * main activity each playlist is started directly with the total count and its 1-based
     * position; from any other context an event is posted per playlist.
     */
    public static synchronized void playAllPlaylists(Context context, Callback callback) {
        Logger2.logEntering();
        MainActivity.playlistPaths.clear();

        MainActivity.playlistNames.clear();
        ArrayList<PlayListDetails> allPlaylist = PlayListDetails.loadAllPlaylists();
        int playCount = 0;
        for (PlayListDetails details : allPlaylist) {
            if (details != null) {
                if (context instanceof MainActivity) {
                    playCount++;
                    ((MainActivity)context).playPlaylistSlot(details, details.allowedFiles.split(","), false,
                        callback, PlayListDetails.loadAllPlaylists().size(), playCount);
                } else {
                    EventBus.getDefault().post(new SettingsHolder(details, details.allowedFiles.toString().split(","),
                        false, callback));
                }

            } else {
                Logger2.logInfo("PlayListDetails is NULL");

                // A null playlist entry still runs the callback so whoever waits on it is not left
                // waiting.
                if (callback != null)
                    callback.execute();
            }

        }

        Logger2.logExiting();
    }

    /**
     * Same wrap-around HHMM test as isWithinTimeWindow, applied to the screen-saver start and end;
     * any failure counts as outside the window.
     */
    public static synchronized boolean isWithinDailyWindow() {
        try {
            int startTimeAt = SureVideoSettings.getInstance().getScreensaverStart();
            int endTimeAt = SureVideoSettings.getInstance().getScreensaverEnd();
            Calendar now = Calendar.getInstance();
            int current = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
            if (!(startTimeAt <= current && endTimeAt > current)) {
                if (!(startTimeAt > endTimeAt && (startTimeAt <= current || endTimeAt > current))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    /**
     * Builds a string of the given length from 35 uppercase letters and digits 1 to 9 (zero is not
     * in the set); a length of 0 or less gives an empty string.
     */
    public static String generateRandomString(int i) {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";

        String keyvalue = "";
        for (int j = 0; j < i; j++) {
            keyvalue = keyvalue + chars.charAt((int) (Math.random() * chars.length()));
        }
        return keyvalue;
    }


    /**
     * Compares class names of running services against this app's service class.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SureVideoService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a six-column analytics CSV with a header row and one line per stored entry. Calling
     * run() rather than start() executes the body on the calling thread, so the buffer is complete
     * when toString is called.
     */
    public static final String buildPlaylistCsv(SqlDatabase database) {
        Logger2.logEntering();
        final StringBuffer buffer = new StringBuffer();
        try {
            new Thread() {
                @Override
                public void run() {
                    buffer.append("Filename");
                    buffer.append(',');
                    buffer.append("Type");
                    buffer.append(',');
                    buffer.append("Playlist Name");
                    buffer.append(',');
                    buffer.append("Start At");
                    buffer.append(',');
                    buffer.append("End At");
                    buffer.append(',');
                    buffer.append("Total Time in Seconds");
                    buffer.append('\n');

                    ArrayList<AnalyticsEntry> results = AnalyticsEntry.loadAll();

                    for (AnalyticsEntry analyticsEntry : results) {
                        buffer.append(analyticsEntry.fileName);
                        buffer.append(',');
                        buffer.append(analyticsEntry.type);
                        buffer.append(',');
                        buffer.append(analyticsEntry.playlistName);
                        buffer.append(',');
                        buffer.append(analyticsEntry.startAt);
                        buffer.append(',');
                        buffer.append(analyticsEntry.endAt);
                        buffer.append(',');
                        buffer.append(analyticsEntry.interval);
                        buffer.append('\n');
                    }
                }
            }.run();

        } catch (Exception e) {
            Logger2.logError(e);
        }

        Logger2.logExiting();
        return buffer.toString();
    }

    /**
     * Compares the activity that resolves the default home intent against a fixed class name from
     * another app.
     */
    public static boolean isSureLockDefaultHome(Context context) {
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent,
            PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.activityInfo.name.equals("com.zallaren.surelock.HomeScreen")) {
            return true;
        }
        return false;
    }


    /**
     * With inJustDecodeBounds set only the dimensions are read into outWidth and outHeight; no
     * pixel memory is allocated.
     */
    public static BitmapFactory.Options decodeBounds(Uri imageUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = SureVideoSettings.getInstance().getAppContext().getContentResolver().openInputStream(imageUri);
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        return options;
    }


    /**
     * When no default home has been chosen the resolved activity is the system chooser, whose name
     * ends in ".ResolverActivity"; that case is logged separately.
     */
    public static final boolean isSureVideoDefaultHome(Context context) {
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent,
            PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.activityInfo.name.equals(SureVideoHomeScreen.class.getName())) {
            return true;
        } else
            Logger2.logInfo(resolveInfo.activityInfo.name.endsWith(".ResolverActivity") ? "No Default Home Screen is  set...."
                : resolveInfo.activityInfo.name + " is set as the default home screen");
        return false;
    }

    /**
     * Maps indices 0 to 10 to colours; colorToIndex is the inverse for these eleven colours, and
     * any other index gives black.
     */
    public static int colorFromIndex(int index) {
        switch (index) {
        case 0:
            return Color.BLACK;
        case 1:
            return Color.BLUE;
        case 2:
            return Color.CYAN;
        case 3:
            return Color.DKGRAY;
        case 4:
            return Color.GRAY;
        case 5:
            return Color.LTGRAY;
        case 6:
            return Color.GREEN;
        case 7:
            return Color.MAGENTA;
        case 8:
            return Color.RED;
        case 9:
            return Color.WHITE;
        case 10:
            return Color.YELLOW;
        }
        return Color.BLACK;
    }

    /**
     * Checks the top activity of the most recent task against this app's main and home activity
     * names, ignoring case; any failure counts as not in the foreground.
     */
    public static boolean isSureVideoInForeground() {
        try {
            Context context = SureVideoSettings.getInstance().getAppContext();
            SureVideoSettings.getInstance().getAppContext();
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> running = am.getRunningTasks(1);
            ComponentName curActivity = running.get(0).topActivity;
            String className = curActivity.getClassName();

            Logger2.logInfo("Top Activity : " + className);
            if (className.equalsIgnoreCase("com.zallaren.surevideo.fragmentview.MainActivity")
                || className.equalsIgnoreCase("com.zallaren.surevideo.SureVideoHomeScreen")) {
                return true;
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        return false;
    }

    /**
     * For web URLs the last playlist whose expanded file list contains the URL wins; local paths
     * are matched by their folders. With no match the first playlist is returned, so a non-null
     * playlist comes back whenever any exist, and an id of -1 is loaded when none do.
     */
    public static PlayListDetails findPlaylistForPath(String path) {
        PlayListDetails selectedPlaylist = null;
        int selectedPlaylistId = -1;
        ArrayList<PlayListDetails> allPlaylists = PlayListDetails.loadAllPlaylists();
        if (AppHelper.isHttpUrl(path)) {
            for (PlayListDetails details : allPlaylists) {
                String allowedFiles = details.allowedFiles;
                allowedFiles = PlayListDetails.expandStoragePlaceholders(allowedFiles);
                if (allowedFiles.contains(path))
                    selectedPlaylistId = details.playlistId;
            }
        } else {
            selectedPlaylistId = findParentPlaylistId(path, allPlaylists);
        }
        if (selectedPlaylistId == -1 && allPlaylists.size() > 0)
            selectedPlaylist = allPlaylists.get(0);
        else
            selectedPlaylist = new PlayListDetails(selectedPlaylistId);
        return selectedPlaylist;
    }

    /**
     * Below API 22 a list of more than two running processes gives true at once; otherwise the
     * result depends on the usage-stats permission. Any failure returns false.
     */
    public static boolean isAppProcessCountLow(Context context) {
        boolean result = false;
        try {
            ActivityManager info = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = info.getRunningAppProcesses();
            if (Build.VERSION.SDK_INT >= 22 || runningAppProcesses.size() <= 2) {
                if (AppWatchDog.hasUsageStatsPermission(context))
                    result = true;
            }
            else {
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns 0 when mobile data is connected, 1 when Wi-Fi is connected and mobile is not, and -1
     * otherwise; the nested if makes the Wi-Fi check run only when mobile info exists and is not
     * connected.
     */
    public static int getActiveNetworkType(Context context) {
        int activeNetwork = -1;

        ConnectivityManager conMan = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())
                activeNetwork = 0;
            else if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
                activeNetwork = 1;

        return activeNetwork;
    }

    /**
     * Extension test is case-sensitive apart from ".JPG", so "photo.PNG" and "photo.JPEG" return
     * false.
     */
    public static boolean isImageFile(String filePath) {
        if (filePath.endsWith(".png") || filePath.endsWith(".jpg") || filePath.endsWith(".JPG")
            || filePath.endsWith(".jpeg") || filePath.endsWith(".gif") || filePath.endsWith(".bmp"))
            return true;
        return false;
    }

    /**
     * Returns the package of whatever resolves the home intent, which is the system chooser's
     * package when no default is set.
     */
    public static final String getDefaultHomePackage(Context context) {
        final Intent usiHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo usiResolveInfo = context.getPackageManager().resolveActivity(usiHomeIntent,
            PackageManager.MATCH_DEFAULT_ONLY);
        Logger2.logInfo(
            "DEFAULT HOME: " + usiResolveInfo.activityInfo.packageName + " :~~: " + usiResolveInfo.resolvePackageName);
        return usiResolveInfo.activityInfo.packageName;
    }

    /**
     * A null context returns false before the connectivity service is touched.
     */
    public static boolean isWifiConnected(Context context) {
        boolean wifiConnected = false;
        if (context == null)
            return wifiConnected;

        ConnectivityManager connManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetworkInfo = connManager
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (currentNetworkInfo.isConnected())
            wifiConnected = true;
        return wifiConnected;
    }

    /**
     * Total size in bytes of the video cache directory; any failure, such as a missing directory,
     * gives 0.
     */
    public static long getStorageDirectorySize() {
        File dir = null;
        try {
            dir = new File(StoragePaths.getVideoCacheDir());
            return FileUtils.sizeOfDirectory(dir);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        return 0;
    }

    /**
     * A URL counts as playable here only when a YouTube video id can be extracted from it.
     */
    public static boolean isPlayableUrl(String url) {
        if (!AppHelper.isBlankString(url)) {
            if (!AppHelper.isBlankString(PlaybackHelper.extractYoutubeId(url)))
                return true;
        }
        return false;
    }

    /**
     * Two decoding passes: the bounds pass gives the source size, calculateSampleSize picks the
     * reduction, and the second pass decodes the pixels. Any failure returns null.
     */
    public static Bitmap decodeScaledFile(File file, int targetWidth, int targetHeight) {
        Logger2.logEntering();
        Bitmap sampledBitmap = null;
        try {

            BitmapFactory.Options options = PlaybackHelper.decodeBounds(Uri.fromFile(file));

            int sampleSize = PlaybackHelper.calculateSampleSize(options.outWidth, options.outHeight, targetWidth,
                targetHeight);

            sampledBitmap = PlaybackHelper.decodeSampledBitmap(file, sampleSize);

        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
        return sampledBitmap;
    }

    /**
     * Yes in the kiosk-disable dialog reports checked as true to the listener.
     */
    private static void onDialogConfirm(final AppHelper.CheckedListener listener, DialogInterface d, int which) {
        listener.onCheckChanged(d, which, true);
    }

    /**
     * Fetches the URL on a new thread and delivers the result as message 70 to the player
     * fragment's handler when isNormal is set, otherwise to the album activity's handler. The
     * message is sent from finally, so a result arrives even after a failure.
     */
    public static void fetchUrlContent(Context context, final String urlStr, final boolean isNormal) {
        try {
            Logger2.logEntering();
            Logger2.logInfo("URL FILE: " + urlStr);
            // Cleared before the thread starts so a failed fetch delivers an empty string rather
            // than the previous result.
            fetchedContent = "";

            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection httpUrlConnection = null;
                    BufferedReader bufferedReader = null;
                    try {
                        URL url = new URL(urlStr);
                        httpUrlConnection = (HttpURLConnection)url.openConnection();

                        // Only the connect timeout is set; reading the body has no timeout.
                        httpUrlConnection.setConnectTimeout(30000);
                        httpUrlConnection.connect();
                        contentType = httpUrlConnection.getContentType();

                        // For audio or video content the body is not read and the URL itself is
                        // passed on to be played.
                        if (StringUtils.containsIgnoreCase(contentType, "video")
                            || StringUtils.containsIgnoreCase(contentType, "audio")) {
                            fetchedContent = urlStr;
                        } else {
                            InputStreamReader inputStreamReader = new InputStreamReader(
                                httpUrlConnection.getInputStream());
                            bufferedReader = new BufferedReader(inputStreamReader);
                            String nextLine = "";
                            // Each line overwrites the previous one, so only the last line of a
                            // text body is delivered; a body "a\nb\nc" gives "c".
                            while ((nextLine = bufferedReader.readLine()) != null) {
                                fetchedContent = nextLine;
                            }
                            bufferedReader.close();
                        }
                        httpUrlConnection.disconnect();

                    } catch (Exception e) {
                        Logger2.logError(e);
                    } finally {
                        AppHelper.closeQuietly(bufferedReader);
                        if (httpUrlConnection != null)
                            httpUrlConnection.disconnect();
                        Message msg = new Message();
                        msg.what = 70;
                        msg.obj = fetchedContent;
                        // Removing any pending message 70 first means only the latest result waits
                        // in the queue.
                        if (isNormal) {
                            VideoPlayerFragment2.getPlayHandler().removeMessages(70);
                            VideoPlayerFragment2.getPlayHandler().sendMessage(msg);
                        } else {
                            AlbumMediaPlayerActivity.messageHandler.removeMessages(70);
                            AlbumMediaPlayerActivity.messageHandler.sendMessage(msg);
                        }
                    }
                }
            }).start();

        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * No in the kiosk-disable dialog reports checked as false to the listener.
     */
    private static void onDialogCancel(final AppHelper.CheckedListener listener, DialogInterface d, int which) {
        listener.onCheckChanged(d, which, false);
    }

    /**
     * Returns the length in bytes, or -1 for a null or empty path, a missing file or a directory.
     */
    public static long getFileLength(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                return file.length();
            } else
                return -1;

        } else
            return -1;
    }

    /**
     * Joins names with commas; a comma inside a name, judged on its full toString form even when
     * the custom name is used, is replaced with "#$" so the list can still be split on commas:
     * "a,b.mp4" and "c.mp4" give "a#$b.mp4,c.mp4". An empty list gives "".
     */
    public static final String joinFileNames(List<FileNameList> fileNames, boolean bUseCustomName) {
        StringBuilder fileList = new StringBuilder();
        for (FileNameList fileName : fileNames) {
            boolean commaPresent = fileName.toString().contains(",");
            String filePath;
            if (bUseCustomName) {
                filePath = fileName.getCustomFileName();
                if (commaPresent) {
                    filePath = filePath.replace(",", "#$");
                }
            } else {
                filePath = fileName.toString();
                if (commaPresent) {
                    filePath = filePath.replace(",", "#$");
                }
            }
            fileList.append(",").append(filePath);
        }
        String files = "";
        // Dropping the first character removes the leading comma added before every entry.
        if (fileList.length() > 1)
            files = fileList.substring(1);
        return files;
    }

    /**
     * Scales the platform app-icon size by the icon scale factor and 1.25: 48 px with a factor of
     * 1.5 gives 48 × 1.5 × 1.25 = 90.
     */
    public static int computeIconSize(Context context) {
        float originalSize = context.getResources().getDimension(android.R.dimen.app_icon_size);
        return Math.round(originalSize * getScaleFactor() * 1.25f);
    }

    public static String getLocalIpAddress() {
        String ipv4 = "";
        try {
            for (Enumeration<NetworkInterface> enumNetIf = NetworkInterface.getNetworkInterfaces(); enumNetIf
                .hasMoreElements();) {
                NetworkInterface networkInterface = enumNetIf.nextElement();
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    Log.i("logLocalIpAddresses ",
                        String.format("%s: %s/%d", networkInterface.getDisplayName(), address.getAddress(),
                            address.getNetworkPrefixLength()));

                    Logger2.logInfo("Lan Data ============================================");
                    Logger2.logInfo("Lan Data \n formatted data" + String.format("%s: %s/%d",
                        networkInterface.getDisplayName(), address.getAddress(),
                        address.getNetworkPrefixLength())
                        + " \n  dsp name " + networkInterface.getDisplayName() + " \n  address "
                        + address.getAddress() + " \n  prefix length " + address.getNetworkPrefixLength());
                    Logger2.logInfo("Lan Data ============================================");

                    if (networkInterface.getDisplayName().equals("eth0")) {
                        ipv4 = address.getAddress().toString();
                        // Breaks only the inner loop over this interface's addresses; the outer
                        // loop carries on through the remaining interfaces.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return ipv4;
    }

    /**
     * Padding grows with the square root of the scale factor: 48 px at factor 1.5 gives 48 ×
     * 1.2247 × 0.25 ≈ 14.7, rounded to 15.
     */
    public static int computeIconPadding(Context context) {
        float originalSize = context.getResources().getDimension(android.R.dimen.app_icon_size);
        return Math.round(originalSize * Double.valueOf(Math.sqrt(getScaleFactor())).floatValue() * 0.25f);
    }

    /**
     * With the AC-power option on, nothing is kept awake unless the device is charging. Otherwise
     * unscheduled prevent-suspend always applies, and scheduled prevent-suspend applies on enabled
     * days within the start and end time.
     */
    public static boolean shouldAutoPlay(Context context) {
        if (SureVideoSettings.getInstance().isEnableAcPowerPreventSuspend()) {
            if (isCharging(context)) {
                if (SureVideoSettings.getInstance().isPreventSuspend()
                    && !SureVideoSettings.getInstance().isSchedulePreventSuspend())
                    return true;
                else if (isSchedulePlaybackTime())
                    return isWithinTimeWindow();
            }
        } else {
            if (SureVideoSettings.getInstance().isPreventSuspend()
                && !SureVideoSettings.getInstance().isSchedulePreventSuspend())
                return true;
            else if (isSchedulePlaybackTime())
                return isWithinTimeWindow();
        }
        return false;
    }

    /**
     * Joins the paths of the media items with commas; no comma escaping is applied, unlike
     * joinFileNames.
     */
    public static final String joinPlaylistIds(ArrayList<MediaItem2> fileNames) {
        StringBuilder fileList = new StringBuilder();
        for (MediaItem2 path : fileNames) {
            String filePath = path.path.toString();
            fileList.append(",").append(filePath);
        }
        String files = "";
        if (fileList.length() > 1)
            files = fileList.substring(1);
        return files;
    }

    /**
     * The normal font size scaled by the icon scale factor and 2.5: 14 px at factor 1.0 gives 35.
     */
    public static int computeFontSize(Context context) {
        float originalSize = context.getResources().getDimension(R.dimen.normal_font_size);
        return Math.round(getScaleFactor() * 2.5f * originalSize);
    }

    /**
     * Restarts the running service's server; nothing happens when the service has no live
     * instance.
     */
    public static void resetServiceTimeouts() {
        if (SureVideoService.instance != null) {
            SureVideoService.instance.stopServer();
            SureVideoService.instance.startServerWithRetry();
        }
    }

    /**
     * Reads the requested device identifier and remembers it in the settings. A blank or "Not
     * Available" result falls back to the last stored id, so a type that is unreadable on this
     * device returns the previously stored id.
     */
    public static final String getDeviceIdentifier(KeyVerifier.DeviceIdType idType) {
        String id = null;

        switch (idType) {
        case IMEI:
            id = AppHelper.getImei(SureVideoSettings.getInstance().getAppContext());
            break;
        case IMEI2:
            id = AppHelper.getImeiForSlot(SureVideoSettings.getInstance().getAppContext());
            break;
        case ANDROID_ID:
            id = AppHelper.getAndroidId(SureVideoSettings.getInstance().getAppContext());
            break;
        case SERIAL_NUMBER:
            id = AppHelper.getSerialNumber(SureVideoSettings.getInstance().getAppContext());
            break;
        case IMSI:
            id = AppHelper.getSubscriberId2(SureVideoSettings.getInstance().getAppContext());
            break;
        case WIFI_MAC:
            String manufacturer = Build.MANUFACTURER;
            // On Android 10 and later, or on a matching manufacturer running Android 9, a
            // previously activated Wi-Fi MAC is used when one is stored; otherwise the best
            // available MAC is read.
            if (((manufacturer != null && manufacturer.contains("lenovo") 
                    && android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.P) 
                    || android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    && !ImportExportSettings.settingsStore.getActivatedWifiMac().isEmpty()) {
                id = ImportExportSettings.settingsStore.getActivatedWifiMac();
            } else {
                id = AppHelper.getBestMacAddress(SureVideoSettings.getInstance().getAppContext());
            }
            break;
        case BT_MAC:
            id = AppHelper.getBluetoothMac(SureVideoSettings.getInstance().getAppContext());
            break;
        case GUID:
            id = SureVideoSettings.getInstance().getOrCreateGuid();
            break;
        default:
            break;
        }

        if (AppHelper.isBlankString(id) || id.equals("Not Available"))
            id = SureVideoSettings.getInstance().getId();
        else {
            SureVideoSettings.getInstance().setId(id);
        }

        return id;
    }

    /**
     * Loads the playlist by id and posts its comma-separated file list for playback in one event.
     */
    public static synchronized void playPlaylistById(int playlistId, Callback callback) {
        Logger2.logEntering();
        PlayListDetails selectedPlaylist = new PlayListDetails(playlistId);
        EventBus.getDefault().post(new SettingsHolder(selectedPlaylist,
            selectedPlaylist.allowedFiles.toString().split(","), false, callback));
        Logger2.logExiting();
    }

    /**
     * Formats the image time from seconds: 45 gives "45 <seconds>", 125 gives "2 <minutes> and 5
     * <seconds>" using the localized unit strings.
     */
    public static String formatDuration() {
        int duration = SureVideoSettings.getInstance().getImageTimeout();

        if (duration < 60) {
            return duration + " " + SureVideoSettings.getInstance().getAppContext().getString(R.string.seconds);
        }

        String formatted = (duration / 60) + " " + SureVideoSettings.getInstance().getAppContext()
            .getString(R.string.minutes);

        int remainder = duration % 60;
        if (remainder != 0) {
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            formatted += " and " + remainder + " " + SureVideoSettings.getInstance().getAppContext().getString(
                R.string.seconds);
        }

        return formatted;
    }

    /**
     * Opens the system uninstall prompt for the package in a new task that stays out of recents;
     * the user still has to confirm.
     */
    public static void uninstallPackage(Context context, String packageName) {
        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Joins paths with commas without escaping commas inside them; an empty list gives "".
     */
    public static final String joinAllowedPaths(List<AllowedFiles> allowedFiles, boolean bUseCustomName) {
        StringBuilder fileList = new StringBuilder();
        for (AllowedFiles filePath : allowedFiles) {
            fileList.append(",").append(bUseCustomName ? filePath.getCustomPathName() : filePath.toString());
        }
        String files = "";
        if (fileList.length() > 1)
            files = fileList.substring(1);
        return files;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or enumeration fails.
     */
    public static String getIpv4Address() {
        String ip;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (Exception ex) {
            Logger2.logInfo("IPV 4  \n " + ex.toString());
        }
        return null;
    }

    /**
     * Schedules the next timer firings for one playlist. Time-based playlists get one task per
     * selected weekday, date-based ones one task on their date if it is still ahead, and the rest
     * one daily task for the next occurrence of their start time. reset drops every previously
     * scheduled task first.
     */
    public static synchronized void scheduleTimeouts(Context context, final PlayListDetails selectedPlaylist,
        final IntPair pair, boolean reset) {
        // Today at the playlist's HHMM start time with seconds set to 1; the branches below move
        // it to the right day.
        Calendar playedAt = getPlaylistCalendar(selectedPlaylist);
        if (reset) {
            if (PlaybackHelper.timeoutTimer != null) {
                // Cancelling the timer discards every queued task and its thread, and clearing the
                // map lets the same start and day pairs be scheduled again on a new timer.
                PlaybackHelper.timeoutTimer.purge();
                PlaybackHelper.timeoutTimer.cancel();
                PlaybackHelper.scheduledTimeouts.clear();
                Logger2.logInfo("Timeout Check is scheduled to run at clear and stop ");
                PlaybackHelper.timeoutTimer = null;
            }
        }
        if (selectedPlaylist.isTimeBase) {
            List<String> scheduleDays = new ArrayList<String>();
            if (!AppHelper.isEmptyString(selectedPlaylist.playlistSelectedDays)) {
                // Selected days are Calendar weekday numbers, 1 for Sunday through 7 for Saturday,
                // separated by commas with optional spaces.
                scheduleDays = Arrays.asList(selectedPlaylist.playlistSelectedDays.split("\\s*,\\s*"));
            }

            if (scheduleDays.size() > 0) {
                for (int i = 0; i < scheduleDays.size(); i++) {
                    // Setting DAY_OF_WEEK moves within the current week, so a day already past
                    // this week lands in the past and is pushed forward 7 days below: setting
                    // Monday on a Wednesday gives last Monday, then next Monday.
                    playedAt.set(Calendar.DAY_OF_WEEK, Integer.parseInt(scheduleDays.get(i)));
                    {
                        long timeDiff = playedAt.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                        if (timeDiff <= 0)
                            playedAt.add(Calendar.DAY_OF_MONTH, 7);
                    }
                    scheduleTimerTask(playedAt, selectedPlaylist.startTime, Integer.parseInt(scheduleDays.get(i)),
                        pair);
                    // A fresh calendar for each day keeps the 7-day shift from carrying into the
                    // next selected day.
                    playedAt = getPlaylistCalendar(selectedPlaylist);
                }
            }
        } else if (!selectedPlaylist.isTimeBase && !AppHelper.isEmptyString(selectedPlaylist.scheduleDate)) {

            Calendar calendar = Calendar.getInstance();
            // scheduleDate holds epoch milliseconds; only its date is used, as the time is
            // replaced with the playlist's start time.
            calendar.setTimeInMillis(Long.parseLong(selectedPlaylist.scheduleDate));
            Calendar scheduleDate = applyPlaylistTime(calendar, selectedPlaylist);
            if (scheduleDate.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                scheduleTimerTask(scheduleDate, selectedPlaylist.startTime, scheduleDate.get(Calendar.DAY_OF_WEEK),
                    pair);
            }
        } else {
            // A start time already passed today, or at this exact second, moves to tomorrow.
            Calendar timeToBePlayed = getPlaylistCalendar(selectedPlaylist);
            {
                long timeDiff = timeToBePlayed.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
                if (timeDiff <= 0)
                    timeToBePlayed.add(Calendar.DAY_OF_MONTH, 1);
            }
            int day = timeToBePlayed.get(Calendar.DAY_OF_WEEK);
            scheduleTimerTask(timeToBePlayed, selectedPlaylist.startTime, day, pair);
            Logger2.logInfo("Timeout Check is scheduled to run at " + timeToBePlayed.getTime().toString());
        }
    }

    /**
     * Compares imported permission states from a JSON summary with this device's current states
     * and returns a "✓ label" line for each permission to set up again, or "" on bad JSON.
     */
    private static String buildPermissionSummary(String permissionSummaryStr, boolean careSureVideo) {
        String mPermissionReset = "";

        try {
            JSONObject root = new JSONObject(permissionSummaryStr);
            LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> importedStatuses = 
                PermissionStatusMaps.parseStatuses(root);

            PermissionStatusUpdater updater = new PermissionStatusUpdater();
            LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> defaultPermissions = 
                PermissionStatusMaps.createDefaultDisabledStatuses();
            // Fills the default map with the permission states currently found on this device, so
            // the comparisons below are against real states.
            updater.updateAllStatuses(ImportExportSettings.settingsStore.getAppContext(), defaultPermissions, false);

            LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> filteredPermissions = new LinkedHashMap<>();
            for (Map.Entry<PermissionStatusMaps.PermissionType, PermissionEvent> defaultEntry : defaultPermissions
                .entrySet()) {

                if (importedStatuses.containsKey(defaultEntry.getKey())) {
                    // A permission is listed when the imported state contains GRAYED_OUT_ACTIVATED
                    // and differs from the current state; the runtime-permissions entry is handled
                    // only by the second check.
                    if (importedStatuses.get(defaultEntry.getKey()).getState().toString()
                        .contains("GRAYED_OUT_ACTIVATED")) {
                        if (!importedStatuses.get(defaultEntry.getKey()).getState()
                            .equals(defaultEntry.getValue().getState())
                            && defaultEntry.getKey() != PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS) {
                            filteredPermissions.put(defaultEntry.getKey(), defaultEntry.getValue());
                            mPermissionReset += "\u2713  " + ImportExportSettings.settingsStore.getAppContext().getString(
                                defaultEntry.getValue().resourceId) + "\n";

                        }
                    }
                }

                // The runtime-permissions entry is listed whenever it appears in the import and
                // the caller reports missing runtime permissions.
                if (importedStatuses.containsKey(defaultEntry.getKey())) {
                    if (defaultEntry.getKey() == PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS) {
                        if (careSureVideo) {
                            filteredPermissions.put(defaultEntry.getKey(), defaultEntry.getValue());
                            mPermissionReset += "\u2713  " + ImportExportSettings.settingsStore.getAppContext().getString(
                                defaultEntry.getValue().resourceId) + "\n";

                        }
                    }
                }
            }

            return mPermissionReset;

        } catch (JSONException e) {
            Logger2.logError(e);
        }
        return "";

    }

    public static String getMimeType(String url) {
        String type = "*/*";
        int dotIndex = url.lastIndexOf('.');
        String ext = url.substring(dotIndex + 1, url.length());
        if (dotIndex != -1) {
            if (ext.equalsIgnoreCase("mp3")) {
                type = "audio/mpeg";
            } else if (ext.equalsIgnoreCase("aac")) {
                type = "audio/aac";
            } else if (ext.equalsIgnoreCase("wav")) {
                type = "audio/wav";
            } else if (ext.equalsIgnoreCase("ogg")) {
                type = "audio/ogg";
            } else if (ext.equalsIgnoreCase("mid")) {
                type = "audio/midi";
            } else if (ext.equalsIgnoreCase("midi")) {
                type = "audio/midi";
            } else if (ext.equalsIgnoreCase("wma")) {
                type = "audio/x-ms-wma";
            } else if (ext.equalsIgnoreCase("mp4")) {
                type = "video/mp4";
            } else if (ext.equalsIgnoreCase("avi")) {
                type = "video/x-msvideo";
            } else if (ext.equalsIgnoreCase("wmv")) {
                type = "video/x-ms-wmv";
            } else if (ext.equalsIgnoreCase("png")) {
                type = "image/png";
            } else if (ext.equalsIgnoreCase("jpg")) {
                type = "image/jpeg";
            } else if (ext.equalsIgnoreCase("jpe")) {
                type = "image/jpeg";
            } else if (ext.equalsIgnoreCase("jpeg")) {
                type = "image/jpeg";
            } else if (ext.equalsIgnoreCase("gif")) {
                type = "image/gif";
            } else if (ext.equalsIgnoreCase("bmp")) {
                type = "image/bmp";
            } else if (ext.equalsIgnoreCase("webp")) {
                type = "image/webp";
            }
        }
        return type;
    }

    /**
     * Stores at least 10 seconds and then asks for the timeout to be applied, which is skipped if
     * another apply ran within the last second.
     */
    public static void setScreenTimeout(int screenTimeoutValue) {
        if (screenTimeoutValue < 10) {
            screenTimeoutValue = 10;
        }
        SureVideoSettings.getInstance().setScreenTimeoutSeconds(screenTimeoutValue);
        checkSystemTimeout();
    }

    /**
     * Returns 1 when the image already fits. For a 4000×3000 image and a 1000×1000 target the
     * ratios round to 4 and 3, and 3 is chosen.
     */
    public static int calculateSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float)height / (float)targetHeight);
            final int widthRatio = Math.round((float)width / (float)targetWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Rebuilds the schedule slots and timer tasks for every scheduling-enabled playlist and
     * returns the slot to play now: the playlist whose start falls in the current minute, or else
     * the one with the latest start already passed. Returns null when no start has passed or on
     * any error.
     */
    public static synchronized IntPair findNextSchedule(Context context) {
        Logger2.logEntering();
        try {
            triggeredNow = false;
            Calendar now = Calendar.getInstance();
            Multimap<Long, Integer> timeWithSlots = ArrayListMultimap.create();
            IntPair slot = new IntPair();

            // Slots are indexed in the same order as the index counter, so index maps into
            // scheduleSlots and is what the multimap stores.
            MainActivity.scheduleSlots.clear();

            int index = 0;
            for (PlayListDetails playlist : (ArrayList<PlayListDetails>) PlayListDetails.loadAllPlaylists()) {
                slot.first = playlist.playlistId;
                slot.second = playlist.startTime;
                if (playlist.enableSchedulePlaylist) {
                    MainActivity.scheduleSlots.add(new IntPair(slot.first, slot.second));
                    // Only the first enabled playlist resets the timer, so each rebuild starts
                    // from a clean timer and later playlists add their tasks to it.
                    scheduleTimeouts(context, playlist, MainActivity.scheduleSlots.get(index), index == 0);
                    if (playlist.isTimeBase) {
                        List<String> scheduleDays = new ArrayList<String>();
                        if (!AppHelper.isEmptyString(playlist.playlistSelectedDays)) {
                            scheduleDays = Arrays.asList(playlist.playlistSelectedDays.split("\\s*,\\s*"));
                        }

                        if (scheduleDays.size() > 0) {
                            for (int i = 0; i < scheduleDays.size(); i++) {
                                // Moves within the current week, so a later weekday gives a future
                                // time and is not collected; only starts that have passed this
                                // week count.
                                now.set(Calendar.DAY_OF_WEEK, Integer.parseInt(scheduleDays.get(i)));
                                Calendar playedAt = applyPlaylistTime(now, playlist);
                                if (playedAt.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()
                                    && !triggeredNow)
                                    timeWithSlots.put(playedAt.getTimeInMillis(), index);
                                addIfMatchesNow(playedAt, index, timeWithSlots);
                                // A fresh calendar per day, since applyPlaylistTime changes the
                                // calendar it is given.
                                now = Calendar.getInstance();
                            }
                        }
                    } else if (!AppHelper.isEmptyString(playlist.scheduleDate)) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(Long.parseLong(playlist.scheduleDate));
                        Calendar playedAt = applyPlaylistTime(calendar, playlist);
                        if (playedAt.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() && !triggeredNow)
                            timeWithSlots.put(playedAt.getTimeInMillis(), index);
                        addIfMatchesNow(playedAt, index, timeWithSlots);
                    }
                    index++;
                }
            }
            Logger2.logExiting();
            if (timeWithSlots.size() > 0) {
                // The latest past start wins: with a Monday 09:00 start and a Wednesday 08:00
                // start, on Wednesday at 10:00 the Wednesday entry is the larger time. On equal
                // times the first slot stored at that time is taken.
                Long maxValue = Collections.max(timeWithSlots.keys());

                Integer slotId = timeWithSlots.get(maxValue).toArray(new Integer[] {})[0];
                return MainActivity.scheduleSlots.get(slotId);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        return null;
    }

    /**
     * Image time is kept at 5 seconds or more.
     */
    public static void setImageTimeout(int timeoutSeconds) {
        if (timeoutSeconds < 5) {
            timeoutSeconds = 5;
        }
        SureVideoSettings.getInstance().setImageTimeout(timeoutSeconds);
    }

    /**
     * Request code 2222 and this intent match scheduleDailyAlarm, so this finds and cancels that
     * daily alarm and then the PendingIntent itself.
     */
    public static void cancelScreenOffAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, 2222,
            new Intent(context, ScreenOffReceiver.class),
            AppHelper.getPendingIntentFlagsWith(false, PendingIntent.FLAG_UPDATE_CURRENT));
        if (am != null)
            am.cancel(intent);
        intent.cancel();
    }

    /**
     * Walks up the folder tree from the path: for "/sdcard/Movies/a/b.mp4" it checks
     * "/sdcard/Movies/a", then "/sdcard/Movies", and so on. Each level uses a substring test on
     * the expanded file list and the last matching playlist wins. Stops with -1 when the parent is
     * not an existing directory or there is none.
     */
    public static int findParentPlaylistId(String contentPath, ArrayList<PlayListDetails> playlists) {
        int allowedListId = -1;

        String parentDir = new File(contentPath).getParent();

        if (parentDir != null && new File(parentDir).isDirectory()) {
            for (PlayListDetails item : playlists) {
                if (PlayListDetails.expandStoragePlaceholders(item.allowedFiles).contains(parentDir))
                    allowedListId = item.playlistId;
            }

            if (allowedListId == -1)
                allowedListId = findParentPlaylistId(parentDir, playlists);
        }

        return allowedListId;
    }

    /**
     * Changes marquee speed through reflection on TextView's private marquee object, which exists
     * only once a marquee has started; otherwise nothing changes. The field looked up differs by
     * platform version, and on API 26 and later 250 is added to the given speed.
     */
    public static void setMarqueeSpeed(TextView textView, float marqueeSpeed) {
        if (textView != null) {
            try {
                Field f = textView.getClass().getDeclaredField("mMarquee");
                if (f != null) {
                    f.setAccessible(true);
                    Object marquee = f.get(textView);
                    if (marquee != null) {
                        int marqueeSpeedReference = android.os.Build.VERSION.SDK_INT;

                        Field marqueeSpeedField = null;
                        if (hasDeclaredField(marquee.getClass(), "mPixelsPerSecond")) {
                            marqueeSpeedField = marquee.getClass().getDeclaredField("mPixelsPerSecond");
                        } else if (hasDeclaredField(marquee.getClass(), "MARQUEE_DP_PER_SECOND")) {
                            marqueeSpeedField = marquee.getClass().getDeclaredField("MARQUEE_DP_PER_SECOND");
                        }

                        if (marqueeSpeedField != null) {
                            marqueeSpeedField.setAccessible(true);
                            if (marqueeSpeedReference >= 26)
                                marqueeSpeedField.setFloat(marquee, marqueeSpeed + 250);
                            else
                                marqueeSpeedField.setFloat(marquee, marqueeSpeed);
                        }
                    }
                } else {
                    Logger2.logInfo("mMarquee object is null.");
                }
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
    }

    /**
     * 0 gives top, 1 centre, and every other value bottom; getAlignmentIndex maps these back.
     */
    public static int toToastGravity(int which) {
        switch (which) {
        case 0:
            return Gravity.TOP;
        case 1:
            return Gravity.CENTER;
        default:
        case 2:
            return Gravity.BOTTOM;
        }
    }

    /**
     * Uses the given request code, so it cancels the alarm created with the same code;
     * FLAG_CANCEL_CURRENT replaces any existing PendingIntent before it is cancelled.
     */
    public static void cancelScreenOffAlarmById(Context context, int alarmId) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, alarmId,
            new Intent(context, ScreenOffReceiver.class),
            AppHelper.getPendingIntentFlagsWith(false, PendingIntent.FLAG_CANCEL_CURRENT));
        if (am != null)
            am.cancel(intent);
        intent.cancel();
    }

    /**
     * Schedules at most one task per (start time, day) pair. startTime is the playlist start time
     * and dayOfWeek its Calendar weekday, so two playlists with the same start and day share one
     * task. The task posts message 93 carrying pair to the main handler.
     */
    private static void scheduleTimerTask(final Calendar playedAt, final int startTime, final int dayOfWeek,
        final IntPair pair) {
        boolean isAvailable = false;
        // A start time not yet in the map, or a known start time on a new weekday, is recorded and
        // scheduled; a repeated pair is ignored.
        if (!PlaybackHelper.scheduledTimeouts.containsKey(startTime)) {
            PlaybackHelper.scheduledTimeouts.put(startTime, dayOfWeek);
            isAvailable = true;
        } else if (PlaybackHelper.scheduledTimeouts.containsKey(startTime)) {
            if (PlaybackHelper.scheduledTimeouts.get(startTime).contains(dayOfWeek)) {
                isAvailable = false;
            } else {
                PlaybackHelper.scheduledTimeouts.put(startTime, dayOfWeek);
                isAvailable = true;
            }
        }

        if (isAvailable) {
            if (PlaybackHelper.timeoutTimer == null)
                PlaybackHelper.timeoutTimer = new Timer();
            // Timer.schedule with a Date runs a time already in the past at once. The task fires
            // once and does not repeat; the next run depends on the schedule being rebuilt.
            PlaybackHelper.timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 93;
                    msg.obj = pair;
                    Logger2.logInfo("Timeout Check is Schedule to the :-- called at " + pair.second + " "
                        + pair.first);
                    MainActivity.getMainHandler().sendMessage(msg);
                }
            }, playedAt.getTime());
            Logger2.logInfo("Timeout Check is Schedule to the :-- " + playedAt.getTime().toString());

        }
    }

    /**
     * Schedules the analytics export check at the configured export time only when scheduled
     * export is enabled.
     */
    public static synchronized void sendAnalyticsIfDue(Context context) {
        if (SureVideoSettings.getInstance().isEnableAnalyticsScheduleExp()) {
            AnalyticsSettings.scheduleExportCheck(context,
                SureVideoSettings.getInstance().getAnalyticsScheduleExportAt());
        }
    }

    /**
     * Returns the index of the stored text colour, or 11 for a colour outside the eleven known
     * ones.
     */
    public static int colorToIndex() {
        switch (SureVideoSettings.getInstance().getRssTextColor()) {
        case Color.BLACK:
            return 0;
        case Color.BLUE:
            return 1;
        case Color.CYAN:
            return 2;
        case Color.DKGRAY:
            return 3;
        case Color.GRAY:
            return 4;
        case Color.LTGRAY:
            return 5;
        case Color.GREEN:
            return 6;
        case Color.MAGENTA:
            return 7;
        case Color.RED:
            return 8;
        case Color.WHITE:
            return 9;
        case Color.YELLOW:
            return 10;
        }
        return 11;
    }

    public static void setColorIndex(int index) {
        int colorIndex = colorFromIndex(index);
        SureVideoSettings.getInstance().setRssTextColor(colorIndex);
    }

    /**
     * Runs on a background thread. With no record of a previous send it records a time just before
     * today's export time so the next due export is not counted as missed; otherwise it runs the
     * export at once if the scheduled export time has passed.
     */
    public static void sendMissedAnalytics() {
        Logger2.logEntering();
        new Thread() {
            public void run() {
                try {
                    // The export time is HHMM: 1830 gives hour 18 and minute 30.
                    int hourOfDay = SureVideoSettings.getInstance().getAnalyticsScheduleExportAt();
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay / 100);
                    calendar.set(Calendar.MINUTE, hourOfDay % 100);
                    calendar.set(Calendar.SECOND, 1);
                    Logger2.logInfo("analyticsLastSentDate= " + SureVideoSettings.getInstance().getAnalyticsLastSentDate());
                    Logger2
                        .logInfo("shareMissed analytics = "
                            + (SureVideoSettings.getInstance().getAnalyticsScheduleExportDateTime() < Calendar.getInstance().getTimeInMillis()));
                    if (SureVideoSettings.getInstance().getAnalyticsLastSentDate().equalsIgnoreCase("")) {

                        // One minute back at 59.999 seconds: 1830 is stored as 18:29:59.999, and
                        // 1800 as 17:59:59.999 because the lenient calendar carries minute -1 into
                        // the previous hour.
                        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 1);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
                        SureVideoSettings.getInstance().setAnalyticsLastSentDate(dateFormat
                            .format(calendar.getTime()));
                    } else if (SureVideoSettings.getInstance().getAnalyticsScheduleExportDateTime() < Calendar.getInstance().getTimeInMillis()) {
                        AnalyticsSettings.runScheduledExport(SureVideoSettings.getInstance().getAppContext());
                    }

                } catch (Exception e) {
                    Logger2.logInfo("Error : " + e.toString());
                }
            }
        }.start();
        Logger2.logExiting();
    }

    /**
     * Inverse of toToastGravity for top, centre and bottom; any other stored gravity gives 3.
     */
    public static int getAlignmentIndex() {
        int gravity = SureVideoSettings.getInstance().getRssTextPosition();
        switch (gravity) {
        case Gravity.TOP:
            return 0;
        case Gravity.CENTER:
            return 1;
        case Gravity.BOTTOM:
            return 2;
        default:
            return 3;
        }
    }

    /**
     * Indices other than 0 and 1 are stored as bottom.
     */
    public static void setAlignment(int alignmentIndex) {
        int gravityValue = toToastGravity(alignmentIndex);
        SureVideoSettings.getInstance().setRssTextPosition(gravityValue);
    }

    /**
     * Alternates on each call for a non-empty URL. When clear, it sets the flag if the hours since
     * the URL's playlist was last verified exceed the configured frequency (verified 30 hours ago
     * with a frequency of 24 sets it). When set, it clears the flag and stamps the playlist as
     * verified now.
     */
    public static void checkVerificationRequired(String url) {
        if (!AppHelper.isEmptyString(url)) {
            long lastVerified = 0;

            if (!verificationRequired) {
                PlayListDetails playlist = findPlaylistForPath(url);
                if (playlist != null) {
                    lastVerified = playlist.verifiedTimestamp;
                    verificationRequired = getHoursElapsed(System.currentTimeMillis(),
                        lastVerified) > SureVideoSettings.getInstance().getVerificationFrequency();
                }

                Logger2.logInfo("Last Verified Time: " + lastVerified + " isVerificationRequire; "
                    + verificationRequired);
            } else {
                verificationRequired = false;
                PlayListDetails playlist = findPlaylistForPath(url);
                if (playlist != null) {
                    playlist.verifiedTimestamp = System.currentTimeMillis();
                    playlist.save();
                }
                Logger2.logInfo("Last Verified Time updated to: " + playlist.verifiedTimestamp + " isVerificationRequire; "
                    + verificationRequired);
            }
        }
    }

    /**
     * Formats the idle backoff in minutes: 45 gives "45 minutes", 135 gives "2 hours and 15
     * minutes", and 120 gives "2 hours".
     */
    public static String formatMinutesOrHours() {
        long screenSaverTime = SureVideoSettings.getInstance().getIdleBackoffMinutes();

        if (screenSaverTime < 60) {
            return screenSaverTime + " " + SureVideoSettings.getInstance().getAppContext().getString(
                R.string.minutes);
        }

        String formatted = (screenSaverTime / 60) + " " + SureVideoSettings.getInstance().getAppContext()
            .getString(
                R.string.hours);

        long remainder = screenSaverTime % 60;
        if (remainder != 0) {
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            SureVideoSettings.getInstance();
            formatted += " and " + remainder + " " + SureVideoSettings.getInstance().getAppContext().getString(
                R.string.minutes);
        }

        return formatted;
    }

    /**
     * Stores at least 10 minutes.
     */
    public static void setMinimumBackoff(long backOff) {
        long idleBackoff = backOff;
        final int MIN_BACK_OFF = 10;
        if (backOff < MIN_BACK_OFF) {
            idleBackoff = MIN_BACK_OFF;
        }
        SureVideoSettings.getInstance().setIdleBackoffMinutes(idleBackoff);
    }

    /**
     * A start in the current minute wins over every collected past start: the map is cleared down
     * to this one entry and triggeredNow stops further past entries in the scan. Only day of
     * month, hour and minute are compared.
     */
    private static void addIfMatchesNow(Calendar playlistTime, int slot, Multimap<Long, Integer> timeWithSlots) {
        Calendar nowCalendar = Calendar.getInstance();
        if (nowCalendar.get(Calendar.DATE) == playlistTime.get(Calendar.DATE)
            && nowCalendar.get(Calendar.HOUR_OF_DAY) == playlistTime.get(Calendar.HOUR_OF_DAY)
            && nowCalendar.get(Calendar.MINUTE) == playlistTime.get(Calendar.MINUTE)) {
            timeWithSlots.clear();
            timeWithSlots.put(playlistTime.getTimeInMillis(), slot);
            triggeredNow = true;
        }
    }

    /**
     * The album thumbnail size, in percent, clamped to 10–1000 gives factors 0.1–10.0; 150 gives 1.5.
     */
    public static float getScaleFactor() {
        int imageScale = SureVideoSettings.getInstance().getIconSize();
        if (imageScale < 10) {
            imageScale = 10;
        }
        if (imageScale > 1000) {
            imageScale = 1000;
        }
        return imageScale / 100.0f;
    }

    /**
     * Today at the playlist's HHMM start with seconds set to 1; for a start of 745 this is
     * 07:45:01 today. Milliseconds keep their current value.
     */
    public static Calendar getPlaylistCalendar(PlayListDetails selectedPlaylist) {
        Calendar playedAt = Calendar.getInstance();
        playedAt.set(Calendar.HOUR_OF_DAY, selectedPlaylist.startTime / 100);
        playedAt.set(Calendar.MINUTE, selectedPlaylist.startTime % 100);
        // One second past the minute keeps the start in the same minute, which addIfMatchesNow
        // compares.
        playedAt.set(Calendar.SECOND, 1);
        return playedAt;
    }

    /**
     * getDeclaredField throws instead of returning null for a missing field, so the exception is
     * the "no" answer.
     */
    private static boolean hasDeclaredField(Class<?> clazz, String fieldName) {
        try {
            clazz.getDeclaredField(fieldName);
            return true;
        } catch (NoSuchFieldException e) {
			/* ignore */ }
        return false;
    }

    /**
     * The second external files directory belongs to removable storage; its path is cut before
     * "Android" and the trailing slash dropped, so "/storage/card/Android/data/x/files" becomes
     * "/storage/card". Returns null with only one volume.
     */
    public static String getSdCardPath() {
        String path = null;
        try {
            File external[] = SureVideoSettings.getInstance().getAppContext().getExternalFilesDirs(null);
            if (external.length > 1) {
                File ext1 = external[1];
                if (ext1 != null) {
                    path = ext1.getAbsolutePath().split("Android")[0];
                    path = path.substring(0, path.length() - 1);
                }
            }
            return path;
        } catch (Throwable e) {
            Logger2.logInfo("Exception in getting the sdcard path");
            Logger2.logError(e);
        }
        return null;
    }

    /**
     * Sets the playlist's start time on the calendar it is given and returns that same object, so
     * callers reusing a calendar must replace it afterwards.
     */
    public static Calendar applyPlaylistTime(Calendar cal, PlayListDetails selectedPlaylist) {
        cal.set(Calendar.HOUR_OF_DAY, selectedPlaylist.startTime / 100);
        cal.set(Calendar.MINUTE, selectedPlaylist.startTime % 100);
        cal.set(Calendar.SECOND, 1);
        return cal;
    }

    /**
     * Maps a pressed key to a player message: 57 pause, 58 play, 59 restart, 60 seek with the seek
     * time in seconds. Each pending message of the same kind is removed first so repeated presses
     * queue only one.
     */
    public static void handleKeyPress(int keyCode) {
        try {
            Logger2.logEntering();
            if (KeyCodeSettings.isPauseKey(keyCode)) {
                Logger2.logInfo(KeyCodeSettings.decodeKeyCode(keyCode + " IS PRESSED FOR PAUSE"));
                VideoPlayerFragment2.getPlayHandler().removeMessages(57);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(57);
            } else if (KeyCodeSettings.isPlayKey(keyCode)) {
                Logger2.logInfo(KeyCodeSettings.decodeKeyCode(keyCode + " IS PRESSED FOR PLAY"));
                VideoPlayerFragment2.getPlayHandler().removeMessages(58);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(58);
            } else if (KeyCodeSettings.isRestartKey(keyCode)) {
                Logger2.logInfo(KeyCodeSettings.decodeKeyCode(keyCode + " IS PRESSED FOR RESTART"));

                VideoPlayerFragment2.getPlayHandler().removeMessages(59);

                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(59);

            } else if (KeyCodeSettings.isSeekToKey(keyCode)) {
                Logger2.logInfo(KeyCodeSettings.decodeKeyCode(keyCode + " IS PRESSED FOR SEEK"));
                // seekToKeys and seekTimes are parallel lists. A key missing from seekToKeys makes
                // get(-1) throw, which is only logged below.
                int index = MainActivity.seekToKeys.indexOf(KeyCodeSettings.decodeKeyCode(keyCode + ""));
                int time = Integer.parseInt(MainActivity.seekTimes.get(index));
                Logger2.logInfo("SEEK TIME  " + time);
                Message message = new Message();
                message.what = 60;
                message.obj = time;
                VideoPlayerFragment2.getPlayHandler().removeMessages(60);
                VideoPlayerFragment2.getPlayHandler().sendMessage(message);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * Builds a non-cancelable dialog offering the system's set-password screen, a reset of the
     * device password to the fixed value in the code through the device admin, or cancel.
     */
    public static final AlertDialog createPasswordDialog(final Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.enableLSLabel).setMessage(R.string.set_password).setCancelable(false)
            .setPositiveButton(R.string.set_manually, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }
                }
            }).setNeutralButton(R.string.set_pwd_0000, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    DeviceAdmin.resetPassword("0000");
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            });

        return alert.create();
    }

    /**
     * On upgrade a dialog is built only when every listed permission and overlay drawing are
     * granted; otherwise, while a permission check is pending and something is missing, a dialog
     * lists what to set up. Returns null when no dialog was built.
     */
    public static PermissionDialog showPermissionDialog(Activity context, boolean isUpgrade) {

        PermissionDialog permissionDailog = null;

        List<String> allPermissions = new ArrayList<String>();
        allPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        allPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allPermissions.add(Manifest.permission.READ_PHONE_STATE);
        allPermissions.add(Manifest.permission.CAMERA);
        if (BuildFlags.postNotificationsRequired) {
            allPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        List<String> dangerousPermissions = new ArrayList<>(allPermissions);
        dangerousPermissions.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
        dangerousPermissions.remove(Manifest.permission.WRITE_SECURE_SETTINGS);

        // The upgrade flag is cleared after this branch whether or not a dialog was shown.
        if (isUpgrade) {
            if (PermissionUtils2.hasAllPermissions(context, allPermissions.toArray(new String[0])) && PermissionUtils.canDrawOverlays(context)) {
                String dialogMessage = "\u2713 " + " " + context.getString(R.string.permission_header11) +
                    "\n";

                permissionDailog = new PermissionDialog(context, dialogMessage, new DialogCallback() {
                    public void onConfirm() {
                        Intent permintent = new Intent(context, SureVideoPermissionActivity.class);
                        permintent.putExtra("fromAdmin", true);
                        permintent.putExtra("removeExtPermission", true);
                        permintent.putExtra(SuperPermissionScreenActivity.SCREEN_TYPE_EXTRA,
                            PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS.toString());
                        context.startActivityForResult(permintent, 21234);
                    }

                    public void onCancel() {
                        Toast.makeText(context, R.string.permission_deny_message, Toast.LENGTH_SHORT).show();
                    }
                });

                // The message always holds at least one line here, so the dialog is shown.
                if (!dialogMessage.isEmpty())
                    permissionDailog.show();
            }
            ApplicationUpgradeReceiver.upgradeInProgress = false;
        } else {
            if (SureVideoSettings.getInstance().isPermissionCheckPending()) {
                if (!PermissionUtils2.hasAllPermissions(context, dangerousPermissions.toArray(new String[0]))
                    || !PermissionUtils.canDrawOverlays(context)
                    || !PermissionUtils.canWriteSettings(context)) {
                    String dialogMessage = "";

                    // When a cloud account value is stored it is parsed as the permission summary,
                    // and the dialog lists only permissions that differ from the imported states.
                    if (!AppHelper.isBlankString(ImportExportSettings.settingsStore.getCloudAccountId())) {
                        dialogMessage = buildPermissionSummary(ImportExportSettings.settingsStore.getCloudAccountId(),
                            !SureVideoPermissionActivity.hasAllPermissions(context));
                    } else {
                        if (!SureVideoPermissionActivity.hasAllPermissions(context))
                            dialogMessage += "\u2713 " + " " + context.getString(R.string.permission_header9) +
                                "\n";
                    }

                    permissionDailog = new PermissionDialog(context, dialogMessage, new DialogCallback() {
                        public void onConfirm() {
                            // Both buttons clear the pending flag, so the dialog is offered once
                            // per pending check.
                            SureVideoSettings.getInstance().setPermissionCheckPending(false);
                            Intent permintent;
                            if (!AppHelper.isBlankString(ImportExportSettings.settingsStore.getCloudAccountId())) {
                                permintent = new Intent(context, SureVideoPermissionActivity.class);
                                permintent.putExtra("fromAdmin", true);
                                permintent.putExtra(SuperPermissionScreenActivity.SCREEN_TYPE_EXTRA,
                                    PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS.toString());
                                permintent.putExtra("removeExtPermission", true);
                            } else {
                                permintent = new Intent(context, RunTimePermissionActivity.class);
                                permintent.putExtra("isFirstLaunch", true);

                            }
                            context.startActivityForResult(permintent, 21234);
                        }

                        public void onCancel() {
                            SureVideoSettings.getInstance().setPermissionCheckPending(false);
                            Toast.makeText(context, R.string.permission_deny_message, Toast.LENGTH_SHORT).show();
                        }

                    });

                    // An empty summary means nothing to set up, and the dialog is built but not
                    // shown.
                    if (!dialogMessage.isEmpty())
                        permissionDailog.show();

                } else {
                    SureVideoSettings.getInstance().setPermissionCheckPending(false);
                }
            } else {
                SureVideoSettings.getInstance().setPermissionCheckPending(false);
            }

        }
        return permissionDailog;
    }

    public static void startPlaybackStopper(Context context, boolean mchargingReceiver) {
        PlaybackStopper.stop(context, mchargingReceiver, false);
    }

    /**
     * A stored text scrolling type of 1 gives 1 (text feed); any other gives 0 (RSS feed).
     */
    public static int getModeFlag() {
        final int LANDSCAPE_MODE = 1, PORTRAIT_MODE = 0;

        if (SureVideoSettings.getInstance().getTextScrollingType() == LANDSCAPE_MODE)
            return LANDSCAPE_MODE;
        else
            return PORTRAIT_MODE;
    }

    /**
     * Equal first-install and last-update times mean the package has not been updated since it was
     * installed.
     */
    public static boolean isNeverUpdated() {
        try {
            if (SureVideoSettings.getInstance() != null && SureVideoSettings.getInstance().getAppContext().getPackageManager().getPackageInfo("com.zallaren.surevideo", 0).firstInstallTime
                == SureVideoSettings.getInstance().getAppContext().getPackageManager().getPackageInfo("com.zallaren.surevideo", 0).lastUpdateTime) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logError(e);
        }
        return false;
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager conman = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conman.getActiveNetworkInfo();
    }

    /**
     * 45 gives "45 seconds", 125 gives "2 minutes and 5 seconds", and 120 gives "2 minutes".
     */
    public static String formatSeconds(int seconds) {
        if (seconds < 60) {
            return seconds + " " + SureVideoSettings.getInstance().getAppContext().getString(R.string.seconds);
        }

        String formatted = (seconds / 60) + " " + SureVideoSettings.getInstance().getAppContext()
            .getString(
                R.string.minutes);

        int remainder = seconds % 60;
        if (remainder != 0) {
            SureVideoSettings.getInstance();
            formatted += " and " + remainder + " " + SureVideoSettings.getInstance().getAppContext().getString(
                R.string.seconds);
        }

        return formatted;
    }

    /**
     * Opens the system App info page for the package, reusing an existing instance and keeping it
     * out of the back stack history.
     */
    public static void openAppDetails(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);

            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

            Logger2.logInfo("Starting activity : " + packageName);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * With the prevent-suspend schedule active today, timeout checks are scheduled at both the
     * start and the end time so keep-awake is switched on and off at the window edges.
     */
    public static synchronized void applyTimeoutSettings(Context context) {
        if (isSchedulePlaybackTime()) {
            TimeoutSettings.scheduleTimeoutCheck(context,
                SureVideoSettings.getInstance().getPreventSuspendStart());
            TimeoutSettings.scheduleTimeoutCheck(context,
                SureVideoSettings.getInstance().getPreventSuspendEnd());
        }
    }

    /**
     * The difference is cut to whole seconds by integer division before conversion: 5,400,500 ms
     * gives 5400 s, that is 1.5 hours.
     */
    public static double getHoursElapsed(long now, long lastVerified) {
        return (now - lastVerified) / 1000 / 3600.0d;
    }

    /**
     * The message depends on overlay permission; the dialog cannot be dismissed without choosing,
     * so the listener always gets a yes or a no.
     */
    public static void showKioskDisableDialog(final Context context, final AppHelper.CheckedListener logout) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.kioskDisableDialogAboveAndroid10Title);
            if (PermissionUtils.canDrawOverlays(context)) {
                builder.setMessage(R.string.kioskDisableIn10WithOverlayPermission);
            } else {
                builder.setMessage(R.string.kioskDisableDialogAboveAndroid10);
            }
            builder.setPositiveButton(R.string.yes, (d, which) -> onDialogConfirm(logout, d, which))
                .setNegativeButton(R.string.no, (d, which) -> onDialogCancel(logout, d, which));
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    public static void restoreNormalMode() {
        if (SureVideoSettings.getInstance().isAlternateMode()) {
            SureVideoSettings.getInstance().setNormalMode(true);
            SureVideoSettings.getInstance().setAlternateMode(false);
        }
    }

    /**
     * Opens the system home-app settings where supported, otherwise starts the home intent so the
     * user can pick a launcher; a missing settings screen shows a toast.
     */
    public static final void openHomeSettings(final Context context) {
        try {
            Logger2.logEntering();
            if (BuildFlags.SETTINGS_HOME_ACTION_SUPPORTED) {
                Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Unable to open home app settings", Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("LaunchedManually", true);
                context.startActivity(intent);
            }

            Logger2.logInfo("Forcing home screen Utility");
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * Shows the text on the main thread in chunks of up to 100,000 characters, each replacing the
     * previous one rather than appending. Text of 250,000 characters shows 100,000, 100,000 and
     * then 50,000; shorter text is shown in one step. Empty text does nothing.
     */
    public static void animateTextTyping(final TextView textView, final String text, final int timeoutMs) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final int length = text.length();
        final int[] offset = { 0 };
        final int maxChunkSize = 100_000;
        // The divisor for the chunk delay is at least 30.
        final int delayColumnSize = Math.max(30, timeoutMs);
        final int chunkSize = Math.min(maxChunkSize, length);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (offset[0] >= length) {
                    return;
                }
                int nextOffset = Math.min(offset[0] + chunkSize, length);
                String chunk = text.substring(offset[0], nextOffset);
                textView.setText(chunk);
                offset[0] = nextOffset;
                int delay = computeTypingDelay(chunk.length(), delayColumnSize);
                handler.postDelayed(this, delay);
            }
        });
    }

    /**
     * The non-forced path, skipped when another apply ran within the last second.
     */
    public static synchronized boolean checkSystemTimeout() {
        return applySystemTimeout(false);

    }

    public static void openSureVideoScreen(final Context context) {
        try {
            Intent intent = new Intent(context, SureVideoScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Shows at most one volume-disabled toast per second, cancelling a visible earlier one so
     * toasts do not queue.
     */
    public static void showVolumeDisabledToast(Context context) {
        if (System.currentTimeMillis() - LicenseManager.lastCheckTime > 1000) {
            LicenseManager.lastCheckTime = System.currentTimeMillis();

            if (LicenseManager.statusToast != null && LicenseManager.statusToast.getView() != null
                && LicenseManager.statusToast.getView().isShown())
                LicenseManager.statusToast.cancel();
            LicenseManager.statusToast = Toast.makeText(context, R.string.volume_buttons_disabled_message,
                Toast.LENGTH_SHORT);
            LicenseManager.statusToast.show();
        }
    }

    /**
     * Applies the screen-timeout or keep-awake state from the settings. Unless forced it is
     * skipped when the previous run was within the last second. Returns true whenever it ran, even
     * if applying failed.
     */
    public static synchronized boolean applySystemTimeout(boolean force) {
        boolean succeed = false;
        if (force || lastTimeoutCheck == null || System.currentTimeMillis() - lastTimeoutCheck > 1000) {
            try {
                if (SureVideoSettings.getInstance().isCustomScreenTimeout()) {
                    // Writes the timeout in milliseconds; the extended option adds 10,000 seconds,
                    // so 30 becomes (30 + 10000) × 1000 = 10,030,000 ms.
                    if (SureVideoSettings.getInstance().isExtendedScreenTimeout())
                        Settings.System.putInt(
                            SureVideoSettings.getInstance().getAppContext().getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT,
                            (SureVideoSettings.getInstance().getScreenTimeoutSeconds() + 10000) * 1000);
                    else
                        Settings.System.putInt(
                            SureVideoSettings.getInstance().getAppContext().getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT,
                            SureVideoSettings.getInstance().getScreenTimeoutSeconds() * 1000);
                    SureVideoService.setScreenOffReceiverEnabled(true);
                } else if (SureVideoSettings.getInstance().isPreventSuspend()
                    && !SureVideoSettings.getInstance().isCustomScreenTimeout()) {
                    // Keep-awake depends on charging, schedule and time window; when it applies,
                    // the player gets message 67 one second later.
                    boolean boolean_ = shouldAutoPlay(SureVideoSettings.getInstance().getAppContext());
                    if (boolean_) {
                        SureVideoService.setKeepAwake(true);
                        SureVideoService.setScreenOffReceiverEnabled(true);
                        VideoPlayerFragment2.getPlayHandler().removeMessages(67);
                        VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(67,
                            1000);
                    } else {
                        SureVideoService.setKeepAwake(false);
                        SureVideoService.setScreenOffReceiverEnabled(false);
                    }
                } else if (!SureVideoSettings.getInstance().isCustomScreenTimeout()
                    || !SureVideoSettings.getInstance().isPreventSuspend()) {
                    SureVideoService.setKeepAwake(false);
                    SureVideoService.setScreenOffReceiverEnabled(false);
                }
            } catch (Exception ex) {
                Logger2.logError(ex);
            } finally {
                // Set in finally so a failed run still starts the one-second throttle.
                lastTimeoutCheck = System.currentTimeMillis();
            }
            succeed = true;
        } else
            Logger2.logInfo("Skipped checkSystemTimeout...");
        return succeed;
    }

    /**
     * Letter and digit keys go to handleKeyPress but are not reported as consumed; volume keys are
     * consumed only while disabled, showing the toast instead. Every other key is left to the
     * caller.
     */
    public static boolean handleKeyEvent(Context context, KeyEvent event) {
        boolean consumed = false;
        int keyCode = event.getKeyCode();

        switch (keyCode) {

        // Number Pad Keys
        case KeyEvent.KEYCODE_0:
        case KeyEvent.KEYCODE_1:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_5:
        case KeyEvent.KEYCODE_6:
        case KeyEvent.KEYCODE_7:
        case KeyEvent.KEYCODE_8:
        case KeyEvent.KEYCODE_9:

        // Others
        case KeyEvent.KEYCODE_A:
        case KeyEvent.KEYCODE_B:
        case KeyEvent.KEYCODE_C:
        case KeyEvent.KEYCODE_D:
        case KeyEvent.KEYCODE_E:
        case KeyEvent.KEYCODE_F:
        case KeyEvent.KEYCODE_G:
        case KeyEvent.KEYCODE_H:
        case KeyEvent.KEYCODE_I:
        case KeyEvent.KEYCODE_J:
        case KeyEvent.KEYCODE_K:
        case KeyEvent.KEYCODE_L:
        case KeyEvent.KEYCODE_M:
        case KeyEvent.KEYCODE_N:
        case KeyEvent.KEYCODE_O:
        case KeyEvent.KEYCODE_P:
        case KeyEvent.KEYCODE_Q:
        case KeyEvent.KEYCODE_R:
        case KeyEvent.KEYCODE_S:
        case KeyEvent.KEYCODE_T:
        case KeyEvent.KEYCODE_U:
        case KeyEvent.KEYCODE_V:
        case KeyEvent.KEYCODE_W:
        case KeyEvent.KEYCODE_X:
        case KeyEvent.KEYCODE_Y:
        case KeyEvent.KEYCODE_Z:
            handleKeyPress(keyCode);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (SureVideoSettings.getInstance().isDisableVolumeButton()) {
                showVolumeDisabledToast(context);
                consumed = true;
            }
            break;
        default:
            consumed = false;
        }
        return consumed;
    }

    /**
     * startAt is used as the hour and endAt as the minute of a daily repeating wake-up alarm,
     * request code 2222, which cancelScreenOffAlarm cancels. A time already past today makes the
     * first alarm fire at once.
     */
    public static void scheduleDailyAlarm(Context context, int startAt, int endAt) {
        Calendar calSetter = Calendar.getInstance();
        calSetter.set(Calendar.HOUR_OF_DAY, startAt);
        calSetter.set(Calendar.MINUTE, endAt);
        calSetter.set(Calendar.SECOND, 0);
        PendingIntent intent = PendingIntent.getBroadcast(context, 2222,
            new Intent(context, ScreenOffReceiver.class),
            AppHelper.getPendingIntentFlagsWith(false, PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long intervalMillis = 24 * 60 * 60 * 1000;
        if (alarmMgr != null)
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calSetter.getTimeInMillis(), intervalMillis, intent);
    }

    /**
     * When called from the admin side in kiosk mode this app's default-home preference is cleared
     * and its home activity disabled; the main launcher activity is enabled in every case.
     */
    public static void resetDefaultHome(boolean fromAdmin, Context context) {
        if (fromAdmin) {
            if (SureVideoSettings.getInstance().isKioskMode()) {
                try {
                    context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
                } catch (Exception ex) {
                    Logger2.logError(ex);
                }
                if (AppHelper.isComponentEnabled(context, SureVideoHomeScreen.class)) {
                    context.getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, SureVideoHomeScreen.class),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        }
        context.getPackageManager().setComponentEnabledSetting(
            new ComponentName(context, MainActivity.class),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Always false, since isDisabledByFlag returns false for any argument.
     */
    public static boolean isFeatureDisabled() {
        return isDisabledByFlag(false);
    }

    /**
     * Weekly repeating alarm on the given Calendar weekday, with startAt as the hour and endAt as
     * the minute; the alarm uses the intent from AlarmScheduler keyed by day, so each weekday has
     * its own alarm.
     */
    public static void scheduleWeeklyAlarm(Context context, int day, int startAt, int endAt) {
        Calendar calSetter = Calendar.getInstance();
        calSetter.set(Calendar.DAY_OF_WEEK, day);
        calSetter.set(Calendar.HOUR_OF_DAY, startAt);
        calSetter.set(Calendar.MINUTE, endAt);
        calSetter.set(Calendar.SECOND, 0);
        PendingIntent intent = PendingIntent.getBroadcast(context, day, new Intent(context, ScreenOffReceiver.class),
            AppHelper.getPendingIntentFlagsWith(false, PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long intervalMillis = 7 * 24 * 60 * 60 * 1000;
        if (alarmMgr != null)
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calSetter.getTimeInMillis(), intervalMillis,
                AlarmScheduler.createAlarmIntent(context,
                    ScreenOffReceiver.class, day));
    }

    /**
     * Asks open system dialogs such as the notification shade to close; failures are only logged.
     */
    public static void closeSystemDialogs(Context context) {
        if (context != null) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception ex) {
                Logger2.logError(ex);
            }
        }
    }

    public static boolean isDisabledByFlag(boolean isPreOnly) {
        return false;
    }

    /**
     * Marks the screen saver as set, then wakes the screen through the device admin when it is
     * active, or else starts the wake-up activity.
     */
    public static void startScreenSaverMode(Context context) {
        Logger2.logInfo("*****SureVideo Started In ScreenSaver Mode*****");
        try {
            SureVideoSettings.getInstance().setScreenSaverSet(true);
            if (DeviceAdmin.isAdminActive()) {
                PlaybackHelper.screenSaverMode = true;
                DeviceAdmin.wakeScreen();
            } else {
                context.startActivity(
                    new Intent(context, WakeupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_FROM_BACKGROUND));
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Compares only the first read of up to 10 KB from each stream by length and CRC32. The second
     * stream is read into a buffer sized to the first read, so a second stream that returns fewer
     * bytes gives false. An empty first stream reads -1 and the array allocation throws.
     */
    public static boolean contentEquals(InputStream input, InputStream input1) throws IOException {
        Logger2.logInfo("Entered CONTENT EQUALS");
        byte[] content1 = new byte[1024 * 10];
        long size = input.read(content1);
        byte[] content2 = new byte[(int)size];
        long size2 = input1.read(content2);
        Logger2.logInfo("CH.." + size);
        Logger2.logInfo("CH1.." + size2);
        if (size != size2)
            return false;
        Logger2.logInfo("GENERATING CHCEKSUM");
        Checksum checksum = new CRC32();
        checksum.update(content1, 0, (int)size);

        long chcecksum1 = checksum.getValue();

        Checksum checksum2 = new CRC32();
        checksum2.update(content2, 0, (int)size);
        long chcecksum2 = checksum2.getValue();

        Logger2.logInfo("CHCEKSUM1 " + chcecksum1);
        Logger2.logInfo("CHECKSUM2 " + chcecksum2);

        return chcecksum1 == chcecksum2;
    }

    /**
     * Checks a cached download against its URL. A missing cache file gives false; no network,
     * Wi-Fi-only mode off Wi-Fi, or no verification due gives true. Otherwise a worker thread
     * compares the server size and first bytes with the file while this thread waits, and connect
     * or read timeouts count as passing.
     */
    public static synchronized boolean verifyDownloadedFile(Context context, final String url) {
        try {
            File sdcardRoot = new File(StoragePaths.getVideoCacheDir());
            if (!sdcardRoot.exists()) {
                sdcardRoot.mkdir();
            }

            // The cache file name is everything after the last slash of the URL, query included.
            final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

            final File file = new File(StoragePaths.getVideoCacheDir() + fileName);

            if (file.exists()) {
                final long size = file.length();

                if (isNetworkConnected(context)) {
                    if (!SureVideoSettings.getInstance().isWifiOnlyDownload() || getActiveNetworkType(context) == 1) {
                        if (verificationRequired) {
                            // perform file verification.

                            Thread verifyThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    HttpURLConnection httpUrlConnection = null;
                                    InputStream inStream1 = null, inStream2 = null;
                                    try {
                                        URL downloadUrl = new URL(url);
                                        httpUrlConnection = (HttpURLConnection)downloadUrl
                                            .openConnection();

                                        httpUrlConnection.setConnectTimeout(30000);
                                        httpUrlConnection.connect();
                                        Logger2.logInfo("File name: " + url);
                                        Logger2.logInfo("File size in sdcard: " + size);
                                        Logger2.logInfo("File size on server: " + httpUrlConnection.getContentLength());
                                        // A server that reports no length (-1) skips the size test
                                        // and goes on to the content comparison.
                                        if (size != httpUrlConnection.getContentLength()
                                            && httpUrlConnection.getContentLength() != -1) {
                                            Logger2.logInfo("File size check failed");
                                            fileCheckPassed = false;
                                        } else {
                                            // file size check passed or stream size is unknown
                                            inStream1 = new BufferedInputStream(httpUrlConnection.getInputStream());
                                            inStream2 = new BufferedInputStream(new FileInputStream(file));

                                            if (contentEquals(inStream1, inStream2)) {
                                                Logger2.logInfo("Stream check passed");
                                                fileCheckPassed = true;
                                            } else {
                                                Logger2.logInfo("Stream check failed");
                                                fileCheckPassed = false;
                                            }

                                            inStream1.close();
                                            inStream2.close();
                                        }
                                        httpUrlConnection.disconnect();

                                    } catch (ConnectTimeoutException e) {
                                        Logger2.logError(e);
                                        fileCheckPassed = true;
                                    } catch (SocketTimeoutException e) {
                                        Logger2.logError(e);
                                        fileCheckPassed = true;
                                    } catch (Exception e) {
                                        Logger2.logError(e);
                                        fileCheckPassed = false;
                                    } finally {
                                        AppHelper.closeQuietly(inStream1);
                                        AppHelper.closeQuietly(inStream2);
                                        if (httpUrlConnection != null)
                                            httpUrlConnection.disconnect();
                                        synchronized (waitLock) {
                                            waitLock.notifyAll();
                                        }
                                    }

                                }
                            });

                            // start under the lock so the worker cannot notify before we wait
                            synchronized (waitLock) {
                                verifyThread.start();
                                // wait() releases the lock, letting the worker's finally block
                                // take it and notify; the caller blocks until the check ends.
                                waitLock.wait();
                            }

                            return fileCheckPassed;
                        }

                        return true;
                    } else
                        return true;
                } else
                    return true;
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        return false;
    }

    /**
     * Does nothing when the service is already running. Below Android 8 it starts a plain service;
     * from 8 on it starts a foreground service, and when notification permission is required it
     * starts only once that permission is granted.
     */
    public static void startPlaybackService(Context context) {
        Logger2.logInfo("Start services");
        try {
            if (!isServiceRunning(context)) {
                {
                    SureVideoService.lastIntent = new Intent(context, SureVideoService.class);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        context.startService(SureVideoService.lastIntent);
                    else {
                        if (BuildFlags.postNotificationsRequired) {
                            if (PermissionUtils.hasNotificationPermission(context))
                                context.startForegroundService(SureVideoService.lastIntent);
                        } else {
                            context.startForegroundService(SureVideoService.lastIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Creates or updates a low-importance channel and returns its id; the channel name and id are
     * the same string.
     */
    public static String createNotificationChannel(Context context) {
        String channelId = "SureVideo Service Channel";
        String channelName = "SureVideo Service Channel";
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationManager notificationManager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = NotificationChannels.createChannel(channelId, channelName, importance);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        return channelId;
    }

    /**
     * Registers one receiver for the always-on-top and the two polling actions sent by
     * broadcastPollingState; later calls do nothing once the field is set.
     */
    public static void registerAlwaysOnTopReceiver(Context context) {
        try {
            if (alwaysOnTopReceiver == null) {
                IntentFilter alwaysOnTopFilter = new IntentFilter();
                alwaysOnTopFilter.addAction("com.zallaren.surevideo.alwaysontop");
                alwaysOnTopFilter.addAction("com.zallaren.surevideo.restartpolling");
                alwaysOnTopFilter.addAction("com.zallaren.surevideo.stoppolling");

                alwaysOnTopReceiver = new AlwaysOnTop();
                AppHelper.registerReceiverCompat(context, alwaysOnTopReceiver, alwaysOnTopFilter, true);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Stopping a service that is not running has no effect; failures are only logged.
     */
    public static void stopPlaybackService(Context context) {
        try {
            Intent intent = new Intent(context, SureVideoService.class);
            context.stopService(intent);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * The state the settings give the running app, at the service's start and when the screen
     * saver is switched: the system timeout is applied, the screen-off receiver that starts the
     * screen saver is registered unless the screen saver is left to Android TV, and the auto import
     * runs as its setting says.
     */
    public static void applyStartupState(Context context, boolean screenSaverOnTv) {
        Logger2.logEntering();
        try {
            // Forced, so it is not skipped by the one-second throttle.
            applySystemTimeout(true);
            if (SureVideoSettings.getInstance().isEnableScreenSaver() && !screenSaverOnTv) {
                SureVideoService.setScreenOffReceiverEnabled(true);
            }
            SureVideoSettings.getInstance().updateDeviceStatus();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }

    /**
     * Imported settings that act outside the player screen take effect at once: the logger, the
     * system timeout, the watchdog polling and the auto import.
     */
    public static void refreshSettings(Context context) {
        Logger2.logEntering();
        try {
            refreshSettingsKey();
            // Forced so the imported timeout settings apply even right after another apply.
            applySystemTimeout(true);
            broadcastPollingState(context);
            SureVideoSettings.getInstance().updateDeviceStatus();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }

    /**
     * An import changes every group of settings, so the main screen's next resume applies them
     * all (prevent-suspend schedule and analytics export included).
     */
    public static void onSettingsImported() {
        MainActivity.settingsChanged = true;
        MainActivity.preventSuspendChanged = true;
        MainActivity.analyticsChanged = true;
        MainActivity.rssSettingsChanged = true;
        MainActivity.cacheSettingsChanged = true;
    }

    /**
     * The main screen reloads the playlists now when showing, else on its next resume.
     */
    public static void refreshUi() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * The player leaves normal mode while the password is asked for; the dialog's dismissal calls
     * restoreNormalMode.
     */
    public static void prepareForPasswordEntry() {
        switchToAlternateMode();
    }

    /**
     * Called as the settings open with prevent suspend on: its keep-awake state is applied at once.
     */
    public static void onSettingsUnlocked(Activity activity) {
        Logger2.logInfo("Settings opened from " + activity.getClass().getSimpleName());
        // Forced so the throttle cannot skip it when the settings open just after another apply.
        applySystemTimeout(true);
    }

    /**
     * The VR video view renders with OpenGL ES 2.0.
     */
    public static boolean isVrSupported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is version 2.0
        // and 0x30000 (3.0) also passes.
        return activityManager != null
            && activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
