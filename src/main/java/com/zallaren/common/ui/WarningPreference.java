package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.IconIds;
import app.ids.ResourceIds;
import app.ids.XmlIds;
import app.settings.AppHelper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

/**
 * WarningPreference
 *
 * Preference screen for notifying the user of dangerous settings
 */
public class WarningPreference extends PreferenceActivityWithToolbar
{
	/* Referencable preferences */
	private Preference autoUpdatePref;
	private Preference usbDebuggingPref;
	private Preference securityBypassPref;
	PreferenceScreen preferenceScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")){
			AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.warning_screen_title), DrawableIds.ic_surelock, false);
        }
		
		if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surevideo")){
			AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.warning_screen_title), IconIds.ic_surevideo, true);
        }
		
		if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox")){
			AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.warning_screen_title), DrawableIds.ic_surefox, false);
        }
		if(ImportExportSettings.settingsStore != null){
			AppHelper.applyWindowFlags(this,ImportExportSettings.settingsStore.isWifiEnabled(),ImportExportSettings.settingsStore.isActivated(),true);
		}
		
		addPreferencesFromResource(XmlIds.warning);
		
			preferenceScreen = getPreferenceScreen();
			
			autoUpdatePref = preferenceScreen.findPreference("disableautomaticupdate");
			usbDebuggingPref = preferenceScreen.findPreference("disableusbdebuggingdebug");
			securityBypassPref = preferenceScreen.findPreference("disableSecurityByPass");
			
			// Show the help document for clearing automatic update if a Google account is present
			if(AppHelper.hasGoogleAccount(this))
			{
				autoUpdatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
					        AlertDialog.Builder builder = new AlertDialog.Builder(WarningPreference.this);
						builder.setMessage(ResourceIds.clear_auto_update_message)
							   .setCancelable(true)
							   .setTitle(WarningPreference.this.getResources().getString(ResourceIds.warning_dialog_title))
							   .setPositiveButton(WarningPreference.this.getResources().getString(ResourceIds.help_button), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								WarningPreference.this.startActivity(new Intent(WarningPreference.this, ClearAutomaticUpdateHelp.class));
							}
						});
						builder.create().show();
						return false;
					}
				});
			}
			else
			{
				// Remove the preference since Google account is absent
			    preferenceScreen.removePreference(autoUpdatePref);
			}
			
			// ADB is enabled in settings add the summary
			if(AppHelper.isAdbEnabled(this))
			{
			    if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surevideo")){
			    autoUpdatePref.setSummary(getString(ResourceIds.auto_update_summary_prefix)+" " + WarningPreference.this.getResources().getString(ResourceIds.surevideo_name) +" "+ getString(ResourceIds.auto_update_summary_suffix));
	            }
			    if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")){
			        autoUpdatePref.setSummary(ResourceIds.auto_update_summary_surelock);
                }
			    if(ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox")){
			        autoUpdatePref.setSummary(ResourceIds.auto_update_summary_surefox);
                }
				// USB Debugging Setting
				usbDebuggingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelper.showDevelopmentSettingsWarning(WarningPreference.this);
                        return false;
                    }
				});
			}
			else
			{
				// Remove the preference since USB debugging is not enabled
				preferenceScreen.removePreference(usbDebuggingPref);
			}
			
			if(ImportExportSettings.settingsStore.isDeviceAdminEnabled()){
				securityBypassPref.setShouldDisableView(true);
				securityBypassPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
				{	
					@Override
					public boolean onPreferenceClick(Preference preference) 
					{
						AppHelper.confirmRemovePreference(WarningPreference.this, preferenceScreen, securityBypassPref);
						return false;
					}
				});
			} else{
			    preferenceScreen.removePreference(securityBypassPref);
			}
			
			
			PreferenceCategory cat = (PreferenceCategory) preferenceScreen.findPreference("back");
			SurePreference back = new SurePreference(this, getResources().getDrawable(DrawableIds.ic_back));
			back.setTitle(ResourceIds.back_title);
			back.setSummary(ResourceIds.back_summary);
			
			back.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public final boolean onPreferenceClick(Preference preference)
				{
					if(MainSearchActivity.instance != null) {
		                MainSearchActivity.instance.closeActivity();
		            }		            
		            WarningPreference.this.onBackPressed();
					return false;
				}
			
			});
					
            if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")||ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))
            {
				
			}
            else
            {
            	cat.addPreference(back);
            }
	    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, intent);
	}

  @Override
	protected void onResume() 
	{
		super.onResume();
    AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());

		if(!AppHelper.isAdbEnabled(this))
		{
			preferenceScreen.removePreference(usbDebuggingPref);
		}
	}
}
