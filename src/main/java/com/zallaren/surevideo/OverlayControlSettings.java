package com.zallaren.surevideo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.overlay.OverlayPreviewLandscapeActivity;
import com.zallaren.surevideo.overlay.OverlayPreviewPortraitActivity;

import app.settings.Logger2;
import app.settings.AppHelper;

import timer.ScreenTimeoutHelper;

import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

import app.mediaview.VideoPlayerFragment2;

/**
 * Settings screen for the overlay media controls. When the overlay or the navigation timeout is
 * off, the dependent entries show a hint string as their summary instead, so every change handler
 * below rewrites those summaries.
 */
public class OverlayControlSettings extends PreferenceActivityWithToolbar {
    PreferenceScreen screen;

    private Preference donePref,
                       portraitControlPref,
                       landscapeControlPref,
                       navigationTimeoutValuePref;

    private CheckBoxPreference navigationTimeoutPref, 
                               enableOverlayPref,
                               removePlayButtonPref;

    /**
     * Builds the navigation-timeout dialog. OK stores the value in seconds and closes the dialog
     * only when the value is valid; otherwise it shows a toast and the dialog stays open.
     */
    private final Dialog createTimeoutDialog() {
        final Dialog timeoutDialog = new Dialog(this, R.style.FullHeightDialog);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.idle_timeout, null);
        TextView textTimeout = (TextView) dialogView.findViewById(R.id.text_timeout);
        textTimeout.setText(R.string.navigationInactivityTimeout);

        TextView timeInfo = (TextView) dialogView.findViewById(R.id.timeout_info);
        timeInfo.setText(R.string.timeout_info);
        final EditText idleTimeoutValue = (EditText) dialogView.findViewById(R.id.idleTimeoutValue);
        idleTimeoutValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The key listener limits typed characters to digits, so no sign or decimal point reaches
        // parseInt from the keyboard.
        idleTimeoutValue.setKeyListener(DigitsKeyListener.getInstance());
        idleTimeoutValue.setSelectAllOnFocus(true);

