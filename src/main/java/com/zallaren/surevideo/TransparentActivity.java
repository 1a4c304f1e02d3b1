/*
 * Marks the first launch as done when created, logging any failure, and finishes as soon as it
 * resumes, so it never stays on screen.
 */
package com.zallaren.surevideo;

import android.app.Activity;
import android.os.Bundle;

import app.settings.Logger2;

import app.media.SureVideoSettings;

public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);		
			SureVideoSettings.getInstance().markFirstLaunchDone();
		} catch(Exception ex){
			Logger2.logError(ex);
		}
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
        finish();
    }
}
