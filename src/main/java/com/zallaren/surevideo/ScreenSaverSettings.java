/*
 * Builds the screen-saver settings screen: each preference reads its state from the
 * SureVideoSettings singleton in onCreate, and its listener writes user changes straight back
 * there. Turning the screen saver on can first send the user to the system write-settings screen
 * and, on Android Q and later, the draw-over-apps screen; onActivityResult then finishes the
 * change through applyScreenSaverEnabled. Idle timeout, start and end times and play mode are
 * edited in managed dialogs that onCreateDialog builds by numeric id, while days are picked in a
 * separate activity. Times are stored as HHMM integers, and describeScheduledDays both summarises
 * the chosen days and schedules their weekly alarms.
 */
package com.zallaren.surevideo;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import java.util.Calendar;

import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import app.media.SureVideoSettings;

import app.license.LicenseManager;
import app.license.PlaybackHelper;

/**
 * Preference fields are assigned in onCreate and used by later listeners and lifecycle methods, so
 * none of them may be touched before onCreate has run.
 */
public class ScreenSaverSettings extends PreferenceActivityWithToolbar {

	private CheckBoxPreference enableScreenPref;
	private CheckBoxPreference goHomeOnDismissPref;
	private CheckBoxPreference acPowerPref;
	private CheckBoxPreference muteScreenSaverPref;
	private Preference timeoutPref;
	private CheckBoxPreference schedulePref;
	/**
	 * These three summaries are replaced with a prompt to enable scheduling whenever schedulePref
	 * is unchecked, and restored when it is checked again.
	 */
	private Preference startTimePref, endTimePref,daysOfWeekPref;
    private Preference playModePref;
	PreferenceScreen preferenceScreen;
	
	private Preference donePref;

