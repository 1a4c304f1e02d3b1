package app.license;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.settings.Logger2;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.media.SureVideoSettings;

/**
 * Helper class to store and use the SDCard and USBPath
 */
public class ExternalStorage {

    //region Fields
    public static ExternalStorage instance;

    /**
     * Counts removable, readable volumes of both kinds. When several volumes match one kind, only
     * the last one's path is kept in its field.
     */
    public int volumeCount = 0;

    //Root path of storage
    public String rootPath = "";

    //Path of SDCard
    public String sdCardPath = "";

    //Path of USB
    public String usbPath = "";
    //endregion

    //region Constructors
    private ExternalStorage() {
        // Volumes are detected only here, so the paths stay fixed for the life of the singleton.
        rootPath = buildRootPath();
        detectVolumes(SureVideoSettings.getInstance().getAppContext());
    }
    //endregion

    //region Methods & Functions

    /**
     * Gets singleton instance of this class
     *
     * @return the instance of this
     */
    public static ExternalStorage getInstance() {
        if (instance == null) instance = new ExternalStorage();

        return instance;
    }

    //endregion

    //region Helpers

    /**
     * Detects the volumes and updates the volume count
     *
     * @param p_objContext context used to reach the storage service
     */
    private void detectVolumes(Context p_objContext) {
        Logger2.logEntering();
        // Reset first, so a reflection failure leaves empty paths and a zero count instead of old
        // values.
        sdCardPath = "";
        usbPath = "";
        volumeCount = 0;
        StorageManager mStorageService = (StorageManager) p_objContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> componentType = Class.forName("android.os.storage.StorageVolume");

            Method getVolumeList = mStorageService.getClass().getMethod("getVolumeList");
            Method getPath = componentType.getMethod("getPath");
            Method isRemovable = componentType.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageService);
            final int length = Array.getLength(result);
            int count = 0;
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String mounted = (String) getPath.invoke(storageVolumeElement);
                Boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // File.list() returns null for a path that is not a readable directory, so volumes
                // that are not mounted are skipped.
                if (removable && (new File(mounted)).list() != null) {
                    boolean isExternal = true;
                    // From Android N the volume description must contain "sd". Otherwise the
                    // volume is filed as USB even if its path has no "usb" in it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StorageVolume sv = (StorageVolume) storageVolumeElement;
                        String description = sv.getDescription(p_objContext).toLowerCase();
                        isExternal = description.contains("sd");
                    }
                    if (!mounted.toLowerCase().contains("usb") && isExternal) {
                        count++;
                        sdCardPath = mounted;
                        Logger2.logInfo("external_sdcard " + sdCardPath);
                    } else {
                        count++;
                        usbPath = mounted;
                        Logger2.logInfo("external_usbPath " + usbPath);
                    }
                }
            }
            volumeCount = count;
            Logger2.logInfo("external_counts " + volumeCount);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                 IllegalAccessException e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    /**
     * Method to build the absolute root path
     *
     * @return final string of the root path
     */
    private String buildRootPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The trailing separator lets callers append file names directly.
        builder.append("/");
        return builder.toString();
    }

    //endregion
}
