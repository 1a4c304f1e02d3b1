/*
 * Settings screen for exporting the app's settings to a file or the cloud, importing them back,
 * resetting them, and setting up automatic and scheduled import. Preference clicks pass storage
 * permission checks and then show managed dialogs by number; dialogs that run work start it in
 * onPrepareDialog on worker threads, which report back through handlers (1 carries a text, 2
 * closes the spinner, 1006 carries an import status). Static fields such as settingsStore,
 * cloudContext, settingsFileName and pendingImportPath are shared with the helper thread and
 * callback classes. Substrings of the settings store's package name decide which preferences exist
 * and which texts appear.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.ids.XmlIds;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.database.DatabaseHelper;
import app.oem.OemSettingsLoader;
import app.permission.BuildFlags;
import app.permission.StoragePaths;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.AutoImportThread;
import app.settings.ImportStatus;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import com.zallaren.apermission.RunTimePermissionActivity;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;

public class ImportExportSettings extends PreferenceActivityWithToolbar {

	/**
	 * Set to true by the reset confirmation's positive button; exportSettingsToFile takes a
	 * parameter of the same name, which shadows this field inside that method.
	 */
	public static boolean overwriteConfirmed;

	/**
	 * Source that SettingsImportThread passes to the cloud import.
	 */
	public static String importFilePath = "";

	/**
	 * Title and message for dialog 788, written by the cloud handlers just before showing it; the
	 * dialog's show listener reads them so a cached dialog shows the latest text.
	 */
	private static String errorDialogTitle;
	private static String errorDialogMessage;

	/**
	 * Points to the Import preference node in the preference hierarchy
	 */
	private static Preference importSettingsPref;

	/**
	 * Shared with the helper classes and worker threads; it must be set before this activity is
	 * created, since onCreate relaunches the app when it is null.
	 */
	public static AppPreferences settingsStore;
	/**
	 * Database helper handed to the auto import thread and used by CloudExportCallback to record
	 * uploaded cloud ids.
	 */
	public static DatabaseHelper cloudContext;

	/**
	 * Default file name joined to the storage base directory or a chosen folder; the export dialog
	 * replaces it when the user enters a name containing a dot, so later default paths use that
	 * name.
	 */
	public static String settingsFileName = "Settings";

	/**
	 * Path picked in the import dialog; the thread started for dialog 1006 reads it and then
	 * clears it, so a blank value means no file is waiting.
	 */
	private static String pendingImportPath = "";

	/**
	 * Spinner created for dialog 1006 and dismissed by resultHandler when an import result
	 * arrives.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Existing file awaiting overwrite confirmation; exportSettingsToFile sets it and
	 * createOverwriteDialog needs it non-null.
	 */
	private File pendingFile;

	private Preference exportSettingsPref;

	private Preference resetSettingsPref;

	private CheckBoxPreference autoImportCheckBox;

	private Preference autoImportSourcePref;

	private EditTextPreference autoImportTimePref;

	private Preference advSettingsPref;
	
	private Preference exportSettingsCloudPref;
	
	private Preference exportSettingsCloudQRPref;
	
	private Preference importSettingsCloudPref;

	private PreferenceScreen preferenceScreen;
	

	/**
	 * Set by the QR export preference so that preparing dialog 1012 starts an upload; cleared once
	 * the upload has started.
	 */
	private boolean showQRAfterExport = false;

	/**
	 * Set in onStart from the "disableimportexport" extra, so onResume keeps auto import as
	 * onStart left it.
	 */
	private boolean importExportDisabled = false;

	/**
	 * Request codes matched in onActivityResult when the permission dialog returns, each tied to
	 * the action the user was attempting.
	 */
	public final int REQUEST_ENABLE_IMPORT_EXPORT = 2000;
	
	public final int REQUEST_IMPORT_PERMISSION = 2002;

	public final int REQUEST_AUTO_IMPORT = 201;

	/**
	 * Receives import outcomes as what 1006 from the local file import thread and from
	 * SettingsImportCallback; built in the constructor.
	 */
	final Handler resultHandler;


	@Override
	public synchronized void finish() {
		AppHelper.unregisterActivity(this);
		super.finish();
	}
	
	/**
	 * Removing first makes the managed dialog rebuild through onCreateDialog, so it starts from
	 * the current default path rather than a cached one.
	 */
	private void showExportDialog() {
		removeDialog(1003);
		showDialog(1003);
	}
	
	/**
	 * Each request code rechecks storage permission and resumes its action: the export and import
	 * dialogs open only when permission is now held, while auto import is switched on or off to
	 * match it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode){
			case REQUEST_ENABLE_IMPORT_EXPORT:
				if(PermissionUtils.hasStoragePermission(ImportExportSettings.this)) {	
					showExportDialog();
				}
				break;
			case REQUEST_AUTO_IMPORT:
				applyAutoImport(PermissionUtils.hasStoragePermission(ImportExportSettings.this));
				break;
			case REQUEST_IMPORT_PERMISSION:
				if(PermissionUtils.hasStoragePermission(ImportExportSettings.this)) {	
					showImportDialog();
				}
				break;
		}
	}

	private void showImportDialog() {
		removeDialog(1002);
		showDialog(1002);
	}

	/**
	 * Builds the auto import source dialog: a file/cloud radio pair, each with a text field and an
	 * icon that picks a value. Source 0 means file and 1 means cloud; the radio listeners keep the
	 * unselected side's field and icon disabled, and BuildFlags.disableFileImport keeps the file
	 * side disabled whichever is chosen.
	 */
	private Dialog createSettingsDialog() {
		final Dialog settingsDialog = new Dialog(this, StyleIds.dialogTheme);
		LayoutInflater li = LayoutInflater.from(this);
		View dialogLayout = li.inflate(LayoutIds.settings_dialog_layout, null);
		final RadioButton fileRB = (RadioButton) dialogLayout.findViewById(ViewIds.fileRB);
		final RadioButton cloudRB = (RadioButton) dialogLayout.findViewById(ViewIds.cloudRB);
		final EditText filePathET = (EditText) dialogLayout.findViewById(ViewIds.filePathET);
		final EditText cloudIdET = (EditText) dialogLayout.findViewById(ViewIds.cloudIdET);
		final ImageView browseFileIV = (ImageView) dialogLayout.findViewById(ViewIds.browseFileIV);
		final ImageView cloudIconIV = (ImageView) dialogLayout.findViewById(ViewIds.cloudIconIV);
		final Button autoImportOKBtn = (Button) dialogLayout.findViewById(ViewIds.autoImportOKBtn);
		final Button autoImportCancelBtn = (Button) dialogLayout.findViewById(ViewIds.autoImportCancelBtn);

		// A stored source other than 0 or 1 leaves the views in their layout defaults.
		switch (settingsStore.getAutoImportSource()) {
		case 0:
			fileRB.setChecked(true);
			cloudRB.setChecked(false);
			cloudIconIV.setEnabled(false);
			cloudIconIV.setImageDrawable(getResources().getDrawable(DrawableIds.cloud_icon_disabled));

			if (BuildFlags.disableFileImport) {
				browseFileIV.setEnabled(false);
				browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_disabled));
			} else {
				browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_enabled));
				browseFileIV.setEnabled(true);
				filePathET.requestFocus();
			}

			break;

		case 1:
			cloudRB.setChecked(true);
			fileRB.setChecked(false);
			browseFileIV.setEnabled(false);
			cloudIconIV.setEnabled(true);
			browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_disabled));
			cloudIconIV.setImageDrawable(getResources().getDrawable(DrawableIds.cloud_icon_enabled));
			cloudIdET.requestFocus();
			break;
		}

		// Checked enables the file side and disables the cloud side, unchecked the reverse; the
		// trailing check keeps the file side off in builds with file import disabled.
		fileRB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cloudIdET.setEnabled(false);
					cloudIconIV.setEnabled(false);
					cloudIconIV.setImageDrawable(getResources().getDrawable(DrawableIds.cloud_icon_disabled));
					filePathET.setEnabled(true);
					browseFileIV.setEnabled(true);
					browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_enabled));
					filePathET.requestFocus();
				} else {
					filePathET.setEnabled(false);
					cloudIdET.setEnabled(true);
					browseFileIV.setEnabled(false);
					cloudIconIV.setEnabled(true);
					browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_disabled));
					cloudIconIV.setImageDrawable(getResources().getDrawable(DrawableIds.cloud_icon_enabled));
					cloudIdET.requestFocus();
				}

				if (BuildFlags.disableFileImport) {
					filePathET.setEnabled(false);
					browseFileIV.setEnabled(false);
					browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_disabled));
				}
			}
		});

		cloudRB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					filePathET.setEnabled(false);
					cloudIdET.setEnabled(true);
					browseFileIV.setEnabled(false);
					cloudIconIV.setEnabled(true);
					browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_disabled));
					cloudIconIV.setImageDrawable(getResources().getDrawable(DrawableIds.cloud_icon_enabled));
					cloudIdET.requestFocus();
				} else {
					filePathET.setEnabled(true);
					cloudIdET.setEnabled(false);
					browseFileIV.setEnabled(true);
					cloudIconIV.setEnabled(false);
					browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_enabled));
					cloudIconIV.setImageDrawable(getResources().getDrawable(DrawableIds.cloud_icon_disabled));
					filePathET.requestFocus();
				}

				if (BuildFlags.disableFileImport) {
					filePathET.setEnabled(false);
					browseFileIV.setEnabled(false);
					browseFileIV.setImageDrawable(getResources().getDrawable(DrawableIds.browse_icon_disabled));
				}
			}
		});

		filePathET.setText(settingsStore.getAutoImportFilePath(settingsFileName));
		cloudIdET.setText(settingsStore.getAutoImportCloudId());

		// The static listener is set before the browser activity starts; a chosen file's absolute
		// path fills the path field, while a directory choice returns false.
		browseFileIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AndroidFileBrowser.setSelectionListener(new AndroidFileBrowser.FileSelectionListener() {
					@Override
					public boolean onFileChosen(File file) {
						filePathET.setText(file.getAbsolutePath());
						return true;
					}

					@Override
					public boolean onDirectoryChosen(File dir, boolean isSelected) {
						return false;
					}
				});
				AndroidFileBrowser.selectDirectoryMode = settingsStore.isWifiEnabled();
				AndroidFileBrowser.selectFileMode = settingsStore.isActivated();
				AndroidFileBrowser.useLargeIcons = false;
				startActivity(new Intent(ImportExportSettings.this, AndroidFileBrowser.class));
			}
		});

		// Opens the cloud id picker in auto import mode, with the mode extras passed as the
		// strings "true" and "false"; the listener copies the chosen id into the cloud field.
		cloudIconIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ExistingCloudImportExport.setAutoImportListener(new ExistingCloudImportExport.AutoImportListener() {
					@Override
					public boolean onCloudIdSet(String cloudId) {
						cloudIdET.setText(cloudId);
						return true;
					}
				});
				startActivity(new Intent(ImportExportSettings.this, ExistingCloudImportExport.class).putExtra("autoimportsettings", "true").putExtra("importsettings", "false"));
			}
		});

		// Saves source, file path and cloud id before checking them, so a blank entry is still
		// stored; the dialog closes only when the field for the chosen source is not blank,
		// otherwise a toast asks for a valid value.
		autoImportOKBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fileRB.isChecked())
					settingsStore.setAutoImportSource(0);
				else
					settingsStore.setAutoImportSource(1);

				settingsStore.setAutoImportFile(filePathET.getText().toString());
				settingsStore.setAutoImportCloudId(cloudIdET.getText().toString());

				if (settingsStore.getAutoImportSource() == 1) {
					if (!AppHelper.isBlankString(cloudIdET.getText().toString()))
						settingsDialog.dismiss();
					else
						Toast.makeText(ImportExportSettings.this, StringIds.valid_cloud_id, Toast.LENGTH_LONG).show();
				} else {
					if (!AppHelper.isBlankString(filePathET.getText().toString()))
						settingsDialog.dismiss();
					else
						Toast.makeText(ImportExportSettings.this, StringIds.valid_folder, Toast.LENGTH_LONG).show();
				}
			}
		});

		autoImportCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				settingsDialog.dismiss();
			}
		});

		settingsDialog.setContentView(dialogLayout);
		return settingsDialog;
	}

	/**
	 * Picks the confirmation text by which substring the settings store's package name contains,
	 * tested in order, then appends the reset note. Confirming sets overwriteConfirmed and shows
	 * dialog 1010, whose preparation runs the reset on a worker thread.
	 */
	private final AlertDialog createResetConfirmDialog() {
		String message = null;
		if(settingsStore.getClass().getPackage().getName().contains("surelock"))
			message = getResources().getString(StringIds.lowercase_label_reset_surelock_confirmation_message);
		else if(settingsStore.getClass().getPackage().getName().contains("surefox"))
			message = getResources().getString(StringIds.lowercase_label_reset_surefox_confirmation_message);
		else if(settingsStore.getClass().getPackage().getName().contains("surevideo"))
			message = getResources().getString(StringIds.lowercase_label_reset_surevideo_confirmation_message);
		else if(settingsStore.getClass().getPackage().getName().contains("nix"))
			message = getResources().getString(StringIds.lowercase_label_reset_nix_confirmation_message);
		else
			message = getResources().getString(StringIds.lowercase_label_reset_confirmation_message);

		message = message + getResources().getString(StringIds.reset_note);

		return new AlertDialog.Builder(this).setTitle(StringIds.lowercase_label_reset_confirmation_title).setMessage(message).setCancelable(false)
				.setPositiveButton(StringIds.lowercase_label_reset, new DialogInterface.OnClickListener() {
					public final synchronized void onClick(DialogInterface dialog, int whichButton) {
						overwriteConfirmed = true;
						showDialog(1010);
					}
				}).setNegativeButton(getResources().getString(StringIds.label_no), null).create();
	}

	/**
	 * Maps an import status to user text by its ordinal, so reordering ImportStatus changes which
	 * text each status gets; ordinals without a case fall to the unknown error text.
	 */
	public static String getResultMessage(Context context, ImportStatus status) {
		switch (status.ordinal()) {
		case 0:
			return context.getResources().getString(StringIds.label_success);
		case 1:
			return context.getResources().getString(StringIds.error_file_empty);
		case 2:
			return context.getResources().getString(StringIds.error_column_count_mismatch);
		case 3:
			return context.getResources().getString(StringIds.error_corrupt_data);
		case 4:
			return context.getResources().getString(StringIds.error_different_app);
		case 5:
			return OemSettingsLoader.getAppString(StringIds.error_file_not_found, context);
		case 6:
			return context.getResources().getString(StringIds.error_future_version);
		case 7:
			return context.getResources().getString(StringIds.error_older_version);
		case 13:
			return OemSettingsLoader.getAppString(StringIds.no_internetconnection, context);
		default:
			return context.getResources().getString(StringIds.error_unknown);
		}
	}

	/**
	 * Asks whether to overwrite pendingFile, putting its name in place of the $FILENAME$ token.
	 * Overriding calls exportSettingsToFile with confirmation so the write goes ahead; cancelling
	 * or declining marks the export canceled.
	 */
	private AlertDialog createOverwriteDialog() {
		String m1 = getResources().getString(StringIds.lowercase_label_file_exists_message);
		String m2 = m1.replace("$FILENAME$", pendingFile.getName());
		return new AlertDialog.Builder(this).setTitle(StringIds.lowercase_label_file_overwrite_problem).setMessage(m2).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public synchronized void onCancel(DialogInterface dialog) {
						exportSettingsPref.setSummary(StringIds.lowercase_label_export_canceled);
					}
				}).setPositiveButton(StringIds.label_override, new DialogInterface.OnClickListener() {
					public synchronized void onClick(DialogInterface dialog, int whichButton) {
						if (exportSettingsToFile(pendingFile.getAbsolutePath(), true))
							exportSettingsPref.setSummary(StringIds.lowercase_label_done);
						else
							exportSettingsPref.setSummary(StringIds.lowercase_label_export_failed);
					}
				}).setNegativeButton(StringIds.label_no, new DialogInterface.OnClickListener() {
					public synchronized void onClick(DialogInterface dialog, int whichButton) {
						exportSettingsPref.setSummary(StringIds.lowercase_label_export_canceled);
					}
				}).create();
	}

	public ImportExportSettings() {
		super();

		// Shows an import outcome as the import preference's summary. Success, empty file and
		// missing file get their own texts; other statuses also raise a toast with the text from
		// getResultMessage, and a message without an ImportStatus, as the import thread sends
		// after an exception, marks the import failed. The progress dialog is dismissed in the
		// finally block.
		resultHandler = new Handler() {
			public synchronized void handleMessage(Message msg) {
				if (msg.what == 1006) {
					try {
						if (msg.obj != null && msg.obj instanceof ImportStatus) {
							ImportStatus status = (ImportStatus) msg.obj;
							switch (status) {
							case SUCCESS:
								importSettingsPref.setSummary(StringIds.label_success);
								break;
							case FILE_IS_EMPTY:
								importSettingsPref.setSummary(StringIds.error_lowercase_file_empty);
								break;
							case FILE_NOT_FOUND:
								importSettingsPref.setSummary(StringIds.error_lowercase_file_not_found);
								break;
							default:
								importSettingsPref.setSummary(getResources().getString(StringIds.error_message) + ": " + getResultMessage(ImportExportSettings.this, status));
								Toast.makeText(ImportExportSettings.this, getResources().getString(StringIds.error_message) + ": " + getResultMessage(ImportExportSettings.this, status),
										Toast.LENGTH_SHORT).show();
								break;
							}
						} else {
							importSettingsPref.setSummary(StringIds.label_failed);
						}
					} catch (Exception e) {
						Logger2.logError(e);
					} finally {
						try {
							if (progressDialog != null)
								progressDialog.dismiss();
						} catch (Exception e) {
							Logger2.logError(e);
						}
					}
				} else
					super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Posts an error text as what 1 and then message 2 to the handler. ProtocolException is tested
	 * before IOException because it is a subclass of it and would otherwise get the write error
	 * text; other exceptions use their own message, or an unknown-error text when that is empty,
	 * and are logged.
	 */
	final void sendExportError(Handler handler, Exception e) {
		try {
			if (e instanceof ProtocolException)
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(StringIds.download_error)));
			else if (e instanceof IOException)
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(StringIds.settings_exporting_error)));
			else {
				String errorMsg = e.getMessage();
				handler.sendMessage(Message.obtain(handler, 1, AppHelper.isEmptyString(errorMsg) ? getResources().getString(StringIds.unknown_error) : errorMsg));
				Logger2.logError(e);
			}
		} catch (Exception ex) {
			Logger2.logError(e);
		} finally {
			// Sent in finally so the handler closes its spinner even when building the text
			// throws.
			handler.sendMessage(Message.obtain(handler, 2));
		}
	}
	
	/**
	 * Same mapping as sendExportError, used by the import thread and callback; it also ends with
	 * message 2.
	 */
	final void sendImportError(Handler handler, Exception e) {
		try {
			if (e instanceof ProtocolException)
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(StringIds.download_error)));
			else if (e instanceof IOException)
				handler.sendMessage(Message.obtain(handler, 1, getResources().getString(StringIds.settings_exporting_error)));
			else {
				String errorMsg = e.getMessage();
				handler.sendMessage(Message.obtain(handler, 1, AppHelper.isEmptyString(errorMsg) ? getResources().getString(StringIds.unknown_error) : errorMsg));
				Logger2.logError(e);
			}
		} catch (Exception ex) {
			Logger2.logError(e);
		} finally {
			handler.sendMessage(Message.obtain(handler, 2));
		}
	}

	/**
	 * Resets the pending import path to the settings file in the storage base directory, e.g. the
	 * base directory plus "/Settings" while settingsFileName keeps its default.
	 */
	public static void initSettingsPath() {
		pendingImportPath = new File(StoragePaths.getBaseDir(), settingsFileName).getAbsolutePath();
	}

	/**
	 * Persists the auto import switch and brings the thread and summaries in line with it.
	 * Enabling shows the interval and source and starts AutoImportThread with the stored interval;
	 * disabling marks both summaries disabled and stops the thread.
	 */
	private void applyAutoImport(boolean enable) {
		settingsStore.setAutoImport(enable);
		if (enable) {
			autoImportTimePref.setSummary(getResources().getString(StringIds.lowercase_label_auto_import_interval_summary) + " " + settingsStore.getAutoImportTime() + " "
					+ getResources().getString(StringIds.lowercase_label_auto_import_seconds_summary));
			if (settingsStore.getAutoImportSource() == 0)
				autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_file_summary) + " " + settingsStore.getAutoImportFilePath(settingsFileName));
			else
				autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_cloud_summary) + settingsStore.getAutoImportCloudId());
			AutoImportThread.enable(settingsStore, cloudContext, settingsStore.getAutoImportTime());
		} else {
			if (BuildFlags.disableFileImport)
				autoImportCheckBox.setChecked(false);

			autoImportSourcePref.setSummary(StringIds.lowercase_label_disabled);
			autoImportTimePref.setSummary(StringIds.lowercase_label_disabled);

			AutoImportThread.stopThread();
		}
		// Schedule summaries depend on the auto import switch, so they are refreshed on both
		// paths.
		updateScheduleSummaries();
	}
	
	/**
	 * Loads the preference tree, trims it by the settings store's package name and wires the
	 * preference listeners. The auto import, source, interval and schedule listeners are wired
	 * only when the package name lacks the substring whose auto import and schedule categories are
	 * removed.
	 */
	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(StringIds.label_import_export), ResourceIds.stringLabel, true);

		// The screen cannot work without the static store, so the app's launch activity starts
		// instead; finishing inside onCreate makes the platform skip onStart and onResume, which
		// both use settingsStore.
		if (settingsStore == null) {
			try {
				Logger2.logInfo("Pref was null so going back to package launch><");
				String mPackage = getApplicationContext().getPackageName();
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mPackage);
				startActivity(launchIntent);
			} catch (Exception e) {
			}
			finish();
		} else {
			AppHelper.applyWindowFlags(this, settingsStore.isWifiEnabled(), settingsStore.isActivated(), true);

			addPreferencesFromResource(XmlIds.settingsPrefsXml);
			if(settingsStore.getClass().getPackage().getName().contains("surelock"))
				setTitle(StringIds.surelock_import_export_settings_label);		
			else if(settingsStore.getClass().getPackage().getName().contains("surefox"))
				setTitle(StringIds.surefox_import_export_settings_label);		
			else if(settingsStore.getClass().getPackage().getName().contains("surevideo"))
				setTitle(StringIds.surevideo_import_export_settings_label);
			else if(settingsStore.getClass().getPackage().getName().contains("droidsignage"))
				setTitle(StringIds.droidsignage_import_export_settings_label);
			preferenceScreen = getPreferenceScreen();
			exportSettingsPref = preferenceScreen.findPreference("exportSettings");
			exportSettingsCloudPref = preferenceScreen.findPreference("exportSettingsCloud");
			exportSettingsCloudQRPref = preferenceScreen.findPreference("exportSettingsCloudAndShowQRCode");
			importSettingsPref = preferenceScreen.findPreference("importSettings");
			importSettingsCloudPref = preferenceScreen.findPreference("importSettingsCloud");
			resetSettingsPref = preferenceScreen.findPreference("listResetSettings");
			autoImportCheckBox = (CheckBoxPreference) preferenceScreen.findPreference("enableAutoImport");
			scheduleAutoImportCheckBox = (CheckBoxPreference)preferenceScreen.findPreference("enableScheduleAutoImport");
			// Clears the schedule checkbox's dependency for this package variant, whose auto
			// import and schedule categories are removed further down.
			if (settingsStore.getClass().getPackage().getName().contains("nix")) {
				scheduleAutoImportCheckBox.setDependency("");
			}
			autoImportSourcePref = preferenceScreen.findPreference("listAutoImportSource");

			autoImportTimePref = (EditTextPreference) preferenceScreen.findPreference("autoImportTime");
			this.advSettingsPref = preferenceScreen.findPreference("advSettings");

			// For package names with this substring the cloud export and import entries, the QR
			// export when present and the advanced category are removed, and the advanced
			// preference is disabled.
			if (settingsStore.getClass().getPackage().getName().contains("explorer")) {
				PreferenceCategory exportCat = (PreferenceCategory) findPreference("export_settings");
				PreferenceCategory importCat = (PreferenceCategory) findPreference("import_settings");

				PreferenceCategory autoImportCat = (PreferenceCategory) findPreference("automatic_import");
				PreferenceCategory advCat = (PreferenceCategory) findPreference("advanced_settings");
				PreferenceCategory scheduleCat = (PreferenceCategory) findPreference("schedule_import");
				exportCat.removePreference(exportSettingsCloudPref);
				importCat.removePreference(importSettingsCloudPref);
				if (exportSettingsCloudQRPref != null) {
					exportCat.removePreference(exportSettingsCloudQRPref);
				}
				preferenceScreen.removePreference(advCat);
				advSettingsPref.setEnabled(false);
			}
			// Remove auto import for NIX apps
			if (settingsStore.getClass().getPackage().getName().contains("nix")) {
				PreferenceCategory autoImportCat = (PreferenceCategory) findPreference("automatic_import");
				PreferenceCategory scheduleCat = (PreferenceCategory) findPreference("schedule_import");
				if (settingsStore.getClass().getPackage().getName().contains("nix")) {
					preferenceScreen.removePreference(autoImportCat);
					preferenceScreen.removePreference(scheduleCat);					
					setTitle(StringIds.synchronize_to_cloud_label);
					PreferenceActivityWithToolbar.titleView.setText(StringIds.synchronize_to_cloud_label);	
				}else {
					setTitle(StringIds.synchronize_settings_label);
				}
			}

			// Back entry that also closes the current MainSearchActivity instance when one exists;
			// it is added only when the package name contains none of the three substrings tested
			// below.
			Preference pref1 = new SurePreference(this, getResources().getDrawable(DrawableIds.back_icon));
			pref1.setTitle(StringIds.lowercase_label_back);
			pref1.setSummary(StringIds.lowercase_back_summary);
			pref1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public final synchronized boolean onPreferenceClick(Preference preference) {
					MainSearchActivity mainKioskActivity = MainSearchActivity.instance;
					if (mainKioskActivity!=null) {
						mainKioskActivity.closeActivity();
					}
					onBackPressed();
					return false;
				}
			});
			if(!settingsStore.getClass().getPackage().getName().contains("surelock") && !settingsStore.getClass().getPackage().getName().contains("surefox") && !settingsStore.getClass().getPackage().getName().contains("nix"))
			{
				PreferenceCategory pref2 = (PreferenceCategory) preferenceScreen.findPreference("back");
				pref2.addPreference(pref1);
			}

			this.advSettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent i = new Intent(ImportExportSettings.this, AdvImpExpSettings.class);
					startActivity(i);
					return false;
				}
			});

			// With the storage check flag on, a permission whose flag is set, still not granted
			// and with no rationale to show goes through the permission dialog and returns via
			// onActivityResult with REQUEST_IMPORT_PERMISSION; any other missing permission goes
			// through startPermissionCheck, whose callback opens the import dialog only when
			// granted.
			importSettingsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				private void onPermissionResult(boolean granted) {
					if (granted) {
						showImportDialog();
					}
				}
				
				public synchronized boolean onPreferenceClick(Preference preference) {

					if(BuildFlags.checkStoragePermission) {
						String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};

						if (AppPreferences.isFlagSet(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !PermissionUtils.hasStoragePermission(ImportExportSettings.this) &&
								!ActivityCompat.shouldShowRequestPermissionRationale(ImportExportSettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							PermissionUtils.showPermissionDialog(ImportExportSettings.this, permissions, REQUEST_IMPORT_PERMISSION,null,null);
							return false;						
						}

						if(!PermissionUtils.hasStoragePermission(ImportExportSettings.this)) {
							PermissionUtils.startPermissionCheck(ImportExportSettings.this, permissions, granted -> onPermissionResult(granted));
							return false;
						}
					}

					showImportDialog();
					return false;
				}
			});
	
			importSettingsCloudPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public synchronized boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(ImportExportSettings.this, ExistingCloudImportExport.class)
						.putExtra("importsettings", "true")
						.putExtra("autoimportsettings", "false"));
					return false;
				}
			});

			// Same flow as import but over all storage permissions, detecting denial with
			// isPermanentlyDenied and returning with REQUEST_ENABLE_IMPORT_EXPORT.
			exportSettingsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				private void onPermissionResult(boolean granted) {
					if (granted) {
						showExportDialog();
					}
				}
				public synchronized boolean onPreferenceClick(Preference preference) {
					if(BuildFlags.checkStoragePermission) {
						String[] permissions = RunTimePermissionActivity.STORAGE_PERMISSIONS;
						
						if (AppPreferences.anyFlagSet(permissions) && !PermissionUtils.hasStoragePermission(ImportExportSettings.this) &&
								PermissionUtils.isPermanentlyDenied(ImportExportSettings.this, permissions)) {
							PermissionUtils.showPermissionDialog(ImportExportSettings.this, permissions, REQUEST_ENABLE_IMPORT_EXPORT,null,null);
							return false;						
						}
	
						if(!PermissionUtils.hasStoragePermission(ImportExportSettings.this)) {
							PermissionUtils.startPermissionCheck(ImportExportSettings.this, permissions, granted -> onPermissionResult(granted));
							return false;
						}
					}
					
					showExportDialog();
					return false;
				}
			});
			
			exportSettingsCloudPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					startActivity(new Intent(ImportExportSettings.this, ExportCloudSettings.class));
					return false;
				}
			});

			// Rebuilds dialog 1012 so onPrepareDialog runs with the flag set and starts the
			// upload.
			exportSettingsCloudQRPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					showQRAfterExport = true;
					removeDialog(1012);
					showDialog(1012);
					return false;
				}
			});

			// For one package variant with installation complete, an extra confirmation appears
			// before dialog 1000. Otherwise, when isSameSettings holds for the store,
			// registerListener gets a checked listener that opens dialog 1000 only when checked;
			// failing both, dialog 1000 opens at once. Dialog 1000 asks again before dialog 1010
			// runs the reset.
			resetSettingsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public synchronized boolean onPreferenceClick(Preference preference) {
					if (settingsStore.isInstallComplete() && settingsStore.getClass().getPackage().getName().contains("surefox")) {
						new AlertDialog.Builder(ImportExportSettings.this)
								.setTitle(StringIds.settings_reset_confirmation_title)
								.setMessage(getString(StringIds.surefox_lowercase_label_reset_confirmation_message) + "\r\n" + getString(StringIds.reset_config_note))
								.setCancelable(false)
								.setPositiveButton(StringIds.label_ok, new DialogInterface.OnClickListener() {
									public final synchronized void onClick(DialogInterface dialog, int whichButton) {
										showDialog(1000);
									}
								}).setNegativeButton(StringIds.label_no, null).create().show();
					}
					else {
						if (settingsStore.isSameSettings(settingsStore)) {
							settingsStore.registerListener(ImportExportSettings.this,
									new AppHelper.CheckedListener() {
								
									@Override
									public void onCheckChanged(DialogInterface dialog, int whichButton,boolean isChecked) {
										if (isChecked) {
											showDialog(1000);
										}
										else {
											dialog.dismiss();
										}								
									}
								});
						} else {
							showDialog(1000);
							
						}
					}
					return false;
				}
			});
			if (!settingsStore.getClass().getPackage().getName().contains("nix")) {
				// The checkbox starts from the stored switch; the listener returns true so the
				// preference keeps the new value, while the real change goes through
				// applyAutoImport.
				autoImportCheckBox.setChecked(settingsStore.isAutoImport());
				autoImportCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					
					private void disableAutoImport() {
						applyAutoImport(false);
					}
					
					private void applyPermissionResult(ImportExportSettings settings, boolean granted) { 
						settings.applyAutoImport(granted);
					}
					public synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean auto = Boolean.parseBoolean(newValue.toString());

						// Enabling needs storage permission: a permanent denial goes to the
						// permission dialog with REQUEST_AUTO_IMPORT and disableAutoImport as a
						// callback, a missing permission goes to startPermissionCheck whose result
						// sets the switch, and a held permission enables directly.
						if(auto) {
							String[] permissions = RunTimePermissionActivity.STORAGE_PERMISSIONS;
							if (AppPreferences.anyFlagSet(permissions) && !PermissionUtils.hasStoragePermission(ImportExportSettings.this) &&
									PermissionUtils.isPermanentlyDenied(ImportExportSettings.this, permissions)) {
								PermissionUtils.showPermissionDialog(ImportExportSettings.this, permissions, REQUEST_AUTO_IMPORT,null,() -> disableAutoImport());
							}
							else if(!PermissionUtils.hasStoragePermission(ImportExportSettings.this)) {
								PermissionUtils.startPermissionCheck(ImportExportSettings.this, permissions, granted -> applyPermissionResult(ImportExportSettings.this, granted));
							}
							else {
								applyAutoImport(auto);
							}
						}	
						else {
							applyAutoImport(false);
							autoImportCheckBox.setChecked(false);
						}
							

						return true;
					}
				});

				// Opens the combined file/cloud dialog 1008, or the file-only dialog 1009 when the
				// package name equals the tested literal; removing first rebuilds it from current
				// values.
				autoImportSourcePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						int type = 1008;

						if (getPackageName().equals("com.zallaren.explorer")) {
							type = 1009;
						}

						ImportExportSettings.this.removeDialog(type);
						ImportExportSettings.this.showDialog(type);
						return false;
					}
				});

				autoImportTimePref.setDefaultValue(settingsStore.getAutoImportTime());
				autoImportTimePref.setText(String.valueOf(settingsStore.getAutoImportTime()));
				autoImportTimePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					// Accepts only a positive integer; zero, a negative number or non-numeric text
					// shows dialog 1005 and keeps the stored interval, so a stored 60 stays 60
					// after "0" or "ab". The thread restarts with the stored interval either way,
					// and returning false keeps the preference from saving the raw text itself.
					public synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
						try {
							int interval = Integer.parseInt(newValue.toString());
							if (interval <= 0) {
								showDialog(1005);
							} else {
								settingsStore.setAutoImportTime(interval);
								autoImportTimePref.setText(interval + "");
							}
						} catch (NumberFormatException ex) {
							showDialog(1005);
							Logger2.logError(ex);
						}
						AutoImportThread.enable(settingsStore, cloudContext, settingsStore.getAutoImportTime());
						autoImportTimePref.setSummary(getResources().getString(StringIds.lowercase_label_auto_import_interval_summary) 
								+ " " + settingsStore.getAutoImportTime() + " " + getResources().getString(StringIds.lowercase_label_auto_import_seconds_summary));
						autoImportTimePref.setDefaultValue(settingsStore.getAutoImportTime());

						return false;
					}
				});

				 scheduleAutoImportCheckBox.setChecked(settingsStore.isScheduleAutoImport());
				 // Persists the schedule switch and refreshes the summaries; returning true lets
				 // the checkbox take the new state.
				 scheduleAutoImportCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean schedule = Boolean.parseBoolean(newValue.toString());
						settingsStore.setScheduleAutoImport(schedule);
						updateScheduleSummaries();
						return true;
					}
				});
				
				// Times are stored as hour*100 + minute and shown zero-padded to four digits, so
				// 9:05 is stored as 905 and appears as 0905.
				scheduleStartPref = preferenceScreen.findPreference("scheduleAutoImportStart");
				scheduleStartPref.setSummary(getString(StringIds.label_from) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportStart())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
				scheduleStartPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showScheduleTimePicker(true /* isStartTime */);
						return false;
					}
				});
				
				scheduleEndPref = preferenceScreen.findPreference("scheduleAutoImportEnd");
				scheduleEndPref.setSummary(getString(StringIds.label_to) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportEnd())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
				scheduleEndPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showScheduleTimePicker(false /* isStartTime */);
						return false;
					}
				});
			}
		}
	}

	private Preference scheduleStartPref;
	private Preference scheduleEndPref;
	private CheckBoxPreference scheduleAutoImportCheckBox;
	
	/**
	 * Marks the schedule disabled when auto import is off, shows the from/to times when the
	 * schedule is on, and puts an invalid-entry text on both times when only the schedule is off.
	 * Skipped for the package variant whose schedule preferences onCreate removes.
	 */
	protected void updateScheduleSummaries() {
		if (!settingsStore.getClass().getPackage().getName().contains("nix")) {
			int invalidId = StringIds.lowercase_label_invalid_entry;
			if(!settingsStore.isAutoImport())
			{
				scheduleAutoImportCheckBox.setSummary(StringIds.lowercase_label_disabled);
				scheduleStartPref.setSummary(StringIds.lowercase_label_disabled);
				scheduleEndPref.setSummary(StringIds.lowercase_label_disabled);
				return;
			}
			if(settingsStore.isScheduleAutoImport())
			{
				scheduleAutoImportCheckBox.setSummary((CharSequence) null);
				scheduleStartPref.setSummary(getString(StringIds.label_from) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportStart())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
				scheduleEndPref.setSummary(getString(StringIds.label_to) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportEnd())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
			}
			else
			{
				scheduleAutoImportCheckBox.setSummary(StringIds.lowercase_label_schedule_disabled);
				scheduleStartPref.setSummary(invalidId);
				scheduleEndPref.setSummary(invalidId);
			}
		}
	}

	/**
	 * Scrolls the list to the preference the new intent names, as onResume does for the starting
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, intent);
		
	}
	
	/**
	 * Builds each managed dialog by id. The platform calls this once per id until removeDialog and
	 * calls onPrepareDialog on every show, so dialogs 1006, 1007, 1010 and 1012 start their work
	 * in onPrepareDialog.
	 */
	@Override
	protected synchronized Dialog onCreateDialog(final int id) {
		System.out.println("On Create Dialog : " + id);
		switch (id) {
		case 1000:
			return createResetConfirmDialog();

		// Spinner for the cloud import; onPrepareDialog starts SettingsImportThread when it shows.
		case 1007: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle(StringIds.lowercase_label_settings_export_title);
			pd.setMessage(getResources().getString(StringIds.message_wait_connect));
			pd.setCanceledOnTouchOutside(false);
			return pd;
		}
		// File-only auto import source: a non-blank entry is saved and shown in the summary, a
		// blank one only raises a toast.
		case 1009: {
			final AlertDialog dialog = AppHelper.createFileDialog(this, settingsStore.getAutoImportFilePath(settingsFileName), settingsStore.isWifiEnabled(),
					settingsStore.isActivated(), true, new DialogInterface.OnClickListener() {
						@Override
						public synchronized void onClick(DialogInterface dialog, int which) {
							EditText dialogCtx = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String s = dialogCtx.getText().toString();
							if (!AppHelper.isBlankString(s)) {
								settingsStore.setAutoImportFile(s);
								autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_file_summary) + " " + settingsStore.getAutoImportFilePath(settingsFileName));
							} else
								Toast.makeText(ImportExportSettings.this, StringIds.error_proper_filename, Toast.LENGTH_LONG).show();
						}
					}, false);
			dialog.setTitle(StringIds.label_select_import_file);
			applyStorageAvailability(dialog, this);
			return dialog;
		}
		// Auto import source dialog. The show listener reapplies the stored source, field states
		// and texts each time it appears, and dismissal calls onResume so summaries refresh and
		// auto import restarts with the new source.
		case 1008: {
			Dialog dialog = createSettingsDialog();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					Dialog tempAlertDialog = (Dialog) dialog;
					final RadioButton fileRB = (RadioButton) tempAlertDialog.findViewById(ViewIds.fileRB);
					final RadioButton cloudRB = (RadioButton) tempAlertDialog.findViewById(ViewIds.cloudRB);
					final EditText filePathET = (EditText) tempAlertDialog.findViewById(ViewIds.filePathET);
					final EditText cloudIdET = (EditText) tempAlertDialog.findViewById(ViewIds.cloudIdET);
					final ImageView browseFileIV = (ImageView) tempAlertDialog.findViewById(ViewIds.browseFileIV);
					final ImageView cloudIconIV = (ImageView) tempAlertDialog.findViewById(ViewIds.cloudIconIV);

					if (BuildFlags.disableFileImport) {
						filePathET.setEnabled(false);
						browseFileIV.setEnabled(false);
					}

					switch (settingsStore.getAutoImportSource()) {
					case 0:
						fileRB.setChecked(true);
						if (!BuildFlags.disableFileImport) {
							filePathET.setEnabled(true);
							browseFileIV.setEnabled(true);
						}
						cloudIdET.setEnabled(false);
						break;
					case 1:
						cloudRB.setChecked(true);
						filePathET.setEnabled(false);
						cloudIdET.setEnabled(true);
						browseFileIV.setEnabled(false);
						break;
					}

					filePathET.setText(settingsStore.getAutoImportFilePath(settingsFileName));
					cloudIdET.setText(settingsStore.getAutoImportCloudId());
				}
			});
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					onResume();
				}
			});
			return dialog;
		}
		// ProgressDialog.show already displays the spinner; the static reference lets
		// resultHandler dismiss it when the import thread reports.
		case 1006: {
			progressDialog = ProgressDialog.show(this, getString(StringIds.message_please_wait), getString(StringIds.loading_settings), true);
			progressDialog.setCancelable(false);
			return progressDialog;
		}

		// Spinner for the reset that onPrepareDialog runs.
		case 1010: {
			Dialog dialog = ProgressDialog.show(this, getString(StringIds.lowercase_reseting_settings), getString(StringIds.progress_wait_message), true);
			dialog.setCancelable(false);
			return dialog;
		}
		// Reset failure notice, shown by the reset handler when the worker reports 1011.
		case 1011:
			return new AlertDialog.Builder(this).setNegativeButton(StringIds.label_ok, null).setMessage(StringIds.lowercase_label_reset_failed_message)
					.setTitle(StringIds.lowercase_label_reset_confirmation_title).create();
		// Spinner for the QR cloud upload started in onPrepareDialog.
		case 1012: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle(StringIds.cloud_label_upload);
			pd.setMessage(getResources().getString(StringIds.uploading_lowercase_settings_message));
			pd.setCanceledOnTouchOutside(false);
			return pd;
		}
		// Export destination dialog, prefilled with the default file in the storage base
		// directory.
		case 1003: {
			File defaultFile = new File(StoragePaths.getBaseDir(), settingsFileName);
			final AlertDialog dialog = AppHelper.createFileDialog(
						   this,
						   defaultFile.getAbsolutePath(),
						   settingsStore.isWifiEnabled(),
						   settingsStore.isActivated(),
						   true,
						   new DialogInterface.OnClickListener() {
								public synchronized void onClick(DialogInterface dialog, int which) {
									EditText dialogCtx = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
									String s = dialogCtx.getText().toString();
									if (AppHelper.isBlankString(s)) {
										return;
									}
									// The entry may be a folder or a file path. The text after the
									// last slash counts as a file name when it contains a dot, and
									// then only the part up to that slash is created; e.g.
									// dir/sub/my.xml creates dir/sub/ and makes my.xml the new
									// settingsFileName, while dir/sub creates that folder and
									// keeps the current name.
									File dialogFile = new File(s);
									String name = null;
									try {
										// Without a slash, lastIndexOf gives -1, so the whole
										// entry becomes the name.
										if (s.length() >= s.lastIndexOf("/") + 1) {
											name = s.substring(s.lastIndexOf("/") + 1);
										}
									} catch (IndexOutOfBoundsException ioobe) {
										Logger2.logError(ioobe);
									}
									// a name with an extension is a file, so create its parent folder
									if (name != null && name.trim().length() != 0 && name.contains(".")) {
										dialogFile = new File(s.substring(0, s.lastIndexOf("/") + 1));
									}
									dialogFile.mkdirs();
									// An uncreatable or unwritable target fails the export and
									// puts the default path back in the field.
									if (!dialogFile.exists() || !dialogFile.canWrite()) {
										exportSettingsPref.setSummary(StringIds.lowercase_label_export_failed);
										if (defaultFile != null && !AppHelper.isBlankString(defaultFile.getAbsolutePath())) {
											dialogCtx.setText(defaultFile.getAbsolutePath());
										}
										return;
									}
									if (name != null && name.trim().length() != 0 && name.contains(".")) {
										settingsFileName = name;
									}
									if (exportSettingsToFile(s, false)) {
										exportSettingsPref.setSummary(StringIds.lowercase_label_done);
									} else {
										exportSettingsPref.setSummary(StringIds.lowercase_label_export_failed);
									}
								}
							},false);
			dialog.setTitle(StringIds.lowercase_label_select_settings_destination_folder);
			applyStorageAvailability(dialog, this);
			return dialog;
		}
		// Message dialog for cloud results. The platform caches it after the first build, so the
		// show listener copies the current static title and message each time it appears.
		case 788: {
			Dialog dialog = new AlertDialog.Builder(this).setTitle(errorDialogTitle).setMessage(errorDialogMessage).setPositiveButton(StringIds.label_ok, null).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface ds) {
					AlertDialog dialog = (AlertDialog) ds;
					dialog.setTitle(errorDialogTitle);
					dialog.setMessage(errorDialogMessage);
				}
			});
			return dialog;
		}
		// Import source dialog. The chosen path becomes pendingImportPath; when
		// isKioskDisabledInXml holds for the file's text and isSameSettings holds for the store,
		// registerListener must report checked before dialog 1006 starts the import, otherwise
		// 1006 opens directly. A blank entry marks the import failed.
		case 1002: {
			final AlertDialog dialog = AppHelper.createFileDialog(this, new File(StoragePaths.getBaseDir(), settingsFileName).getAbsolutePath(), settingsStore.isWifiEnabled(),
					settingsStore.isActivated(), false, new DialogInterface.OnClickListener() {
						public synchronized void onClick(DialogInterface dialog, int which) {
							EditText dialogCtx = (EditText) ((Dialog) dialog).findViewById(android.R.id.edit);
							String s = dialogCtx.getText().toString();
							if (!AppHelper.isBlankString(s)) {
								pendingImportPath = s;
								if (AppPreferences.isKioskDisabledInXml(AppHelper.readFileText(pendingImportPath)) && settingsStore.isSameSettings(settingsStore)) {
									settingsStore.registerListener(ImportExportSettings.this,
											new AppHelper.CheckedListener() {
										
										@Override
										public void onCheckChanged(DialogInterface dialog,int whichButton, boolean isChecked) {
											if (isChecked) {
												showDialog(1006);
											}
											else {
												dialog.dismiss();
											}								
										}								
									});
								} else {
									showDialog(1006);
								}
							} else
								importSettingsPref.setSummary(StringIds.label_failed);
						}
					}, false);
			dialog.setTitle(StringIds.label_selectfile);
			applyStorageAvailability(dialog, this);
			return dialog;
		}
		// File-only picker that saves a non-blank entry as the auto import file; a current path
		// not starting with "http:" is made absolute for display, while one that does is kept as
		// stored.
		case 1004: {
			String curPath = settingsStore.getAutoImportFilePath(settingsFileName);

			if ((curPath != null) && (!curPath.startsWith("http:"))) {
				curPath = new File(curPath).getAbsolutePath();
			}
			final AlertDialog dialog = AppHelper.createFileDialog(
										this,
										curPath,
										settingsStore.isWifiEnabled(),
										settingsStore.isActivated(),
										false,
										new DialogInterface.OnClickListener() {
											public synchronized void onClick(
													DialogInterface dialog,
													int which) {
												EditText dialogCtx = (EditText) ((Dialog) dialog)
														.findViewById(android.R.id.edit);
												String s = dialogCtx.getText().toString();
												if (!AppHelper.isBlankString(s)) {
													settingsStore.setAutoImportFile(s);
												}
											}
										}, false);
			dialog.setTitle(StringIds.label_selectfile);
			applyStorageAvailability(dialog, this);
			return dialog;
		}
		// Shown by the interval listener for a zero, negative or non-numeric interval.
		case 1005:
			return new AlertDialog.Builder(this).setNegativeButton(StringIds.label_ok, null).setMessage(StringIds.invalid_intervel).setTitle(StringIds.lowercase_label_auto_import_title)
					.create();
		// Overwrite question; with no pending file this case falls through to the default.
		case 1001:
			if (pendingFile != null) {
				return createOverwriteDialog();
			}
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Adds a show listener that greys out the browse icon, the ImageView with id text1 inside the
	 * file dialog, and shows a toast when external storage is not mounted. It replaces any show
	 * listener set earlier on the dialog, and a dialog without that view is left as it is.
	 */
	public static void applyStorageAvailability(final AlertDialog dialog, final Context context) {
		if (dialog != null) {
			dialog.setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialogInterface) {
					ImageView imBrowse = (ImageView) dialog.findViewById(android.R.id.text1);
					if (imBrowse != null) {
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							imBrowse.setEnabled(false);
							imBrowse.setImageResource(DrawableIds.browse_icon_disabled);
							Toast.makeText(context.getApplicationContext(), StringIds.lowercase_label_sdcard_not_mounted, Toast.LENGTH_LONG).show();
						} else {
							imBrowse.setEnabled(true);
							imBrowse.setImageResource(DrawableIds.browse_icon_enabled);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Edits the schedule start or end time in a TimePicker, opening at the stored value split back
	 * into hour and minute, e.g. 1730 opens at 17:30. Each change is saved at once and the select
	 * button saves again from the picker after clearFocus; the negative button does not undo
	 * values already saved.
	 */
	private void showScheduleTimePicker(final boolean isStartTime) {
		int time = isStartTime ? settingsStore.getScheduleAutoImportStart():settingsStore.getScheduleAutoImportEnd();
		View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(LayoutIds.time_picker_layout, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(ImportExportSettings.this);

		final TimePicker timePicker = (TimePicker) layout.findViewById(ViewIds.timePicker);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// E.g. 8:05 is saved as 805 and shown as 0805.
				int min = ((int)hourOfDay*100+minute);
				if(isStartTime)
					settingsStore.setScheduleAutoImportStart(min);
				else
					settingsStore.setScheduleAutoImportEnd(min);
					
				scheduleStartPref.setSummary(getString(StringIds.label_from) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportStart())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
				scheduleEndPref.setSummary(getString(StringIds.label_to) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportEnd())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
				
			}			
		});
		
		timePicker.setCurrentHour(time/100);
		timePicker.setCurrentMinute(time%100);

		builder.setPositiveButton(StringIds.lowercase_label_select_time, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				timePicker.clearFocus();
				int min = ((int)timePicker.getCurrentHour()*100+(int)timePicker.getCurrentMinute());
				if(isStartTime)
					settingsStore.setScheduleAutoImportStart(min);
				else
					settingsStore.setScheduleAutoImportEnd(min);

				scheduleStartPref.setSummary(getString(StringIds.label_from) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportStart())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
				scheduleEndPref.setSummary(getString(StringIds.label_to) 
						+ " " + String.format("%04d", settingsStore.getScheduleAutoImportEnd())
						+ " " + getString(StringIds.lowercase_label_schedule_time_summary));
			}
		});

		builder.setNegativeButton(StringIds.label_no, null);
		builder.setTitle(StringIds.title_select_time);		
		
		builder.setView(layout);

		builder.create().show();
	}


	/**
	 * Uploads settings through CloudExportThread with the given argument and ties its messages to
	 * the spinner: what 1 closes it and shows the text in dialog 788 under the import title,
	 * covering both the new cloud id and server errors; what 2 closes it.
	 */
	private void startCloudImport(String cloudId, Dialog progressDialog) {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					try {
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
						errorDialogTitle = ImportExportSettings.this.getResources().getString(StringIds.lowercase_label_settings_import_title);
						errorDialogMessage = (String) msg.obj;
						ImportExportSettings.this.showDialog(788);
					} catch (Exception ex) {
						Logger2.logError(ex);
					}
					break;
				case 2:
					try {
						if (progressDialog != null)
							progressDialog.dismiss();
					} catch (Exception ex) {
						Logger2.logError(ex);
					}
				}
			}
		};
		new CloudExportThread(this, cloudId, handler).start();
	}
	
	/**
	 * Writes the store's XML from getLockScreenText to filePath. An existing folder gets
	 * settingsFileName appended, e.g. dir becomes dir/Settings by default, and a path that is
	 * still a folder fails. An existing file without confirmation goes into pendingFile and the
	 * overwrite dialog is shown, returning true before anything is written. Blank paths, failed
	 * writes and exceptions return false.
	 */
	public boolean exportSettingsToFile(String filePath, boolean overwriteConfirmed) {
		Logger2.logEntering();
		Logger2.logInfo("Overwrite: " + overwriteConfirmed);
		// Cleared first so a file from an earlier call is not offered for overwrite.
		pendingFile = null;
		if (filePath != null && !AppHelper.isBlankString(filePath)) {
			try {
				Logger2.logInfo("file: " + filePath);

				File file = new File(filePath);
				if (file.exists() && file.isDirectory()) {
					file = new File(filePath, settingsFileName);
				}

				if (file.exists() && file.isDirectory()) {

					Logger2.logInfo("file:" + filePath + " exists but it is directory");
					Logger2.logExiting();
					return false;
				} else if (file.exists() && !overwriteConfirmed) {

					// If file exists and we are not overriding it
					Logger2.logInfo("waiting for confirmation for file overriding 1");
					pendingFile = file;
					createOverwriteDialog().show();
					Logger2.logInfo("waiting for confirmation for file overriding 2");
					Logger2.logExiting();
					return true;
				} else {

					Logger2.logInfo("Retriving data for export");

					String xmlContents = settingsStore.getLockScreenText();

					Logger2.logInfo("SETTINGS FILE: " + xmlContents);

					if (AppHelper.writeTextFile(file.getAbsolutePath(), xmlContents)) {
						Logger2.logExiting();
						Logger2.logInfo("Sucessfully written file");
						return true;
					}

					Logger2.logInfo("Something went wrong while writing file");
					Logger2.logExiting();
					return false;
				}

			} catch (Exception ex) {
				Logger2.logError(ex);
			}
		}

		else {
			Logger2.logInfo("File path is null or empty");
		}
		Logger2.logExiting();
		return false;
	}
	
	/**
	 * Starts the work behind the progress dialogs each time they show; the dialog passed in is the
	 * one the handlers dismiss when the work ends.
	 */
	@Override
	protected synchronized void onPrepareDialog(final int id, final Dialog progressDialog) {
		System.out.println("On Prepare Dialog : " + id);
		switch (id) {
		// What 1 shows the error text in dialog 788 without closing the spinner; what 2 closes it,
		// and both the import callback and sendImportError end with 2.
		case 1007: {
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						try {
							errorDialogTitle = ImportExportSettings.this.getResources().getString(StringIds.lowercase_label_settings_import_title);
							errorDialogMessage = (String) msg.obj;
							ImportExportSettings.this.showDialog(788);
						} catch (Exception ex) {
							Logger2.logError(ex);
						}
						break;
					case 2:
						try {
							if (progressDialog != null)
								progressDialog.dismiss();
						} catch (Exception ex) {
							Logger2.logError(ex);
						}
					}
				}
			};
			new SettingsImportThread(this, handler).start();
			break;
		}
		// Reads the chosen file on a worker thread and reports to resultHandler as what 1006: the
		// createEntry status for non-empty data, FILE_IS_EMPTY for an empty string, FILE_NOT_FOUND
		// for null, and a message without a status after an exception. Clearing pendingImportPath
		// means a later show without a new choice marks the import failed.
		case 1006: {
			if (!AppHelper.isBlankString(pendingImportPath)) {
				Thread t = new Thread() {
					public synchronized void run() {
						try {
							String data = AppHelper.readSettingsFile(pendingImportPath);
							pendingImportPath = "";
							if (data != null && !data.isEmpty()) {
								ImportStatus status = settingsStore.createEntry(data, false, false);

								if( status != null && status == ImportStatus.SUCCESS) {
									settingsStore.stopSync();
								}
								
								Message msg = new Message();
								msg.what = 1006;
								msg.obj = status;
								resultHandler.sendMessage(msg);
							} else if (data != null) {
								Message msg = new Message();
								msg.what = 1006;
								msg.obj = ImportStatus.FILE_IS_EMPTY;
								resultHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 1006;
								msg.obj = ImportStatus.FILE_NOT_FOUND;
								resultHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							Logger2.logError(ex);
							resultHandler.sendEmptyMessage(1006);
						}
					}
				};
				t.start();
			} else
				importSettingsPref.setSummary(StringIds.label_failed);
			break;
		}
		// Resets on a worker thread with Logger2 reporting turned off: startSync, resetSettings,
		// stopSync, then lockDevice. A failure at any step sets obj to 1011; the message is sent
		// from finally, and the handler closes the spinner and shows dialog 1011 when obj is 1011.
		case 1010: {
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 2:
						try {
							if (progressDialog != null)
								progressDialog.dismiss();
							if (msg.obj != null && ((Integer) msg.obj) == 1011)
								showDialog(1011);
						} catch (Exception ex) {
							Logger2.logError(ex);
						}
					}
				}
			};

			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						Message msg = new Message();
						msg.what = 2;
						try {
							Logger2.reportEnabled = false;
							settingsStore.startSync();
							settingsStore.resetSettings();
							settingsStore.stopSync();
							settingsStore.lockDevice();
						} catch (Exception ex) {
							Logger2.logError(ex);
							msg.obj = 1011;
						} finally {
							handler.sendMessage(msg);
 						}
					} catch (Exception ex) {
						Logger2.logError(ex);
					}
				}
			});
			t.start();
			break;
		}
		// Only a click on the QR export preference sets the flag, so other shows of dialog 1012
		// start no upload; the empty string is passed on as the export argument.
		case 1012:{
			if(showQRAfterExport){
				startCloudImport("", progressDialog);
				showQRAfterExport = false;
			}
			
		}
		}
	}

	/**
	 * Refreshes the auto import summaries from the store, then sets the checkbox from the stored
	 * switch only when storage permission is held and the starting intent did not disable
	 * import/export, otherwise forces it off and disables the schedule checkbox. Reapplying the
	 * stored switch at the end also restarts or stops AutoImportThread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
		if (!settingsStore.getClass().getPackage().getName().contains("nix")) {
			if (autoImportCheckBox.isChecked()) {
				if (settingsStore.getAutoImportSource() == 0) {
					autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_file_summary) + " " + settingsStore.getAutoImportFilePath(settingsFileName));
				} else {
					autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_cloud_summary) + " " + settingsStore.getAutoImportCloudId());
				}
				autoImportTimePref.setSummary(getResources().getString(StringIds.lowercase_label_auto_import_interval_summary) + " " + settingsStore.getAutoImportTime() + " "
						+ getResources().getString(StringIds.lowercase_label_auto_import_seconds_summary));
			} else {
				autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_disabled));
				autoImportTimePref.setSummary(getString(StringIds.lowercase_label_disabled));
			}
			this.updateScheduleSummaries();
		}
		if (PermissionUtils.hasStoragePermission(this) && !importExportDisabled) {
			autoImportCheckBox.setChecked(settingsStore.isAutoImport());
			scheduleAutoImportCheckBox.setEnabled(true);
		} else {
			autoImportCheckBox.setChecked(false);
			scheduleAutoImportCheckBox.setEnabled(false);	
		}
		if (!importExportDisabled)
			applyAutoImport(settingsStore.isAutoImport());
	}

	/**
	 * Reads the "disableimportexport" extra, matched case-insensitively against "true", into
	 * importExportDisabled; when set, import, export, auto import, interval and advanced
	 * preferences are disabled and auto import is unchecked. Runs before onResume, which relies on
	 * the flag.
	 */
	@Override
	protected synchronized void onStart() {
		super.onStart();
		Intent intent = this.getIntent();
		boolean isImportExportDisabled = false;
		try {
			Bundle b = intent.getExtras();
			if (b != null) {
				String disableimportexport = b.getString("disableimportexport");
				if (disableimportexport != null) {
					if (disableimportexport.equalsIgnoreCase("true")) {
						isImportExportDisabled = true;
					}
				}
			}
		} catch (Exception ex) {
			// Do nothing...
		}
		importExportDisabled = isImportExportDisabled;
		if (importSettingsPref != null && exportSettingsPref != null) {
			Environment.getExternalStorageState();
			if (isImportExportDisabled) {
				importSettingsPref.setEnabled(false);
				exportSettingsPref.setEnabled(false);
				autoImportCheckBox.setEnabled(false);
				autoImportCheckBox.setChecked(false);
				autoImportTimePref.setEnabled(false);
				advSettingsPref.setEnabled(false);
			}
		}
	}

	/**
	 * When the window loses focus, refreshes the source summary, the schedule checkbox and the
	 * schedule summaries from the store; errors are only logged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger2.logEntering();
		if (!hasFocus) {
			try {
				if (!settingsStore.getClass().getPackage().getName().contains("nix")) {
					if (autoImportCheckBox.isChecked()) {
						if (settingsStore.getAutoImportSource() == 0) {
							autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_file_summary) + " " + settingsStore.getAutoImportFilePath(settingsFileName));
						} else {
							autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_auto_import_source_cloud_summary) + " " + settingsStore.getAutoImportCloudId());
						}
					} else {
						autoImportSourcePref.setSummary(getString(StringIds.lowercase_label_disabled));
					}
					scheduleAutoImportCheckBox.setChecked(settingsStore.isScheduleAutoImport());
					updateScheduleSummaries();
				}
			} catch (Exception ex) {
				Logger2.logError(ex);
			}
		}
		Logger2.logExiting();
	}

}
