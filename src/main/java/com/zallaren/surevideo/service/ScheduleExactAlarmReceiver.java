/*
 * When the exact-alarm permission state changes, re-arms the scheduled app restart and all
 * scheduled reboots. Each is re-armed only if it is enabled in settings. Exceptions are logged.
 */
package com.zallaren.surevideo.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallaren.common.ui.ScheduledRebootSettings;
import com.zallaren.common.ui.ScheduledRestartSettings;

import app.settings.Logger2;
import app.settings.PermissionUtils;

import app.media.SureVideoSettings;

public class ScheduleExactAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (intent.getAction().equals(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)) {
              // Nothing is scheduled unless PermissionUtils reports that alarms can be set, so a
              // change that leaves alarms blocked keeps the current schedule state.
              if(PermissionUtils.canScheduleAlarms()){
                  if(SureVideoSettings.getInstance().isScheduledRestartApp())
                      ScheduledRestartSettings.scheduleRestart(context,SureVideoSettings.getInstance());
                  if(SureVideoSettings.getInstance().isScheduledRebootEnabled())
                      ScheduledRebootSettings.scheduleAllReboots();
              }
            }
        } catch (Exception exception) {
            Logger2.logError(exception);
        }
    }
}
