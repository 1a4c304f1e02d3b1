package app.permission;

import android.os.Build;

/**
 * What this build does on the Android version it runs on. Most flags follow the platform level
 * where the behaviour they gate changed: runtime permissions and the key store (M), scoped
 * storage (Q), read-only shared storage (R), exact alarms and mutable pending intents (S), the
 * notification and media permissions (T). The few that are not tied to a level are the build's
 * own choices.
 */
public abstract class BuildFlags {

    private static final int SDK = Build.VERSION.SDK_INT;

    // Runtime permissions (M).
    public static boolean runtimePermissions = SDK >= Build.VERSION_CODES.M;
    public static boolean checkRuntimePermissions = runtimePermissions;
    public static boolean requiresRuntimePermissions = runtimePermissions;
    public static boolean permissionsRequired = runtimePermissions;
    public static boolean checkStoragePermission = runtimePermissions;
    public static boolean requireStoragePermission = runtimePermissions;
    public static boolean requiresGetAccounts = runtimePermissions;
    public static boolean requireLocationDisclosure = runtimePermissions;
    public static boolean permissionSetupEnabled = runtimePermissions;
    public static boolean requiresOverlayPermission = runtimePermissions;
    public static boolean openSettingsEnabled = runtimePermissions;
    /** The log file can appear only after storage permission is granted, so the logger retries. */
    public static boolean loggerRetryEnabled = runtimePermissions;

    // Android key store and immutable pending intents (M).
    public static boolean supportsKeyStore = SDK >= Build.VERSION_CODES.M;
    public static boolean secureStorage = SDK >= Build.VERSION_CODES.M;

    /** Settings.ACTION_HOME_SETTINGS (Lollipop). */
    public static boolean SETTINGS_HOME_ACTION_SUPPORTED = SDK >= Build.VERSION_CODES.LOLLIPOP;
    /** Html.fromHtml(String, int) (N). */
    public static boolean useHtmlFlags = SDK >= Build.VERSION_CODES.N;

    // Scoped storage (Q): media and settings paths stay under the Documents folder, apps may no
    // longer add Wi-Fi networks.
    public static boolean scopedStorage = SDK >= Build.VERSION_CODES.Q;
    public static boolean enabled = scopedStorage;
    public static boolean restrictStoragePaths = scopedStorage;
    public static boolean internalStorageEnabled = scopedStorage;
    public static boolean useInternalStorage = scopedStorage;
    public static boolean preferBaseDirRoot = scopedStorage;
    public static boolean logsDirFirst = scopedStorage;
    public static boolean wifiConnectBlocked = scopedStorage;
    public static boolean unrestrictedFiles = !scopedStorage;
    public static boolean useExternalStorage = !scopedStorage;
    public static boolean useExternalStorageRoot = !scopedStorage;
    public static boolean preferDefaultStorage = !scopedStorage;
    public static boolean defaultHomeFromStorage = !scopedStorage;
    public static boolean staticIpEnabled = !scopedStorage;
    /** Q keeps the legacy storage root for an app that asks for it. */
    public static boolean legacyStorageRoot = SDK == Build.VERSION_CODES.Q;

    // Read-only shared storage (R); system-window suppression ends with it.
    public static boolean isAndroidR = SDK >= Build.VERSION_CODES.R;
    public static boolean readOnlyMode = isAndroidR;
    public static boolean csdSupported = !isAndroidR;

    // Exact alarms need a grant, pending intents must state mutability (S).
    public static boolean isAndroidS = SDK >= Build.VERSION_CODES.S;
    public static boolean supportsExactAlarmPermission = isAndroidS;
    public static boolean exactAlarmSupported = isAndroidS;
    public static boolean exactAlarmsEnabled = isAndroidS;
    public static boolean exactAlarmRequestSupported = isAndroidS;
    public static boolean useImmutableFlag = isAndroidS;

    // Notification and media permissions (T).
    public static boolean supportsNotificationPermission = SDK >= Build.VERSION_CODES.TIRAMISU;
    public static boolean postNotificationsRequired = supportsNotificationPermission;
    public static boolean notificationPermissionRequired = supportsNotificationPermission;
    public static boolean skipMediaPermissions = SDK < Build.VERSION_CODES.TIRAMISU;

    // The build's own choices.
    /** The databases are encrypted with SQLCipher. */
    public static boolean encryptDatabase = true;
    /** Uploads are copied streamed, not read whole into memory. */
    public static boolean legacyCopy = false;
    /** Not a system-signed build. */
    public static boolean hasSystemPrivileges = false;
    /** The alternate root is chosen at run time (AppHelper.useAlternateRoot). */
    public static boolean forceAlternateRoot = false;
    /** File import stays available next to cloud import. */
    public static boolean disableFileImport = false;
    /** The plain permission-denied text is shown. */
    public static boolean useAlternateMessages = false;
    public static boolean useAlternateMessage = useAlternateMessages;
}
