package settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.Logger2;

/**
 * Questions about this app's own package.
 */
public class SystemUtils {

    /**
     * Whether the app's manifest asks for the permission.
     */
    public static boolean isPermissionDeclared(String permission) {
        try {
            Context context = ExceptionHandlerApplication.getAppContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }
}
