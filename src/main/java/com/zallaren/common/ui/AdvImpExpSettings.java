/*
 * Builds an advanced import/export settings screen whose checkboxes and identifier field mirror
 * values held in the shared ImportExportSettings.settingsStore. onCreate inflates the preference
 * XML, looks up each preference by key, seeds it from the store, and attaches a change listener
 * that writes each new value straight back to the store. The package name of the store's class
 * decides the toolbar icon, whether a back entry is added, and which preferences are removed.
 * onResume runs after onCreate and uses the fields onCreate assigned: it scrolls to a key named by
 * the intent, re-syncs the identifier summary and prunes preferences again.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.ResourceIds;
import app.ids.StringIds;
import app.ids.XmlIds;
import app.oem.OemSettingsLoader;
import app.settings.AppHelper;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * A Class representing the advanced Import/Export settings
 */
public class AdvImpExpSettings extends PreferenceActivityWithToolbar {
	/**
	 * Assigned in onCreate after the XML is inflated; onNewIntent and onResume pass it to the
	 * scroll helper.
	 */
	PreferenceScreen preferenceScreen;
	EditTextPreference identifierPreference;
	private CheckBoxPreference autoImportPreference;
	private CheckBoxPreference exportKeyPreference;
	private CheckBoxPreference forceActivatePreference;
	private CheckBoxPreference exportPermissionPreference;
	PreferenceCategory advCategory;

	/**
	 * Copies the stored identifier into both the summary and the edit field; an empty identifier
	 * shows a placeholder summary and clears the field instead. Called from onResume and after
	 * each edit, so identifierPreference must already be assigned.
	 */
	private void refreshIdentifierSummary() {
		identifierPreference.setTitle(ResourceIds.settingsIdentifierTitle);

		if (ImportExportSettings.settingsStore.getSettingIdentifier().equals("")) {
			identifierPreference.setSummary(ResourceIds.settingsIdentifierEmptySummary);
			identifierPreference.setText("");
		} else {
			identifierPreference.setSummary(ImportExportSettings.settingsStore.getSettingIdentifier());
			identifierPreference.setText(ImportExportSettings.settingsStore.getSettingIdentifier());
		}

	}

	/**
	 * When the store's package name contains the matched substring, removes four preferences from
	 * the advanced category on every resume. The category is found by key, so the XML must keep
	 * that key.
	 */
	private void hideUnsupportedPreferences(){
		String clientPkg = ImportExportSettings.settingsStore.getClass().getPackage().getName();
		if (clientPkg.contains("nix")) {
			PreferenceCategory pc = (PreferenceCategory) preferenceScreen.findPreference("advImpExpSettings");
			pc.removePreference(forceActivatePreference);
			pc.removePreference(autoImportPreference);
			pc.removePreference(exportKeyPreference);
			pc.removePreference(identifierPreference);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The package of the store's concrete class selects per-client behaviour here and below;
		// several substrings can match at once, and each matching branch then calls the toolbar
		// helper in turn.
		String clientPkg = ImportExportSettings.settingsStore.getClass().getPackage().getName();

		if(clientPkg.contains("surevideo")){
			AppHelper.setToolbarTitleAndIcon(toolbar,getResources().getString(ResourceIds.advImpExpSettingsTitle),
					StringIds.sureVideoIcon,true);

		}

		if(clientPkg.contains("surelock")){
			AppHelper.setToolbarTitleAndIcon(toolbar,getResources().getString(ResourceIds.advImpExpSettingsTitle),
					DrawableIds.sureLockIcon,false);
		}

		if(clientPkg.contains("surefox")){
			AppHelper.setToolbarTitleAndIcon(toolbar,getResources().getString(ResourceIds.advImpExpSettingsTitle),
					DrawableIds.sureFoxIcon,false);
		}

		AppHelper.applyWindowFlags(this, ImportExportSettings.settingsStore.isWifiEnabled(), ImportExportSettings.settingsStore.isActivated(), true);

		// Must come before every findPreference call below, which return preferences from this
		// inflated XML.
		addPreferencesFromResource(XmlIds.advImpExpSettingsPreferences);
		preferenceScreen = getPreferenceScreen();
		titleView.setText(ResourceIds.advImpExpSettingsTitle);
		advCategory = (PreferenceCategory) preferenceScreen.findPreference("advImpExpSettings");

		SurePreference backPreference = new SurePreference(this, getResources().getDrawable(DrawableIds.backIcon));
		backPreference.setTitle(ResourceIds.backTitle);
		backPreference.setSummary(ResourceIds.backSummary);
		// Closes the registered search screen instance, if there is one, before going back;
		// returning false leaves the click unconsumed.
		backPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public synchronized boolean onPreferenceClick(Preference arg0) {
				// get the instance
				MainSearchActivity instance = MainSearchActivity.instance;
				if (null != instance) {
					instance.closeActivity();
				}

				onBackPressed();

				return false;
			}
		});
		// The back entry is added only when the package name matches none of the three listed
		// substrings.
		if (!(clientPkg.contains("surelock") || clientPkg.contains("surefox") || clientPkg.contains("nix"))) {
			((PreferenceCategory) preferenceScreen.findPreference("back")).addPreference(backPreference);
		}

