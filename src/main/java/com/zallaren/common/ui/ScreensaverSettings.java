/*
 * Builds the screensaver preference screen on top of one shared, static AppPreferences object,
 * which onCreate takes from ImportExportSettings.settingsStore; every listener reads and writes
 * through it. Turning the screensaver on needs the write-settings permission: on API 23 and up
 * without it, the requested state is parked in pendingScreensaverState, the system permission
 * screen opens, and onActivityResult applies the state. The timeout dialog turns a seconds or
 * minutes entry into milliseconds, checks it, and writes it both to prefs and to the system
 * screen_off_timeout. Image selection builds a file dialog that is shown only once storage
 * permission is available. onCreate must succeed before any other method runs, because they
 * dereference prefs and the preference fields it assigns.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.ids.XmlIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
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

import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;
import app.settings.PermissionUtils;

/**
 * Screen saver configuration screen.
 */
public class ScreensaverSettings extends PreferenceActivityWithToolbar {
    /**
     * Request code passed to the storage permission dialog; when a result with this code arrives
     * and permission is now held, onActivityResult shows the file dialog stored in the dialog
     * field.
     */
    private final int permissionRequestCode = 201;
    /**
     * Request code for the system write-settings screen, used by both the enable checkbox and the
     * timeout entry; its result always leads to applyScreensaverState.
     */
    private final int settingsRequestCode = 202;
    /**
     * Static and assigned in onCreate, so every instance of this screen shares the same store;
     * when it is null, onCreate relaunches the app and finishes.
     */
    public static AppPreferences prefs;

    private CheckBoxPreference enableScreensaverPref;
    private CheckBoxPreference useSystemWallpaperPref;
    PreferenceScreen prefScreen;
    private Preference selectImagePref;
    private Preference timeoutPref;
    private CheckBoxPreference loadPageInBackgroundPref;
    /**
     * Holds the most recent file dialog built by the image preference click, so a later permission
     * result can show it; it stays null until that click.
     */
    private AlertDialog dialog;
    /**
     * Tri-state: null means no toggle is waiting; true or false is the value the user picked while
     * write-settings permission was missing, consumed and cleared in onActivityResult.
     */
    private Boolean pendingScreensaverState;

    /**
     * Stores the screensaver state, applies it for the current product and refreshes the summaries.
     */
    private void applyScreensaverState(boolean enabled) {
    	prefs.setScreensaverEnabled(enabled);
        // The product comes from the intent extra; for the one matching product, a broadcast is
        // sent on every change, whether enabling or disabling. Any other product writes the system
        // timeout only when enabling, so disabling leaves screen_off_timeout as it was.
        if (getProduct().equals("SureFox")) {
            sendScreensaverBroadcast();
        } else if (enabled) {
            // With settings loaded, getMaxScreensaverTimeout caps the stored timeout before it is
            // pushed to the system screen-off timeout.
            if (prefs.isSettingsLoaded() && prefs.getScreensaverTimeout() > prefs.getMaxScreensaverTimeout()) {
                // Example: a stored timeout of 600000 ms with a maximum of 300000 ms is lowered
                // and saved as 300000 before being written.
                prefs.setScreensaverTimeout(prefs.getMaxScreensaverTimeout());
            }
            // Writing a system setting needs write-settings permission; the callers reach this
            // only when canWriteSettings is true, on API below 23, or with enabled false.
            AppHelper.putSystemSetting(this, "screen_off_timeout", prefs.getScreensaverTimeout());
        }
        // The summaries follow the stored isKioskMode value rather than the enabled argument.
        if (prefs.isKioskMode()) {
            useSystemWallpaperPref.setSummary(ResourceIds.useSystemWallpaperSummary);
            // The $TIMEOUT$ placeholder is replaced with formatTimeout text, for example 90000 ms
            // becomes one minute joined to 30 seconds.
            timeoutPref.setSummary(getString(ResourceIds.timeoutSummaryTemplate).replace("$TIMEOUT$", formatTimeout(prefs.getScreensaverTimeout())));
            if (useSystemWallpaperPref.isChecked()) {
                selectImagePref.setSummary(ResourceIds.selectImageDisabledSummary);
            } else {
                // With the system wallpaper unchecked, the summary shows the stored image path
                // from getNetworkName.
                selectImagePref.setSummary(prefs.getNetworkName());
            }
            loadPageInBackgroundPref.setSummary(ResourceIds.loadPageInBackgroundSummary);
        } else {
            timeoutPref.setSummary(ResourceIds.screensaverDisabledSummary);
            useSystemWallpaperPref.setSummary(ResourceIds.screensaverDisabledSummary);
            selectImagePref.setSummary(ResourceIds.screensaverDisabledSummary);
            loadPageInBackgroundPref.setSummary(ResourceIds.screensaverDisabledSummary);
        }

    }

