package com.zallaren.locksafemode;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zallaren.resources.Layout;

public class MainActivity extends Activity {

	DevicePolicyManager mDPM;
	ComponentName mDeviceAdmin;
	
    KeyguardManager km;
    private KeyguardManager.KeyguardLock keyguardLock;
    Handler handler;
	private boolean stopServiceRequested = false;
	
	public static String getSavedPassword(final Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
    }
	
	private void resetDevicePassword(String txt){
		mDPM.resetPassword(txt, 0);
	}
	
	public static void savePassword(String password, Context context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	final SharedPreferences.Editor editValues = prefs.edit();
		editValues.putString("password", password);
		editValues.commit();
	}
	public static void saveAfterRebootFlag(boolean afterReboot, Context context){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	final SharedPreferences.Editor editValues = prefs.edit();
		editValues.putBoolean("afterreboot", afterReboot);
    	editValues.commit();
	}
	
	public void requestDeviceAdmin(){
    	Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    	intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
    	intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Your boss told you to do this");
    	startActivityForResult(intent, 47);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        //window type 2009: keyguard dialog
        getWindow().setType(2009);
        //shows window over the keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
        		WindowManager.LayoutParams.FLAG_FULLSCREEN | 
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        
    	super.onCreate(savedInstanceState);
        setContentView(Layout.main_lsm);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
        	if(extras.containsKey("password")) {
        		savePassword(extras.getString("password"), this);
        		saveAfterRebootFlag(true, this);
        	}
        	if(extras.containsKey("stopService")) {
        		stopServiceRequested = extras.getBoolean("stopService");
        	}        	
        }
        
        if(stopServiceRequested) {
        	stopService(new Intent(this, ScreenOnOffService.class));
        	finish();
        }
        
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(this, "com.zallaren.surelock.DeviceAdmin");
    	km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
    	keyguardLock = km.newKeyguardLock("keyguard");
    	handler = new PinSetupHandler(MainActivity.this, MainActivity.this);
    }

    @Override
	protected void onPause() {
		super.onPause();
		finish();
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	//check for device admin rights
    	if(!mDPM.isAdminActive(mDeviceAdmin)){
    		requestDeviceAdmin();
    		//stop activity if device admin is ungranted
    		finish();
    	}else{
    		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		if(!prefs.getBoolean("pinset", true)){//pinset false: now set user defined passcode
    			final SharedPreferences.Editor editValues = prefs.edit();
    			editValues.putBoolean("pinset", true);
    			editValues.commit();
    			resetDevicePassword(getSavedPassword(this));//set user defined passcode
    			handler.sendEmptyMessageDelayed(1, 500);
    		}else {
    			Intent intent = new Intent(this, ScreenOnOffService.class);
                intent.setAction("com.zallaren.locksafemode.ScreenOnOffService");
                this.startService(intent);
    		}
    	}
    }
}
