/*
 * Builds a settings screen where the user turns a scheduled app restart on or off, chooses between
 * a repeating interval and a weekly start time in a dialog, and picks weekdays for the weekly
 * mode. All state lives in the shared ImportExportSettings.settingsStore. Each handler writes its
 * change there, then calls scheduleRestart, which cancels the restart alarms and re-creates them
 * from the stored values, and then calls updateSummary to redraw the time preference's text. Times
 * and intervals are stored as one HHMM integer, so 1120 means 11:20 as a start time and 130 means
 * 1 hour 30 minutes as an interval. onCreate wires the preferences and listeners, while onResume
 * and onWindowFocusChanged re-sync the checkbox, the day category and the day checkmarks from the
 * store.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.ids.XmlIds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zallaren.common.tool.ScheduledRestartReceiver;

import app.settings.AlarmScheduler;
import app.settings.AppHelper;
import app.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class ScheduledRestartSettings extends PreferenceActivityWithToolbar {
    /**
     * Enabled only while weekly mode is selected and the restart is on; it is looked up near the
     * end of onCreate, after the listeners that toggle it are registered.
     */
    PreferenceCategory restartDaysCategory;
    CheckBoxPreference enableRestartPref;
    Preference restartTimePref;
    CheckBoxPreference sundayRestartPref;
    CheckBoxPreference mondayRestartPref;
    CheckBoxPreference tuesdayRestartPref;
    CheckBoxPreference wednesdayRestartPref;
    CheckBoxPreference thursdayRestartPref;
    CheckBoxPreference fridayRestartPref;
    CheckBoxPreference saturdayRestartPref;
    PreferenceScreen preferenceScreen;
    /**
     * Raw list of stored day names, filled in onCreate and reread in onWindowFocusChanged, where
     * it drives the seven day checkmarks.
     */
    private List selectedRestartDays =null;

    /**
     * Chooses one of four summaries: the disabled text when the restart flag is off, the start
     * time plus abbreviated days for interval type 1, the hours and minutes for any other type, or
     * an empty summary when no days are stored or the interval is 0. It does nothing until
     * onCreate has looked up restartTimePref.
     */
    private void updateSummary() {
        if (restartTimePref != null) {
            if (ImportExportSettings.settingsStore.isScheduledRestartApp()) {
                int type = ImportExportSettings.settingsStore.getScheduledRestartAppIntervalType();
                String summary = "";

                if (type == 1) {
                    // Display the start time and the selected days
                    List<String> days = AppHelper.splitToList(ImportExportSettings.settingsStore.getScheduledRestartAppDays(), SEPARATOR);
                    String dayDetails = "";
                    for (String day : days) {
                        // Each stored day adds its first three characters and a space, so a stored
                        // "Monday,Friday" gives "Mon Fri ".
                        dayDetails += day.substring(0, 3) + " "; // first three letters of each day
                    }
                    // With no days selected, the start time is not shown at all and the summary is
                    // left empty.
                    if (AppHelper.isBlankString(dayDetails)) {
                        restartTimePref.setSummary(summary);
                    }
                    else {
                        // A start time of 930 gives 930 / 100 = 9 and 930 % 100 = 30, each padded
                        // to two digits, which shows "09:30" with the day list on the next line.
                        restartTimePref.setSummary(getString(StringIds.weeklySummaryPrefix) + " " + String.format("%02d", ImportExportSettings.settingsStore.getScheduledRestartAppStartTime() / 100) + ":" + String.format("%02d", ImportExportSettings.settingsStore.getScheduledRestartAppStartTime() % 100) +" " +getString(StringIds.weeklySummaryDaysLabel) +" \n"+ dayDetails);
                    }
                } else {
                    // Display the interval
                    if(ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval()==0)
                    {
                        restartTimePref.setSummary(summary);
                    }
                    else{
                    // An interval of 245 splits into 02 hours and 45 minutes, each padded to two
                    // digits and followed by its localized label.
                    summary = getString(StringIds.intervalSummaryPrefix) + String.format("%02d", ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval() / 100) + " " + getString(StringIds.hoursLabel) + " " + String.format("%02d", ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval() % 100) + " " + getString(StringIds.minutesLabel);
                
                    restartTimePref.setSummary(summary);
                    }
                }
            } else {
                String summary = getString(StringIds.restartDisabledSummary);
                restartTimePref.setSummary(summary);
            }
        }
    }

    /**
     * Static, so it works with any context and store. Cancelling every restart alarm first means
     * repeated calls replace the earlier alarms instead of adding to them. When the restart flag
     * is off, only the cancel happens.
     */
    public static void scheduleRestart(Context context, AppPreferences settingsStore) {
        AlarmScheduler.cancelAllAlarms(context, ScheduledRestartReceiver.class);
        if (settingsStore.isScheduledRestartApp()) {
            int type = settingsStore.getScheduledRestartAppIntervalType();
            if (type == 1) {
                // Schedule weekly alarms for the selected days at the start time
                List<String> days = AppHelper.splitToList(settingsStore.getScheduledRestartAppDays(), SEPARATOR);
                    // The stored names are turned into the day indices that AlarmScheduler expects
                    // for weekly alarms.
                    List<Integer> dayIndices = AlarmScheduler.toDayIndices(days);
                    int startTime = settingsStore.getScheduledRestartAppStartTime();

                    // Extract hour and minutes from startTIme (1120 into 11 and 20)
                    int selectedHour = startTime / 100;
                    int selectedMinutes = startTime % 100;
                    // One weekly alarm is made per selected day, all at the same hour and minute,
                    // so two selected days give two alarms.
                    for (Integer dayIndex : dayIndices) {
                        AlarmScheduler.scheduleWeeklyAlarm(selectedHour, selectedMinutes, dayIndex, context, ScheduledRestartReceiver.class);
                    }
                } else {
                    // Schedule interval alarm
                    if(ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval()> 0)
                    {
                    // The HHMM interval is passed as separate hours and minutes, for example 130
                    // becomes 1 and 30. An interval of 0 schedules nothing.
                    AlarmScheduler.scheduleAlarmAfter(settingsStore.getScheduledRestartAppTimeInterval() / 100, settingsStore.getScheduledRestartAppTimeInterval() % 100, context, ScheduledRestartReceiver.class);
                    }  
                }
            }
        }
        
    /**
     * Delimiter of the stored day list, used both for splitting in updateSummary and
     * scheduleRestart and for appending in setDayEnabled.
     */
    private static final String SEPARATOR = ",";

    /**
     * Builds a dialog that cannot be cancelled, so only its OK and Cancel buttons close it. A
     * radio group picks interval or start-time mode, the picker shows the stored value for that
     * mode, and OK saves the choice and reschedules.
     */
    private final Dialog createTimeDialog() {
        final Dialog dialog = new Dialog(ScheduledRestartSettings.this, StyleIds.dialogTheme);
        dialog.setCancelable(false);

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.timeDialog, null);
        final RadioButton timeIntervalButton = (RadioButton) dialogView.findViewById(ViewIds.intervalRadioButton);
        final RadioButton startTimeButton = (RadioButton) dialogView.findViewById(ViewIds.startTimeRadioButton);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(ViewIds.restartTypeGroup);
        final TimePicker timePicker = (TimePicker) dialogView.findViewById(ViewIds.timePicker);
        final View extraOptionsView = dialogView.findViewById(ViewIds.extraOptions);
        extraOptionsView.setVisibility(View.GONE);
        final TextView includeTimeText = dialogView.findViewById(ViewIds.timeLabel);
        // A 24-hour picker gives hours 0 to 23, which map straight into the HHMM integer.
        timePicker.setIs24HourView(true);
        // Switching modes reloads the picker from the stored value of the new mode, so anything
        // picked before the switch is discarded, and the label is updated to match.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == timeIntervalButton.getId()) {
                    int scheduledTime = ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval();
                    int hour = scheduledTime == 0 ? 0 : scheduledTime / 100;
                    int minutes = scheduledTime == 0 ? 0 : scheduledTime % 100;
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minutes);
                    includeTimeText.setText(StringIds.intervalModeLabel);
                } else {
                    int scheduledTime = ImportExportSettings.settingsStore.getScheduledRestartAppStartTime();
                    int hour = scheduledTime == 0 ? 0 : scheduledTime / 100;
                    int minutes = scheduledTime == 0 ? 0 : scheduledTime % 100;
                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minutes);
                    includeTimeText.setText(StringIds.startTimeModeLabel);
                }
            }
        });

        // Stored type 0 opens in interval mode and any other type opens in start-time mode.
        // Because the listener above is already registered, setChecked also fires it, and it loads
        // the same values this block sets.
        if (ImportExportSettings.settingsStore.getScheduledRestartAppIntervalType() == 0) {
            timeIntervalButton.setChecked(true);
            int scheduledTime = ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval();
            int hour = scheduledTime == 0 ? 0 : scheduledTime / 100;
            int minutes = scheduledTime == 0 ? 0 : scheduledTime % 100;
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minutes);
            includeTimeText.setText(StringIds.intervalModeLabel);
        } else {
            startTimeButton.setChecked(true);
            int scheduledTime = ImportExportSettings.settingsStore.getScheduledRestartAppStartTime();
            int hour = scheduledTime == 0 ? 0 : scheduledTime / 100;
            int minutes = scheduledTime == 0 ? 0 : scheduledTime % 100;
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minutes);
            includeTimeText.setText(StringIds.startTimeModeLabel);
        }

        dialogView.findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener() {
            public synchronized void onClick(View v) {
                // The picker is encoded as HHMM, so 14:05 becomes 14 * 100 + 5 = 1405.
                int selectedTime = timePicker.getCurrentHour() * 100 + timePicker.getCurrentMinute();

                if (radioGroup.getCheckedRadioButtonId() == timeIntervalButton.getId()) {
                    // An interval of 00:00 is refused with a toast and leaves the dialog open with
                    // nothing saved. A start time of 0 (midnight) is accepted.
                    if (selectedTime != 0) {
                        ImportExportSettings.settingsStore.setScheduledRestartAppIntervalType(0);
                        ImportExportSettings.settingsStore.setScheduledRestartAppTimeInterval(selectedTime);
                    } else {
                        Toast.makeText(ScheduledRestartSettings.this, StringIds.invalidIntervalMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    ImportExportSettings.settingsStore.setScheduledRestartAppIntervalType(1);
                    ImportExportSettings.settingsStore.setScheduledRestartAppStartTime(selectedTime);
                }

                // The alarms are rebuilt before the summary is redrawn, and the dialog closes only
                // after both, so the screen reflects the saved values.
                scheduleRestart(ImportExportSettings.settingsStore.getAppContext(),ImportExportSettings.settingsStore);
                updateSummary();

                dialog.dismiss();
            }
        });

        // Cancel closes the dialog without saving or rescheduling anything.
        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            public final synchronized void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        return dialog;
    }
    /**
     * dayIndex runs from 1 for Sunday to 7 for Saturday, as passed by the listeners. Enabling
     * appends the day name with the separator unless the stored string already contains it, then
     * rebuilds every alarm. Disabling drops the name, rejoins the list and cancels only that day's
     * alarm.
     */
    public void setDayEnabled(boolean enable, int dayIndex) {
        if (enable) {
            // If not already added, add the day
            if (!ImportExportSettings.settingsStore.getScheduledRestartAppDays().contains(AlarmScheduler.dayNames[dayIndex])) {
                ImportExportSettings.settingsStore.setScheduledRestartAppDays(ImportExportSettings.settingsStore.getScheduledRestartAppDays() + SEPARATOR + AlarmScheduler.dayNames[dayIndex]);
            }
            scheduleRestart(ImportExportSettings.settingsStore.getAppContext(), ImportExportSettings.settingsStore);
        } else {
            // Remove the day and cancel its alarm
            List<String> days = new ArrayList<>();
            days = AppHelper.splitToList(ImportExportSettings.settingsStore.getScheduledRestartAppDays(), SEPARATOR);
            // Removes the first entry equal to the day name and leaves the other days in order.
            days.remove(AlarmScheduler.dayNames[dayIndex]);
            ImportExportSettings.settingsStore.setScheduledRestartAppDays(AppHelper.joinWithComma(days));
            AlarmScheduler.cancelAlarm(ScheduledRestartSettings.this, ScheduledRestartReceiver.class, dayIndex);
        }
        updateSummary();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(StringIds.scheduledRestartTitle), ResourceIds.toolbarIcon, true);
        AppHelper.applyWindowFlags(this,
                ImportExportSettings.settingsStore.isWifiEnabled(),
                ImportExportSettings.settingsStore.isActivated(),
                true);
        // The preference XML must be loaded before any findPreference call below, or those lookups
        // would find nothing.
        addPreferencesFromResource(XmlIds.scheduledRestartSettings);
        selectedRestartDays= AppHelper.splitByComma(ImportExportSettings.settingsStore.getScheduledRestartAppDays());
        preferenceScreen = getPreferenceScreen();

        enableRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("enableScheduledRestart");
        restartTimePref = (Preference) preferenceScreen.findPreference("changeScheduledRestartTime");
        sundayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("sundayscheduledrestart");
        mondayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("mondayscheduledrestart");
        tuesdayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("tuesdayscheduledrestart");
        wednesdayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("wednesdayscheduledrestart");
        thursdayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("thursdayscheduledrestart");
        fridayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("fridayscheduledrestart");
        saturdayRestartPref = (CheckBoxPreference) preferenceScreen.findPreference("saturdayscheduledrestart");
        // The box shows as checked only when exact alarms are allowed and the stored flag is on,
        // so without the permission it appears unchecked even if the flag is set.
        enableRestartPref.setChecked(AppHelper.canScheduleExactAlarms() && ImportExportSettings.settingsStore.isScheduledRestartApp());
        enableRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Without the permission, the code requests it and returns false, so the checkbox
                // change is rejected and the store is left untouched. onResume later re-checks the
                // box once the permission exists.
                if(!AppHelper.canScheduleExactAlarms())
                {
                    AppHelper.requestExactAlarmPermission();
                    return false;
                }
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                ImportExportSettings.settingsStore.setEnableScheduledRestartApp(enabled);
                // The day list is usable only in weekly mode with the restart turned on.
                if (ImportExportSettings.settingsStore.getScheduledRestartAppIntervalType() == 1 && ImportExportSettings.settingsStore.isScheduledRestartApp()) {

                restartDaysCategory.setEnabled(true);
                }
                else{
                    restartDaysCategory.setEnabled(false);
                }
                // The alarms are rebuilt or cleared to match the new flag, using the same path as
                // the dialog and the day toggles.
                scheduleRestart(ImportExportSettings.settingsStore.getAppContext(),ImportExportSettings.settingsStore);
                updateSummary();
                return true;
            }
        });
        restartTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                createTimeDialog().show();
                return true;
            }
        });

        // This runs after the listeners that use the field are registered, but those listeners
        // fire only on user changes, which come after onCreate returns.
        restartDaysCategory = (PreferenceCategory) preferenceScreen.findPreference("scheduleRestartDays");
        // The day listeners map Sunday to 1 through Saturday to 7, the same indexes
        // onWindowFocusChanged uses for the checkmarks. Each returns true so the checkbox takes
        // the new state after the store is updated.
        sundayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 1);
                return true;
            }
        });

        mondayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 2);
                return true;
            }
        });

        tuesdayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 3);
                return true;
            }
        });

        wednesdayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 4);
                return true;
            }
        });

        thursdayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 5);
                return true;
            }
        });

        fridayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 6);
                return true;
            }
        });

        saturdayRestartPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                setDayEnabled(enabled, 7);
                return true;
            }
        });

        updateSummary();

        // Adds an exit entry that closes MainSearchActivity when an instance exists, then leaves
        // this screen through onBackPressed.
        SurePreference exit = new SurePreference((Context) this, getResources().getDrawable(DrawableIds.exitIcon));
        exit.setTitle(StringIds.exitTitle);
        exit.setSummary(StringIds.exitSummary);

        exit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public final boolean onPreferenceClick(Preference preference) {

                if (MainSearchActivity.instance != null) {
                    MainSearchActivity.instance.closeActivity();
                }

                onBackPressed();
                return false;
            }

        });

        // The exit entry is added only when the package name of the store's class contains neither
        // of the two listed substrings.
        if (!(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")
                || ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))) {
            preferenceScreen.addPreference(exit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
        // After the permission is granted elsewhere and the user returns, a stored flag that is on
        // with an unchecked box is brought back in line by checking it, rescheduling and redrawing
        // the summary.
        if (AppHelper.canScheduleExactAlarms() && ImportExportSettings.settingsStore.isScheduledRestartApp() && !enableRestartPref.isChecked()) {
            enableRestartPref.setChecked(true);
            scheduleRestart(ImportExportSettings.settingsStore.getAppContext(), ImportExportSettings.settingsStore);
            updateSummary();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs when the window regains focus, for example after the time dialog closes. The day
        // category is enabled only with weekly mode, the flag on, and the checkbox both checked
        // and enabled.
        restartDaysCategory.setEnabled(ImportExportSettings.settingsStore.getScheduledRestartAppIntervalType() == 1 && ImportExportSettings.settingsStore.isScheduledRestartApp() && enableRestartPref.isChecked() && enableRestartPref.isEnabled());
        updateSummary();
        // selectedRestartDays is reread here, so these checkmarks follow the days currently
        // stored. Index 1 is Sunday through 7 for Saturday, matching the
        // preference listeners.
        selectedRestartDays = AppHelper.splitByComma(ImportExportSettings.settingsStore.getScheduledRestartAppDays());
        sundayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[1]));
        mondayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[2]));
        tuesdayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[3]));
        wednesdayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[4]));
        thursdayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[5]));
        fridayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[6]));
        saturdayRestartPref.setChecked(selectedRestartDays.contains(AlarmScheduler.dayNames[7]));

    }
}
