/*
 * Runs one shared AppWatchDog poller and controls it through three broadcast actions: start a
 * fresh poller, stop it, or restart it (stop, then start). Stopping only clears the running flag
 * of the poller held in the static field, so the old poller is expected to end its own loop. Both
 * helpers are synchronized and log any exception rather than throwing it.
 */
package com.zallaren.surevideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.surevideo.SureVideoScreen;

import app.settings.Logger2;

import watchdog.AppWatchDog;

import app.media.SureVideoSettings;

public class AlwaysOnTop extends BroadcastReceiver {

	/**
	 * Static so that every broadcast sees the poller started by an earlier one.
	 */
	public static AppWatchDog poller;
	
	private synchronized void startPolling(final Context context, final Intent intent) {
		try {
            // The previous poller is told to stop before it is replaced, so two watchdogs do not
            // keep polling at once.
            if (null != poller) {
                poller.running = false;
            }
            
            poller = new AppWatchDog(context, SureVideoScreen.class.getPackage().getName(), SureVideoSettings.getInstance().isSupressSystemWindow(),SureVideoSettings.getInstance().isSuppressPowerButton(), SureVideoService.instance);
            poller.start();
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	private synchronized void stopPolling() {
		try {
            if (null != poller) {
                poller.running = false;
            }
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
		
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A broadcast with no action is dropped before any string comparison.
		if (null == intent.getAction()) {
			return;
		}
				
		if (intent.getAction().equals("com.zallaren.surevideo.alwaysontop")) {
			startPolling(context, intent);
		}
		
		else if (intent.getAction().equals("com.zallaren.surevideo.stoppolling")) {
			stopPolling();
		}
		
		else if (intent.getAction().equals("com.zallaren.surevideo.restartpolling")) {
			Logger2.logInfo("Restarting WatchDog");
			stopPolling();
			startPolling(context, intent);
		}
	}

}
