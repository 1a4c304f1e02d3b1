package com.zallaren.surevideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;

import app.media.SureVideoSettings;

import app.license.LicenseManager;
import app.license.PlaybackHelper;

import app.mediaview.VideoPlayerFragment2;

public class ScreenOffReceiver extends BroadcastReceiver
{

	public static boolean skipNextScreenOff;

	private boolean isScreenSaverPlayedOnce()
	{
		return SureVideoSettings.getInstance().isEnableScreenSaver() 
				&& SureVideoSettings.getInstance().getScreensaverMode() == LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code
				&& SureVideoSettings.getInstance().getPlayMediaOnlyOnce().equals("finished");
	}

	/**
	 * Clear pending messages on the main and video player handlers
	 */
	private void stopPendingHandlers()
	{
		MainActivity.getMainHandler().removeCallbacksAndMessages(null);
		if(null != VideoPlayerFragment2.handler)
		{
			VideoPlayerFragment2.handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * If eligible show home-screen when device not interacted
	 */
	private void forceHomeScreen(final Context context)
	{
		if(!SureVideoSettings.getInstance().isSurevideoExited())	
		{
			MainActivity.screenSaverDisplayed = false;
			PlaybackHelper.startScreenSaverMode(context);
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// The screen saver schedule's alarms come with no action and, while the schedule is on, start
		// it as a screen-off does.
		if ((null == intent.getAction() && SureVideoSettings.getInstance().isEnableScheduleScreenSaver())
				|| Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
		{
			try
			{
				stopPendingHandlers();
				Logger2.logEntering();
				Logger2.logInfo(skipNextScreenOff + "");

				if (skipNextScreenOff)
				{
					skipNextScreenOff = false;
					return;
				}
				else
				{
					if (isScreenSaverPlayedOnce())
					{
						Logger2.logInfo("Screen Saver Already Played Once");
						return;
					}
					if (SureVideoService.instance == null)
					{
						PlaybackHelper.startPlaybackService(context);
					}

					if(SureVideoSettings.getInstance().isEnableScreenSaver()
							&& !SureVideoSettings.getInstance().isEnableScreenSaverOnAndroidTV())
					{

                        if(SureVideoSettings.getInstance().isRunScreensaverOnAcPower())
                        {
                            /*If screensaver on AC parameter is enabled, show screensaver if screen saver on ac is enabled
                             * and device is in ac. If schedule screensaver is enabled,
                             * check if playback window is active */
                            if(PlaybackHelper.isCharging(context)
                                    && (!SureVideoSettings.getInstance().isEnableScheduleScreenSaver()
                                    || PlaybackHelper.isPlaybackWindowActive()))
                            {
                                forceHomeScreen(context);
                            }
                        }
                        else if(!SureVideoSettings.getInstance().isEnableScheduleScreenSaver()
                                || PlaybackHelper.isPlaybackWindowActive())
                        {
                            forceHomeScreen(context);
                        }
					}
					else
					{
						Logger2.logInfo("Ignoring Force-HomeScreen-on-Timeout b'cos Admin has opened settings");
					}
					PlaybackHelper.applySystemTimeout(true);
				}
			}
			catch (Exception e)
			{
				Logger2.logError(e);
			}
		}
		Logger2.logExiting();
	}

}