    /**
     * Retrieves the product name from intent.
     */
    private String getProduct() {
        // Falls back to "Unknown" when there is no intent or no "Product" extra, so callers can
        // call equals on the result without a null check.
        Intent intent = getIntent();
        if (intent != null) {
            String p = intent.getStringExtra("Product");
            if (p != null) {
                return p;
            }
        }
        return "Unknown";
    }

    /**
     * Formats the timeout with an appropriate unit.
     */
    private String formatTimeout(int ms) {
        // Integer division truncates: 45500 ms shows as 45 seconds, and anything under 1000 ms
        // shows as 0 seconds.
        if (ms < 60000) {
            // Less than a minute: show seconds
            return ms / 1000 + " " + getString(ResourceIds.seconds);
        } else {
            String minutes = ms / 60000 + " " + getString(ResourceIds.minutes);
            // Example: 125000 ms gives 2 minutes, and because 125000 % 60000 is 5000, it appends
            // the joiner and 125 % 60 = 5 seconds.
            if (ms % 60000 != 0) {
                // Not exactly a whole minute: include seconds
                minutes = minutes + " " + getString(ResourceIds.minutesSecondsJoiner) + " " + ms / 1000 % 60 + " " + getString(ResourceIds.seconds);
            }
            return minutes;
        }
    }

    /**
     * Creates the dialog used to set the timeout.
     */
    private final Dialog createTimeoutDialog() {
        // This local dialog shadows the field of the same name; the done and cancel listeners
        // below dismiss this local one.
        final Dialog dialog = new Dialog(this, StyleIds.dialogTheme);
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.timeoutDialog, null);
        TextView title = (TextView) dialogView.findViewById(ViewIds.dialogTitle);
        title.setText(ResourceIds.timeoutDialogTitle);
        TextView des = (TextView) dialogView.findViewById(ViewIds.dialogMessage);
        des.setText(ResourceIds.timeoutDialogMessage);
        EditText timeout = (EditText) dialogView.findViewById(ViewIds.timeoutInput);
        // The digits-only key listener set next accepts only the characters 0 to 9, so no sign or
        // decimal point can be typed.
        timeout.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        timeout.setKeyListener(DigitsKeyListener.getInstance());
        timeout.setSelectAllOnFocus(true);
        View done = (View) dialogView.findViewById(ViewIds.doneButton);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // Views are looked up again at click time so the current unit choice and text are
                // read.
                RadioGroup unit = (RadioGroup) dialogView.findViewById(ViewIds.unitSelector);
                EditText timeoutInput = (EditText) dialogView.findViewById(ViewIds.timeoutInput);
                String timeoutValueString = timeoutInput.getText().toString();
                int timeoutValue = 0;

                // Blank input leaves timeoutValue at 0, which ends in the invalid-timeout toast
                // below.
                if (!AppHelper.isBlankString(timeoutValueString)) {
                    try {
                        int selectedRadioButton = unit.getCheckedRadioButtonId();
                        // With no unit checked, a warning is logged and the value stays 0, so the
                        // entry is rejected.
                        if (selectedRadioButton == -1) {
                            Logger2.logWarning("unitSelector : Nothing selected");
                        } else if (selectedRadioButton == ViewIds.secondsOption) { // seconds selected
                            int seconds = Integer.parseInt(timeoutValueString);
                            // Overflow guard: Integer.MAX_VALUE / 1000 is 2147483, so larger
                            // entries become 0 and are rejected; 30 seconds gives 30000 ms.
                            timeoutValue = seconds > Integer.MAX_VALUE / 1000 ? 0 : seconds * 1000;
                        } else if (selectedRadioButton == ViewIds.minutesOption) { // minutes selected
                            int minutes = Integer.parseInt(timeoutValueString);
                            // Integer.MAX_VALUE / 60000 is 35791, so larger entries become 0; 5
                            // minutes gives 300000 ms.
                            timeoutValue = minutes > Integer.MAX_VALUE / 60000 ? 0 : minutes * 60000;
                        }
                    } catch (NumberFormatException nfe) {
                        // Digit strings too long for an int fail to parse and are treated as 0.
                        timeoutValue = 0;
                    }
                }

