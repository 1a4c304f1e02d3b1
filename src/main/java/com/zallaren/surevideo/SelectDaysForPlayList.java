/*
 * Lets the user pick the weekdays on which a scheduled playlist plays, with one checkbox per day
 * coded "1" for Sunday up to "7" for Saturday. onCreate takes the playlist from the launching
 * intent, marks it as scheduled and saves it, turns its comma-separated day string into the
 * selectedDays list, and ticks the matching boxes. Each checkbox change goes through toggleDay,
 * which asks FileFolderSettings whether the slot is free, updates its shared mytable, rewrites and
 * saves the day string, and raises FileFolderSettings.scheduleModified, a flag this screen clears
 * when it opens.
 */
package com.zallaren.surevideo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import app.settings.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.media.SureVideoSettings;
import app.media.PlayListDetails;

public class SelectDaysForPlayList extends PreferenceActivityWithToolbar {
    CheckBoxPreference sundayPref;
    CheckBoxPreference mondayPref;
    CheckBoxPreference tuesdayPref;
    CheckBoxPreference wednesdayPref;
    CheckBoxPreference thursdayPref;
    CheckBoxPreference fridayPref;
    CheckBoxPreference saturdayPref;

    /**
     * Day codes of the ticked boxes as strings, "1" for Sunday up to "7" for Saturday, sorted
     * again after every accepted change.
     */
    ArrayList selectedDays;

    /**
     * Playlist being edited; toggleDay saves it after every accepted change, so leaving the screen
     * needs no separate save step.
     */
    PlayListDetails playListData;

    /**
     * Handles one checkbox change and returns what the preference listener must return: true lets
     * the box take the new value, false keeps the old one. Unticking a day that is not in
     * selectedDays returns false and saves nothing.
     */
    private boolean toggleDay(String day, boolean checked, CheckBoxPreference checkBoxPreference) {
        boolean changed;
        if (checked) {
            // A day is accepted only when isScheduleSlotFree returns true for this start time and
            // playlist. Otherwise the box is unticked again, a warning is shown and false is
            // returned, so the preference keeps its old value.
            if (FileFolderSettings.isScheduleSlotFree(this.playListData.startTime, false, "", day, this.playListData.getPlaylistId())) {
                this.selectedDays.add(day);
                changed = true;
            } else {
                checkBoxPreference.setChecked(false);
                Toast.makeText(this, R.string.warning_for_scheduled_start_time, Toast.LENGTH_LONG).show();
                changed = false;
            }
        } else if (!selectedDays.contains(day)) {
            changed = false;
        } else {
            selectedDays.remove(day);
            // The schedule table entry for this start time and day is dropped only when it holds
            // this playlist's id.
            if (FileFolderSettings.mytable.containsRow(playListData.startTime)
                    && FileFolderSettings.mytable.row(playListData.startTime).containsKey(day)
                    && FileFolderSettings.mytable.row(playListData.startTime).get(day).intValue() == playListData.getPlaylistId()) {
                FileFolderSettings.mytable.remove(playListData.startTime, day);
            }
            changed = true;
        }
        if (changed) {
            // Codes are single-character strings, so string order equals weekday order and the
            // saved string always runs from Sunday towards Saturday.
            Collections.sort(selectedDays);
            // List.toString gives "[1, 3, 5]", and stripping everything but digits and commas
            // leaves "1,3,5"; an empty list gives "[]" and so an empty string.
            this.playListData.playlistSelectedDays = selectedDays.toString().replaceAll("[^\\d,]", "");
            playListData.save();

            // An empty day string means no day is left ticked; the toast reports this after the
            // save has already happened.
            if (AppHelper.isEmptyString(playListData.playlistSelectedDays)) {
                Toast.makeText(this, getResources().getString(R.string.scheduledaysNone_msg), Toast.LENGTH_SHORT).show();
            }
            FileFolderSettings.scheduleModified = true;
        }
        return changed;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //initialice the toolbar
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.days_of_the_week), R.mipmap.ic_launcher, true);
        AppHelper.applyWindowFlags(this,
                SureVideoSettings.getInstance().isWifiEnabled(),
                SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isEnableScreenSaver(),
                true);
        addPreferencesFromResource(R.xml.select_days);
        setTitle(R.string.days_of_the_week);
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        getResources();
        // Cleared on each opening; toggleDay sets it again on any accepted change, so afterwards
        // it tells whether this visit touched the schedule.
        FileFolderSettings.scheduleModified = false;

        // The playlist arrives as a Serializable intent extra under the key "playListData"; this
        // instance is the one edited and saved.
        this.playListData = (PlayListDetails) getIntent().getSerializableExtra("playListData");
        // Opening the day picker already marks the playlist as scheduled and saves it, even if no
        // day is ticked afterwards.
        playListData.enableSchedulePlaylist = true;
        playListData.save();

        selectedDays = new ArrayList<>();
        if (!AppHelper.isEmptyString(playListData.playlistSelectedDays)) {

            // Splits on commas with optional surrounding spaces, so "1, 3,3" yields "1", "3", "3",
            // and the contains check keeps a single "3".
            String[] days = playListData.playlistSelectedDays.split("\\s*,\\s*");
            for (int i = 0; i < days.length; i++) {
                if (!selectedDays.contains(days[i]))
                    selectedDays.add(days[i]);
            }
        }
        sundayPref = (CheckBoxPreference) preferenceScreen.findPreference("sunday");
        mondayPref = (CheckBoxPreference) preferenceScreen.findPreference("monday");
        tuesdayPref = (CheckBoxPreference) preferenceScreen.findPreference("tuesday");
        wednesdayPref = (CheckBoxPreference) preferenceScreen.findPreference("wednesday");
        thursdayPref = (CheckBoxPreference) preferenceScreen.findPreference("thursday");
        fridayPref = (CheckBoxPreference) preferenceScreen.findPreference("friday");
        saturdayPref = (CheckBoxPreference) preferenceScreen.findPreference("saturday");
        // The done entry only closes the screen with the modeMain result; every day change has
        // already been saved by toggleDay.
        Preference findPreference = preferenceScreen.findPreference("done");
        findPreference.setIcon(R.drawable.done);
        findPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setResult(modeMain);
                onBackPressed();
                return false;
            }
        });
        // Initial ticks follow the stored codes, "1" being Sunday through "7" Saturday.
        sundayPref.setChecked(selectedDays.contains("1"));
        mondayPref.setChecked(selectedDays.contains("2"));
        tuesdayPref.setChecked(selectedDays.contains("3"));
        wednesdayPref.setChecked(selectedDays.contains("4"));
        thursdayPref.setChecked(selectedDays.contains("5"));
        fridayPref.setChecked(selectedDays.contains("6"));
        saturdayPref.setChecked(selectedDays.contains("7"));

        // Each listener passes its own day code and checkbox to toggleDay and returns its result,
        // which decides whether the tick sticks; obj is the new value, read through its string
        // form "true" or "false".
        this.sundayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("1", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.sundayPref);
            }
        });
        this.mondayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("2", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.mondayPref);
            }
        });
        this.tuesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("3", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.tuesdayPref);
            }
        });
        this.wednesdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("4", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.wednesdayPref);
            }
        });
        this.thursdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("5", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.thursdayPref);
            }
        });
        this.fridayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("6", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.fridayPref);
            }
        });
        this.saturdayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object obj) {
                return toggleDay("7", Boolean.parseBoolean(obj.toString()), SelectDaysForPlayList.this.saturdayPref);
            }
        });
    }
}
