/*
 * Runs the cloud settings export on a worker thread with the given argument and a
 * CloudExportCallback that reports through the handler. Exceptions thrown by the export call
 * itself are only logged.
 */
package com.zallaren.common.ui;

import android.os.Handler;

import app.settings.CloudSettingsSync;
import app.settings.Logger2;

class CloudExportThread extends Thread {
	final ImportExportSettings settings;
	final String argument;
	final Handler handler;

	CloudExportThread(ImportExportSettings settings, String argument, Handler handler) {
		this.settings = settings;
		this.argument = argument;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			CloudSettingsSync.exportSettings(argument, settings, ImportExportSettings.settingsStore, new CloudExportCallback(this));
		} catch (Exception ex) {
			Logger2.logError(ex);
		}
	}
}
