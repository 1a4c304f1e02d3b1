/*
 * Provides a driver-safety settings screen. It binds preferences loaded from an XML resource to
 * values in ImportExportSettings.settingsStore: onCreate reads each stored value into its
 * preference, and change listeners write user edits back. Speed thresholds for three alert paths
 * (email, profile and overlay) are edited in one shared input-dialog layout, built in
 * onCreateDialog and opened with showDialog ids 3, 4 and 5, while other ids show error or info
 * alerts. Picking a profile file goes through a file dialog, and refreshProfileState keeps the
 * profile checkbox, the overlay checkbox and the interval summary in step with the stored profile
 * path. Subclasses supply applyDriverSafetyMode, and onResume rebuilds the threshold and delay
 * summaries whenever the screen returns.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.ViewIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StyleIds;
import app.ids.XmlIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.AppPreferences.DistanceUnit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract because the action taken when the master toggle flips is left to applyDriverSafetyMode;
 * every preference on the screen is wired here.
 */
public abstract class DriverSafetySettings extends PreferenceActivityWithToolbar {
	private CheckBoxPreference driverSafetyCheckBox;
	/**
	 * Package-private and cached in onCreate so that onNewIntent and onResume can pass it to the
	 * scroll helper.
	 */
	PreferenceScreen preferenceScreen;
	private CheckBoxPreference emailAlertCheckBox;
	private EditTextPreference emailPreference;
	private CheckBoxPreference profileCheckBox;
	private EditTextPreference locationUpdateIntervalPreference;
	/**
	 * A plain Preference rather than an EditTextPreference: a click opens a custom dialog instead
	 * of the framework's text editor.
	 */
	private Preference thresholdPreference;
	private Preference profileThresholdPreference;
	private EditTextPreference profileDelayPreference;
	private CheckBoxPreference overlayCheckBox;
	private CheckBoxPreference backgroundAppCheckBox;
	private Preference overlayThresholdPreference;

	/**
	 * The master toggle's listener calls this with 1 when driver safety is switched on and with 2
	 * when it is switched off, after the new state has been stored.
	 */
	public abstract void applyDriverSafetyMode(int mode) ;

	/**
	 * Builds the email threshold editor from the shared input layout, prefilled with the stored
	 * threshold and with the cursor placed at the end. onCreateDialog returns it for id 3 and
	 * attaches a show listener that selects the matching unit radio button.
	 */
	private Dialog createSpeedThresholdDialog(){
		final Dialog dialog = new Dialog(this, StyleIds.dialogTheme);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.inputDialog, null);
		TextView title = (TextView) view.findViewById(ViewIds.dialogTitle);
		title.setText(getString(ResourceIds.emailThresholdTitle));

		final RadioGroup unitGroup = (RadioGroup) view.findViewById(ViewIds.unitRadioGroup);
		Button ok = (Button) view.findViewById(ViewIds.okButton);
		Button cancel = (Button) view.findViewById(ViewIds.cancelButton);
		final EditText editUpdateSpeed = (EditText)view.findViewById(ViewIds.valueEdit);

