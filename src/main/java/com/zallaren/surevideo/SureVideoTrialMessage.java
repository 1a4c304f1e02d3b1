/*
 * Shows a trial notice over the lock screen and closes it after seven seconds. When
 * LicenseManager.isKeyValidNow() returns false, it instead cancels the service's trial timer and
 * finishes at once. While it is open, Back and every key down, up and long press are consumed, so
 * only the timer closes it.
 */
package com.zallaren.surevideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.zallaren.surevideo.service.SureVideoService;

import app.license.LicenseManager;

import app.settings.Logger2;

public class SureVideoTrialMessage extends Activity {

	
    //Disable Back key
    @Override
	public void onBackPressed() { 
    	 
     }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	try {
    		super.onCreate(savedInstanceState);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            if (LicenseManager.isKeyValidNow()) {
                setContentView(R.layout.trial_message);
                // Created inside onCreate, so this Handler uses the main thread's looper and the
                // finish runs on the UI thread.
                Handler handler = new Handler() {
	                    @Override
    					public void handleMessage(Message msg) {
    	            		try {
                        SureVideoTrialMessage.this.finish();
    	            		}catch(Exception ex){
    	            			Logger2.logError(ex);
    	            		}
    	            	}
                };
                // 7 * 1000 ms, so the message stays up for seven seconds.
                handler.sendEmptyMessageDelayed(0, 7 * 1000);
            }else{
            	SureVideoService.cancelTrialTimer();
            	finish();
            }
            getWindow().getDecorView().setSystemUiVisibility(8);  
        }catch(Exception ex){
        	Logger2.logError(ex);
        }
	}

   @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	   // Returning true consumes every long press, just as onKeyUp and onKeyDown below do.
	   return true;
	}

   @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	   return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
