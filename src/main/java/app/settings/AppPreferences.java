/*
 * Keeps the app's persistent settings behind typed getters and setters layered on PreferenceStore,
 * and declares the device, licence, sync and security operations that concrete subclasses must
 * supply. Each accessor fixes its own key, default value and any clamping of out-of-range stored
 * values. Several static readers answer false or a blank when ImportExportSettings.settingsStore
 * reports read-only, whatever value is stored. getExportableSettings builds the key set that
 * applyClearSettings deletes, so any key it strips from that map is left in place by
 * resetSettings, clearSettings and clearSettingsFiltered. Which keys it strips depends on the two
 * preserve flags and on the one-shot ImportExportSettings.overwriteConfirmed flag.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.ids.ResourceIds;
import app.permission.BuildFlags;
import app.permission.PermissionStatusMaps;
import app.permission.StoragePaths;
import app.prefs.PreferenceStore;

import com.zallaren.common.ui.ImportExportSettings;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Base for the app's preference stores. Instance reads and writes (getString, putString and the
 * like) go to this store, while many static and instance accessors below go to the shared
 * ImportExportSettings.settingsStore instead, so a key's home depends on which accessor is used.
 */
public abstract class AppPreferences extends PreferenceStore {
    /**
     * Keys dropped from the exportable map when preserveUpdatableListsSettings is true, so a
     * filtered clear leaves every driver-safety setting untouched.
     */
    public static final String[] driverSafetyKeys = { "EnableDriveSafety", "DriverSafetyThreshold",
            "DriverSafetyThresholdForProfile", "DriverSafetyThresholdForOverlay", "EnableEmailAlertForDriverSafety",
            "DriverSafetyThresholdForEmail", "DriverSafetyThresholdUnitForEmail", "DriverSafetyEmail",
            "EnableDriverSafetyProfile", "DriverSafetyProfileSettings", "DriverSafetyThresholdUnitForProfile",
            "DriverSafetyLocationUpdateInterval", "EnableDriverSafetyOverlay", "AllowBackgroundRunningApp",
            "DriverSafetyThresholdUnitForOverlay", "DriverSafetyProfileDelay", "onetimeSettings" };
    /**
     * Admin, multi-user and analytics keys that a filtered clear with
     * preserveUpdatableListsSettings set leaves in place.
     */
    public static final String[] adminSettingKeys = { "Password", "newMultiUserMode", "EnterSettingsNumTaps",
            "EnterSettingsTimeout", "multiUserProfiles", "serverPath", "portNumber", "distinguishedName",
            "profileMetaDataTag", "revokeAccessIfMetaDataProfileNotFound", "loginscreen_logo", "loginscreen_title",
            "SurelockAnalytics", "MultiUserAnalytics", "AnalyticsScheduleExp", "AnalyticsScheduleExpToMail",
            "AnalyticsScheduleExpToSureMDM", "AnalyticsSecretKey", "MultiUserAnalyticsSecretKey", "AnalyticsExportAt",
            "RecepientEmailAddress", "AnalyticsClearAfterExp", "EnableAnalyticsSunday", "EnableAnalyticsMonday",
            "EnableAnalyticsTuesday", "EnableAnalyticsWednesday", "EnableAnalyticsThursday", "EnableAnalyticsFriday",
            "EnableAnalyticsSaturday", "showLastLoggedInUserName", "LastLoggedInUser" };
    /**
     * Auto-import keys kept by a filtered clear; it also lists ExportKey, ExportAutoImportSettings
     * and autoImportBootupDelay, which the preserveAutoImportExportSettings branch of
     * getExportableSettings does not remove.
     */
    public static final String[] autoImportKeys = { "ExportKey", "ExportAutoImportSettings", "AutoImport",
            "AutoImportFile", "autoImportSource", "autoImportCloudID", "AutoImportTime", "autoImportBootupDelay",
            "ScheduleAutoImport", "ScheduleAutoImportStart", "ScheduleAutoImportEnd" };
    /**
     * Names of app-private storage folders; storageDirs below groups only the databases and
     * shared-prefs folders, leaving cacheDir out.
     */
    final String databasesDir = "databases";
    final String sharedPrefsDir = "shared_prefs";
    final String cacheDir = "cache";
    final String[] storageDirs = new String[] { databasesDir, sharedPrefsDir };
    /**
     * Context kept for permission checks, overlay checks and resource-string lookups made by the
     * instance accessors.
     */
    private Context context2;
    /**
     * Name of this store's preferences file, reopened by name in hasSharedPreference.
     */
    private String prefsName;

    /**
     * Hands the context and file name to PreferenceStore first, then keeps both for the lookups
     * above.
     */
    public AppPreferences(Context context, String prefsName) {
        super(context, prefsName);
        context2 = context;
        this.prefsName = prefsName;
    }

    public final static void setAdminLoginSecurity(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("adminLoginSecurity", isChecked);
    }

    /**
     * Returns false whenever settingsStore is read-only, even if the stored flag is true.
     */
    public final static boolean isAdminLoginSecurity() {
        if (ImportExportSettings.settingsStore.isReadOnly()) {
            return false;
        }
        return ImportExportSettings.settingsStore.getBoolean("adminLoginSecurity", false);
    }

    public final static void setAdminLoginSecurityDailyReport(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("adminLoginSecurityDailyReport", isChecked);
    }

    public final static boolean isAdminLoginSecurityDailyReport() {
        return ImportExportSettings.settingsStore.getBoolean("adminLoginSecurityDailyReport", false);
    }

    /**
     * Returns 800 when nothing has been stored.
     */
    public final static int getAdminLoginSecurityDailyReportTime() {
        return ImportExportSettings.settingsStore.getInt("adminLoginSecurityDailyReportTime", 800);
    }

    public final static void setAdminLoginSecurityDailyReportTime(int time) {
        ImportExportSettings.settingsStore.putInt("adminLoginSecurityDailyReportTime", time);
    }

    /**
     * Falls back to 30 both when the key is unset and when a zero or negative value was stored;
     * for example, a stored -5 reads back as 30 and a stored 45 as 45.
     */
    public final static int getLoginBlockTime() {
        int time = ImportExportSettings.settingsStore.getInt("LoginBlockTime", 30);
        if (time <= 0) {
            return 30;
        }
        return time;
    }

