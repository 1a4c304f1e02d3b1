package app.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import app.license.PlaybackHelper;
import app.database.DatabaseHelper;
import app.ids.ArrayRes;
import app.ids.ColorIds;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.logging.LogBook;
import app.network.Endpoints;
import app.license.LicenseManager;
import app.oem.OemSettingsLoader;
import app.permission.BuildFlags;
import app.permission.PermissionStatusUpdater;
import app.permission.StoragePaths;
import android.view.ContextThemeWrapper;
import storage.AppDataPaths;

import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.common.ui.GetWallpaperActivity;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.LicenseKeyInfo;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.common.ui.SurePreference;
import com.zallaren.common.ui.WarningPreference;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public abstract class AppHelper {
    /**
     * Activities registered by class name. A second instance of the same class replaces the first,
     * and each entry stays strongly held until unregisterActivity removes it. The map is
     * synchronized, so single calls are safe from several threads, but iterating over it still
     * needs a lock on the map.
     */
    public static final Map activityCache = Collections.synchronizedMap(new HashMap());
    /**
     * Read through isSettingsOpened. While true, finishSettingsActivity leaves the calling screen
     * open.
     */
    public static boolean settingsOpened = false;
    /**
     * Set by the first initialize call that has a non-null context, so later calls do nothing.
     */
    private static boolean initialized = false;

    /**
     * Starts at 144 and is replaced once by initialize with the platform app icon size, converted
     * to whole pixels.
     */
    private static int defaultSize = 144;

    /**
     * Raw device id last read by getImei, before any clean-up. getImeiForSlot compares slot
     * readings with it, so the primary id is not reported twice.
     */
    private static String cachedDeviceId = "";
    /**
     * Maps a caller key to an IconItem holding the source path, a size-plus-modification stamp and
     * the decoded bitmap. An outdated entry has its bitmap recycled before it is removed.
     */
    private static final Map bitmapCache = Collections.synchronizedMap(new HashMap());
    /**
     * Compared as strings with String.valueOf of each package Signature.hashCode in
     * isSignedByTrustedKey; a match on any one entry is enough.
     */
    private static final ArrayList trustedSignatureHashes = new ArrayList(Arrays.asList(new String[]{"222187175", "-1367694193", "1446345413"}));
    public static String pendingMessage = "";
    private static final ArrayList secondarySignatureHashes = new ArrayList(Arrays.asList(new String[]{"833950656", "1733792447"}));
    private static final ArrayList excludedManufacturers = new ArrayList(Arrays.asList(new String[]{"Datalogic_ADC_Inc", "Datalogic ADC"}));
    private static Boolean cachedResult = null;
    public static androidx.appcompat.app.AlertDialog currentDialog = null;

    /**
     * Draws the drawable into a new square bitmap of targetSize pixels, scaled to fit while
     * keeping its aspect ratio and centred on the free axis. A null drawable gives null, and any
     * failure is logged and also gives null. Drawables with no intrinsic size report -1 for both
     * sides, fall into the equal-sides case and fill the whole square.
     */
    public static final Drawable fitDrawableToSquare(Drawable drawable, int targetSize) {
        if (drawable == null) {
            return null;
        }

        try {
            int sourceWidth = drawable.getIntrinsicWidth();
            int sourceHeight = drawable.getIntrinsicHeight();
            float targetSizeFloat = targetSize;
            // Width over height. For 200 by 100 the ratio is 2.0; for 100 by 200 it is 0.5.
            float ratio = ((float) sourceWidth) / sourceHeight;
            float right;
            float bottom;

            // The longer side takes the full target, the other is scaled by the ratio. Example:
            // 200 by 100 into 144 gives right 144 and bottom 144 / 2 + 0.5 = 72.5; a square source
            // fills the target on both axes.
            if (sourceWidth > sourceHeight) {
                right = targetSizeFloat;
                bottom = (targetSizeFloat / ratio) + 0.5f;
            } else if (sourceHeight > sourceWidth) {
                right = (ratio * targetSizeFloat) + 0.5f;
                bottom = targetSizeFloat;
            } else {
                right = targetSizeFloat;
                bottom = targetSizeFloat;
            }

            Bitmap bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Half the unused space on each axis, rounded. Continuing the example, the horizontal
            // inset is 0 and the vertical inset is (144 - 72.5) / 2 + 0.5 = 36.25, cast to 36, so
            // the bounds become 0, 36, 144, 36 + 73 = 109.
            int horizontalInset = (int) (((targetSizeFloat - right) / 2.0f) + 0.5f);
            int verticalInset = (int) (((targetSizeFloat - bottom) / 2.0f) + 0.5f);
            drawable.setBounds(horizontalInset, verticalInset, horizontalInset + (int) (right + 0.5f), verticalInset + (int) (bottom + 0.5f));
            drawable.draw(canvas);
            // The bitmap is wrapped with the resources of the settings store context, so
            // settingsStore must be set before this runs.
            return new BitmapDrawable(ImportExportSettings.settingsStore.getAppContext().getResources(), bitmap);
        } catch (Throwable t) {
            Logger2.logError(t);
        }

        return null;
    }

    /**
     * Check if import needs to be retried.
     *
     * @return the boolean
     */
    public static boolean shouldRetryImport(AppPreferences appPreferences, String newVersionInfo) {
        Logger2.logEntering();
        try {
            // In secure mode the registration flag is dropped and the stored checksum becomes the
            // word clear, so the match below only succeeds when newVersionInfo is that same word.
            if (appPreferences.isSecureMode()) {
                appPreferences.setRegistered(false);
                appPreferences.setAutoImportCheckSum("clear");
            }
            // Returns false only when the stored checksum equals newVersionInfo and the failed import
            // version is empty or equals the app label, ignoring case. Every other path, including
            // an exception, returns true.
            if (appPreferences.getAutoImportCheckSum().equals(newVersionInfo)) {
                Logger2.logInfo("failedImportVersion : " + appPreferences.getFailedImportVersion());
                Logger2.logInfo("getProductVersion : " + appPreferences.getAppLabel().toString());


                // Example: checksum matches, failed import version is 5.0 and the app label is
                // 5.1, so the method returns true and the import is retried; with an empty failed
                // version, or one equal to the label, it returns false.
                if (!isEmptyString(appPreferences.getFailedImportVersion()) && !(appPreferences.getFailedImportVersion().equalsIgnoreCase(appPreferences.getAppLabel().toString()))) {
                    Logger2.logInfo("return>>true:");
                    return true;
                }

                Logger2.logInfo("return>>false:");
                return false;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            Logger2.logExiting();
        }
        Logger2.logInfo("return>>true:");
        return true;
    }

    public static final void registerActivity(Activity activity) {
        try {
            // Any error, such as a null activity failing in getClass, is logged here instead of
            // reaching the caller.
            cacheActivity(activity);
        } catch (Throwable t) {
            Logger2.logError(t);
        }
    }

    // Cached bitmap loading.
    public static Bitmap loadCachedBitmap(final String path, int width, int height, Context context, final String key) {
        Bitmap bitmap = null;

        try {
            File file = new File(path);
            // For a local file this is its modification time; for a web address File.lastModified
            // finds nothing and gives 0.
            long dateModified = file.lastModified();
            // Cache stamp: size plus modification time. For web addresses getFileSize makes a
            // network request for the content length, so this method must not run on the main
            // thread for such paths.
            long lastModified = getFileSize(path) + dateModified;
            // A hit needs the same path, compared ignoring case, and the same stamp. On a mismatch
            // the old bitmap is recycled, so any caller still drawing it will fail; the entry is
            // then dropped and the image decoded again.
            if (bitmapCache.containsKey(key)) {
                IconItem item = (IconItem) bitmapCache.get(key);
                if (item.name.equalsIgnoreCase(path) && item.timestamp == lastModified) {
                    return item.icon;
                } else {
                    try {
                        item.icon.recycle();
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }

                    bitmapCache.remove(key);
                }
            }

            if (bitmap == null) {
                // Existing regular files are decoded from disk. Anything else, including a local
                // path that does not exist, is handed over as a web address and gives null if it
                // cannot be opened.
                if (!isHttpUrl(path) && file.exists() && !file.isDirectory()) {
                    bitmap = loadBitmapFromSource(file, "", width, height, context);
                } else {
                    bitmap = loadBitmapFromSource(null, path, width, height, context);
                }

                // A null key turns caching off, and a failed decode is not cached, so the next
                // call tries again.
                if (key != null && bitmap != null) {
                    bitmapCache.put(key, new IconItem(path, lastModified, bitmap));
                }
            }
        } catch (Throwable t) {
            Logger2.logError(t);
        }

        return bitmap;
    }

    /**
     * Whether the application was installed by Google Play.
     *
     * @param context context
     * @return true if installer is Google play, otherwise false. If cant determine, we return false.
     */
    public static final boolean isInstalledFromPlayStore(Context context) {
        try {
            String applicationInstalledSource = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // A null installer name, as for apps installed by hand, fails the empty check and
            // gives false. The comparison ignores case.
            if (!isEmptyString(applicationInstalledSource) && applicationInstalledSource.compareToIgnoreCase("com.android.vending") == 0) {
                return true;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    /**
     * From API 33 the exported flag picks RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED, as the
     * platform requires there. On older releases the two-argument form is used and the flag has no
     * effect. The return value is the current sticky broadcast matching the filter, or null.
     */
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            return context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Checks if the given path exists and is a regular file
     *
     * @param path File path
     * @return true if file exists and is a file
     */
    public static final boolean isRegularFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true while current is before the expiry date moved forward by graceOffset months.
     * The stored year is an offset from 2000 and the month goes straight to Calendar.set, which
     * counts January as 0. Trial licences get no grace months. Example: expiry year 24, month 4,
     * day 10 with offset 2 gives a limit in July 2024.
     */
    public static boolean isInGracePeriod(KeyVerifier.ExpiryDate expiryDate, int graceOffset, Calendar current) {
        Calendar expiryCalendar = Calendar.getInstance();
        // The time fields are set first because the date-only set call below keeps them.
        expiryCalendar.set(Calendar.HOUR, 0);
        expiryCalendar.set(Calendar.MINUTE, 0);
        expiryCalendar.set(Calendar.SECOND, 0);
        expiryCalendar.set(Calendar.MILLISECOND, 0);
        expiryCalendar.set(expiryDate.year + 2000, expiryDate.month, expiryDate.day);
        if (LicenseKeyInfo.licenseManager != null
                && LicenseKeyInfo.licenseManager.isTrialLicence())
            ;
        else
            expiryCalendar.add(Calendar.MONTH, graceOffset);
        return current.before(expiryCalendar);
    }

    public static final void applyWindowFlags(Activity activity, boolean removeTitle, boolean extendIntoNotches, boolean keepTitleBar) {
        try {
            // Removing the title bar has to come before the activity sets its content view, or the
            // platform rejects the feature request.
            if (!keepTitleBar)
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Both options together dismiss the keyguard, show the window above the lock screen
            // and go full screen. Title removal alone only goes full screen. Notch mode alone adds
            // the keyguard flags and goes full screen only on API 21.
            if (extendIntoNotches && removeTitle) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else if (removeTitle) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            } else if (extendIntoNotches) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                if (Build.VERSION.SDK_INT == 21) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            }
            // Registration happens on every path that does not throw, so callers do not also need
            // to call registerActivity.
            registerActivity(activity);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    public static boolean settingsFileExists(Context context) {
        String settingsFileName;
        // The preferences file name is chosen by testing substrings of the package name in this
        // order, and the first match wins; a package matching none of them returns false without
        // touching the disk.
        if (context.getApplicationInfo().packageName.contains("surelock"))
            settingsFileName = "SureLockSettings.xml";
        else if (context.getApplicationInfo().packageName.contains("nix") || context.getPackageName().equals("com.nix"))
            settingsFileName = "NixSettings.xml";
        else if (context.getApplicationInfo().packageName.contains("surevideo"))
            settingsFileName = "SureVideoSettings.xml.";
        else
            return false;

        return isSharedPrefsFileExists(context, settingsFileName);
    }

    /**
     * The limit is 23:59:59 on the expiry day, so the whole of that day still counts as valid.
     * Example: expiry year 24, month 4, day 10 and a current time of 10:00 that day gives false;
     * any time on the next day gives true.
     */
    public static boolean isPastExpiry(KeyVerifier.ExpiryDate expiryDate, Calendar current) {
        Calendar expiryCalendar = Calendar.getInstance();
        expiryCalendar.set(Calendar.HOUR_OF_DAY, 23);
        expiryCalendar.set(Calendar.MINUTE, 59);
        expiryCalendar.set(Calendar.SECOND, 59);
        expiryCalendar.set(Calendar.MILLISECOND, 0);
        expiryCalendar.set(expiryDate.year + 2000, expiryDate.month, expiryDate.day);
        return !current.before(expiryCalendar);
    }

    /**
     * Schedules a launch of the given activity shortly from now.
     */
    public static void scheduleActivityLaunch(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);
        // Request code 0 with an identical intent means repeated calls reuse one PendingIntent, so
        // only the latest alarm for a given activity stays scheduled.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, getPendingIntentFlags(false));

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC, unlike RTC_WAKEUP, does not wake a sleeping device, and AlarmManager.set may
        // deliver late, so the launch comes about 300 ms later at the earliest.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);
    }

    /**
     * @param path  the image file, or null to read from the url
     * @param url  the image url, used when path is null
     * @param sample  sample factor
     * @param context  application context
     * @return decoded bitmap
     * @throws IOException  e
     */
    public static Bitmap decodeSampledBitmap(File path, String url, int sample, Context context) throws IOException {
        // Full pixel decode at the given sample factor. BitmapFactory uses powers of two for
        // inSampleSize, rounding other values down, and treats values below 1 as 1.
        BitmapFactory.Options outOpt = new BitmapFactory.Options();
        outOpt.inJustDecodeBounds = false;
        outOpt.inSampleSize = sample;
        Bitmap bm = null;
        InputStream inputStream = null;
        if (path != null) {
            inputStream = context.getContentResolver().openInputStream(Uri.fromFile(path));
        } else {
            inputStream = new URL(url).openStream();
        }
        // 8 KB buffer in front of the raw stream; both streams are closed after decoding when it
        // succeeds.
        BufferedInputStream buf = new BufferedInputStream(inputStream, 8 * 1024);

        bm = BitmapFactory.decodeStream(buf, null, outOpt);
        buf.close();

        buf = null;
        inputStream.close();
        inputStream = null;

        return bm;
    }

    /**
     * Returns true while cal is before a limit date plus offset months. The limit starts at the
     * current day with its time fields cleared. Trial licences keep that limit and add no months,
     * so the result is true only for times before the start of today.
     */
    public static boolean isGraceExpired(KeyVerifier.KeyResult result, int offset, Calendar cal) {
        Calendar expiryCalendar = Calendar.getInstance();
        expiryCalendar.set(Calendar.HOUR_OF_DAY, 0);
        expiryCalendar.set(Calendar.MINUTE, 0);
        expiryCalendar.set(Calendar.SECOND, 0);
        expiryCalendar.set(Calendar.MILLISECOND, 0);

        if (LicenseKeyInfo.licenseManager != null
                && LicenseKeyInfo.licenseManager.isTrialLicence())
            ;
        else {
            // Perpetual or untyped keys measure from a stored date: -1 means none is stored yet,
            // so the first call saves today and later calls reuse it. Example: first call on 3
            // March with offset 1 stores 3 March, and the limit stays 3 April. Keys of other types
            // use their own expiry date.
            if (result.getType() == null || result.getType() == KeyVerifier.KeyType.PERPETUAL) {
                if (AppPreferences.getExpiredBuildDate() != -1)
                    expiryCalendar.setTimeInMillis(AppPreferences.getExpiredBuildDate());
                else
                    AppPreferences.setExpiredBuildDate(expiryCalendar.getTimeInMillis());
            } else
                expiryCalendar.set(result.getExpiry().year + 2000, result.getExpiry().month, result.getExpiry().day);
            expiryCalendar.add(Calendar.MONTH, offset);
        }
        return cal.before(expiryCalendar);
    }

    public static void refreshWifiMacForActivation() {
        // Runs on API 29 and above, or on API 28 when the manufacturer string contains one
        // specific lower-case name; on other devices the stored activation MAC is left as it is.
        if ((Build.MANUFACTURER != null
                && Build.MANUFACTURER.contains("lenovo")
                && Build.VERSION.SDK_INT == 28)
                || (Build.VERSION.SDK_INT >= 29)) {
            ImportExportSettings.settingsStore.setActivatedWifiMac(getBestMacAddress(ImportExportSettings.settingsStore.getAppContext()));
            Logger2.logInfo("Activated Wifi Mac for Activation set to : " + ImportExportSettings.settingsStore.getActivatedWifiMac());
        }
    }

    public static void exportSettingsBackup(String content, String fn) {
        try {
            Logger2.logInfo("#Backup Exporting settings to file " + fn);
            // writeTextFile logs its own failures, so only success is logged here.
            boolean success = AppHelper.writeTextFile(fn, content);
            if (success)
                Logger2.logInfo("#Backup Exported settings at application start ");
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static boolean isHttpUrl(String url) {
        if (isBlankString(url)) {
            return false;
        }

        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static void scrollToPosition(final ListView listView, final int position) {
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // with a looper, normally the main thread. The 500 ms delay gives the list time to lay out
        // before setSelection runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 500);
    }

    public static void exportSettingsAsync(String content, String fn) {
        try {
            Logger2.logInfo("#Backup Exporting settings to file " + fn);
            // Blank content skips the write entirely, so an existing backup file is not replaced
            // by empty text. Each call starts its own thread and returns without waiting for the
            // write.
            if(!isBlankString(content)) {
                Thread thread = new Thread("exportSettingsToFileMain") {
                    @Override
                    public void run() {
                        AppHelper.exportSettingsBackup(content, fn);
                    }
                };

                thread.start();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static boolean isReferenceAlive(WeakReference ref) {
        if (ref != null && ref.get() != null)
            return true;
        return false;
    }

    public static void sendSignupBroadcast(final Context context, String customerId, final String server) {
        try {
            // Sent only when the customer id parses to a whole number above zero; "0", "-5" and
            // "abc" send nothing. The DNS extra is added only for a non-blank server, and every
            // failure is swallowed without logging.
            if (!isBlankString(customerId) && parseLongOrDefault(customerId, -1) > 0) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.zallaren.nix.signup");
                // setPackage limits delivery to that one package.
                broadcast.setPackage("com.nix");
                broadcast.putExtra("CustomerID", customerId);
                if (!isBlankString(server))
                    broadcast.putExtra("DNS", server);
                context.sendBroadcast(broadcast);
            }
        } catch (Throwable t) {
        }
    }

    public static final Map getActivityCache() {
        return activityCache;
    }

    /**
     * Returns true if the specified string is null or is empty (0-length)
     */
    public static final boolean isEmptyString(String str) {
        // Whitespace counts as content here: "  " is not empty, while isBlankString treats it as
        // blank.
        return str == null || str.length() < 1;
    }

    //Notify failed login attemps
    public static void sendFailedLoginNotice(Context context, String subject, String message) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.zallaren.suremdm.NixCommand");
        broadcast.setPackage("com.nix");
        // The sender is named by its visible app label, while sendSettingsAppliedBroadcast uses
        // the package name under the same extra key.
        broadcast.putExtra("sent-by", getOwnAppLabel(context));
        broadcast.putExtra("command", "notifySureMDMOnFailedLogin");
        broadcast.putExtra("message", message);
        broadcast.putExtra("subject", subject);
        context.sendBroadcast(broadcast);
    }

    public static String getOwnAppLabel(Context context) {
        String appLabel;
        try {
            // The label comes from getAppLabel; an exception thrown here yields Unknown.
            appLabel = getAppLabel(context, context.getPackageName());
        } catch (Exception e) {
            appLabel = "Unknown";
        }
        return appLabel;
    }

    public static final boolean isEmptyCollection(Collection c) {
        return c == null || c.size() < 1;
    }

    /**
     * Pads the activity's content view by the window insets.
     */
    public static void applyInsetsToContent(Activity activity) {
        try {
            // A null activity, or one with no content view yet, leaves everything unchanged.
            View contentView = activity == null ? null : activity.findViewById(android.R.id.content);
            if (contentView != null) {
                applyInsetsPadding(contentView);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static String getAppLabel(Context context, String packageName){
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                // A package that is not installed maps to null here and so to the label (Unknown);
                // any other failure, including a label that is not a plain String at the cast,
                // ends in the outer catch as Unknown.
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(Unknown)");
        } catch (Exception e) {
            appName = "Unknown";
        }
        return appName;
    }

    public static final boolean isBlankString(final String str) {
        // Trims first, so null, "" and "   " are all blank.
        return str == null || str.trim().length() < 1;
    }

    /**
     * Pads the view by the window insets whenever they are applied.
     */
    public static void applyInsetsPadding(final View view) {
        try {
            // Replaces any earlier insets listener on the view. Each insets pass overwrites all
            // four paddings, so padding set earlier in a layout is lost.
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> applyPaddingFromInsets(v, insets));
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static BitmapFactory.Options readImageBounds(Uri uri, String url, Context context) throws IOException {
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        // Bounds-only pass: the decoder fills outWidth and outHeight without allocating pixels.
        // For data it cannot decode those stay at -1.
        outDimens.inJustDecodeBounds = true;
        InputStream inputStream = null;
        // A non-blank url takes priority and the uri is then ignored; a blank url needs a readable
        // uri.
        if (isBlankString(url)) {
            inputStream = context.getContentResolver().openInputStream(uri);
        } else {
            inputStream = new URL(url).openStream();
        }
        BufferedInputStream buf = new BufferedInputStream(inputStream, 8 * 1024);
        BitmapFactory.decodeStream(buf, null, outDimens);

        buf.close();
        buf = null;

        inputStream.close();
        inputStream = null;

        return outDimens;
    }

    /**
     * Permission check for specific permission.
     *
     * @param context        Application context.
     * @param permissionName Specific AndroidManifest permission.
     * @return Will return true or false.
     */
    public static boolean hasPermission(Context context, String permissionName) {
        // A null context maps to -1, which equals PERMISSION_DENIED, so the result is false.
        // checkCallingOrSelfPermission also accepts a permission held by an IPC caller.
        int permCheck = context != null ? context.checkCallingOrSelfPermission(permissionName) : -1;
        boolean ret = permCheck == PackageManager.PERMISSION_GRANTED;
        return ret;
    }

    public static void applyImmersiveInsets(Activity activity,  boolean top, boolean bottom) {
        if (activity == null)
            return;

        try {
            // Decor fitting is turned off so content draws behind the system bars, and the
            // listener below supplies the padding instead.
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
            View contentView = activity.getWindow().getDecorView().getRootView();
            if (contentView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> applyConditionalInsets(top, bottom, v, insets));
                // Asks for an insets pass right away, so the padding is applied without waiting
                // for the next layout change.
                contentView.requestApplyInsets();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static Calendar parseDate(String dateString) {
        Calendar expiryCalendar = Calendar.getInstance();
        expiryCalendar.set(Calendar.HOUR, 0);
        expiryCalendar.set(Calendar.MINUTE, 0);
        expiryCalendar.set(Calendar.SECOND, 0);
        expiryCalendar.set(Calendar.MILLISECOND, 0);
        // Fallback of 1 February 2000, used when the text cannot be parsed.
        expiryCalendar.set(Calendar.DATE, 1);
        expiryCalendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        expiryCalendar.set(Calendar.YEAR, 2000);

        // Day first: "05/03/2024" parses to 5 March 2024. SimpleDateFormat is lenient by default,
        // so "31/02/2024" rolls over to 2 March 2024 instead of failing.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            // setTime replaces the whole date, so the fields set above matter only for the
            // fallback, and the time fields are cleared again afterwards.
            expiryCalendar.setTime(dateFormat.parse(dateString));
            expiryCalendar.set(Calendar.HOUR, 0);
            expiryCalendar.set(Calendar.MINUTE, 0);
            expiryCalendar.set(Calendar.SECOND, 0);
            expiryCalendar.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            expiryCalendar.set(2000, Calendar.FEBRUARY, 1);
        }
        return expiryCalendar;
    }

    public static boolean isGooglePlayServicesAvailable2(Context context) {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            // Any other result, such as services missing, disabled or needing an update, returns
            // false, as does an exception.
            if (result == ConnectionResult.SUCCESS) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static void cacheActivity(Activity activity) {
        // Keyed by class name, so only the newest instance of each activity class is kept.
        activityCache.put(activity.getClass().getName(), activity);
    }

    public static ArrayList getImportList() {
        ArrayList clouds = new ArrayList<>();
        try {
            // Without a cloud context, or when loading fails, an empty list is returned. The
            // loaded list is copied into a new ArrayList, so callers can change the result freely.
            if (ImportExportSettings.cloudContext != null) {
                List list = DatabaseHelper.loadImportList(ImportExportSettings.cloudContext);
                clouds = new ArrayList<>(list);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return clouds;
    }


    /*
     * This function use to return True if Present Date is greater than or equals to finalDate
     *
     */
    public static boolean isOnOrAfter(KeyVerifier.ExpiryDate finalDate, KeyVerifier.ExpiryDate currentDate) {
        Calendar cal_1 = Calendar.getInstance();
        Calendar cal_2 = Calendar.getInstance();

        // Both calendars get the same time fields, so only the day, month and year decide the
        // result. Example: final 10 May and current 10 May gives true; current 9 May gives false.
        cal_1.set(Calendar.HOUR, 23);
        cal_1.set(Calendar.MINUTE, 59);
        cal_1.set(Calendar.SECOND, 59);
        cal_1.set(Calendar.MILLISECOND, 0);
        cal_1.set(finalDate.year + 2000, finalDate.month, finalDate.day);

        cal_2.set(Calendar.HOUR, 23);
        cal_2.set(Calendar.MINUTE, 59);
        cal_2.set(Calendar.SECOND, 59);
        cal_2.set(Calendar.MILLISECOND, 0);
        cal_2.set(currentDate.year + 2000, currentDate.month, currentDate.day);
        return !cal_2.before(cal_1);
    }

    public static void configureSystemBars(Context context, Window window) {
        try {
            // Android 15 (API 35)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // draw the system bar backgrounds
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // clear translucent status and navigation bars
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                window.setNavigationBarColor(ContextCompat.getColor(context, ColorIds.colorPrimary));
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, ColorIds.colorPrimary)));

                WindowCompat.setDecorFitsSystemWindows(window, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // keep the system bar contrast scrims
                window.setNavigationBarContrastEnforced(true);
                window.setStatusBarContrastEnforced(true);
                WindowCompat.setDecorFitsSystemWindows(window, true);
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    public static AlertDialog createInputDialog(Context context, String text, final boolean useDir, final boolean useFile, final boolean addDialog, DialogInterface.OnClickListener clickListener) {
        final EditText input = new EditText(context);
        // The standard edit id lets the caller's click listener find the field through the dialog
        // and read the text the user entered.
        input.setId(android.R.id.edit);
        input.setMaxLines(1);
        input.setSingleLine(true);
        input.setText(text != null ? text : "");

        final LinearLayout linerLayout = new LinearLayout(context);
        linerLayout.setOrientation(LinearLayout.HORIZONTAL);
        linerLayout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(DrawableIds.browseIcon);
        imageView.setPadding(3, 1, 1, 1);
        imageView.setOnClickListener(new BrowseClickListener(addDialog, input, useDir, useFile, context));

        // Weight 1 lets the text field take all width not needed by the browse icon.
        linerLayout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
        linerLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The dialog is created but not shown; the caller decides when to show it.
        AlertDialog userDialog = new AlertDialog.Builder(context)
                .setPositiveButton(ResourceIds.okButton, clickListener)
                .setNegativeButton(ResourceIds.cancelButton, null)
                .setView(linerLayout)
                .create();

        return userDialog;
    }

    public static boolean isKioskModeActive() {
        // The secure key manager is consulted only in builds with the secure storage flag; other
        // builds return false.
        if (BuildFlags.secureStorage) {
            return SecureKeyManager.INSTANCE.isSecureStorageEnabled();
        } else
            return false;
    }

    /**
     * Closes the given settings screen unless the admin opened it.
     * When connected and device owner, the home screen is opened first.
     */
    public static boolean finishSettingsActivity(final Context context) {
        try {
            // While the admin has the settings open, nothing happens. Otherwise the screen is
            // finished, after first starting the home screen when the device is connected and this
            // app is device owner. The result is true only when an Activity was actually finished,
            // so a non-Activity context returns false even if the home screen was launched.
            if (context != null && !isSettingsOpened()) {
                Logger2.logInfo("#hasAdminOpenedSettings Closing activity:" + context.getClass().getSimpleName());
                if (ImportExportSettings.settingsStore.isConnected() && ImportExportSettings.settingsStore.isDeviceOwner(context)) {
                    goToHomeScreen(context);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                        return true;
                    }
                } else if (context instanceof Activity) {
                    ((Activity) context).finish();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return false;
    }

    /**
     * @param  imageFile  the image file, or null to read from the url
     * @param  url  the image url, used when imageFile is null
     * @param  w  required width for the bitmap, -1 for the image width
     * @param  h  required height for the bitmap, -1 for the image height
     * @param  context  application context
     * @return bitmap for the image path
     */
    public static Bitmap loadBitmapFromSource(File imageFile, String url, int w, int h, Context context) {
        Logger2.logEntering();
        Bitmap bm = null;
        try {
            BitmapFactory.Options outDimens = null;
            if (imageFile != null) {
                outDimens = readImageBounds(Uri.fromFile(imageFile), "", context);
            } else {
                outDimens = readImageBounds(null, url, context);
            }
            // -1 keeps the image's own size on that axis, giving a sample factor of 1 for that
            // axis.
            int width = w == -1 ? outDimens.outWidth : w;
            int height = h == -1 ? outDimens.outHeight : h;
            int sample = 0;
            // Example: a 4000 by 3000 image requested at 1000 by 1000 gives height ratio 3 and
            // width ratio 4; the smaller, 3, is used, and the decoder rounds it down to 2, so the
            // result is 2000 by 1500.
            sample = calculateSampleSize(outDimens.outWidth, outDimens.outHeight, width, height);
            if (imageFile != null) {
                bm = decodeSampledBitmap(imageFile, "", sample, context);

            } else {
                bm = decodeSampledBitmap(null, url, sample, context);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
        return bm;
    }

    /**
     * Checks whether the shared preferences file exists
     * for the given name
     *
     * @param prefFileName shared preferences file name
     * @return true if exists else false
     */
    public static boolean isSharedPrefsFileExists(Context context, String prefFileName) {
        try {
            // The name gets .xml appended, so callers pass it without that suffix. This path is in
            // credential-protected storage.
            File file = new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + prefFileName + ".xml");
            boolean fileExists = file.exists();
            // From API 24, under this package condition, the device-protected storage copy is
            // checked too, and either file being present gives true.
            if (Build.VERSION.SDK_INT >= 24 && (!context.getApplicationInfo().packageName.contains("surelock") || !context.getApplicationInfo().packageName.contains("surevideo"))) {
                File f = new File(context.getApplicationInfo().deviceProtectedDataDir + "/shared_prefs/" + prefFileName + ".xml");
                return f.exists() || fileExists;
            }
            return fileExists;
        } catch (Exception e) {
            Logger2.logInfo("Exception : isSharedPreferenceFileExist -> ");
            Logger2.logError(e);
        }
        return false;
    }

    public static void showPrivacyDialog(Context context, final ConfirmListener clickListener) {
        try {

            LayoutInflater inflater = LayoutInflater.from(context);
            View popupView = inflater.inflate(LayoutIds.privacyDialog, null);
            TextView textViewTitle = (TextView) popupView.findViewById(ViewIds.privacyTitle);
            TextView textViewMessage = (TextView) popupView.findViewById(ViewIds.privacyMessage);
            ImageView imageIcon = (ImageView) popupView.findViewById(ViewIds.privacyImage);
            String message =  context.getResources().getString(ResourceIds.privacyMessage);
            SpannableString ss = new SpannableString(message);
            // Bolds characters 25 to 50, so the message resource needs at least 50 characters; a
            // shorter one makes setSpan throw, the error is logged and no dialog appears.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 25, 50, 0);
            textViewMessage.setText(ss);
            textViewMessage.append(fromHtml("<a href='https://vendor.example/legal-and-privacy/privacy-policy/'> Privacy policy.</a>"));
            textViewMessage.append("\n" + ExceptionHandlerApplication.getAppContext().getResources().getString(ResourceIds.privacyNote));

            // LinkMovementMethod makes the appended HTML link tappable inside the text view.
            textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());
            imageIcon.setImageResource(DrawableIds.privacyIcon);
            textViewTitle.setText(ResourceIds.privacyTitle);
            // The dialog cannot be cancelled with back or an outside tap, so the user must press
            // accept or cancel. Each button dismisses the dialog before calling the matching
            // ConfirmListener method.
            new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(context, StyleIds.dialogTheme)).setCancelable(false).setView(popupView).setPositiveButton(ResourceIds.acceptButton, (dialog,whichButton) -> handleConfirm(clickListener, dialog, whichButton)).setNegativeButton(ResourceIds.cancelButton, (dialog,whichButton) -> handleCancel(clickListener, dialog, whichButton)).show();

        } catch (Exception e) {
            Logger2.logError(e);

        }
    }

    /**
     * Returns the SHA-512 digest of the text as a hex string.
     */
    public static final String sha512Hex(String text) {
        if (text != null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-512");
                // getBytes uses the default charset, which is UTF-8 on Android, so the same text
                // gives the same digest there.
                digest.update(text.getBytes());
                byte[] mdBytes = digest.digest();
                StringBuilder sb = new StringBuilder(128);
                for (byte b : mdBytes)
                    sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
                return sb.toString();
            } catch (NoSuchAlgorithmException ex) {
                Logger2.logError(ex);
            }
        }
        return null;
    }

    /**
     * Checks that the password has at least 8 characters, upper and lower case letters,
     * a digit and a special character.
     * @param password password entered
     * @return result
     */
    public static boolean isStrongPassword(String password) {
        // A null password throws here, so callers must pass text.
        if (password.length() >= 8) {
            // True when lower-casing changes the text, meaning it holds an upper-case letter; the
            // next line is the reverse. Both are required, so the result needs letters of both
            // cases.
            boolean hasLowerLetter = !password.equals(password.toLowerCase());
            boolean hasUpperLetter = !password.equals(password.toUpperCase());
            Pattern containsDigit = Pattern.compile("[0-9]");
            // Only these symbols count as special. "Passw0rd!" passes; "Passw0rd?" fails because ?
            // is not in the set.
            Pattern containsSpecialCharacter = Pattern.compile("[!%&@#$^*_~]");
            Matcher digitMatcher = containsDigit.matcher(password);
            Matcher specialCharacterMatcher = containsSpecialCharacter.matcher(password);
            return digitMatcher.find() && specialCharacterMatcher.find() && hasUpperLetter && hasLowerLetter;
        }
        return false;
    }

    public static Snackbar showSnackbar(Activity activity, String msg, int length) {
        if (activity != null) {
            // The Snackbar is shown on the content view but not returned; the result is null in
            // each case.
            Snackbar.make((activity.findViewById(android.R.id.content)), msg, length).show();
        }
        return null;
    }

    public static boolean isEncryptionEnabledInAssets(Context context) {
        // Defaults to true: an unreadable asset, or one that is blank, counts as encrypted. A
        // readable file lacking the key gives "false" and so false.
        boolean assetEncrypted = true;
        try {
            InputStream is = context.getResources().getAssets().open("NixSettings.xml");
            String settings = readStream(is);
            closeQuietly(is);
            if (isBlankString(settings))
                return true;
            Hashtable ds = new Hashtable();
            parseXmlSettings(ds, settings);
            // collectXmlValues builds keys by joining element names from the root with no
            // separator, so this lookup only matches text whose element path joins to exactly this
            // string.
            String enabled = getValueOrDefault(ds, "SettingsDataEncryption", 0, "false").toLowerCase();
            assetEncrypted = Boolean.parseBoolean(enabled);
        } catch (IOException e) {
            Logger2.logInfo("getEncryptionStatusFromAssets: " + e);
        }
        Logger2.logInfo("SharedPref getEncryptionStatusFromAssets :  " + assetEncrypted);
        return assetEncrypted;
    }

    public static boolean hasSameSignatureAsAndroid(Context context, String packageName) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo info2 = context.getPackageManager().getPackageInfo("android", PackageManager.GET_SIGNATURES);
            // Only the first signature of each package is compared, with the one from the system
            // package named android. A package that is not installed returns false.
            if (info != null && info.signatures != null) {
                if (info2.signatures[0].equals(info.signatures[0]))
                    return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    public static void showDevelopmentSettingsWarning(final Context context) {
        Logger2.logEntering();
        if (context != null) {
            // The dialog cannot be cancelled. The positive button opens developer settings and
            // falls back to the main settings screen if that activity cannot be started; the
            // negative button just closes.
            new AlertDialog.Builder(context)
                    .setTitle("Warning")
                    .setMessage(context.getString(ResourceIds.developerSettingsMessage))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(ResourceIds.positiveButton), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS").addFlags(8388608);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent("android.settings.SETTINGS").addFlags(8388608);
                                context.startActivity(intent);
                            }
                        }
                    }).setNegativeButton(context.getString(ResourceIds.negativeButton), null).create().show();
        }
        Logger2.logExiting();
    }

    public static String getMediaRootPath() {
        String mediaRoot = "";
        // Three storage layouts: public external storage plus the video folder, the legacy root
        // found by getRootStoragePath plus the video folder, or the public documents path.
        if (BuildFlags.useExternalStorage) {//public external storage
            mediaRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.videoDir;
        } else if (BuildFlags.legacyStorageRoot || isLegacyAndroid()) {// legacy external storage
            String rootPath = getRootStoragePath();
            mediaRoot = rootPath + StoragePaths.videoDir;
        } else {
            mediaRoot = PermissionStatusUpdater.getPublicDocumentsPath();
        }
        return mediaRoot;
    }

    // The storage folders the callers name, each one of the roots above.

    /** The media folder: playlists (Media, Media_VR), logos, feeds and custom views. */
    public static String getStorageRoot() {
        return getMediaRootPath();
    }

    /** Downloaded files (APKs) and the log book. */
    public static String getStorageDirectory() {
        return getMediaRootPath();
    }

    /** Where a downloaded APK is looked for, the folder the downloads go to. */
    public static String getRootDirectory() {
        return getStorageDirectory();
    }

    public static String getApkStorageDir() {
        return getStorageDirectory();
    }

    /** Exported QR codes and analytics. */
    public static String getExportDirectory() {
        return getMediaRootPath();
    }

    /** Crash reports go next to the logs. */
    public static String getReportDirectory() {
        return StoragePaths.getLogsDir();
    }

    /** The app's private files folder (licence file, wallpaper and thumbnail). */
    public static String getFilesDir() {
        return ExceptionHandlerApplication.getAppContext().getFilesDir().getAbsolutePath();
    }

    /** The folder LicenseManager reads the licence file from. */
    public static String getLicenseDirectory() {
        return LicenseManager.getLicenseDir();
    }

    /** Done once at start, with the application context. */
    public static void initialize(Context context) {
        // A null context does not set the flag, so a later call with a real context can still
        // initialize.
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        // getDimension returns pixels as a float; the cast drops the fraction.
        defaultSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
    }

    public static boolean isAdbEnabled(Context context) {
        try {
            // 1 means USB debugging is on. A missing setting is logged and counts as enabled.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Logger2.logError(e);
        }
        return true;
    }

    public static void confirmRemovePreference(final Context context, final PreferenceScreen screen, final Preference preference) {
        Logger2.logEntering();
        if (context != null) {
            // The dialog cannot be cancelled. On confirm the flag is written and read back, and
            // the preference is removed only if the read shows admin disabled.
            new AlertDialog.Builder(context)
                    .setTitle(ResourceIds.disableAdminTitle)
                    .setMessage(context.getString(ResourceIds.disableAdminMessage))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(ResourceIds.positiveButton), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int whichButton) {
                            ImportExportSettings.settingsStore.setDeviceAdminEnabled(false);

                            if (!ImportExportSettings.settingsStore.isDeviceAdminEnabled())
                                screen.removePreference(preference);
                        }
                    }).setNegativeButton(context.getString(ResourceIds.negativeButton), null).create().show();
        }
        Logger2.logExiting();
    }

    //get Root storage path
    public static String getRootStoragePath() {
        String rootDir = "";
        try {
            File rootStoragePath[] = ExceptionHandlerApplication.getAppContext().getExternalFilesDirs(null);
            if (rootStoragePath.length > 0) {
                File path = rootStoragePath[0];
                if (path != null) {
                    // Example: "/storage/emulated/0/Android/data/pkg/files" splits into
                    // "/storage/emulated/0/", and removing the last character gives
                    // "/storage/emulated/0". An empty array or a null first entry leaves the
                    // result empty.
                    String rootPath = path.getAbsolutePath().split("Android")[0];
                    rootDir = rootPath.substring(0, rootPath.length() - 1);
                }
            }
        } catch (Throwable th) {
            Logger2.logInfo("Exception in getting the root storage path");
            Logger2.logError(th);
            return "";
        }

        return rootDir;
    }

    public static boolean hasAllowedExtension(String fn, Context context) {
        if (isBlankString(fn))
            return false;

        // The name is lower-cased before matching, so entries in the resource array must be lower
        // case to match.
        String lower = fn.trim().toLowerCase();
        return endsWithAny(lower, context.getResources().getStringArray(ArrayRes.allowedExtensions));
    }

    public static final void unregisterActivity(Activity activity) {
        if (activity != null && activityCache != null) {
            // Removes whatever instance is cached under the class name, even one newer than the
            // activity passed in.
            activityCache.remove(activity.getClass().getName());
        }
    }

    public static AlertDialog createFileDialog(Context context, String text, final boolean useDir, final boolean useFile, final boolean addDialog, DialogInterface.OnClickListener clickListener, final boolean isWallpaperBrowse) {
        // Same as createFileBrowserDialog, with no hint shown.
        return createFileBrowserDialog(context, text, useDir, useFile, addDialog, clickListener, false, isWallpaperBrowse);
    }

    public static boolean isHtmlFile(String fn) {
        // A null name throws. Only names ending in .html match; .htm does not.
        return fn.trim().toLowerCase().endsWith(".html");
    }

    public static void updateImportFailureCount(boolean isFailedtoImport) {
        // Failures raise the stored count by one; a success resets both the count and the last
        // failure time to 0.
        if (isFailedtoImport) {
            Logger2.logInfo("Failed to import cloud data, updating failure count ");
            ImportExportSettings.settingsStore.setFailedCloudImportCount(ImportExportSettings.settingsStore.getFailedCloudImportCount() + 1);
        } else {
            ImportExportSettings.settingsStore.setFailedCloudImportCount(0);
            ImportExportSettings.settingsStore.setLastFailedCloudImportTime(0);
        }
    }

    /**
     * Creates a dialog with a path field and a button that opens the file browser.
     * Do not add dialog itself, but return to the caller so call can
     * decide the positive button label and behavior.
     */
    public static AlertDialog createFileBrowserDialog(Context context, String text, final boolean useDir, final boolean useFile, final boolean addDialog, final DialogInterface.OnClickListener clickListener, boolean showHint, final boolean isWallpaperBrowse) {
        final EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setMaxLines(1);
        input.setSingleLine(true);
        if (showHint) {
            input.setHint(ResourceIds.pathHint);
        } else {
            input.setHint("");
        }
        input.setTextSize(15f);
        input.setText(text != null ? text : "");
        // In read-only builds the path cannot be typed, only picked with the browser, unless the
        // dialog is for a wallpaper.
        if (BuildFlags.readOnlyMode && !isWallpaperBrowse) {
            input.setClickable(false);
            input.setFocusable(false);
        }
        final LinearLayout linerLayout = new LinearLayout(context);
        linerLayout.setOrientation(LinearLayout.HORIZONTAL);
        linerLayout.setGravity(Gravity.CENTER);

        final ImageView imageView = new ImageView(context);
        imageView.setId(android.R.id.text1);
        imageView.setImageResource(DrawableIds.browseIcon);
        imageView.setPadding(3, 1, 1, 1);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection listener is static on the browser, so only the dialog that most
                // recently opened it receives the chosen path.
                AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
                    @Override
                    public boolean onFileChosen(File file) {
                        // Without the unrestricted flag, a file outside the media folders is not
                        // written into the field; the warning toast appears only in read-only
                        // builds. The browser is told the choice was handled in every case.
                        if (!BuildFlags.unrestrictedFiles && !StoragePaths.isMediaPath(file.getAbsolutePath().toLowerCase(), true)) {
                            if (BuildFlags.readOnlyMode) {
                                Toast.makeText(context, StoragePaths.pickerTitle, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            input.setText(file.getAbsolutePath());
                        }

                        return true;
                    }

                    @Override
                    public boolean onDirectoryChosen(File directory, boolean filterResult) {
                        // Directory picks count only in add mode and when filterResult is set; the
                        // method then returns filterResult, otherwise false.
                        if (addDialog) {
                            if (filterResult) {
                                if (!BuildFlags.unrestrictedFiles && !StoragePaths.isMediaPath(directory.getAbsolutePath().toLowerCase(), true)) {
                                    if (BuildFlags.readOnlyMode && !StoragePaths.isInMediaFolder(directory.getAbsolutePath().toLowerCase())) {
                                        Toast.makeText(context, StoragePaths.pickerTitle, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    input.setText(directory.getAbsolutePath());
                                }
                            }

                            return filterResult;
                        }

                        return false;
                    }
                });

                // These static mode flags are read by the browser, so they are set before its
                // activity starts.
                AndroidFileBrowser.selectDirectoryMode = useDir;
                AndroidFileBrowser.selectFileMode = useFile;
                AndroidFileBrowser.useLargeIcons = addDialog;

                context.startActivity(new Intent(context, AndroidFileBrowser.class));

            }
        });

        linerLayout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
        linerLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Unlike createInputDialog, the button labels here are fixed English text, not resources.
        AlertDialog userDialog = new AlertDialog.Builder(context)
                .setPositiveButton("OK", clickListener)
                .setNegativeButton("Cancel", null)
                .setView(linerLayout)
                .create();

        return userDialog;
    }

    /**
     * @param imagePath  the path for the bitmap
     * @return true if bitmap can be created
     */
    public static boolean isValidImageFile(String imagePath) {
        try {
            File imgFile = new File(imagePath);
            // A full decode of the pixels, not a bounds-only pass, so a large image uses memory
            // for the whole bitmap.
            if(imgFile.exists() && imgFile.isFile()){
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                return bitmap != null;
            }else{
                return false;
            }
        } catch (OutOfMemoryError ex) {
            // Running out of memory while decoding still counts as a valid image; any other error,
            // or a missing file, counts as invalid.
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A content or file URI counts as an image when the decoder reads a size from it.
     */
    public static boolean isValidImageUri(String imageUri) {
        try {
            BitmapFactory.Options options = PlaybackHelper.decodeBounds(Uri.parse(imageUri));
            // Both dimensions must be positive; the decoder reports -1 for data it cannot read.
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns false if the file could not be written e.g. due to permissions.
     */
    public static boolean writeTextFile(String file, String text) {
        BufferedWriter bwr = null;
        try {
            File fileObj = new File(file);
            try {
                // create the parent dir as well(if does not exists)
                // without creating directory, cannot write the file
                File parentObj = new File(fileObj.getParent());
                // File names without a parent folder make the parent File constructor throw; that
                // is logged and the write still goes ahead.
                if (!parentObj.exists()) {
                    parentObj.mkdirs();
                }
            } catch (Exception ex) {
                Logger2.logError(ex);
            }
            // in read-only mode a new file is created through a temporary file first
            if (BuildFlags.readOnlyMode && !fileObj.exists()) {
                AsyncFileLogger.createTempFileAndRename(fileObj);
            }
            // FileWriter replaces any earlier content. The buffer is sized to the text, with a
            // minimum of 1, so the whole text goes out in one flush when closeQuietly closes the
            // writer. A null text throws and gives false.
            bwr = new BufferedWriter(new FileWriter(fileObj), Math.max(1, text.length()));
            bwr.write(text);
            return true;
        } catch (Exception ex) {
            Logger2.logError(ex);
        } finally {
            closeQuietly(bwr);
        }

        return false;
    }

    /**
     * Utility function to get filesize from file path.
     * <p>
     * HTTP addresses are supported.
     *
     * @param path The full path to the file.
     * @return Filesize.
     */
    public static long getFileSize(String path) {
        long size = 0;

        // Web sizes come from the content length the server reports, -1 when none is sent, or 0
        // when the request fails. This is a network call and must stay off the main thread. Local
        // sizes come from File.length, which is 0 for a missing file.
        if (isHttpUrl(path)) {
            HttpURLConnection conn = null;
            try {
                LogBook.log("getFileSize", 0, 0);
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.connect();
                size = conn.getContentLength();
            } catch (Exception e) {
                Logger2.logError(e);
            } finally {
                if (conn != null)
                    conn.disconnect();
                conn = null;
            }
        } else {
            File file = new File(path);
            size = file.length();
        }

        return size;
    }

    public static boolean hasSupportedExtension(String fn, Context context) {
        if (isBlankString(fn))
            return false;

        // Same suffix rule as hasAllowedExtension, with the supported extensions list.
        String lower = fn.trim().toLowerCase();
        return endsWithAny(lower, context.getResources().getStringArray(ArrayRes.supportedExtensions));
    }


    public static Spanned fromHtml(String html) {

        // Flag-guarded choice between the flagged and the older single-argument Html.fromHtml.
        if (BuildFlags.useHtmlFlags) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static boolean hasDocumentExtension(String fn, Context context) {
        if (isBlankString(fn))
            return false;

        String lower = fn.trim().toLowerCase();
        // Same suffix rule as hasAllowedExtension, with the document extensions list.
        return endsWithAny(lower, context.getResources().getStringArray(ArrayRes.documentExtensions));
    }

    public static String getLogFileName(Context context) {
        String logFileName = "";
        try {
            // Without storage permission the name stays empty, so logging to file is not set up.
            if (PermissionUtils.hasStoragePermission(context)) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String version = pInfo.versionName;
                String appName = (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
                // Example: label App, version 2.3 and install time 1700000000000 give
                // "App(2.3)_1700000000000_LOG.%i.txt"; the %i is kept as is for the logger.
                logFileName = appName + "(" + version + ")_" + pInfo.firstInstallTime + "_LOG.%i.txt";
                // The logger's own directory is used only when it is set and exists on disk;
                // otherwise StoragePaths chooses the location.
                if(isEmptyString(Logger2.logDirectory) || (!new File(Logger2.logDirectory).exists()))
                    logFileName = StoragePaths.getLogFile(logFileName);
                else
                    logFileName = Logger2.logDirectory +"/"+logFileName;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return logFileName;
    }

    public static boolean isYoutubeUrl(String youtubeUrl) {
        if (AppHelper.isBlankString(youtubeUrl))
            return false;

        // Accepts an optional scheme and www prefix, then youtube.com or youtu.be, whose dot is
        // optional, and needs a path after the slash. "youtu.be/abc" matches; "m.youtube.com/x"
        // and "youtube.com" do not.
        String pattern = "^(https?\\:\\/\\/)?(www\\.)?(youtube\\.com|youtu\\.?be)\\/.+$";
        return Pattern.compile(pattern).matcher(youtubeUrl).matches();

    }

    public static String getLogFilePath(AppPreferences appPreferences) {
        String logFileName = appPreferences.getAppContext().getString(ResourceIds.logFileName);
        try {
            String version = appPreferences.getAppContext().getPackageManager().getPackageInfo(appPreferences.getAppContext().getPackageName(), PackageManager.GET_META_DATA).versionName;
            // Example: "app_LOG.txt" with version 1.2 becomes "app(1.2)_LOG.txt", then it is
            // placed under the log directory.
            logFileName = logFileName.replace("_LOG", "(" + version + ")_LOG");
            logFileName = appPreferences.getLogDirectory() + "/" + logFileName;
        } catch (Exception e) {
            Logger2.logError(e);
            // If the version cannot be read, the name without a version goes to the StoragePaths
            // log location.
            logFileName = StoragePaths.getLogFile(logFileName);
        }
        return logFileName;
    }

    private static WindowInsetsCompat applyPaddingFromInsets(View v, WindowInsetsCompat insets) {
        // System bars and display cutout together, so content avoids both.
        androidx.core.graphics.Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int left = systemBarsInsets.left;
        int topInset = systemBarsInsets.top;
        int right = systemBarsInsets.right;
        int bottomInset = systemBarsInsets.bottom;

        v.setPadding(left, topInset, right, bottomInset);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    public static String getLogArchivePath() {
        // Example: "<media root>/1700000000000_2.3_logs.zip"; the millisecond timestamp keeps each
        // archive name distinct.
        return getMediaRootPath() + "/" + System.currentTimeMillis() + "_" + AppHelper.getAppVersionName(ImportExportSettings.settingsStore.getAppContext()) + "_logs.zip";
    }


    //archive path:
    public static String getLogArchiveName(Context context) {
        String profile = "";
        String folderId = "";
        // The fallback folder id depends only on the package name prefix.
        if(ExceptionHandlerApplication.getAppContext().getPackageName().startsWith("com.zallaren.surevideo")) {
            folderId = "surevideo";
        }else {
            folderId = "nix";
        }
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            profile = (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
            // Example: label App with version 2.3 gives "App(2.3)_LOG.%i.zip", placed under the
            // logger directory when that exists or can be created, otherwise under the folder for
            // the id.
            profile = profile + "(" + version + ")_LOG.%i.zip";
            if(TextUtils.isEmpty(Logger2.logDirectory)) {
                profile = storage.StoragePaths.logsPathFor(folderId)+"/"+profile;
            }else{
                File profileDir = new File(Logger2.logDirectory);
                if(!profileDir.exists())
                    profileDir.mkdirs();
                if(profileDir.exists()){
                    profile = Logger2.logDirectory +"/"+profile;
                }else {
                    profile = storage.StoragePaths.logsPathFor(folderId)+"/"+profile;
                }
            }

        } catch (Exception e) {
            Logger2.logError(e);

            // If the error came before the name was built, the name is empty and only the folder
            // path followed by a slash is returned.
            profile = storage.StoragePaths.logsPathFor(folderId)+"/"+profile;
        }
        return profile;
    }

    private static WindowInsetsCompat applyConditionalInsets(boolean top, boolean bottom, final View v, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int left = systemBarsInsets.left;
        int topInset = 0;
        int right = systemBarsInsets.right;
        int bottomInset = 0;

        // Left and right insets always apply; top and bottom apply only when their flag is set,
        // and both flags false gives zero padding there.
        if (top && !bottom) {
            topInset = systemBarsInsets.top;
        } else if (!top && bottom) {
            bottomInset = systemBarsInsets.bottom;
        } else if (top && bottom) {
            topInset = systemBarsInsets.top;
            bottomInset = systemBarsInsets.bottom;
        }

        v.setPadding(left, topInset, right, bottomInset);
        return insets;
    }

    /**
     * Gets the MAC address of target network interface.
     * An empty string is returned on error.
     *
     * @param intf Target interface, e.g. eth0 or wlan0, or null for the first interface.
     * @return MAC address or "".
     */
    public static String getMacAddress2(String intf) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // A null name takes the first interface listed. The search stops at the first name
                // match: if it has no hardware address, the result is empty and later interfaces
                // are not tried.
                if (intf == null || nif.getName().equalsIgnoreCase(intf)) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null)
                        return "";

                    StringBuilder res1 = new StringBuilder();
                    for (int i = 0; i < macBytes.length; i++)
                        res1.append(String.format("%02X:", macBytes[i]));

                    if (res1.length() > 0)
                        res1.deleteCharAt(res1.length() - 1);

                    return res1.toString();
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return "";
    }

    private static void handleConfirm(ConfirmListener clickListener, DialogInterface dialog, int whichButton) {
        // The dialog closes before the callback runs, and a null listener is allowed.
        dialog.dismiss();
        if (clickListener != null) {
            clickListener.onConfirm();
        }
    }

    public static String readWlanMacAddress() {
        try {
            File file = new File("/sys/class/net/wlan0", "address");
            StringBuilder fileContents = new StringBuilder();
            // A missing or unreadable file gives an empty string. Lines are joined with newlines
            // and the result trimmed, so a one-line address comes back as is.
            if (file.exists() && file.canRead()) {
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        fileContents.append(line).append('\n');
                    }
                    if (reader != null)
                        reader.close();
                    reader = null;
                } catch (IOException e) {
                }
            }
            return fileContents.toString().trim();
        } catch (Exception ex) {
        }

        return "";
    }

    private static void handleCancel(ConfirmListener clickListener, DialogInterface dialog, int whichButton) {
        // Same order as handleConfirm: dismiss first, then call onCancel if a listener was given.
        dialog.dismiss();
        if (clickListener != null) {
            clickListener.onCancel();
        }
    }

    /**
     * @return the application data directory on API 24 and above,
     * otherwise a path for the package under the given directory
     */
    public static String getDataDirectory(File dirFile) {
        // From API 24 the dirFile argument is ignored and the app's own data folder is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return AppDataPaths.appDataDir(ExceptionHandlerApplication.getAppContext()).getAbsolutePath();
        else
            return dirFile.getPath() + "//data//" + ExceptionHandlerApplication.getAppContext().getPackageName();
    }

    public static String joinWithComma(Collection value) {
        return joinWithSeparator(value, ",");
    }

    public static int getPendingIntentFlags(boolean mutable) {
        // Mutable requests get FLAG_MUTABLE only with the immutable-flag build option; immutable
        // requests get FLAG_IMMUTABLE only with the secure storage option; every other combination
        // gives 0.
        if (BuildFlags.useImmutableFlag && mutable) {
            return PendingIntent.FLAG_MUTABLE;
        } else if (BuildFlags.secureStorage && !mutable) {
            return PendingIntent.FLAG_IMMUTABLE;
        }
        return 0;
    }

    public static String joinWithSeparator(Collection value, String delimiter) {
        StringBuilder res = new StringBuilder();
        if (value != null) {
            // Elements must be Strings or the cast fails; null elements become the text null.
            // Example: ["a","b"] builds ",a,b", and the leading delimiter is then cut to give
            // "a,b".
            for (String text : (Collection<String>) value)
                res.append(delimiter).append(text);
            // An empty collection, or a single empty string, leaves nothing longer than the
            // delimiter, so the result is an empty string.
            if (res.length() > delimiter.length())
                return res.substring(delimiter.length());
        }
        return "";
    }

    public static void writeTextTag(XmlSerializer serializer, String name, String value) throws IOException {
        writeTag(serializer, name, value, false);
    }

    public static int getPendingIntentFlagsWith(boolean mutable, int extra) {
        // The extra bits, such as FLAG_UPDATE_CURRENT, are ORed onto the flags chosen by
        // getPendingIntentFlags.
        return getPendingIntentFlags(mutable) | extra;
    }

    public static Document parseXml(String xmlText) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep external entities out where the parser supports it
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
        }
        return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xmlText)));
    }

    public static void writeTag(XmlSerializer serializer, String name, String value, boolean cdata) throws IOException {
        serializer.startTag(null, name);
        // CDATA keeps the value unescaped inside the element; the text path lets the serializer
        // escape characters such as < and &.
        if (cdata)
            serializer.cdsect(value);
        else
            serializer.text(value);
        serializer.endTag(null, name);
    }

    /**
     * Creates a dialog with a path field and a button that opens the wallpaper chooser.
     * Do not add dialog itself, but return to the caller so call can
     * decide the positive button label and behavior.
     */
    public static AlertDialog createWallpaperDialog(final Context context, String text, final boolean useDir, final boolean useFile, final boolean addDialog, DialogInterface.OnClickListener onClickListener, final DialogInterface.OnClickListener clickListener) {
        final EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setMaxLines(1);
        input.setSingleLine(true);
        input.setText(text != null ? text : "");

        // In read-only builds the path can be filled only through the wallpaper chooser.
        if (BuildFlags.readOnlyMode) {
            input.setClickable(false);
            input.setFocusable(false);
        }

        final LinearLayout linerLayout = new LinearLayout(context);
        linerLayout.setOrientation(LinearLayout.HORIZONTAL);
        linerLayout.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(DrawableIds.browseIcon);
        imageView.setPadding(3, 1, 1, 1);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser listener is static, so the latest dialog to open the chooser
                // receives the file; any selected file is written into the field.
                GetWallpaperActivity.setListener(new GetWallpaperActivity.FileSelectListener() {
                    @Override
                    public boolean onFileSelected(File file) {

                        input.setText(file.getAbsolutePath());
                        return true;
                    }
                });

                context.startActivity(new Intent(context, GetWallpaperActivity.class));

            }
        });
        linerLayout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1.0));
        linerLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Unlike the other path dialogs, the caller also supplies the cancel listener.
        return new AlertDialog.Builder(context).setPositiveButton(ResourceIds.okButton,onClickListener).setNegativeButton(ResourceIds.cancelButton,clickListener)
                                .setView(linerLayout).create();
    }


    /**
     * This method is used to request the exact alarm permission
     */
    public static void requestExactAlarmPermission() {
        if(!AppHelper.canScheduleExactAlarms()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            Uri uri = Uri.fromParts("package", ExceptionHandlerApplication.getAppContext().getPackageName(), null);
            intent.setData(uri);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ExceptionHandlerApplication.getAppContext().startActivity(intent);
            Toast.makeText(ExceptionHandlerApplication.getAppContext(),ExceptionHandlerApplication.getAppContext().getString(ResourceIds.exactAlarmPermissionMessage), Toast.LENGTH_SHORT).show();
        }
    }

    public static final List splitByComma(String str) {
        // Comma-separated values, trimmed, with blank pieces dropped.
        return splitToList(str, ",");
    }

    public static String fetchRemoteText(String address) {
        HttpURLConnection conn = null;
        BufferedReader in = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            // Caching is off and the connection is asked to close after the reply. This is a
            // blocking network call and must run off the main thread.
            conn.setUseCaches(false);
            conn.setRequestProperty("connection", "close");
            conn.setRequestMethod("GET");
            String contents = null;
            LogBook.log("getRemoteFile", 0, 0);
            // Any status other than 200 returns null. Lines are joined without line breaks, so
            // multi-line text comes back as one line.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null)
                    buffer.append(line);
                contents = buffer.toString();
                in.close();
                in = null;

                LogBook.log("getRemoteFile", contents.length(), 0);
            }
            conn.disconnect();
            conn = null;

            return contents;
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            closeQuietly(in);
            if (conn != null)
                conn.disconnect();
        }

        return null;
    }

    public static int parseIntOrMinusOne(String val) {
        try {
            // A failed parse and the text "-1" both give -1, so the two cannot be told apart.
            return Integer.parseInt(val);
        } catch (Exception e) {
            return -1;
        }
    }

    public static final List splitToList(String text, String delimiter) {
        List res = new ArrayList();
        try {
            if (!TextUtils.isEmpty(text) && delimiter != null) {
                // String.split takes a regular expression, so delimiters such as "." or "|" must
                // be escaped. Example: "a, ,b ," with "," gives ["a","b"].
                String[] parts = text.split(delimiter);
                if (parts != null) {
                    for (String s : parts) {
                        if (!isBlankString(s))
                            res.add(s.trim());
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return res;
    }

    /**
     * Reads text from local file system or from the web
     * depending on the actual settings file path.
     */
    public static String readSettingsFile(String fileName) {
        try {
            // Three kinds of path: an absolute path starting with / or \ is read from disk, an
            // http or https address is downloaded, and any other name is taken relative to the
            // media root. A missing file gives null, and so does a null name through the catch.
            if (fileName.startsWith("/") || fileName.startsWith("\\")) {
                File file = new File(fileName);
                if (file.isFile() && file.exists())
                    return readFileContent(new File(fileName).getAbsolutePath(), false);
                else
                    return null;
            } else if (fileName.toLowerCase().startsWith("http://") || fileName.toLowerCase().startsWith("https://")) {
                return fetchRemoteText(fileName);
            } else {
                File file = new File(getMediaRootPath(), fileName);
                if (file.isFile() && file.exists())
                    return readFileContent(new File(getMediaRootPath(), fileName).getAbsolutePath(), false);
                else
                    return null;
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return null;
    }

    /**
     * Returns the long value represented by the given string
     * or the default value if the string does not hold a valid long value
     */
    public static long parseLongOrDefault(String str, int def) {
        try {
            // The int default is widened to long; parse failures, including null, return it.
            return Long.parseLong(str);
        } catch (Exception e) {
        }
        return def;
    }

    public static void parseXmlSettings(Dictionary settings, String xmlText) {
        if (xmlText == "")
            return;
        try {
            org.w3c.dom.Node node = null;
            try {
                // Parsing starts at the first <, so text or stray bytes before the XML are
                // skipped. If there is no <, substring fails and the outer catch logs it.
                node = parseXml(xmlText.substring(xmlText.indexOf('<')));
            } catch (org.xml.sax.SAXException saxEx) {
                // Log the exception then continue.
                Logger2.logError(saxEx);
            } catch (IOException ioEx) {
                // Log the exception then continue.
                Logger2.logError(ioEx);
            }
            // After a failed parse the node is null; the call here then throws into the outer
            // catch, and settings is left unchanged.
            NodeList nodes = node.getChildNodes();
            collectXmlValues(settings, nodes, "");
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Gets the current time from NTP servers when called off the main thread with the
     * default activation server, otherwise the system time.
     *
     * @return current calendar object
     */
    public static Calendar getTrustedCalendar() {
        Calendar result = null;
        try {
            // NTP is tried only off the main thread and only when the activation server is the
            // default one; otherwise the device clock is returned.
            if (Looper.myLooper() != Looper.getMainLooper() && Endpoints.defaultServer.equalsIgnoreCase(ActivationClient.getServerUrl())) {
                NtpClient client = new NtpClient();
                // The three time servers are tried in turn, stopping at the first that answers, so
                // the call can block for up to about 15 seconds.
                if (client.requestTime("time1.google.com", 5*1000) || client.requestTime("pool.ntp.org", 5*1000) || client.requestTime("time.windows.com", 5*1000)) {
                    result = Calendar.getInstance();
                    // The NTP time is moved forward by the time elapsed since the sync, measured
                    // on the monotonic clock, so changes to the device clock do not affect it.
                    result.setTimeInMillis(client.getNtpTime() + SystemClock.elapsedRealtime() - client.getSyncElapsedRealtime());
                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        return result == null ? Calendar.getInstance() : result;
    }

    public static void collectXmlValues(Dictionary settings, NodeList nodes, String keyPrefix) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node e = nodes.item(i);
            NodeList children = e.getChildNodes();
            // Element names are joined to the prefix with no separator: <a><b>x</b><b>y</b></a>
            // stores key "ab" with values ["x","y"]. Attributes are ignored, and "ab" plus "c"
            // cannot be told apart from "a" plus "bc".
            if (e.getNodeType() == Node.ELEMENT_NODE) {
                if (children != null)
                    collectXmlValues(settings, children, keyPrefix + e.getNodeName());
            } else if (e.getNodeType() == Node.TEXT_NODE || e.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (e.getNodeValue() != null) {
                    String value = e.getNodeValue().trim();
                    // Whitespace-only text, such as indentation between elements, is skipped.
                    if (value.length() > 0) {
                        List values = (List) settings.get(keyPrefix);
                        if (values == null) {
                            values = new ArrayList();
                            settings.put(keyPrefix, values);
                        }
                        values.add(value);
                    }
                }
            }
        }
    }

    public static String getListItem(Dictionary ds, String key, int index) {
        if (ds != null) {
            List values = (List) ds.get(key);
            // A null dictionary, a missing key or an index past the end gives null.
            if (values != null && values.size() > index)
                return (String) values.get(index);
        }
        return null;
    }

    public static String getCustomerId(Context context) {
        try {
            // Reads the customer id from the named preferences file, giving an empty string when
            // it is not set or the read fails.
            return context.getSharedPreferences("NixSettings.xml", 4).getString("CustomerID", "");
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return "";
    }

    public static void putSystemSetting(Context context, String name, int value) {
        try {
            // Without write-settings permission nothing is written and nothing is logged.
            if (PermissionUtils.canWriteSettings(context))
                Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    public static String getValueOrDefault(Dictionary ds, String key, int index, String defVal) {
        String value = getListItem(ds, key, index);
        // Example: with no value at that key and index, "false" passed as the default is returned.
        return value != null ? value : defVal;
    }

    public static String getAppVersionName(Context context) {
        String result = "UNKNOWN";
        try {
            // Stays UNKNOWN if the package info cannot be read.
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception e2) {
            Logger2.logError(e2);
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Blank ids, or ids containing UNKNOWN, give Not Available.
            if (!isBlankString(androidId) && !androidId.contains("UNKNOWN"))
                return androidId;
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return "Not Available";
    }

    static String getWifiMacFromSystem(Context context) {
        try {
            String wifiMacAddress = null;
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                WifiInfo wifiInfo = manager.getConnectionInfo();
                if (wifiInfo != null)
                    wifiMacAddress = wifiInfo.getMacAddress();
                else
                    Logger2.logInfo("#GetMacAddressFromSystem WiFiInfo is null");
            } else
                Logger2.logInfo("#GetMacAddressFromSystem WifiManager is null");
            return wifiMacAddress;
        } catch (Throwable ex) {
            Logger2.logError(ex);
        }
        return null;
    }

    public static SurePreference createWarningPreference(final Context context) {
        SurePreference wrnPref = new SurePreference(context, context.getResources().getDrawable(DrawableIds.warningIcon));
        wrnPref.setTitle(context.getString(ResourceIds.warningTitle));
        wrnPref.setSummary(context.getString(ResourceIds.warningSummary));
        wrnPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // Returns false, so the preference's default click handling still runs after the
                // warning screen opens.
                context.startActivity(new Intent(context, WarningPreference.class));
                return false;
            }
        });

        return wrnPref;
    }

    public static String getBluetoothMac(Context context) {
        try {
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            String btaddr = bta.getAddress();
            // Blank values, UNKNOWN and the 02:00:00:00:00:00 value reported to ordinary apps fall
            // back to the secure settings lookup, as does any exception, such as a missing
            // adapter.
            if (!isBlankString(btaddr) && !btaddr.contains("UNKNOWN") && !btaddr.equals("02:00:00:00:00:00"))
                return btaddr.trim().toUpperCase();
            else {
                return getBluetoothAddressFromSettings(context);
            }

        } catch (Exception e) {
            Logger2.logError(e);
        }
        return getBluetoothAddressFromSettings(context);
    }

    public static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuffer text = new StringBuffer();

        try {
            String line = null;
            // Lines are joined without line breaks; a read error stops early and returns what was
            // read. The stream is not closed here.
            while ((line = rd.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
        }

        return text.toString();
    }

    public static String getBluetoothAddressFromSettings(Context context) {
        String address = "";
        // Only builds with system privileges read the key; everything else gets Not Available.
        if (BuildFlags.hasSystemPrivileges)
            address = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
        if (TextUtils.isEmpty(address))
            address = "Not Available";
        return address;
    }

    public static void setToolbarTitleAndIcon(Toolbar toolbar, String title, int iconId, boolean bFit) {
        try {
            // The title and icon go into static views of PreferenceActivityWithToolbar, so a
            // toolbar activity must have set them up.
            PreferenceActivityWithToolbar.titleView.setText(title);
            // The icon is set only when the settings store's package name contains none of the
            // three substrings and iconId is not -1. bFit scales the icon to the height of the
            // reference drawable.
            if (!ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock") && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox") && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surevideo") && iconId != -1) {
                if (bFit) {
                    Resources res = ImportExportSettings.settingsStore.getAppContext().getResources();
                    PreferenceActivityWithToolbar.navIcon.setImageDrawable(fitDrawableToSquare(res.getDrawable(iconId), res.getDrawable(DrawableIds.iconHeightRef).getIntrinsicHeight()));
                } else
                    PreferenceActivityWithToolbar.navIcon.setImageResource(iconId);
            }

        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static void goToHomeScreen(Context act) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK lets this start from a non-activity context; CLEAR_TOP and SINGLE_TOP bring
            // back an existing home task instead of stacking another.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("LaunchedManually", true);
            act.startActivity(i);
            Logger2.logInfo("Forcing home screen Utility");
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static String getEthernetMac(Context context) {
        Logger2.logEntering();
        Logger2.logInfo("Reading Ethernet mac");
        try {

            // On one device model the MAC is read from another app's preferences, with No Value
            // when the key is absent; a failure there falls through to the file.
            if (Build.MODEL.equals("samsung-printer-tablet")) {
                // On this model the ethernet MAC is kept by the pre-installed settings app
                try {
                    return context.createPackageContext("com.sec.android.ngen.app.settings", 0).getSharedPreferences("MAC_PREF", 0).getString("macAddress", "No Value");
                } catch (Exception ex) {
                    Logger2.logError(ex);
                }
            }
            Logger2.logInfo("Reading Ethernet mac: manufacturer is: " + Build.MANUFACTURER + " model is: " + Build.MODEL);
            File ethernetMacFile = new File("/sys/class/net/eth0/address");
            Logger2.logInfo("Looking out for Ethernet mac");
            if (ethernetMacFile.exists() && ethernetMacFile.isFile()) {
                Logger2.logInfo("Reading Ethernet mac: found file");
                // 17 bytes fit a colon-separated MAC. The bytes read are only logged: every path
                // past the model check returns an empty string.
                byte[] bytes = new byte[17];
                FileInputStream fis = new FileInputStream(ethernetMacFile);
                fis.read(bytes);
                fis.close();
                fis = null;
                Logger2.logInfo("Reading Ethernet mac: read file: " + new String(bytes));
                Logger2.logInfo("Read Ethernet mac: file with no data");
            } else {
                Logger2.logInfo("Look up failed for Ethernet mac");
            }
        } catch (Exception e) {
            Logger2.logInfo("Error in reading Ethernet mac");
            Logger2.logError(e);
        }

        Logger2.logInfo("Reading Ethernet mac: read file complete sending result: null");
        return "";
    }

    public static void sendSettingsAppliedBroadcast(Context context) {
        try {
            Intent broadcast = new Intent();
            broadcast.setAction("com.zallaren.suremdm.NixCommand");
            broadcast.setPackage("com.nix");
            // The package name is sent, not the label used by sendFailedLoginNotice.
            broadcast.putExtra("sent-by", context.getPackageName());
            broadcast.putExtra("command", "ApplySettingsCompleted");
            context.sendBroadcast(broadcast);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static boolean isSettingsOpened() {
        return settingsOpened;
    }

    public static String readStreamSafely(InputStream is, String source) {
        StringBuffer sb = new StringBuffer();
        try {
            // readStream already swallows IO errors; the catch here covers other throwables, and
            // partial text is still returned.
            sb.append(readStream(is));
        } catch (Throwable ex) {
            try {
                Logger2.logError(ex);
            } catch (Exception e) {
                Logger2.logError(e);
                return sb.toString();
            }
        }

        try {
            if (sb.length() <= 0)
                Logger2.logInfo("Removed rooting support");
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return sb.toString();
    }

    public static boolean isLicenseAgreementAccepted(AppPreferences appPreferences) {
        try {
            // The first found of these short-circuits to true: a settings file in /system, then
            // the vendor copy with the TransAct folder removed from the path regardless of case,
            // then the copy under the media root.
            File systemSettingsFile = new File("/system/SureLock.settings");
            if (systemSettingsFile.exists())
                return true;

            if (OemSettingsLoader.getSettings() != null && OemSettingsLoader.getSettings().vendorInfo != null) {
                String oemDir = OemSettingsLoader.getSettings().vendorInfo.path;
                File file = new File("/system/vendor/etc" + oemDir.replaceAll("(?i)/TransAct", "") + ImportExportSettings.settingsFileName);
                if (file.exists())
                    return true;
                file = new File(getMediaRootPath() + oemDir + ImportExportSettings.settingsFileName);
                if (file.exists())
                    return true;
            }
        } catch (Throwable ex) {
            Logger2.logError(ex);
        }

        String rawSettings = "";
        if (appPreferences != null) {
            // Otherwise the auto-import settings file is read; blank or missing text gives false.
            rawSettings = readSettingsFile(appPreferences.getAutoImportFilePath(ImportExportSettings.settingsFileName));

            if (isBlankString(rawSettings)) {
                return false;
            }

            try {
                Node firstChild;
                firstChild = parseXml(rawSettings.substring(rawSettings.indexOf('<'))).getFirstChild();
                if (firstChild != null) {
                    // A leading node that is not an element, such as a comment, is skipped once;
                    // if the next sibling is null, the NullPointerException is caught and the
                    // result is false.
                    if (firstChild.getNodeName() != null && firstChild.getNodeType() != Node.ELEMENT_NODE)
                        firstChild = firstChild.getNextSibling();
                    if (firstChild.getNodeName() != null && (firstChild.getNodeName().equalsIgnoreCase("surelock") || firstChild.getNodeName().equalsIgnoreCase("surefox") || firstChild.getNodeName().equalsIgnoreCase("SureVideoPlayerSettings"))) {
                        NamedNodeMap nodemapAttr = firstChild.getAttributes();
                        if (nodemapAttr != null) {
                            // The attribute is looked up first as platform, then as Platform.
                            org.w3c.dom.Node platformNode = nodemapAttr.getNamedItem("platform") == null ? nodemapAttr.getNamedItem("Platform") : nodemapAttr.getNamedItem("platform");
                            if (platformNode != null && platformNode.getNodeValue() != null && platformNode.getNodeValue().equalsIgnoreCase("ANDROID")) {
                                org.w3c.dom.Node acptlicagmtNode = nodemapAttr.getNamedItem("acptlicagmt");
                                if (acptlicagmtNode != null) {
                                    String acceptLicenseAgreement = (String) (acptlicagmtNode.getNodeValue());
                                    // Example: a root with platform="android" and
                                    // acptlicagmt="TRUE" returns true; a missing attribute,
                                    // another platform or another root name falls through to
                                    // false.
                                    if (!isBlankString(acceptLicenseAgreement)) {
                                        return Boolean.parseBoolean(acceptLicenseAgreement);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logError(e);
            }
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Permissions recognized as media permissions return true without a system check.
        if (PermissionUtils2.isMediaPermission(permission)) {
            // media permissions are treated as granted
            return true;
        }

        // An empty or null permission name gives false.
        return !isEmptyString(permission) && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String readFileText(String path) {
        try {
            File f = new File(path);
            // A missing file or a failed read gives an empty string, and the stream is closed in
            // every case.
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(path);
                try {
                    return readStreamSafely(fis, path);
                } finally {
                    closeQuietly(fis);
                }
            }
        } catch (Throwable th) {
            Logger2.logError(th);
        }

        return "";
    }

    public static int calculateSampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        // Example: an 1100 by 100 image requested at 1000 by 1000 gives height ratio 0 and width
        // ratio 1, so 0 is returned, which the decoder treats as 1.
        if (outHeight > height || outWidth > width) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) outHeight / (float) height);
            final int widthRatio = Math.round((float) outWidth / (float) width);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            sample = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return sample;
    }

    /**
     * Permission check for all permissions given.
     *
     * @param context Application context.
     * @return Will return true or false.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        boolean hasAllPermissions = true;
        // Every permission is checked even after a failure; an empty array gives true.
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
            }
        }

        return hasAllPermissions;
    }

    /**
     * Get IMEI number.
     *
     * @return IMEI number
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager telManager;
            telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs phone-state permission and is refused to ordinary apps on recent
            // releases; the SecurityException lands in the catch and gives Not Available.
            String result = telManager.getDeviceId();
            // The raw value is cached before any checks, even when it is null or invalid.
            cachedDeviceId = result;
            if (result != null && !result.contains("UNKNOWN") && !AppHelper.isBlankString(result)) {
                try {
                    // check if the correct IMEI is being fetched
                    if (Integer.parseInt(result) == 0) {
                        result = "Not Available";
                    } else {
                        result = result.trim().toUpperCase();
                    }
                } catch (NumberFormatException nfex) {
                    result = result.trim().toUpperCase();
                }
                return result;
            } else {
                return "Not Available";
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return "Not Available";
    }

    public static boolean canDrawOverlays(Context context) {
        try {
            return Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError ome) {
            // Settings.canDrawOverlays exists from API 23; on older releases the missing method
            // throws NoSuchMethodError and the app-op check is used.
            return canDrawOverlayLegacy(context);
        }
    }

    public static void scrollToPreferenceKey(ListView lv, PreferenceScreen ps, Intent intent) {
        try {
            // Only a non-empty key extra starts the search. A key with no matching preference
            // throws on getTitle, which shows the error toast.
            String targetKey = intent.getStringExtra("key");
            if (!AppHelper.isEmptyString(targetKey)) {
                Preference targetPreference = ps.findPreference(targetKey);
                int targetPosition = -1;
                // Plain titles are painted with a colour span and the adapter is rebound so the
                // change shows. An already spanned title is left alone, the position stays -1 and
                // no scroll happens.
                if (!(targetPreference.getTitle() instanceof SpannableString) && !(targetPreference.getTitle() instanceof SpannableStringBuilder)) {
                    String s = (String) targetPreference.getTitle();
                    SpannableString text = new SpannableString(s);
                    final ForegroundColorSpan fcs = new ForegroundColorSpan(-4096);
                    text.setSpan(fcs, 0, text.length(), 0);
                    targetPreference.setTitle(text);
                    lv.setAdapter(ps.getRootAdapter());
                    for (int i = 0; i < ps.getRootAdapter().getCount(); i++) {
                        if (targetKey.equals(((Preference) ps.getRootAdapter().getItem(i)).getKey())) {
                            targetPosition = i;
                            break;
                        }
                    }
                }
                if (targetPosition != -1)
                    AppHelper.scrollToPosition(lv, targetPosition);
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
            Toast.makeText(ImportExportSettings.settingsStore.getAppContext(), ResourceIds.highlightSettingError, 3000).show();
        }
    }

    public static String getImeiForSlot(Context context) {
        try {
            TelephonyManager telManager;
            telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String result = null;

            // From API 23 slot 0 is read; older releases have only the single-id call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                result = telManager.getDeviceId(0);
            else
                result = telManager.getDeviceId();

            if (isEmptyString(cachedDeviceId))
                cachedDeviceId = telManager.getDeviceId();
            // When slot 0 matches the id getImei cached, slot 1 is read instead, and a second
            // match gives Not Available. Before API 23 both reads return the same id, so a match
            // there always ends as Not Available.
            if (cachedDeviceId.equals(result)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    result = telManager.getDeviceId(1);
                else
                    result = telManager.getDeviceId();
                if (cachedDeviceId.equals(result))
                    return "Not Available";
            }
            // Same clean-up as getImei: all-zero ids become Not Available, others are trimmed and
            // upper-cased.
            if (result != null && !result.contains("UNKNOWN") && !AppHelper.isBlankString(result)) {
                try {
                    // check if the correct IMEI is being fetched
                    if (Integer.parseInt(result) == 0) {
                        result = "Not Available";
                    } else {
                        result = result.trim().toUpperCase();
                    }
                } catch (NumberFormatException nfex) {
                    result = result.trim().toUpperCase();
                }
            } else {
                result = "Not Available";
            }
            return result;
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return "Not Available";
    }

    public static boolean canDrawOverlayLegacy(Context context) {
        try {
            AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // 24 is the app op for drawing over other apps
            int mode = (Integer) AppOpsManager.class.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class}).invoke(mgr, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
            // 0 is AppOpsManager.MODE_ALLOWED; if the reflective call fails, the result falls back
            // to whether the manifest permission is granted.
            return mode == 0;
        } catch (Exception e) {
            // Ignore
        }
        return hasPermission(ImportExportSettings.settingsStore.getAppContext(), "android.permission.SYSTEM_ALERT_WINDOW");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            boolean ret = false;

            try {
                // Any lookup failure is logged as a warning and returns false.
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                ret = true;
            } catch (Exception e) {
                Logger2.logWarning(packageName + " : " + e.getMessage());
            }

            return ret;
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return false;
    }

    public static String getSubscriberId2(Context context) {
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String result = telManager.getSubscriberId();

            // Same clean-up as getImei: blank or UNKNOWN values and all-zero ids give Not
            // Available.
            if (!isBlankString(result) && !result.contains("UNKNOWN")) {
                try {
                    // check if the correct subscriberId is being fetched
                    if (Integer.parseInt(result) == 0) {
                        result = "Not Available";
                    } else {
                        result = result.trim().toUpperCase();
                    }
                } catch (NumberFormatException nfex) {
                    result = result.trim().toUpperCase();
                }
            } else {
                result = "Not Available";
            }

            return result;
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return "Not Available";
    }

    public static boolean canScheduleExactAlarms() {
        // Builds with system privileges skip the permission check.
        return BuildFlags.hasSystemPrivileges || PermissionUtils.canScheduleAlarms();
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            PackageManager mgr = ctx.getPackageManager();
            // Only NameNotFoundException is caught; other exceptions reach the caller.
            mgr.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static String getSerialNumber(Context context) {
        try {
            String result;
            // From API 26 Build.getSerial is used, which needs phone-state permission; a
            // SecurityException lands in the catch and gives Not Available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                result = Build.getSerial();
            else
                result = Build.SERIAL;

            if (!isBlankString(result) && !result.contains("UNKNOWN"))
                return result;
            else {
                return "Not Available";
            }

        } catch (Exception e) {
            Logger2.logError(e);
        }
        return "Not Available";
    }

    public static void checkActivationServer(final ActivationClient.ResultCallback2 rc) {
        // The check runs on a new thread, and rc.onResult is called on that thread, so a callback
        // that touches views has to post to the main thread.
        Thread t = new Thread() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    Logger2.logInfo("checkActivationServer 1");
                    String server = ActivationClient.getServerUrl();
                    if (server.endsWith("/"))
                        server = server.substring(0, server.lastIndexOf("/"));

                    Logger2.logInfo("checkActivationServer 2");
                    URL url = new URL(server);
                    // The cast accepts only https addresses; a plain http server throws here and
                    // the result is false.
                    HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
                    urlc.setRequestProperty("User-Agent", "Android Application");
                    urlc.setRequestProperty("Connection", "close");
                    urlc.setConnectTimeout(20000);
                    Logger2.logInfo("checkActivationServer 3");
                    urlc.connect();
                    Logger2.logInfo("checkActivationServer 4");
                    // Only status 200 counts as reachable; redirects and errors give false.
                    if (urlc.getResponseCode() == 200)
                        result = true;
                    Logger2.logInfo("checkActivationServer 5");
                } catch (Throwable th) {
                    Logger2.logError(th);
                    Logger2.logInfo("checkActivationServer 6");
                }

                Logger2.logInfo("checkActivationServer 7" + result);
                // Pending log lines are flushed before the callback runs.
                Logger2.flushPending();
                rc.onResult(result);
            }
        };

        t.start();
    }

    public static boolean isAnyPackageInstalled(Context context, String[] apps) {
        boolean found = false;
        // Stops at the first installed package; an empty array gives false.
        for (String packageName : apps) {
            if (isAppInstalled(context, packageName)) {
                return true;
            }
        }
        return found;
    }

    public static String readSystemSettings() {
        return readFileText("/system/" + ImportExportSettings.settingsFileName);
    }

    public static boolean isSignedByTrustedKey(Context context, String packageName) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // A match on any one of the package's signatures is enough. The hash is also printed
            // to standard output.
            for (Signature sig : signatures) {
                String signatureHashCode = String.valueOf(sig.hashCode());
                System.out.print(signatureHashCode);
                if (trustedSignatureHashes.contains(signatureHashCode))
                    return true;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    public static boolean isComponentEnabled(Context context, Class visibleActivity) {
        PackageManager pm = context.getPackageManager();
        // Only the explicit enabled state counts; a component left in its manifest default state
        // returns false.
        return pm.getComponentEnabledSetting(new ComponentName(context, visibleActivity)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static String readFileContent(String path, boolean trimLines) {
        String content = "";
        File f = null;
        BufferedReader in = null;
        try {
            f = new File(path);
            StringBuilder sb = new StringBuilder();
            if (f.exists() && f.isFile()) {
                in = new BufferedReader(new FileReader(f), 8 * 1024);
                String line = null;
                while ((line = in.readLine()) != null) {
                    // Example: lines "a " and "b" give "ab" when trimLines is true and "a \nb\n"
                    // when false. A missing file gives an empty string.
                    line = trimLines ? line.trim() : line + '\n';
                    sb.append(line);
                }

                in.close();
                in = null;

                f = null;
                content = sb.toString();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            closeQuietly(in);
        }
        return content;
    }

    /** Closes the stream. */
    public static final void closeQuietly(Closeable c) {
        // A null argument is allowed. Close errors are logged at info level and never thrown.
        try {
            if (c != null) {
                c.close();
            }
            c = null;
        } catch (Exception e) {
            Logger2.logInfo(e.getLocalizedMessage());
        }
    }

    public static boolean endsWithAny(String str, String[] a) {
        for (String s : a) {
            // The match is case-sensitive and needs a non-null string and array.
            if (str.endsWith(s))
                return true;
        }
        return false;
    }

    public static boolean bindEnterpriseAgentService() {
        try {

            Intent intent;
            intent = new Intent("com.zallaren.enterpriseagent");
            intent.setPackage("com.zallaren.surevideo");
            PackageManager packageMgr = ImportExportSettings.settingsStore.getAppContext().getPackageManager();
            // The first matching service is bound by explicit class, even when several match. With
            // no match, the bind uses only the action and package.
            List<ResolveInfo> matches = packageMgr.queryIntentServices(intent, 0);
            if (matches == null || matches.size() <= 0) {
                Logger2.logInfo("#initService  unable to find enterpriseAgent service will try to connect using action");
            } else {
                if (matches.size() > 1) {
                    Logger2.logInfo("#initService  Mutiple EnterpriseAgents found unable to decide which one to use");
                }
                ResolveInfo resolveInfo = matches.get(0);
                if (resolveInfo != null) {
                    ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                    intent.setClassName(serviceInfo.packageName, serviceInfo.name.toString());
                }
            }
            // The result is whatever bindService reports, or false when an exception is thrown
            // before binding.
            return ImportExportSettings.settingsStore.getAppContext().bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        return false;
    }

    public static String getBestMacAddress(Context context) {
        try {
            // Order of attempts: the wlan file or manager reading, which may itself fall back to
            // Ethernet; the WifiManager connection info; the wlan0 interface and then eth0.
            // Placeholder values such as 02:00:00:00:00:00 are skipped, and an empty string means
            // none worked.
            String result = getWifiMacAddress(context);
            if (!isEmptyString(result) && !result.contains("UNKNOWN") && !result.equals("02:00:00:00:00:00") && !result.equals("00:00:00:00:00:00"))
                return result;
            String result2 = getWifiMacFromSystem(context);
            if (!isBlankString(result2)) {
                if (!result2.contains("UNKNOWN") && !result2.equals("02:00:00:00:00:00") && !result2.equals("00:00:00:00:00:00"))
                    return result2.trim().toUpperCase();
            }
            String result3 = getMacAddress2("wlan0");
            if (isEmptyString(result3) || result3.contains("UNKNOWN") || result3.equals("00:00:00:00:00:00"))
                result3 = getMacAddress2("eth0");
            if (!isBlankString(result3))
                return result3.trim().toUpperCase();

            return "";
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logInfo("WiFi not found trying ethernet now(ex)");
        // Reached only after an exception in the steps above.
        return getEthernetMac(context);
    }

    public static boolean hasGoogleAccount(Context context) {
        try {
            AccountManager mAccountManager = AccountManager.get(context);
            Account[] accounts = mAccountManager.getAccountsByType("com.google");
            // True only when Play services are available and at least one account of the Google
            // type is visible to this app.
            if (isGooglePlayServicesAvailable2(context)) {
                if (accounts != null && accounts.length > 0) {
                    return true ;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public static boolean isFirstInstall(Context context) {
        boolean result = false;
        try {
            long firstInstallTimestamp = context.getPackageManager().getPackageInfo(ExceptionHandlerApplication.getAppContext().getPackageName(), 0).firstInstallTime;
            long lastUpdateTimestamp = context.getPackageManager().getPackageInfo(ExceptionHandlerApplication.getAppContext().getPackageName(), 0).lastUpdateTime;
            // Equal times mean the app has not been updated since it was installed.
            result = (firstInstallTimestamp == lastUpdateTimestamp);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    private static String getWifiMacAddress(Context context) {
        try {
            String result2 = null;
            // API 21 and below use WifiManager; later releases read the wlan0 address file.
            if (Build.VERSION.SDK_INT <= 21) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                result2 = wifiManager.getConnectionInfo().getMacAddress();
            } else {
                result2 = readWlanMacAddress();
            }
            // result2 can be null for undefined reasons, handle that case.
            Logger2.logInfo("result:" + result2);
            // Blank, UNKNOWN or all-zero values fall back to the Ethernet lookup.
            if (isBlankString(result2) || result2.contains("UNKNOWN") || result2.equals("00:00:00:00:00:00")) {
                Logger2.logInfo("WiFi not found trying Ethernet mac now");
                return getEthernetMac(context);
            }

            return result2.trim().toUpperCase();
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logInfo("WiFi not found trying ethernet now(ex)");
        return getEthernetMac(context);
    }

    public static boolean isLegacyAndroid() {
        // True only for read-only builds targeting API 29 or lower; getMediaRootPath then uses the
        // legacy root.
        return BuildFlags.readOnlyMode && PermissionUtils2.getTargetSdkVersion(ExceptionHandlerApplication.getAppContext()) <= 29;
    }

    public static void initLogger(AppPreferences appPreferences) {
        if(appPreferences != null){
            // The directory is set first because getLogFilePath, evaluated for the configure call,
            // reads it from the preferences.
            Logger2.logDirectory = appPreferences.getLogDirectory();
            Logger2.configure(appPreferences.isLogEnabled(), appPreferences.isLogEnabled(),
                    appPreferences.getLogBufferLength(), appPreferences.getMaxLogSizeKb(), getLogFilePath(appPreferences),appPreferences.getAppContext().getPackageName());
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) ExceptionHandlerApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        String text2 = "";
        // The clip label is empty; only the text matters to apps that paste it.
        myClip = ClipData.newPlainText(text2, text);
        myClipboard.setPrimaryClip(myClip);
    }

    /**
     * Returns true if can import at the given time provided
     */
    public static boolean isWithinImportSchedule(boolean scheduleImport, int scheduleFrom, int scheduleTill) {
        Logger2.logEntering();
        try {
            if (!scheduleImport)
                return true;

            Logger2.logInfo("Schedue import set for, Start: " + scheduleFrom + " End :" + scheduleTill);
            Calendar cal = Calendar.getInstance();
            // Times are HHMM numbers: 14:05 becomes 1405.
            int currentTime = cal.get(Calendar.HOUR_OF_DAY) * 100 + cal.get(Calendar.MINUTE);
            // The window includes the start and excludes the end: 900 to 1700 accepts 1405 but not
            // 1700. A window crossing midnight, such as 2200 to 600, accepts 2330 and 0500. Equal
            // start and end accept nothing; errors allow the import.
            if (scheduleFrom <= currentTime && scheduleTill > currentTime)
                return true;
            else if(scheduleFrom>scheduleTill && (scheduleFrom <= currentTime || scheduleTill > currentTime))
                return true;
            else
                return false;
        } catch (Exception e) {
            Logger2.logError(e);
        } finally {
            Logger2.logExiting();
        }

        return true;
    }

    public static void startLogCollection(Context context) {
        // File and buffered logging are both turned on with 8192 for both size settings, using the
        // name from getLogFileName, which is empty without storage permission.
        Logger2.configure(true, true, 8192, 8192, getLogFileName(context),context.getPackageName());
    }

    public interface CheckedListener {
        void onCheckChanged(DialogInterface dialog, int whichButton, boolean isChecked);
    }

    /**
     * Used by showPrivacyDialog: onConfirm runs after accept, onCancel after cancel, each once the
     * dialog is dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

}
