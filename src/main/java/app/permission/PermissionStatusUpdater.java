/*
 * Reads the current state of device permissions and settings and writes it into a caller's map of
 * PermissionEvents, changing that map in place. Each update method acts only when its type is
 * already a key, and from Android M on sets DISABLED or GRAYED_OUT_ACTIVATED according to a live
 * check. Below M, the write-settings, overlay and runtime entries follow a caller flag, while the
 * admin, ENABLE_KNOX and setup entries are removed. updateAllStatuses runs all eight checks with
 * one flag, and two static helpers build a storage path and test a set of runtime permissions.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.zallaren.common.tool.DeviceAdminBase;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

import watchdog.AppWatchDog;

import model.PermissionEvent;

import java.io.File;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Class for checking and updating the permission statuses
 */

public class PermissionStatusUpdater {

    /**
     * Joins the storage root of the first external files dir with StoragePaths.videoDir.
     * For example, "/storage/emulated/0/Android/data/p/files" gives "/storage/emulated/0", and the
     * sub path is appended to that.
     */
    public static String getPublicDocumentsPath() {
        String documentsPath = "";
        try {
            documentsPath = StoragePaths.videoDir;
            File[] files = ExceptionHandlerApplication.getAppContext().getExternalFilesDirs(null);
            String storageDir = "";

            // With no external dirs, or with a null first entry, storageDir stays empty and the
            // result is StoragePaths.videoDir alone.
            if (files.length > 0) {
                File file = files[0];
                if (file != null) {
                    // The split happens at the first occurrence of Android anywhere in the path,
                    // and the substring then drops the final character. A path without Android
                    // loses only its last character. A path beginning with Android leaves an empty
                    // string, so substring(0, -1) throws and the method returns an empty string.
                    storageDir = file.getAbsolutePath().split("Android")[0];
                    storageDir = storageDir.substring(0, storageDir.length() - 1);
                }

            }
            documentsPath = storageDir + documentsPath;
        } catch (Throwable throwable) {
            Logger2.logInfo("Exception in getting the public Documents dir path");
            Logger2.logError(throwable);
            // Any failure, including a null app context, gives an empty string rather than a
            // partial path.
            documentsPath = "";
        }
        return documentsPath;
    }