    public final static void setLoginBlockTime(int time) {
        ImportExportSettings.settingsStore.putInt("LoginBlockTime", time);
    }

    /**
     * Returns 3 when unset; unlike getLoginBlockTime, a stored zero or negative value is returned
     * unchanged.
     */
    public final static int getLoginThreshold() {
        return ImportExportSettings.settingsStore.getInt("LoginThreshold", 3);
    }

    public final static void setLoginThreshold(int threadhold) {
        ImportExportSettings.settingsStore.putInt("LoginThreshold", threadhold);
    }

    public final static void setSendMailOnFailedAttempt(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("sendMailOnFailedAttempt", isChecked);
    }

    public final static boolean isSendMailOnFailedAttempt() {
        return ImportExportSettings.settingsStore.getBoolean("sendMailOnFailedAttempt", false);
    }

    public final static void setNotifyThroughMail(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("notifythroughmail", isChecked);
    }

    /**
     * Gives false while settingsStore is read-only, so the notification is treated as off
     * regardless of the stored value.
     */
    public final static boolean isNotifyThroughMail() {
        if (ImportExportSettings.settingsStore.isReadOnly()) {
            return false;
        }
        return ImportExportSettings.settingsStore.getBoolean("notifythroughmail", false);
    }

    public final static void setNotifyThroughMdm(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("notifythroughmdm", isChecked);
    }

    /**
     * Same read-only guard as isNotifyThroughMail, applied to the device-management notification
     * flag.
     */
    public final static boolean isNotifyThroughMdm() {
        if (ImportExportSettings.settingsStore.isReadOnly()) {
            return false;
        }
        return ImportExportSettings.settingsStore.getBoolean("notifythroughmdm", false);
    }

    public final static void setPermissionsAskedOnce(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("permissionsAskedOnce", isChecked);
    }

    /**
     * Stores true under any caller-supplied key; isFlagSet and anyFlagSet read such keys back with
     * false as the default.
     */
    public final static void setFlagTrue(String str) {
        ImportExportSettings.settingsStore.putBoolean(str, true);
    }

    public final static boolean isPermissionsAskedOnce() {
        return ImportExportSettings.settingsStore.getBoolean("permissionsAskedOnce", false);
    }

    /**
     * An unset key reads as false, so a flag counts as set only after setFlagTrue or a put of
     * true.
     */
    public final static boolean isFlagSet(String str) {
        return ImportExportSettings.settingsStore.getBoolean(str, false);
    }

    /**
     * Writes to this store, not settingsStore; within this class it is called only by
     * getOrCreateGuid.
     */
    private final void setGuid(String guid) {
        putString("GUID", guid);
    }

    /**
     * Scans the keys in order and returns true at the first one stored as true without reading the
     * rest; an empty array gives false.
     */
    public static boolean anyFlagSet(String keys[]) {
        for (String str : keys) {
            if (ImportExportSettings.settingsStore.getBoolean(str, false))
                return true;
        }
        return false;
    }

    /**
     * Unlike most static accessors here, checks settingsStore for null and then returns -1, which
     * is also the value for an unset key.
     */
    public static long getExpiredBuildDate() {
        if (ImportExportSettings.settingsStore != null) {
            return ImportExportSettings.settingsStore.getLong("expiredBuildDate", -1);
        }
        return -1;
    }

    /**
     * Silently does nothing while settingsStore is null, so the value is lost rather than
     * throwing.
     */
    public static void setExpiredBuildDate(long time) {
        if (ImportExportSettings.settingsStore != null) {
            ImportExportSettings.settingsStore.putLong("expiredBuildDate", time);
        }
    }

    public final static boolean isIgnoreRebootDependency() {
        return ImportExportSettings.settingsStore.getBoolean("ignoreRebootDependency", false);
    }

    public final static void setBlockAdminAccessAfterLoading(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("blockAdminAccessAfterLoading", isChecked);
    }

    public final static boolean isBlockAdminAccessAfterLoading() {
        return ImportExportSettings.settingsStore.getBoolean("blockAdminAccessAfterLoading", false);
    }

    /**
     * Returns a single space, not an empty string, both when read-only and when unset, so callers
     * testing for emptiness need to trim first.
     */
    public static final String getRegisterMailForExitNotification() {
        if (ImportExportSettings.settingsStore.isReadOnly()) {
            return " ";
        }
        return ImportExportSettings.settingsStore.getString("registerMailforExitNotification", " ");
    }

    /**
     * Counter read with a default of 0; the setter stores whatever count it is given, so resetting
     * is the caller's job.
     */
    public final static int getSuccessfulLoginCountPerDay() {
        return ImportExportSettings.settingsStore.getInt("successfulLoginCountPerDay", 0);
    }

    public final static void setRegisterMailForExitNotification(String email) {
        ImportExportSettings.settingsStore.putString("registerMailforExitNotification", email);
    }

    public final static void setSuccessfulLoginCountPerDay(int count) {
        ImportExportSettings.settingsStore.putInt("successfulLoginCountPerDay", count);
    }

    public final static void setBlockLoginForSpecifiedTime(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("blockLoginForSpecifiedTime", isChecked);
    }

    public final static boolean isBlockLoginForSpecifiedTime() {
        return ImportExportSettings.settingsStore.getBoolean("blockLoginForSpecifiedTime", false);
    }

    public final static void setBlockLoginTillMessage(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("blockLoginTillMessage", isChecked);
    }

    public final static boolean isBlockLoginTillMessage() {
        return ImportExportSettings.settingsStore.getBoolean("blockLoginTillMessage", false);
    }

    /**
     * Lowercases the whole text before matching, so the tag and value match in any letter case,
     * but any spacing inside the tag defeats it; for example, "<EnableKiosk>False</EnableKiosk>"
     * gives true and "<enablekiosk> false </enablekiosk>" gives false. Text that
     * AppHelper.isEmptyString reports empty gives false before any lowercasing.
     */
    public static boolean isKioskDisabledInXml(String settings) {
        return !AppHelper.isEmptyString(settings)
                && settings.toLowerCase().contains("<enablekiosk>false</enablekiosk>");
    }

