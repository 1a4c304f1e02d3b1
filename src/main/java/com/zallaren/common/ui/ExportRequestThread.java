/*
 * Background thread that runs one cloud export for an ExportCloudSettings screen. It hands
 * responses to an ExportResponseCallback and exceptions to the screen's handleError, then
 * dismisses the progress dialog if it is still showing.
 */
package com.zallaren.common.ui;

import android.app.Dialog;

import app.settings.Logger2;
import app.settings.CloudSettingsSync;

class ExportRequestThread extends Thread {

	final ExportCloudSettings settings;
	
	final Dialog dialog;
	
	@Override
	public void run() {
		try {
			CloudSettingsSync.exportSettings(ExportCloudSettings.cloudId, settings, 
					ImportExportSettings.settingsStore, new ExportResponseCallback(this));
		} catch (Exception e) {
			Logger2.logInfo("### Import Export settings:: response 13: " + e.getMessage());
			settings.handleError(dialog, e);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	ExportRequestThread(ExportCloudSettings settings, Dialog dialog) {
		super();
		this.settings = settings;
		this.dialog = dialog;
	}
}
