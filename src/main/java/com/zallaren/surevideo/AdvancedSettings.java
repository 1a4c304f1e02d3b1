/*
 * Shows and edits the app's advanced settings: video caching and its cache size, clearing the
 * cache, how often cached playback is re-verified, a custom home screen, a Google Docs toggle and
 * a file storage path. onCreate inflates the preference XML, looks each preference up by key,
 * fills its checked state and summary from the SureVideoSettings singleton, and attaches listeners
 * that write changes back there. Turning on caching or the custom home screen first goes through a
 * storage permission check, whose outcome arrives either in a callback or in onActivityResult
 * under request code 1002 or 333. Dialogs are managed through showDialog ids 46 and 91, built in
 * onCreateDialog. The preference fields are assigned in onCreate and are used by the listeners,
 * the summary helpers and the result handler.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.permission.BuildFlags;
import app.permission.StoragePaths;
import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

import java.io.File;

public class AdvancedSettings extends PreferenceActivityWithToolbar {
	private CheckBoxPreference videoCachingPreference;
	private CheckBoxPreference disableCachedVerificationPreference;
	private CheckBoxPreference customHomePagePreference;
	private CheckBoxPreference googleDocsPreference;

	private Preference donePreference;
	private EditTextPreference cacheSizePreference;
	private EditTextPreference fileStoragePathPreference;
	private Preference clearCachePreference;
	private Preference verificationFrequencyPreference;

	PreferenceScreen preferenceScreen;
	/**
	 * Request code for the custom home screen permission dialog. onActivityResult reads it as
	 * this.requestCode because its parameter of the same name shadows the field.
	 */
	private final int requestCode = 333;

	/**
	 * Runs on the worker thread started by the Clear Cache click. It deletes each entry listed
	 * directly in the video cache directory and does nothing when the directory is missing.
	 */
	private void deleteCacheFiles() {
		File cacheFolder = new File(StoragePaths.getVideoCacheDir());
		if (cacheFolder.exists()) {
			for (File file : cacheFolder.listFiles()) {
				file.delete();

			}
		}

	}

	/**
	 * Static, so the last accepted or seeded home page path outlives this activity instance for
	 * the rest of the process. It seeds the dialog's field and is the text refilled on OK.
	 */
	private static String customHomePage;

	private void showCustomHomeDialog() {
		// When the build flag asks for it and nothing was remembered, the dialog starts from the
		// storage root path instead of empty.
		if (BuildFlags.defaultHomeFromStorage && AppHelper.isBlankString(customHomePage))
			customHomePage = AppHelper.getRootStoragePath();

		AlertDialog dialog = AppHelper.createWallpaperDialog(this, customHomePage,
				SureVideoSettings.getInstance().isWifiEnabled(), false, false, new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText edit = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
						String newHome = edit.getText().toString();
						// With no saved path, a blank entry gets the remembered path put back into
						// the field. newHome was read above, so the value checked below stays
						// blank.
						if (AppHelper.isBlankString(SureVideoSettings.getInstance().getCustomHomePagePath()))
							if (!AppHelper.isBlankString(customHomePage) && AppHelper.isBlankString(newHome))
								edit.setText(customHomePage);

						// A blank value, an http URL or a valid image file is accepted and saved,
						// and a blank value clears the custom page. Anything else leaves the saved
						// path unchanged and shows a toast.
						if (AppHelper.isBlankString(newHome) || AppHelper.isHttpUrl(newHome)
								|| AppHelper.isValidImageFile(newHome)) {
							SureVideoSettings.getInstance().setCustomHomePagePath(newHome);
							customHomePage = newHome;
						} else

							Toast.makeText(AdvancedSettings.this, R.string.invalid_image, Toast.LENGTH_SHORT).show();
						// The checkbox and summary follow whether a path is now saved, not the
						// user's click, so a rejected entry with no earlier path ends up
						// unchecked.
						customHomePagePreference.setChecked(
								!AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomHomePagePath()));

						if (!AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomHomePagePath())) {
							customHomePagePreference.setSummary(SureVideoSettings.getInstance().getCustomHomePagePath());
						} else {
							customHomePagePreference.setSummary(R.string.enablecustomHomePage_summary);
						}

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling unchecks the preference and leaves the saved path as it was.
						customHomePagePreference.setChecked(false);
					}
				});

		dialog.setTitle("Custom Home Screen");
		dialog.show();

	}

	/**
	 * Stores the flag, makes sure the cache directory exists (mkdir creates only its last level),
	 * raises MainActivity.cacheSettingsChanged, and rewrites the four dependent summaries: live
	 * figures when on, the enable-caching hint when off.
	 */
	private void setVideoCaching(boolean isOn) {

		SureVideoSettings.getInstance().setEnableVideoCaching(isOn);
		File cacheFolder = new File(StoragePaths.getVideoCacheDir());

		if (!cacheFolder.exists())
			cacheFolder.mkdir();

		MainActivity.cacheSettingsChanged = true;

		if (isOn) {
			// Bytes are shown as whole MB, so a max of 209715200 bytes reads "Cache Size :200 MB".
			cacheSizePreference.setSummary("Cache Size :"
					+ SureVideoSettings.getInstance().getMaxCacheSize() / (1024 * 1024) + " MB");
			clearCachePreference
					.setSummary("Available Cache Memory : " + getAvailableCacheMemory() + " MB");
			updateIntervalSummary();
			disableCachedVerificationPreference.setSummary(R.string.disableCachedVerificationInfo);
		} else {
			cacheSizePreference.setSummary(R.string.enableVideoCachingSummary);
			clearCachePreference.setSummary(R.string.enableVideoCachingSummary);
			disableCachedVerificationPreference.setSummary(R.string.enableVideoCachingSummary);
			verificationFrequencyPreference.setSummary(R.string.enableVideoCachingSummary);
		}

	}

	/**
	 * Builds dialog 91 for onCreateDialog from a number field and an hours/days radio group. The
	 * stored frequency is in hours, and a value entered in days is multiplied by 24.
	 */
	private Dialog createVerificationFrequencyDialog() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);

		final View view = LayoutInflater.from(this).inflate(R.layout.verification_frequency, null);
		TextView textFrequency = (TextView) view.findViewById(R.id.text_frequency);
		textFrequency.setText(R.string.cachedVerificationFrequency);
		final TextView frequencyInfo = (TextView) view.findViewById(R.id.frequency_info);
		frequencyInfo.setText(R.string.cachedVerificationFrequencyInfo);

		EditText frequencyValue = (EditText) view.findViewById(R.id.frequencyValue);
		frequencyValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// DigitsKeyListener.getInstance() accepts only the digits 0-9, so no sign or decimal point
		// reaches parseInt despite the decimal input flag.
		frequencyValue.setKeyListener(DigitsKeyListener.getInstance());
		frequencyValue.setSelectAllOnFocus(true);

		RadioGroup unitSelector = (RadioGroup) view.findViewById(R.id.unitSelector);
		unitSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the helper text changes with the unit; the number in the field is not
				// converted.
				switch (checkedId) {
				case R.id.radio_hours:
					frequencyInfo.setText(R.string.cachedVerificationFrequencyInfo);
					break;
				case R.id.radio_days:
					frequencyInfo.setText(R.string.cachedVerificationFrequencyInfo1);
					break;
				}

			}
		});

		view.findViewById(R.id.btnFrequencyOk).setOnClickListener(new View.OnClickListener() {

			@Override
			public synchronized void onClick(View v) {
				RadioGroup unitSelector = (RadioGroup) view.findViewById(R.id.unitSelector);
				EditText frequencyValue = (EditText) view.findViewById(R.id.frequencyValue);

				// The -1 stays when the field is blank or no unit is checked, which fails both
				// tests below and gives the invalid toast.
				int frequencyHours = -1;
				boolean hoursSelected = false;

				String unitValue = frequencyValue.getText().toString();
				if (!AppHelper.isBlankString(unitValue)) {
					try {
						switch (unitSelector.getCheckedRadioButtonId()) {
						case -1:
							Logger2.logWarning("unitSelector : " + "Nothing selected");
							break;
						case R.id.radio_hours:
							frequencyHours = Integer.parseInt(unitValue);
							hoursSelected = true;
							break;
						case R.id.radio_days:
							frequencyHours = Integer.parseInt(unitValue) * 24;
							break;
						}
					} catch (NumberFormatException e) {
						// A number too large for int lands here. hoursSelected is still false at
						// that point, so 0 is rejected below.
						frequencyHours = 0;
					}
				}
				// hours must be below 24, days must give a positive interval
				if ((hoursSelected && frequencyHours >= 0 && frequencyHours < 24)
						|| (!hoursSelected && frequencyHours > 0)) {
					// Accepted examples: hours 0 to 23 are stored as is, and 3 days is stored as
					// 72 hours. 24 with hours is rejected, as is 0 days. On any rejection the
					// dialog stays open.
					SureVideoSettings.getInstance().setVerificationFrequency(frequencyHours);
					PlaybackHelper.verificationRequired = true;
					updateIntervalSummary();
					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), R.string.invalid, Toast.LENGTH_SHORT).show();
				}
			}
		});

		view.findViewById(R.id.btnFrequencyCancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public final synchronized void onClick(View v) {
				// Cancel calls PlaybackHelper.checkSystemTimeout and closes without saving.
				PlaybackHelper.checkSystemTimeout();
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Max cache size minus the current storage directory size, in whole MB and floored at 0. A 100
	 * MB max with 30 MB used gives 70; with 120 MB used it gives 0. Any exception is logged and 0
	 * is returned.
	 */
	private long getAvailableCacheMemory() {
		long size = 0;
		try {
			size = (SureVideoSettings.getInstance().getMaxCacheSize() - PlaybackHelper.getStorageDirectorySize())
					/ (1024 * 1024);
			if (size < 0)
				size = 0;
		} catch (Exception e) {
			Logger2.logError(e);

		}

		return size;
	}

	/**
	 * The stored frequency is in hours. Below 24 it is shown in hours; otherwise it is divided by
	 * 24 with truncation. 1 gives "Interval : 1 Hr", 5 gives "5 Hrs", 24 and 47 both give "1 Day",
	 * 50 gives "2 Days", and 0 shows "0 Hr".
	 */
	public void updateIntervalSummary() {
		long interval = SureVideoSettings.getInstance().getVerificationFrequency();
		String unit;
		if (interval < 24) {
			if (interval > 1) {// more than one hr
				unit = " Hrs";
			} else {
				unit = " Hr";
			}
		} else {
			if (interval >= 48) {
				unit = " Days";
			} else {
				unit = " Day";
			}
			interval = interval / 24;
		}
		verificationFrequencyPreference.setSummary("Interval : " + interval + unit);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 1002 is the code passed to the video caching permission dialog. On return with storage
		// granted, caching is switched on; without the permission nothing changes.
		if (requestCode == 1002) {
			// video caching
			if (PermissionUtils.hasStoragePermission(this)) {
				videoCachingPreference.setChecked(true);
				setVideoCaching(videoCachingPreference.isChecked());
			}
		} else if (requestCode == this.requestCode) {
			// customized home page
			if (PermissionUtils.hasStoragePermission(this)) { // permission to write files
				showCustomHomeDialog();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(R.string.Advance_Settings_title);
		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.Advance_Settings_title),
				R.mipmap.ic_launcher, true);

		boolean isKeepScreenOnConfigured = (SureVideoSettings.getInstance().isWifiEnabled());
		boolean preventScreenFromDimming = SureVideoSettings.getInstance().isActivated()
				|| SureVideoSettings.getInstance().isPreventSuspend();
		AppHelper.applyWindowFlags(this, isKeepScreenOnConfigured, preventScreenFromDimming, true);

		// Every findPreference lookup below depends on this inflation having happened first.
		addPreferencesFromResource(R.xml.advance_settings);
		preferenceScreen = getPreferenceScreen();

		getResources();

		// video caching
		videoCachingPreference = (CheckBoxPreference) preferenceScreen.findPreference("enableVideoCaching");
		// Without storage permission, a stored "on" is switched off in the settings so the saved
		// flag matches the screen. With permission, the checkbox mirrors the stored flag.
		if (!PermissionUtils.hasStoragePermission(this)) {
			// If storage permission is not there, disable video caching
			if (SureVideoSettings.getInstance().isEnableVideoCaching()) {
				SureVideoSettings.getInstance().setEnableVideoCaching(false);
				videoCachingPreference.setChecked(SureVideoSettings.getInstance().isEnableVideoCaching());
			}
		} else {
			videoCachingPreference.setChecked(SureVideoSettings.getInstance().isEnableVideoCaching());
		}
		videoCachingPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the checkbox's proposed state, and the returned value lets the
				// framework keep or drop the change. The permission callback also sets the
				// checkbox itself, so the box is updated even if the callback runs after this
				// method returns.
				final boolean videoCachingOn = Boolean.parseBoolean(newValue.toString());
				boolean videoCachingResult[] = new boolean[1];
				// A runtime permission is only sought when turning caching on with a target SDK of
				// 23 or more. Otherwise the change is applied directly and accepted.
				if (PermissionUtils2.getTargetSdkVersion(AdvancedSettings.this) >= 23 && videoCachingOn) {
					// If storage was asked for before, is still missing and is permanently denied,
					// a dialog is shown that can lead to onActivityResult with 1002. Its cancel
					// action leaves the result false.
					if (AppPreferences.anyFlagSet(RunTimePermissionActivity.STORAGE_PERMISSIONS)
							&& !PermissionUtils.hasStoragePermission(AdvancedSettings.this) && PermissionUtils
									.isPermanentlyDenied(AdvancedSettings.this, RunTimePermissionActivity.STORAGE_PERMISSIONS)) {
						PermissionUtils.showPermissionDialog(AdvancedSettings.this,
								RunTimePermissionActivity.STORAGE_PERMISSIONS, 1002, null,
								() -> videoCachingResult[0] = false);
					} else if (!PermissionUtils.hasStoragePermission(AdvancedSettings.this)) {
						// When storage is not granted yet, it is requested. Success enables
						// caching; refusal stores caching off.
						PermissionUtils.startPermissionCheck(AdvancedSettings.this,
								RunTimePermissionActivity.STORAGE_PERMISSIONS,
								result -> {
									if (result) {
										setVideoCaching(true);
									} else
										SureVideoSettings.getInstance().setEnableVideoCaching(false);
									videoCachingPreference.setChecked(result);
									videoCachingResult[0] = result;
								});
					} else {
						setVideoCaching(true);
						videoCachingResult[0] = true;
					}

				} else {
					setVideoCaching(videoCachingOn);
					videoCachingResult[0] = true;
				}
				return videoCachingResult[0];
			}
		});

		// Custom home page
		customHomePagePreference = (CheckBoxPreference) preferenceScreen.findPreference("cbEnableCustomHomePage");

		// The custom home checkbox shows a saved path only while storage permission is held.
		// Without it the box is unchecked, but the saved path is kept.
		if (PermissionUtils.hasStoragePermission(this)) {
			customHomePagePreference
					.setChecked(!AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomHomePagePath()));
		} else if (!AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomHomePagePath())) {
			// Without storage permission, uncheck the custom home page
			customHomePagePreference.setChecked(false);
		}
		if (!AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomHomePagePath())) {

			customHomePagePreference.setSummary(SureVideoSettings.getInstance().getCustomHomePagePath());
		} else {
			customHomePagePreference.setSummary(R.string.enablecustomHomePage_summary);
		}
		customHomePagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// This local boolean hides the static customHomePage string inside the listener.
				final boolean customHomePage = Boolean.parseBoolean(newValue.toString());
				boolean customHomePageResult[] = new boolean[1];
				if (customHomePage) {
					// This permission path matches the caching listener but uses request code 333,
					// and it opens the home screen dialog once storage is available.
					if (BuildFlags.requireStoragePermission) {
						if (AppPreferences.anyFlagSet(RunTimePermissionActivity.STORAGE_PERMISSIONS)
								&& !PermissionUtils.hasStoragePermission(AdvancedSettings.this) && PermissionUtils
										.isPermanentlyDenied(AdvancedSettings.this, RunTimePermissionActivity.STORAGE_PERMISSIONS)) {
							PermissionUtils.showPermissionDialog(AdvancedSettings.this,
									RunTimePermissionActivity.STORAGE_PERMISSIONS, requestCode, null,
									() -> customHomePageResult[0] = false);
						} else if (!PermissionUtils.hasStoragePermission(AdvancedSettings.this)) {
							PermissionUtils.startPermissionCheck(AdvancedSettings.this,
									RunTimePermissionActivity.STORAGE_PERMISSIONS,
									result -> {
										if (result) {
											showCustomHomeDialog();
										}
										customHomePagePreference.setChecked(result);
										customHomePageResult[0] = result;
									});
						} else {
							showCustomHomeDialog();
							customHomePageResult[0] = true;
						}
					} else {

						showCustomHomeDialog();
						customHomePageResult[0] = true;
					}
				} else

				{
					// Unchecking clears the saved path and restores the default summary.
					customHomePagePreference.setSummary(R.string.enablecustomHomePage_summary);
					SureVideoSettings.getInstance().setCustomHomePagePath(null);
				}
				// The box is first set from whether a path is saved. The returned value then
				// decides whether the framework applies the click.
				customHomePagePreference
						.setChecked(!AppHelper.isEmptyString(SureVideoSettings.getInstance().getCustomHomePagePath()));

				return customHomePageResult[0];

			}
		});

		// Set Max Cache Size
		cacheSizePreference = (EditTextPreference) preferenceScreen.findPreference("setCacheSize");
		// The dependency on the caching checkbox makes the framework disable this item while that
		// box is unchecked. The same holds for the three items made dependent below.
		cacheSizePreference.setDependency("enableVideoCaching");

		cacheSizePreference.setSummary("Cache Size :" + SureVideoSettings.getInstance().getMaxCacheSize() / (1024 * 1024)
				+ " MB");

		// The edit field and summary show megabytes, while the setting is kept in bytes.
		cacheSizePreference.setText("" + SureVideoSettings.getInstance().getMaxCacheSize() / (1024 * 1024));
		cacheSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					// Input is in MB: "512" stores 536870912 bytes and shows "Cache Size :512 MB".
					// Non-numeric input throws, and dialog 46 reports it.
					long cacheSize = Long.parseLong(newValue.toString());
					SureVideoSettings.getInstance().setMaxCacheSize(cacheSize * (1024 * 1024));
					cacheSizePreference
							.setText("" + SureVideoSettings.getInstance().getMaxCacheSize() / (1024 * 1024));
					cacheSizePreference.setSummary("Cache Size :"
							+ SureVideoSettings.getInstance().getMaxCacheSize() / (1024 * 1024) + " MB");
					clearCachePreference.setSummary("Available Cache Memory : " + getAvailableCacheMemory() + " MB");

				} catch (Exception e) {
					showDialog(46); // invalid value
					Logger2.logError(e);
				}

				// Returning false stops the framework from persisting the raw text. The field was
				// already set from the stored value.
				return false;
			}

		});

		// Clear Cache
		clearCachePreference = preferenceScreen.findPreference("clearCache");
		clearCachePreference.setDependency("enableVideoCaching");
		clearCachePreference.setSummary("Available Cache Memory : " + getAvailableCacheMemory() + " MB");

		clearCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The size is read before deletion starts, so the toast reports what is about to
				// be removed. The summary then shows the whole max as available while the worker
				// thread deletes.
				long cache = PlaybackHelper.getStorageDirectorySize();

				Toast.makeText(
						AdvancedSettings.this,
						"" + (cache != 0 ? "Cleared cache of "
								+ PlaybackHelper.getStorageDirectorySize() / (1024 * 1024) + " MB" : "No cache to clear"),
						Toast.LENGTH_LONG).show();
				clearCachePreference.setSummary("Available Cache Memory : "
						+ SureVideoSettings.getInstance().getMaxCacheSize() / (1024 * 1024) + " MB");

				new Thread(new Runnable() {

					@Override
					public void run() {
						deleteCacheFiles();

					}
				}).start();

				return false;
			}
		});

		// With caching off, these two summaries show the enable-caching hint in place of the
		// figures set above.
		if (!videoCachingPreference.isChecked()) {
			cacheSizePreference.setSummary(R.string.enableVideoCachingSummary);
			clearCachePreference.setSummary(R.string.enableVideoCachingSummary);
		}

		// Set Verification Frequency
		verificationFrequencyPreference = preferenceScreen.findPreference("setVerificationFrequency");
		verificationFrequencyPreference.setDependency("enableVideoCaching");
		updateIntervalSummary();

		verificationFrequencyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Opens managed dialog 91. onCreateDialog builds it on the first call, and the
				// activity reuses it afterwards.
				showDialog(91);
				return false;
			}
		});

		// disable cached verification
		disableCachedVerificationPreference = (CheckBoxPreference) preferenceScreen
				.findPreference("cbDisableCachedVerification");
		disableCachedVerificationPreference.setDependency("enableVideoCaching");

		disableCachedVerificationPreference
				.setChecked(SureVideoSettings.getInstance().isDisableCashedVerification());

		disableCachedVerificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				final boolean disableCachedVerification = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setDisableCashedVerification(disableCachedVerification);

				// The change is applied to the settings at once, and returning true lets the
				// framework keep the checkbox state.
				return true;
			}
		});
		// enable Google Docs preview
		googleDocsPreference = (CheckBoxPreference) preferenceScreen.findPreference("cbEnableGoogleDocs");
		googleDocsPreference.setChecked(SureVideoSettings.getInstance().isEnableGoogleDoc());
		googleDocsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				final boolean googleDocs = Boolean.parseBoolean(newValue.toString());
				SureVideoSettings.getInstance().setEnableGoogleDoc(googleDocs);
				return true;
			}
		});
		
		
		
		// File storage path
		fileStoragePathPreference = (EditTextPreference) preferenceScreen
				.findPreference("fileStoragePath");
		fileStoragePathPreference.setSummary(SureVideoSettings.getInstance().getFileStoragePath());
		fileStoragePathPreference.setText(SureVideoSettings.getInstance().getFileStoragePath());
		fileStoragePathPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String filePath = newValue.toString();
				// Only a non-blank path that exists is saved. Otherwise a toast explains the
				// problem and the stored path stays.
				if(!AppHelper.isBlankString(filePath)){
					File file = new File(filePath);
					if(file.exists()){
						SureVideoSettings.getInstance().setFileStoragePath(filePath);
					}else{
						Toast.makeText(AdvancedSettings.this, R.string.inavlid_path, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(AdvancedSettings.this, R.string.fileStorageEnumPathWarning, Toast.LENGTH_LONG).show();
				}
				fileStoragePathPreference.setSummary(SureVideoSettings.getInstance().getFileStoragePath());
				fileStoragePathPreference.setText(SureVideoSettings.getInstance().getFileStoragePath());

				// Always returns false: the displayed text and summary are reset from the stored
				// path instead.
				return false;
			}
		});
		
		
		PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("advanceSetting");
		// The file storage path item is taken out of its category, so it is not shown even though
		// its listener is set up.
		preferenceCategory.removePreference(fileStoragePathPreference);

		donePreference = preferenceScreen.findPreference("done");
		donePreference.setIcon(R.drawable.done);
		donePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returns modeMain as the result code, then goes back through the normal back
				// handling.
				AdvancedSettings.this.setResult(modeMain);
				AdvancedSettings.this.onBackPressed();
				return false;
			}
		});

	}

	/**
	 * Called by showDialog for ids 46 and 91; any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Cache size is not valid
		case 46:
			// The message appends the max cache size in bytes, as read when the dialog is built.
			return new AlertDialog.Builder(this).setNegativeButton(R.string.ok, null)
					.setMessage(
							getApplicationContext().getString(R.string.cannotbeEmpty)
									+ " " + SureVideoSettings.getInstance().getMaxCacheSize()).setTitle(R.string.invalid_value)
					.create();
		case 91:
			dialog = createVerificationFrequencyDialog();
			dialog.setCancelable(false);
			// These lookups work because createVerificationFrequencyDialog already set the content
			// view.
			final RadioGroup unitSelector = (RadioGroup) dialog.findViewById(R.id.unitSelector);
			final EditText frequencyValue = (EditText) dialog.findViewById(R.id.frequencyValue);
			if (unitSelector != null && frequencyValue != null) {
				// Because the managed dialog is reused, the fields are refilled from the stored
				// value each time it appears. 5 hours shows "5" with hours checked; 50 hours shows
				// "2" with days checked.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						long interval = SureVideoSettings.getInstance().getVerificationFrequency();

						if (interval < 24) {
							unitSelector.check(R.id.radio_hours);
							frequencyValue.setText(String.valueOf(interval));
						} else {
							interval = interval / 24;
							unitSelector.check(R.id.radio_days);
							frequencyValue.setText(String.valueOf(interval));
						}

					}
				});
			}

			return dialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On each resume, scrolls the list to a preference key carried by the launching intent.
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
	}

}