    public final static void setBlockLoginTillReboot(boolean isChecked) {
        ImportExportSettings.settingsStore.putBoolean("blockLoginTillReboot", isChecked);
    }

    public final static boolean isBlockLoginTillReboot() {
        return ImportExportSettings.settingsStore.getBoolean("blockLoginTillReboot", false);
    }

    /**
     * Read with a default of 0 from settingsStore, the same store as the successful-login counter.
     */
    public final static int getFailedLoginCountPerDay() {
        return ImportExportSettings.settingsStore.getInt("failedLoginCountPerDay", 0);
    }

    public final static void setFailedLoginCountPerDay(int count) {
        ImportExportSettings.settingsStore.putInt("failedLoginCountPerDay", count);
    }

    /**
     * Clamps a stored negative delay to 0, so a stored -3 reads as 0 while a stored 7 reads as 7.
     */
    public int getDriverSafetyProfileDelay() {
        int profileDelay = ImportExportSettings.settingsStore.getInt("DriverSafetyProfileDelay", 0);
        if (profileDelay < 0) {
            profileDelay = 0;
        }
        return profileDelay;
    }

    public final synchronized String getActivatedWifiMac() {
        return ImportExportSettings.settingsStore.getString("ActivatedWifiMac", "");
    }

    public void setLastCloudExportTime(long lastExportTime) {
        putLong("lastCloudExportTime", lastExportTime);
    }

    public String getActivationCode() {
        return getString("ActivationCode", "");
    }

    public void setDriverSafetyProfileDelay(int driverSafetyProfileDelay) {
        ImportExportSettings.settingsStore.putInt("DriverSafetyProfileDelay", driverSafetyProfileDelay);
    }

    // All stored settings minus device-specific and one-time state keys.
    protected Map getExportableSettings(boolean preserveAutoImportExportSettings,
            boolean preserveUpdatableListsSettings) {
        // Every removal below acts on the map returned by getAllPrefs.
        Map<?, ?> all = getAllPrefs();
        // Strips identity, licence, version, token and one-time first-run keys, so
        // applyClearSettings never deletes them and they outlast a reset.
        all.remove("ActivationName");
        all.remove("ActivationCode");
        all.remove("isAppSettingsLaunchedFirstTime");
        all.remove("expiredBuildDate");
        all.remove("isTrialLicence");
        all.remove("ID");
        all.remove("BuildVersion");
        all.remove("ReleaseVersion");
        all.remove("CloudUsedOnce");
        all.remove("GUID");
        all.remove("fcmToken");
        all.remove("FirstRun");
        all.remove("FirstRunQS");
        all.remove("screenCapLolliEula");
        all.remove("FirstLatestImport");
        all.remove("FailedImportVersion");
        all.remove("SettingsXMLChecksum");
        all.remove("AutoImportCheckSum");
        all.remove("isAlreadyMigrated");
        all.remove("isWidgetAreaMigrated");
        all.remove("knoxEnabled");
        all.remove("isIconSizeUpdateRequired");
        all.remove("analyticsDate");
        all.remove("EnableScreenSaverOnAndroidTV");
        all.remove("copySureLockToSystemFolder");
        all.remove("logsCloudId");
        all.remove("isActivateAdminRequired");
        all.remove("ManagedAccount");
        all.remove("stickyByod");
        all.remove("SignupSuccess");
        all.remove("permissionsAskedOnce");
        all.remove("isFirstLaunchOfCheckList");
        all.remove("FirstTimeRunTimePermission");
        all.remove("workManagedDevice");
        all.remove("isRuntimePermissionsShown");
        all.remove("showDialogsOnFirstLaunch");
        all.remove("AskAdminFirst");
        all.remove("isKnoxShown");
        all.remove("isEnableUsageAccessShown");
        all.remove("showBatteryPopUpForFirstTime");
        all.remove("NixELMStaus");
        all.remove("FirstPermissionLaunch");
        all.remove("versionName");
        all.remove("firstImportDialog");
        all.remove("askedForSignatureCheck");
        all.remove("isSureLockExited");
        all.remove("PortNumber");

        // With this flag set, all keys in the three arrays above are dropped from the map, keeping
        // those settings through a clear.
        if (preserveUpdatableListsSettings) {
            for (String str : driverSafetyKeys) {
                all.remove(str);
            }
            for (String str : adminSettingKeys) {
                all.remove(str);
            }
            for (String str : autoImportKeys) {
                all.remove(str);
            }
        }

        // AppLockPIN stays in the map only when ImportExportSettings.overwriteConfirmed is true at
        // this moment.
        if (!ImportExportSettings.overwriteConfirmed)
            all.remove("AppLockPIN");
        // Resets the confirmation right after it is read, so each confirmation covers a single
        // call; a second clear without a fresh confirmation keeps the PIN.
        ImportExportSettings.overwriteConfirmed = false;
        // Drops eight auto-import keys when asked to preserve auto-import settings; this is a
        // subset of autoImportKeys, so ExportKey, ExportAutoImportSettings and
        // autoImportBootupDelay are still cleared in this case.
        if (preserveAutoImportExportSettings) {
            all.remove("AutoImportFile");
            all.remove("autoImportSource");
            all.remove("autoImportCloudID");
            all.remove("AutoImport");
            all.remove("AutoImportTime");
            all.remove("ScheduleAutoImport");
            all.remove("ScheduleAutoImportStart");
            all.remove("ScheduleAutoImportEnd");
        }
        return all;
    }

    public String getLastCrash() {
        return getString("LastCrash", "");
    }

    /**
     * Returns 2300 when unset; the setter stores any int without range checks.
     */
    public int getScheduledRebootTime() {
        return ImportExportSettings.settingsStore.getInt("ScheduledRebootTime", 2300);
    }

    public void setScheduledRebootTime(int time) {
        ImportExportSettings.settingsStore.putInt("ScheduledRebootTime", time);
    }

