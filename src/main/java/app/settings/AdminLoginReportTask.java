/*
 * Sends a daily admin login report at a configured time of day and then clears the daily login
 * counters. schedule builds a new task, whose constructor cancels the shared timer and makes that
 * task the current instance. It then registers the task on a fresh timer to repeat every 24 hours.
 * run sends only when its task is still the current instance.
 */
package app.settings;

import app.ids.ResourceIds;
import com.zallaren.common.ui.ImportExportSettings;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AdminLoginReportTask extends TimerTask {
	public static Timer timer = new Timer(true);
	public static AdminLoginReportTask instance = null;

	/**
	 * Cancelling first leaves one live timer per call to schedule, and marking this task as
	 * instance lets any older task that still fires skip sending.
	 */
	private AdminLoginReportTask() {
		cancelTimer();
		timer = new Timer("AdminLoginReportTimer", true);
		instance = this;
	}

	/**
	 * cancel the timer.
	 */
	public static void cancelTimer() {
		if (timer != null) {
			try {
				timer.cancel();
			} catch (Exception e) {
				Logger2.logError(e);
			}
			try {
				timer.purge();
			} catch (Exception e) {
				Logger2.logError(e);
			}
			timer = null;
		}
	}

	public static void schedule() {
		AdminLoginReportTask r = new AdminLoginReportTask();
		// The preference is read as HHMM: for example 1730 gives hour 17 and minute 30, so the
		// first run is at 17:30:01 today.
		int d = AppPreferences.getAdminLoginSecurityDailyReportTime();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, d / 100);
		c.set(Calendar.MINUTE, d % 100);
		c.set(Calendar.SECOND, 1);
		// If that moment is now or already past, the first run moves to the same time tomorrow, so
		// the delay passed to schedule is positive.
		if (c.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() <= 0) {
			c.add(Calendar.DATE, 1);
		}
		timer.schedule(r, c.getTimeInMillis() - System.currentTimeMillis(),
				TimeUnit.DAYS.toMillis(1));

	}

	@Override
	public void run() {
		Logger2.logEntering();
		try {
			// only the latest schedule sends the report
			if(this == instance) {
				// With no attempts of either kind the "no attempts" message is sent, and the
				// counters, already zero, are left alone.
				if(AppPreferences.getFailedLoginCountPerDay()==0 && AppPreferences.getSuccessfulLoginCountPerDay()==0) {
					AppHelper.sendFailedLoginNotice(ImportExportSettings.settingsStore.getAppContext()
							, ImportExportSettings.settingsStore.getAppContext().getString(ResourceIds.adminLoginReportSubject)
							, ImportExportSettings.settingsStore.getAppContext().getString(ResourceIds.noLoginAttemptsMessage));
					
				} else {
					
					AppHelper.sendFailedLoginNotice(ImportExportSettings.settingsStore.getAppContext()
							, ImportExportSettings.settingsStore.getAppContext().getString(ResourceIds.adminLoginReportSubject)
							, ImportExportSettings.settingsStore.getAppContext().getString(ResourceIds.successfulLoginAttemptsLabel)+ AppPreferences.getSuccessfulLoginCountPerDay()+ "\nFailed login attempts : "+ AppPreferences.getFailedLoginCountPerDay());
					
					// The counters are reset only after the send call returns; if it throws, the
					// catch skips the reset and the counts carry over.
					AppPreferences.setFailedLoginCountPerDay(0);
					AppPreferences.setSuccessfulLoginCountPerDay(0);
				}
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
		Logger2.logExiting();
	}
}
