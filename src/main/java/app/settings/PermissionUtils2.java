package app.settings;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.permission.BuildFlags;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class PermissionUtils2 {
    public static int requestCodeFirst = 0x01;
    public static int requestCodeSecond = 0x02;
    public static String[] runtimePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.POST_NOTIFICATIONS};
    public static ArrayList specialPermissions = new ArrayList(Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION));

    public static String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.POST_NOTIFICATIONS};

    public static boolean isMediaPermission(String permission) {
        if (BuildFlags.skipMediaPermissions) {
            return false;
        }

        return Arrays.asList(mediaPermissions).contains(permission);
    }

    public static boolean hasAllPermissions(Context context, String[] runtimePermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || runtimePermissions == null) {
            return true;
        }
        for (String permission : runtimePermissions) {
            if (!(AppHelper.isPermissionGranted(context, permission))) {
                return false;
            }
        }
        return true;
    }

    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = -1;
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            if (applicationInfo != null) {
                targetSdkVersion = applicationInfo.targetSdkVersion;
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        return targetSdkVersion;
    }

    public static Uri getFileUri(Context context, File file) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return Uri.fromFile(file);
            } else {
                if (file != null) {
                    return FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider", file);
                }
            }
        } catch (Throwable t) {
            try {
                return Uri.fromFile(file);
            } catch (Exception ex) {
                Logger2.logError(ex);
            }

        }
        return null;
    }

    public static Intent createOpenFileIntent(Context pContext, File pFile, String pMimetype) {
        Intent intent;
        if (getTargetSdkVersion(pContext) >= Build.VERSION_CODES.M) {
            intent = new Intent(
                    Intent.ACTION_VIEW,
                    FileProvider.getUriForFile(
                            pContext,
                            pContext.getApplicationContext().getPackageName() + ".provider",
                            pFile
                    )
            );
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
        }

        try {
            intent.setDataAndType(getFileUri(pContext, pFile), pMimetype);
            if (getTargetSdkVersion(pContext) >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        return intent;
    }

    public static void openFile(Context context, File file,
                                String mimeType) {
        if (file != null) {
            if (file.exists()) {
                if (file.canRead()) {
                    Intent intent = createOpenFileIntent(context, file, mimeType);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Logger2.logError(ex);
                        throw ex;
                    }
                }
            }
        }
    }
}
