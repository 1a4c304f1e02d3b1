/*
 * Builds, converts and serializes maps from permission type to PermissionEvent for a permission
 * checklist. Three factory methods fill a LinkedHashMap from parallel arrays, so the map's
 * iteration order is the order the arrays list. toPlainStatuses reduces such a map to
 * type-to-state pairs, and toJsonString writes those pairs as a JSON object keyed by enum name.
 * parseStatuses reads such an object back into events that carry only a state, and valuesOf
 * flattens a map into a list in the same order.
 */
package app.permission;

import app.ids.DrawableIds;
import app.ids.ResourceIds;

import app.settings.Logger2;

import model.PermissionEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so it is used through the class name.
 */
public abstract class PermissionStatusMaps {
    // ------------------------------------------------------ ENUMS ----------------------------------------------------
    public enum PermissionState {
        /**
         * These constant names are written as JSON values by toJsonString and matched by valueOf
         * in parseStatuses, so renaming one makes stored data holding the old name fail to parse.
         */
        DISABLED,
        ACTIVATED,
        GRAYED_OUT,
        GRAYED_OUT_ACTIVATED,
        GRAYED_OUT_UNKNOWN_STATUS,
        NO_STATUS
    }

    /**
     * denotes the permission status type
     */
    public enum PermissionType {
        /**
         * Constant names are the JSON keys used by toJsonString and parseStatuses. ENABLE_ADMIN,
         * ENABLE_KNOX and INSTALL_SETUP_EA appear in none of the three factory maps, so they reach
         * a map only through parseStatuses or through other callers.
         */
        ENABLE_ADMIN,
        ENABLE_KNOX,
        INSTALL_SETUP_EA,
        ENABLE_USAGE_ACCESS,
        DISABLE_HIGH_PERFORMANCE,
        ALLOW_SCREEN_CAPTURE,
        DISABLE_USB_DEBUGING,
        DISABLE_AUTOMATIC_UPDATES,
        CONFIGURE_RUNTIME_PERMISSIONS,
        WRITE_PERMISSIONS,
        SET_SURELOCK_DEFAULT_LAUNCHER,
        DISPLAY_OVER_OTHER_APPS,
        EXACT_ALARM
    }

    public enum ApplyMode {
        ON_LOAD_PERMISSIONS,
        ON_APPLIED_SETTINGS,
        MANUAL_SETTINGS,
    }

    /**
     * These key names are not final, so an assignment anywhere changes what every reader sees.
     */
    public static String statusesKey = "permissionCheckListStatusesValue";
    public static String runtimeConfigureKey = "runTimeConfigurePermission";

