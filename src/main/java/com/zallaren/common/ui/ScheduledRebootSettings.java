/*
 * Lets the user turn a weekly scheduled reboot on or off and choose its days and time, and keeps
 * the alarms that fire ScheduledRebootReceiver in step with these settings. Everything is read
 * from and written to ImportExportSettings.settingsStore: the time as an int hour * 100 + minute,
 * and the days as a comma-joined list of names that selectedDays mirrors in memory. Each change
 * goes through setDayReboot, the enable listener or RebootTimeDialog. Each of these stores the
 * value and then updates the alarms, either one day at a time or by rebuilding them all in
 * scheduleAllReboots. The summary and the day checkboxes are refreshed from the stored values
 * whenever the window focus changes.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.XmlIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zallaren.common.tool.ScheduledRebootReceiver;

import app.settings.AppHelper;
import app.settings.AlarmScheduler;

import app.timer.TimePickerDialog2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScheduledRebootSettings extends PreferenceActivityWithToolbar {

	CheckBoxPreference enableRebootPref;
	CheckBoxPreference sundayPref;
	CheckBoxPreference mondayPref;
	CheckBoxPreference tuesdayPref;
	CheckBoxPreference wednesdayPref;
	CheckBoxPreference thursdayPref;
	CheckBoxPreference fridayPref;
	CheckBoxPreference saturdayPref;
	Preference changeTimePref;
    PreferenceScreen screen;

	
	/**
	 * Day names currently chosen, loaded from the store in onCreate. setDayReboot edits this list
	 * and writes it back, and the summary and day checkboxes are rendered from it.
	 */
	private List selectedDays = null;

	private void updateRebootSummary() {
		// Returns quietly if called before onCreate has looked up the preference.
		if (changeTimePref == null)
			return;
		// When scheduling is off, the summary is a fixed disabled message whatever days are
		// chosen.
		if (!ImportExportSettings.settingsStore.isScheduledRebootEnabled()){
			changeTimePref.setSummary(ResourceIds.scheduledRebootDisabled);
			return;
		}
		String selectedDaysList = "";
		for (Iterator i = selectedDays.iterator(); i.hasNext();){
			String day = (String) i.next();
			// Each day is cut to its first three characters plus a space, so a stored name shorter
			// than three characters makes substring throw.
			selectedDaysList = selectedDaysList + day.substring(0,3) + " ";				
		}
		String summary = "";
		// With no days chosen, the summary stays empty. Otherwise a stored time of 930 becomes
		// 09:30, from %02d of 930 / 100 = 9 and 930 % 100 = 30, followed by the chosen days on a
		// new line.
		if (!AppHelper.isBlankString(selectedDaysList))
			summary = getString(ResourceIds.rebootAt)+ String.format("%02d",
													(ImportExportSettings.settingsStore.getScheduledRebootTime() / 100))
													+ ":" + String.format("%02d",(ImportExportSettings
													.settingsStore.getScheduledRebootTime() % 100)) + " " + getString(ResourceIds.rebootOn) + "\n" + selectedDaysList;
		changeTimePref.setSummary(summary);		
	}
	
	public static void scheduleAllReboots() {
		// All existing reboot alarms are cancelled first, so a removed day or a changed time
		// leaves no old alarm behind. When scheduling is disabled, the method stops after this
		// step and no alarms remain.
		AlarmScheduler.cancelAllAlarms(ImportExportSettings.settingsStore.getAppContext(),
                ScheduledRebootReceiver.class);
		
		if (!ImportExportSettings.settingsStore.isScheduledRebootEnabled())
			return;
		
		// the reboot time is stored as hour * 100 + minute
		int hour = ImportExportSettings.settingsStore.getScheduledRebootTime() / 100;
		int minute = ImportExportSettings.settingsStore.getScheduledRebootTime() % 100;
		// Days are read again from the store, not from selectedDays, so callers must save any
		// change to the days before calling this method.
		List selectedDays = AppHelper.splitByComma(ImportExportSettings.settingsStore.getScheduledRebootDays());
		ArrayList dayIndices = AlarmScheduler.toDayIndices(selectedDays);
		
		Iterator i = dayIndices.iterator();
		// One weekly alarm is set for each chosen day, all at the same hour and minute.
		while (i.hasNext()){
			int index = (Integer) i.next();
			AlarmScheduler.scheduleWeeklyAlarm(hour,minute,index,
                    ImportExportSettings.settingsStore.getAppContext(),
                    ScheduledRebootReceiver.class);
		}
		
	}
	
	/**
	 * index runs from 1 for Sunday to 7 for Saturday, as the day checkbox listeners pass it, and
	 * picks the matching entry in AlarmScheduler.dayNames.
	 */
	public void setDayReboot(boolean isChecked,int index) {

		if (isChecked){
			// This is a substring test on the stored comma-joined string. If the day is already
			// listed, nothing is added or scheduled, so the day never appears twice.
			if (!ImportExportSettings.settingsStore.getScheduledRebootDays().contains(AlarmScheduler.dayNames[index])){
				selectedDays.add(AlarmScheduler.dayNames[index]);
				// Only the new day's alarm is added here; the alarms for the other days are left
				// as they are.
				AlarmScheduler.scheduleWeeklyAlarm(
						ImportExportSettings.settingsStore.getScheduledRebootTime() / 100,
						ImportExportSettings.settingsStore.getScheduledRebootTime() % 100,
						index, ImportExportSettings.settingsStore.getAppContext(),
                        ScheduledRebootReceiver.class);
			}
		} else {
			// An alarm for a single day cannot be cancelled here. So the shorter list is saved
			// first, and then every alarm is rebuilt from it.
			selectedDays.remove(AlarmScheduler.dayNames[index]);
			ImportExportSettings.settingsStore.setScheduledRebootDays(
					AppHelper.joinWithComma(selectedDays));
			ScheduledRebootSettings.scheduleAllReboots();
		}

		// Saved in both branches, so the store matches selectedDays before the summary is rebuilt
		// from it.
		ImportExportSettings.settingsStore.setScheduledRebootDays(
				AppHelper.joinWithComma(selectedDays));	
		updateRebootSummary();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.applyWindowFlags(this, ImportExportSettings.settingsStore.isWifiEnabled(), ImportExportSettings.settingsStore.isActivated(),
                true);
		// Loaded before the listeners are attached, because setDayReboot and onWindowFocusChanged
		// both use it.
		selectedDays = AppHelper.splitByComma(ImportExportSettings.settingsStore
				.getScheduledRebootDays());

		// The toolbar title and icon depend on the package of the settings store's class, and one
		// of two substrings picks the icon.
		if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock"))
			AppHelper.setToolbarTitleAndIcon(toolbar,
					getResources().getString(ResourceIds.scheduledRebootTitle),
					DrawableIds.drawableSurelock,false);

		if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))
			AppHelper.setToolbarTitleAndIcon(toolbar,
					getResources().getString(ResourceIds.scheduledRebootTitle),
					DrawableIds.drawableSurefox,false);

		// Every preference lookup below uses a key from this XML. A missing key gives null, which
		// fails when its listener is set.
		addPreferencesFromResource(XmlIds.xmlReboot);
		enableRebootPref = (CheckBoxPreference)findPreference("enableScheduledReboot");
		changeTimePref = findPreference("changeScheduledRebootTime");
		sundayPref = (CheckBoxPreference)findPreference("sunday");
		mondayPref = (CheckBoxPreference)findPreference("monday");
		tuesdayPref = (CheckBoxPreference)findPreference("tuesday");
		wednesdayPref = (CheckBoxPreference)findPreference("wednesday");
		thursdayPref = (CheckBoxPreference)findPreference("thursday");
		fridayPref = (CheckBoxPreference)findPreference("friday");
		saturdayPref = (CheckBoxPreference)findPreference("saturday");
		screen = getPreferenceScreen();


		// The checkbox is shown checked only when exact alarms are permitted and the store has
		// scheduling enabled.
		enableRebootPref.setChecked(AppHelper.canScheduleExactAlarms() && ImportExportSettings.settingsStore.isScheduledRebootEnabled());
		enableRebootPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Without the exact-alarm permission, the permission is requested and false is
				// returned, so neither the checkbox nor the stored flag changes.
				if (!AppHelper.canScheduleExactAlarms()) {
					AppHelper.requestExactAlarmPermission();
					return false;
				}
				boolean status = Boolean.parseBoolean(newValue.toString());

				ImportExportSettings.settingsStore.isScheduledRebootEnabled();

				ImportExportSettings.settingsStore.setScheduledRebootEnabled(status);

				// Rebuilding after the flag is saved either sets alarms for all chosen days or,
				// when scheduling is turned off, leaves none.
				ScheduledRebootSettings.scheduleAllReboots();
				updateRebootSummary();
				return true;
			}
		});

		// A read-only store disables only this checkbox and shows why; the day and time
		// preferences stay editable.
		if (ImportExportSettings.settingsStore.isReadOnly()){
			enableRebootPref.setEnabled(false);
			enableRebootPref.setSummary(ResourceIds.rebootSettingLocked);
		} else {
			enableRebootPref.setEnabled(true);
			enableRebootPref.setSummary("");
		}
		changeTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The dialog opens on the stored time, and RebootTimeDialog saves the new choice
				// and reschedules.
				new RebootTimeDialog(ScheduledRebootSettings.this,
						ImportExportSettings.settingsStore
								.getScheduledRebootTime()).show();
				return true;
			}
		});

		sundayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean isChecked = Boolean.parseBoolean(newValue.toString());
						// 1 is Sunday; the listeners that follow pass 2 to 7 in order, ending with
						// Saturday.
						setDayReboot(isChecked, 1);
						return true;
					}
				});

		mondayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = Boolean.parseBoolean(newValue.toString());
				setDayReboot(isChecked, 2);
				return true;
			}
		});

		tuesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = Boolean.parseBoolean(newValue.toString());
				setDayReboot(isChecked, 3);
				return true;
			}
		});

		wednesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = Boolean.parseBoolean(newValue.toString());
				setDayReboot(isChecked, 4);
				return true;
			}
		});

		thursdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = Boolean.parseBoolean(newValue.toString());
				setDayReboot(isChecked, 5);
				return true;
			}
		});

		fridayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = Boolean.parseBoolean(newValue.toString());
				setDayReboot(isChecked, 6);
				return true;
			}
		});

		saturdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = Boolean.parseBoolean(newValue.toString());
				setDayReboot(isChecked, 7);
				return true;
			}
		});


		Drawable drawable = this.getResources().getDrawable(
                DrawableIds.drawableSureIcon);
		// A back entry with an icon. It is added below only when the store's package matches
		// neither of the two substrings used for the toolbar.
		SurePreference pref = new SurePreference(this, drawable);
		
		pref.setTitle(ResourceIds.backTitle);
		pref.setSummary(ResourceIds.backSummary);
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
           	public boolean onPreferenceClick (Preference arg0){

        		// Finishes the open search activity, if there is one, before leaving this screen.
        		if(MainSearchActivity.instance != null){
        			MainSearchActivity.instance.closeActivity();
        		}
               	onBackPressed();
               	return false;
           	 }
		});

		if (!ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock") && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))
			screen.addPreference( pref);
	}

    @Override
   	protected void onNewIntent(Intent intent) {
   		super.onNewIntent(intent);
		// Scrolls the list to the preference whose key the new intent names.
		AppHelper.scrollToPreferenceKey(getListView(), screen, intent);
   	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.scrollToPreferenceKey(getListView(), screen, getIntent());
		// Re-syncs when the store has reboots enabled but the checkbox is unchecked, as after
		// onCreate ran without the exact-alarm permission that has since been granted. The
		// checkbox, summary and alarms are then brought up to date.
		if (AppHelper.canScheduleExactAlarms() && ImportExportSettings.settingsStore.isScheduledRebootEnabled()
                && !enableRebootPref.isChecked()) {
			enableRebootPref.setChecked(AppHelper.canScheduleExactAlarms() && ImportExportSettings.settingsStore.isScheduledRebootEnabled());
			updateRebootSummary();
			ScheduledRebootSettings.scheduleAllReboots();
       }

	
		}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, including when the time dialog closes. That is how the
		// summary comes to show a newly chosen time, since onTimeChosen does not update it.
		updateRebootSummary();
		// The checkbox states are reset from selectedDays, using the same 1 to 7 index mapping as
		// the listeners.
		sundayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[1]));
		mondayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[2]));
		tuesdayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[3]));
		wednesdayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[4]));
		thursdayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[5]));
		fridayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[6]));
		saturdayPref.setChecked(selectedDays.contains(AlarmScheduler.dayNames[7]));
	}

	/**
	 * A time picker that hands back the chosen time as one int, which is stored unchanged in the
	 * store's hour * 100 + minute form.
	 */
	class RebootTimeDialog extends TimePickerDialog2 {
		public RebootTimeDialog(Context context, int time) {
			super(context, true, time);
		}

		@Override
		public void onTimeChosen(boolean scheduleMode, int time) {
			// Stored before rebuilding, because scheduleAllReboots reads the time from the store.
			ImportExportSettings.settingsStore.setScheduledRebootTime(time);
			ScheduledRebootSettings.scheduleAllReboots();
			dismiss();
		}
	}

}
