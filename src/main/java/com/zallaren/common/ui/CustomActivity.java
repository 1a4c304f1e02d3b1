/*
 * Base activity that asks AppHelper.finishSettingsActivity about itself before the normal onCreate
 * runs, and logs a note when that call returns true.
 */
package com.zallaren.common.ui;

import android.app.Activity;
import android.os.Bundle;

import app.settings.AppHelper;
import app.settings.Logger2;

public abstract class CustomActivity extends Activity {
	@Override
        protected void onCreate(Bundle bundle) {
			if(AppHelper.finishSettingsActivity(this)) {
				Logger2.logInfo("#hasAdminOpenedSettings "+"Closing activity");
			}
	        super.onCreate(bundle);        
	    }
}
