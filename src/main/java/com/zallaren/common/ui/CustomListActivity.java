package com.zallaren.common.ui;

import android.app.ListActivity;
import android.os.Bundle;

import app.settings.AppHelper;
import app.settings.Logger2;

/**
 *         <p>
 *         Class extends ListActivity class and overrides {@link ListActivity#onCreate(Bundle)}
 *         method to close this activity in case the setting is checked by admin
 *         </p>
 */
public class CustomListActivity extends ListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Checked before super.onCreate. A true result is logged and creation still proceeds, so
    	// any closing is left to finishSettingsActivity.
    	if(AppHelper.finishSettingsActivity(this)) {
			Logger2.logInfo("#hasAdminOpenedSettings "+"Closing activity");
    	}
        super.onCreate(savedInstanceState);
    }
}