    public void setScheduledRebootEnabled(boolean enabled) {
        ImportExportSettings.settingsStore.putBoolean("ScheduledRebootEnabled", enabled);
    }

    /**
     * The code is written first, and any pending expired-build date is then reset to -1 only when
     * the new code is not blank and a date is set. Storing a blank code leaves the expiry date as
     * it was.
     */
    public void setActivationCode(String activationCode) {
        putString("ActivationCode", activationCode);
        if (!AppHelper.isBlankString(activationCode) && getExpiredBuildDate() != -1) {
            setExpiredBuildDate(-1);
        }
    }

    public String getDriverSafetyProfileSettings() {
        return ImportExportSettings.settingsStore.getString("DriverSafetyProfileSettings", "");
    }

    /**
     * When the key is unset, the default is the file name under AppHelper.getStorageRoot().
     */
    public String getAutoImportFilePath(String fileName) {
        String result = getString("AutoImportFile",
                new File(AppHelper.getStorageRoot(), fileName).getAbsolutePath());

        // With BuildFlags.enabled and a non-blank stored path outside the media folder, the
        // root-based path and the stored path are both handed to StoragePaths.pickExistingPath. A
        // non-blank path inside the media folder, or any non-blank path with the flag off, is
        // returned unchanged.
        if (BuildFlags.enabled && !AppHelper.isBlankString(result)) {
            if (!StoragePaths.isInMediaFolder(result)) {
                return StoragePaths.pickExistingPath(new File(AppHelper.getStorageRoot(), fileName).getAbsolutePath(),
                        result);
            }
        } else if (AppHelper.isBlankString(result)) {
            // A blank stored path, whether or not the flag is on, lets
            // StoragePaths.pickExistingPath choose between the root-based path and the same file
            // name under StoragePaths.getBaseDir().
            return StoragePaths.pickExistingPath(new File(AppHelper.getStorageRoot(), fileName).getAbsolutePath(),
                    new File(StoragePaths.getBaseDir(), fileName).getAbsolutePath());
        }
        return result;
    }

    public void setLastCrash(String lastCrash) {
        putString("LastCrash", lastCrash);
    }

    public String getActivationName() {
        return getString("ActivationName", "");
    }

    public void setDriverSafetyProfileSettings(String str) {
        ImportExportSettings.settingsStore.putString("DriverSafetyProfileSettings", str);
    }

    /**
     * Returns 10 both when unset and when a zero or negative value was stored; a stored 0 reads as
     * 10.
     */
    public int getAutoImportTime() {
        int time = getInt("AutoImportTime", 10);
        if (time <= 0) {
            return 10;
        }
        return time;
    }

    public long getLastCrashTime() {
        return getLong("LastCrashTime", 0);
    }

    public void setEnableScheduledRestartApp(boolean scheduledRestartApp) {
        putBoolean("EnableScheduledRestartApp", scheduledRestartApp);
    }

    public void setActivationName(String activationName) {
        putString("ActivationName", activationName);
    }

    /**
     * Default 40; the overlay and profile thresholds below inherit this value when they have none
     * of their own.
     */
    public int getDriverSafetyThreshold() {
        int threshold = ImportExportSettings.settingsStore.getInt("DriverSafetyThreshold", 40);
        return threshold;
    }

    public void setLastCrashTime(long lastCrashTime) {
        putLong("LastCrashTime", lastCrashTime);
    }

    public boolean isScheduledRestartApp() {
        return getBoolean("EnableScheduledRestartApp", false);
    }

    /**
     * Decides the identifier type from the activation state and the phone-state permission.
     */
    public int getActPrefIdType() {
        String actKey = ImportExportSettings.settingsStore.getActivationCode();
        // With a non-blank activation code in settingsStore, a stored type of 0 is returned even
        // when the phone-state permission is missing.
        if (!AppHelper.isBlankString(actKey) && getInt("actPrefIdType", -1) == 0) {
            return getInt("actPrefIdType", -1);
        }
        // In every other case the permission is checked: without it the result is -1, so for
        // example a stored 1 reads as -1 until the permission is granted.
        if (!PermissionUtils.hasPhoneStatePermission(context2)) {
            return -1;
        }
        return getInt("actPrefIdType", -1);
    }

    public void setDriverSafetyThreshold(int threshold) {
        ImportExportSettings.settingsStore.putInt("DriverSafetyThreshold", threshold);
    }

    public long getLastFailedCloudImportTime() {
        return getLong("lastFailedCloudImportTime", 0);
    }

    public int getScheduledRestartAppIntervalType() {
        int time = getInt("ScheduledRestartAppIntervalType", 1);
        return time;
    }

    public void setActPrefIdType(int actPrefIdType) {
        putInt("actPrefIdType", actPrefIdType);
    }

    /**
     * An unset overlay threshold follows the general threshold, so with DriverSafetyThreshold
     * stored as 55 and no overlay value, this returns 55.
     */
    public int getDriverSafetyThresholdForOverlay() {
        int threshold = ImportExportSettings.settingsStore.getInt("DriverSafetyThresholdForOverlay",
                getDriverSafetyThreshold());
        return threshold;
    }

    /**
     * The key name is looked up from a string resource through context2 each time, so it depends
     * on the current resources rather than a constant.
     */
    public boolean isConfiguredFlag() {
        return ImportExportSettings.settingsStore.getBoolean(context2.getString(ResourceIds.configuredFlagKey), false);
    }

    public void setLastFailedCloudImportTime(long lastFailedCloudImportTime) {
        putLong("lastFailedCloudImportTime", lastFailedCloudImportTime);
    }

    public void setScheduledRestartAppIntervalType(int type) {
        putInt("ScheduledRestartAppIntervalType", type);
    }

    public void setDriverSafetyThresholdForOverlay(int threshold) {
        ImportExportSettings.settingsStore.putInt("DriverSafetyThresholdForOverlay", threshold);
    }

    public void setLoadPageInBackground(boolean pageInBackground) {
        putBoolean("LoadPageInBackground", pageInBackground);
    }

    public int getScheduledRestartAppStartTime() {
        int time = getInt("ScheduledRestartAppStartTime", 0);
        return time;
    }

