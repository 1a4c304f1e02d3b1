package com.zallaren.bluetoothmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Application;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.bluetooth.DeviceCache;
import app.store.PasswordStore;

/** The scan's device cache: found devices of the major classes deselected in the settings are left out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlueToothReceiverTest {

    @After
    public void clearCache() {
        DeviceCache.discoveredDevices.clear();
        DeviceCache.pairedDevices.clear();
    }

    @Test
    public void foundDevicesOfIgnoredClassesAreNotCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PasswordStore.saveDeselectedTypes(context,
                Arrays.asList(String.valueOf(BluetoothClass.Device.Major.PHONE), String.valueOf(BluetoothClass.Device.Major.TOY)));

        BluetoothDevice phone = device("00:11:22:33:44:01", "Phone", BluetoothClass.Device.Major.PHONE);
        BluetoothDevice speaker = device("00:11:22:33:44:02", "Speaker", BluetoothClass.Device.Major.AUDIO_VIDEO);
        BluetoothDevice unnamed = device("00:11:22:33:44:03", null, BluetoothClass.Device.Major.AUDIO_VIDEO);
        BlueToothReceiver receiver = new BlueToothReceiver();
        for (BluetoothDevice device : new BluetoothDevice[] {phone, speaker, unnamed}) {
            receiver.onReceive(context, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        joinReceiverThreads();

        assertTrue(DeviceCache.discoveredDevices.containsKey(speaker.getAddress()));
        assertFalse(DeviceCache.discoveredDevices.containsKey(phone.getAddress()));
        assertFalse(DeviceCache.discoveredDevices.containsKey(unnamed.getAddress()));
    }

    @Test
    public void bondedDeviceMovesFromFoundToPaired() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothDevice speaker = device("00:11:22:33:44:04", "Speaker", BluetoothClass.Device.Major.AUDIO_VIDEO);
        BlueToothReceiver receiver = new BlueToothReceiver();
        receiver.onReceive(context, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        joinReceiverThreads();
        assertTrue(DeviceCache.discoveredDevices.containsKey(speaker.getAddress()));

        shadowOf(speaker).setBondState(BluetoothDevice.BOND_BONDED);
        receiver.onReceive(context, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        joinReceiverThreads();

        assertFalse(DeviceCache.discoveredDevices.containsKey(speaker.getAddress()));
        assertTrue(DeviceCache.pairedDevices.containsKey(speaker.getAddress()));
    }

    private static BluetoothDevice device(String address, String name, int majorClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, majorClass)));
        return device;
    }

    /** The receiver caches found devices on threads of its own; waits (bounded) for them to end. */
    private static void joinReceiverThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(BlueToothReceiver.class.getName() + "$")) {
                thread.join(5000);
            }
        }
    }
}
