/*
 * On a storage mount or a USB device attach, drops the cached ExternalStorage singleton and builds
 * a new one, then posts message 89 to the main handler. Any exception, including one from a
 * missing action, is logged.
 */
package com.zallaren.surevideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;

import app.license.ExternalStorage;

public class SDCardMountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {			
			Logger2.logInfo("Action is: " + intent.getAction());
			if (intent.getAction().equals(android.content.Intent.ACTION_MEDIA_MOUNTED) 
					|| intent.getAction().equals(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)) 
			{
				ExternalStorage.instance = null;
				ExternalStorage.getInstance();
				Logger2.logInfo("REFRESH_PLAYLIST");
				Handler handler = MainActivity.getMainHandler();
				// Pending copies are removed first, so several quick mounts leave at most one
				// message 89 queued.
				handler.removeMessages(89);
				handler.sendEmptyMessage(89);
			}
		} 
		catch (Exception e) {
			Logger2.logError(e);
		}
	}
}