                // Any positive entry is at least 1000 ms, so this test rejects the zero results
                // from blank input, a missing unit, overflow, a parse failure or an entry of 0.
                if (timeoutValue > 9) {
                    if (prefs.isSettingsLoaded()) {
                        // The maximum is enforced only when isSettingsLoaded is true; returning
                        // before dismiss keeps the dialog open so the user can correct the value.
                        if (timeoutValue > prefs.getMaxScreensaverTimeout()) {
                            // The toast appends the formatted maximum and a closing parenthesis to
                            // the resource text.
                            Toast.makeText(ScreensaverSettings.this,
                                    getString(ResourceIds.timeoutExceedsMaximum) + formatTimeout(prefs.getMaxScreensaverTimeout()) + ")",
                                    Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            prefs.setScreensaverTimeout(timeoutValue);
                        }
                    } else {
                        prefs.setScreensaverTimeout(timeoutValue);
                    }
                    // The system timeout is written right away, whatever the enabled state of the
                    // screensaver.
                    AppHelper.putSystemSetting(ScreensaverSettings.this, "screen_off_timeout", prefs.getScreensaverTimeout());
                    timeoutPref.setSummary(getString(ResourceIds.timeoutSummaryTemplate).replace("$TIMEOUT$", formatTimeout(prefs.getScreensaverTimeout())));
                    // The dialog closes only after a value has been accepted and saved.
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), ResourceIds.invalidTimeout, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Cancel closes the dialog without touching prefs or the system setting.
        View cancel = (View) dialogView.findViewById(ViewIds.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final synchronized void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        return dialog;
    }

    /**
     * Sends an implicit broadcast with a fixed action and no extras, so only the action itself
     * signals the change.
     */
    private void sendScreensaverBroadcast() {
    	Intent intent = new Intent("com.zallaren.surefox.SCREENSAVERRECEIVER");
    	sendBroadcast(intent);
    }

    /**
     * Update the enable checkbox based on the write settings permission and current screen saver settings
     */
    private void refreshEnableCheckbox() {
        // Without permission the checkbox is forced off and its summary replaced, but prefs is
        // left unchanged; onResume calls this so permission changes made outside the app show up.
        if (!PermissionUtils.canWriteSettings(this)) {
            enableScreensaverPref.setChecked(false);
            enableScreensaverPref.setSummary(ResourceIds.writeSettingsPermissionRequired);
        } else {
            // The summary is not reset here, so a permission-required summary set earlier stays
            // until something else overwrites it.
            enableScreensaverPref.setChecked(prefs.isKioskMode());
        }
    }

    /**
     * Shows the image dialog after the storage permission request and applies the screensaver state
     * after the write settings request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the file dialog built in the image click handler once storage permission has been
        // granted through the permission dialog.
        if (requestCode == permissionRequestCode) {
            if (PermissionUtils.hasStoragePermission(ScreensaverSettings.this)) {
                dialog.show();
            }
        } else if (requestCode == settingsRequestCode) {
            boolean writeSettingsEnabled = PermissionUtils.canWriteSettings(this);
            // Example: pending true with permission now granted gives true; with permission still
            // missing the result is false whatever was pending, and false is then applied and
            // stored.
            boolean enabled = writeSettingsEnabled
                    && (pendingScreensaverState != null ? pendingScreensaverState : prefs.isKioskMode());
            // Cleared before applying so a later result from the timeout path, which sets no
            // pending value, falls back to the stored state.
            pendingScreensaverState = null;
            applyScreensaverState(enabled);
            // The change listener returned true earlier, so the checkbox already shows the
            // requested value; this brings it back in line with what was actually applied.
            enableScreensaverPref.setChecked(enabled);
        }
    }

    /**
     * Shows an error toast if the user tries to navigate back from the screen saver screen without choosing an image.
     */
    @Override
    public void onBackPressed() {
        // Leaving is blocked while the screensaver is on, the system wallpaper is off and no image
        // path is stored; the back preference checks the same condition.
        if (prefs.isKioskMode() && !prefs.isAppInstalled() && AppHelper.isBlankString(prefs.getNetworkName())) {
            Toast.makeText(this, ResourceIds.screensaverImageRequired, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the screensaver preferences.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar title and icon depend on which package-name fragment the store's class contains;
        // the store may be null at this point, so it is checked first.
        if (ImportExportSettings.settingsStore != null && ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")) {
            AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.screensaverSettingsTitle), DrawableIds.surelockIcon, false);
        }
        if (ImportExportSettings.settingsStore != null && ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox")) {
            AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.screensaverSettingsTitle), DrawableIds.surefoxIcon, false);
        }
        // After the null check below, later code that reads ImportExportSettings.settingsStore
        // directly sees this same object.
        ScreensaverSettings.prefs = ImportExportSettings.settingsStore;

