/*
 * Handles the reply to a cloud settings upload started by CloudExportThread and turns it into
 * messages for that thread's handler. A successful reply's cloud id is stored in the settings
 * store, recorded in the database with the current date and shown as a QR code; any other reply
 * forwards the server message as text.
 */
package com.zallaren.common.ui;

import android.content.Intent;
import android.os.Message;

import app.ids.StringIds;
import app.settings.ActivationClient;
import app.settings.AppHelper;

import app.database.DatabaseMigrations;

import java.util.Date;
import java.util.Dictionary;

class CloudExportCallback implements ActivationClient.ActivationCallback
{
	final CloudExportThread thread;

	@Override
	public void onResponse(Dictionary response) {
		try {
			// Success requires the first ResponseResult item to equal "true" ignoring case; a
			// missing item falls back to "false".
			if (AppHelper.getValueOrDefault(response, "ResponseResult", 0, String.valueOf(false)).equalsIgnoreCase(String.valueOf(true))) {
				String file = AppHelper.getListItem(response, "ResponseCloudID", 0);
				ImportExportSettings.settingsStore.setCloudExportId(file);
				DatabaseMigrations.recordCloudId(ImportExportSettings.cloudContext, file, 1, new Date());
				CloudQRCodeGenerator.qrContent = file;
				thread.settings.startActivity(new Intent(thread.settings, CloudQRCodeGenerator.class));				
				Message msg = Message.obtain(thread.handler, 1, (thread.settings.getResources()
					.getString(StringIds.cloud_id_label)) + file);
				thread.handler.sendMessage(msg);
			} else {
				String message = AppHelper.getListItem(response, "ResponseMessage", 0);
				Message msg = Message.obtain(thread.handler, 1, message);
				thread.handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			thread.settings.sendExportError(thread.handler, ex);
		} finally {
			// Sent from finally, so the handler gets message 2 and can close its spinner on both
			// outcomes and after an exception.
			thread.handler.sendMessage(Message.obtain(thread.handler, 2));
		}
	}

	@Override
	public void onError(Exception ex) {
		thread.settings.sendExportError(thread.handler, ex);
	}

	CloudExportCallback(CloudExportThread thread) {
		this.thread = thread;
	}
}
