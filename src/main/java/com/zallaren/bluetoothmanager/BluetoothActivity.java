/*
 * Shows a Bluetooth settings screen as a PreferenceActivity. It has a category for discovered
 * devices, a category for paired devices, a row with the adapter's own name, and a placeholder
 * shown while Bluetooth is off. onCreate gets the adapter, starts discovery and asks for headset
 * and A2DP profile proxies. BlueToothReceiver fills DeviceCache and calls refreshDeviceList
 * through the static instance, which rebuilds both categories from the cache. Tapping a discovered
 * device starts a DevicePairingThread, tapping a paired one opens PairedBluetootDevice, and the
 * settings button opens BluetoothSettings only after a password hash matches.
 */
package com.zallaren.bluetoothmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zallaren.common.ui.Gears42EditText;

import app.settings.Logger2;
import app.settings.AppHelper;

import java.util.Set;
import java.util.UUID;

import res.ids.BluetoothIcons;
import res.ids.LayoutIds;
import res.ids.MenuIds;
import res.ids.StringIds;
import res.ids.XmlIds;
import res.ids.ViewIds;

import app.bluetooth.DevicePairingThread;
import app.bluetooth.DeviceCache;
import app.bluetooth.PairingRequestHandler;

import app.store.PasswordStore;

public class BluetoothActivity extends PreferenceActivity {
	/**
	 * Set in onCreate from getDefaultAdapter and read statically by BlueToothReceiver; null on
	 * hardware without Bluetooth.
	 */
	public static BluetoothAdapter bluetoothAdapter;
    private static PreferenceScreen preferenceScreen;
	public static Context appContext;
	public static Preference deviceNamePreference;
	private Preference titleBarPreference;
	private PreferenceCategory availableDevicesCategory;
	private PreferenceCategory pairedDevicesCategory;
	private Preference noDevicesPreference;
	private ToggleButton bluetoothToggle;
	/**
	 * Headset and A2DP proxies are filled in later by headsetListener and a2dpListener and stay
	 * null until those callbacks run, so refreshDeviceList shows connection details only once both
	 * are present.
	 */
	public static BluetoothHeadset  headsetProxy;
	public static BluetoothA2dp a2dpProxy;
	/**
	 * Generated with UUID.randomUUID each time the class loads, so its value differs between
	 * process runs.
	 */
	public static final UUID APP_UUID = UUID.randomUUID();
	/**
	 * Set in onCreate to the most recently created screen, so BlueToothReceiver can refresh its
	 * list.
	 */
	public static BluetoothActivity instance;
	/**
	 * Static so that BlueToothReceiver can call setScanning without an instance; null until
	 * onWindowFocusChanged finds the views, and until then setScanning does nothing.
	 */
	private static ProgressBar scanProgressBar;
	private static Button scanButton;
	public static TextView statusText = null;
	private static ImageButton toolbarButton;
	/**
	 * Both the OK button and a cancel by back press finish the activity, so the screen closes
	 * after the notice.
	 */
	private void showNotSupportedDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Bluetooth is not supported on this device")
	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   finish();
	               }
	           });
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	            finish();
	        }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * Stores the proxy only when the connected profile is HEADSET; disconnect callbacks are
	 * ignored.
	 */
	private BluetoothProfile.ServiceListener headsetListener = new BluetoothProfile.ServiceListener(){

		@Override
		public void onServiceConnected (int profile, BluetoothProfile proxy){
			
			if(profile==BluetoothProfile.HEADSET){
				headsetProxy = (BluetoothHeadset) proxy;
			}
			
		}

		@Override
		public void onServiceDisconnected(int arg0) {
		}
	};
	public static Context getAppContext(){
		return appContext;
	}
	/**
	 * Same pattern as headsetListener, but for the A2DP profile.
	 */
	private BluetoothProfile.ServiceListener a2dpListener = new BluetoothProfile.ServiceListener(){

		@Override
		public void onServiceConnected (int profile, BluetoothProfile proxy){
			
			if(profile==BluetoothProfile.A2DP){
				a2dpProxy = (BluetoothA2dp) proxy;
			}
			
		}

		@Override
		public void onServiceDisconnected(int arg0) {
		}
	};
	/**
	 * Pairs only devices still in discoveredDevices; a device that has bonded was removed from
	 * that map by BlueToothReceiver, so a later tap on a stale row does nothing.
	 */
	private static void connectDevice(final BluetoothDevice device){
		if(DeviceCache.discoveredDevices.containsKey(device.getAddress())){
			DevicePairingThread scanUpdateThread = new DevicePairingThread(device);
			scanUpdateThread.start(); 
		}
		
	}

	/**
	 * Request code 1 lets onActivityResult recognise the reply to this discoverable prompt.
	 */
	private void requestDiscoverable(int duration) {
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
		startActivityForResult(discoverableIntent, 1);
	}
	/**
	 * Compares SHA-512 hex digests case-insensitively: the hash stored in PasswordStore against
	 * the hash of what was typed. On a match BluetoothSettings opens and this screen finishes; on
	 * a mismatch a toast shows. In both cases the dialog is dismissed after OK, and since it is
	 * not cancelable, only its two buttons close it.
	 */
	private void showPasswordDialog() { 
		final Dialog d = new Dialog(this,android.R.style.Theme_Dialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(LayoutIds.passwordDialog);
		d.setCancelable(false);		
		final Gears42EditText passwordTextBox = (Gears42EditText)d.findViewById(ViewIds.passwordInput);
		TextView warningItemLabel = (TextView)d.findViewById(ViewIds.warningLabel);
		Button okButton = (Button)d.findViewById(ViewIds.okButton);
		Button cancelButton = (Button)d.findViewById(ViewIds.cancelButton);
		String pwd = PasswordStore.getPasswordHash(this);
		// Hashed the same way as the OK check, so the stored digest can be compared directly with
		// this known password's digest.
		String emptyString = 	AppHelper.sha512Hex("0000");
		
		// Show the warning while the default password is still set
		int visiblity = pwd.equalsIgnoreCase(emptyString) ? View.VISIBLE : View.INVISIBLE;
		warningItemLabel.setVisibility(visiblity);
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					
					String hash  = AppHelper.sha512Hex(passwordTextBox.getText().toString());
					if(PasswordStore.getPasswordHash(BluetoothActivity.this).equalsIgnoreCase(hash)){
						Intent i = new Intent(BluetoothActivity.this, BluetoothSettings.class);		
						startActivity(i);	
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "Incorrect Password",Toast.LENGTH_SHORT).show();	
					}
											
				}catch(NumberFormatException nfe){
					Logger2.logError(nfe);
				}				
				d.dismiss();
			}

		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		d.show();
		// Applied after show so the keyboard comes up with the dialog for password entry.
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				
	}
	/**
	 * Swaps visibility so that only one of the progress bar and the scan button is shown at a
	 * time.
	 */
	public static void setScanning(boolean scanning){
		try{
			if(scanProgressBar!=null && scanButton!=null ){
				if(scanning){
					scanProgressBar.setVisibility(View.VISIBLE);
					scanButton.setVisibility(View.INVISIBLE);

				}else{
					scanProgressBar.setVisibility(View.INVISIBLE);
					scanButton.setVisibility(View.VISIBLE);
					
				}
			}

		}catch (Exception e) {
			Logger2.logError(e);
		}
	}
	/**
	 * Called from stateReceiver on STATE_ON and STATE_OFF. When the adapter is on, it restarts
	 * discovery, shows the two device categories and the name row, and hides the placeholder; when
	 * off, it does the reverse. onCreate uses the same set of rows for the starting state.
	 */
	void refreshToggleState() {
		if (bluetoothAdapter.isEnabled()) {
			if(bluetoothToggle!=null){
				bluetoothToggle.setChecked(true);
			}
			bluetoothAdapter.startDiscovery();
			preferenceScreen.addPreference(availableDevicesCategory);
			preferenceScreen.addPreference(pairedDevicesCategory);
			preferenceScreen.addPreference(deviceNamePreference);
			preferenceScreen.removePreference(noDevicesPreference);			
		} else {
			if(bluetoothToggle!=null){
				bluetoothToggle.setChecked(false);
			}
			preferenceScreen.removePreference(availableDevicesCategory);
			preferenceScreen.removePreference(pairedDevicesCategory);
			preferenceScreen.removePreference(deviceNamePreference);
			preferenceScreen.addPreference(noDevicesPreference);
			
		}
	}
	/**
	 * Rebuilds both categories from scratch on every call. Bonded devices from the adapter are
	 * merged into pairedDevices, each discovered device not in that map becomes a row under
	 * available devices, and each paired device gets a row with a name and summary. Any Throwable
	 * is logged, leaving the list as far as it got.
	 */
	public void refreshDeviceList(){
		try{
		
			availableDevicesCategory.removeAll();
			pairedDevicesCategory.removeAll();
			Set<BluetoothDevice> alreadyPairedDeviceList = bluetoothAdapter.getBondedDevices();
			for (BluetoothDevice device : alreadyPairedDeviceList) {
				DeviceCache.pairedDevices.put(device.getAddress(), device);
			}
			
			for (final BluetoothDevice discoveredDevice : DeviceCache.discoveredDevices.values()) {
				if (!DeviceCache.pairedDevices.containsKey(discoveredDevice.getAddress())) {
					Preference preference = new Preference(availableDevicesCategory.getContext());	
					// Icon by major class: AUDIO_VIDEO gets the audio icon, COMPUTER the computer
					// icon, and anything else the generic Bluetooth icon; paired rows below use
					// the same mapping.
					preference.setIcon(discoveredDevice.getBluetoothClass().getMajorDeviceClass()==BluetoothClass.Device.Major.AUDIO_VIDEO?BluetoothIcons.audioDevice:discoveredDevice.getBluetoothClass().getMajorDeviceClass()==BluetoothClass.Device.Major.COMPUTER?BluetoothIcons.computer:BluetoothIcons.bluetooth);		    		
		    		Preference.OnPreferenceClickListener onPreferenceClickListener = new Preference.OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(
								Preference preference) {
							
							connectDevice(discoveredDevice);
							return true;
						}	    			
		    		};
		    		preference.setOnPreferenceClickListener(onPreferenceClickListener);
		    		preference.setTitle(discoveredDevice.getName());	
					availableDevicesCategory.addPreference(preference);
		    		}
		    	}
			
			
			for(final BluetoothDevice pairedDevice : DeviceCache.pairedDevices.values()){
				
				final Preference pairedDevicePreference = new Preference(pairedDevicesCategory.getContext());
				// A stored name that is null or only whitespace falls back to the device's own
				// Bluetooth name.
				String customName = PasswordStore.getDeviceName(pairedDevice.getAddress(), "", this);
				if(customName==null || customName.trim().length()==0){
					customName = pairedDevice.getName(); 
				}
				pairedDevicePreference.setTitle(customName);
				pairedDevicePreference.setSummary("Paired");
				if(pairedDevice.getBluetoothClass().getMajorDeviceClass()==BluetoothClass.Device.Major.AUDIO_VIDEO){
					pairedDevicePreference.setIcon(BluetoothIcons.audioDevice);
					// Connection detail needs both proxies; if either is null the row keeps the
					// plain "Paired" summary. For example, headset audio connected with A2DP
					// disconnected gives the phone-audio summary, and both connected gives the
					// combined summary.
					if(headsetProxy!=null && a2dpProxy!=null){
						if(headsetProxy.isAudioConnected(pairedDevice) && a2dpProxy.getConnectionState(pairedDevice)==BluetoothA2dp.STATE_CONNECTED){		
							pairedDevicePreference.setSummary("Connected to phone and media audio");
						}else if(headsetProxy.isAudioConnected(pairedDevice)){		
							pairedDevicePreference.setSummary("Connected to phone  audio");
						}else if(a2dpProxy.getConnectionState(pairedDevice)==BluetoothA2dp.STATE_CONNECTED){
							pairedDevicePreference.setSummary("Connected to media audio");
						}else{
							pairedDevicePreference.setSummary("Paired");
						}
					}
					
				}else if(pairedDevice.getBluetoothClass().getMajorDeviceClass()==BluetoothClass.Device.Major.COMPUTER){
					pairedDevicePreference.setIcon(BluetoothIcons.computer);

				}else{
					pairedDevicePreference.setIcon(BluetoothIcons.bluetooth);
				}

				pairedDevicePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

					@Override
					public boolean onPreferenceClick(Preference preference) {
						try{
							new PairedBluetootDevice(pairedDevice); 
			                	Intent intent = new Intent(appContext, PairedBluetootDevice.class);
			        			startActivity(intent);
		               }catch (Exception e) {
							Logger2.logError(e);
						}
						return false;
					}				
				});
				pairedDevicesCategory.addPreference(pairedDevicePreference);
			}
		}catch(Throwable e){
			Logger2.logError(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 (RESULT_CANCELED) on request 1 means the discoverable prompt was declined.
		// The toggle is unchecked and passed to onToggleClicked, which sees it off while the
		// adapter is on, re-checks it and disables the adapter.
		if(requestCode==1 && resultCode==0){
			bluetoothToggle.setChecked(false);
			onToggleClicked(bluetoothToggle);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the no-title feature is requested before super.onCreate builds the
		// window, and the preference XML is loaded before any findPreference lookup. Every step
		// sits inside a Throwable catch, so a failure is logged instead of crashing the activity.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			appContext = getApplicationContext();
			instance = this;
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			addPreferencesFromResource(XmlIds.bluetoothPreferences);
			preferenceScreen = getPreferenceScreen();
			if(bluetoothAdapter==null){
				Toast.makeText(this, StringIds.bluetoothNotSupported, Toast.LENGTH_LONG).show();
				showNotSupportedDialog();
			}else{
				bluetoothAdapter.startDiscovery();
			}
			
			deviceNamePreference = preferenceScreen.findPreference("DeviceBluetoothName");
			deviceNamePreference.setTitle(BluetoothActivity.bluetoothAdapter.getName());
			deviceNamePreference.setIcon(BluetoothIcons.bluetooth);
			deviceNamePreference.setSummary("Visible to all nearby Bluetooth devices");
			titleBarPreference = preferenceScreen.findPreference("TitleBar");
			
			availableDevicesCategory = (PreferenceCategory)preferenceScreen.findPreference("available_devices_preference");
			pairedDevicesCategory = (PreferenceCategory)preferenceScreen.findPreference("paired_devices_preference");
			noDevicesPreference = preferenceScreen.findPreference("NoDeviceMsg");
		    // The starting row set matches what refreshToggleState shows for the current adapter
		    // state.
		    if (bluetoothAdapter.isEnabled()) {
		    	new PairingRequestHandler();
		    	preferenceScreen.removePreference(noDevicesPreference);
		    }else{
		    	preferenceScreen.removePreference(availableDevicesCategory);
		    	preferenceScreen.removePreference(pairedDevicesCategory);
		    	preferenceScreen.removePreference(deviceNamePreference);
		    	preferenceScreen.addPreference(noDevicesPreference);
		    }
		    // Both proxies arrive later through the listeners; the returned booleans only say
		    // whether each request was accepted, and they are printed.
		    boolean headsetProxyReturnedvalue = bluetoothAdapter.getProfileProxy(getAppContext(), headsetListener, BluetoothProfile.HEADSET);
		    boolean a2dpProxyReturn = bluetoothAdapter.getProfileProxy(getAppContext(), a2dpListener, BluetoothProfile.A2DP);
		    System.out.println(headsetProxyReturnedvalue+" "+a2dpProxyReturn);
		} catch(Throwable e) {
			Logger2.logError(e);
		}		

	}	
	/**
	 * The toggle, progress bar, scan button and toolbar button are looked up here rather than in
	 * onCreate, and the lookup repeats on each focus until the toggle is found. Every gain of
	 * focus then resyncs the toggle with the adapter.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(bluetoothToggle==null){
				
				bluetoothToggle = (ToggleButton)findViewById(ViewIds.bluetoothToggle);
				scanProgressBar = (ProgressBar)findViewById(ViewIds.scanProgress);
				scanButton = (Button)findViewById(ViewIds.scanButton);
				toolbarButton = (ImageButton)findViewById(ViewIds.toolbarButton);
			}
			

			if(bluetoothToggle!=null){
				bluetoothToggle.setChecked(bluetoothAdapter.isEnabled());
			}
		
				
		}

	}
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu items for use in the action bar
	        MenuInflater menuInflater = getMenuInflater();
	        menuInflater.inflate(MenuIds.bluetoothMenu, menu);
	        return true;
	    }	public void onMenuClick(View view) {	        MenuInflater menuInflater = getMenuInflater();	        menuInflater.inflate(MenuIds.bluetoothMenu, null);	    }
	    
	    /**
	     * Returning false leaves every menu selection to default handling.
	     */
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        return false;
	    }
		/**
		 * Clearing both static caches means the next screen starts from empty maps and refills
		 * from bonded devices and fresh discovery.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			DeviceCache.discoveredDevices.clear();
			DeviceCache.pairedDevices.clear();
			// The profile proxies asked for in onCreate are let go with the screen.
			if(bluetoothAdapter!=null){
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
			}
		}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(stateReceiver);
	}

	/**
	 * stateReceiver is registered only between onResume and onPause, so on/off changes while the
	 * screen is hidden reach neither refreshToggleState nor the discoverable request;
	 * onWindowFocusChanged resyncs only the toggle afterwards.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        AppHelper.registerReceiverCompat(this, stateReceiver, filter, false);
	}
	public void onScanClick(View view){
		try{
			bluetoothAdapter.startDiscovery();
		}catch (Exception e) {
			Logger2.logError(e);
		}
	}
	public void onSettingsClick(View view){
		showPasswordDialog();
	}
	/**
	 * The toggle is first set back to the adapter's current state and only then is enable or
	 * disable called, so it flips when stateReceiver reports STATE_ON or STATE_OFF. For example,
	 * tapping it on while Bluetooth is off leaves it unchecked until STATE_ON arrives.
	 */
	public void onToggleClicked(View view) {
	    boolean on = ((ToggleButton) view).isChecked();
	    
	    if (on) {
	    	if(!bluetoothAdapter.isEnabled()){
	    		bluetoothToggle.setChecked(false);
	    		bluetoothAdapter.enable();
	    	}
	    } else {
	       if(bluetoothAdapter.isEnabled()){
	    	   bluetoothToggle.setChecked(true);
	    	   bluetoothAdapter.disable();
	       }
	    }
	}
	
	/**
	 * Only STATE_OFF and STATE_ON are handled; transition states and the ERROR default pass
	 * through the switch unchanged. On STATE_ON, on Android N or newer, it also asks to make the
	 * device discoverable, and the reply goes to onActivityResult.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();            
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                
                switch(state) {
                	case BluetoothAdapter.STATE_OFF:
                		refreshToggleState();
                		break;
                	case BluetoothAdapter.STATE_ON:
                		refreshToggleState();
                		if(bluetoothAdapter.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                			requestDiscoverable(0);

                		}
                        break;
                }
            } 
        }
    };

}
