package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth devices the manager knows of, keyed by address: those found by the current scan
 * and those bonded. The receiver fills them from its broadcasts and the screens list them.
 */
public class DeviceCache {

    public static final Map<String, BluetoothDevice> discoveredDevices = new ConcurrentHashMap<>();

    public static final Map<String, BluetoothDevice> pairedDevices = new ConcurrentHashMap<>();
}