    /**
     * Same fallback as the overlay threshold: unset reads as getDriverSafetyThreshold(), which
     * itself defaults to 40.
     */
    public int getDriverSafetyThresholdForProfile() {
        int threshold = ImportExportSettings.settingsStore.getInt("DriverSafetyThresholdForProfile",
                getDriverSafetyThreshold());
        return threshold;
    }

    public String getBuildVersion() {
        return getString("BuildVersion", "");
    }

    public boolean isLoadPageInBackground() {
        return getBoolean("LoadPageInBackground", false);
    }

    public void setScheduledRestartAppStartTime(int time) {
        putInt("ScheduledRestartAppStartTime", time);
    }

    public void setDriverSafetyThresholdForProfile(int threshold) {
        ImportExportSettings.settingsStore.putInt("DriverSafetyThresholdForProfile", threshold);
    }

    /**
     * The stored interval only counts once profile settings exist; blank profile settings give 5
     * whatever interval is stored.
     */
    public int getDriverSafetyLocationUpdateInterval() {
        String str = getDriverSafetyProfileSettings();
        if (AppHelper.isBlankString(str)) {
            return 5;
        } else {
            int interval = ImportExportSettings.settingsStore.getInt("DriverSafetyLocationUpdateInterval", 5);
            // Values outside 5 to 90 inclusive are replaced by 5 rather than clamped to the nearer
            // bound; for example, 3 gives 5, 120 gives 5 and 30 gives 30.
            if (interval < 5 || interval > 90) {
                return 5;
            }
            return interval;
        }
    }

    /**
     * Default 400; a stored value above 2359 or below 0 reads as 0, so 2400 reads as 0 and 1530 is
     * returned as is.
     */
    public int getScheduledRestartAppTimeInterval() {
        int time = getInt("ScheduledRestartAppTimeInterval", 400);
        if (time > 2359 || time < 0) {
            return 0;
        }
        return time;
    }

    /**
     * Only a stored string exactly equal to Km's name, matched with case-sensitive equals, yields
     * Km; an unset key, "km" or any other text yields Miles.
     */
    public DistanceUnit getDriverSafetyThresholdUnitForEmail() {
        String unit = ImportExportSettings.settingsStore.getString("DriverSafetyThresholdUnitForEmail", DistanceUnit.Miles.toString());
        if (unit.equals(DistanceUnit.Km.toString())) {
            return DistanceUnit.Km;
        }
        return DistanceUnit.Miles;
    }

    public String getLogsCloudId() {
        return getString("logsCloudId", "");
    }

    public void setDriverSafetyLocationUpdateInterval(int driverSafetyLocationUpdateInterval) {
        ImportExportSettings.settingsStore.putInt("DriverSafetyLocationUpdateInterval",
                driverSafetyLocationUpdateInterval);
    }

    public void setScheduledRestartAppTimeInterval(int scheduledRestartTimeInterval) {
        putInt("ScheduledRestartAppTimeInterval", scheduledRestartTimeInterval);
    }

    public void setDriverSafetyThresholdUnitForEmail(DistanceUnit unit) {
        ImportExportSettings.settingsStore.putString("DriverSafetyThresholdUnitForEmail", unit.toString());
    }

    /**
     * Defaults to all seven upper-case day names joined by commas with no spaces, the same default
     * used by getScheduledRebootDays.
     */
    public String getScheduledRestartAppDays() {
        return getString("ScheduledRestartAppDays",
                "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY");
    }

    /**
     * Same parsing as the e-mail unit: anything other than the exact Km name reads as Miles.
     */
    public DistanceUnit getDriverSafetyThresholdUnitForOverlay() {
        String unit = ImportExportSettings.settingsStore.getString("DriverSafetyThresholdUnitForOverlay", DistanceUnit.Miles.toString());
        if (unit.equals(DistanceUnit.Km.toString())) {
            return DistanceUnit.Km;
        }
        return DistanceUnit.Miles;
    }

    public void setScheduledRestartAppDays(String scheduledRestartAppDays) {
        putString("ScheduledRestartAppDays", scheduledRestartAppDays);
    }

    public void setAllowBackgroundRunningApp(boolean allowBackgroundRunningApp) {
        ImportExportSettings.settingsStore.putBoolean("AllowBackgroundRunningApp", allowBackgroundRunningApp);
    }

    public void setDriverSafetyThresholdUnitForOverlay(DistanceUnit unit) {
        ImportExportSettings.settingsStore.putString("DriverSafetyThresholdUnitForOverlay", unit.toString());
    }

    public boolean isScheduledShutDownEnabled() {
        return ImportExportSettings.settingsStore.getBoolean("scheduledShutDownEnabled", false);
    }

    /**
     * Returns false whenever AppHelper.canDrawOverlays fails for context2, hiding the stored
     * value; with that check passing, an unset key reads as true.
     */
    public boolean isAllowBackgroundRunningApp() {
        if (AppHelper.canDrawOverlays(context2)) {
            return ImportExportSettings.settingsStore.getBoolean("AllowBackgroundRunningApp", true);
        }
        return false;
    }

    /**
     * Same parsing as the other unit getters, with Miles as the fallback.
     */
    public DistanceUnit getDriverSafetyThresholdUnitForProfile() {
        String unit = ImportExportSettings.settingsStore.getString("DriverSafetyThresholdUnitForProfile", DistanceUnit.Miles.toString());
        if (unit.equals(DistanceUnit.Km.toString())) {
            return DistanceUnit.Km;
        }
        return DistanceUnit.Miles;
    }

    public String getReleaseVersion() {
        return getString("ReleaseVersion", "");
    }

    public String getApplicationCrashed() {
        return getString("ApplicationCrashed", "");
    }

    /**
     * Stores the enum's toString, which the unit getters compare against; a null unit throws
     * NullPointerException here.
     */
    public void setDriverSafetyThresholdUnitForProfile(DistanceUnit unit) {
        ImportExportSettings.settingsStore.putString("DriverSafetyThresholdUnitForProfile", unit.toString());
    }

    public void setApplicationCrashed(String applicationCrashed) {
        putString("ApplicationCrashed", applicationCrashed);
    }