	/**
	 * Cancels the screen-off alarms with ids 1 through 7, the same range as Calendar.SUNDAY (1) to
	 * Calendar.SATURDAY (7) passed to scheduleWeeklyAlarm below. It does not touch the daily
	 * alarm, so callers that want all alarms gone also call cancelScreenOffAlarm.
	 */
	private static void clearScheduledDays(){
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 1);
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 2);
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 3);
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 4);
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 5);
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 6);
		PlaybackHelper.cancelScreenOffAlarmById(SureVideoSettings.getInstance().getAppContext(), 7);
	}
	/*
	 * Returns string with day names on which Screen Saver will be ON
	 * */
    public static StringBuffer describeScheduledDays() {
    	// Besides building the text, this schedules a weekly alarm for every selected day, so each
    	// call re-arms the alarms for the current start time.
    	StringBuffer days = new StringBuffer("");
		// Index 0 is Sunday and index 6 is Saturday; the switch below maps each index back to the
		// matching Calendar day constant.
		boolean[] weekDays = new boolean[7];
		weekDays[0] = SureVideoSettings.getInstance().isEnableScreenSaverSunday();
		weekDays[1] = SureVideoSettings.getInstance().isEnableScreenSaverMonday();
		weekDays[2] = SureVideoSettings.getInstance().isEnableScreenSaverTuesday();
		weekDays[3] = SureVideoSettings.getInstance().isEnableScreenSaverWednesday();
		weekDays[4] = SureVideoSettings.getInstance().isEnableScreenSaverThursday();
		weekDays[5] = SureVideoSettings.getInstance().isEnableScreenSaverFriday();
		weekDays[6] = SureVideoSettings.getInstance().isEnableScreenSaverSaturday();
		// Start time is an HHMM integer: for 2130, startTime/100 gives hour 21 and startTime%100
		// gives minute 30.
		int startTime = SureVideoSettings.getInstance().getScreensaverStart();
		for(int i=0; i<7; i++) {
			if(weekDays[i]) {
			switch (i) {
			
				case 0:
					days.append("Sun, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.SUNDAY, startTime/100, startTime%100);
					break;
				case 1:
					days.append("Mon, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.MONDAY, startTime/100, startTime%100);
					break;
				case 2:
					days.append("Tue, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.TUESDAY, startTime/100, startTime%100);
					break;
				case 3:
					days.append("Wed, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.WEDNESDAY, startTime/100, startTime%100);
					break;
				case 4:
					days.append("Thu, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.THURSDAY, startTime/100, startTime%100);
					break;
				case 5:
					days.append("Fri, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.FRIDAY, startTime/100, startTime%100);
					break;
				case 6:
					days.append("Sat, ");
					PlaybackHelper.scheduleWeeklyAlarm(SureVideoSettings.getInstance().getAppContext(), Calendar.SATURDAY, startTime/100, startTime%100);
					break;
				default:
					break;
				}
			}
		}
		// Each day adds its name plus ", ", so this removes the comma before the final space:
		// "Sun, Mon, " becomes "Sun, Mon ".
		if(days.length()!=0) {
			days.deleteCharAt(days.length()-2);
		}
		else {
			// With no day selected there is nothing to schedule, so any weekly alarms left from an
			// earlier selection are cancelled.
			days.append("None");
			clearScheduledDays();
		}
		return days;
	}
    
    /**
     * Request code for the draw-over-apps permission screen, matched in onActivityResult.
     */
    private final int overlayRequestCode = 243;

    /**
     * Stores the new state, then refreshes the dependent summaries and the alarms so the screen
     * and the schedule stay consistent with the stored flag.
     */
    private void applyScreenSaverEnabled(boolean enabled) {
        SureVideoSettings.getInstance().setScreenSaverEnabled(enabled);

        playModePref.setEnabled(enabled);
        // Reads the flag back from settings rather than using the parameter, so the summaries show
        // whatever the settings object actually holds.
        if (SureVideoSettings.getInstance().isScreenSaverEnabled()) {
            acPowerPref.setSummary(R.string.screen_saver_ac_power_summary);
            ScreenSaverSettings.this.timeoutPref.setEnabled(true);
            // The idle-timeout text resource holds a $TIMEOUT$ placeholder that is replaced with
            // the formatted stored timeout.
            ScreenSaverSettings.this.timeoutPref.setSummary(getString(R.string.idle_timout_info).replace("$TIMEOUT$",
                    PlaybackHelper.formatSeconds(SureVideoSettings.getInstance().getIdleTimeout())));
            ScreenSaverSettings.this.schedulePref.setSummary(R.string.scheduleScreenSaverSummary);
        } else {
            acPowerPref.setSummary(R.string.enablescreenSaver);
            ScreenSaverSettings.this.timeoutPref.setEnabled(false);
            ScreenSaverSettings.this.timeoutPref.setSummary(R.string.enablescreenSaver);
            ScreenSaverSettings.this.schedulePref.setSummary(R.string.enablescreenSaver);
        }

        // A daily alarm at the stored start time exists only while both the screen saver and its
        // schedule are on; in every other case it is cancelled.
        if (enabled && SureVideoSettings.getInstance().isScheduleScreenSaverEnabled()) {
            int startTime = SureVideoSettings.getInstance().getScreensaverStart();
            PlaybackHelper.scheduleDailyAlarm(ScreenSaverSettings.this, startTime / 100, startTime % 100);
        } else {
            PlaybackHelper.cancelScreenOffAlarm(ScreenSaverSettings.this);
        }
        PlaybackHelper.applyStartupState(getApplicationContext(), SureVideoSettings.getInstance().isEnableScreenSaverOnAndroidTV());
        PlaybackHelper.checkSystemTimeout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returns from the write-settings screen started by the enable listener.
        if (requestCode == 101) {
            if (PermissionUtils.canWriteSettings(this)) {
                // On Q and later, write-settings alone is not enough, so the user is sent on to
                // the overlay screen; the return skips the state change until that result arrives
                // as overlayRequestCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtils.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, overlayRequestCode);
                    Toast.makeText(this, R.string.permission_draw_over_apps, Toast.LENGTH_LONG).show();
                    return;
                } else
                    applyScreenSaverEnabled(true);
                // Re-syncs the schedule checkbox with the stored value after the screen saver has
                // been switched on.
                schedulePref.setChecked(SureVideoSettings.getInstance().isScheduleScreenSaverEnabled());
            } else
                applyScreenSaverEnabled(false);
        } else if (requestCode == overlayRequestCode) {
            // Coming back from the overlay screen, the screen saver is enabled only if the
            // permission was granted, otherwise it is explicitly turned off.
            if (PermissionUtils.canDrawOverlays(this)) {
                applyScreenSaverEnabled(true);
                schedulePref.setChecked(SureVideoSettings.getInstance().isScheduleScreenSaverEnabled());
            } else
                applyScreenSaverEnabled(false);
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The second flag is true when the device is activated or prevent-suspend is set; what the
        // flags do is decided by AppHelper.
        AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(),
                SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
		
		// Preferences must be inflated from XML before any findPreference call below, since each
		// lookup depends on these keys existing.
		addPreferencesFromResource(R.xml.screensaversettings);
		this.setTitle(R.string.screensaverSettings_title);
		AppHelper.setToolbarTitleAndIcon(toolbar,
				getResources().getString(R.string.screensaverSettings_title),
				R.mipmap.ic_launcher, true);

		preferenceScreen = getPreferenceScreen();
		getResources();
		enableScreenPref = (CheckBoxPreference) findPreference("enable_screen");
		playModePref = preferenceScreen.findPreference("screenSaverMode");
		// In kiosk or prevent-suspend mode the checkbox is locked and its summary names the mode
		// that must be turned off first.
		if(!SureVideoSettings.getInstance().isKioskMode() && !SureVideoSettings.getInstance().isPreventSuspend()) {  //disabled in kiosk or prevent suspend mode
			enableScreenPref.setEnabled(true);
			// Below Android M no runtime permission is needed, so the stored value is shown; from
			// M on it is shown only when write-settings (or, on Q+, overlay) is granted, else the
			// box reads unchecked.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || 
					PermissionUtils.canWriteSettings(this) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && PermissionUtils.canDrawOverlays(this))) {
	    		enableScreenPref.setChecked(SureVideoSettings.getInstance().isScreenSaverEnabled());
			}
			else {
				enableScreenPref.setChecked(false);
			}
		}
		else {
			enableScreenPref.setEnabled(false);
			if(SureVideoSettings.getInstance().isKioskMode())
				enableScreenPref.setSummary(R.string.disableKioskMode);
			else
				enableScreenPref.setSummary(R.string.disablePreventSuspendMode);
		}
		
		// Returning true even while redirecting to a permission screen lets the checkbox flip at
		// once; refreshScreenSaverState in onResume unchecks it again if write permission was not
		// granted.
		enableScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference p, Object newValue) {
				boolean enabled = Boolean.parseBoolean(newValue.toString());
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    		if (!PermissionUtils.canWriteSettings(ScreenSaverSettings.this)) {
					    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					    intent.setData(Uri.parse("package:" + getPackageName()));
					    startActivityForResult(intent, 101);
					    Toast.makeText(ScreenSaverSettings.this, R.string.please_allow_modify_system_setting, Toast.LENGTH_SHORT).show();
		    			return true;
		    		}
		    		else if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionUtils.canDrawOverlays(ScreenSaverSettings.this)) {
					    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					    intent.setData(Uri.parse("package:" + getPackageName()));
					    startActivityForResult(intent, overlayRequestCode);
					    Toast.makeText(ScreenSaverSettings.this, R.string.permission_draw_over_apps, Toast.LENGTH_SHORT).show();
		    			return true;
		    		}
		    	}
		    	
		    	applyScreenSaverEnabled(enabled);
		    	return true;
			}
		});
		
		// Play mode can only be changed while the screen saver is on; applyScreenSaverEnabled
		// keeps this in step later.
		playModePref.setEnabled(SureVideoSettings.getInstance().isScreenSaverEnabled());
		updatePlayModeSummary();
		// Clicking opens the play-mode dialog with id 162; returning false leaves default click
		// handling in place.
		playModePref.setOnPreferenceClickListener(preference -> onPlayModeClick(preference));
		
		goHomeOnDismissPref = (CheckBoxPreference) preferenceScreen.findPreference("go_to_home_screen_on_dismiss");
		goHomeOnDismissPref.setChecked(SureVideoSettings.getInstance().isGoToHomeOnScreensaverDismissSet());
		goHomeOnDismissPref.setOnPreferenceChangeListener((preference, value) -> onGoHomeChanged(preference, value));

		acPowerPref = (CheckBoxPreference) preferenceScreen.findPreference("enable_screen_saver_ac_power");
		acPowerPref.setChecked(SureVideoSettings.getInstance().isRunScreensaverOnAcPowerSet());
		acPowerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference p, Object newValue) {
				boolean enabled = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setRunScreensaverOnAcPower(enabled);
				return true;
			}
		});

		muteScreenSaverPref = (CheckBoxPreference) preferenceScreen.findPreference("cbMuteScreenSaver");
		muteScreenSaverPref.setChecked(SureVideoSettings.getInstance().isMuteScreenSaver());
		muteScreenSaverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference p, Object newValue) {
				boolean enabled = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setMuteScreenSaver(enabled);
				return true;
			}
		});

		timeoutPref = (Preference) findPreference("timeout");
		if(SureVideoSettings.getInstance().isScreenSaverEnabled()) {
			timeoutPref.setEnabled(true);
		}
		else {
			timeoutPref.setEnabled(false);
		}
        // Uses the checkbox state, which onCreate set from permissions and the stored flag,
        // instead of the stored flag alone.
        if (!enableScreenPref.isChecked()) {
        	acPowerPref.setSummary(R.string.enablescreenSaver);
        	timeoutPref.setSummary(R.string.enablescreenSaver);
        }
        else {
    		timeoutPref.setSummary(getString(R.string.idle_timout_info).replace("$TIMEOUT$",
    				PlaybackHelper.formatSeconds(SureVideoSettings.getInstance().getIdleTimeout())));
        }
		timeoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				// Id 25 makes onCreateDialog build the idle-timeout dialog.
				showDialog(25);
				return false;
			}
		});
		
		schedulePref = (CheckBoxPreference) preferenceScreen.findPreference("cbScheduleScreenSaver");
		schedulePref.setChecked(SureVideoSettings.getInstance().isScheduleScreenSaverEnabled());
		// Turning the schedule off removes both the weekly and the daily alarms; turning it on
		// re-runs describeScheduledDays, which schedules the weekly alarms again.
		schedulePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference p, Object newValue) {
				boolean enabled = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setScheduleScreenSaverEnabled(enabled);

				if(enabled == false) {
					clearScheduledDays();
					PlaybackHelper.cancelScreenOffAlarm(ScreenSaverSettings.this);
					startTimePref.setSummary(R.string.enableScheduleScreenSaver);
					endTimePref.setSummary(R.string.enableScheduleScreenSaver);
					daysOfWeekPref.setSummary(R.string.enableScheduleScreenSaver);
				}
				else {
					// %04d pads the HHMM value to four digits, so 930 shows as "0930".
					startTimePref.setSummary("Start at " + String.format("%04d", SureVideoSettings.getInstance().getScreensaverStart()) + " hours");
					endTimePref.setSummary("End at " + String.format("%04d", SureVideoSettings.getInstance().getScreensaverEnd()) + " hours");
					daysOfWeekPref.setSummary(describeScheduledDays());
				}
				return true;
			}
		});
		
		// startTimePref, endTimePref and daysOfWeekPref are looked up after the schedule listener
		// is attached, but that listener only runs on a later user change, by which time they are
		// set.
		startTimePref = (Preference) preferenceScreen.findPreference("screensaverStart");
		startTimePref.setSummary("Start at " + String.format("%04d", SureVideoSettings.getInstance().getScreensaverStart()) + " hours");
		startTimePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				// Id 74 opens the start-time picker and id 75 the end-time picker.
				showDialog(74);
				return false;
			}
		});
		
		endTimePref = (Preference) preferenceScreen.findPreference("screensaverEnd");
		endTimePref.setSummary("End at " + String.format("%04d", SureVideoSettings.getInstance().getScreensaverEnd()) + " hours");
		endTimePref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				showDialog(75);
				return false;
			}
		});
		
		daysOfWeekPref = (Preference) preferenceScreen.findPreference("daysofweek");
		// This call also schedules weekly alarms for the selected days, even when the schedule is
		// off; onResume cancels them afterwards in that case.
		daysOfWeekPref.setSummary(describeScheduledDays());
		daysOfWeekPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				// The day choice is saved by the other activity; onResume refreshes this summary
				// when the user returns.
				Intent intent = new Intent(ScreenSaverSettings.this, SelectDaysForScreenSaver.class);
				startActivity(intent);
				return false;
			}
		});
		// These checks run after all summaries were set above, so the prompts to enable a parent
		// setting override them.
		if (!enableScreenPref.isChecked()) {
        	schedulePref.setSummary(R.string.enablescreenSaver);
		}
		if(!schedulePref.isChecked()) {
			startTimePref.setSummary(R.string.enableScheduleScreenSaver);
			endTimePref.setSummary(R.string.enableScheduleScreenSaver);
			daysOfWeekPref.setSummary(R.string.enableScheduleScreenSaver);
		}

		donePref = (Preference) preferenceScreen.findPreference("done");
		donePref.setIcon(R.drawable.done);
		donePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				// Reports modeMain as the result to the caller before closing the screen.
				ScreenSaverSettings.this.setResult(PreferenceActivityWithToolbar.modeMain);
				ScreenSaverSettings.this.onBackPressed();
				return true;
			}
		});
	}
	
	/**
	 * Builds a 12-hour TimePickerDialog for the start or end time, splitting the stored HHMM value
	 * into hours and minutes.
	 */
	private final TimePickerDialog createTimePickerDialog(final boolean isStartTime) {
		SureVideoSettings prefs = SureVideoSettings.getInstance();	
		int hrs=0, min=0;
		if(isStartTime) {
			hrs = prefs.getScreensaverStart()/100;
			min = prefs.getScreensaverStart()%100;
		}
		else {
			hrs = prefs.getScreensaverEnd()/100;
			min = prefs.getScreensaverEnd()%100;
		}
		
		final TimePickerDialog dialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						if(isStartTime) {
							// The picked time is joined back into HHMM: 9:05 is stored as 905.
							SureVideoSettings.getInstance().setScreensaverStart(hourOfDay * 100 + minute);
							// Only a new start time moves the daily alarm, and only while the
							// screen saver and the schedule are both on; the end time is just
							// stored.
							if (SureVideoSettings.getInstance().isScreenSaverEnabled() && SureVideoSettings.getInstance().isScheduleScreenSaverEnabled())
								PlaybackHelper.scheduleDailyAlarm(ScreenSaverSettings.this, hourOfDay, minute);
						}
						else
							SureVideoSettings.getInstance().setScreensaverEnd(hourOfDay * 100 + minute);
					}
		},hrs,min,false);

		// showDialog reuses the dialog built on the first call, so the picker is reset to the
		// stored time each time it is shown instead of keeping a stale value.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				int t = 0;
				if(isStartTime)
					t = SureVideoSettings.getInstance().getScreensaverStart();
				else
					t = SureVideoSettings.getInstance().getScreensaverEnd();
				dialog.updateTime(t/100, t%100);
			}
		});
		
		// Refreshes both summaries on every dismiss, whether or not a time was set.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				startTimePref.setSummary("Start at " + String.format("%04d", SureVideoSettings.getInstance().getScreensaverStart()) + " hours");
				endTimePref.setSummary("End at " + String.format("%04d", SureVideoSettings.getInstance().getScreensaverEnd()) + " hours");
			}
		});
		return dialog;
	}

	/**
	 * Builds the idle-timeout dialog: a number field plus a seconds/minutes unit choice, with OK
	 * and Cancel buttons.
	 */
	private final Dialog createIdleTimeoutDialog() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater factory = LayoutInflater.from(this);
		final View view = factory.inflate(R.layout.idle_timeout, null);
		((TextView) view.findViewById(R.id.text_timeout))
				.setText(R.string.timeout);
		((TextView) view.findViewById(R.id.timeout_info))
				.setText(R.string.timeout_info);
		final EditText timeEdit = (EditText) view
				.findViewById(R.id.idleTimeoutValue);
		// The digit key listener accepts only digits, so the text can be parsed with
		// Integer.parseInt below.
		timeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		timeEdit.setKeyListener(DigitsKeyListener.getInstance());
		timeEdit.setSelectAllOnFocus(true);
		view.findViewById(R.id.btnTimeoutOk).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public synchronized void onClick(View v) {
						RadioGroup unitSelectorGroup = (RadioGroup) view
								.findViewById(R.id.unitSelector);
						String value = ((EditText) view
								.findViewById(R.id.idleTimeoutValue))
								.getText().toString();
						// Stays 0 for blank text, for no unit selected, or when parsing fails, and
						// 0 is then rejected below.
						int timeout = 0;
						if (!AppHelper.isBlankString(value)) {
							try {
								switch (unitSelectorGroup
										.getCheckedRadioButtonId()) {
								case R.id.radio_seconds:
									timeout = Integer.parseInt(value);
									break;
								case R.id.radio_minutes:
									// Minutes are converted to seconds: "2" with minutes checked
									// gives 120.
									timeout = Integer.parseInt(value) * 60;
									break;
								case -1:
									Logger2.logWarning("unitSelector : Nothing selected");
								}
							} catch (NumberFormatException ignored) {
								 // Text too long for an int throws here and falls back to the
								 // rejected value 0.
								 timeout=0;
							}
						}
						// Anything under 10 seconds is refused with a toast and the dialog stays
						// open so the user can correct it.
						if (timeout > 9) {
							PlaybackHelper.setScreenTimeout(timeout);
							timeoutPref
									.setSummary(getString(
											R.string.idle_timout_info)
											.replace(
													"$TIMEOUT$",
													PlaybackHelper.formatSeconds(SureVideoSettings.getInstance().getIdleTimeout())));

							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.invalid, Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
		view.findViewById(R.id.btnTimeoutCancel).setOnClickListener(
				new View.OnClickListener() {
					public final synchronized void onClick(View v) {
						// Cancel stores nothing; it only runs the system-timeout check before
						// closing.
						PlaybackHelper.checkSystemTimeout();
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: each id is built once on first showDialog and then reused, which is why
		// several dialogs re-read settings in their show listeners.
		switch (id) {
		case 25:
			final Dialog timeoutDialog = createIdleTimeoutDialog();
			timeoutDialog.setCancelable(false); // closed only through its buttons
			final RadioGroup unitGroup = (RadioGroup)timeoutDialog.findViewById(R.id.unitSelector);
			final EditText valueEdit = (EditText)timeoutDialog.findViewById(R.id.idleTimeoutValue);
			// The show listener is attached only when both views are found in the dialog.
			if (unitGroup != null && valueEdit != null) {
				timeoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					public void onShow(DialogInterface dialog1) {
						int timeout = SureVideoSettings.getInstance().getIdleTimeout();
						// Whole minutes of at least 60 seconds are shown in minutes, all else in
						// seconds: 120 shows as 2 minutes, 90 shows as 90 seconds.
						if ((timeout % 60) != 0 || timeout < 60) {
							unitGroup.check(R.id.radio_seconds);
							valueEdit.setText(String.valueOf(timeout));
						} else {
							unitGroup.check(R.id.radio_minutes);
							valueEdit.setText(String.valueOf(timeout / 60));
						}
					}
				});
			}
			return timeoutDialog;
		case 74:
			return createTimePickerDialog(true);
		case 75:
			return createTimePickerDialog(false);
		case 162:
			// The builder's result is cached like the other managed dialogs, so its radio group
			// keeps its state between showings.
			return createPlayModeDialog().create();
		default:
			return super.onCreateDialog(id);

		}
	}
	/**
	 * Builds the play-mode dialog with the radio matching the stored mode pre-selected; Cancel and
	 * OK are the only ways out, since it is not cancelable.
	 */
	private AlertDialog.Builder createPlayModeDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);

		final View view = factory.inflate(
				R.layout.configue_screensavermode_dialog, null);

		final RadioGroup radios = (RadioGroup) view
				.findViewById(R.id.ssModeGroup);

		selectPlayModeRadio(radios);

		alert.setView(view);
		alert.setCancelable(false);
		alert.setNegativeButton(R.string.cancel, (dlg, which) -> onPlayModeDialogCancel(radios, dlg, which));
		alert.setPositiveButton(R.string.ok, (dlg, which) -> onPlayModeDialogOk(radios, dlg, which));
		return alert;
	}

	/**
	 * Resets the radios to the stored mode so the next showing of the reused dialog does not show
	 * the discarded choice.
	 */
	private void onPlayModeDialogCancel(final RadioGroup radios, DialogInterface dlg, int which) {
		selectPlayModeRadio(radios);
		dlg.dismiss();
	}

	/**
	 * Maps the checked radio to a mode code and the play-only-once flag; any radio other than the
	 * first two falls through to the once-and-wake mode.
	 */
	private void onPlayModeDialogOk(RadioGroup radios, DialogInterface dlg, int which) {
		int id = radios.getCheckedRadioButtonId();
		if (R.id.rad_playMedia == id) {
			SureVideoSettings.getInstance().setEnableScreenSavePlayOnlyOnce(false);
			SureVideoSettings.getInstance().setScreensaverMode(LicenseManager.PlayMode.PLAY_MEDIA_IN_LOOP.code);
		} else if (R.id.rad_playMediaOnce == id) {
			SureVideoSettings.getInstance().setScreensaverMode(LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code);
			SureVideoSettings.getInstance().setEnableScreenSavePlayOnlyOnce(true);
			// Only the play-once mode also writes this extra "remain" value.
			SureVideoSettings.getInstance().setPlayMediaOnlyOnce("remain");
		} else {
			SureVideoSettings.getInstance().setScreensaverMode(LicenseManager.PlayMode.PLAY_MEDIA_ONCE_WAKE.code);
			SureVideoSettings.getInstance().setEnableScreenSavePlayOnlyOnce(true);
		}
		updatePlayModeSummary();
		dlg.dismiss();
	}

	private boolean onPlayModeClick(Preference p) {
		showDialog(162);
		return false;
	}

	/**
	 * Static because it touches only the settings singleton; stores the new value and accepts the
	 * change.
	 */
	private static boolean onGoHomeChanged(Preference p, Object value) {
		boolean enabled = Boolean.parseBoolean(value.toString());
		SureVideoSettings.getInstance().setGoToHomeOnScreensaverDismiss(enabled);
		return true;
	}

	private void selectPlayModeRadio(RadioGroup radios) {
		int code = SureVideoSettings.getInstance().getScreensaverMode();
		// Any stored code that is neither loop nor play-once selects the once-and-wake radio, the
		// same fallback as onPlayModeDialogOk and updatePlayModeSummary.
		int checkId = (code == LicenseManager.PlayMode.PLAY_MEDIA_IN_LOOP.code) ? R.id.rad_playMedia
				: (code == LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code) ? R.id.rad_playMediaOnce
				: R.id.rad_playMediaOnceLoop;
		radios.check(checkId);
	}

	private void updatePlayModeSummary() {
		if (SureVideoSettings.getInstance().getScreensaverMode() == LicenseManager.PlayMode.PLAY_MEDIA_IN_LOOP.code) {
			playModePref.setSummary(R.string.play_media_in_loop);
		} else if (SureVideoSettings.getInstance().getScreensaverMode() == LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code)
			playModePref.setSummary(R.string.play_media_only_once);
		else {
			playModePref.setSummary(R.string.play_media_only_once_and_wake_up);
		}
	}

	/**
	 * Without write permission the checkbox is forced off whatever is stored, undoing the early
	 * check from the enable listener when the user declined permission.
	 */
	private void refreshScreenSaverState() {
		if(!PermissionUtils.canWriteSettings(this)) {
			enableScreenPref.setChecked(false);
			timeoutPref.setEnabled(false);
			enableScreenPref.setSummary(R.string.enable_screensaver_summary);
		}
		else {
			timeoutPref.setEnabled(SureVideoSettings.getInstance().isScreenSaverEnabled());
			enableScreenPref.setChecked(SureVideoSettings.getInstance().isScreenSaverEnabled());
       	}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the day summary, which re-arms weekly alarms for the selected days, picking up
		// changes made in the day-selection activity.
		daysOfWeekPref.setSummary(describeScheduledDays());
		// Must follow the call above: if the screen saver or schedule is off, the alarms it just
		// scheduled are cancelled again.
		if (!SureVideoSettings.getInstance().isScreenSaverEnabled() || !SureVideoSettings.getInstance().isScheduleScreenSaverEnabled())
			clearScheduledDays();
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
        /*re-check the state of Enable Screen Saver pref*/
		refreshScreenSaverState();
	}
}
