package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.AppHelper;

import java.util.List;

/**
 * What the Bluetooth manager keeps: the SHA-512 hash of its settings password (default "0000"),
 * the names given to paired devices, and the major device classes to ignore.
 */
public class PasswordStore {

    private static final String PREFS_NAME = "BluetoothManager";
    private static final String KEY_PASSWORD = "BluetoothPassword";
    private static final String KEY_DESELECTED_TYPES = "DeselectedDeviceTypes";
    private static final String KEY_DEVICE_NAME = "DeviceName_";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getPasswordHash(Context context) {
        return getPrefs(context).getString(KEY_PASSWORD, AppHelper.sha512Hex("0000"));
    }

    public static void setPassword(Context context, String passwordHash) {
        getPrefs(context).edit().putString(KEY_PASSWORD, passwordHash).apply();
    }

    public static String getDeviceName(String address, String defaultName, Context context) {
        return getPrefs(context).getString(KEY_DEVICE_NAME + address, defaultName);
    }

    public static void setDeviceName(String address, String name, Context context) {
        getPrefs(context).edit().putString(KEY_DEVICE_NAME + address, name).apply();
    }

    /**
     * Saves the ignored major classes as a comma separated list.
     */
    public static void saveDeselectedTypes(Context context, List<String> types) {
        StringBuilder saved = new StringBuilder();
        for (String type : types) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(type);
        }
        getPrefs(context).edit().putString(KEY_DESELECTED_TYPES, saved.toString()).apply();
    }

    public static String getDeselectedTypes(Context context) {
        return getPrefs(context).getString(KEY_DESELECTED_TYPES, "");
    }
}
