package com.zallaren.surevideo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import app.settings.AppHelper;

import app.media.SureVideoSettings;

// Lets the user pick the days of the week.
public class SelectDays extends PreferenceActivityWithToolbar {
    CheckBoxPreference sundayPreference;
    CheckBoxPreference mondayPreference;
    CheckBoxPreference tuesdayPreference;
    CheckBoxPreference wednesdayPreference;
    CheckBoxPreference thursdayPreference;
    CheckBoxPreference fridayPreference;
    CheckBoxPreference saturdayPreference;
    /**
     * Index 0 is Sunday through 6 Saturday, in the same order as the preference keys.
     */
    boolean[] dayStates;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.days_of_the_week), R.mipmap.ic_launcher, true);
        AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isFullScreenEnabled(), SureVideoSettings.getInstance().isKeepScreenOnEnabled() || SureVideoSettings.getInstance().isPreventSuspend(), true);
        addPreferencesFromResource(R.xml.select_days);
        this.setTitle(R.string.days_of_the_week);
        
        PreferenceGroup ps = getPreferenceScreen();
        getResources();
        /* sunday monday tuesday wednesday thursday friday saturday*/
        sundayPreference = (CheckBoxPreference)ps.findPreference("sunday");
        mondayPreference = (CheckBoxPreference)ps.findPreference("monday");
        tuesdayPreference = (CheckBoxPreference)ps.findPreference("tuesday");
        wednesdayPreference = (CheckBoxPreference)ps.findPreference("wednesday");
        thursdayPreference = (CheckBoxPreference)ps.findPreference("thursday");
        fridayPreference = (CheckBoxPreference)ps.findPreference("friday");
        saturdayPreference = (CheckBoxPreference)ps.findPreference("saturday");
        Preference helpPref = (Preference) ps.findPreference("done");
        helpPref.setIcon(R.drawable.done);
        helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            public boolean onPreferenceClick(Preference preference) {
                // The result is set before leaving so the caller receives mode.
                SelectDays.this.setResult(modeMain);
                SelectDays.this.onBackPressed();                
                
                return true;
            }
        });
        
        // The checkboxes take their state from SureVideoSettings, not from their own stored
        // preference values, so the settings are what counts.
        dayStates = new boolean[] {
                SureVideoSettings.getInstance().isSundaySelected(),
                SureVideoSettings.getInstance().isMondaySelected(),
                SureVideoSettings.getInstance().isTuesdaySelected(),
                SureVideoSettings.getInstance().isWednesdaySelected(),
                SureVideoSettings.getInstance().isThursdaySelected(),
                SureVideoSettings.getInstance().isFridaySelected(),
                SureVideoSettings.getInstance().isSaturdaySelected()
        };
        sundayPreference.setChecked(dayStates[0]);
        mondayPreference.setChecked(dayStates[1]);
        tuesdayPreference.setChecked(dayStates[2]);
        wednesdayPreference.setChecked(dayStates[3]);
        thursdayPreference.setChecked(dayStates[4]);
        fridayPreference.setChecked(dayStates[5]);
        saturdayPreference.setChecked(dayStates[6]);
        // Each change is saved at once. Returning true lets the checkbox keep its new state. The
        // value is parsed through toString, so anything but "true" in any case counts as false.
        sundayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setSundaySelected(state);
                return true;
            }
        });
        mondayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setMondaySelected(state);
                return true;
            }
        });
        tuesdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setTuesdaySelected(state);
                return true;
            }
        });
        wednesdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setWednesdaySelected(state);
                return true;
            }
        });   
        thursdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setThursdaySelected(state);
                return true;
            }
        });
        fridayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setFridaySelected(state);
                return true;
            }
        });  
        saturdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                SureVideoSettings.getInstance().setSaturdaySelected(state);
                return true;
            }
        });
    }
}