        dialogView.findViewById(R.id.btnTimeoutOk)
        .setOnClickListener(new View.OnClickListener() {
			@Override
			public synchronized void onClick(View v) {
				final RadioGroup group = (RadioGroup) dialogView.findViewById(R.id.unitSelector);
				final EditText timeValue = (EditText) dialogView
						.findViewById(R.id.idleTimeoutValue);
				String value = timeValue.getText().toString();

				// Stays 0 when the field is blank, no unit is selected or parsing fails, and the
				// check below rejects 0.
				int newTimeout = 0;
				if(!AppHelper.isBlankString(value)){
					try {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.radio_seconds:
							newTimeout = Integer.parseInt(value);						
							break;
						case R.id.radio_minutes:
							newTimeout = Integer.parseInt(value);
							// Minutes are stored as seconds, e.g. 2 minutes becomes 120.
							newTimeout *= 60;
							break;
						case -1:
							Logger2.logWarning("unitSelector : Nothing selected");
							break;
						default:
							break;
						}
					} catch (NumberFormatException e) {
						newTimeout = 0;
					}						
				}
				// Only 10 seconds or more is accepted: 9 seconds is rejected, 1 minute (60) is
				// accepted.
				if(newTimeout > 9){
					SureVideoSettings
							.getInstance()
							.setNavigationTimeout(newTimeout);
					navigationTimeoutValuePref
							.setSummary(getString(
									R.string.idle_timout_info)
									.replace(
											"$TIMEOUT$",
											PlaybackHelper.formatSeconds(SureVideoSettings.getInstance()
													.getNavigationTimeout())));
					
					// When the settings were reached from the overlay, the running screen timer is
					// cancelled and started again with the stored value, so the new interval is
					// used right away.
					if(VideoPlayerFragment2.fromOverlay) {
						ScreenTimeoutHelper.cancel();
						ScreenTimeoutHelper.start(SureVideoSettings
							.getInstance()
							.getNavigationTimeout());
					}
					
					timeoutDialog.dismiss();
					
				}else{
					Toast.makeText(getApplicationContext(), R.string.invalid, Toast.LENGTH_LONG).show();
				}
			}
        });

		dialogView.findViewById(R.id.btnTimeoutCancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public final synchronized void onClick(View v) {
						timeoutDialog.dismiss();
					}
				});
        timeoutDialog.setContentView(dialogView);
        return timeoutDialog;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppHelper.applyWindowFlags(
				this,
				SureVideoSettings.getInstance().isWifiEnabled(),
				SureVideoSettings.getInstance().isFullScreen()
						|| SureVideoSettings.getInstance().isHideStatusBar(), true);
        // The preferences must be inflated before any findPreference call below.
        addPreferencesFromResource(R.xml.overlay_settings);
        setTitle("Overlay Media Control Settings");
        AppHelper.setToolbarTitleAndIcon(toolbar, this.getResources().getString(R.string.overlaySettingTitle), R.mipmap.ic_launcher, true);

        screen = getPreferenceScreen();
        
        getResources();

        enableOverlayPref = (CheckBoxPreference) screen.findPreference("enableOverlay");
        enableOverlayPref.setChecked(SureVideoSettings.getInstance().isOverlayEnabled());
        // This listener reads fields that are assigned further down in onCreate; they are all set
        // before a user change can fire it.
        enableOverlayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
                final boolean checked = Boolean.parseBoolean(arg1.toString());
                SureVideoSettings.getInstance().setOverlayEnabled(checked);   
                MainActivity.settingsChanged = true;
                if(checked) {
                	portraitControlPref.setSummary(R.string.portraitOverlaySummary);
                	landscapeControlPref.setSummary(R.string.landscapeOverlaySummary);
                	navigationTimeoutPref.setSummary(R.string.enableNavigationInactivityTimeoutSummary);
                	// The value and remove-play-button summaries depend on the timeout checkbox as
                	// well as on the overlay switch.
                	if(navigationTimeoutPref.isChecked()) {
                		navigationTimeoutValuePref.setSummary(getString(R.string.idle_timout_info).replace("$TIMEOUT$", 
                				PlaybackHelper.formatSeconds(SureVideoSettings.getInstance().getNavigationTimeout())));
                		removePlayButtonPref.setSummary(R.string.removePlayButtonSummary);
                	} else {
                		navigationTimeoutValuePref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
                		removePlayButtonPref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
                	}
                } else {
                	portraitControlPref.setSummary(R.string.enableOverlay);
                	landscapeControlPref.setSummary(R.string.enableOverlay);
                	navigationTimeoutPref.setSummary(R.string.enableOverlay);
                	navigationTimeoutValuePref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
                	removePlayButtonPref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
                }
                
                // Returning true lets the checkbox keep its new checked state.
                return true;
            }

        });        

        portraitControlPref = screen.findPreference("controlOverlayPortrait");
        // Greyed out while enableOverlay is unchecked.
        portraitControlPref.setDependency("enableOverlay");        
        portraitControlPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent overlayIntent = new Intent(getApplicationContext(), OverlayPreviewPortraitActivity.class).putExtra("isPortraitMode", true);
	            startActivity(overlayIntent);
				return false;
			}
		});
        

        landscapeControlPref = screen.findPreference("controlOverlayLandscape");
        landscapeControlPref.setDependency("enableOverlay");
        landscapeControlPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent overlayIntent = new Intent(getApplicationContext(), OverlayPreviewLandscapeActivity.class);
	            startActivity(overlayIntent);
				return false;
			}
		});
        
        if(!enableOverlayPref.isChecked()) {
        	portraitControlPref.setSummary(R.string.enableOverlay);
        	landscapeControlPref.setSummary(R.string.enableOverlay);
        }
        
        navigationTimeoutPref = (CheckBoxPreference) screen.findPreference("enableNavigationTimeout");        
        
        // With the overlay off the checkbox is shown unchecked; the stored timeout flag itself is
        // left unchanged.
        if(SureVideoSettings.getInstance().isOverlayEnabled()) {
        	navigationTimeoutPref.setChecked(SureVideoSettings.getInstance().isNavigationTimeoutEnabled());
        	navigationTimeoutPref.setSummary(R.string.enableNavigationInactivityTimeoutSummary);
        } else {
        	navigationTimeoutPref.setChecked(false);
        	navigationTimeoutPref.setSummary(R.string.enableOverlay);
        }
        
        navigationTimeoutPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	
        	public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
            	boolean enable = Boolean.parseBoolean(arg1.toString());
            	SureVideoSettings.getInstance().setNavigationTimeoutEnabled(enable);
            	if(enable) {
            		navigationTimeoutValuePref
							.setSummary(getString(
									R.string.idle_timout_info)
									.replace(
											"$TIMEOUT$",
											PlaybackHelper.formatSeconds(SureVideoSettings.getInstance()
													.getNavigationTimeout())));  
            		removePlayButtonPref.setSummary(R.string.removePlayButtonSummary);
            	} else {
            		
            		navigationTimeoutValuePref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
            		removePlayButtonPref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
            	}
				
				return true;
				
        	}
        });    
        
        navigationTimeoutValuePref = screen.findPreference("navigationTimeout");
        // Relies on the checked state set just above, so this block must stay after it.
        if(navigationTimeoutPref.isChecked()) {
        	navigationTimeoutValuePref.setSummary(getString(
					R.string.idle_timout_info).replace("$TIMEOUT$",
					PlaybackHelper.formatSeconds(SureVideoSettings.getInstance()
							.getNavigationTimeout())));  
        } else {
        	navigationTimeoutValuePref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
        }
        
        navigationTimeoutValuePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Id 100 is handled in onCreateDialog.
				showDialog(100);
				return false;
			}
        });
        
        removePlayButtonPref = (CheckBoxPreference) screen.findPreference("removePlayButton");    
        // Remove-play-button is shown unchecked while the timeout is off; the stored value is not
        // touched here.
        if(!navigationTimeoutPref.isChecked()) {
        	removePlayButtonPref.setSummary(R.string.naviagtionInactivityTimeoutEnabled);
        	removePlayButtonPref.setChecked(false);
        } else {
        	removePlayButtonPref.setChecked(SureVideoSettings.getInstance().isRemovePlayButton());
        }
                
        removePlayButtonPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	
        	public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
        		boolean checked = Boolean.parseBoolean(arg1.toString());        		
        		SureVideoSettings.getInstance().setRemovePlayButton(checked);
        		MainActivity.settingsChanged = true;
				return true;
				
        	}
        });

        donePref = (Preference) screen.findPreference("done");
        donePref.setIcon(R.drawable.done);
        donePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(final Preference arg0) {

                setResult(modeMain);
                finish();
                return true;
            }
        });
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		
		case 100:
			final Dialog dialog = createTimeoutDialog();
			// Back does not close the dialog; only its OK and Cancel buttons do.
			dialog.setCancelable(false);

			final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.unitSelector);
			final EditText timeoutValueInput = (EditText) dialog.findViewById(R.id.idleTimeoutValue);
			if (radioGroup != null && timeoutValueInput != null) {
				// showDialog reuses the dialog built on the first call, so the fields are refilled
				// from the stored value every time it is shown.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						int intervalSeconds = SureVideoSettings.getInstance()
								.getNavigationTimeout();
						// Whole minutes are shown in minutes and anything else in seconds: 120
						// shows as 2 minutes, while 90 and 30 show as seconds.
						if (intervalSeconds >= 60 && intervalSeconds % 60 == 0) {
							radioGroup.check(R.id.radio_minutes);
							timeoutValueInput.setText(String
									.valueOf((intervalSeconds / 60)));
						} else {
							radioGroup.check(R.id.radio_seconds);
							timeoutValueInput.setText(String
									.valueOf(intervalSeconds));
						}
					}
				});
			}
			return dialog;
			
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
    
    @Override
    protected void onResume() {
        super.onResume();

        AppHelper.scrollToPreferenceKey(getListView(),screen, getIntent());
    }

}
