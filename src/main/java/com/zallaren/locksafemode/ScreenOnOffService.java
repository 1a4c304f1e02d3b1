package com.zallaren.locksafemode;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class ScreenOnOffService extends Service{
	
	BroadcastReceiver receiver = null;
	
	private void launchUnlockActivity(){
		Intent intent = new Intent(ScreenOnOffService.this, UnlockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		ScreenOnOffService.this.startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    receiver = new ScreenOnOffReceiver();
	    registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		Log.i("ScreenOnOff", "Service " +
				" distroy");
		if(receiver != null) unregisterReceiver(receiver);
	}

	@Override
	public void onStart(final Intent intent, int startId) {
	    boolean screenState = false;
	    try {
	    	screenState = intent.getBooleanExtra("screen_state", false);
	    }catch(Exception e){}

	    if(screenState){
	    }else{
	    	launchUnlockActivity();
	    }
	}
}
