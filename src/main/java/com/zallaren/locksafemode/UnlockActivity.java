package com.zallaren.locksafemode;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zallaren.resources.Layout;

public class UnlockActivity extends Activity {
	
	DevicePolicyManager mDPM;
	ComponentName mDeviceAdmin;
	
    KeyguardManager km;
    Handler handler;
    private KeyguardManager.KeyguardLock keyguardLock;
    
	private void unlockKeyguard(){
        keyguardLock.disableKeyguard();
	}
    
	final void resetDevicePassword(String txt){
		mDPM.resetPassword(txt, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        //window type 2009: keyguard dialog
        getWindow().setType(2009);
        //shows window over the keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
        		WindowManager.LayoutParams.FLAG_FULLSCREEN | 
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	
		super.onCreate(savedInstanceState);
        setContentView(Layout.lockscreen);
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(this, "com.zallaren.surelock.DeviceAdmin");
        km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("keyguard");
        handler = new RebootUnlockHandler(UnlockActivity.this, UnlockActivity.this);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if(prefs.getBoolean("afterreboot", false)){
    		unlockKeyguard();
    		final SharedPreferences.Editor editValues = prefs.edit();
    		editValues.putBoolean("afterreboot", false);
			editValues.putBoolean("pinset", false);
	    	editValues.commit();
    		handler.sendEmptyMessageDelayed(1, 500);
    	}else finish();
    }
}
