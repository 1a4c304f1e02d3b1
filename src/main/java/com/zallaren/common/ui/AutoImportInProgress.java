/*
 * Blocking screen shown during automatic import, visible over the lock screen. It swallows back
 * presses, all key events and outside touches. Other code closes it through finishInProgress,
 * which finishes the instance recorded in onCreate.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.settings.AppHelper;
import app.settings.Logger2;

public class AutoImportInProgress extends Activity {
	private static AutoImportInProgress instance;

	@Override
	public void onBackPressed() {
		// Disable back button
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance =  this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(LayoutIds.autoImportInProgress);
		AppHelper.applyInsetsToContent(this);
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not drop a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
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

	public static final void finishInProgress() {
		if (null != instance) {
			try {
				instance.finish();
			} catch (Exception e) {
				Logger2.logError(e);
			}
		}
	}
}
