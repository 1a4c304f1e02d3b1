package app.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.ids.ResourceIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class AlarmScheduler {
    public static final String[] dayNames = new String[]{"NONE",
            "SUNDAY", // Index 1
            "MONDAY", // 2
            "TUESDAY", // 3
            "WEDNESDAY", // 4
            "THURSDAY",  // 5
            "FRIDAY",   // 6
            "SATURDAY"}; // 7

    public static final int[] dayIndices = new int[]{
            0, // 0, no particular day
            Calendar.SUNDAY, // 	1
            Calendar.MONDAY, // 2
            Calendar.TUESDAY, // 3
            Calendar.WEDNESDAY, // 4
            Calendar.THURSDAY, // 5
            Calendar.FRIDAY, // 6
            Calendar.SATURDAY};  // 7

    public static void cancelAlarm(Context context, Class pClass, int dayOfWeek) {
        Logger2.logEntering();

        if (context != null) {
            try {
                Logger2.logInfo("Canceling  alarm set on" + dayNames[dayOfWeek]);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntent = createAlarmIntent(context, pClass, dayOfWeek);
                alarmManager.cancel(pendingIntent);
            } catch (Throwable e) {
                Logger2.logError(e);
            }
        }
        Logger2.logExiting();
    }

    public static void cancelAllAlarms(Context context, Class aClass) {
        Logger2.logEntering();
        Logger2.logInfo("Canceling all alarms ");

        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            for (int dayOfWeek : dayIndices) {
                PendingIntent pendingIntent = createAlarmIntent(context, aClass, dayOfWeek);
                alarmManager.cancel(pendingIntent);
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        Logger2.logExiting();
    }

    public static void scheduleAlarmAfter(int hoursAfter, int minutesAfter, Context context, Class aClass) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = createAlarmIntent(context, aClass, 0);
            alarmManager.cancel(pendingIntent);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, hoursAfter);
            calendar.add(Calendar.MINUTE, minutesAfter);
            if (AppHelper.canScheduleExactAlarms()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), createAlarmIntent(context, aClass, 0));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), createAlarmIntent(context, aClass, 0));
            }

            String message = "Scheduled for Date :" + calendar.get(Calendar.DATE);
            message += " Time: " + calendar.get(Calendar.HOUR) + " : " + calendar.get(Calendar.MINUTE);
            message += " Time interval in seconds "
                    + ((calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000)
                    + " second(s) from now";
            Logger2.logInfo(message);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    public static void scheduleAlarm(Calendar calendar, Context context, Class aClass, int dayOfWeek) {
        Logger2.logEntering();
        try {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = createAlarmIntent(context, aClass, dayOfWeek);
            alarmManager.cancel(pendingIntent);

            /* Initially check for next day or next week based
             * on selected value and set the alaram */
            int days = (dayOfWeek == 0) ? 1 : 7;

            if (calendar.getTimeInMillis() - System.currentTimeMillis() < 0) {
                Logger2.logInfo(context.getString(ResourceIds.scheduleTimeElapsed));
                Logger2.logInfo("Old schedule Date :" + calendar.getTime().toString());
                calendar.setTimeInMillis(calendar.getTimeInMillis() + (days) * 24 * 3600 * 1000);
                Logger2.logInfo("New schedule Date :" + calendar.getTime().toString());
            }

            if (AppHelper.canScheduleExactAlarms()) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), createAlarmIntent(context, aClass, dayOfWeek));
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), createAlarmIntent(context, aClass, dayOfWeek));
            }
            String message = "Scheduled for Date :" + calendar.get(Calendar.DATE);
            message += " Time: " + calendar.get(Calendar.HOUR) + " : " + calendar.get(Calendar.MINUTE);
            message += " Time interval in seconds "
                    + ((calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000)
                    + " second(s) from now";
            Logger2.logInfo(message);
        } catch (Throwable e) {
            Logger2.logError(e);
        }
        Logger2.logExiting();
    }

    public static void scheduleWeeklyAlarm(int hour, int minute, int day, Context context, Class aClass) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        scheduleAlarm(calendar, context, aClass, day);
    }

    public static PendingIntent createAlarmIntent(Context context, Class aClass, int dayOfWeek) {
        Intent intent = new Intent(context, aClass);
        int flags = android.app.PendingIntent.FLAG_UPDATE_CURRENT;
        flags = AppHelper.getPendingIntentFlagsWith(true, flags);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, dayOfWeek,
                intent, flags);
        return pendingIntent;
    }

    public static ArrayList toDayIndices(List<String> masterWeeks) {
        ArrayList listInDayIndices = new ArrayList();
        if (masterWeeks != null) {
            for (String day : masterWeeks) {
                int i = 1;
                for (; i < dayNames.length; i++) {
                    if (day.equalsIgnoreCase(dayNames[i])) {
                        if (!listInDayIndices.contains(i)) {
                            listInDayIndices.add(i);
                            break;
                        }
                    }
                }
            }
        }
        return listInDayIndices;
    }
}
