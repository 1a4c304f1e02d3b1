/*
 * Handles the scheduled-shutdown broadcast. With a shared settings store present and scheduled
 * shutdown enabled, it logs, shows a long toast and defers the store's releaseResources call; with
 * shutdown disabled it only logs. Exceptions are caught and logged.
 */
package com.zallaren.common.tool;

import app.ids.ResourceIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zallaren.common.ui.ImportExportSettings;

import app.settings.Logger2;
import app.settings.AppPreferences;

public class ScheduledShutDownReceiver extends BroadcastReceiver
{
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger2.logEntering();
        try
        {
            AppPreferences settings = ImportExportSettings.settingsStore;
            // If the store is null, nothing happens apart from the entry and exit logs.
            if (settings != null)
            {
                if (settings.isScheduledShutDownEnabled())
                {
                    // The log is flushed first. The releaseResources call follows 10 seconds later on the
                    // main looper, and the broadcast stays open until then.
                    Logger2.logInfo("Scheduled shutdown in progress device will shutdown in 10 seconds");
                    Toast.makeText(context, ResourceIds.scheduledShutdownMessage, Toast.LENGTH_LONG).show();
                    Logger2.flushPending();
                    // Taking the pending result lets onReceive return at once; the delayed task
                    // finishes it after releaseResources.
                    final PendingResult pendingResult = goAsync();
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Uses the static store as it is when the task runs, not the local copy.
                        ImportExportSettings.settingsStore.releaseResources(context);
                        pendingResult.finish();
                    }, 10000);
                }
                else
                {
                    Logger2.logInfo("Scheduled shutdown not enabled");
                }
            }
        }
        catch(Exception e)
        {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }
}
