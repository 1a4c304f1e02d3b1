package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.settings.Logger2;

/**
 * Pairs with a device found by the scan. The scan is stopped first, as it slows the bonding; the
 * receiver moves the device to the paired list once BOND_STATE_CHANGED reports it bonded.
 */
public class DevicePairingThread extends Thread {

    private final BluetoothDevice device;

    public DevicePairingThread(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            device.createBond();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
