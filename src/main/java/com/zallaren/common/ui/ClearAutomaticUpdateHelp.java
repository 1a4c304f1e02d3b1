/*
 * Help screen about clearing automatic updates. onCreate applies window flags from the shared
 * settings store when it exists, goBack closes the screen, and gotoPlaystore opens the Play Store
 * settings activity by explicit component.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;

public class ClearAutomaticUpdateHelp extends CustomActivity {

	public void goBack(View v) {
		finish();
	}
	
	public void gotoPlaystore(View v) {
		AppPreferences settingsStore = ImportExportSettings.settingsStore;
		// Without a loaded settings store the button does nothing.
		if (settingsStore != null) {
			String packageName = settingsStore.getClass().getPackage().getName();
			if (!packageName.contains("surelock") && !packageName.contains("surefox")) {
				packageName.contains("nix");
			}
			try {
				// Opens the Play Store settings screen
				Intent theIntent = new Intent("android.intent.action.MAIN");
				theIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity"));
				startActivity(theIntent);
			} catch (Throwable t) {
				Logger2.logError(t);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppPreferences settingsStore = ImportExportSettings.settingsStore;
		if (settingsStore != null) {
			AppHelper.applyWindowFlags(this, settingsStore.isWifiEnabled(), ImportExportSettings.settingsStore.isActivated(), false);
		}
		setContentView(LayoutIds.clearAutomaticUpdateHelp);
		AppHelper.applyInsetsToContent(this);

	}
}
