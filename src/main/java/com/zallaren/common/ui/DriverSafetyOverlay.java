/*
 * Overlay activity that ignores the back key and consumes every touch. On creation it publishes
 * itself in the static instance. Its finishHandler closes the overlay when it receives a message
 * whose what is 1.
 */
package com.zallaren.common.ui;

import app.ids.XmlIds;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import app.settings.Logger2;

public class DriverSafetyOverlay extends Activity {
	public static DriverSafetyOverlay instance = null;
	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 ) {
				try {
					finish();
				} catch (Exception e) {
					Logger2.logError(e);
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
	}
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(XmlIds.driverSafetyOverlay);
		instance = this;
	}
	
	@Override public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
