/*
 * The same seven-day checkbox screen as the plain day picker, bound to the analytics day settings
 * in SureVideoSettings. Toggles are saved at once, but only when the launching intent carries an
 * "Analytics" extra equal to "true"; otherwise the boxes still toggle on screen and nothing is
 * stored. The done item just goes back without setting a result.
 */
package com.zallaren.surevideo;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import app.settings.AppHelper;

import app.media.SureVideoSettings;

public class SelectDaysAnalytic extends PreferenceActivityWithToolbar {

    /**
     * Gates every save below; onCreate reads it once from the intent.
     */
    private boolean analyticsEnabled = false;

    CheckBoxPreference sundayPreference;
    CheckBoxPreference mondayPreference;
    CheckBoxPreference tuesdayPreference;
    CheckBoxPreference wednesdayPreference;
    CheckBoxPreference thursdayPreference;
    CheckBoxPreference fridayPreference;
    CheckBoxPreference saturdayPreference;
    boolean[] dayStates;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // True only for a non-empty extra equal to "true" ignoring case: "TRUE" enables saving,
        // while "yes" or "false" do not. getExtras() is used directly, so the launching intent
        // must carry an extras bundle.
        analyticsEnabled = AppHelper.isEmptyString(getIntent().getExtras().getString("Analytics")) == false
                && getIntent().getExtras().getString("Analytics").equalsIgnoreCase("true");

        AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.days_of_the_week), R.mipmap.ic_launcher, true);

        addPreferencesFromResource(R.xml.select_days);
        this.setTitle(R.string.days_of_the_week);

        // Each key looked up below must exist in select_days, or the later calls on that
        // preference throw.
        PreferenceGroup ps = getPreferenceScreen();
        /* sunday monday tuesday wednesday thursday friday saturday */
        sundayPreference = (CheckBoxPreference) ps.findPreference("sunday");
        mondayPreference = (CheckBoxPreference) ps.findPreference("monday");
        tuesdayPreference = (CheckBoxPreference) ps.findPreference("tuesday");
        wednesdayPreference = (CheckBoxPreference) ps.findPreference("wednesday");
        thursdayPreference = (CheckBoxPreference) ps.findPreference("thursday");
        fridayPreference = (CheckBoxPreference) ps.findPreference("friday");
        saturdayPreference = (CheckBoxPreference) ps.findPreference("saturday");
        Preference helpPref = (Preference) ps.findPreference("done");
        helpPref.setIcon(R.drawable.done);
        helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Unlike the plain day picker, no result code is set before leaving.
                SelectDaysAnalytic.this.onBackPressed();

                return true;
            }
        });

        // Analytics day states in Sunday-to-Saturday order, index 0 through 6, matching the
        // setChecked calls below; the boxes show the stored values whether or not saving is
        // enabled.
        dayStates = new boolean[] { SureVideoSettings.getInstance().isEnableAnalyticsSunday(), SureVideoSettings.getInstance().isEnableAnalyticsMonday(),
                SureVideoSettings.getInstance().isEnableAnalyticsTuesday(), SureVideoSettings.getInstance().isEnableAnalyticsWednesday(),
                SureVideoSettings.getInstance().isEnableAnalyticsThursday(), SureVideoSettings.getInstance().isEnableAnalyticsFriday(),
                SureVideoSettings.getInstance().isEnableAnalyticsSaturday() };
        sundayPreference.setChecked(dayStates[0]);
        mondayPreference.setChecked(dayStates[1]);
        tuesdayPreference.setChecked(dayStates[2]);
        wednesdayPreference.setChecked(dayStates[3]);
        thursdayPreference.setChecked(dayStates[4]);
        fridayPreference.setChecked(dayStates[5]);
        saturdayPreference.setChecked(dayStates[6]);
        // Each listener returns true even when analyticsEnabled is false, so the box changes on
        // screen while the stored Sunday value stays as it was; reopening the screen then shows
        // the stored value again.
        sundayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsSunday(state);
                }
                return true;
            }
        });
        mondayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsMonday(state);
                }
                return true;
            }
        });
        tuesdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsTuesday(state);
                }                
                return true;
            }
        });
        // Wednesday is written only under the same analyticsEnabled gate as the other days.
        wednesdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsWednesday(state);
                }                
                return true;
            }
        });
        thursdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsThursday(state);
                }                
                return true;
            }
        });
        fridayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsFriday(state);
                }                
                return true;
            }
        });
        // Saturday, like every other day here, is written only when analyticsEnabled holds; the
        // box changes either way.
        saturdayPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                boolean state = Boolean.parseBoolean(value.toString());
                if(analyticsEnabled) {
                    SureVideoSettings.getInstance().setEnableAnalyticsSaturday(state);
                }                
                return true;
            }
        });
    }
}
