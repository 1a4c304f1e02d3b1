package com.zallaren.surevideo;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zallaren.common.ui.AndroidFileBrowser;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;

import java.io.File;

import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.settings.AppHelper;

/**
 * The logo (watermark) shown over the media: its image file and its place on the screen.
 */
public class LogoSettings extends PreferenceActivityWithToolbar {
	private Preference logoPathPref;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.logosettings);
		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.logo_settings), R.mipmap.ic_launcher, true);
		PreferenceScreen screen = getPreferenceScreen();

		logoPathPref = screen.findPreference("logoPath");
		logoPathPref.setSummary(SureVideoSettings.getInstance().getLogoPath());
		logoPathPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				browseLogo();
				return true;
			}
		});

		ListPreference positionPref = (ListPreference) screen.findPreference("logoPosition");
		positionPref.setValue(String.valueOf(SureVideoSettings.getInstance().getLogoPosition()));
		positionPref.setSummary(positionPref.getEntry());
		positionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ListPreference list = (ListPreference) preference;
				SureVideoSettings.getInstance().setLogoPosition(Integer.parseInt(newValue.toString()));
				list.setSummary(list.getEntries()[list.findIndexOfValue(newValue.toString())]);
				MainActivity.settingsChanged = true;
				return true;
			}
		});
	}

	/** Only an image file is taken as the logo. */
	private void browseLogo() {
		AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
			@Override
			public boolean onFileChosen(File file) {
				if (!PlaybackHelper.isImageFile(file.getAbsolutePath())) {
					Toast.makeText(LogoSettings.this, R.string.select_image_file, Toast.LENGTH_LONG).show();
					return false;
				}
				SureVideoSettings.getInstance().setLogoPath(file.getAbsolutePath());
				logoPathPref.setSummary(file.getAbsolutePath());
				MainActivity.settingsChanged = true;
				return true;
			}

			@Override
			public boolean onDirectoryChosen(File file, boolean isFolderSelected) {
				return false;
			}
		});
		startActivity(new Intent(this, AndroidFileBrowser.class));
	}
}
