/*
 * A permission prompt screen for the Modify System Settings permission, supplying its title text
 * and icon to the base prompt activity. It registers with AppHelper in onCreate and unregisters in
 * onDestroy, and it records itself in a static field.
 */
package com.zallaren.surevideo.common;

import android.os.Bundle;

import com.zallaren.common.ui.UsageAccessTranspActivity;
import com.zallaren.surevideo.R;

import app.settings.AppHelper;

public class SureVIdeoModifySystemActivity extends UsageAccessTranspActivity {

    /**
     * Holds the instance created most recently.
     */
    private static SureVIdeoModifySystemActivity inst = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inst = this;
        AppHelper.registerActivity(this);
    }


    @Override
    protected void onActionStarted() {

    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	    	
	    finish();
    }

    @Override
    protected void onDestroy() {
        AppHelper.unregisterActivity(this);
        // Cleared only if it still points to this instance, so destroying an older instance does
        // not erase a newer one.
        if (inst == this) {
            inst = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getTitleText() {
        return "SureVideo requires Modify System Settings permission. Tap here to enable this";
    }

    @Override
    protected int getIconResource() {
        return R.drawable.writesystemsurevideo;
    }
}
