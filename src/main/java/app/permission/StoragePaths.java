/*
 * Resolves the app's storage folders and creates them on demand. The log and video-cache getters
 * append a fixed subfolder to AppHelper.getMediaRootPath() and pass it through ensureDirectory
 * before returning it. getAnalyticsDir does that only when asked. getBaseDir picks a separate root
 * from flags and the Android version, and the media-path checks look for the folder segment held
 * in videoRoot.
 */
package app.permission;

import android.os.Environment;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class StoragePaths {
    /**
     * Evaluates to "/Documents/", with a slash on each side, so isInMediaFolder matches only a
     * whole folder name. These fields are not final, so reassigning one changes what later checks
     * see.
     */
    public static String videoRoot = "/" + Environment.DIRECTORY_DOCUMENTS + "/";
    public static String videoDir = videoRoot + "SureVideo";
    public static String pickerTitle = "Select path From Document Folder";

    /**
     * Without storage permission nothing is created and no error is raised. An IOException from
     * createDirectories is logged and not rethrown.
     */
    public static void ensureDirectory(String path) {
        try {
            if (PermissionUtils.hasStoragePermission(ExceptionHandlerApplication.getAppContext())) {
                if (BuildFlags.scopedStorage)
                    Files.createDirectories(Paths.get(path));
                else {
                    File dir = new File(path);
                    if (!dir.exists())
                        dir.mkdirs();
                }
            }
        } catch (IOException e) {

            Logger2.logError(e);
        }
    }

    public static String getLogsDir() {
        String path = AppHelper.getMediaRootPath() + "/Logs/";
        ensureDirectory(path);
        return path;
    }

    public static String getLogFile(String fileName) {
        return getLogsDir() + fileName;
    }

    // Keeps the preferred path unless only the fallback exists on disk.
    public static String pickExistingPath(String preferred, String fallback) {
        // Traces: preferred "" gives fallback; preferred on disk gives preferred; neither on disk
        // gives preferred; only fallback on disk gives fallback.
        if (AppHelper.isEmptyString(preferred))
            return fallback;
        File preferredFile = new File(preferred);
        File fallbackFile = new File(fallback);
        if (preferredFile.exists())
            return preferred;
        if (!preferredFile.exists() && !fallbackFile.exists())
            return preferred;
        return fallback;
    }

    public static String getAnalyticsDir(boolean ensure) {
        String path = AppHelper.getMediaRootPath() + "/Analytics/";
        if (ensure)
            ensureDirectory(path);
        return path;
    }

    public static String getVideoCacheDir() {
        String path = AppHelper.getMediaRootPath() + "/_SureVideoCache/";
        ensureDirectory(path);
        return path;
    }

    public static File getKernelFile() {
        return new File(getBaseDir(), "surekernel.sys");
    }

    /**
     * The first matching flag wins: useExternalStorageRoot beats forceAlternateRoot and the legacy
     * check, and getPublicDocumentsPath() is the default. getKernelFile builds on this root, not
     * on the media root.
     */
    public static String getBaseDir() {
        String baseDir;
        if (BuildFlags.useExternalStorageRoot)
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        else if (BuildFlags.forceAlternateRoot || AppHelper.isLegacyAndroid())
            baseDir = AppHelper.getRootStoragePath();
        else
            baseDir = PermissionStatusUpdater.getPublicDocumentsPath();
        return baseDir;
    }

    /**
     * Returns false when scopedStorage is off or the path is empty. Otherwise "/x/Documents/a.mp4"
     * gives true, and a path that isHttpUrl accepts counts only when msgServiceType is true.
     */
    public static boolean isMediaPath(String path, boolean msgServiceType) {
        return (BuildFlags.scopedStorage && !AppHelper.isEmptyString(path) &&
                (isInMediaFolder(path) || (msgServiceType && AppHelper.isHttpUrl(path))));
    }

    public static boolean isInMediaFolder(String path) {
        if (AppHelper.isEmptyString(path))
            return false;
        return path.toLowerCase().contains(videoRoot.toLowerCase());
    }

    public static void createMediaDirs() {
        ensureDirectory(new File(AppHelper.getMediaRootPath(), "Media").getAbsolutePath());
        ensureDirectory(new File(AppHelper.getMediaRootPath(), "Media_VR").getAbsolutePath());
        ImportExportSettings.initSettingsPath();
    }
}
