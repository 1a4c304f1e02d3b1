package com.zallaren.surevideo;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.zallaren.common.ui.ExportLogs;
import com.zallaren.common.ui.LicenseKeyInfo;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import app.media.SureVideoSettings;
import app.settings.AppHelper;

/**
 * Turns the log file on or off (the logger is set up again at once) and exports the logs.
 */
public class LogSettings extends PreferenceActivityWithToolbar {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.log_settings);
		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.log_settings), R.mipmap.ic_launcher, true);
		PreferenceScreen screen = getPreferenceScreen();

		CheckBoxPreference enableLogPref = (CheckBoxPreference) screen.findPreference("enableLogs");
		enableLogPref.setChecked(SureVideoSettings.getInstance().isLogEnabled());
		enableLogPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				SureVideoSettings.getInstance().setDisasterLog(Boolean.parseBoolean(newValue.toString()));
				AppHelper.initLogger(SureVideoSettings.getInstance());
				return true;
			}
		});

		screen.findPreference("exportLogs").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// ExportLogs reads the settings store from this static field
				LicenseKeyInfo.licenseManager = SureVideoSettings.getInstance();
				startActivity(new Intent(LogSettings.this, ExportLogs.class));
				return true;
			}
		});
	}
}
