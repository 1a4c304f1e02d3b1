/*
 * Handles the boot-completed broadcast. It marks playback as started, decides whether to bring up
 * the player screen, starts the playback service, re-registers the always-on-top receiver and
 * broadcasts the polling state. Any other action is ignored.
 */
package com.zallaren.surevideo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.surevideo.SureVideoScreen;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;
import app.settings.AppHelper;

import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

public class VideoPlayerReceiver extends BroadcastReceiver {
    /**
     * Set to true on boot before any launch decision; nothing in this class resets it.
     */
    public static boolean isPlaying = false;

    /**
     * Nothing is launched when isSureLockDefaultHome reports true. Otherwise, with kiosk mode on
     * and this app as default home, the main handler gets message 24 instead of a new activity.
     * Failing that, the player screen starts only if launch at startup is set. The playback
     * service is started whenever no earlier step throws.
     */
    private void launchOnBoot(Context context) {
        Logger2.logEntering();
        try {
            isPlaying = true;
            if (!PlaybackHelper.isSureLockDefaultHome(context)) {
                if (SureVideoSettings.getInstance().isKioskMode() && PlaybackHelper.isSureVideoDefaultHome(context)) {
                    MainActivity.getMainHandler().sendEmptyMessage(24);
                } else if (SureVideoSettings.getInstance().isLaunchAtStartupFor(context)) {
                    context.startActivity(new Intent(context, SureVideoScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_FROM_BACKGROUND));
                }
            }
            if (SureVideoSettings.getInstance().isEnableScreenSaver()) {
                PlaybackHelper.isServiceRunning(context);
            }
            PlaybackHelper.startPlaybackService(context);
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.logEntering();

        // A missing context or intent is only logged; an empty action passes through silently.
        if (context == null || intent == null) {
            Logger2.logWarning("Unknown Action : " + (intent != null ? intent.getAction() : null));

        } else if (!AppHelper.isEmptyString(intent.getAction())) {
            // The action is matched ignoring case.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                try {
                    launchOnBoot(context);
                    // Register AlwaysOnTop Activity receiver
                    PlaybackHelper.registerAlwaysOnTopReceiver(context);
                    PlaybackHelper.broadcastPollingState(context);
                } catch (Exception ex) {
                    Logger2.logError(ex);
                }
            }
        }
        Logger2.logExiting();
    }
}