    /**
     * Check if all permissions, apart from GET_ACCOUNTS, are granted
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Below API 23, or with a null context or array, nothing is checked and the answer is
        // true. An empty array also gives true.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                // Returns false at the first ungranted permission, except that GET_ACCOUNTS,
                // compared ignoring case, never causes a false.
                if (!AppHelper.isPermissionGranted(context, permission) && !StringUtils.equalsIgnoreCase(permission, Manifest.permission.GET_ACCOUNTS))
                    return false;
            }
        }
        return true;
    }

    /**
     * - Update overlay status
     * - 6.0+: {@link PermissionUtils#canDrawOverlays(Context)}
     */
    public void updateOverlayStatus(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses, boolean displayOverOtherAppsPermission) {
        // Like every update method here, this does nothing unless the map already holds the key,
        // so the keys the caller puts in the map decide which types are checked.
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.DISPLAY_OVER_OTHER_APPS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtils.canDrawOverlays(context)) {
                    // The value is fetched without a null check, so the key must map to a non-null
                    // event.
                    statuses.get(PermissionStatusMaps.PermissionType.DISPLAY_OVER_OTHER_APPS).setState(PermissionStatusMaps.PermissionState.DISABLED);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.DISPLAY_OVER_OTHER_APPS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            } else {
                // Below M the caller's flag decides. False removes the entry from the map, and
                // true marks it GRAYED_OUT_ACTIVATED without asking the system.
                if (!displayOverOtherAppsPermission) {
                    statuses.remove(PermissionStatusMaps.PermissionType.DISPLAY_OVER_OTHER_APPS);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.DISPLAY_OVER_OTHER_APPS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            }
        }
    }

    /**
     * Follows the same pattern as updateOverlayStatus but uses canWriteSettings. writePermissions
     * is a boxed Boolean, so a null passed below M throws NullPointerException when it is unboxed
     * at the check.
     */
    public void updateWriteSettingsStatus(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses, Boolean writePermissions) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.WRITE_PERMISSIONS)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtils.canWriteSettings(context)) {
                    statuses.get(PermissionStatusMaps.PermissionType.WRITE_PERMISSIONS).setState(PermissionStatusMaps.PermissionState.DISABLED);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.WRITE_PERMISSIONS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            } else {
                if (!writePermissions) {
                    statuses.remove(PermissionStatusMaps.PermissionType.WRITE_PERMISSIONS);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.WRITE_PERMISSIONS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            }
        }
    }

    /**
     * There is no SDK check: canScheduleAlarms sets the state on every version, and a key mapped
     * to null is skipped instead of throwing.
     */
    public void updateExactAlarmStatus(LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.EXACT_ALARM)) {
            PermissionEvent permissionEvent =
                    statuses.get(PermissionStatusMaps.PermissionType.EXACT_ALARM);
            if (permissionEvent != null) {
                permissionEvent
                        .setState(
                                PermissionUtils.canScheduleAlarms() ?
                                        PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED :
                                        PermissionStatusMaps.PermissionState.DISABLED);
            }
        }
    }

    /**
     * Below M the flag decides, as in updateOverlayStatus. From M on, GRAYED_OUT_ACTIVATED needs
     * every entry of PermissionUtils2.runtimePermissions granted, apart from GET_ACCOUNTS.
     */
    public void updateRuntimePermissionStatus(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses, boolean permissionConfiguration) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!permissionConfiguration) {
                    statuses.remove(PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            } else {
                if (!hasPermissions(context, PermissionUtils2.runtimePermissions)) {
                    statuses.get(PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS).setState(PermissionStatusMaps.PermissionState.DISABLED);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            }
        }
    }

    public void updateUsageAccessStatus(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses, boolean permissionUsageStar) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.ENABLE_USAGE_ACCESS)) {
            // The live usage-stats check runs on M and above, or below M when the flag is true.
            // Only below M with a false flag is the entry removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || permissionUsageStar) {
                if (!AppWatchDog.hasUsageStatsPermission(context)) {
                    statuses.get(PermissionStatusMaps.PermissionType.ENABLE_USAGE_ACCESS).setState(PermissionStatusMaps.PermissionState.DISABLED);
                } else {
                    statuses.get(PermissionStatusMaps.PermissionType.ENABLE_USAGE_ACCESS).setState(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED);
                }
            } else {
                statuses.remove(PermissionStatusMaps.PermissionType.ENABLE_USAGE_ACCESS);
            }
        }
    }

    /**
     * This method, updateInstallSetupStatus and updateKnoxStatus take no flag: below M they remove
     * their entry outright.
     */
    public void updateAdminStatus(LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.ENABLE_ADMIN)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isAdminMode = DeviceAdminBase.isAdminActive();
                statuses.get(PermissionStatusMaps.PermissionType.ENABLE_ADMIN).setState(isAdminMode ? PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED : PermissionStatusMaps.PermissionState.DISABLED);
            } else {
                statuses.remove(PermissionStatusMaps.PermissionType.ENABLE_ADMIN);
            }
        }
    }

    public void updateInstallSetupStatus(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.INSTALL_SETUP_EA)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The setup state follows the boolean returned by
                // AppHelper.bindEnterpriseAgentService, which is called on each update.
                boolean installSetupStatus = AppHelper.bindEnterpriseAgentService();
                statuses.get(PermissionStatusMaps.PermissionType.INSTALL_SETUP_EA).setState(installSetupStatus ? PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED : PermissionStatusMaps.PermissionState.DISABLED);
            } else {
                statuses.remove(PermissionStatusMaps.PermissionType.INSTALL_SETUP_EA);
            }
        }
    }

    public void updateKnoxStatus(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses) {
        if (statuses.containsKey(PermissionStatusMaps.PermissionType.ENABLE_KNOX)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reads the static AppWatchDog.deviceAdminAllowed as it stands at call time.
                boolean knoxActiveStatus = AppWatchDog.deviceAdminAllowed;
                statuses.get(PermissionStatusMaps.PermissionType.ENABLE_KNOX).setState(knoxActiveStatus ? PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED : PermissionStatusMaps.PermissionState.DISABLED);
            } else {
                statuses.remove(PermissionStatusMaps.PermissionType.ENABLE_KNOX);
            }
        }
    }

    /**
     * The single flag feeds the usage-access, runtime, write-settings and overlay checks alike.
     * Each step reads and writes only its own key. DISABLE_HIGH_PERFORMANCE, ALLOW_SCREEN_CAPTURE,
     * DISABLE_USB_DEBUGING, DISABLE_AUTOMATIC_UPDATES and SET_SURELOCK_DEFAULT_LAUNCHER are never
     * touched and keep whatever state they had.
     */
    public void updateAllStatuses(Context context, LinkedHashMap<PermissionStatusMaps.PermissionType, PermissionEvent> statuses, boolean permissionUsageIsApplicable) {
        updateAdminStatus(statuses);
        updateKnoxStatus(context, statuses);
        updateInstallSetupStatus(context, statuses);
        updateUsageAccessStatus(context, statuses, permissionUsageIsApplicable);
        updateRuntimePermissionStatus(context, statuses, permissionUsageIsApplicable);
        updateWriteSettingsStatus(context, statuses, permissionUsageIsApplicable);
        updateOverlayStatus(context, statuses, permissionUsageIsApplicable);
        updateExactAlarmStatus(statuses);
    }

}
