/*
 * Manages a single paired device, which a static field set by the one-argument constructor holds
 * before the activity is created. It shows the device's stored or system name with a rename dialog
 * and an unpair action. For bonded audio/video devices it also shows headset and media checkboxes
 * that connect or disconnect through the headset and A2DP proxies held by BluetoothActivity. The
 * hidden connect, disconnect and removeBond methods are called by reflection. Public static flags
 * record the last state set for each profile as 1 or 0.
 */
package com.zallaren.bluetoothmanager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import com.zallaren.common.ui.Gears42EditText;

import app.settings.Logger2;

import java.lang.reflect.Method;

import res.ids.DimenIds;
import res.ids.StringIds;

import app.bluetooth.DeviceCache;

import app.store.PasswordStore;

public class PairedBluetootDevice extends PreferenceActivity {

	/**
	 * Static because the framework builds the activity through the no-argument constructor; a
	 * prior call to the one-argument constructor must have set it before onCreate runs.
	 */
	private static BluetoothDevice device;
	private Preference renamePreference;	
	private Preference unpairPreference;
	private Preference closePreference;

	private CheckBoxPreference audioProfilePreference;
	private CheckBoxPreference mediaProfilePreference;

	private PreferenceCategory profilesCategory;

	/**
	 * 1 means connected and 0 means disconnected. These flags are never reset in onCreate, so a
	 * device opened later starts from the previous value until a check or toggle changes it.
	 */
	public static int audioConnected;
	public static int mediaConnected;

	private AudioManager audioManager;

	public PairedBluetootDevice()
	{
		System.out.println("PairedBluetootDevice constructor,,,,");
	}
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(DimenIds.thirdResId);
		PreferenceGroup preferenceGroup=getPreferenceScreen();

		renamePreference = (Preference) preferenceGroup.findPreference("PairedDeviceName");

		// Names are stored per device address with "" as the default; a blank or whitespace-only
		// stored name falls back to the system name.
		String deviceName = PasswordStore.getDeviceName(device.getAddress(),"",this);

		if(deviceName == null || deviceName.trim().length() == 0) {
			deviceName = device.getName();
		}
		renamePreference.setSummary(deviceName);

		renamePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0) 
			{
				final Gears42EditText input = new Gears42EditText(PairedBluetootDevice.this);

				// The name is read again on each click so the dialog shows any rename made since
				// the screen opened.
				String deviceName = PasswordStore.getDeviceName(device.getAddress(),"",PairedBluetootDevice.this);

				if(deviceName == null || deviceName.trim().length() == 0) {
					deviceName = device.getName();
				}
				
				input.setText(deviceName);
				
				new AlertDialog.Builder(PairedBluetootDevice.this)
				.setTitle("Rename Phone")
				.setView(input)
				.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{

						// The text is saved untrimmed; saving blank text makes the next lookup
						// fall back to the system name.
						String deviceName = input.getText().toString(); 
						renamePreference.setSummary(deviceName);

						PasswordStore.setDeviceName(device.getAddress(),deviceName,PairedBluetootDevice.this);

						System.out.println(deviceName);

					}
				}).setNegativeButton("cancel", null).create().show();
				return false;
			}
		});

		unpairPreference = (Preference) preferenceGroup.findPreference("Unpair");

		unpairPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0) 
			{
				// The custom name is cleared before unbonding, so if the device is paired again it
				// shows its system name.
				PasswordStore.setDeviceName(device.getAddress(),"",PairedBluetootDevice.this);
				unpair(device);
				// The screen closes even when unpairing failed, because unpair only logs its
				// errors.
				finish();
				return false;
			}
		});

		profilesCategory = (PreferenceCategory) preferenceGroup.findPreference("device_profiles");

		System.out.println("device.getBondState() "+device.getBondState());

		// Only audio/video devices get the profile category; every other device has it removed in
		// the else branch.
		if(device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO){

			if(device.getBondState() == BluetoothDevice.BOND_BONDED)
			{
				audioManager = (AudioManager) BluetoothActivity.getAppContext().getSystemService(BluetoothActivity.getAppContext().AUDIO_SERVICE);

				preferenceGroup.addPreference(profilesCategory);

				audioProfilePreference = (CheckBoxPreference) preferenceGroup.findPreference("audio_profile"); 

				// Without a headset proxy the checkbox keeps its resource default, and
				// audioConnected keeps its earlier value.
				if(BluetoothActivity.headsetProxy != null)
				{  

					if( BluetoothActivity.headsetProxy.isAudioConnected(device))
					{
						audioConnected = 1;
						audioProfilePreference.setChecked(true);
						audioProfilePreference.setSummary(StringIds.headsetConnected);

					}else
					{
						audioProfilePreference.setChecked(false);
						audioProfilePreference.setSummary(StringIds.headsetDisconnected);
					}
				}

				audioProfilePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
				{
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						// The new value is a Boolean; it is read through toString, so "true" means
						// the user asked to connect.
						boolean connected = Boolean.parseBoolean(newValue.toString());  

						if(connected){
							connectHeadset(device);
							audioConnected = 1;
							audioProfilePreference.setChecked(true);
							audioProfilePreference.setSummary(StringIds.headsetConnected);


							if(BluetoothActivity.headsetProxy != null)
								BluetoothActivity.headsetProxy.startVoiceRecognition(device);


						}else{


							try
							{
								// disconnect is found by reflection on the proxy's runtime class.
								// Any failure is logged and the screen still shows the headset as
								// disconnected.
								Method m1 = BluetoothActivity.headsetProxy.getClass().getDeclaredMethod("disconnect", new Class[]{BluetoothDevice.class});
								m1.setAccessible(true);

								boolean result =(Boolean) m1.invoke(BluetoothActivity.headsetProxy,new Object[]{device});

								System.out.println(result);

							}catch(Exception exc)
							{
								Logger2.logError(exc); 
							} 

							audioConnected = 0;
							audioProfilePreference.setChecked(false);
							audioProfilePreference.setSummary(StringIds.headsetDisconnected);


							if(BluetoothActivity.headsetProxy != null)
								BluetoothActivity.headsetProxy.stopVoiceRecognition(device);

						}

						// Returning false stops the framework from applying the new value itself;
						// the checked state and summary are set explicitly above instead.
						return false;
					}
				});

				mediaProfilePreference = (CheckBoxPreference) preferenceGroup.findPreference("media_profile"); 

				if(BluetoothActivity.a2dpProxy != null)
				{
					// Only STATE_CONNECTED counts as connected, so a device that is still
					// connecting is shown as disconnected.
					if( BluetoothActivity.a2dpProxy.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED)
					{
						mediaConnected = 1;
						mediaProfilePreference.setChecked(true);
						mediaProfilePreference.setSummary(StringIds.mediaConnected);


					}else
					{
						mediaProfilePreference.setChecked(false);
						mediaProfilePreference.setSummary(StringIds.mediaDisconnected);
					}


				}


				mediaProfilePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
				{
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
						boolean connected = Boolean.parseBoolean(newValue.toString());  

						if(connected)
						{
							connectA2dp(device);
							mediaConnected = 1;
							mediaProfilePreference.setChecked(true);
							mediaProfilePreference.setSummary(StringIds.mediaConnected);


							// Connecting media also routes audio over Bluetooth SCO; disconnecting
							// turns SCO off again.
							audioManager.setBluetoothScoOn(true);
							audioManager.startBluetoothSco();

						}else{

							try
							{
								Method m1 = BluetoothActivity.a2dpProxy.getClass().getDeclaredMethod("disconnect", new Class[]{BluetoothDevice.class});
								m1.setAccessible(true);

								boolean result =(Boolean) m1.invoke(BluetoothActivity.a2dpProxy,new Object[]{device});

								System.out.println("New State " + BluetoothActivity.a2dpProxy.getConnectionState(device) + " result = "+result);
							}catch(Exception exc)
							{
								Logger2.logError(exc); 
							} 

							mediaConnected = 0;
							mediaProfilePreference.setChecked(false);
							mediaProfilePreference.setSummary(StringIds.mediaDisconnected);


							audioManager.setBluetoothScoOn(false);
							audioManager.stopBluetoothSco();

						}

						return false;
					}
				});

			}else
			{
				System.out.println("device not bonded");
			}
		}else
		{
			device.getBluetoothClass().getMajorDeviceClass();
			preferenceGroup.removePreference(profilesCategory);
		}

		closePreference = (Preference) preferenceGroup.findPreference("close");

		closePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0) 
			{
				finish();

				return false;
			}
		});

	}

	/**
	 * Does nothing when no A2DP proxy exists. The result of connect is cast to Boolean and only
	 * printed, and any reflection failure is logged.
	 */
	public static void connectA2dp(BluetoothDevice device)
	{
		if(BluetoothActivity.a2dpProxy != null)
		{
			try
			{
				Method m1 = BluetoothActivity.a2dpProxy.getClass().getDeclaredMethod("connect", new Class[]{BluetoothDevice.class});
				m1.setAccessible(true);

				boolean result =(Boolean) m1.invoke(BluetoothActivity.a2dpProxy,new Object[]{device});

				System.out.println("New State " + BluetoothActivity.a2dpProxy.getConnectionState(device) + " result = "+result);
			}catch(Exception exc)
			{
				Logger2.logError(exc); 
			} 

		}

	}

	/**
	 * Same pattern as connectA2dp, but for the headset proxy. Connection state is not checked
	 * afterwards; callers update the UI regardless of the result.
	 */
	public static void connectHeadset(BluetoothDevice device)
	{

		if(BluetoothActivity.headsetProxy != null)
		{
			try
			{

				Method m1 = BluetoothActivity.headsetProxy.getClass().getDeclaredMethod("connect", new Class[]{BluetoothDevice.class});
				m1.setAccessible(true);

				boolean result =(Boolean) m1.invoke(BluetoothActivity.headsetProxy,new Object[]{device});

				System.out.println(result);


			}catch(Exception exc)
			{
				Logger2.logError(exc); 
			} 
		}

	}

	private void unpair(BluetoothDevice device) {

		try {

			// removeBond is looked up by reflection. If it fails, the cache and list stay
			// unchanged; otherwise the cache entry is removed by its address key.
			Method m1 = device.getClass().getMethod("removeBond", (Class[]) null);
			m1.invoke(device, (Object[]) null); 
			DeviceCache.pairedDevices.remove(device.getAddress());
			// BluetoothActivity.instance must be set, or the resulting exception is logged after
			// the cache entry has already been removed.
			BluetoothActivity.instance.refreshDeviceList();

		} catch ( Exception e) {
			Logger2.logError(e); 
		}

	}

	/**
	 * Sets the shared static device that the next onCreate of any instance will read.
	 */
	public PairedBluetootDevice(BluetoothDevice pairDevice)
	{

		device = pairDevice;

	}
}