    public void setGoogleInAppCountry(String country) {
        putString("GoogleInAppCountry", country);
    }

    public void setEnableDriveSafety(boolean enableDriveSafety) {
        ImportExportSettings.settingsStore.putBoolean("EnableDriveSafety", enableDriveSafety);
    }

    public String getGoogleInAppEmailAddress() {
        return getString("GoogleInAppEmailAddress", "");
    }

    /**
     * Returns 5 when unset; no clamping is applied to stored values.
     */
    public int getNoOfCrashReportMailsPerDay() {
        return getInt("noOfCrashReportMailsPerDay", 5);
    }

    public void setAutoImport(boolean autoImport) {
        putBoolean("AutoImport", autoImport);
    }

    public boolean isEnableDriveSafety() {
        return ImportExportSettings.settingsStore.getBoolean("EnableDriveSafety", false);
    }

    public void setGoogleInAppEmailAddress(String email) {
        putString("GoogleInAppEmailAddress", email);
    }

    /**
     * Synchronized on this store object, like getActivatedWifiMac, so the two do not interleave on
     * the same instance.
     */
    public final synchronized void setActivatedWifiMac(String wifiMacAddress) {
        // Any exception from the write is passed to Logger2.logError and swallowed, so the caller
        // never learns that the value was not stored.
        try {
            putString("ActivatedWifiMac", wifiMacAddress);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Defaults to true, so auto-import counts as on until something stores false.
     */
    public boolean isAutoImport() {
        return getBoolean("AutoImport", true);
    }

    public void setEnableDriverSafetyOverlay(boolean enableDriverSafetyOverlay) {
        ImportExportSettings.settingsStore.putBoolean("EnableDriverSafetyOverlay", enableDriverSafetyOverlay);
    }

    public String getGoogleInAppOrderId() {
        return getString("GoogleInAppOrderId", "");
    }

    public void setAutoImportFile(String file) {
        putString("AutoImportFile", file);
    }

    public String getAutoImportCheckSum() {
        return getString("AutoImportCheckSum", "");
    }

    /**
     * Defaults to true, unlike the other driver-safety enable flags, which default to false.
     */
    public boolean isEnableDriverSafetyOverlay() {
        return ImportExportSettings.settingsStore.getBoolean("EnableDriverSafetyOverlay", true);
    }

    public void setGoogleInAppOrderId(String orderId) {
        putString("GoogleInAppOrderId", orderId);
    }

    public void setAutoImportTime(int value) {
        putInt("AutoImportTime", value);
    }

    public void setAutoImportCheckSum(String autoImportCheckSum) {
        putString("AutoImportCheckSum", autoImportCheckSum);
    }

    public void setEnableEmailAlertForDriverSafety(boolean enableEmailForDriverSafety) {
        ImportExportSettings.settingsStore.putBoolean("EnableEmailAlertForDriverSafety", enableEmailForDriverSafety);
    }

    public String getGoogleInAppOrgName() {
        return getString("GoogleInAppOrgName", "");
    }

    /**
     * Writes under the same resource-derived key that isConfiguredFlag reads.
     */
    public void setConfiguredFlag(boolean status) {
        ImportExportSettings.settingsStore.putBoolean(context2.getString(ResourceIds.configuredFlagKey), status);
    }

    public String getAutoImportCloudId() {
        return getString("autoImportCloudID", "");
    }

    public boolean isEnableEmailAlertForDriverSafety() {
        return ImportExportSettings.settingsStore.getBoolean("EnableEmailAlertForDriverSafety", false);
    }

    public void setGoogleInAppOrgName(String orgName) {
        putString("GoogleInAppOrgName", orgName);
    }

    /**
     * When the new build version is blank and a release version exists, the release version is
     * overwritten with that blank value first. For example, with ReleaseVersion "2.1", calling
     * this with "" leaves both keys blank, while a non-blank build version leaves ReleaseVersion
     * alone.
     */
    public void setBuildVersion(String buildVersion) {
        if (AppHelper.isBlankString(buildVersion) && !AppHelper.isBlankString(getReleaseVersion()))
            setReleaseVersion(buildVersion);
        putString("BuildVersion", buildVersion);
    }

    public void setAutoImportCloudId(String cloudId) {
        putString("autoImportCloudID", cloudId);
    }

    public String getGoogleInAppPhone() {
        return getString("GoogleInAppPhone", "");
    }

    public void setLogsCloudId(String logsCloudId) {
        putString("logsCloudId", logsCloudId);
    }

    public int getAutoImportSource() {
        return getInt("autoImportSource", 0);
    }

    public void setGoogleInAppPhone(String phone) {
        putString("GoogleInAppPhone", phone);
    }

    public void setAutoImportSource(int autoImportSrc) {
        putInt("autoImportSource", autoImportSrc);
    }

    public void setGoogleInAppPurchaseToken(String purchaseToken) {
        putString("GoogleInAppPurchaseToken", purchaseToken);
    }

    public void setReleaseVersion(String releaseVersion) {
        putString("ReleaseVersion", releaseVersion);
    }

    public void setAutoReportCrashLog(boolean result) {
        putBoolean("autoReportCrashLog", result);
    }

    /**
     * Returns the stored GUID, creating one on first use; an existing non-blank value is returned
     * as stored, without trimming or upper-casing.
     */
    public final String getOrCreateGuid() {
        String guid = getString("GUID", "");
        // A blank value triggers creation of an upper-case random UUID such as 36 characters of
        // hex digits and hyphens, stored through setGuid.
        if (AppHelper.isBlankString(guid)) {
            setGuid(UUID.randomUUID().toString().trim().toUpperCase());
            // Re-reads the key after the write instead of reusing the generated string, then trims
            // and upper-cases what came back.
            guid = getString("GUID", "");
            guid = guid.trim().toUpperCase();
        }
        return guid;
    }

    public String getSettingIdentifier() {
        String str = getString("settingIdentifier", "");
        return str;
    }

    public boolean isAutoReportCrashLog() {
        return getBoolean("autoReportCrashLog", false);
    }

    public void setSettingIdentifier(String str) {
        putString("settingIdentifier", str);
    }

    public int getAutoReportMailCounter() {
        return getInt("autoReportMailCounter", 0);
    }

    public void setAutoReportMailCounter(int count) {
        putInt("autoReportMailCounter", count);
    }

    public void setExportAutoImportSettings(boolean exportAutoImportSettings) {
        putBoolean("ExportAutoImportSettings", exportAutoImportSettings);
    }

    public boolean isExportAutoImportSettings() {
        return getBoolean("ExportAutoImportSettings", false);
    }

    /**
     * The key name comes from PermissionStatusMaps.runtimeConfigureKey, shared with
     * setCloudAccountToken.
     */
    public String getCloudAccountToken() {
        return getString(PermissionStatusMaps.runtimeConfigureKey, "");
    }

    public void setCloudUsedOnce(boolean cloudUsed) {
        putBoolean("CloudUsedOnce", cloudUsed);
    }

    /**
     * Full reset: passes false for both preserve flags down through clearSettings and
     * clearSettingsFiltered to applyClearSettings, so only keys that getExportableSettings always
     * strips survive.
     */
    public void resetSettings() {
        clearSettings(false);
    }

    /**
     * Returns 1, not 0, when unset.
     */
    public long getTimeForAppCrash() {
        return getLong("timeForAppCrash", 1);
    }

    public void setCloudAccountToken(String token) {
        putString(PermissionStatusMaps.runtimeConfigureKey, token);
    }

    public boolean isCloudUsedOnce() {
        return getBoolean("CloudUsedOnce", false);
    }

    /**
     * Keeps the updatable lists out of the filter, so driver-safety, admin and auto-import list
     * keys are cleared unless they are covered by the auto-import preserve flag.
     */
    public void clearSettings(boolean preserveAutoImportExportSettings) {
        clearSettingsFiltered(preserveAutoImportExportSettings, false);
    }

    public void setTimeForAppCrash(long time) {
        putLong("timeForAppCrash", time);
    }

    public void setExportKey(boolean exportKey) {
        putBoolean("ExportKey", exportKey);
    }

    /**
     * Passes a null editor, so applyClearSettings removes each key through this store's own
     * remove.
     */
    public void clearSettingsFiltered(boolean preserveAutoImportExportSettings, boolean preserveUpdatableListsSettings) {
        applyClearSettings(preserveAutoImportExportSettings, preserveUpdatableListsSettings, null);
    }

    /**
     * Defaults to true, so the export key is included until something stores false.
     */
    public boolean isExportKey() {
        return getBoolean("ExportKey", true);
    }

    /**
     * Deletes every key left in the map from getExportableSettings, so what survives is exactly
     * what that method strips. Calling it also consumes ImportExportSettings.overwriteConfirmed.
     */
    public void applyClearSettings(boolean preserveAutoImportExportSettings,
                                   boolean preserveUpdatableListsSettings, SharedPreferences.Editor editor) {
        // Builds the key set before any removal, so the deletions below do not change the set
        // being iterated.
        Set<? extends Object> keys = getExportableSettings(
                preserveAutoImportExportSettings, preserveUpdatableListsSettings)
                .keySet();
        for (Object key : keys) {
            // With a caller-supplied editor, removals are only staged on that editor, and nothing
            // is deleted until the caller commits or applies it; with null, each key is removed
            // immediately.
            if (editor == null) {
                remove(key.toString());
            } else {
                editor.remove(key.toString());
            }
        }
    }

    public void setExportPermissionCheck(boolean exportKey) {
        putBoolean("exportPermissionCheck", exportKey);
    }

    public boolean isExportPermissionCheck() {
        return getBoolean("exportPermissionCheck", false);
    }

    /**
     * The key name comes from PermissionStatusMaps.statusesKey, also used by setCloudAccountId.
     */
    public String getCloudAccountId() {
        return getString(PermissionStatusMaps.statusesKey, "");
    }

    public String getCloudExportId() {
        return getString("CloudExportID", "");
    }

    public void setCloudAccountId(String id) {
        putString(PermissionStatusMaps.statusesKey, id);
    }

    public void setCloudExportId(String exportId) {
        putString("CloudExportID", exportId);
    }

    public int getFailedCloudImportCount() {
        return getInt("failedCloudImportCount", 0);
    }

    /**
     * Returns 2000 when unset, with no range check.
     */
    public int getRestartDelay() {
        int time = getInt("RestartDelay", 2000);
        return time;
    }

    /**
     * Defaults to the string "0" rather than an empty string.
     */
    public String getCloudExportedSettingsXmlChecksum() {
        return getString("cloudExportedSettingsXmlChecksum", "0");
    }

    public void setFailedCloudImportCount(int failedCloudImportCount) {
        putInt("failedCloudImportCount", failedCloudImportCount);
    }

    /**
     * Opens this store's file by prefsName through settingsStore's application context and tests
     * only whether the key exists, so a key stored as false or "" still counts as present.
     */
    public final boolean hasSharedPreference(String name) {
        return ImportExportSettings.settingsStore.getAppContext().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS)
                .contains(name);
    }

    public void setRestartDelay(int delay) {
        putInt("RestartDelay", delay);
    }

    /**
     * String.valueOf turns a null checksum into the text "null" instead of storing null.
     */
    public void setCloudExportedSettingsXmlChecksum(String cloudExportedSettingsXmlChecksum) {
        putString("cloudExportedSettingsXmlChecksum", String.valueOf(cloudExportedSettingsXmlChecksum));
    }

    public void setTrialLicence(boolean trialLicence) {
        ImportExportSettings.settingsStore.putBoolean("isTrialLicence", trialLicence);
    }

    public void setScheduleAutoImport(boolean autoImport) {
        putBoolean("ScheduleAutoImport", autoImport);
    }

    public boolean isTrialLicence() {
        return ImportExportSettings.settingsStore.getBoolean("isTrialLicence", false);
    }

    public boolean isScheduleAutoImport() {
        return getBoolean("ScheduleAutoImport", false);
    }

    /**
     * Returns 2200 when unset; the start getter below returns 800, and neither value is
     * range-checked.
     */
    public int getScheduleAutoImportEnd() {
        int time = getInt("ScheduleAutoImportEnd", 2200);
        return time;
    }

    public boolean isDisablePowerOff() {
        return ImportExportSettings.settingsStore.getBoolean("DisablePowerOff", false);
    }

    /**
     * Returns the text "Not Available" when no token is stored, so callers cannot tell a missing
     * token by emptiness.
     */
    public String getFcmToken() {
        return ImportExportSettings.settingsStore.getString("fcmToken", "Not Available");
    }

    public void setScheduleAutoImportEnd(int time) {
        putInt("ScheduleAutoImportEnd", time);
    }

    public int getScheduleAutoImportStart() {
        int time = getInt("ScheduleAutoImportStart", 800);
        return time;
    }

    public long getKeyVerificationTimeStamp() {
        return getLong("KeyVerificationTimeStamp", 0);
    }

    public void setScheduleAutoImportStart(int time) {
        putInt("ScheduleAutoImportStart", time);
    }

    public void setForceActivateLicense(boolean forceActivateLicense) {
        putBoolean("forceActivateLicense", forceActivateLicense);
    }

    public void setKeyVerificationTimeStamp(long l) {
        putLong("KeyVerificationTimeStamp", l);
    }

    /**
     * Same default day list as getScheduledRestartAppDays, but read from settingsStore instead of
     * this store.
     */
    public String getScheduledRebootDays() {
        return ImportExportSettings.settingsStore.getString("ScheduledRebootDays",
                "SUNDAY,MONDAY,TUESDAY,WEDNESDAY,THURSDAY,FRIDAY,SATURDAY");
    }

    /**
     * Returns "UNKNOWN" when no ID is stored; the ID key is among those getExportableSettings
     * strips, so a reset keeps it.
     */
    public String getId() {
        return getString("ID", "UNKNOWN");
    }

    public String getDriverSafetyEmail() {
        return ImportExportSettings.settingsStore.getString("DriverSafetyEmail", "");
    }

    public boolean isForceActivateLicense() {
        return getBoolean("forceActivateLicense", false);
    }

    public void setScheduledRebootDays(String scheduledRebootDays) {
        ImportExportSettings.settingsStore.putString("ScheduledRebootDays", scheduledRebootDays);
    }

    public void setId(String id) {
        putString("ID", id);
    }

    public void setDriverSafetyEmail(String email) {
        ImportExportSettings.settingsStore.putString("DriverSafetyEmail", email);
    }

    public long getLastCloudExportTime() {
        return getLong("lastCloudExportTime", 0);
    }

    /**
     * Operations below are left to subclasses; nothing in this class supplies or calls them except
     * getExportableSettings and the clear chain, which depend on none of them.
     */
    public abstract boolean isActivated();

    public boolean isScheduledRebootEnabled() {
        return ImportExportSettings.settingsStore.getBoolean("ScheduledRebootEnabled", false);
    }

    public abstract Context getAppContext();

    /** The version name sent with an activation request. */
    public abstract String getAppVersion();

    public abstract double getDistanceThreshold();

    public abstract int getMaxScreensaverTimeout();

    public abstract KeyVerifier.KeyResult getLicenseInfo();

    public abstract int getUserCount();

    public abstract int getLogBufferLength();

    public abstract String getServerAddress();

    public abstract String getLogDirectory();

    public abstract CharSequence getAppLabel();

    public abstract String getNetworkName();

    public abstract String getLockScreenText();

    public abstract void setSelectedProfile(String profileId);

    public abstract boolean isEnableContextMenu();

    public abstract String getLicenseKey();

    public abstract String getServerKey();

    public abstract void setScreensaverEnabled(boolean isChecked);

    public abstract void setKioskMode(boolean isChecked);

    public abstract boolean isKioskMode();

    public abstract void setDeviceAdminEnabled(boolean isChecked);

    public abstract boolean isDeviceAdminEnabled();

    public abstract String getSecurityPin();

    public abstract boolean isPasswordProtected();

    public abstract void initialize(Context context);

    public abstract void registerListener(Context context, AppHelper.CheckedListener checkedListener);

    public abstract void refreshState();

    public abstract void releaseResources(Context context);

    public abstract void setRegistered(boolean registered);

    public abstract ImportStatus createEntry(String string, boolean deviceAdminEnabled, boolean multiUserEnabled);

    public abstract boolean isPackageAllowed(String packagename);

    public abstract boolean isSecured();

    public abstract boolean isSynced();

    public abstract boolean isSettingsLoaded();

    public abstract void setSettingsLoaded(boolean loaded);

    public abstract boolean isPasswordSet();

    public abstract boolean isAppInstalled();

    public abstract boolean isConnected();

    public abstract void startSync();

    public abstract boolean isAdminMode();

    public abstract boolean isServiceRunning();

    public abstract void stopSync();

    public abstract String getDeviceName();

    public abstract boolean isNetworkAvailable();

    public abstract void lockDevice();

    public abstract void unlockDevice();

    public abstract void setFailedImportVersion(String version, boolean flag);

    public abstract boolean isCredentialValid(String user, String password);

    public abstract String getFailedImportVersion();

    public abstract boolean isDeviceOwner(Context context);

    public abstract void sendStatusReport();

    public abstract int getScreensaverTimeout();

    public abstract void setScreensaverTimeout(int timeout);

    public abstract boolean isInstallComplete();

    public abstract boolean isReadOnly();

    public abstract boolean isPathValid(String path);

    public abstract boolean isRegistered();

    public abstract boolean isTokenValid(String id, String token);

    public abstract boolean isLogEnabled();

    public abstract boolean isSecureMode();

    public abstract int getMaxLogSizeKb();

    public abstract void setPasswordAttempts(int count);

    public abstract boolean isSameSettings(AppPreferences settings);

    public abstract boolean isWifiEnabled();

    public abstract void setWifiEnabled(boolean wifiEnabled);

    /**
     * The constant names are the strings the unit setters store through toString, and the unit
     * getters compare stored text against them.
     */
    public enum DistanceUnit {
        Km, Miles;
    }
}
