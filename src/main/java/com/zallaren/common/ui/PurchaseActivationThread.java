/*
 * Runs device activation off the UI thread, passing the pending key, device and version data, and
 * an ActivationCallback bound to this thread's handler and activity.
 */
package com.zallaren.common.ui;

import android.os.Handler;

import app.settings.ActivationClient;
import app.settings.AppHelper;

class PurchaseActivationThread extends Thread {
	
	final Handler handler;
	final SurePurchase activity;

	PurchaseActivationThread(SurePurchase activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			ActivationClient.activateDevice(SurePurchase.licenseKey, (ImportExportSettings.settingsStore).getActPrefIdType(),
					AppHelper.getAppVersionName(activity),
					(ImportExportSettings.settingsStore).getDeviceName(), activity,
					(ImportExportSettings.settingsStore), new ActivationCallback(this)
			);
		} catch (Exception ex) {
			// Exceptions thrown directly by activateDevice produce the same messages as callback
			// errors.
			activity.handleActivationError(handler, ex);
		}
	}
}
