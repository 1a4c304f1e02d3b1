/*
 * Relaunches the app by scheduling or sending its own launch intent and then exiting the process,
 * either directly from restartApp or when a restart broadcast arrives. onReceive acts only when
 * the shared settings store is neither password protected nor synced. The two static flags carry
 * state to other code: one suppresses an immediate restart and one records that a restart was
 * deferred.
 */
package com.zallaren.common.tool;

import app.ids.ResourceIds;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.zallaren.common.ui.ImportExportSettings;

import app.settings.Logger2;
import app.settings.AppHelper;

public class ScheduledRestartReceiver extends BroadcastReceiver
{
    /**
     * Set to true here whenever a restart is deferred; nothing in this class clears it.
     */
    public static boolean restartPending = false;

    /**
     * When true, a restart of the video player is deferred instead of run at once.
     */
    public static boolean restartSuppressed = false;

    public static void restartApp(Context context)
    {

        Logger2.logEntering();
        try
        {
            Toast.makeText(context, ResourceIds.restartMessage, Toast.LENGTH_SHORT).show();
            Logger2.logInfo("Restarting " + context.getPackageName() + " in 2 secs");
            Logger2.flushPending();
            // Below API 35 the relaunch is an exact alarm 2 seconds ahead; if exact alarms are not
            // allowed an inexact alarm is set instead before the process exits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());

                // Request code 0 with the same launch intent means repeated calls resolve to the
                // same PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context.getApplicationContext(),0,
                        intent,AppHelper.getPendingIntentFlags(false));

                AlarmManager alarmManager = (AlarmManager) context.
                        getSystemService(Context.ALARM_SERVICE);

                if (AppHelper.canScheduleExactAlarms()) {
                    // RTC counts wall-clock time and does not wake the device; 2000 ms matches the
                    // two seconds in the log message.
                    alarmManager.setExact(
                            AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
                } else {
                    alarmManager.set(
                            AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
                }
            }
            else
            {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                // Needed because the launch starts from a context that may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,0, intent, AppHelper.getPendingIntentFlags(false));
                Bundle bundle = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    bundle = ActivityOptions
                            .makeBasic()
                            .setPendingIntentBackgroundActivityStartMode(
                                    ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
                            .toBundle();
                }
                // The launch intent is sent at once, with the options bundle when set, before the
                // process exits below.
                pendingIntent.send(context, 0, null, null, null,
                        null, bundle);
            }

            // Exit does not return, so logExiting below is reached only when an exception was
            // caught.
            System.exit(2);

        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(!ImportExportSettings.settingsStore.isPasswordProtected() && !ImportExportSettings.settingsStore.isSynced()) {
            // The video player restarts at once unless a video is playing (suppressed); otherwise
            // the restart is only marked pending, for the player to carry out at the video's end.
            if (!restartSuppressed && context.getPackageName().contains("surevideo")) //restart video player only
            {
                restartApp(context);
            } else {
                restartPending = true;
            }
        }
    }
}
