/*
 * On every resume it brings the existing home screen forward with REORDER_TO_FRONT instead of
 * starting a new copy, then finishes itself.
 */
package com.zallaren.surevideo.common;

import android.app.Activity;
import android.content.Intent;

import com.zallaren.surevideo.SureVideoHomeScreen;

import app.settings.Logger2;

import app.media.SureVideoSettings;

// Brings the SureVideo home screen back to the front and closes itself.
public class MiniWatchDogActivity extends Activity{
	@Override
    protected void onResume() {
        super.onResume();
        try {
        	Intent mIntent = new Intent(SureVideoSettings.getInstance().getAppContext(), SureVideoHomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(mIntent);
            finish();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
