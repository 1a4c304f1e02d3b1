/*
 * Decides whether the app may run with a license key and caches the outcome in trialFlag, where
 * true means a key passed verification. checkKeys is the main entry point. It verifies the stored
 * license and renew keys through verifyKeyPair, or it scans several directories for license or
 * renew files and tries each file's first line as a key. A verified key reaches checkGracePeriod,
 * which compares its expiry with a date and sets the expired and grace flags in SureVideoSettings.
 * Subscription keys are rechecked on background threads against the activation server or a
 * server-supplied date. When the outcome changes, the service trial timer is toggled and the main
 * activity handler is sent message 6. trialFlag, currentKey, lastExpiryDate and lastCheckCalendar
 * are static and shared by these paths, including the background threads.
 */
package app.license;

import app.overlay.drag.OverlayImageDetails;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;

import app.media.SureVideoSettings;
import app.permission.BuildFlags;
import app.permission.StoragePaths;
import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.KeyVerifier;
import app.settings.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class LicenseManager {

    public static String modifySystemPermission = "configure_modify_system_permission";
    public static String displayOverOtherAppsPermission = "display_over_other_apps_permission";
    /**
     * Day of the last full check in checkKeys. A cached result for a subscription key is reused
     * only while the current year and day of year still match it.
     */
    private static Calendar lastCheckCalendar = Calendar.getInstance();
    /**
     * Expiry of the last key that finished verifyKeyPair with error code 0 or 1069.
     * checkGracePeriod uses it to judge expiries that come from renew files.
     */
    private static KeyVerifier.ExpiryDate lastExpiryDate;

    public static final String[] URL_PREFIXES = new String[] {"http://", "https://", "file:///"};
    public static final ArrayList pendingFiles = new ArrayList();
    public static final ArrayList<OverlayImageDetails> scheduledItems = new ArrayList<>();
    public static final ArrayList playlistQueue = new ArrayList();
    public static final ArrayList activeItems = new ArrayList();
    /**
     * Cached outcome of the key checks. Null forces a full check in checkKeys, true means a key or
     * license file passed, and false means none did. checkKeys returns the negation.
     */
    private static Boolean trialFlag = null;
    /**
     * Last KeyResult from verification. The grace-period and server-date checks read it and set
     * its errorCode to 1103 or 1069 on failure.
     */
    public static KeyVerifier.KeyResult currentKey = null;
    public static final int accentColor = Color.rgb(0xFF, 0x8C, 0x00);
    public static final String wallpaperPath = AppHelper.getFilesDir() + "/surevideo_wallpaper.png";
    public static final String thumbnailPath = AppHelper.getFilesDir() + "/surevideo_thumbnail_icon.png";


    public static boolean isKeyChecked = false;
    public static int retryCount = 0;
    protected static final String[] allowedPackages = new String[] {"com.nix", "com.nix.transact"};
    public static boolean isRenewing = false;
    public static long lastCheckTime = 0L;
    public static Toast statusToast = null;

    // File name filters for the license and renew files.
    private static FileFilter licFileFilter = new FileFilter() {
        // Passes only regular files whose lower-cased name equals the license file name. The
        // ".lic" suffix test in scanDirForKey therefore holds for everything this filter lets
        // through.
        public boolean accept(File f) {
            return f.isFile() &&
                    f.getName().toLowerCase(Locale.getDefault()).equals("42gears_surevideo.lic");
        }
    };

    private static FileFilter renewFileFilter = new FileFilter() {
        public boolean accept(File f) {
            return f.isFile() &&
                    f.getName().toLowerCase().equals("42gears_surevideo_renew.lic");
        }
    };

    public static void init(Context ctx) {
    }

    /**
     * Returns whether a cryptographically verified key may be used. It also stores the key in
     * currentKey and updates the expired and grace flags. ignoreGracePeriod disables the early
     * acceptance of reserved keys and the server recheck. sourceIsFile is true when a renew key
     * took part in verification.
     */
    private static boolean checkGracePeriod(KeyVerifier.KeyResult key, boolean ignoreGracePeriod, boolean sourceIsFile) {
        Logger2.logInfo("verykey: 6 GracePeriod Check :" + key.reserved + " ignoreGracePeriod :" + ignoreGracePeriod);
        // Subscription keys are compared with the current date; other key types are compared with
        // a fixed parsed date.
        boolean isKeyExpired = AppHelper.isPastExpiry(key.getExpiry(), (key.getType() != null && key.getType() == KeyVerifier.KeyType.SUBSCRIPTION) ? Calendar.getInstance() : AppHelper.parseDate("15/01/2026"));
        Logger2.logInfo("verykey: 6.1 GracePeriod Check :" + isKeyExpired);
        SureVideoSettings.getInstance().setGracePeriodOn(false);//reset so it can be set below if there's a grace period
        currentKey = key;
        // Set when no further activation server recheck is wanted below.
        boolean skipRecheck = ignoreGracePeriod;
        if (key.getType() == KeyVerifier.KeyType.SUBSCRIPTION) {
            // Applies only to a renew-key verification after an earlier key has recorded
            // lastExpiryDate. When AppHelper.isOnOrAfter(lastExpiryDate, key.expiry) is false, the
            // new expiry is logged as earlier than the old one.
            if (sourceIsFile && lastExpiryDate != null && key.expiry != null && !AppHelper.isOnOrAfter(lastExpiryDate, key.expiry)) {
                Logger2.logInfo("verykey: new expiry date is less than old expiry date.");
                // A reserved key is still accepted when grace checks are allowed; otherwise the
                // key fails with error code 1103.
                if (!ignoreGracePeriod && currentKey.reserved) {
                    return true;
                }
                currentKey.errorCode = 1103;
                return false;
            }
            //For the subscription keys we must check the server date once a day for expiry date check.
            if (isUiThread()) {
                new Thread() {
                    public void run() {
                        if (currentKey != null) {
                            // An expired reserved key first asks the activation server. On success
                            // it forces a server-date check, because activationOnly is true. Any
                            // other key goes through the daily check, which acts only when the
                            // server's day differs from the local one.
                            if (isKeyExpired && !ignoreGracePeriod && currentKey.reserved) {
                                AppHelper.checkActivationServer(new ActivationClient.ResultCallback2() {
                                    public void onResult(boolean success) {
                                        if (success) {
                                            checkServerDate(true);
                                        }
                                    }
                                });
                            } else {
                                checkServerDateDaily();
                            }
                        }
                    }
                }.start();
                skipRecheck = true;
            }
        }

        if (isKeyExpired) {
            // Reserved keys are accepted at once while expired, and the real decision is left to
            // the asynchronous recheck.
            if (!ignoreGracePeriod && key.reserved) {
                if (!skipRecheck) {
                    // check with activation server asynchronously
                    recheckKeyInfo();
                }
                return true;
            } else if (scanDirForKey(BuildFlags.useInternalStorage ? new File(AppHelper.getFilesDir()) : Environment.getExternalStorageDirectory())) {
                Logger2.logInfo("isTrialVersion : 5");
                trialFlag = true;
                return true;
            } else if (scanDirForKey(new File("/system/"))) {
                Logger2.logInfo("isKeyExpired : 51");
                trialFlag = true;
                return true;
            }


            // No file key was found, so the key is marked expired with error code 1069 before the
            // grace decision.
            currentKey.errorCode = 1069;
            Logger2.logInfo("verykey: 7");
            SureVideoSettings.getInstance().setExpiredKey(true);
            Logger2.logInfo("verykey: 8 Allow using activated version based on gracePeriod" + key.reserved);
            // A true result from AppHelper.isGraceExpired with grace value 1 is treated as still
            // inside the grace period.
            boolean isInGracePeriod = AppHelper.isGraceExpired(key, 1, (key.getType() != null && key.getType() == KeyVerifier.KeyType.SUBSCRIPTION) ? Calendar.getInstance() : AppHelper.parseDate("15/01/2026"));
            if (isInGracePeriod) {
                Logger2.logInfo("verykey: 9");
                SureVideoSettings.getInstance().setGracePeriodOn(true); // this means grace period is still valid
                Logger2.logInfo("verykey: 10 grace: " + true );
                Logger2.logExiting();
                return true;

            } else {
                Logger2.logInfo("verykey: 11");
                SureVideoSettings.getInstance().setGracePeriodOn(false);
                Logger2.logInfo("verykey: 12");
                return false;
            }


        } else {
            // A key that is not expired clears both flags and resets the stored expired build date
            // to -1.
            Logger2.logInfo("verykey: 13");
            SureVideoSettings.getInstance().setExpiredKey(false);
            SureVideoSettings.getInstance().setGracePeriodOn(false);

            AppPreferences.setExpiredBuildDate(-1L);
            Logger2.logInfo("verykey: return true");
            Logger2.logExiting();
            return true;
        }
    }

    // Check key (without renew)
    private static boolean verifyKey(String licKey) {
        // An empty renew key makes checkGracePeriod treat the key as not coming from a renew file.
        return verifyKeyPair(licKey, "");
    }

    // Check key AND renew key.
    private static boolean verifyKeyPair(String licKey, String renewKey) {
        try {
            Logger2.logEntering();
            Logger2.logInfo("verykey: 1");
            // The first pass has no device identifier. A key that is valid but not yet verified is
            // checked again with the identifier of the type the first result names. Only that
            // second pass can reach checkGracePeriod.
            KeyVerifier.KeyResult keyResult = KeyVerifier.verify(licKey, renewKey, null, 4);
            Logger2.logInfo("verykey: 2");
            if (keyResult != null && keyResult.isValid() && !keyResult.isVerified()) {

                Logger2.logInfo("verykey: 3");
                keyResult = KeyVerifier.verify(licKey, renewKey, PlaybackHelper.getDeviceIdentifier(keyResult.getDeviceIdType()), 4);
                Logger2.logInfo("verykey: 4");
                if (keyResult.isValid() && keyResult.isVerified()) {
                    Logger2.logInfo("verykey: 5");
                    // The third argument is true only when a renew key is present, which enables
                    // the expiry comparison against lastExpiryDate.
                    return checkGracePeriod(keyResult, ignoreGracePeriodCheck(), !AppHelper.isEmptyString(renewKey));
                } else {
                    Logger2.logInfo("verykey: 14");
                    // A key that fails the device-bound pass is cleared from the stored settings.
                    SureVideoSettings.getInstance().resetLicenseKey("");
                    Logger2.logInfo("verykey: 15");
                    currentKey = keyResult;
                    Logger2.logInfo("verykey: 16");
                }
            } else {
                Logger2.logInfo("verykey: 17");
                currentKey = keyResult;
                Logger2.logInfo("verykey: 18");
            }
            if (currentKey != null) {
                Logger2.logWarning(currentKey.toString());
            }
            Logger2.logInfo("verykey: 19");
            Logger2.logExiting();
            return false;

        } catch (Exception e) {
            Logger2.logError(e);
            return false;
        }
        finally {
            // The finally block runs on every exit, including exceptions. Only an accepted key
            // (code 0) or one that is expired but may be in grace (code 1069) updates the
            // remembered expiry.
            if (currentKey != null && (currentKey.errorCode == 1069 || currentKey.errorCode == 0) && currentKey.expiry != null) {
                lastExpiryDate = currentKey.expiry;
            }
        }
    }

    /**
     * Same expiry and grace decision as checkGracePeriod, but against the server calendar. The
     * error code is written to currentKey, which is the key every caller passes in. Returns true
     * when the key is not expired or is still inside the grace period.
     */
    private static boolean verifyUsingServerDate(KeyVerifier.KeyResult keyResult, Calendar serverDate) {
        if (AppHelper.isPastExpiry(keyResult.getExpiry(), serverDate)) {
            Logger2.logInfo("verifyKeyUsingServerDate: 7");
            SureVideoSettings.getInstance().setExpiredKey(true);
            Logger2.logInfo("verifyKeyUsingServerDate: 8");
            currentKey.errorCode = 1069;
            Logger2.logInfo("verifyKeyUsingServerDate: 9");
            if (!AppHelper.isInGracePeriod(keyResult.getExpiry(), 1, serverDate)) {
                Logger2.logInfo("verifyKeyUsingServerDate: 11");
                SureVideoSettings.getInstance().setGracePeriodOn(false);
                Logger2.logInfo("verifyKeyUsingServerDate: 12");
                return false;
            } else {
                Logger2.logInfo("verifyKeyUsingServerDate: 10");
                SureVideoSettings.getInstance().setGracePeriodOn(true);
                Logger2.logInfo("verifyKeyUsingServerDate: grace : " + true);
            }
        } else {
            Logger2.logInfo("verykey: 13");
            SureVideoSettings.getInstance().setExpiredKey(false);
            SureVideoSettings.getInstance().setGracePeriodOn(false);
            Logger2.logInfo("verykey: return true");
        }
        Logger2.logExiting();
        return true;
    }

    /**
     * A null or blank text yields false. Otherwise the trimmed text is verified as a license key
     * without a renew key, and stored as the license key only on success. Exceptions are logged
     * and give false.
     */
    private static boolean validateLicenseFile(String licFileText) {
        try {
            if (!AppHelper.isBlankString(licFileText)) {
                Logger2.logInfo("filevalidate : 11");
                licFileText = licFileText.trim();
                Logger2.logInfo("filevalidate : 12");
                if (verifyKey(licFileText)) {
                    Logger2.logInfo("filevalidate : 13");
                    SureVideoSettings.getInstance().setLicenseKey(licFileText);
                    Logger2.logInfo("filevalidate : " + true);
                    Logger2.logExiting();
                    return true;
                }
                Logger2.logInfo("filevalidate : 14");
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        Logger2.logInfo("filevalidate : false");
        Logger2.logExiting();
        return false;
    }

    static void checkServerDateDaily() {
        // The "daily" limit lives in checkServerDate(false), which recomputes only when the server
        // and local day of year differ.
        checkDateOnce();
    }

    public static List getKeyList() {
        return pendingFiles;
    }

    /**
     * Prefers the app files dir when the named file exists there; otherwise falls back to the
     * shared storage base dir.
     */
    private static String findLicenseDir(String licFile) {
        File file = new File(AppHelper.getFilesDir() + "/" + licFile);
        if(file.exists()){
            return AppHelper.getFilesDir();
        }
        return StoragePaths.getBaseDir();
    }

    public static String getLicenseDir() {
        return findLicenseDir("42gears_surevideo.lic");
    }

    private static String getRenewLicenseDir() {
        return findLicenseDir("42gears_surevideo_renew.lic");
    }

    /**
     * True when the settings mark a trial licence or an expired key. In either case
     * checkGracePeriod gets no early reserved-key acceptance and starts no recheck.
     */
    public static boolean ignoreGracePeriodCheck() {
        boolean isLicence = SureVideoSettings.getInstance().isTrialLicence();
        boolean isExpiredKey = SureVideoSettings.getInstance().isExpiredKey();
        Logger2.logInfo("ignoreGracePeriodCheck isTrialLicesnce: " + isLicence + " expiredKey: " + isExpiredKey);
        return isLicence || isExpiredKey;
    }

    /**
     * Synchronized on the class together with checkKeys. The result is true when no key was
     * accepted.
     */
    public static final synchronized boolean isKeyValidNow() {
        return checkKeys(SureVideoSettings.getInstance().
                getLicenseKey(), SureVideoSettings.getInstance().getRenewKey());
    }

    public static final boolean setKeyAndCheck(String licKey) {
        // A non-blank key is stored and the cache is cleared, forcing a full check. A blank key
        // leaves both alone, so a cached result may be returned.
        if (!AppHelper.isBlankString(licKey)) {
            SureVideoSettings.getInstance().setLicenseKey(licKey);
            resetKeyState();
        }
        return isKeyValidNow();
    }

    /**
     * The store's isPathValid: stores the key an activation answer carries and checks it through
     * setKeyAndCheck. True means the key is refused.
     */
    public static boolean checkDate(String licKey) {
        return setKeyAndCheck(licKey);
    }

    /**
     * Returns true when no key or license file is accepted. The expensive path reads files and
     * runs verification, while the cached path only reuses trialFlag.
     */
    public static final synchronized boolean checkKeys(String licKey, String renewKey) {
        Logger2.logEntering();
        // Reuse happens when a result is cached and the key is not a subscription, or the check is
        // on the same day. For example, a subscription key checked on day 100 is reused all of day
        // 100, but a call on day 101 runs the full check again.
        if(trialFlag != null && (currentKey == null || currentKey.type != KeyVerifier.KeyType.SUBSCRIPTION || (Calendar.getInstance().get(Calendar.YEAR) == lastCheckCalendar.get(Calendar.YEAR) && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == lastCheckCalendar.get(Calendar.DAY_OF_YEAR)))) {
            // The cached result is reused; subscription keys are checked again on a new day.
            licKey = "";
            // The keys are blanked so that the failure log below prints no key text for a cached
            // result.
            renewKey = "";
        } else {
            Logger2.logInfo("check 1 isTrialVersion");
            // The previous outcome is kept so updateServiceState can tell whether the state
            // changed.
            Boolean trialKeyFolderFlag = trialFlag;
            lastCheckCalendar = Calendar.getInstance();
            if(SureVideoSettings.getInstance() == null) {
                Logger2.logInfo("SharedPreference not initialized verify key later ");
                Logger2.logExiting();
                return false;
            } else {

                Logger2.logInfo("isTrialVersion : 1");
                // Starts false; each branch that accepts a key sets it back to true.
                trialFlag = false;

                Logger2.logInfo("isTrialVersion : 2");
                try {
                    Logger2.logInfo("isTrialVersion : 3");
                    if (AppHelper.isEmptyString(licKey)) { // No stored key: look for license files.

                        Logger2.logInfo("isTrialVersion : 4");
                        // Search order is the license dir, then /system/, then the SD card path,
                        // then the directory named in the SecondarySettingsPath.txt asset. The
                        // first hit stops the search.
                        if (scanDirForKey(new File(getLicenseDir()))) {
                            Logger2.logInfo("isTrialVersion : 5");
                            trialFlag = true;
                        }  else if (scanDirForKey(new File("/system/"))) {
                            Logger2.logInfo("isTrialVersion : 51");
                            trialFlag = true;
                        } else if(!AppHelper.isBlankString(PlaybackHelper.getSdCardPath()) && scanDirForKey(new File(PlaybackHelper.getSdCardPath()))) {
                            Logger2.logInfo("EXTERNAL SDCARD PATH "+PlaybackHelper.getSdCardPath());
                            Logger2.logInfo("isTrialVersion : 52");
                            trialFlag = true;
                        } else if(!AppHelper.isBlankString(AppHelper.readStreamSafely(SureVideoSettings.getInstance().getAppContext().getAssets().open("SecondarySettingsPath.txt"), "")) && scanDirForKey(new File(AppHelper.readStreamSafely(SureVideoSettings.getInstance().getAppContext().getAssets().open("SecondarySettingsPath.txt"),"")))) {
                            Logger2.logInfo("ASSERTS "+" PATH ");
                            Logger2.logInfo("isTrialVersion : 53");
                            trialFlag = true;
                        }
                        Logger2.logInfo("isTrialVersion : 6");
                    } else { // Verify the stored key, then look for renew key files.
                        Logger2.logInfo("isTrialVersion : 7");
                        // If the stored pair fails, renew files are tried with the stored license
                        // key in the renew dir, /system/ and the SD card path, in that order.
                        if (verifyKeyPair(licKey, renewKey)) {
                            Logger2.logInfo("isTrialVersion : 8");
                            trialFlag = true;
                        } else if (scanRenewFile(licKey, new File(getRenewLicenseDir()))){
                            Logger2.logInfo("isTrialVersion : 9");
                            trialFlag = true;
                        }else if(scanRenewFile(licKey, new File("/system/"))) {
                            Logger2.logInfo("isTrialVersion : 10");
                            trialFlag = true;
                        } else if (!AppHelper.isBlankString(PlaybackHelper.getSdCardPath()) &&  scanRenewFile(licKey, new File(PlaybackHelper.getSdCardPath()))){
                            Logger2.logInfo("isTrialVersion : 12");
                            trialFlag = true;
                        }
                        Logger2.logInfo("isTrialVersion : 11");
                    }
                } catch (Exception e) {
                    Logger2.logError(e);
                    Logger2.logInfo("isTrialVersion : 420");
                    // Any exception during the search counts as no accepted key.
                    trialFlag = false;
                } finally {
                    updateServiceState(trialKeyFolderFlag);   // Refresh trial timers and the menu on state change.
                }
            }
        }
        // Logged only for a definite failure. Cached calls print empty keys here.
        if (trialFlag != null && !trialFlag) {
            StringBuilder failedKeysBuilder = new StringBuilder();
            failedKeysBuilder.append("Failed Key : **$AG");
            failedKeysBuilder.append(licKey);
            failedKeysBuilder.append("0X-^");
            if (!AppHelper.isBlankString(renewKey)) {
                failedKeysBuilder.append(" Failed Renewkey: **$AG");
                failedKeysBuilder.append(renewKey);
                failedKeysBuilder.append(" 0X-^");
            }
            Logger2.logInfo(failedKeysBuilder.toString());
        }
        Logger2.logInfo("isTrialVersion : return : " + (!trialFlag ? true : false));
        Logger2.logExiting();
        return !trialFlag;
    }

    public static final synchronized boolean checkKeysWithRenew(String licKey, String renewKey, boolean www) {
        // Clearing the cache makes checkKeys take the full path with the given keys.
        resetKeyState();
        return checkKeys(licKey, renewKey);
    }

    private static boolean isUiThread() {
        try {
            // Compares the current thread's looper with the main looper.
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) { //Just in case we start getting exceptions, still check the key.
            Logger2.logInfo("Exception in isUIThread " + e);
            // On error it reports the main thread, so the caller moves the server check to a
            // background thread.
            return true;
        }
    }

    /**
     * Asks the activation server in the background. On success it re-runs checkGracePeriod with
     * grace checks ignored, so it cannot schedule another recheck of itself. A changed or first
     * result updates trialFlag and sends message 6 to the main handler after 200 ms.
     */
    public static synchronized void recheckKeyInfo() {
        Logger2.logInfo("recheckKeyInfo will be spinning new thread for checking with activation server");
        AppHelper.checkActivationServer(new ActivationClient.ResultCallback2() {
            public void onResult(boolean success) {
                Logger2.logInfo("checkActivationServer onVerificationComplete 1 " + success);
                if (success) {
                    boolean result = checkGracePeriod(currentKey, true, !AppHelper.isBlankString(SureVideoSettings.getInstance().getRenewKey()));
                    Logger2.logInfo("checkActivationServer onVerificationComplete 2 " + result);
                    if (trialFlag == null || trialFlag != result) {

                        Logger2.logInfo("checkActivationServer onVerificationComplete 3 OldStatus :" + String.valueOf(trialFlag) + "New Status"+result);
                        trialFlag = result;
                        if(MainActivity.getMainHandler() != null) {
                            MainActivity.getMainHandler().sendEmptyMessageDelayed(6, 200L);
                        }

                    }

                }
            }
        });
    }

    private static void checkDateOnce() {
        checkServerDate(false);
    }

    /**
     * Uses the trusted calendar from AppHelper. Only the day of year is compared: with a local day
     * of 120, a server day of 120 does nothing, while 121 verifies currentKey against the server
     * date. activationOnly skips the comparison.
     */
    private static void checkServerDate(boolean activationOnly) {
        Calendar cal = Calendar.getInstance();
        Calendar serverCal = AppHelper.getTrustedCalendar();
        if(activationOnly || !(serverCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR))) {
            boolean result = verifyUsingServerDate(currentKey, serverCal);
            if (trialFlag == null || trialFlag != result) {

                trialFlag = result;
                if(MainActivity.getMainHandler() != null) {
                    MainActivity.getMainHandler().sendEmptyMessageDelayed(6, 200L);
                }

            }
        }
    }

    /**
     * A true trialFlag cancels the trial timer, while false or null starts the trial message
     * timer. The main handler gets message 6 only when the old and new outcomes are both known and
     * differ.
     */
    private static void updateServiceState(Boolean trialKeyFolderFlag) {
        if (trialFlag != null && trialFlag) {
            SureVideoService.cancelTrialTimer();
        } else {
            SureVideoService.startTrialMessageTimer();
        }

        if (trialKeyFolderFlag != null && trialFlag != null && trialKeyFolderFlag != trialFlag) {
            if(MainActivity.getMainHandler() != null) {
                MainActivity.getMainHandler().sendEmptyMessageDelayed(6, 200L);
            }

        }
    }

    /**
     * Drops the cached outcome and key so the next checkKeys does a full check. It also resets
     * activity flags and settings paths, then reschedules message 72.
     */
    public static void resetKeyState() {
        trialFlag = null;
        currentKey = null;
        MainActivity.needsRestart = true;
        MainActivity.helpScreenVisible = false;
        SureVideoSettings.getInstance().setFirstLaunch(false);
        PlaybackHelper.refreshSettingsKey();
        ImportExportSettings.initSettingsPath();
        // Removing pending messages first means rapid resets produce one message 72, 500 ms after
        // the last reset.
        MainActivity.getMainHandler().removeMessages(72);
        MainActivity.getMainHandler().sendEmptyMessageDelayed(72, 500L);
    }

    public static void clearTrialCache() {
        // Only the cached outcome is cleared; currentKey and the settings are kept.
        trialFlag = null;
    }

    //Check a directory for a file that contains a key. Return true if the key is found.
    public static boolean scanDirForKey(File directory) {
        // Reads the first line of each matching file into keyLine1. If several match, the last one
        // read wins. Files that fail to read are logged and skipped.
        Logger2.logEntering();
        String keyLine1 = "", fileName = "";
        Logger2.logEntering();
        Logger2.logInfo("filevalidate : 1");
        Logger2.logInfo("check 1 DIR" + directory.getAbsolutePath() + "==> " + "directory.exists():" + directory.exists() +
                ",IsDir:" + directory.isDirectory() + ", readable:" + directory.canRead());
        if (directory.exists() && directory.isDirectory() && directory.canRead()) {
            Logger2.logInfo("filevalidate : 2");
            File[] files = directory.listFiles(licFileFilter);
            Logger2.logInfo("filevalidate : 3");
            if (files != null) {
                Logger2.logInfo("filevalidate : 4");
                for (File file : files) {
                    Logger2.logInfo("filevalidate : 5");
                    if (file.isFile()) {
                        Logger2.logInfo("filevalidate : 6");
                        if (file.getName().toLowerCase().endsWith(".lic")) {
                            fileName = file.getName();
                            Logger2.logInfo("filevalidate : 7");
                            // Read the first line of the candidate file.
                            BufferedReader reader = null;
                            try {
                                Logger2.logInfo("filevalidate : 8");
                                reader = new BufferedReader(new FileReader(file), 1024);
                                Logger2.logInfo("filevalidate : 9");
                                keyLine1 = reader.readLine();
                                Logger2.logInfo("filevalidate : 10");
                            } catch (Throwable e) {
                                Logger2.logError(e);
                                Logger2.logInfo("filevalidate : 420");
                            } finally {
                                Logger2.logInfo("filevalidate : 15");
                                AppHelper.closeQuietly(reader);
                            }
                        }
                    }
                }
            }
        } else {
            Logger2.logInfo("lic file not found in " + directory.getAbsolutePath());
        }

        String licFileContent = keyLine1;
        // java.io.File drops the trailing separator, so the "/system/" directory passed by callers
        // has the path "/system" and takes this branch.
        if (directory.getPath().equals("/system")) {
            // The default file name is built from the app label.
            String defaultFileName = "42gears_appname.lic".replace("appname", AppHelper.getOwnAppLabel(SureVideoSettings.getInstance().getAppContext()).toLowerCase());
            final String licFilePath = "/system/" + (AppHelper.isBlankString(fileName) ? defaultFileName : fileName);
            // On the main thread, the /system file is read and validated on a new thread. A
            // success there sets trialFlag and calls updateServiceState(false), so a change from
            // false fires message 6. The synchronous result then rests only on the listed file's
            // first line.
            if(Looper.myLooper() == Looper.getMainLooper()){
                new Thread() {
                    public void run() {
                        try {
                            if (SureVideoSettings.getInstance() != null) {
                                String content = AppHelper.readFileText(licFilePath);
                                if (validateLicenseFile(content)) {
                                    trialFlag = true;
                                    updateServiceState(false);
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                    }
                }.start();
            }else {
                // Off the main thread, the whole file text replaces the first line read above.
                licFileContent = AppHelper.readFileText(licFilePath);
            }
        }
        if (!AppHelper.isBlankString(licFileContent)) {
            // Text equal to the stored license key is not validated again and yields false.
            if (!SureVideoSettings.getInstance().getLicenseKey().equals(licFileContent)) {
                return validateLicenseFile(licFileContent);
            }
        }

        Logger2.logExiting();
        return false;
    }

    //Scan a directory for a renew key file and verify its key together with the license key.
    public static boolean scanRenewFile(String licKey, File directory) {
        Logger2.logEntering();
        Logger2.logInfo("renewfilevalidate : 1");
        if (directory != null && directory.exists() && directory.isDirectory() && directory.canRead()) {
            Logger2.logInfo("renewfilevalidate : 2");
            File[] keyFiles = directory.listFiles(renewFileFilter);
            Logger2.logInfo("renewfilevalidate : 3");
            if (keyFiles != null) {
                Logger2.logInfo("renewfilevalidate : 4");
                for (File file : keyFiles) {
                    Logger2.logInfo("renewfilevalidate : 5");
                    if (file.isFile()) {
                        Logger2.logInfo("renewfilevalidate : 6");
                        if(file.getName().toLowerCase().endsWith(".lic")){
                            Logger2.logInfo("renewfilevalidate : 7");
                            // We have a candidate file with a key. Check if it has the right content.
                            // If it doesn't, we'll move on to consider other files.
                            BufferedReader reader = null;
                            try {
                                Logger2.logInfo("renewfilevalidate : 8");
                                reader = new BufferedReader(new FileReader(file), 1024);
                                Logger2.logInfo("renewfilevalidate : 9");
                                String line = reader.readLine();
                                Logger2.logInfo("renewfilevalidate : 10");
                                if (line != null) {
                                    Logger2.logInfo("renewfilevalidate : 11");
                                    // The line is trimmed and upper-cased in the default locale
                                    // before it is used as the renew key.
                                    String renewKey = line.trim().toUpperCase(Locale.getDefault());
                                    Logger2.logInfo("renewfilevalidate : 12");
                                    // The first renew key that verifies together with licKey is
                                    // stored and ends the scan. Failing or unreadable files are
                                    // skipped.
                                    if (verifyKeyPair(licKey, renewKey)) {
                                        Logger2.logInfo("renewfilevalidate : 13");
                                        SureVideoSettings.getInstance().setRenewKey(renewKey);
                                        Logger2.logInfo("renewfilevalidate : " + true);
                                        Logger2.logExiting();
                                        return true;
                                    }
                                    Logger2.logInfo("renewfilevalidate : 14");
                                }
                            } catch (Exception e) {
                                Logger2.logError(e);
                                Logger2.logInfo("renewfilevalidate : 420");
                            } finally {
                                Logger2.logInfo("renewfilevalidate : 15");
                                AppHelper.closeQuietly(reader);
                            }
                        }

                    }
                }
            }
        }
        Logger2.logInfo("renewfilevalidate : false");
        Logger2.logExiting();
        return false;
    }

    public enum PlayMode {
        PLAY_MEDIA_ONlY_ONCE(0),
        PLAY_MEDIA_IN_LOOP(1),
        PLAY_MEDIA_ONCE_WAKE(2);

        /**
         * Explicit integer per mode, 0 to 2 in declaration order.
         */
        public final int code;

        PlayMode(int code) {
            this.code = code;
        }
    }
}
