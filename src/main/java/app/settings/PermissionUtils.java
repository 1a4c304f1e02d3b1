/*
 * Checks, requests and explains Android runtime permissions for activities, fragments and plain
 * contexts. Below API 23 on the device or in the target SDK, the request entry points return false
 * and some checks simply report true. startPermissionCheck and requestPermissionsWithCode rely on
 * a stored "asked once" preference plus the rationale state to tell a first request from a
 * permanent denial. A first request goes through PermissionsCheckerActivity or ActivityCompat. A
 * permanent denial instead gets a dialog listing the denied permission groups and a route to the
 * app settings page. onRequestPermissionsResult closes the loop by setting the preference or
 * reporting the grant state to a BooleanCallback.
 */
package app.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.permission.BuildFlags;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.PermissionsCheckerActivity;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * See {@link android.Manifest.permission_group}  as Permission Group could be deprecated
 *
 * See {@link android.Manifest.permission} for more details about various permission
 */

@SuppressWarnings("WeakerAccess")
public abstract class PermissionUtils {

    /**
     * Builds and shows a dialog with one icon per denied permission kind. It cannot be dismissed
     * by back or an outside tap, so only its buttons close it. The positive button opens the app
     * details screen for a result using requestCode and fragment, and the negative button runs
     * cancelCallback first.
     */
    public static AlertDialog showPermissionDialog(Activity activity, String[] permissionsList, int requestCode, Fragment fragment, CancelCallback cancelCallback) {
        View customLayout = LayoutInflater.from(activity).inflate(LayoutIds.permissionDialog, null);
        LinearLayout iconsLayout = customLayout.findViewById(ViewIds.permissionIcons);
        Set<Integer> iconHashSet = new HashSet<Integer>();

        Set<String> permissionsDeniedSet = new HashSet<String>();

        // The name table is filled lazily so the lookup below has a map to read from.
        if(RunTimePermissionActivity.permissionNames == null)
            RunTimePermissionActivity.initPermissionNames();

        for(String permission: permissionsList){
            if (!AppHelper.isPermissionGranted(activity,permission)) {
                permissionsDeniedSet.add(RunTimePermissionActivity.permissionNames.get(permission));
                // Fine and coarse location share one drawable, so iconHashSet keeps the dialog
                // from showing the location icon twice.
                PermissionUtils.addPermissionIcon(permission, activity, iconsLayout, iconHashSet);
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity,StyleIds.permissionDialogTheme);
        dialogBuilder.setView(customLayout);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setNegativeButton(ResourceIds.permissionDialogNegative, (dialog, which) -> {
            onNegativeClick(cancelCallback, dialog, which);
        });
        dialogBuilder.setPositiveButton(ResourceIds.permissionDialogPositive, (dialog, which) -> {
            onPositiveClick(activity, fragment, requestCode, dialog, which);
        });
        AlertDialog permissionDialog = dialogBuilder.create();

        permissionDialog.show();
        return permissionDialog;
    }

    public static boolean canDrawOverlays(Context context) {
        // Returns true without asking when the device or the app's target SDK is below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils2.getTargetSdkVersion(context) >= Build.VERSION_CODES.M)
            return Settings.canDrawOverlays(context);
        return true;
    }

    public static boolean hasCameraPermission(Context ctx){
        // An app targeting below API 23 is treated as having camera access.
        if(PermissionUtils2.getTargetSdkVersion(ctx) >= Build.VERSION_CODES.M)
            return (ctx != null) && AppHelper.isPermissionGranted(ctx, Manifest.permission.CAMERA);
        else
            return true;
    }

    public static boolean hasLocationPermission(Context ctx) {
        // Both fine and coarse location must be granted, and a null context gives false.
        return (ctx != null) &&
                AppHelper.isPermissionGranted(ctx,Manifest.permission.ACCESS_FINE_LOCATION)
                && AppHelper.isPermissionGranted(ctx,Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasPhoneStatePermission(Context ctx){
        return (ctx != null) &&
                AppHelper.isPermissionGranted(ctx,Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasNotificationPermission(Context context) {
        // When the build flag is off, the permission is treated as granted.
        if (BuildFlags.supportsNotificationPermission) {
            return context != null && AppHelper.isPermissionGranted(context, Manifest.permission.POST_NOTIFICATIONS);
        }
        return true;
    }

    public static boolean hasStoragePermission(Context ctx){
        // A null context gives false rather than throwing.
        if(ctx != null)
            return AppHelper.hasAllPermissions(ctx, RunTimePermissionActivity.storagePermissions);
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canWriteSettings(Context context) {
        // Either the manifest-level grant or, on API 23 and later, the system write-settings
        // toggle is enough.
        if(context != null)
            return  AppHelper.isPermissionGranted(context,Manifest.permission.WRITE_SETTINGS) ||
                    ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && Settings.System.canWrite(context));
        return false;
    }
    /**
     * Maps a permission to its icon and adds it to the layout. Permissions not listed, and icons
     * already present, add nothing.
     */
    private static void addPermissionIcon(String permission, Context ctx, LinearLayout iconsLayout, Set<Integer> iconHashSet){
        ImageView iv = null;
        switch(permission){
            case Manifest.permission.CAMERA:
                iv = createPermissionIcon(ctx,DrawableIds.cameraIcon, iconHashSet);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                iv = createPermissionIcon(ctx,DrawableIds.locationIcon, iconHashSet);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                iv = createPermissionIcon(ctx,DrawableIds.storageIcon, iconHashSet);
                break;
            case Manifest.permission.POST_NOTIFICATIONS:
                iv = createPermissionIcon(ctx,DrawableIds.notificationIcon, iconHashSet);
                break;
            case Manifest.permission.READ_MEDIA_AUDIO:
                iv = createPermissionIcon(ctx,DrawableIds.audioIcon, iconHashSet);
                break;
            case Manifest.permission.READ_MEDIA_IMAGES:
                iv = createPermissionIcon(ctx,DrawableIds.imagesIcon, iconHashSet);
                break;
            case Manifest.permission.READ_CONTACTS:
                iv = createPermissionIcon(ctx,DrawableIds.contactsIcon, iconHashSet);
                break;
            case Manifest.permission.READ_SMS:
                iv = createPermissionIcon(ctx,DrawableIds.smsIcon, iconHashSet);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                iv = createPermissionIcon(ctx,DrawableIds.phoneIcon, iconHashSet);
                break;
            case Manifest.permission.RECORD_AUDIO:
                iv = createPermissionIcon(ctx,DrawableIds.microphoneIcon, iconHashSet);
                break;
            default:

        }

        if(iv != null)
            iconsLayout.addView(iv);
    }


    /**
     * Returns a comma-separated list of group names for the permissions not yet granted, each
     * group once, in order of first appearance. Example: CAMERA, ACCESS_FINE_LOCATION and
     * ACCESS_COARSE_LOCATION, all denied, give "Camera,Location". Unlisted permissions are
     * ignored, and an all-granted array gives "".
     */
    public static String getPermissionGroupNames(Context context, String[] permissions) {

        List<String> namesList = new ArrayList<>();

        String groupName;

        for (String permission : permissions) {

            if (AppHelper.isPermissionGranted(context, permission))
                continue;

            if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                groupName = "Location";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);

            } else if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                groupName = "Camera";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);

            } else if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS)
                    || permission.equalsIgnoreCase(Manifest.permission.GET_ACCOUNTS)
                    || permission.equalsIgnoreCase(Manifest.permission.WRITE_CONTACTS)) {
                groupName = "Contacts";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);

            } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)
                    || permission.equalsIgnoreCase(Manifest.permission.READ_CALL_LOG)
                    || permission.equalsIgnoreCase(Manifest.permission.WRITE_CALL_LOG)) {
                groupName = "Telephone";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);

            } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_AUDIO)
                    || permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_IMAGES)
                    || permission.equalsIgnoreCase(Manifest.permission.READ_MEDIA_VIDEO)) {
                groupName = "Storage";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);

            } else if (permission.equalsIgnoreCase(Manifest.permission.READ_SMS)
                    || permission.equalsIgnoreCase(Manifest.permission.RECEIVE_SMS)) {
                groupName = "SMS";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);

            } else if (BuildFlags.supportsNotificationPermission &&
                    permission.equalsIgnoreCase(Manifest.permission.POST_NOTIFICATIONS)) {
                groupName = "Notifications";
                if (namesList.contains(groupName)) continue;
                namesList.add(groupName);
            }
        }

        return StringUtils.join(namesList, ",");

    }

    /**
     * Uses the application context, so no caller context is needed, and returns true when
     * exact-alarm support is flagged off.
     */
    @TargetApi(Build.VERSION_CODES.S)
    public static boolean canScheduleAlarms() {
        if (BuildFlags.supportsExactAlarmPermission) {
            Context context = ExceptionHandlerApplication.getAppContext();
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();
        }
        return true;
    }

    /**
     * An empty result array, as delivered when a request is interrupted, counts as nothing denied.
     */
    public static boolean anyDenied(int[] grantResults) {
        if (grantResults.length > 0) {
            for(int result: grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                    return true;
            }
        }

        return false;
    }

    /**
     * The first request code only records that permissions were asked once. The second reports
     * whether every result was granted and then finishes PermissionsCheckerActivity if that is the
     * caller.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, BooleanCallback callback) {

        if(requestCode == PermissionUtils2.requestCodeFirst) {
            AppPreferences.setPermissionsAskedOnce(true);
            anyDenied(grantResults);
        } else if(requestCode == PermissionUtils2.requestCodeSecond) {
            boolean allGranted = !anyDenied(grantResults);
            if (callback != null) {
                callback.onStateChanged(allGranted);
            }

            if (activity != null && activity instanceof PermissionsCheckerActivity) {
                activity.finish();
            }
        }
    }

    /**
     * The settings result goes to the fragment when one is given, otherwise to the activity, so
     * activity must be non-null when fragment is null. The toast appends a product name chosen by
     * a substring of the package name.
     */
    public static void openAppDetailsForResult(Activity activity, Fragment fragment, int requestCode) {
        Context context = activity == null ? fragment.getActivity() : activity;

        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));

        if (fragment == null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }

        String packageName = context.getPackageName();
        String product = packageName.contains("com.zallaren.surevideo")
                ? " SureVideo" : " SureFox";

        Toast.makeText(context,
                context.getString(ResourceIds.grantPermissionsToast) + product,
                Toast.LENGTH_LONG).show();
    }

    public static void openAppSettings(Context ctx) {
        if (BuildFlags.openSettingsEnabled) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // NEW_TASK is required because ctx may be a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
            intent.setData(uri);
            ctx.startActivity(intent);
            Toast.makeText(ctx, ResourceIds.appSettingsToast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the second request code, so the result is reported to the callback in
     * onRequestPermissionsResult.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        return requestPermissionsWithCode(activity, permissions, PermissionUtils2.requestCodeSecond);
    }

    /**
     * Returns true only when the system request was actually dispatched. It returns false below
     * API 23, when everything is already granted, when a previous request got no rationale (a
     * permanent denial), or when the request throws. A preference flag is set for each permission
     * before any of these checks.
     */
    public static boolean requestPermissionsWithCode(Activity activity, String[] permissions, int requestCode) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils2.getTargetSdkVersion(activity) < Build.VERSION_CODES.M)
            return false;

        for (String permission : permissions)
            AppPreferences.setFlagTrue(permission);

        if( (PermissionUtils2.hasAllPermissions(activity, permissions)) ||
                (AppPreferences.isPermissionsAskedOnce() && !shouldShowRationale(activity, permissions)))
            return false;

        try {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return true;
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        return false;
    }

    /**
     * Only an Activity can answer the rationale question, so other contexts and a null array give
     * false. Granted permissions are skipped.
     */
    public static boolean shouldShowRationale(Context context, String[] permissions) {

        if (permissions != null) {
            for (String permission : permissions) {
                if((context instanceof Activity) && !AppHelper.isPermissionGranted(context,permission)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission) ) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns true when the request activity is started. Otherwise, if denied groups remain, it
     * shows the settings dialog and returns false. Example: "Camera,Location" contains a comma, so
     * the plural suffix is used, then ". " and the settings hint follow.
     */
    public static boolean startPermissionCheck(Context context, String[] permissionsList, BooleanCallback callback) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils2.getTargetSdkVersion(context) < Build.VERSION_CODES.M)
            return false;

        // Asking permission for the first time / user has not permanently denied it
        if(!AppPreferences.isPermissionsAskedOnce() || shouldShowRationale(context, permissionsList)) {
            // The callback is stored before the activity starts so that the activity can report
            // the outcome.
            PermissionsCheckerActivity.setPermissionCallback(callback);
            Intent permissionIntent = new Intent(context, PermissionsCheckerActivity.class);
            permissionIntent.putExtra("showSpecificPermissions", true);
            permissionIntent.putExtra("permissions", permissionsList);
            context.startActivity(permissionIntent);
            return true;
        }

        // Permissions already asked once and permanently denied: point the user to the settings page
        String permissionGroupNames = PermissionUtils.getPermissionGroupNames(context, permissionsList);
        if (!AppHelper.isEmptyString(permissionGroupNames)) {
            showSettingsDialog(context, permissionGroupNames
                    + context.getString(permissionGroupNames.contains(",") ? ResourceIds.permissionsDeniedPluralSuffix : ResourceIds.permissionDeniedSingularSuffix)
                    + ". " + context.getString(ResourceIds.enableInSettingsMessage));
        }
        return false;
    }

    /**
     * Returns null when this drawable id was already added to the set, so the caller skips adding
     * a view.
     */
    private static ImageView createPermissionIcon(Context ctx, int drawableId, Set<Integer> iconHashSet){
        ImageView iv = null;
        //check whether the drawable id is already added to the list or not
        if(!iconHashSet.contains(drawableId)) {
            iv = new ImageView(ctx);
            iconHashSet.add(drawableId);
            iv.setImageResource(drawableId);
        }

        return iv;
    }

    private static void onNegativeClick(CancelCallback cancelCallback, DialogInterface dialog, int which) {
        if(cancelCallback != null)
            cancelCallback.onCancel();
        dialog.dismiss();
    }

    private static void onPositiveClick(Activity activity, Fragment fragment, int requestCode, DialogInterface dialog, int which) {

        // Closes the dialog before leaving for the settings screen.
        dialog.cancel();

        // Open the app settings
        // User has permanently denied the permissions
        openAppDetailsForResult(activity, fragment, requestCode); // Go to appsettings.

    }

    public interface CancelCallback {
        void onCancel();
    }

    /**
     * Returns true as soon as any permission has no rationale to show.
     */
    public static boolean isPermanentlyDenied(Activity activity, String[] permissions){
        for (String permission : permissions){
            if (!activity.shouldShowRequestPermissionRationale(permission))
                return true;
        }
        return false;
    }

    /**
     * The cancel button does nothing beyond the automatic dismissal, and the settings button opens
     * the app details screen.
     */
    private static void showSettingsDialog(Context context,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message )
                .setPositiveButton(context.getString(ResourceIds.settingsButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                    }
                })
                .setNegativeButton(context.getString(ResourceIds.cancelButton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

}