		editUpdateSpeed.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyThreshold()));
		editUpdateSpeed.setSelection(editUpdateSpeed.getText().length());

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The unit is stored before the number is parsed, so a rejected number still
				// changes the unit. Any checked button other than Km, including no selection,
				// counts as miles.
				int selectedId = unitGroup.getCheckedRadioButtonId();
				if(selectedId == ViewIds.kmRadioButton) {
					ImportExportSettings.settingsStore.setDriverSafetyThresholdUnitForEmail(DistanceUnit.Km);
				} else {
					ImportExportSettings.settingsStore.setDriverSafetyThresholdUnitForEmail(DistanceUnit.Miles);
				}
				try {
					int updateSpeed = Integer.parseInt(editUpdateSpeed.getText().toString());
					// The accepted range is 10 to 1000 inclusive. Entering 5 or 1001, or
					// non-numeric text such as abc (caught below), shows dialog 1 and leaves the
					// stored threshold unchanged; entering 80 stores 80.
					if (updateSpeed < 10 || updateSpeed > 1000) {
						showDialog(1);
					} else {
						if(updateSpeed != ImportExportSettings.settingsStore.getDriverSafetyThreshold()) {
							settingsChanged = false;
						}
						ImportExportSettings.settingsStore.setDriverSafetyThreshold(updateSpeed);
					}
				} catch (NumberFormatException e) {
					showDialog(1);
					Logger2.logError(e);
				}

				ImportExportSettings.settingsStore.setDriverSafetyThreshold(ImportExportSettings.settingsStore.getDriverSafetyThreshold());
				// The summary is rebuilt from the store rather than from the typed text. After a
				// rejected entry it therefore still shows the old value: the prefix, the stored
				// number, the unit name and /hr.
				thresholdPreference.setSummary(
						getString(ResourceIds.thresholdPrefix) +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThreshold() +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForEmail().toString() + "/hr"
						);
				// Resetting the field to the stored value matters because showDialog reuses the
				// dialog built for this id; without the reset, the next opening would show the
				// last typed text, even a rejected one.
				editUpdateSpeed.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyThreshold()));
				editUpdateSpeed.setSelection(editUpdateSpeed.getText().length());
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Works like the email threshold dialog but reads and writes the overlay threshold and unit,
	 * and serves id 5. An accepted value here does not touch settingsChanged.
	 */
	private Dialog createOverlayThresholdDialog(){
		final Dialog dialog = new Dialog(this, StyleIds.dialogTheme);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.inputDialog, null);
		TextView title = (TextView) view.findViewById(ViewIds.dialogTitle);
		title.setText(getString(ResourceIds.overlayThresholdTitle));

		final RadioGroup unitGroup = (RadioGroup) view.findViewById(ViewIds.unitRadioGroup);
		Button ok = (Button) view.findViewById(ViewIds.okButton);
		Button cancel = (Button) view.findViewById(ViewIds.cancelButton);
		final EditText editUpdateSpeed = (EditText)view.findViewById(ViewIds.valueEdit);

		editUpdateSpeed.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyThresholdForOverlay()));
		editUpdateSpeed.setSelection(editUpdateSpeed.getText().length());

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int selectedId = unitGroup.getCheckedRadioButtonId();
				if(selectedId == ViewIds.kmRadioButton) {
					ImportExportSettings.settingsStore.setDriverSafetyThresholdUnitForOverlay(DistanceUnit.Km);
				} else {
					ImportExportSettings.settingsStore.setDriverSafetyThresholdUnitForOverlay(DistanceUnit.Miles);
				}
				try {
					int updateSpeed = Integer.parseInt(editUpdateSpeed.getText().toString());
					// Uses the same 10 to 1000 inclusive range. Out-of-range or unparsable input
					// shows dialog 1 and keeps the stored overlay threshold.
					if (updateSpeed < 10 || updateSpeed > 1000)
						showDialog(1);
					else
						ImportExportSettings.settingsStore.setDriverSafetyThresholdForOverlay(updateSpeed);

				} catch (NumberFormatException e) {
					showDialog(1);
					Logger2.logError(e);
				}

				ImportExportSettings.settingsStore.setDriverSafetyThresholdForOverlay(ImportExportSettings.settingsStore.getDriverSafetyThresholdForOverlay());
				// onResume does not rebuild this row, so this handler is what updates its summary
				// after an edit.
				overlayThresholdPreference.setSummary(
						getString(ResourceIds.thresholdPrefix) +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdForOverlay() +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForOverlay().toString() + "/hr"
						);
				editUpdateSpeed.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyThresholdForOverlay()));
				editUpdateSpeed.setSelection(editUpdateSpeed.getText().length());
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Serves id 4 and mirrors the email threshold dialog, but reads and writes the profile
	 * threshold and its unit.
	 */
	private Dialog createProfileThresholdDialog(){
		final Dialog dialog = new Dialog(this, StyleIds.dialogTheme);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(LayoutIds.inputDialog, null);
		TextView title = (TextView) view.findViewById(ViewIds.dialogTitle);
		title.setText(getString(ResourceIds.profileThresholdTitle));

		final RadioGroup unitGroup = (RadioGroup) view.findViewById(ViewIds.unitRadioGroup);
		Button ok = (Button) view.findViewById(ViewIds.okButton);
		Button cancel = (Button) view.findViewById(ViewIds.cancelButton);
		final EditText editUpdateSpeed = (EditText)view.findViewById(ViewIds.valueEdit);

		editUpdateSpeed.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile()));
		editUpdateSpeed.setSelection(editUpdateSpeed.getText().length());

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int selectedId = unitGroup.getCheckedRadioButtonId();
				if(selectedId == ViewIds.kmRadioButton) {
					ImportExportSettings.settingsStore.setDriverSafetyThresholdUnitForProfile(DistanceUnit.Km);
				} else {
					ImportExportSettings.settingsStore.setDriverSafetyThresholdUnitForProfile(DistanceUnit.Miles);
				}
				try {
					int updateSpeed = Integer.parseInt(editUpdateSpeed.getText().toString());
					// Uses the same inclusive range: 250 is stored, while 9 shows dialog 1 and the
					// stored profile threshold stays.
					if (updateSpeed < 10 || updateSpeed > 1000) {
						showDialog(1);
					} else {
						if(updateSpeed != ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile()) {
							settingsChanged = false;
						}
						ImportExportSettings.settingsStore.setDriverSafetyThresholdForProfile(updateSpeed);
					}
				} catch (NumberFormatException e) {
					showDialog(1);
					Logger2.logError(e);
				}

				ImportExportSettings.settingsStore.setDriverSafetyThresholdForProfile(ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile());
				// Built from the store, so the summary shows whichever value survived validation.
				profileThresholdPreference.setSummary(
						getString(ResourceIds.thresholdPrefix) +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile() +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForProfile().toString() + "/hr"
						);
				editUpdateSpeed.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile()));
				editUpdateSpeed.setSelection(editUpdateSpeed.getText().length());
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		return dialog;
	}

	private boolean isValidEmail(String email) {
		boolean isValid = false;
		String expression ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence   inputStr = email;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Opens the file dialog from AppHelper.createFileDialog so the user can pick a profile file.
	 * The dialog is seeded with the stored profile path and store flags, and this method runs when
	 * the profile checkbox is ticked.
	 */
	private void showEmailDialog() {
		AlertDialog fileDialog = AppHelper.createFileDialog(
				DriverSafetySettings.this,
				ImportExportSettings.settingsStore.getDriverSafetyProfileSettings(),
				ImportExportSettings.settingsStore.isWifiEnabled(),
				ImportExportSettings.settingsStore.isActivated(), 
				false, 
				new DialogInterface.OnClickListener() {
					@Override
					public synchronized void onClick(DialogInterface dialog, int which) {
						// The chosen path is read from the dialog's standard edit field. Blank
						// text leaves the stored path untouched, and refreshProfileState below
						// then brings the checkbox back in line with the store.
						EditText et = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
						String text = et.getText().toString();
						if (!AppHelper.isBlankString(text)) {
							ImportExportSettings.settingsStore.setDriverSafetyProfileSettings(text);

							// Make sure the chosen profile file has driver safety switched on
							String fileContent = AppHelper.readFileContent(text, false);
							String searchString = "<EnableDriveSafety>false</EnableDriveSafety>";
							// Only the exact tag text with lowercase false is matched. When it is
							// found, String.replace changes every occurrence and the file is
							// rewritten; otherwise the file is left as is.
							if (fileContent.indexOf(searchString) != -1) {
								fileContent = fileContent.replace(searchString, "<EnableDriveSafety>true</EnableDriveSafety>");
								AppHelper.writeTextFile(text, fileContent);
							}
						}
						refreshProfileState();
					}
				}, false);
		// Refreshing on dismiss as well covers closing the picker without choosing anything. The
		// change listener's true return has already ticked the checkbox, and this refresh unticks
		// it when no path is stored.
		fileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshProfileState();
			}
		});
		fileDialog.setTitle(ResourceIds.profileFileTitle);
		ImportExportSettings.applyStorageAvailability(
				fileDialog,
				DriverSafetySettings.this);
		fileDialog.show();
	}

	/**
	 * Sets the profile checkbox from the stored profile path. With a path, the box is ticked, its
	 * summary shows the path and the overlay checkbox is disabled; with an empty path, the reverse
	 * holds, so a profile and the overlay option exclude each other on screen. It also reloads the
	 * location interval text and summary, and does nothing while profileCheckBox is null.
	 */
	public void refreshProfileState() {
		if (profileCheckBox != null) {
			if (AppHelper.isEmptyString(ImportExportSettings.settingsStore.getDriverSafetyProfileSettings())) {
				profileCheckBox.setChecked(false);
				profileCheckBox.setSummary(ResourceIds.noProfileSummary);
				overlayCheckBox.setEnabled(true);
				overlayCheckBox.setSummary(ResourceIds.overlayAvailableSummary);
			} else {
				profileCheckBox.setChecked(true);
				profileCheckBox.setSummary(
						getString(ResourceIds.profilePrefix) + ImportExportSettings.settingsStore.getDriverSafetyProfileSettings());
				overlayCheckBox.setEnabled(false);
				overlayCheckBox.setSummary(ResourceIds.overlayUnavailableSummary);
			}
			locationUpdateIntervalPreference.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval()));
			locationUpdateIntervalPreference.setSummary(
					getString(ResourceIds.locationIntervalPrefix) + " " +
							ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval() + " " +
							getString(ResourceIds.secondsLabel));
		}
	}

	/**
	 * Shows the stored email address after a label, or a no-email message when the stored value is
	 * empty. onCreate calls it, and so does the email listener after a valid address is saved.
	 */
	public void updateEmailSummary() {
		if (AppHelper.isEmptyString(ImportExportSettings.settingsStore.getDriverSafetyEmail())) {
			emailPreference.setSummary(ResourceIds.noEmailSummary);
		} else {
			emailPreference.setSummary(
					getString(ResourceIds.emailLabel) + ": " +
							ImportExportSettings.settingsStore.getDriverSafetyEmail());
		}
	}

	/**
	 * Handles only request code 2 with RESULT_OK: the path of the returned data URI becomes the
	 * profile path and the checkbox is refreshed. A null Intent returns early.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (data == null) {
			return;
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			ImportExportSettings.settingsStore.setDriverSafetyProfileSettings(data.getData().getPath());
			refreshProfileState();
		}
	}

	/**
	 * Static, so one value is shared by every instance of this class and by any other code that
	 * reads it. Listeners here set it to false when certain driver-safety values change.
	 */
	public static boolean settingsChanged;

	/**
	 * Looks up each preference by key, loads its state from the store and attaches its listener.
	 * The whole body sits in one try block, so any failure, such as a key missing from the XML or
	 * a preference of another type than its cast, is logged and the remaining setup is skipped.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {

		try
		{
			super.onCreate(savedInstanceState);
			// The toolbar title and icon are set only when the store's class is in a package whose
			// name contains a fixed substring.
			boolean isSurelock = (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock"));
			if(isSurelock){
				AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.driverSafetyTitle), DrawableIds.toolbarIcon, false);
			}
			// Must run before any findPreference call, because it fills the screen those lookups
			// search.
			addPreferencesFromResource(XmlIds.settings);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			driverSafetyCheckBox = (CheckBoxPreference)getPreferenceScreen().findPreference("enableDriverSafety");

			preferenceScreen = getPreferenceScreen();
			driverSafetyCheckBox.setChecked(ImportExportSettings.settingsStore.isEnableDriveSafety());

			emailAlertCheckBox = (CheckBoxPreference)preferenceScreen.findPreference("enableEmailAlert");

			thresholdPreference = (Preference)preferenceScreen.findPreference("driverSafetyThreshold");

			emailPreference = (EditTextPreference)preferenceScreen.findPreference("Email_for_driverSafetyMode");

			emailAlertCheckBox.setChecked(ImportExportSettings.settingsStore.isEnableEmailAlertForDriverSafety());

			profileCheckBox = (CheckBoxPreference) preferenceScreen.findPreference("enableDriversafetyProfile");

			profileThresholdPreference = (Preference)preferenceScreen.findPreference("driverSafetyThresholdForProfile");

			locationUpdateIntervalPreference = (EditTextPreference) preferenceScreen.findPreference("driverSafetyLocationUpdateInterval");

			overlayCheckBox = (CheckBoxPreference)preferenceScreen.findPreference("enableDriversafetyOverlay");

			overlayCheckBox.setChecked(ImportExportSettings.settingsStore.isEnableDriverSafetyOverlay());
			
			backgroundAppCheckBox = (CheckBoxPreference)preferenceScreen.findPreference("allowBackgroundappActive");
			backgroundAppCheckBox.setChecked(ImportExportSettings.settingsStore.isAllowBackgroundRunningApp());
			
			overlayThresholdPreference = (Preference)preferenceScreen.findPreference("driverSafetyThresholdForOverlay");

			profileDelayPreference = (EditTextPreference)preferenceScreen.findPreference("driverSafetyProfileDelay");

			driverSafetyCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					boolean selection =
							Boolean.parseBoolean(newValue.toString());
					// When the feature is first turned on, the store may not yet hold the profile
					// threshold key, so it is seeded with 10, the lowest value the threshold
					// dialogs accept.
					if(selection && !ImportExportSettings.settingsStore.hasSharedPreference("DriverSafetyThresholdForProfile")) {
						ImportExportSettings.settingsStore.setDriverSafetyThresholdForProfile(10);
					}
					// The new state is stored first, then the dependent rows follow it. The email
					// address row needs both this toggle and the email alert flag to be on.
					ImportExportSettings.settingsStore.setEnableDriveSafety(selection);
					thresholdPreference.setEnabled(selection);
					profileThresholdPreference.setEnabled(selection);
					emailAlertCheckBox.setEnabled(selection);
					emailPreference.setEnabled(
							selection && ImportExportSettings.settingsStore.isEnableEmailAlertForDriverSafety());
					settingsChanged = false;

					// On enable, mode 1 is applied, a toast appears and both threshold rows show
					// the stored value and unit. On disable, mode 2 is applied and both rows show
					// the disabled message.
					if (selection) {
						applyDriverSafetyMode(1);
						Toast.makeText(getApplicationContext(),ResourceIds.driverSafetyEnabledToast,(int)Toast.LENGTH_LONG).show();
						thresholdPreference.setSummary(
								getString(ResourceIds.thresholdPrefix) +
								" " +
								ImportExportSettings.settingsStore.getDriverSafetyThreshold() +
								" " +
								ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForEmail().toString() + "/hr"
								);
						profileThresholdPreference.setSummary(
								getString(ResourceIds.thresholdPrefix) +
								" " +
								ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile() +
								" " +
								ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForProfile().toString() + "/hr"
								);
					} else {
						applyDriverSafetyMode(2);
						thresholdPreference.setSummary(ResourceIds.driverSafetyDisabledSummary);
						profileThresholdPreference.setSummary(ResourceIds.driverSafetyDisabledSummary);
					}
					// Returning true lets the checkbox take the new checked state.
					return true;
				}
			});

			// The profile row may be absent from the XML, so it is wired only when found.
			if (profileCheckBox != null) {
				refreshProfileState();
				profileCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean selection = Boolean.parseBoolean(newValue
								.toString());
						// Ticking opens the file picker. Unticking clears the stored path to an
						// empty string, which refreshProfileState reads as no profile, and that
						// re-enables the overlay option.
						if (selection) {
							showEmailDialog();
						} else {
							ImportExportSettings.settingsStore.setDriverSafetyProfileSettings("");
							refreshProfileState();
						}
						return true;
					}
				});
			}

			thresholdPreference.setEnabled(ImportExportSettings.settingsStore.isEnableDriveSafety());
			emailAlertCheckBox.setEnabled(ImportExportSettings.settingsStore.isEnableDriveSafety());
			// Opens the email threshold dialog with id 3. Returning false leaves the default click
			// handling in place.
			thresholdPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(final Preference preference) {
					showDialog(3);
					return false;
				}
			});

			profileThresholdPreference.setEnabled(ImportExportSettings.settingsStore.isEnableDriveSafety());
			// Id 4 opens the profile threshold dialog.
			profileThresholdPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(final Preference preference) {
					showDialog(4);
					return false;
				}
			});

			profileDelayPreference.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyProfileDelay()));
			// Unparsable text is logged and the stored delay is kept; any parsed integer,
			// including zero or a negative one, is stored as given. The summary shows the delay in
			// seconds when it is above 0 (15 gives the prefix, 15 and the seconds label) and a
			// no-delay message otherwise. Returning false stops the preference from saving the raw
			// text; the text is reset from the store instead.
			profileDelayPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					int delay = 0;
					try {
						delay = Integer.parseInt(newValue.toString());
						ImportExportSettings.settingsStore.setDriverSafetyProfileDelay(delay);
					} catch (NumberFormatException e) {
						Logger2.logError(e);
					}
					profileDelayPreference.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyProfileDelay()));
					if (ImportExportSettings.settingsStore.getDriverSafetyProfileDelay() > 0) {
						profileDelayPreference.setSummary(
								getString(ResourceIds.profileDelayPrefix)
								+ " " + ImportExportSettings.settingsStore.getDriverSafetyProfileDelay()
								+ " " + getString(ResourceIds.secondsLabel));
					} else {
						profileDelayPreference.setSummary(
								getString(ResourceIds.noProfileDelaySummary));
					}
					return false;
				}
			});


			// The interval row may be missing from the XML, so it is set up only when present.
			if(locationUpdateIntervalPreference!=null) {
				locationUpdateIntervalPreference.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval()));
				locationUpdateIntervalPreference.setSummary(
						getString(ResourceIds.locationIntervalPrefix) + " " +
								ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval() + " " +
								getString(ResourceIds.secondsLabel));
				locationUpdateIntervalPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						try {
							int updateInterval = Integer.parseInt(newValue.toString());
							// The accepted range is 5 to 90 seconds inclusive. 30 is stored, while
							// 4, 120 or non-numeric input shows dialog 2 and the stored interval
							// stays.
							if (updateInterval < 5 || updateInterval > 90) {
								locationUpdateIntervalPreference.setText(""+ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval());
								showDialog(2);
							} else {
								if (updateInterval != ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval()) {
									settingsChanged = false;
								}
								ImportExportSettings.settingsStore.setDriverSafetyLocationUpdateInterval(updateInterval);
							}
						} catch (NumberFormatException e) {
							showDialog(2);
							Logger2.logError(e);
						}
						// After either branch the summary and text are reset from the store, and
						// false is returned so the preference never saves the raw entry itself.
						locationUpdateIntervalPreference.setSummary(
								getString(ResourceIds.locationIntervalPrefix) + " " +
										ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval() + " " +
										getString(ResourceIds.secondsLabel));
						locationUpdateIntervalPreference.setText(String.valueOf(ImportExportSettings.settingsStore.getDriverSafetyLocationUpdateInterval()));
						return false;
					}
				});
			}

			// Stores the email alert flag and enables the address row from the new value alone;
			// returning true lets the checkbox update.
			emailAlertCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					boolean selection = Boolean.parseBoolean(newValue.toString());
					ImportExportSettings.settingsStore.setEnableEmailAlertForDriverSafety(selection);
					emailPreference.setEnabled(selection);
					settingsChanged = false;
					return true;
				}
			});

			emailPreference.setEnabled(ImportExportSettings.settingsStore.isEnableEmailAlertForDriverSafety() && ImportExportSettings.settingsStore.isEnableDriveSafety());
			updateEmailSummary();
			emailPreference.setText(ImportExportSettings.settingsStore.getDriverSafetyEmail());
			// An address that fails isValidEmail brings up an alert whose OK button only closes
			// it. A valid address is stored and the summary is redrawn.
			emailPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,Object newValue) {
					String email = newValue.toString();

					try {
						if (!isValidEmail(email)) {
							new AlertDialog.Builder(DriverSafetySettings.this)
							.setTitle(ResourceIds.invalidEmailTitle)
							.setMessage(ResourceIds.invalidEmailMessage)
							.setNegativeButton(ResourceIds.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
						} else {
							ImportExportSettings.settingsStore.setDriverSafetyEmail(email);
							updateEmailSummary();
						}
					} catch (Exception e) {
						Logger2.logError(e);
					}
					
					// The field is reset to the stored address in every case and false is
					// returned, so an invalid entry is neither kept in the field nor saved by the
					// preference.
					ImportExportSettings.settingsStore.setDriverSafetyEmail(ImportExportSettings.settingsStore.getDriverSafetyEmail());
					emailPreference.setText(ImportExportSettings.settingsStore.getDriverSafetyEmail());

					return false;
				}
			});

			// The overlay option starts enabled only when no profile path is stored, the same rule
			// refreshProfileState applies.
			overlayCheckBox.setEnabled(AppHelper.isEmptyString(ImportExportSettings.settingsStore.getDriverSafetyProfileSettings()));
			overlayCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					// The background-app row is enabled only while the overlay is on, and its
					// summary changes with that state.
					boolean enableOverlay = Boolean.parseBoolean(newValue.toString());
					ImportExportSettings.settingsStore.setEnableDriverSafetyOverlay(enableOverlay);
					if(enableOverlay) {
						backgroundAppCheckBox.setEnabled(true);
						backgroundAppCheckBox.setSummary(ResourceIds.backgroundAppEnabledSummary);
					} else {
						backgroundAppCheckBox.setEnabled(false);
						backgroundAppCheckBox.setSummary(ResourceIds.backgroundAppDisabledSummary);					
					}
					return true;
				}
			});

			// The background-app row's starting state follows the stored profile path, not the
			// overlay flag.
			backgroundAppCheckBox.setEnabled(AppHelper.isEmptyString(ImportExportSettings.settingsStore.getDriverSafetyProfileSettings()));
			backgroundAppCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The flag is stored before the permission check. If overlays cannot be drawn
					// and the user is enabling the option, a non-cancelable alert appears whose OK
					// button unticks the checkbox.
					boolean allowRunning = Boolean.parseBoolean(newValue.toString());
					ImportExportSettings.settingsStore.setAllowBackgroundRunningApp(allowRunning);
					
					if(!AppHelper.canDrawOverlays(ImportExportSettings.settingsStore.getAppContext()) && allowRunning) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DriverSafetySettings.this);
						builder.setMessage(ResourceIds.overlayPermissionMessage)
						       .setCancelable(false)
						       .setPositiveButton(ResourceIds.ok, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   backgroundAppCheckBox.setChecked(false);
						                dialog.dismiss();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}
					return true;
				}
			});
			// The overlay threshold summary is set once here, because onResume does not rebuild
			// this row.
			overlayThresholdPreference.setSummary(
					getString(ResourceIds.thresholdPrefix) + " " +
					ImportExportSettings.settingsStore.getDriverSafetyThresholdForOverlay() + " " +
					ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForOverlay().toString() + "/hr");

			overlayThresholdPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				public boolean onPreferenceClick(final Preference preference) {
					// Id 5 opens the overlay threshold dialog.
					showDialog(5);
					return false;
				}
			});
			// This extra row is built in code, not from the XML. A click closes the
			// MainSearchActivity instance when one exists and then goes back.
			Preference surePreference = new SurePreference(getApplicationContext(), getResources().getDrawable(DrawableIds.surePreferenceIcon));
			surePreference.setTitle(ResourceIds.surePreferenceTitle);
			surePreference.setSummary(ResourceIds.surePreferenceSummary);
			surePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (MainSearchActivity.instance != null) {
						MainSearchActivity.instance.closeActivity();
					}
					onBackPressed();
					return false;
				}
			});
			// The row is added to the screen only when the store's package name contains neither
			// of two fixed substrings.
			if(!ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock") && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox")) {
			preferenceScreen.addPreference(surePreference);
			}
		}
		catch (Exception exception) {
			Logger2.logError(exception);
		}
	}

	/**
	 * Maps dialog ids to dialogs: 2 is the invalid-interval alert, 3, 4 and 5 are the email,
	 * profile and overlay threshold editors, 6 is an info alert, and every other id, including the
	 * 1 used for rejected thresholds, gets the invalid-threshold alert. Through showDialog, the
	 * activity keeps the dialog built for each id and reuses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == 2) {
			return new AlertDialog.Builder(this)
			.setNegativeButton(ResourceIds.ok, null)
			.setMessage(ResourceIds.invalidIntervalMessage)
			.setTitle(ResourceIds.alertTitle)
			.create();
		} else if(id == 3) {
			final Dialog dlg = this.createSpeedThresholdDialog();
			final RadioGroup unitGroup =
					(RadioGroup) dlg.findViewById(ViewIds.unitRadioGroup);

			// The show listener runs on every display, so the radio buttons always match the
			// stored unit even though the dialog object is reused. A stored unit whose name is not
			// Km, in any letter case, selects miles.
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if(ImportExportSettings.settingsStore.
							getDriverSafetyThresholdUnitForEmail().
							toString().equalsIgnoreCase("Km")) {
						unitGroup.check(ViewIds.kmRadioButton);
					} else {
						unitGroup.check(ViewIds.milesRadioButton);
					}
				}
			});
			return dlg;
		} else if(id == 4) {
			final Dialog dlg = this.createProfileThresholdDialog();
			final RadioGroup unitGroup =
					(RadioGroup) dlg.findViewById(ViewIds.unitRadioGroup);

			// Same unit sync as for id 3, using the profile unit.
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if(ImportExportSettings.settingsStore.
							getDriverSafetyThresholdUnitForProfile().
							toString().equalsIgnoreCase("Km")) {
						unitGroup.check(ViewIds.kmRadioButton);
					} else {
						unitGroup.check(ViewIds.milesRadioButton);
					}
				}
			});
			return dlg;
		} else if(id == 5) {
			final Dialog dlg = this.createOverlayThresholdDialog();
			final RadioGroup unitGroup =
					(RadioGroup) dlg.findViewById(ViewIds.unitRadioGroup);

			// Same unit sync, using the overlay unit.
			dlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if(ImportExportSettings.settingsStore.
							getDriverSafetyThresholdUnitForOverlay().
							toString().equalsIgnoreCase("Km")) {
						unitGroup.check(ViewIds.kmRadioButton);
					} else {
						unitGroup.check(ViewIds.milesRadioButton);
					}
				}
			});
			return dlg;
		} else if(id  == 6) {
			return new AlertDialog.Builder(this)
			.setNegativeButton(ResourceIds.ok, null)
			.setMessage(ResourceIds.infoMessage)
			.setTitle(ResourceIds.alertTitle)
			.create();
		} else {
			return new AlertDialog.Builder(this)
			.setNegativeButton(ResourceIds.ok, null)
			.setMessage(ResourceIds.invalidThresholdMessage)
			.setTitle(ResourceIds.alertTitle)
			.create();
		}
	}

	/**
	 * When a new intent arrives for this running activity, the list scrolls to the preference that
	 * the intent names.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, intent);
	}
	/**
	 * Rebuilds the email and profile threshold rows from the store each time the screen returns.
	 * With driver safety on, both rows are enabled and show value and unit; with it off, both are
	 * disabled and show the disabled message. The profile delay summary follows the same
	 * above-zero rule as its change listener, and any error is logged rather than thrown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
		try {
			if (ImportExportSettings.settingsStore.isEnableDriveSafety()) {
				thresholdPreference.setSummary(
						getString(ResourceIds.thresholdPrefix) +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThreshold() +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForEmail().toString() + "/hr"
						);
				thresholdPreference.setEnabled(true);
				profileThresholdPreference.setSummary(
						getString(ResourceIds.thresholdPrefix) +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdForProfile() +
						" " +
						ImportExportSettings.settingsStore.getDriverSafetyThresholdUnitForProfile().toString() + "/hr"
						);
				profileThresholdPreference.setEnabled(true);
			} else {
				thresholdPreference.setEnabled(false);
				thresholdPreference.setSummary(ResourceIds.driverSafetyDisabledSummary);
				profileThresholdPreference.setSummary(ResourceIds.driverSafetyDisabledSummary);
				profileThresholdPreference.setEnabled(false);
			}
			if (ImportExportSettings.settingsStore.getDriverSafetyProfileDelay() > 0) {
				profileDelayPreference.setSummary(
						getString(ResourceIds.profileDelayPrefix)
						+ " " + ImportExportSettings.settingsStore.getDriverSafetyProfileDelay()
						+ " " + getString(ResourceIds.secondsLabel));
			} else {
				profileDelayPreference.setSummary(
						getString(ResourceIds.noProfileDelaySummary));
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
}
