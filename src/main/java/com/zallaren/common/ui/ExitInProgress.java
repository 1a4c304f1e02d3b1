/*
 * Blocking screen shown while exiting. It swallows back presses and all key events, records itself
 * statically, and clears that reference on destroy only if it is still current. The launching
 * intent can replace the default text with the Samsung-features message, and any message posted to
 * handler finishes the screen.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import app.settings.AppHelper;

public class ExitInProgress extends Activity {

	private static ExitInProgress instance;
	/**
	 * Used both as the extra key and as the value expected under it.
	 */
	public static String disablingSamsungKey = "DISABLING_SAMSUNG_FEATURES"; 
	
	private Handler handler;
	
	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(LayoutIds.exitInProgress);
		Intent intent = getIntent();
		if (null != intent) {
			 String msgToShow = intent.getStringExtra(disablingSamsungKey);
			 // The text changes only when the extra's value equals the key string itself; a blank
			 // or different value keeps the layout's default message.
			 if (!AppHelper.isBlankString(msgToShow) && msgToShow.equals(disablingSamsungKey)) {
				 TextView tv = (TextView)findViewById(ViewIds.exitMessageText);
				 if (null != tv) {
					 tv.setText(ResourceIds.disablingSamsungFeatures);
				 }
			 }
		}
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				ExitInProgress.this.finish();
			}
		};
	}
	
	@Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        return true;
    }
    @Override
    public boolean onKeyLongPress (int keyCode, KeyEvent event) {
    	return true;
    }
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
