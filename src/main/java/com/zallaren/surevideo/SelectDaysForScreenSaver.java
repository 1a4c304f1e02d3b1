/*
 * Lets the user choose the weekdays on which the screensaver is active, one checkbox per day from
 * Sunday to Saturday. onCreate loads the seven saved flags from the SureVideoSettings singleton
 * into dayStates to tick the boxes. Each change writes that day's flag back to the settings
 * straight away and then, through updateDaySchedule, either sets a weekly alarm at the saved
 * screensaver start time or cancels that day's alarm. Every listener returns true, so each tick is
 * accepted, and the done entry just closes the screen.
 */
package com.zallaren.surevideo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import app.settings.AppHelper;

import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

public class SelectDaysForScreenSaver extends PreferenceActivityWithToolbar {
    CheckBoxPreference sundayPref;
    CheckBoxPreference mondayPref;
    CheckBoxPreference tuesdayPref;
    CheckBoxPreference wednesdayPref;
    CheckBoxPreference thursdayPref;
    CheckBoxPreference fridayPref;
    CheckBoxPreference saturdayPref;

    /**
     * Snapshot of the saved per-day flags in Sunday-to-Saturday order, indices 0 to 6; it is read
     * only to set the initial ticks and the listeners do not update it.
     */
    boolean[] dayStates;

    /**
     * dayCode runs from 1 for Sunday to 7 for Saturday; the same code is passed when scheduling
     * the weekly alarm and, as its id, when cancelling it.
     */
    private void updateDaySchedule(boolean isEnabled, int dayCode) {
        if (isEnabled) {
            // start time is stored as HHMM
            int defaultStart = SureVideoSettings.getInstance().getScreensaverStart();
            // Hour and minute come from integer division and remainder: a stored 1930 gives hour
            // 19 and minute 30, and 730 gives hour 7 and minute 30.
            PlaybackHelper.scheduleWeeklyAlarm(this, dayCode, defaultStart / 100, defaultStart % 100);
        } else {
            PlaybackHelper.cancelScreenOffAlarmById(this, dayCode);
        }

    }

    /**
     * onCreate only sets ticks and listeners; nothing is stored or scheduled until a box changes.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //initialice the toolbar
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.days_of_the_week), R.mipmap.ic_launcher, true);
        AppHelper.applyWindowFlags(this,
                SureVideoSettings.getInstance().isWifiEnabled(),
                SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isEnableScreenSaver(),
                true);
        // Same select_days preference layout as the playlist day picker, with keys "sunday" to
        // "saturday" plus "done".
        addPreferencesFromResource(R.xml.select_days);
        setTitle(R.string.days_of_the_week);
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        getResources();
        this.sundayPref = (CheckBoxPreference) preferenceScreen.findPreference("sunday");
        this.mondayPref = (CheckBoxPreference) preferenceScreen.findPreference("monday");
        this.tuesdayPref = (CheckBoxPreference) preferenceScreen.findPreference("tuesday");
        this.wednesdayPref = (CheckBoxPreference) preferenceScreen.findPreference("wednesday");
        this.thursdayPref = (CheckBoxPreference) preferenceScreen.findPreference("thursday");
        this.fridayPref = (CheckBoxPreference) preferenceScreen.findPreference("friday");
        this.saturdayPref = (CheckBoxPreference) preferenceScreen.findPreference("saturday");
        // The done entry sets the modeMain result and goes back; nothing is pending, since each
        // change is stored when it happens.
        Preference findPreference = preferenceScreen.findPreference("done");
        findPreference.setIcon(R.drawable.done);
        findPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SelectDaysForScreenSaver.this.setResult(PreferenceActivityWithToolbar.modeMain);
                SelectDaysForScreenSaver.this.onBackPressed();
                return true;
            }
        });
        // Built in Sunday-to-Saturday order to match the indices used in the setChecked calls
        // below.
        this.dayStates = new boolean[]{SureVideoSettings.getInstance().isEnableScreenSaverSunday(), SureVideoSettings.getInstance().isEnableScreenSaverMonday(), SureVideoSettings.getInstance().isEnableScreenSaverTuesday(), SureVideoSettings.getInstance().isEnableScreenSaverWednesday(), SureVideoSettings.getInstance().isEnableScreenSaverThursday(),
                SureVideoSettings.getInstance().isEnableScreenSaverFriday(), SureVideoSettings.getInstance().isEnableScreenSaverSaturday()};
        this.sundayPref.setChecked(dayStates[0]);
        this.mondayPref.setChecked(dayStates[1]);
        this.tuesdayPref.setChecked(dayStates[2]);
        this.wednesdayPref.setChecked(dayStates[3]);
        this.thursdayPref.setChecked(dayStates[4]);
        this.fridayPref.setChecked(dayStates[5]);
        this.saturdayPref.setChecked(dayStates[6]);
        // Each listener stores the new flag first and only then schedules or cancels, passing its
        // day number from 1 to 7; ticking Monday, for example, saves true for Monday and calls
        // updateDaySchedule(true, 2). Returning true lets the checkbox keep the new value.
        this.sundayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverSunday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 1);
                return true;
            }
        });
        this.mondayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverMonday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 2);
                return true;
            }
        });
        this.tuesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverTuesday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 3);
                return true;
            }
        });
        this.wednesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverWednesday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 4);
                return true;
            }
        });
        this.thursdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverThursday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 5);
                return true;
            }
        });
        this.fridayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverFriday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 6);
                return true;
            }
        });
        this.saturdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                boolean parseBoolean = Boolean.parseBoolean(obj.toString());
                SureVideoSettings.getInstance().setEnableScreenSaverSaturday(parseBoolean);
                SelectDaysForScreenSaver.this.updateDaySchedule(parseBoolean, 7);
                return true;
            }
        });
    }
}
