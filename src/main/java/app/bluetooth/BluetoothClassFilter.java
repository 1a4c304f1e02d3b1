package app.bluetooth;

import android.bluetooth.BluetoothClass;
import android.content.Context;

import app.settings.Logger2;
import app.store.PasswordStore;
import devices.BluetoothDeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The major device classes that the Bluetooth manager can ignore while scanning. The classes
 * ignored are the ones deselected in MajorDeviceTypeSettings, saved through PasswordStore.
 */
public class BluetoothClassFilter {

    private static final int[] MAJOR_CLASSES = {
            BluetoothClass.Device.Major.AUDIO_VIDEO, BluetoothClass.Device.Major.COMPUTER,
            BluetoothClass.Device.Major.PHONE, BluetoothClass.Device.Major.PERIPHERAL,
            BluetoothClass.Device.Major.IMAGING, BluetoothClass.Device.Major.WEARABLE,
            BluetoothClass.Device.Major.HEALTH, BluetoothClass.Device.Major.TOY,
            BluetoothClass.Device.Major.NETWORKING, BluetoothClass.Device.Major.MISC,
            BluetoothClass.Device.Major.UNCATEGORIZED};

    private static final String[] MAJOR_CLASS_NAMES = {
            "Audio/Video", "Computer", "Phone", "Peripheral", "Imaging", "Wearable", "Health", "Toy",
            "Networking", "Miscellaneous", "Uncategorized"};

    /**
     * One item per major device class, all selected; the caller deselects the ignored ones.
     */
    public static List getPairedDevices() {
        List<BluetoothDeviceItem> items = new ArrayList<>();
        for (int i = 0; i < MAJOR_CLASSES.length; i++) {
            items.add(new BluetoothDeviceItem(MAJOR_CLASSES[i], MAJOR_CLASS_NAMES[i]));
        }
        return items;
    }

    /**
     * The ignored major classes as saved: one string of the class number each.
     */
    public static List getDeviceTypeList(Context context) {
        List<String> types = new ArrayList<>();
        String saved = PasswordStore.getDeselectedTypes(context);
        if (saved != null) {
            for (String type : saved.split(",")) {
                if (type.trim().length() > 0) {
                    types.add(type.trim());
                }
            }
        }
        return types;
    }

    public static List<Integer> getIgnoredMajorClasses(Context context) {
        List<Integer> classes = new ArrayList<>();
        for (Object type : getDeviceTypeList(context)) {
            try {
                classes.add(Integer.parseInt((String) type));
            } catch (NumberFormatException e) {
                Logger2.logError(e);
            }
        }
        return classes;
    }
}
