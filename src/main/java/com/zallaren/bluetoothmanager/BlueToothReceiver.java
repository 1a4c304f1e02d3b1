/*
 * Receives Bluetooth broadcasts and keeps the shared DeviceCache maps and any open
 * BluetoothActivity in step with them. Found devices are added to discoveredDevices on a worker
 * thread. Bond changes move devices between discoveredDevices and pairedDevices. Discovery start
 * and finish toggle the scan spinner. Adapter state changes reconnect paired audio/video devices
 * according to PairedBluetootDevice's flags. List refreshes go through BluetoothActivity.instance,
 * which is checked for null first, and pairing requests are passed to a new PairingRequestHandler
 * thread.
 */
package com.zallaren.bluetoothmanager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.Logger2;

import java.util.List;

import app.bluetooth.PairingRequestHandler;
import app.bluetooth.DeviceCache;
import app.bluetooth.BluetoothClassFilter;

public class BlueToothReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String actionReceived = intent.getAction();
			// Read on every broadcast, before the null-action check; it lists the major device
			// classes whose found devices are not cached.
			final List<Integer> excludedDeviceClasses = BluetoothClassFilter.getIgnoredMajorClasses(context);
			if (actionReceived == null)
			{
				return;
			}
			// Null for broadcasts that carry no EXTRA_DEVICE, such as the adapter-level discovery
			// and state actions; every branch that uses the device checks it for null.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			final String deviceName = device != null ? device.getName() : null;
			if (BluetoothDevice.ACTION_FOUND.equals(actionReceived)) {
				final String name = deviceName;
				// The cache write and list refresh run off the receiver's thread. Nameless devices
				// and excluded classes are not cached, but the list is refreshed in either case.
				Thread regThread = new Thread() {
					public void run() {
						try {
							 if (device != null && name != null && !excludedDeviceClasses.contains(device.getBluetoothClass().getMajorDeviceClass())) {
								// Keyed by address, so a device found again replaces its earlier
								// entry instead of adding a second one.
								DeviceCache.discoveredDevices.put(device.getAddress(), device);
							 }
							 BluetoothActivity bluetoothActivity = BluetoothActivity.instance;
							 if(bluetoothActivity != null){
								 bluetoothActivity.refreshDeviceList();
							 }
						} catch (Exception e) {
							Logger2.logError(e);
						}
					}
				};
				regThread.start();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(actionReceived)) {
				// show the scanning progress
				BluetoothActivity.setScanning(true);
				
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(actionReceived)) {
				// hide the scanning progress
				BluetoothActivity.setScanning(false);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equalsIgnoreCase(actionReceived)) {
				
				// On BOND_BONDED the device moves from the discovered map to the paired map, so
				// the next refresh lists it under paired devices.
				if (intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE) == BluetoothDevice.BOND_BONDED) {
					if (device != null) {
						DeviceCache.discoveredDevices.remove(device.getAddress());
						DeviceCache.pairedDevices.put(device.getAddress(), device);
					}
					BluetoothActivity bluetoothActivity = BluetoothActivity.instance;
					if (bluetoothActivity != null) {
						bluetoothActivity.refreshDeviceList();
					}

				} else if (intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE) == BluetoothDevice.BOND_NONE) {
					 // BOND_NONE is acted on only for a device the cache already lists as paired;
					 // otherwise the broadcast is ignored and no refresh happens. Other bond
					 // states, such as bonding in progress, do nothing.
					 if (device != null && DeviceCache.pairedDevices.containsKey(device.getAddress())) {
						DeviceCache.pairedDevices.remove(device.getAddress());
						
					}else{
						return;
					}
					BluetoothActivity bluetoothActivity = BluetoothActivity.instance;
					if (bluetoothActivity != null) {
						bluetoothActivity.refreshDeviceList();
					}
					
				}
				
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(actionReceived) ) {
				// Relies on the adapter stored by BluetoothActivity and its isEnabled check rather
				// than the broadcast's EXTRA_STATE, so nothing runs if that screen never set the
				// adapter.
				if(BluetoothActivity.bluetoothAdapter!=null && BluetoothActivity.bluetoothAdapter.isEnabled()){
					Thread thread = new Thread() {
						public void run() {
							try {
								if(DeviceCache.pairedDevices!=null){
									for (BluetoothDevice btDevice : DeviceCache.pairedDevices.values()) {	
										if (btDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO) {
											// A value of 1 in mediaConnected selects an A2DP
											// reconnect and a value of 1 in audioConnected selects
											// a headset reconnect; both can apply to the same
											// device.
											if (PairedBluetootDevice.mediaConnected == 1) {
												PairedBluetootDevice.connectA2dp(btDevice);
											}

											if (PairedBluetootDevice.audioConnected == 1) {
												PairedBluetootDevice.connectHeadset(btDevice);
											}
										}
									}
								}
							}catch (Exception e) {
								Logger2.logError(e);
							}
						}
					};
					thread.start();
				}
				
			} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(actionReceived)) {
				
			}else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equalsIgnoreCase(actionReceived)){
				// The intent is not passed on; the handler runs on its own thread.
				Thread regThread = new PairingRequestHandler();
				regThread.start();
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}

	}

}
