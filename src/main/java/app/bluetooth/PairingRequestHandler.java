package app.bluetooth;

import app.settings.Logger2;

import com.zallaren.bluetoothmanager.BluetoothActivity;

/**
 * Started for each pairing request: the pairing changes which devices are bonded, so the device
 * lists of the open Bluetooth screen are drawn again.
 */
public class PairingRequestHandler extends Thread {

    @Override
    public void run() {
        try {
            BluetoothActivity bluetoothActivity = BluetoothActivity.instance;
            if (bluetoothActivity != null) {
                bluetoothActivity.refreshDeviceList();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
