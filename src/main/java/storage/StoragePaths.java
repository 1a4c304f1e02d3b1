/*
 * Builds paths under a shared Documents folder on primary external storage. publicDocumentsPath
 * takes the storage root from the app's first external files directory. productRootPath adds one
 * of two product folders, and logsPathFor adds Logs under that.
 */
package storage;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.Logger2;

import java.io.File;

public abstract class StoragePaths {
    public static String logsPathFor(String str) {
        return productRootPath(str) + "/Logs";
    }

    public static String productRootPath(String str) {
        // The comparison ignores case, and any other string selects the second folder.
        if (str.equalsIgnoreCase("surelock")) {
            return publicDocumentsPath() + "/" + "SureLock";
        }
        return publicDocumentsPath() + "/" + "SureMDM";
    }

    public static String publicDocumentsPath() {
        try {
            String absolutePath;
            File[] externalFilesDirs = ExceptionHandlerApplication.getAppContext().getExternalFilesDirs(null);
            if (externalFilesDirs.length <= 0 || externalFilesDirs[0] == null) {
                absolutePath = "";
            } else {
                // Keep the storage root in front of "Android/..." and drop its trailing separator
                String absolutePath2 = externalFilesDirs[0].getAbsolutePath();
                // For example, /storage/emulated/0/Android/data/x/files splits to
                // /storage/emulated/0/ and then loses its final slash.
                absolutePath = absolutePath2.split("Android")[0];
                absolutePath = absolutePath.substring(0, absolutePath.length() - 1);
            }
            return absolutePath + "/Documents/ExampleVendor";
        } catch (Throwable th) {
            Logger2.logInfo("Exception in getting the public Documents dir path");
            Logger2.logError(th);
            return "";
        }
    }
}
