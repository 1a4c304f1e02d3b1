/*
 * Turns the cloud export reply into a message for the export screen. When ResponseResult is true,
 * it stores the returned cloud ID in the settings store and the database, marks the cloud as used
 * and reports the prefixed ID. Otherwise it reports the server's ResponseMessage. Both cases go
 * through dispatchResult with code 1, and exceptions or transport errors go to handleError.
 */
package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.os.Message;

import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.database.DatabaseMigrations;

import java.util.Date;
import java.util.Dictionary;

class ExportResponseCallback implements ActivationClient.ActivationCallback {
	
	final ExportRequestThread requestThread;

	@SuppressWarnings("rawtypes")
	@Override
	public void onResponse(Dictionary message) {
		Logger2.logInfo("### Import Export settings:: response 7: ");
		boolean result = false;
		Message msg = new Message();
		try {
			@SuppressWarnings("unchecked")
			String tempStr = AppHelper.getValueOrDefault(message, "ResponseResult", 0, String.valueOf(false));
			// A missing result falls back to "false", and the comparison ignores case, so only
			// values such as "true" or "TRUE" count as success.
			result = tempStr.equalsIgnoreCase("true") ? true : false;
			if (result) {
				Logger2.logInfo("### Import Export settings:: response 8: ");
				@SuppressWarnings("unchecked")
				String newCloudId = AppHelper.getListItem(message, "ResponseCloudID", 0);
				ImportExportSettings.settingsStore.setCloudExportId(newCloudId);
				// Records the new ID with the value 1 and the current time.
				DatabaseMigrations.recordCloudId(ImportExportSettings.cloudContext, newCloudId, 1,new Date());
				ImportExportSettings.settingsStore.setCloudUsedOnce(true);
				msg.what = 1;
				msg.obj = requestThread.settings.getResources().getString(ResourceIds.cloudIdPrefix) + newCloudId;
				requestThread.settings.dispatchResult(msg, requestThread.dialog);						
			} else {
				Logger2.logInfo("### Import Export settings:: response 9: ");
				@SuppressWarnings("unchecked")
				String errorMsg = AppHelper.getListItem(message, "ResponseMessage",	0);
				msg.what = 1;											
				msg.obj = errorMsg;
				requestThread.settings.dispatchResult(msg, requestThread.dialog);
			}
		} catch (Exception e) {
			Logger2.logInfo("### Import Export settings:: response 10: " + e.getMessage());
			requestThread.settings.handleError(requestThread.dialog, e);
		}
	}

	@Override
	public void onError(Exception ex) {
		Logger2.logInfo("### Import Export settings:: response 12: " + ex.getMessage());
		// Transport errors take the same path as exceptions thrown while parsing the reply.
		requestThread.settings.handleError(requestThread.dialog, ex);
	}

	ExportResponseCallback(ExportRequestThread requestThread) {
		super();
		this.requestThread = requestThread;
	}
}
