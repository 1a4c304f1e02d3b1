/*
 * Runs the analytics settings screen and the export logic behind it. The user can export the
 * collected analytics as CSV through a file dialog, clear the data, or set a timed export. A timed
 * export writes a CSV and then mails a zipped copy, broadcasts the file path to another app, or
 * just keeps the file. scheduleExportCheck arms one static Timer for the stored HHMM time. Its
 * task calls runScheduledExport off the main thread, which on success calls
 * stampExportAndReschedule to record the send time and arm the next run. The preference fields and
 * pendingFile are static and shared with the static methods, so updateExportPreferences does
 * nothing until onCreate has looked the preferences up.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;

import app.settings.Logger2;
import app.settings.MailSender;
import app.settings.BooleanCallback;
import app.settings.AppHelper;
import app.settings.PermissionUtils;
import app.settings.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.media.AnalyticsEntry;
import app.media.SureVideoSettings;

import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.crashreport.ErrorReport;

import app.permission.BuildFlags;
import app.permission.StoragePaths;

@SuppressWarnings("deprecation")
public class AnalyticsSettings extends PreferenceActivityWithToolbar {
	PreferenceScreen preferenceScreen;
	/**
	 * Static so that updateExportPreferences, which runScheduledExport also calls outside any
	 * activity, can reach them. They stay null until onCreate assigns them.
	 */
	private static Preference exportPreference, clearPreference, donePreference;

	private Preference daysOfWeekPref, exportAtPref, scheduleExportPref;
	private CheckBoxPreference enableAnalyticsPref, clearAfterExportPref;
	private EditTextPreference mailSubjectPref;
	/**
	 * One timer shared by every caller; scheduleExportCheck cancels it before arming a new one, so
	 * at most one scheduled export is pending.
	 */
	private static Timer scheduleTimer = null;

	/**
	 * Initial default name built from the stored analytics date; onCreate replaces it with a
	 * timestamped name, and the overwrite dialog passes it back to exportToFile.
	 */
	private static String analyticsFileName = "SureVideo_Analytics_" + SureVideoSettings.getInstance().getAnalyticsDate() + ".csv";
	
	/**
	 * Default path offered by the export dialog; rebuilt in onCreate together with
	 * analyticsFileName.
	 */
	private static File defaultExportFile = new File(StoragePaths.getAnalyticsDir(SureVideoSettings.getInstance().isEnableAnalytics()), analyticsFileName); 
	/**
	 * Set by exportToFile only when the target exists and overwrite was not allowed; the export
	 * dialog reads a non-null value as "overwrite question is open", and the overwrite dialog
	 * reads its path.
	 */
	public static File pendingFile;

	/**
	 * Stamps the current timestamp as lastSentDate and reschedules the next export.
	 */
	public static void stampExportAndReschedule(Context context) {
		// Written in the same dd-MM-yyyy HH:mm:ss.SSS pattern that the time picker uses, so both
		// writers store the last sent date in one format.
		SureVideoSettings.getInstance()
			.setAnalyticsLastSentDate(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(new Date()));
		// When this runs right after a scheduled export, the current time is already past today's
		// export time, so scheduleExportCheck moves the next run to the same time tomorrow.
		scheduleExportCheck(context, SureVideoSettings.getInstance().getAnalyticsScheduleExportAt());
	}

	/**
	 * Builds a comma-separated, localized list of the weekdays enabled for scheduled export, for
	 * preference summaries.
	 */
	public static StringBuffer getSelectedDaysText(Context _context) {
		StringBuffer selectDays = new StringBuffer("");
		// Array index is the weekday in Sunday-first order, and the switch below maps index 0..6
		// to the matching day string.
		boolean[] selectedDays = { 
				SureVideoSettings.getInstance().isEnableAnalyticsSunday(),
				SureVideoSettings.getInstance().isEnableAnalyticsMonday(),
				SureVideoSettings.getInstance().isEnableAnalyticsTuesday(), 
				SureVideoSettings.getInstance().isEnableAnalyticsWednesday(),
				SureVideoSettings.getInstance().isEnableAnalyticsThursday(), 
				SureVideoSettings.getInstance().isEnableAnalyticsFriday(),
				SureVideoSettings.getInstance().isEnableAnalyticsSaturday() };
		for (int i = 0; i < 7; i++) {
			if (selectedDays[i]) {
				switch (i) {
				case 0:
					selectDays.append(_context.getResources().getString(R.string.sunday) + ", ");
					break;
				case 1:
					selectDays.append(_context.getResources().getString(R.string.monday) + ", ");
					break;
				case 2:
					selectDays.append(_context.getResources().getString(R.string.tuesday) + ", ");
					break;
				case 3:
					selectDays.append(_context.getResources().getString(R.string.wednesday) + ", ");
					break;
				case 4:
					selectDays.append(_context.getResources().getString(R.string.thursday) + ", ");
					break;
				case 5:
					selectDays.append(_context.getResources().getString(R.string.friday) + ", ");
					break;
				case 6:
					selectDays.append(_context.getResources().getString(R.string.saturday) + ", ");
					break;
				default:
					break;
				}
			}
		}
		if (selectDays.length() != 0) {
			// Removes the comma of the final ", ", so "Sunday, Monday, " becomes "Sunday, Monday "
			// with one trailing space left.
			selectDays.deleteCharAt(selectDays.length() - 2);
		} else {
			// The literal "None" is used when no day is enabled; it is not taken from resources.
			selectDays.append("None");
		}

		return selectDays;
	}
	
	/** Call back invoked from file chooser. */
	public static boolean exportToFile(Context context, String filepath, String filename, boolean isOverwrite) { 
		// Cleared first so that a leftover value from an earlier call cannot make the caller think
		// an overwrite dialog is open.
		pendingFile = null;
		if (filepath == null || AppHelper.isBlankString(filepath))
			return false;
		try {
			File file = new File(filepath);
			// A directory path is resolved to directory/filename; a path to a file is used as it
			// is and filename is ignored.
			if (file.exists() && file.isDirectory())  {
				/*
				 * If the path is a directory, export into it with the given file name.
				 */
				file = new File(filepath, filename);
			}
			// The resolved name is itself a directory, so there is nothing to write to.
			if (file.exists() && file.isDirectory())
				return false;
			// Returns true without writing; the dialog's positive button calls back here with
			// isOverwrite true, and the caller sees pendingFile set.
			if (file.exists() && !isOverwrite) {
				pendingFile = file;
				createOverwriteDialog(context).show();
				return true;
			}
			
			// The CSV is built fresh from the service's communicator on every call, so the file
			// reflects the data at export time.
			String csvData = PlaybackHelper.buildPlaylistCsv(SureVideoService.getCommunicator());
	    	if (AppHelper.writeTextFile(file.getAbsolutePath(), csvData)) {
				// Even a manual export broadcasts the written path, the same way the scheduled
				// path-sharing export does.
				broadcastExportedPath(context, file.getAbsolutePath(), false);
				return true;
			}
	    	return false;
		} catch (Exception e) {
			Logger2.logError(e);
			return false;
		}
	}
	
	/**
	 * Scheduled export entry point, called from the Timer thread. It acts only when analytics,
	 * scheduled export and PlaybackHelper.isDayOverrideEnabled() all hold and no export is already
	 * marked running. Any throwable is logged so the timer thread never sees it.
	 */
	public static void runScheduledExport(Context context) {
		Logger2.logEntering();
		try {			
			// The sent-process flag blocks a second export from starting while one is running. It
			// is cleared again when this block ends, whether or not it fails.
			if(SureVideoSettings.getInstance().isEnableAnalytics() && 
					SureVideoSettings.getInstance().isEnableAnalyticsScheduleExp() && 
					PlaybackHelper.isDayOverrideEnabled() && !SureVideoSettings.getInstance().isAnalyticsSentProcessStatus())	{
				SureVideoSettings.getInstance().setAnalyticsSentProcessStatus(true);
				try {
				// Each run gets its own timestamped name, so scheduled exports do not overwrite
				// one another in the analytics directory.
				String fileName = "Surevideo_Analytics_" + 
						new SimpleDateFormat("ddMMyyyy_hhmmss").format(Calendar.getInstance().getTime()) + ".csv";
				
				File file = new File(StoragePaths.getAnalyticsDir(SureVideoSettings.getInstance().isEnableAnalytics()), fileName);
				Logger2.logInfo("Exporting Analytics To File: " + file.getAbsolutePath());
				String csvData = PlaybackHelper.buildPlaylistCsv(SureVideoService.getCommunicator());
				// Returning here still runs the finally below, so the running flag is cleared, but
				// nothing is stamped or rescheduled.
				if (!AppHelper.writeTextFile(file.getAbsolutePath(), csvData)) {
					Logger2.logWarning("Analytics export to file failed: " + file.getAbsolutePath());
					return;
				}
											
				String exportSuccessMsg = context.getString(R.string.analytics_export_success) + file.getAbsolutePath();
				
				// Mail and path sharing each need network. If one of them is selected and there is
				// no connection, none of the branches runs, so the last sent date and the next
				// schedule are left as they were. The mail branch does not stamp here, because
				// emailAnalyticsZip stamps only after a mail is sent.
				if (SureVideoSettings.getInstance().isAnalyticsScheduleExpToMail() && PlaybackHelper.isNetworkConnected(context)) // send it on mail
				{
					emailAnalyticsZip(context, file.getAbsolutePath());
				}
				else if (SureVideoSettings.getInstance().isAnalyticsScheduleExpToSureMDM() && (PlaybackHelper.isNetworkConnected(context)))// if file path is to be shared
				{					
					// Shares the path of the new CSV with the receiving app, then records the send
					// and arms the next run.
					AnalyticsSettings.broadcastExportedPath(context, file.getAbsolutePath(), false);
					stampExportAndReschedule(context);
					postToast(exportSuccessMsg);
				}
				else if(!SureVideoSettings.getInstance().isAnalyticsScheduleExpToMail() && !SureVideoSettings.getInstance().isAnalyticsScheduleExpToSureMDM())// if no option is selected
				{
					// No destination is configured, so keeping the CSV on disk counts as a
					// finished export.
					stampExportAndReschedule(context);
					postToast(exportSuccessMsg);
				}

				// Runs whenever the CSV was written, whichever destination branch ran or did not
				// run.
				if(SureVideoSettings.getInstance().isAnalyticsClearAfterExp()) {
					Logger2.logInfo("Clearing analytics data after schedule Export");
					ArrayList analyticsItems = LicenseManager.activeItems;
					if (analyticsItems.size() > 0) {
						analyticsItems.clear();
					}
					AnalyticsEntry.deleteAll(SureVideoService.getCommunicator());
					// Refreshes the export and clear preferences only if the settings screen has
					// been created; otherwise the call returns at once.
					updateExportPreferences(SureVideoSettings.getInstance().isEnableAnalytics());
					// Tells the main activity that the analytics data changed.
					MainActivity.analyticsChanged = true;
				}
				} finally {
				// Always releases the running flag, including after the early return above, so a
				// later run is not blocked for good.
				SureVideoSettings.getInstance().setAnalyticsSentProcessStatus(false);
				}
			}
			Logger2.logExiting();
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}
	
	/**
	 * Builds the overwrite prompt for pendingFile, so pendingFile must be set before this is
	 * called.
	 */
	private static AlertDialog createOverwriteDialog(Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.file_exists)
				.setMessage(context.getResources().getString(R.string.file_exists_info).replace("$FILENAME$", pendingFile.getName()))
				.setCancelable(false)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// do nothing on cancel of dialog.
					}
				})
				.setPositiveButton(R.string.overwrite,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) { 
								// The path is read before the call because exportToFile resets
								// pendingFile to null on entry.
								String folderPath = pendingFile.getAbsolutePath();
								Toast toast;
								// pendingFile names a file, not a directory, so analyticsFileName
								// is not used; isOverwrite true skips the exists check and writes
								// over the file.
								if (exportToFile(context, pendingFile.getAbsolutePath(), analyticsFileName, true)) {
									String message = context.getResources().getString(R.string.analytics_export_success) + folderPath;
									toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
								} else {
									toast = Toast.makeText(context, context.getResources().getString(R.string.analyticsExportFailedMsg), Toast.LENGTH_LONG);
								}
								toast.show();
							}
						}).setNegativeButton(R.string.cancel, null).create();
		// Tapping outside the dialog cancels it, and cancelling writes nothing.
		alertDialog.setCanceledOnTouchOutside(true);
		return alertDialog;
	}

	/**
	 * Time picker for the scheduled export time; choosing a time also rewrites the last sent date,
	 * and dismissing the picker reschedules.
	 */
	private final TimePickerDialog createTimePickerDialog() {
		// The time is stored as one int in HHMM form. For example 1830 gives hour 1830/100 = 18
		// and minute 1830%100 = 30. The final false asks the picker for a 12-hour display.
		int exportAt= SureVideoSettings.getInstance().getAnalyticsScheduleExportAt();
		final TimePickerDialog timePickerDialog = new TimePickerDialog(this, 
				new TimePickerDialog.OnTimeSetListener() { 
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
						// store the selected time
						SureVideoSettings.getInstance().setAnalyticsScheduleExportAt(hourOfDay*100 + minutes);
						Logger2.logInfo("hourOfDay=" + hourOfDay);

						/**
						 * Last sent date is set to just before the selected time on the current day.
						 */
						Calendar cal = Calendar.getInstance(); // get the current day
						cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						// For 18:00, minute -1 rolls back under the lenient Calendar to
						// 17:59:59.999, just before the chosen time even when minutes is zero.
						cal.set(Calendar.MINUTE, minutes-1);
						cal.set(Calendar.SECOND, 59);
						cal.set(Calendar.MILLISECOND, 999);

						//each time user is modifying the export time , last sent date should be reset
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS");
						SureVideoSettings.getInstance().setAnalyticsLastSentDate( dateFormat.format(cal.getTime()) );
					}
				}, exportAt /100, exportAt %100, false);
		
		// Reloads the stored time each time the dialog is shown, so a reused dialog shows the
		// current value and not the value from when it was built.
		timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				int exportAt= SureVideoSettings.getInstance().getAnalyticsScheduleExportAt();
				timePickerDialog.updateTime(exportAt /100, exportAt %100);
			}
			
		});
		// Runs on any dismissal, including cancel, so the summary is refreshed and the timer
		// re-armed with whatever time is stored.
		timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				exportAtPref.setSummary(AnalyticsSettings.this.getString(R.string.export_at) 
						+ String.format("%04d", SureVideoSettings.getInstance().getAnalyticsScheduleExportAt()) + AnalyticsSettings.this.getString(R.string.hours));
				scheduleExportCheck(AnalyticsSettings.this, SureVideoSettings.getInstance().getAnalyticsScheduleExportAt());
			}
		});
		return timePickerDialog;
	}

	/**
	 * Uses the application context, so these static helpers can show toasts without an activity;
	 * callers on background threads post to the main looper first.
	 */
	private static void showToastFromExport(String exportSuccessMsg) {
		Toast toast = Toast.makeText(ExceptionHandlerApplication.getAppContext(), exportSuccessMsg, Toast.LENGTH_LONG);
		toast.show();
	}

	private static void showToast(String exportSuccessMsg) {
		Toast toast = Toast.makeText(ExceptionHandlerApplication.getAppContext(), exportSuccessMsg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Syncs the summary and enabled state of the schedule-related preferences with the stored
	 * settings.
	 */
	private void refreshPreferenceSummaries() {
		if(SureVideoSettings.getInstance().isEnableAnalyticsScheduleExp()) {
			clearAfterExportPref.setSummary(R.string.clear_analytics_data_summary);
			exportAtPref.setSummary(this.getString(R.string.export_at) + String.format(" %04d ", SureVideoSettings.getInstance().getAnalyticsScheduleExportAt()) + AnalyticsSettings.this.getString(R.string.hours));
			daysOfWeekPref.setSummary(getSelectedDaysText(this));
			
			// A mail subject applies only when mail is the destination.
			if (SureVideoSettings.getInstance().isAnalyticsScheduleExpToMail()) {
				mailSubjectPref.setEnabled(true);
			}
			else {
				mailSubjectPref.setEnabled(false);
			}

			// When path sharing is the destination, the export time, weekday and
			// clear-after-export preferences are disabled.
			boolean isMDM = SureVideoSettings.getInstance().isAnalyticsScheduleExpToSureMDM();
			exportAtPref.setEnabled(!isMDM);
			daysOfWeekPref.setEnabled(!isMDM);
			clearAfterExportPref.setEnabled(!isMDM);

			// update the summaries
			exportAtPref.setSummary(
				this.getString(R.string.export_at)
				+ String.format("%04d hours", SureVideoSettings.getInstance().getAnalyticsScheduleExportAt()));
			clearAfterExportPref.setSummary(R.string.clear_analytics_data_summary);
			daysOfWeekPref.setSummary(getSelectedDaysText(this));
		}
		else {
			// When scheduled export is off, all dependent preferences show the same hint and are
			// disabled.
			clearAfterExportPref.setSummary(R.string.enable_schedule_export);
			exportAtPref.setSummary(R.string.enable_schedule_export);
			daysOfWeekPref.setSummary(R.string.enable_schedule_export);
			exportAtPref.setEnabled(false);
			daysOfWeekPref.setEnabled(false);
			clearAfterExportPref.setEnabled(false);
			mailSubjectPref.setEnabled(false);
		}
	}

	/**
	 * Synchronized because it is called from the UI thread (time picker dismiss) and from the
	 * timer thread (through stampExportAndReschedule), and both touch the static timer.
	 */
	public static synchronized void scheduleExportCheck(final Context context, int exportAt) {
		Calendar cal = Calendar.getInstance(); // get the current day
		cal.set(Calendar.HOUR_OF_DAY, exportAt/100);
		cal.set(Calendar.MINUTE, exportAt%100);
		// Second 1 places the run just after the minute starts; the last sent date from the picker
		// is set to the moment before it.
		cal.set(Calendar.SECOND, 1);
		// in case current time crosses with set export time
		// eg: exportAt - 18:00 and current time is 17:59 then it will be scheduled today
		// if current time is 18:02 then it will be scheduled for tomorrow
		if (cal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() <= 0) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Cancelling a Timer ends its thread and drops any pending task, so only the new schedule
		// will fire.
		if (scheduleTimer != null) {
			scheduleTimer.cancel();
			scheduleTimer = null;
		}

		// The chosen fire time in epoch milliseconds is stored in the settings.
		SureVideoSettings.getInstance().setAnalyticsScheduleExpDateTime(cal.getTimeInMillis());
		scheduleTimer = new Timer();
		// TimerTask.run executes on the Timer's own background thread, not the main thread, which
		// is why the export path posts its toasts to the main looper.
		scheduleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Logger2.logInfo("it's time for schedule analytics export check");
				runScheduledExport(context);
			}
		}, cal.getTime());
		Logger2.logInfo("Analytics Schedule Export Check is scheduled to run at " + cal.getTime().toString());
	}
	
	/**
	 * Sends the exported file path as a broadcast with the stored analytics key and a sender name.
	 * The overwrite argument is not read.
	 */
	private static boolean broadcastExportedPath(Context context, String exportedFilePath, boolean overwrite) {
		try {
			Logger2.logInfo("Analytics Exported To Path : " + exportedFilePath);
			
			Intent broadCast = new Intent();
			broadCast.setAction("com.zallaren.nix.surevideoanalytics");
			broadCast.putExtra("secret_key", SureVideoSettings.getInstance().getAnalyticsSecretKey());
			// setPackage limits delivery to receivers in that one package.
			broadCast.setPackage("com.nix");
			broadCast.putExtra("senderName", "com.zallaren.surevideo");
			broadCast.putExtra("path", exportedFilePath);
			context.sendBroadcast(broadCast);

			// The result is true whenever sendBroadcast did not throw; it does not show that
			// anything received the broadcast.
			return true;
		} catch (Exception e) {
			Logger2.logError(e);
		}
		
		return false;
	}
	
	/**
	 * Zips the CSV, mails it with device identifiers in an HTML body, then shows a toast and
	 * reschedules. This happens only when the zip is at most 20 whole MiB.
	 */
	private static void emailAnalyticsZip(Context context, String file) {
		Logger2.logEntering();
		// With no settings store, the activation code is blank and the client id falls back to
		// "Unknown".
		String activationCode = ImportExportSettings.settingsStore == null ? "" : ImportExportSettings.settingsStore.getActivationCode();
		String clientId = ImportExportSettings.settingsStore == null ? "Unknown" : ImportExportSettings.settingsStore.getActivationName();	
		String macAddress = AppHelper.getBestMacAddress(context);
		String imei = AppHelper.getImei(context);
		String imei2=AppHelper.getImeiForSlot(context);
		String androidId = AppHelper.getAndroidId(context);
		String serialNumber=AppHelper.getSerialNumber(context);
		String csvFile=file;
		// The zip has a fixed name in the analytics directory, so each mailed export overwrites
		// the previous zip.
		File csvFileLocation = new File(StoragePaths.getAnalyticsDir(SureVideoSettings.getInstance().isEnableAnalytics()), "/"+ "SureVideo_Analytics.zip");
		String zipFileLocation = csvFileLocation.getAbsolutePath();
		zipFile(csvFile, zipFileLocation);
		long zipFileLength = csvFileLocation.length();
		// Integer division truncates. 22,000,000 bytes gives 20 (about 20.98) and is sent, while
		// any zip of 21 × 1,048,576 bytes or more gives at least 21 and is not sent.
		long sizeInMb = zipFileLength/1024/1024;
		if(sizeInMb <= 20) {
			 MailSender.sendMailWithAttachment(SureVideoSettings.getInstance().getRecepientEmailAddress(),
					 SureVideoSettings.getInstance().getRecepientEmailSub(),
			 		context.getString(R.string.surevideo_analytics_for_the_device_with)+"<br><br>"+
			 		context.getString(R.string.mail_content_mac)+macAddress+"<br><br>"+
			 		context.getString(R.string.mail_content_imei)+imei+"<br><br>"+
			 		context.getString(R.string.mail_content_imei2)+imei2+"<br><br>"+
			 		context.getString(R.string.mail_content_androidId)+androidId+"<br><br>"+
			 		context.getString(R.string.mail_content_activation_code)+activationCode+"<br><br>"+
			 		context.getString(R.string.mail_content_client_id)+clientId+"<br><br>"+
			 		context.getString(R.string.mail_content_hardware_serial)+serialNumber,csvFileLocation, "SureVideo_Analytics.zip");
			String exportSuccessMsg = context.getString(R.string.analytics_export_success) + csvFileLocation.getAbsolutePath();
			// This runs on the timer thread, so the toast is posted to the main looper.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					showToastFromExport(exportSuccessMsg);
				}
			};
			mainHandler.post(myRunnable);
			// Records the send and arms the next run only after a mail has been handed to
			// MailSender.
			stampExportAndReschedule(context);
		}
		else
		{
			// An oversized zip is only logged; no stamp and no reschedule happen, so the next run
			// is not armed here.
			Logger2.logInfo("File size is more than 20 MB");
		}
		Logger2.logExiting();		
	}
	/**
	 * Sets the summaries and enabled state of the export and clear preferences from the analytics
	 * flag and from whether any in-memory analytics items exist.
	 */
	public static void updateExportPreferences(boolean checked) {
		// Both preferences are static and set only in onCreate, so calls made before the screen
		// exists, such as from a scheduled export, change nothing.
		if (exportPreference == null || clearPreference == null) {
			return;
		} else {
			exportPreference.setSummary(SureVideoSettings.getInstance().getAppContext().getResources()
					.getString(checked ? R.string.exportAnalyticsSummary : R.string.analyticsSummaryinact));
			clearPreference.setSummary(SureVideoSettings.getInstance().getAppContext().getResources()
					.getString(checked ? R.string.clearAnalyticsSummary : R.string.analyticsSummaryinact));
			// When checked is false, only the summaries change to the inactive text; the enabled
			// state stays as it was.
			if(checked) {
			if (LicenseManager.activeItems.size() > 0) {
				exportPreference.setEnabled(true);
				clearPreference.setEnabled(true);
			} else {
				exportPreference.setEnabled(false);
				exportPreference.setSummary(SureVideoSettings.getInstance().getAppContext().getResources()
						.getString(R.string.analyticsExportNoDataMsg));
				clearPreference.setEnabled(false);
				clearPreference.setSummary(SureVideoSettings.getInstance().getAppContext().getResources()
						.getString(R.string.analyticsClearMsgErr));
				}
			}
		}
	}

	/**
	 * Dialog where the user turns scheduled export on or off and picks file only, mail or path
	 * sharing. One text field holds either the mail address or the analytics key, depending on the
	 * choice.
	 */
	private void showScheduleDialog() {
		final Dialog scheduleExportDialog = new Dialog(this, R.style.FullHeightDialog);
		View scheduleView = LayoutInflater.from(this).inflate(R.layout.scheduled_analytics, null);

		final TextView mailMsg = (TextView) scheduleView.findViewById(R.id.mailIDOrSecretKey_Msg);
		final EditText mailText = (EditText) scheduleView.findViewById(R.id.mailIDOrSecretKey);

		final TextView secretTextBox = (TextView) scheduleView.findViewById(R.id.secretKey_Msg_Multiuser);
		final CheckBox scheduledCheckBox = (CheckBox)scheduleView.findViewById(R.id.schedule_export);
		final RadioGroup exportType  = (RadioGroup)scheduleView.findViewById(R.id.exportType);
		
		boolean enableAnalyticsScheduleExp =SureVideoSettings.getInstance().isEnableAnalyticsScheduleExp();
		boolean analyticsScheduleExpToMail = SureVideoSettings.getInstance().isAnalyticsScheduleExpToMail();
		// The stored destination picks the starting radio button. Mail takes precedence if both
		// flags are set, and file only is the fallback.
		int selectedExport = R.id.radio_fileonly;
		if(analyticsScheduleExpToMail){
			selectedExport = R.id.radio_mail;
			mailMsg.setText(R.string.configureEmail);
			mailText.setText(SureVideoSettings.getInstance().getRecepientEmailAddress());
		} else if (SureVideoSettings.getInstance().isAnalyticsScheduleExpToSureMDM()){
			selectedExport = R.id.radio_mdm;
			// The key field for path sharing is shown only while analytics is enabled.
			if (SureVideoSettings.getInstance().isEnableAnalytics()) {
				mailMsg.setText(R.string.configureSecretKey);
				mailText.setText(SureVideoSettings.getInstance().getAnalyticsSecretKey());
			} else {
				mailMsg.setVisibility(View.GONE);
				mailText.setVisibility(View.GONE);
			}
		} else { 
			mailText.setEnabled(false);
		}
		// Each radio button is enabled or disabled itself, because disabling the RadioGroup does
		// not disable its children.
		for(int i=0;i < exportType.getChildCount(); i++)
			exportType.getChildAt(i).setEnabled(enableAnalyticsScheduleExp);
		
		scheduledCheckBox.setChecked(enableAnalyticsScheduleExp);
		exportType.setEnabled(enableAnalyticsScheduleExp);
		scheduledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				exportType.setEnabled(isChecked);
				// The text field is only useful for mail or path sharing, so it stays disabled for
				// file only.
				if(isChecked)
					mailText.setEnabled(exportType.getCheckedRadioButtonId()!=R.id.radio_fileonly);
				else
					mailText.setEnabled(false);
				for (int i = 0; i < exportType.getChildCount(); i++)
					exportType.getChildAt(i).setEnabled(
							isChecked);
			}
		});
		
		exportType.check(selectedExport);
		exportType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			// File only hides the text field and both message views.
			if(checkedId==R.id.radio_fileonly){
				mailMsg.setVisibility(View.GONE);
				mailText.setVisibility(View.GONE);
				secretTextBox.setVisibility(View.GONE);
				}
			else{
				// Any choice other than file only enables the text field and then fills it with
				// the stored value that fits the choice.
				mailText.setEnabled(true);
				if(checkedId==R.id.radio_mail){
					mailMsg.setVisibility(View.VISIBLE);
					mailText.setVisibility(View.VISIBLE);
					secretTextBox.setVisibility(View.GONE);
					mailMsg.setText(R.string.configureEmail);
					mailText.setText(SureVideoSettings.getInstance().getRecepientEmailAddress());
				} else if (checkedId == R.id.radio_mdm){
					if (SureVideoSettings.getInstance().isEnableAnalytics()) {
						mailMsg.setVisibility(View.VISIBLE);
						mailText.setVisibility(View.VISIBLE);
						mailMsg.setText(R.string.configureSecretKey);
						mailText.setText(SureVideoSettings.getInstance().getAnalyticsSecretKey());
					} else {
						mailMsg.setVisibility(View.GONE);
						mailText.setVisibility(View.GONE);
					}
				}
			}
		}});
		mailText.setSelectAllOnFocus(true);
		// Settings are saved only when the chosen destination's field passes its check; otherwise
		// a toast is shown and the dialog stays open.
		scheduleView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				try {						
					boolean checked = scheduledCheckBox.isChecked();
					boolean emailMdmKeyFieldValid = true;
					
					int export = exportType.getCheckedRadioButtonId();
					boolean isMDM = false;
					// Nothing selected is only logged here; -1 then falls through to the "no known
					// export type" branch, which fails validation.
					if(export==-1) {
						Logger2.logWarning("unitSelector : Noting selected");
					}
					if (export != R.id.radio_fileonly) {
						String email = mailText.getText().toString();
						if (export == R.id.radio_mail) {
							if (!AppHelper.isBlankString(email)) {
								// The only address check is that it contains "@", so "a@b" passes
								// and "ab" is rejected.
								if (email.contains("@")) {
									SureVideoSettings.getInstance().setAnalyticsScheduleExpToMail(true);
									SureVideoSettings.getInstance().setAnalyticsScheduleExpToSureMDM(false);
									SureVideoSettings.getInstance().setRecepientEmailAddress(email);
									mailSubjectPref.setEnabled(true);
									mailSubjectPref.setSummary(SureVideoSettings.getInstance().getRecepientEmailSub());
								} else {
									emailMdmKeyFieldValid = false;
									Toast toast = Toast.makeText(AnalyticsSettings.this, R.string.incorrectEmail,Toast.LENGTH_SHORT);
									toast.show();
								}
							} else {
								emailMdmKeyFieldValid = false;
								Toast toast = Toast.makeText(AnalyticsSettings.this, R.string.emptyEmailAddress, Toast.LENGTH_SHORT);
								toast.show();
							}
						} else if (export == R.id.radio_mdm) {
							// With scheduled export off, path sharing is accepted without a key
							// and the stored destination flags are left as they were.
							if (!checked) {
								emailMdmKeyFieldValid = true;

							} else if (!AppHelper.isBlankString(email)) {
								SureVideoSettings.getInstance().setAnalyticsScheduleExpToMail(false);
								SureVideoSettings.getInstance().setAnalyticsScheduleExpToSureMDM(true);
								SureVideoSettings.getInstance().setAnalyticsSecretKey(email);
								mailSubjectPref.setEnabled(false);
								mailSubjectPref.setSummary(R.string.analyticsSummaryinact);
								emailMdmKeyFieldValid = true;
								isMDM = true;
							} else {
								emailMdmKeyFieldValid = false;
								String emptyKey =  getResources().getString(R.string.emptySecretKey);
								Toast toast = Toast.makeText(AnalyticsSettings.this, emptyKey, Toast.LENGTH_SHORT);
								toast.show();
							}
						} else {
							// no known export type selected
							emailMdmKeyFieldValid = false;
						}
					} else { // radio_fileonly is selected
						// File only clears both destination flags and disables the mail subject.
						SureVideoSettings.getInstance().setAnalyticsScheduleExpToMail(false);
						SureVideoSettings.getInstance().setAnalyticsScheduleExpToSureMDM(false);
						mailSubjectPref.setEnabled(false);
						mailSubjectPref.setSummary(R.string.analyticsSummaryinact);
					}
					// The enable flag is saved only here, after validation, so a rejected entry
					// does not change it.
					if (emailMdmKeyFieldValid) {
						SureVideoSettings.getInstance().setEnableAnalyticsScheduleExp(checked);
							
						// update the summaries
						if(!checked) {
							exportAtPref.setEnabled(false);
							daysOfWeekPref.setEnabled(false);
							clearAfterExportPref.setEnabled(false);
							mailSubjectPref.setEnabled(false);
							exportAtPref.setSummary(R.string.enable_schedule_export);
							clearAfterExportPref.setSummary(R.string.enable_schedule_export);
							daysOfWeekPref.setSummary(R.string.enable_schedule_export);
						}
						else {
							// Path sharing disables the time, weekday and clear-after-export
							// preferences.
							exportAtPref.setEnabled(!isMDM);
							daysOfWeekPref.setEnabled(!isMDM);
							clearAfterExportPref.setEnabled(!isMDM);
							exportAtPref.setSummary(
								AnalyticsSettings.this.getString(R.string.export_at)
								+ String.format("%04d hours", SureVideoSettings.getInstance().getAnalyticsScheduleExportAt()));
							clearAfterExportPref.setSummary(R.string.clearAnalyticsSummary);
							daysOfWeekPref.setSummary(getSelectedDaysText(AnalyticsSettings.this));
						}
						// Closed only on success, so the user can correct an invalid field.
						scheduleExportDialog.dismiss();
				}
				
				} catch (Throwable t) {
					Logger2.logError(t);
				}
			}
		});
		scheduleView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public final synchronized void onClick(View v) {
				scheduleExportDialog.dismiss();
			}
		});

		scheduleExportDialog.setContentView(scheduleView);
        scheduleExportDialog.show();
	}
	
	/**
	 * Shows a toast from any thread by posting it to the main looper; the scheduled export calls
	 * this from the timer thread.
	 */
	private static void postToast(final String toastMessage) {
		Handler mainHandler = new Handler(Looper.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				showToast(toastMessage);
			}
		};
		mainHandler.post(myRunnable);
	}
	
	/**
	 * Writes a zip at destPath holding one entry, the file at sourcePath, named after its last
	 * path segment. Errors are logged, not thrown.
	 */
	public static void zipFile(String sourcePath, String destPath) {
	    Logger2.logEntering();
	    ZipOutputStream out = null;
	    BufferedInputStream buffInputStream = null;
		try {
	        FileOutputStream dest = new FileOutputStream(destPath);
	        out = new ZipOutputStream(new BufferedOutputStream(
	                dest));
	        byte data[] = new byte[2048];

	            FileInputStream fi = new FileInputStream(sourcePath);
	            buffInputStream = new BufferedInputStream(fi, 2048);

	            String source = sourcePath;
	            // Takes the text after the last "/", so "/x/y/a.csv" becomes the entry "a.csv".
	            ZipEntry entry = new ZipEntry(source.substring(source.lastIndexOf("/") +1));
	            out.putNextEntry(entry);
	            int count;
	            // Copies in blocks of up to 2048 bytes until read returns -1 at end of file.
	            while ((count = buffInputStream.read(data, 0, 2048)) != -1) {
	                out.write(data, 0, count);
	            }

	            buffInputStream.close();

	        out.close();
	    } catch (Exception e) {
	        Logger2.logError(e);
	    } finally {
	    	// The streams are passed to closeQuietly in finally as well, so streams opened before
	    	// a failure are also handed over for closing.
	    	ErrorReport.closeQuietly(buffInputStream);
	    	ErrorReport.closeQuietly(out);
	    	Logger2.logExiting();
	    }
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads the preferences, builds a timestamped default export file name, and wires each
		// preference to its handler.
		super.onCreate(savedInstanceState);

		/** Add Prefs from an XML */
		AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
		addPreferencesFromResource(R.xml.analytics_settings);
		this. setTitle(R.string.analyticsLabel);
		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.analyticsLabel), R.mipmap.ic_launcher, true);

		/** Get the preference screen */
		preferenceScreen = getPreferenceScreen();
		getResources();
		enableAnalyticsPref = (CheckBoxPreference) preferenceScreen.findPreference("enableAnalytics");
		exportPreference = preferenceScreen.findPreference("exportAnalytic");
		clearPreference = preferenceScreen.findPreference("clearAnalytic");
		
		scheduleExportPref = preferenceScreen.findPreference("scheduleExpAnalytics");
		clearAfterExportPref = (CheckBoxPreference) preferenceScreen.findPreference("clearAfterExp");
		daysOfWeekPref = preferenceScreen.findPreference("days_of_the_week");
		exportAtPref = preferenceScreen.findPreference("exportAt");
		mailSubjectPref= (EditTextPreference) preferenceScreen.findPreference("mailSubject");
		
		// A new timestamped name each time the screen opens, so default exports from different
		// sessions get different names.
		analyticsFileName = "SureVideo_Analytics_" + new SimpleDateFormat("ddMMyyyy_hhmmss").format(Calendar.getInstance().getTime()) + ".csv";
		defaultExportFile = new File(StoragePaths.getAnalyticsDir(SureVideoSettings.getInstance().isEnableAnalytics()), analyticsFileName); 

		/** Add Prefs */
		enableAnalyticsPref.setChecked(SureVideoSettings.getInstance().isEnableAnalytics());
		// Must come after the static preferences are looked up above; before that
		// updateExportPreferences returns without doing anything.
		updateExportPreferences(SureVideoSettings.getInstance().isEnableAnalytics());
		
		
		enableAnalyticsPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Updates the export and clear preferences before storing the new flag,
						// and returns true so the checkbox keeps the change.
						boolean checked = Boolean.parseBoolean(newValue
								.toString());
						updateExportPreferences(checked);
						SureVideoSettings.getInstance()
								.setEnableAnalytics(checked);
						return true;
					}
				});

		refreshPreferenceSummaries();
		exportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// check whether data is there to export or not, if yes export
				// else don't
				if(LicenseManager.activeItems.size() > 0) {
					// Storage permission is checked only when the build flag asks for runtime
					// permission checks.
					if(BuildFlags.checkRuntimePermissions) {
						String[] permissions = RunTimePermissionActivity.storagePermissions;
						// If the permission was asked for before, is still missing and is
						// permanently denied, a permission dialog with request code 1002 is shown
						// instead of the export dialog.
						if (AppPreferences.anyFlagSet(permissions)
								&& !PermissionUtils.hasStoragePermission(AnalyticsSettings.this)
								&& PermissionUtils.isPermanentlyDenied(AnalyticsSettings.this, permissions)) {
							PermissionUtils.showPermissionDialog(AnalyticsSettings.this,
									permissions, 1002, null, null);
							return false;
						}
						// Otherwise permission is requested, and the export dialog opens from the
						// callback only if it is granted.
						if (!PermissionUtils.hasStoragePermission(AnalyticsSettings.this)) {
							BooleanCallback callback = new BooleanCallback() {
								@Override
								public void onStateChanged(boolean state) {
									if (state) {
										showDialog(26);
									}
								}
							};
							PermissionUtils.startPermissionCheck(AnalyticsSettings.this,
									permissions, callback);
							return false;
						}
					}
					// Dialog 26 is the file export dialog built in onCreateDialog.
					showDialog(26);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.analyticsExportNoDataMsg), Toast.LENGTH_LONG).show();
				}
				// Always false, so the click is not reported as consumed.
				return false;
			}
		});
		// Clears the stored analytics data and resets the analytics date to an empty string, then
		// reports whether any in-memory items existed.
		clearPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// clear stored analytics data
				AnalyticsEntry.deleteAll(SureVideoService.getCommunicator());
				SureVideoSettings.getInstance().setAnalyticsDate("");
				
				//Checking if List Containing Analytics Records is Empty or not
				ArrayList analyticsItems = LicenseManager.activeItems;
				
				// The toast depends on the in-memory list; the stored data is deleted above in
				// either case.
				if(analyticsItems.size() > 0) {
					analyticsItems.clear();
					AnalyticsEntry.deleteAll(SureVideoService.getCommunicator());
					Toast toast = Toast.makeText(AnalyticsSettings.this,AnalyticsSettings.this
							.getResources().getString(R.string.analyticsClearMsg), Toast.LENGTH_LONG);
					toast.show();
					MainActivity.analyticsChanged = true;
				} else {
					Toast toast = Toast.makeText(AnalyticsSettings.this,AnalyticsSettings.this
							.getResources().getString(R.string.analyticsClearMsgErr), Toast.LENGTH_LONG);
					toast.show();
				}
				
				// Passes true whatever the analytics flag is, so the preferences show the
				// enabled-state messages after a clear.
				updateExportPreferences(true);
				return false;
			}
		});
		
		scheduleExportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showScheduleDialog();
				return true;
			}
		});
		
		exportAtPref.setSummary(this.getString(R.string.export_at) + String.format("%04d", SureVideoSettings.getInstance().getAnalyticsScheduleExportAt()) + this.getString(R.string.hours));
		// Each click builds a new time picker, which reschedules the export when dismissed.
		exportAtPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				TimePickerDialog exportAtdialog = createTimePickerDialog();
				exportAtdialog.show();
				return false;
			}
		});
		
		daysOfWeekPref.setSummary(getSelectedDaysText(this));
		daysOfWeekPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
			// Opens the weekday picker; onResume refreshes this summary when the screen comes
			// back.
			Intent intent = new Intent(getApplicationContext(), SelectDaysAnalytic.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra("Analytics", "true");
			startActivity(intent);
			return false;
			}
		});
		
		clearAfterExportPref.setChecked(SureVideoSettings.getInstance().isAnalyticsClearAfterExp());
		// Saves the clear-after-export choice that runScheduledExport reads after each scheduled
		// export.
		clearAfterExportPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean checked = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setAnalyticsClearAfterExp(checked);
				return true;
			}
		});
		
		mailSubjectPref.setSummary(SureVideoSettings.getInstance().getRecepientEmailSub());
		mailSubjectPref.setText(SureVideoSettings.getInstance().getRecepientEmailSub());
		// A blank subject is replaced by the analytics label string. Returning false stops the
		// preference from saving the value itself; the subject is stored in the settings and the
		// text is set by hand.
		mailSubjectPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = newValue.toString();
				if(AppHelper.isBlankString(value)) {
					SureVideoSettings.getInstance().setRecepientEmailSub(AnalyticsSettings.this.getString(R.string.enableAnalyticsLabel));
				} else {
					SureVideoSettings.getInstance().setRecepientEmailSub(value);
				}
				mailSubjectPref.setSummary(SureVideoSettings.getInstance().getRecepientEmailSub());
				mailSubjectPref.setText(SureVideoSettings.getInstance().getRecepientEmailSub());
				return false;
			}
		});
		
		// The done item sets the inherited modeMain as the result and closes the screen.
		donePreference = preferenceScreen.findPreference("done");
		donePreference.setIcon(R.drawable.done);
		
		donePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference prf) {
				AnalyticsSettings.this.setResult(modeMain);
				AnalyticsSettings.this.finish();
				return true;
			}
		});
		
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id) {
		case 26: // file export dialog
			Context context = this;
			// Activity.showDialog keeps the dialog it creates, so the default path shown is the
			// one from when the dialog was first built.
			AlertDialog alertDialog = AppHelper.createFileDialog(context, defaultExportFile.getAbsolutePath(),
					SureVideoSettings.getInstance().isActivated(), true, 
					SureVideoSettings.getInstance().isWifiEnabled(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EditText folderPathText = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String folderPath = folderPathText.getText().toString();
							// A blank path leaves the dialog without exporting or showing a toast.
							if (AppHelper.isBlankString(folderPath))
								return;
							Toast toast;
							if (exportToFile(context, folderPath, analyticsFileName, false)) {
								// A non-null pendingFile after a true result means the overwrite
								// dialog is open and will show its own result toast.
								if(pendingFile != null) {
									// currently processing Overwrite.
									return;
								}
								String message = getResources().getString(R.string.analytics_export_success) + folderPath;
								toast = Toast.makeText(AnalyticsSettings.this, message, Toast.LENGTH_LONG);
							} else {
								toast = Toast.makeText(AnalyticsSettings.this, getString(R.string.analyticsExportFailedMsg), Toast.LENGTH_LONG);
							}
							toast.show();
						}
					}, false);
			
			alertDialog.setTitle(getString(R.string.surevideo_export_analytics));
			
			return alertDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		// Refreshes the weekday summary, which may have changed in the weekday picker started from
		// this screen.
		super.onResume();
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
		if (daysOfWeekPref != null) {
			daysOfWeekPref.setSummary(getSelectedDaysText(this));
		}
	}

}