    /**
     * Copies the values in map iteration order, so the list keeps the checklist order. Null values
     * are kept, and an empty map gives an empty list.
     */
    public static ArrayList<PermissionEvent> valuesOf(LinkedHashMap<PermissionType, PermissionEvent> statuses) {
        ArrayList<PermissionEvent> list = new ArrayList<>();
        for (Map.Entry<PermissionType, PermissionEvent> entry : statuses.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    /**
     * - Create default statuses map
     */
    public static LinkedHashMap<PermissionType, PermissionEvent> createDefaultStatuses() {
        // Insertion order here follows the arrays below. Putting the same type again would replace
        // its event but keep its first position.
        LinkedHashMap<PermissionType, PermissionEvent> statuses = new LinkedHashMap<>();

        // Index i across resourceIds, leftResourceImage, rightResourceImage, permissionStates and
        // permissionTypes describes one entry. For example, index 0 pairs launcherIcon and the
        // launcher images with SET_SURELOCK_DEFAULT_LAUNCHER, so reordering one array without the
        // others mismatches icons and types.
        int[] resourceIds = {
                DrawableIds.launcherIcon,
                DrawableIds.runtimePermissionsIcon,
                DrawableIds.usageAccessIcon,
                DrawableIds.highPerformanceIcon,
                DrawableIds.screenCaptureIcon,
                DrawableIds.overlayIcon,
                DrawableIds.writeSettingsIcon,
                DrawableIds.usbDebuggingIcon,
                DrawableIds.autoUpdatesIcon,
                DrawableIds.exactAlarmIcon};

        int[] leftResourceImage = {
                ResourceIds.launcherLeftImage,
                ResourceIds.runtimePermissionsLeftImage,
                ResourceIds.usageAccessLeftImage,
                ResourceIds.highPerformanceLeftImage,
                ResourceIds.screenCaptureLeftImage,
                ResourceIds.overlayLeftImage,
                ResourceIds.writeSettingsLeftImage,
                ResourceIds.usbDebuggingLeftImage,
                ResourceIds.autoUpdatesLeftImage,
                ResourceIds.exactAlarmLeftImage};

        int[] rightResourceImage = {
                ResourceIds.launcherRightImage,
                ResourceIds.runtimePermissionsRightImage,
                ResourceIds.usageAccessRightImage,
                ResourceIds.highPerformanceRightImage,
                ResourceIds.screenCaptureRightImage,
                ResourceIds.overlayRightImage,
                ResourceIds.writeSettingsRightImage,
                ResourceIds.usbDebuggingRightImage,
                ResourceIds.autoUpdatesRightImage,
                ResourceIds.exactAlarmRightImage
        };

        // Every entry starts DISABLED, and the loop reads only the first resourceIds.length (10)
        // entries of this array.
        PermissionState[] permissionStates = {
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED
        };
        PermissionType[] permissionTypes = {
                PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER,
                PermissionType.CONFIGURE_RUNTIME_PERMISSIONS,
                PermissionType.ENABLE_USAGE_ACCESS,
                PermissionType.DISABLE_HIGH_PERFORMANCE,
                PermissionType.ALLOW_SCREEN_CAPTURE,
                PermissionType.DISPLAY_OVER_OTHER_APPS,
                PermissionType.WRITE_PERMISSIONS,
                PermissionType.DISABLE_USB_DEBUGING,
                PermissionType.DISABLE_AUTOMATIC_UPDATES,
                PermissionType.EXACT_ALARM};

        // n comes from resourceIds, so every other array must hold at least n entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        int n = resourceIds.length;
        for (int i = 0; i < n; i++) {
            // A fresh event per entry means maps from separate calls share no events, so changing
            // one map's states leaves the others untouched.
            PermissionEvent permissionEvent = new PermissionEvent();
            permissionEvent.resourceId = resourceIds[i];
            permissionEvent.state = permissionStates[i];
            permissionEvent.leftResourceImage = leftResourceImage[i];
            permissionEvent.rightResourceImage = rightResourceImage[i];
            permissionEvent.type = permissionTypes[i];
            // The map is keyed by the event's own type, so the key and event.type agree for every
            // entry of this map.
            statuses.put(permissionEvent.type, permissionEvent);
        }
        return statuses;
    }

    /**
     * Converts the statuses map to a map of permission types and their states
     */
    public static LinkedHashMap<PermissionType, PermissionState> toPlainStatuses(LinkedHashMap<PermissionType, PermissionEvent> statuses) {
        // Order is kept, and entries whose event is null are dropped rather than mapped to a null
        // state. For example, WRITE_PERMISSIONS mapped to a DISABLED event plus EXACT_ALARM mapped
        // to null gives only WRITE_PERMISSIONS to DISABLED.
        LinkedHashMap<PermissionType, PermissionState> plainStatuses = new LinkedHashMap<>();
        for (Map.Entry<PermissionType, PermissionEvent> entry : statuses.entrySet()) {
            // Without this check getState would be called on null.
            if (entry.getValue() != null) {
                plainStatuses.put(entry.getKey(), entry.getValue().getState());
            }
        }
        return plainStatuses;
    }

    /**
     * Builds a map shaped like createDefaultStatuses but with every state GRAYED_OUT.
     */
    public static LinkedHashMap<PermissionType, PermissionEvent> createGrayedOutStatuses() {
        LinkedHashMap<PermissionType, PermissionEvent> grayedOutStatuses = new LinkedHashMap<>();

        // The ten types come in the same order as in createDefaultStatuses, with grayed icon
        // variants and the same left and right images, so the two maps line up entry for entry.
        int[] resourceIds = {
                DrawableIds.launcherIconGrayed,
                DrawableIds.runtimePermissionsIconGrayed,
                DrawableIds.usageAccessIconGrayed,
                DrawableIds.highPerformanceIconGrayed,
                DrawableIds.screenCaptureIconGrayed,
                DrawableIds.overlayIconGrayed,
                DrawableIds.writeSettingsIconGrayed,
                DrawableIds.usbDebuggingIconGrayed,
                DrawableIds.autoUpdatesIconGrayed,
                DrawableIds.exactAlarmIconGrayed};

        int[] leftResourceImage = {
                ResourceIds.launcherLeftImage,
                ResourceIds.runtimePermissionsLeftImage,
                ResourceIds.usageAccessLeftImage,
                ResourceIds.highPerformanceLeftImage,
                ResourceIds.screenCaptureLeftImage,
                ResourceIds.overlayLeftImage,
                ResourceIds.writeSettingsLeftImage,
                ResourceIds.usbDebuggingLeftImage,
                ResourceIds.autoUpdatesLeftImage,
                ResourceIds.exactAlarmLeftImage
        };

        int[] rightResourceImage = {
                ResourceIds.launcherRightImage,
                ResourceIds.runtimePermissionsRightImage,
                ResourceIds.usageAccessRightImage,
                ResourceIds.highPerformanceRightImage,
                ResourceIds.screenCaptureRightImage,
                ResourceIds.overlayRightImage,
                ResourceIds.writeSettingsRightImage,
                ResourceIds.usbDebuggingRightImage,
                ResourceIds.autoUpdatesRightImage,
                ResourceIds.exactAlarmRightImage
        };
        // gray out all the permissions
        PermissionState[] permissionStates = {
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT,
                PermissionState.GRAYED_OUT
        };

        PermissionType[] permissionTypes = {
                PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER,
                PermissionType.CONFIGURE_RUNTIME_PERMISSIONS,
                PermissionType.ENABLE_USAGE_ACCESS,
                PermissionType.DISABLE_HIGH_PERFORMANCE,
                PermissionType.ALLOW_SCREEN_CAPTURE,
                PermissionType.DISPLAY_OVER_OTHER_APPS,
                PermissionType.WRITE_PERMISSIONS,
                PermissionType.DISABLE_USB_DEBUGING,
                PermissionType.DISABLE_AUTOMATIC_UPDATES,
                PermissionType.EXACT_ALARM};

        // All five arrays here hold ten entries, so n is 10 and each array is read in full.
        int n = resourceIds.length;
        for (int i = 0; i < n; i++) {
            PermissionEvent permissionEvent = new PermissionEvent();
            permissionEvent.resourceId = resourceIds[i];
            permissionEvent.state = permissionStates[i];
            permissionEvent.leftResourceImage = leftResourceImage[i];
            permissionEvent.rightResourceImage = rightResourceImage[i];
            permissionEvent.type = permissionTypes[i];
            grayedOutStatuses.put(permissionEvent.type, permissionEvent);
        }

        return grayedOutStatuses;

    }

    /**
     * Builds a ten-entry map in which every state is DISABLED.
     */
    public static LinkedHashMap<PermissionType, PermissionEvent> createDefaultDisabledStatuses() {
        // The types are listed in a different order from the other two factories, starting with
        // CONFIGURE_RUNTIME_PERMISSIONS and ending with EXACT_ALARM, and iteration over this map
        // follows that order.
        LinkedHashMap<PermissionType, PermissionEvent> grayedOutStatuses = new LinkedHashMap<>();

        int[] leftResourceImage = {
                ResourceIds.runtimePermissionsLeftImage,
                ResourceIds.usageAccessLeftImage,
                ResourceIds.highPerformanceLeftImage,
                ResourceIds.screenCaptureLeftImage,
                ResourceIds.usbDebuggingLeftImage,
                ResourceIds.autoUpdatesLeftImage,
                ResourceIds.launcherLeftImage,
                ResourceIds.writeSettingsLeftImage,
                ResourceIds.overlayLeftImage,
                ResourceIds.exactAlarmLeftImage};

        PermissionState[] permissionStates = {
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED,
                PermissionState.DISABLED};

        PermissionType[] permissionTypes = {
                PermissionType.CONFIGURE_RUNTIME_PERMISSIONS,
                PermissionType.ENABLE_USAGE_ACCESS,
                PermissionType.DISABLE_HIGH_PERFORMANCE,
                PermissionType.ALLOW_SCREEN_CAPTURE,
                PermissionType.DISABLE_USB_DEBUGING,
                PermissionType.DISABLE_AUTOMATIC_UPDATES,
                PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER,
                PermissionType.WRITE_PERMISSIONS,
                PermissionType.DISPLAY_OVER_OTHER_APPS,
                PermissionType.EXACT_ALARM
        };

        // Each event gets only a state and a left image. resourceId, the right image and the
        // event's type field are not assigned here, so the type exists only as the map key.
        int n = leftResourceImage.length;
        for (int i = 0; i < n; i++) {
            PermissionEvent permissionEvent = new PermissionEvent();
            permissionEvent.state = permissionStates[i];
            permissionEvent.leftResourceImage = leftResourceImage[i];
            grayedOutStatuses.put(permissionTypes[i], permissionEvent);
        }

        return grayedOutStatuses;

    }

    /**
     * Convert from json object that contains the key and value properties to a map containing
     * the statuses
     */
    public static LinkedHashMap<PermissionType, PermissionEvent> parseStatuses(JSONObject json) {
        // The checks run in PermissionType declaration order and cover all thirteen constants, so
        // the result follows that order whatever the key order in the JSON. Keys absent from the
        // JSON are left out.
        LinkedHashMap<PermissionType, PermissionEvent> statuses = new LinkedHashMap<>();
        // One try covers every key. The first failure is logged and the entries put so far are
        // returned. For example, ENABLE_ADMIN set to ON with EXACT_ALARM set to DISABLED returns
        // an empty map, because valueOf rejects ON before EXACT_ALARM is reached. A null json also
        // fails at the first has call and returns an empty map.
        try {
            if (json.has(PermissionType.ENABLE_ADMIN.toString())) {
                // Parsed events carry only a state. Icon fields and the type field are not
                // assigned.
                PermissionEvent permissionEvent = new PermissionEvent();
                // valueOf matches whole constant names case-sensitively, so a value such as
                // activated or any unknown name throws IllegalArgumentException.
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.ENABLE_ADMIN.toString())));
                statuses.put(PermissionType.ENABLE_ADMIN, permissionEvent);
            }
            if (json.has(PermissionType.ENABLE_KNOX.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.ENABLE_KNOX.toString())));
                statuses.put(PermissionType.ENABLE_KNOX, permissionEvent);
            }
            if (json.has(PermissionType.INSTALL_SETUP_EA.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.INSTALL_SETUP_EA.toString())));
                statuses.put(PermissionType.INSTALL_SETUP_EA, permissionEvent);
            }
            if (json.has(PermissionType.ENABLE_USAGE_ACCESS.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.ENABLE_USAGE_ACCESS.toString())));
                statuses.put(PermissionType.ENABLE_USAGE_ACCESS, permissionEvent);
            }
            if (json.has(PermissionType.DISABLE_HIGH_PERFORMANCE.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.DISABLE_HIGH_PERFORMANCE.toString())));
                statuses.put(PermissionType.DISABLE_HIGH_PERFORMANCE, permissionEvent);
            }
            if (json.has(PermissionType.ALLOW_SCREEN_CAPTURE.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.ALLOW_SCREEN_CAPTURE.toString())));
                statuses.put(PermissionType.ALLOW_SCREEN_CAPTURE, permissionEvent);
            }
            if (json.has(PermissionType.DISABLE_USB_DEBUGING.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.DISABLE_USB_DEBUGING.toString())));
                statuses.put(PermissionType.DISABLE_USB_DEBUGING, permissionEvent);
            }
            if (json.has(PermissionType.DISABLE_AUTOMATIC_UPDATES.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.DISABLE_AUTOMATIC_UPDATES.toString())));
                statuses.put(PermissionType.DISABLE_AUTOMATIC_UPDATES, permissionEvent);
            }
            if (json.has(PermissionType.CONFIGURE_RUNTIME_PERMISSIONS.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.CONFIGURE_RUNTIME_PERMISSIONS.toString())));
                statuses.put(PermissionType.CONFIGURE_RUNTIME_PERMISSIONS, permissionEvent);
            }
            if (json.has(PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER.toString())));
                statuses.put(PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER, permissionEvent);
            }
            if (json.has(PermissionType.WRITE_PERMISSIONS.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.WRITE_PERMISSIONS.toString())));
                statuses.put(PermissionType.WRITE_PERMISSIONS, permissionEvent);
            }
            if (json.has(PermissionType.DISPLAY_OVER_OTHER_APPS.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.DISPLAY_OVER_OTHER_APPS.toString())));
                statuses.put(PermissionType.DISPLAY_OVER_OTHER_APPS, permissionEvent);
            }
            if (json.has(PermissionType.EXACT_ALARM.toString())) {
                PermissionEvent permissionEvent = new PermissionEvent();
                permissionEvent.setState(
                        PermissionState.valueOf(
                                json.getString(PermissionType.EXACT_ALARM.toString())));
                statuses.put(PermissionType.EXACT_ALARM, permissionEvent);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }

        return statuses;
    }

    /**
     * Writes each type name as the key and each state name as the value, the form that
     * parseStatuses reads back. For example, EXACT_ALARM mapped to DISABLED gives
     * {"EXACT_ALARM":"DISABLED"}, and an empty map gives {}.
     */
    public static String toJsonString(LinkedHashMap<PermissionType, PermissionState> statuses) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<PermissionType, PermissionState> entry : statuses.entrySet()) {
            // The try sits inside the loop, so a put that throws JSONException skips only that
            // entry. A null state instead throws NullPointerException from toString, which this
            // catch does not handle.
            try {
                jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
            } catch (JSONException e) {
                Logger2.logError(e);
            }
        }
        return jsonObject.toString();
    }
}
