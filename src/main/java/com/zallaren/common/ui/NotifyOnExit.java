/*
 * Edits two exit-notification switches, mail and MDM, on a preference screen loaded from XML; both
 * start from AppPreferences and write back on change. The toolbar title and icon depend on whether
 * the settings store class's package name contains surevideo, surelock or surefox. Turning mail on
 * asks for an address. The MDM switch is disabled, with an explanatory summary, when com.nix is
 * absent, except under SureLock.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.IconIds;
import app.ids.ResourceIds;
import app.ids.XmlIds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.EditText;
import android.widget.Toast;

import app.settings.AppHelper;
import app.settings.AppPreferences;

public class NotifyOnExit  extends PreferenceActivityWithToolbar {
	
	CheckBoxPreference notifyMailPref;
	CheckBoxPreference notifyMdmPref;
	PreferenceScreen screen;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surevideo"))
			AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.notifyOnExitTitle), IconIds.sureVideoToolbarIcon, true);
		
		// The three package checks are independent, so a name matching more than one keyword ends
		// with the last matching toolbar.
		if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock"))
			AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.notifyOnExitTitle), DrawableIds.sureLockToolbarIcon, false);
		
		if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))
			AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.notifyOnExitTitle), DrawableIds.sureFoxToolbarIcon, false);
		
		AppHelper.applyWindowFlags(NotifyOnExit.this, ImportExportSettings.settingsStore.isWifiEnabled(), ImportExportSettings.settingsStore.isActivated(), true);
		
		addPreferencesFromResource(XmlIds.notifyOnExit);
		
		screen = getPreferenceScreen();
		
		notifyMailPref = (CheckBoxPreference)findPreference("notifythroughmail");
		
		notifyMdmPref = (CheckBoxPreference)findPreference("notifythroughmdm");
		notifyMdmPref.setChecked(AppPreferences.isNotifyThroughMdm());
		
		notifyMailPref.setChecked(AppPreferences.isNotifyThroughMail());
		
		Preference notifythroughmdmPref = (CheckBoxPreference)findPreference("notifythroughmdm");
		
		if (!AppHelper.isPackageInstalled(getApplicationContext(), "com.nix") && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")) {
			notifythroughmdmPref.setEnabled(false);
			notifyMdmPref.setSummary(ResourceIds.nixNotInstalledSummary);
		}
		
		notifyMailPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is saved before the dialog opens; only a rejected address reverts
				// it.
				AppPreferences.setNotifyThroughMail(Boolean.parseBoolean(newValue.toString()));
				if (Boolean.parseBoolean(newValue.toString())) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(NotifyOnExit.this); 
					builder.setMessage(ResourceIds.enterEmailMessage); 
					final EditText input = new EditText(NotifyOnExit.this); 
					builder.setView(input);
					input.setText(AppPreferences.getRegisterMailForExitNotification());
					builder.setPositiveButton(ResourceIds.confirmEmail, new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	AppPreferences.setRegisterMailForExitNotification(input.getText().toString());
							String registeredMail = input.getText().toString();
							if (AppHelper.isBlankString(registeredMail) || !registeredMail.contains("@") || !registeredMail.contains(".")) {
								// setChecked does not call the change listener, so the stored flag
								// is reset explicitly on the next line.
								notifyMailPref.setChecked(false);
								AppPreferences.setNotifyThroughMail(false);
								Toast.makeText(getApplicationContext(), ResourceIds.invalidEmail,
										Toast.LENGTH_SHORT).show();
							}
					    } 
					});
					
					// The dialog has only a confirm button. Cancelling with back keeps mail
					// enabled and leaves the stored address unchanged.
					builder.show();
				}
				
				// Returning true lets the checkbox keep its new state.
				return true;
			}
		});
		
		notifyMdmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				AppPreferences.setNotifyThroughMdm(Boolean.parseBoolean(newValue.toString()));
				return true;
			}
		});
		
		// The "back" category must exist in the XML for the back entry to be added below.
		PreferenceGroup back = (PreferenceCategory) screen.findPreference("back");

		Preference backPreference = new SurePreference(this,
				getResources().getDrawable(DrawableIds.backIcon));
		backPreference.setTitle(ResourceIds.backTitle);
		backPreference.setSummary(ResourceIds.backSummary);
		backPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				onBackPressed();
				return false;
			}
		});
		
		// Back entry is only added outside SureLock and SureFox.
		if (!ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock") && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))
			back.addPreference(backPreference);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
		// Scrolls to a preference named by the launching intent, such as the "key" extra that
		// MainSearchActivity adds.
		AppHelper.scrollToPreferenceKey(getListView(), screen, getIntent());
    }
}
