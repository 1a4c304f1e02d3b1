/*
 * On any non-null broadcast, marks an upgrade as in progress, repairs stored settings, and
 * relaunches the app. The steps run in order: reset the screensaver mode, re-resolve the log path,
 * create the media folders, clear the preference caches, and reset the service timeouts. Last, it
 * schedules a relaunch alarm and kills the process. The kill must come last, because nothing after
 * it runs.
 */
package com.zallaren.surevideo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.SureVideoScreen;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.permission.BuildFlags;
import app.permission.StoragePaths;

import app.media.SureVideoSettings;

import app.license.LicenseManager;
import app.license.PlaybackHelper;

public class ApplicationUpgradeReceiver extends BroadcastReceiver
{
	/**
	 * Set true at the start of onReceive and not cleared in this class; it lives only as long as
	 * the process, which restartApp ends.
	 */
	public static boolean upgradeInProgress = false;

	private void clearPreferenceCaches()
	{
		try
		{
			if(null != PreferenceActivityWithToolbar.pendingItems)
			{
				PreferenceActivityWithToolbar.pendingItems.clear();
			}
			
			if(null != PreferenceActivityWithToolbar.MainItems)
			{
				PreferenceActivityWithToolbar.MainItems.clear();
			}
		}
		catch (Exception e)
		{
			Logger2.logError(e);
		}
	}
	
	private void restartApp(final Context context)
	{
		final Intent i = new Intent(context.getApplicationContext(), SureVideoScreen.class);
		// The pending intent reopens the main screen with request code 0 and the flags from
		// AppHelper.getPendingIntentFlags(false).
		final PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, i, AppHelper.getPendingIntentFlags(false));
        final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The RTC alarm fires 500 ms after the current wall-clock time. It must be set before
        // killProcess, because nothing runs after this process dies.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, intent);
        
        Process.killProcess(Process.myPid());
	}

	/**
	 * Reset the screensaver play mode when kiosk mode is enabled
	 */
	private void resetPlaybackMode()
	{
		if(SureVideoSettings.getInstance().isKioskMode())
		{
			// When play-only-once is enabled but the mode is still loop, the mode is switched to
			// once and marked "remain". Otherwise the current mode is written back unchanged.
			if(SureVideoSettings.getInstance().isEnableScreenSavePlayOnlyOnce()
					&& SureVideoSettings.getInstance().getScreensaverMode() == LicenseManager.PlayMode.PLAY_MEDIA_IN_LOOP.code)
			{
				SureVideoSettings.getInstance().setScreensaverMode(LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code);
				SureVideoSettings.getInstance().setPlayMediaOnlyOnce("remain");
			}
			else
			{
				SureVideoSettings.getInstance().setScreensaverMode(SureVideoSettings.getInstance().getScreensaverMode());
			}
		}
		
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (null != intent )
		{
			upgradeInProgress = true;
			// A blank stored log directory skips the path repair below, and the log path setting
			// is left as it is.
			String logFilePath = SureVideoSettings.getInstance().getLogDirectory();
			
			resetPlaybackMode();
			
			if(AppHelper.isBlankString(logFilePath) == false)
			{
				/*If log file path is not stored in media folder,
				 * then check which path is existing in log files folder or media folder
					and store that path  */
				SureVideoSettings settings = SureVideoSettings.getInstance();
				// A path outside the media folder is checked against the logs directory with
				// pickExistingPath. BuildFlags.logsDirFirst decides which of the two is offered
				// first.
				if(!StoragePaths.isInMediaFolder(logFilePath))
				{
					if(BuildFlags.logsDirFirst)
					{
						logFilePath = StoragePaths.pickExistingPath(StoragePaths.getLogsDir(), logFilePath);
					}
					else
					{
						logFilePath = StoragePaths.pickExistingPath(logFilePath, StoragePaths.getLogsDir());
					}
				}
				// Saved even when it is unchanged, that is, when the path is already inside the
				// media folder.
				settings.setLogFilePath(logFilePath);
			}
			
			StoragePaths.createMediaDirs();
			
			clearPreferenceCaches();

			PlaybackHelper.resetServiceTimeouts();
			
			restartApp(context);
		}
	}

}