		advCategory = (PreferenceCategory) preferenceScreen.findPreference("advImpExpSettings");


		exportKeyPreference = (CheckBoxPreference) preferenceScreen.findPreference("exportKey");
		exportKeyPreference.setChecked(ImportExportSettings.settingsStore.isExportKey());

		// A read-only store shows the export-key box disabled. Its summary says preset when the
		// OEM primary settings carry an extra or additional value, and locked otherwise.
		if (ImportExportSettings.settingsStore.isReadOnly()) {
			if (OemSettingsLoader.getSettings() != null && OemSettingsLoader.getSettings().primarySettings != null && (OemSettingsLoader.getSettings().primarySettings.extraValue != null || OemSettingsLoader.getSettings().primarySettings.additionalValue != null)) {
				exportKeyPreference.setSummary(ResourceIds.exportKeyPresetSummary);
			} else {
				exportKeyPreference.setSummary(ResourceIds.exportKeyLockedSummary);
			}
			exportKeyPreference.setEnabled(false);
		}else{
			exportKeyPreference.setSummary(ResourceIds.exportKeySummary);
			exportKeyPreference.setEnabled(true);
		}
		// Resets the summary to the editable text and stores the choice; returning true lets the
		// checkbox keep its new state. newValue is the checkbox's Boolean, so toString yields true
		// or false for parseBoolean.
		exportKeyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public synchronized boolean onPreferenceChange(Preference preference, Object newValue) {

				exportKeyPreference.setSummary(ResourceIds.exportKeySummary);

				boolean exportKey = Boolean.parseBoolean(newValue.toString());
				ImportExportSettings.settingsStore.setExportKey(exportKey);
				return true;
			}
		});


		//auto import
		autoImportPreference = (CheckBoxPreference) preferenceScreen.findPreference("export_auto_import_settings");
		autoImportPreference.setChecked(ImportExportSettings.settingsStore.isExportAutoImportSettings());
		autoImportPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				boolean exportAutoImport = Boolean.parseBoolean(newValue.toString());
				ImportExportSettings.settingsStore.setExportAutoImportSettings(exportAutoImport);
				return true;
			}
		});

		forceActivatePreference = (CheckBoxPreference) preferenceScreen.findPreference("forceActivateLicense");
		forceActivatePreference.setChecked(ImportExportSettings.settingsStore.isForceActivateLicense());
		forceActivatePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean forceActivate = Boolean.parseBoolean(newValue.toString());
				ImportExportSettings.settingsStore.setForceActivateLicense(forceActivate);
				return true;
			}
		});

		exportPermissionPreference = (CheckBoxPreference) preferenceScreen.findPreference("exportPermission");
		exportPermissionPreference.setChecked(ImportExportSettings.settingsStore.isExportPermissionCheck());
		exportPermissionPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isExportPermission = Boolean.parseBoolean(newValue.toString());
				ImportExportSettings.settingsStore.setExportPermissionCheck(isExportPermission);
				return true;
			}
		});

		identifierPreference = (EditTextPreference) preferenceScreen.findPreference("settings_Identifier");
		// Writes the new identifier to the store first, so that refreshIdentifierSummary reads the
		// edited value rather than the old one.
		identifierPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				ImportExportSettings.settingsStore.setSettingIdentifier(newValue.toString());
				refreshIdentifierSummary();
				identifierPreference.setPositiveButtonText(ResourceIds.positiveButtonLabel);
				identifierPreference.setNegativeButtonText(ResourceIds.negativeButtonLabel);
				return true;
			}
		});

		// The identifier field is removed for two client packages; hideUnsupportedPreferences also
		// removes it for another package on resume.
		if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox") || ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surevideo")) {
			advCategory.removePreference(identifierPreference);
		}

		// Unlike the other keys on this screen, this one is read from a string resource.
		CheckBoxPreference configuredFlagPreference = (CheckBoxPreference) preferenceScreen
				.findPreference(getString(ResourceIds.configuredFlagKey));
		configuredFlagPreference.setChecked(ImportExportSettings.settingsStore.isConfiguredFlag());
		configuredFlagPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean b = Boolean.parseBoolean(newValue.toString());
				ImportExportSettings.settingsStore.setConfiguredFlag(b);

				return true;
			}
		});

		if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox") || ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surevideo")) {
			advCategory.removePreference(configuredFlagPreference);
		}

	}

	/**
	 * setIntent makes getIntent, which onResume uses again, return this newer intent instead of
	 * the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
		// Re-applied on each resume so the summary follows the store even if the store changed
		// while the screen was hidden.
		refreshIdentifierSummary();
		hideUnsupportedPreferences();
	}	

}