        // With no store, the app's own launch intent is started; any exception from that is caught
        // and ignored, and the screen finishes either way.
        if (prefs == null) {
            // No settings loaded: relaunch the app and close this screen
            try {
                Logger2.logInfo("Pref was null so going back to package launch><");
                String packageName = this.getApplicationContext().getPackageName();
                PackageManager packageManager = this.getPackageManager();
                startActivity(packageManager.getLaunchIntentForPackage(packageName));
            } catch (Exception ex) {
            }

            finish();
            return;
        }

        // Window flags come from the stored state before the preference hierarchy is inflated.
        AppHelper.applyWindowFlags(this, prefs.isWifiEnabled(), prefs.isActivated(), true);

        // The XML must define every key looked up below, with the types the casts expect.
        addPreferencesFromResource(XmlIds.screensaverSettings);

        prefScreen = getPreferenceScreen();
        Resources res = this.getResources();

        enableScreensaverPref = (CheckBoxPreference) this.prefScreen.findPreference("cbEnableScreensaver");
        // A registered state disables the checkbox with an explanatory summary;
        // refreshEnableCheckbox in onResume may later replace that summary when permission is
        // missing.
        if (prefs.isRegistered()) {
            enableScreensaverPref.setEnabled(false);
            enableScreensaverPref.setSummary(ResourceIds.enableScreensaverDisabledSummary);
        }
        timeoutPref = (Preference) this.prefScreen.findPreference("timeout");
        enableScreensaverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The checkbox passes a Boolean; toString and parseBoolean turn it into a
                // primitive.
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                // Returning true still flips the checkbox right away; onActivityResult later
                // applies and corrects it from the parked pendingScreensaverState.
                if (Build.VERSION.SDK_INT >= 23 && !(PermissionUtils.canWriteSettings(ScreensaverSettings.this))) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + ScreensaverSettings.this.getPackageName()));
                    pendingScreensaverState = enabled;
                    ScreensaverSettings.this.startActivityForResult(intent, settingsRequestCode);
                    Toast.makeText(ScreensaverSettings.this, ResourceIds.grantWriteSettingsToEnable, Toast.LENGTH_SHORT).show();
                } else {
                    // Below API 23, or with permission already held, the state is applied at once.
                    applyScreensaverState(enabled);
                }
                return true;
            }
        });
        useSystemWallpaperPref = (CheckBoxPreference) this.prefScreen.findPreference("cbUseSystemWallpaper");
        selectImagePref = (Preference) this.prefScreen.findPreference("selectScreenSaverImage");
        // The initial check state comes from isAppInstalled.
        useSystemWallpaperPref.setChecked(prefs.isAppInstalled());
        useSystemWallpaperPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = Boolean.parseBoolean(newValue.toString());
                // Toggling stores the flag through setSettingsLoaded and only switches image
                // selection on or off together with its summary.
                prefs.setSettingsLoaded(enabled);
                if (enabled) {
                    selectImagePref.setEnabled(false);
                    selectImagePref.setSummary(ResourceIds.selectImageDisabledSummary);
                } else {
                    selectImagePref.setEnabled(true);
                    selectImagePref.setSummary(prefs.getNetworkName());
                }
                return true;
            }
        });

        // Sets the same initial enabled state and summary for image selection that the listener
        // above produces.
        if (prefs.isAppInstalled()) {
            selectImagePref.setEnabled(false);
            selectImagePref.setSummary(ResourceIds.selectImageDisabledSummary);
        } else {
            selectImagePref.setEnabled(true);
            selectImagePref.setSummary(prefs.getNetworkName());
        }
        selectImagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // A new dialog is built on each click and kept in the field so onActivityResult
                // can show it after a permission round trip.
                dialog = AppHelper.createFileDialog(ScreensaverSettings.this, prefs.getNetworkName(), prefs.isWifiEnabled(), prefs.isActivated(), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen path is read from the android.R.id.edit text field of
                                // the dialog passed to the callback.
                                String selectedFile = ((EditText) ((Dialog) dialog).findViewById(android.R.id.edit)).getText().toString();
                                // A blank value, an http URL, an image, a document extension or an
                                // HTML file is accepted and stored; anything else restores the
                                // previous summary, shows a toast and leaves prefs unchanged.
                                if (AppHelper.isBlankString(selectedFile)
                                        || AppHelper.isHttpUrl(selectedFile)
                                        || AppHelper.isValidImageFile(selectedFile)
                                        || AppHelper.hasDocumentExtension(selectedFile, ScreensaverSettings.this)
                                        || AppHelper.isHtmlFile(selectedFile)) {
                                    selectImagePref.setSummary(selectedFile);
                                    prefs.setSelectedProfile(selectedFile);
                                } else {
                                    selectImagePref.setSummary(prefs.getNetworkName());
                                    Toast.makeText(ScreensaverSettings.this, ResourceIds.invalidScreensaverFile, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, true);
                dialog.setTitle(ResourceIds.selectScreensaverImageTitle);
                // request permission to read from storage
                String[] permissions = RunTimePermissionActivity.storagePermissions;
                // Permanently denied permissions get a dialog whose result arrives through
                // onActivityResult; an ordinary missing permission is requested at runtime and the
                // dialog opens on grant; otherwise it opens at once.
                if (AppPreferences.anyFlagSet(permissions)
                        && !PermissionUtils.hasStoragePermission(ScreensaverSettings.this)
                        && PermissionUtils.isPermanentlyDenied(ScreensaverSettings.this, permissions)) {
                    PermissionUtils.showPermissionDialog(ScreensaverSettings.this, permissions, permissionRequestCode
                            , null, () -> {});
                } else if (!PermissionUtils.hasStoragePermission(ScreensaverSettings.this)) {
                    PermissionUtils.startPermissionCheck(ScreensaverSettings.this, permissions, (isGranted) -> {
                        if (isGranted) dialog.show();
                    });
                } else {
                    dialog.show();
                }

                return false;
            }
        });

        // Initial summaries mirror applyScreensaverState; the background-load preference is
        // handled separately below because it may be removed.
        if (prefs.isKioskMode()) {
            useSystemWallpaperPref.setSummary(ResourceIds.useSystemWallpaperSummary);
            timeoutPref.setSummary(getString(ResourceIds.timeoutSummaryTemplate).replace("$TIMEOUT$", formatTimeout(prefs.getScreensaverTimeout())));
            if (useSystemWallpaperPref.isChecked() == false) {
                selectImagePref.setSummary(prefs.getNetworkName());
            } else {
                selectImagePref.setSummary(ResourceIds.selectImageDisabledSummary);
            }
        } else {
            timeoutPref.setSummary(ResourceIds.screensaverDisabledSummary);
            useSystemWallpaperPref.setSummary(ResourceIds.screensaverDisabledSummary);
            selectImagePref.setSummary(ResourceIds.screensaverDisabledSummary);
        }
        timeoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Saving a timeout writes a system setting, so permission is requested first; no
                // pending state is set, so onActivityResult re-applies the stored enabled state.
                if (Build.VERSION.SDK_INT >= 23 && !(PermissionUtils.canWriteSettings(ScreensaverSettings.this))) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + ScreensaverSettings.this.getPackageName()));
                    ScreensaverSettings.this.startActivityForResult(intent, settingsRequestCode);
                    Toast.makeText(ScreensaverSettings.this, ResourceIds.grantWriteSettingsToSetTimeout, Toast.LENGTH_SHORT).show();
                } else {
                    // Managed dialog: onCreateDialog builds it on first use and the activity
                    // reuses it, while its show listener refreshes the fields each time.
                    showDialog(1000);
                }

                return false;
            }
        });
        
        PreferenceCategory screensaverCategory = ((PreferenceCategory) this.prefScreen.findPreference("screensaver"));
        loadPageInBackgroundPref = (CheckBoxPreference) this.prefScreen.findPreference("load_page_in_background");
        // The background-load option is shown when the intent product matches regardless of case
        // or the store package contains the fragment; its dependency on the enable checkbox
        // disables it while that is unchecked.
        if (this.getProduct().equalsIgnoreCase("surefox") || ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox") == true) {
            screensaverCategory.addPreference(loadPageInBackgroundPref);
            loadPageInBackgroundPref.setDependency("cbEnableScreensaver");
            loadPageInBackgroundPref.setTitle(ResourceIds.loadPageInBackgroundTitle);
            loadPageInBackgroundPref.setSummary(prefs.isKioskMode() ? ResourceIds.loadPageInBackgroundSummary : ResourceIds.screensaverDisabledSummary);
            loadPageInBackgroundPref.setChecked(prefs.isLoadPageInBackground());

            loadPageInBackgroundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enabled = Boolean.parseBoolean(newValue.toString());
                	// Stored immediately, with no system setting involved.
                	prefs.setLoadPageInBackground(enabled);
                    return true;
                }
            });
        } else if (screensaverCategory != null && loadPageInBackgroundPref != null) {
            // The null checks guard only this removal branch.
            screensaverCategory.removePreference(loadPageInBackgroundPref);
        }

        PreferenceCategory mcat = (PreferenceCategory) this.prefScreen.findPreference("back");
        SurePreference back = new SurePreference(this, getResources().getDrawable(DrawableIds.backIcon));
        back.setTitle(ResourceIds.backTitle);
        back.setSummary(ResourceIds.backSummary);
        back.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // Same guard as onBackPressed, but with a longer toast.
                if (prefs.isKioskMode() && !prefs.isAppInstalled() && AppHelper.isBlankString(prefs.getNetworkName())) {
                    Toast.makeText(ScreensaverSettings.this, ResourceIds.screensaverImageRequired, Toast.LENGTH_LONG).show();
                } else {
                    // Closes the static search activity instance, when one exists, before going
                    // back.
                    MainSearchActivity searchActivity = MainSearchActivity.instance;
                    if (searchActivity != null) {
                        searchActivity.closeActivity();
                    }
                    // onBackPressed checks the guard again before leaving.
                    ScreensaverSettings.this.onBackPressed();
                }
                return false;
            }
        });

        // The back entry is added only when the store package matches neither fragment; in those
        // two cases the toolbar set near the top of onCreate is used instead.
        if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")
                || ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox")) {
        } else {
            mcat.addPreference(back);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1000, the timeout dialog, is built here.
        if (id != 1000) {
            return super.onCreateDialog(id);
        }
        final Dialog dialog = createTimeoutDialog();
        // Not cancelable, so it closes only through done or cancel.
        dialog.setCancelable(false);
        final RadioGroup unitGroup = (RadioGroup) dialog.findViewById(ViewIds.unitSelector);
        final EditText timeout = (EditText) dialog.findViewById(ViewIds.timeoutInput);
        // When either view is missing, the dialog is returned without pre-filling.
        if (unitGroup == null || timeout == null) {
            return dialog;
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Examples: 300000 ms checks minutes and shows 5; 90000 and 30000 are not whole
                // minutes, so they show 90 and 30 seconds; 0 fails the at-least-one-minute test
                // and shows 0 seconds.
                int currentSettingMs = prefs.getScreensaverTimeout();
                // if settings are divisible by 60*1000 then select minutes else select seconds
                if ((currentSettingMs % (60 * 1000)) == 0 && currentSettingMs >= 60 * 1000) {
                    unitGroup.check(ViewIds.minutesOption);
                    timeout.setText(String.valueOf(currentSettingMs / 60000));
                } else {
                    unitGroup.check(ViewIds.secondsOption); // select seconds
                    timeout.setText(String.valueOf(currentSettingMs / 1000));
                }
            }
        });
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scrolls to the preference key carried by the newly delivered intent.
        AppHelper.scrollToPreferenceKey(this.getListView(), prefScreen, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also re-syncs the enable checkbox, since permission may have changed in system settings
        // while this screen was paused.
        AppHelper.scrollToPreferenceKey(this.getListView(), prefScreen, getIntent());
        refreshEnableCheckbox();
    }


}
