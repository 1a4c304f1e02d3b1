/*
 * Builds and runs a settings screen for admin login protection, where each checkbox or text entry
 * writes its value through AppPreferences as soon as the user changes it. Some flags are read back
 * from ImportExportSettings.settingsStore and others from AppPreferences. onCreate inflates the
 * preference XML, looks up each preference by key and attaches change listeners. After most
 * changes the listeners call refreshPreferenceStates, which recomputes enabled states and
 * summaries in fixed layers. Two dialogs collect a login block duration and a daily report time.
 * Suppression flags may arrive as intent extras once; they then disable the reboot-dependent
 * options.
 */
package com.zallaren.common.ui;

import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringIds;
import app.ids.StyleIds;
import app.ids.ViewIds;
import app.ids.XmlIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TimePicker;
import android.widget.Toast;

import app.settings.AdminLoginReportTask;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;

public class AdminLoginSecurity extends PreferenceActivityWithToolbar {

    /**
     * Preference handles assigned by key lookup in onCreate. The listeners, dialogs and
     * refreshPreferenceStates use them without null checks, so they must be assigned before any of
     * those run.
     */
    CheckBoxPreference adminLoginPref;
    CheckBoxPreference blockLoginTimedPref;
    CheckBoxPreference blockLoginUntilRebootPref;
    CheckBoxPreference sendMailPref;
    CheckBoxPreference blockLoginUntilMessagePref;
    CheckBoxPreference blockAdminAccessPref;
    EditTextPreference loginThresholdPref;
    CheckBoxPreference dailyReportPref;
    Preference dailyReportTimePref;
    PreferenceScreen preferenceScreen;

    /**
     * Both flags default to false and are set only from intent extras in onCreate.
     * updateSuppressedStates reads them on every refresh, so a value taken once keeps affecting
     * the screen for the life of the activity.
     */
    boolean suppressSystemDialogs;
    boolean suppressPowerButton;

    /**
     * Builds the block-duration dialog from a layout that holds a number field, a unit radio
     * group, and OK and Cancel buttons. onCreateDialog fills in the field and unit each time the
     * dialog is shown; this method only wires the buttons. The OK handler converts the entry into
     * one stored block time and, when it is in range, turns timed blocking on.
     */
    private final Dialog createInputDialog() {
        final Dialog dialog = new Dialog(AdminLoginSecurity.this, StyleIds.dialogTheme);
        LayoutInflater inflater = LayoutInflater.from(AdminLoginSecurity.this);
        final View dialogView = inflater.inflate(LayoutIds.blockTimeDialog, null);
        final EditText durationInput = (EditText) dialogView.findViewById(ViewIds.blockTimeInput);
        // The key listener installed next accepts only digit keys, so the number class mainly
        // selects a numeric keyboard.
        durationInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        durationInput.setKeyListener(DigitsKeyListener.getInstance());
        durationInput.setSelectAllOnFocus(true);
        final RadioGroup unitGroup = (RadioGroup) dialogView.findViewById(ViewIds.unitSelector);

        dialogView.findViewById(ViewIds.okButton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public synchronized void onClick (View v) {
                        String durationText = ((EditText) dialogView.findViewById(ViewIds.blockTimeInput)).getText().toString();
                        // Stays 0 when the field is blank or no unit is checked. That 0 then falls
                        // into the too-short branch below, so nothing is saved.
                        int blockingTime = 0;

                        if (!AppHelper.isBlankString(durationText)) {
                            try {

                                // -1 is the RadioGroup value for no checked button; only a warning
                                // is logged and blockingTime stays 0.
                                int checkedId = unitGroup.getCheckedRadioButtonId();
                                if (checkedId == -1) {
                                    Logger2.logWarning("unitSelector : Nothing selected");
                                } else if (checkedId == ViewIds.smallerUnit) {
                                    blockingTime = Integer.parseInt(durationText);
                                } else if (checkedId == ViewIds.largerUnit) {
                                    // The larger unit is multiplied by 60 before the range check.
                                    // For example, 25 gives 1500, which is accepted; 26 gives
                                    // 1560, which is rejected.
                                    blockingTime = Integer.parseInt(durationText) * 60;
                                }

                            } catch (NumberFormatException e) {
                                // Parsing fails when a run of digits is too long for an int. The
                                // stored block time is then used instead, and it goes through the
                                // same range check, so an in-range stored value is saved again and
                                // timed blocking is switched on.
                                blockingTime = AppPreferences.getLoginBlockTime();
                                Toast.makeText(AdminLoginSecurity.this, ResourceIds.blockTimeInvalid, Toast.LENGTH_SHORT).show();
                            }

                        }

                        // The accepted range is 1 to 1500 inclusive, in the smaller unit. For
                        // example, 45 in the smaller unit is stored as 45, and 90 in the larger
                        // unit becomes 5400 and only triggers the invalid toast.
                        if (blockingTime > 0 && blockingTime <= 1500) {
                            AppPreferences.setBlockLoginForSpecifiedTime(true);
                            AppPreferences.setLoginBlockTime(blockingTime);
                            blockLoginTimedPref.setChecked(true);
                            refreshPreferenceStates();
                        } else if (blockingTime > 1500) {
                            Toast.makeText(AdminLoginSecurity.this, ResourceIds.blockTimeInvalid, Toast.LENGTH_SHORT).show();
                        } else if (blockingTime < 1) {
                            Toast.makeText(AdminLoginSecurity.this, ResourceIds.blockTimeTooShort, Toast.LENGTH_SHORT).show();
                        }

                        // Runs for every outcome, including rejected input, and the dialog always
                        // closes. The user re-enters a rejected value by toggling the checkbox
                        // again.
                        refreshPreferenceStates();
                        dialog.dismiss();
                    }
                }
        );

        // Set on click listener for cancel button
        dialogView.findViewById(ViewIds.cancelButton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public final synchronized void onClick(View v) {
                        // Cancel does not change the stored timed-blocking flag. It only clears
                        // the checkbox, which the change listener had already checked before
                        // showDialog opened this dialog.
                        refreshPreferenceStates();
                        blockLoginTimedPref.setChecked(false);
                        dialog.dismiss();
                    }
                }
        );
        dialog.setContentView(dialogView);
        return dialog;
    }

    /**
     * Shows a TimePicker dialog for the daily report time. The time is stored as one int in hhmm
     * form: hour times 100 plus minute.
     */
    private final void showDailyReportTimePicker() {
        int time = AppPreferences.getAdminLoginSecurityDailyReportTime();
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dailyReportTimeEditor = li.inflate(LayoutIds.dailyReportTimeDialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminLoginSecurity.this);
        final TimePicker picker = (TimePicker) dailyReportTimeEditor.findViewById(ViewIds.timePicker);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Every change in the picker is saved right away, before OK is pressed. For
                // example, 9:05 is stored as 905, and %04d shows it as 0905 in the summary.
                AppPreferences.setAdminLoginSecurityDailyReportTime(hourOfDay * 100 + minute);
                dailyReportTimePref.setSummary(AdminLoginSecurity.this.getString(ResourceIds.dailyReportTimePrefix)
                        + String.format("%04d", AppPreferences.getAdminLoginSecurityDailyReportTime()) + " " + getString(ResourceIds.dailyReportTimeSuffix));
            }
        });
        // Decodes the hhmm int. For example, 1430 gives hour 14 and minute 30.
        picker.setCurrentHour(time / 100);
        picker.setCurrentMinute(time % 100);

        builder.setPositiveButton(ResourceIds.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                // Clearing focus commits any value still being typed into the picker's fields
                // before it is read.
                picker.clearFocus();

                AppPreferences.setAdminLoginSecurityDailyReportTime(picker.getCurrentHour() * 100+ picker.getCurrentMinute());
                // Only the OK path reschedules the report task after saving. The time-changed
                // listener stores values but never calls schedule.
                AdminLoginReportTask.schedule();

                dailyReportTimePref.setSummary(AdminLoginSecurity.this.getString(ResourceIds.dailyReportTimePrefix)
                        + String.format("%04d", AppPreferences.getAdminLoginSecurityDailyReportTime()) + " " + getString(ResourceIds.dailyReportTimeSuffix));

            }
        });
        // Cancel only closes the dialog. Times already written by the time-changed listener stay
        // stored, but no rescheduling happens.
        builder.setNegativeButton(ResourceIds.cancelLabel, null);
        builder.setTitle(ResourceIds.dailyReportTimeTitle);
        builder.setView(dailyReportTimeEditor);
        builder.create().show();
    }

    /**
     * Recomputes enabled states and summaries in layers. Later blocks override earlier ones, so
     * the order matters: first the base enable when admin access is not blocked, then the
     * dependency on reboot or timed blocking, then the required-package check, then the
     * suppression flags, and last the admin-access block, which always wins.
     */
    private void refreshPreferenceStates() {
        if (!ImportExportSettings.settingsStore.isBlockAdminAccessAfterLoading()) {
            sendMailPref.setEnabled(true);
            blockLoginUntilRebootPref.setEnabled(true);
            blockLoginTimedPref.setEnabled(true);
            blockLoginUntilMessagePref.setEnabled(true);

            sendMailPref.setSummary(ResourceIds.sendMailSummary);
            blockLoginUntilRebootPref.setSummary(ResourceIds.blockUntilRebootSummary);
            blockLoginTimedPref.setSummary(ResourceIds.blockForSomeTimeSummary);
            blockLoginUntilMessagePref.setSummary(ResourceIds.blockUntilMessageSummary);
        }

        // Threshold and block-until-message only make sense when some blocking mode is on.
        // Otherwise both are disabled, and the block-till-message setting is also cleared so it
        // cannot stay active without a mode.
        if (ImportExportSettings.settingsStore.isBlockLoginTillReboot()
                || AppPreferences.isBlockLoginForSpecifiedTime()) {
            loginThresholdPref.setEnabled(true);
            blockLoginUntilMessagePref.setEnabled(true);

            loginThresholdPref.setSummary(getString(ResourceIds.loginThresholdPrefix) + AppPreferences.getLoginThreshold());
            blockLoginUntilMessagePref.setSummary(ResourceIds.blockUntilMessageSummary);
        } else {
            loginThresholdPref.setEnabled(false);
            blockLoginUntilMessagePref.setEnabled(false);

            loginThresholdPref.setSummary(ResourceIds.blockUntilMessageUnavailable);
            blockLoginUntilMessagePref.setSummary(ResourceIds.blockUntilMessageUnavailable);
            AppPreferences.setBlockLoginTillMessage(false);
        }

        // Runs when neither of the two named packages is installed and the settings store's
        // package name lacks the given substring. The mail, block-until-message and daily report
        // options are disabled, and the two stored flags that depend on them are forced off.
        if (!AppHelper.isPackageInstalled(this, "com.nix")
                && !AppHelper.isPackageInstalled(this, "com.zallaren.nixsam")
                && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")) {
            sendMailPref.setEnabled(false);
            blockLoginUntilMessagePref.setEnabled(false);
            dailyReportPref.setEnabled(false);
            dailyReportTimePref.setEnabled(false);

            sendMailPref.setSummary(ResourceIds.agentRequiredSummary);
            blockLoginUntilMessagePref.setSummary(ResourceIds.agentRequiredSummary);
            dailyReportPref.setSummary(ResourceIds.agentRequiredSummary);
            dailyReportTimePref.setSummary(ResourceIds.agentRequiredSummary);

            AppPreferences.setSendMailOnFailedAttempt(false);
            AppPreferences.setBlockLoginTillMessage(false);
        }

        // Applied after the package check, so the suppression summaries replace the ones set
        // earlier for the reboot option.
        updateSuppressedStates();

        // Placed last so the admin-access-blocked summaries and disabled states override
        // everything set above.
        if (ImportExportSettings.settingsStore.isBlockAdminAccessAfterLoading()) {
            blockLoginUntilRebootPref.setEnabled(false);
            blockLoginTimedPref.setEnabled(false);
            blockLoginUntilMessagePref.setEnabled(false);
            loginThresholdPref.setEnabled(false);

            blockLoginUntilRebootPref.setSummary(ResourceIds.adminAccessBlockedSummary);
            blockLoginTimedPref.setSummary(ResourceIds.adminAccessBlockedSummary);
            blockLoginUntilMessagePref.setSummary(ResourceIds.adminAccessBlockedSummary);
            loginThresholdPref.setSummary(ResourceIds.adminAccessBlockedSummary);
        }
    }

    /**
     * Disables the reboot-until-unlock option and the admin-access-block option while system
     * dialogs are suppressed, unless AppPreferences says the reboot dependency is ignored. The
     * power-button flag only chooses which summary explains why. Nothing here re-enables these
     * options.
     */
    void updateSuppressedStates() {
        // While system dialogs are suppressed, options that depend on a reboot are disabled
        if (suppressSystemDialogs && AppPreferences.isIgnoreRebootDependency() == false) {
            blockLoginUntilRebootPref.setEnabled(false);
            blockAdminAccessPref.setEnabled(false);
            if (suppressPowerButton) {
                blockLoginUntilRebootPref.setSummary(ResourceIds.powerButtonSuppressedSummary);
                blockAdminAccessPref.setSummary(ResourceIds.powerButtonSuppressedSummary);
            } else {
                blockLoginUntilRebootPref.setSummary(ResourceIds.systemDialogsSuppressedSummary);
                blockAdminAccessPref.setSummary(ResourceIds.systemDialogsSuppressedSummary);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before the preference XML is added, using the store's current
        // state.
        AppHelper.applyWindowFlags(this, ImportExportSettings.settingsStore.isWifiEnabled(),
                ImportExportSettings.settingsStore.isActivated(), true);

        addPreferencesFromResource(XmlIds.adminLoginSecurity);

        // The three package-name checks are independent and not else-if, so the toolbar title and
        // icon are set by whichever substrings match. If none matches, the toolbar is left
        // unchanged.
        if (ImportExportSettings.settingsStore.getClass().getPackage().getName()
                .contains("surevideo")) {
            AppHelper.setToolbarTitleAndIcon(toolbar,
                    getResources().getString(ResourceIds.adminLoginSecurityTitle),
                    StringIds.stringLabel, true);
        }

        if (ImportExportSettings.settingsStore.getClass().getPackage().getName()
                .contains("surelock")) {
            AppHelper.setToolbarTitleAndIcon(toolbar,
                    getResources().getString(ResourceIds.adminLoginSecurityTitle),
                    DrawableIds.APP_ICON, false);
        }

        if (ImportExportSettings.settingsStore.getClass().getPackage().getName()
                .contains("surefox")) {
            AppHelper.setToolbarTitleAndIcon(toolbar,
                    getResources().getString(ResourceIds.adminLoginSecurityTitle),
                    DrawableIds.surefoxLogo, false);
        }

        preferenceScreen = getPreferenceScreen();

        // The keys must match those in the preference XML; a missing key returns null, and the
        // casts or later calls then fail.
        adminLoginPref = (CheckBoxPreference) findPreference("adminLoginSecurity");
        blockLoginTimedPref = (CheckBoxPreference) findPreference("blockLoginForSomeTime");
        blockLoginUntilRebootPref = (CheckBoxPreference) findPreference("blockLoginUntilReboot");
        sendMailPref = (CheckBoxPreference) findPreference("sendMail");
        blockLoginUntilMessagePref = (CheckBoxPreference) findPreference("blockLoginUntilMessage");
        loginThresholdPref = (EditTextPreference) preferenceScreen.findPreference("loginThreshold");
        blockAdminAccessPref = (CheckBoxPreference) findPreference("blockAdminAccess");
        dailyReportPref = (CheckBoxPreference) findPreference("dailyReport");
        dailyReportTimePref = (Preference) findPreference("setDailyReportTime");

        // Sets initial summaries before the listeners are attached. When protection is on,
        // refreshPreferenceStates then overrides some of them with dependency or blocked
        // summaries.
        if (AppPreferences.isAdminLoginSecurity()) {
            adminLoginPref.setChecked(true);
            blockLoginTimedPref.setSummary(ResourceIds.blockForSomeTimeSummary);
            blockLoginUntilRebootPref.setSummary(ResourceIds.blockUntilRebootSummary);
            sendMailPref.setSummary(ResourceIds.sendMailSummary);
            blockLoginUntilMessagePref.setSummary(ResourceIds.blockUntilMessageSummary);
            blockAdminAccessPref.setSummary(ResourceIds.blockAdminAccessSummary);
            dailyReportPref.setSummary(ResourceIds.dailyReportSummary);
            dailyReportTimePref.setSummary(this.getString(ResourceIds.dailyReportTimePrefix)
                    + String.format("%04d", AppPreferences.getAdminLoginSecurityDailyReportTime()) + " " + this.getString(ResourceIds.dailyReportTimeSuffix));

            refreshPreferenceStates();
        } else {
            blockLoginTimedPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            blockLoginUntilRebootPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            sendMailPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            blockLoginUntilMessagePref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            loginThresholdPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            blockAdminAccessPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            dailyReportPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
            dailyReportTimePref.setSummary(ResourceIds.adminLoginSecurityDisabled);
        }

        // The checkbox is synced from storage again after the summary branch, so it matches the
        // stored value even when protection is off.
        adminLoginPref.setChecked(AppPreferences.isAdminLoginSecurity());
        // Saves the new value first, then rebuilds summaries from the saved value. Returning true
        // lets the checkbox take the new state.
        adminLoginPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppPreferences.setAdminLoginSecurity(Boolean.parseBoolean(newValue.toString()));

                boolean temp = ImportExportSettings.overwriteConfirmed;

                if (AppPreferences.isAdminLoginSecurity()) {
                    adminLoginPref.setChecked(true);
                    blockLoginTimedPref.setSummary(ResourceIds.blockForSomeTimeSummary);
                    sendMailPref.setSummary(ResourceIds.sendMailSummary);
                    blockLoginUntilMessagePref.setSummary(ResourceIds.blockUntilMessageSummary);
                    blockAdminAccessPref.setSummary(ResourceIds.blockAdminAccessSummary);
                    dailyReportPref.setSummary(ResourceIds.dailyReportSummary);
                    dailyReportTimePref.setSummary(AdminLoginSecurity.this.getString(ResourceIds.dailyReportTimePrefix)
                            + String.format("%04d", AppPreferences.getAdminLoginSecurityDailyReportTime()) + " "
                            + AdminLoginSecurity.this.getString(ResourceIds.dailyReportTimeSuffix));

                    refreshPreferenceStates();
                } else {
                    blockLoginTimedPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                    sendMailPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                    blockLoginUntilMessagePref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                    loginThresholdPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                    blockAdminAccessPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                    dailyReportPref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                    dailyReportTimePref.setSummary(ResourceIds.adminLoginSecurityDisabled);
                }

                return true;

            };
        });

        blockLoginTimedPref.setChecked(AppPreferences.isBlockLoginForSpecifiedTime());
        blockLoginTimedPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                boolean value = Boolean.parseBoolean(newValue.toString());
                if (value) {
                    // Id 100 is handled by onCreateDialog. The box is checked at once because true
                    // is returned; the dialog's Cancel unchecks it, and OK stores the flag.
                    showDialog(100);
                } else {
                    // Unchecking writes false directly and disables block-until-message. The
                    // refresh that follows may keep it disabled if no other blocking mode is on.
                    AppPreferences.setBlockLoginForSpecifiedTime(value);
                    blockLoginUntilMessagePref.setEnabled(false);
                    refreshPreferenceStates();
                }
                return true;

            };
        });

        blockLoginUntilRebootPref.setChecked(ImportExportSettings.settingsStore.isBlockLoginTillReboot());
        // Suppression flags passed by the caller are applied once and then removed from the intent
        final Intent intent = getIntent();
        // The extras are removed after they are read, so they are applied once per intent. Later
        // refreshes reuse the field values.
        if (intent != null && intent.hasExtra("SuppressSystemDialogs")) {
            suppressSystemDialogs = intent.getBooleanExtra("SuppressSystemDialogs", false);
            suppressPowerButton = intent.getBooleanExtra("suppress_power_button", false);
            intent.removeExtra("SuppressSystemDialogs");
            intent.removeExtra("suppress_power_button");
            updateSuppressedStates();
        }

        blockLoginUntilRebootPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Saves through AppPreferences but reads the reboot flag back from settingsStore.
                // Block-until-message stays enabled only while timed or reboot blocking is on, and
                // is cleared otherwise.
                AppPreferences.setBlockLoginTillReboot(Boolean.parseBoolean(newValue.toString()));

                if ((AppPreferences.isBlockLoginForSpecifiedTime() || ImportExportSettings.settingsStore
                        .isBlockLoginTillReboot())) {
                    blockLoginUntilMessagePref.setEnabled(true);
                } else {
                    AppPreferences.setBlockLoginTillMessage(false);
                    blockLoginUntilMessagePref.setEnabled(false);
                }

                refreshPreferenceStates();
                return true;

            };
        });

        sendMailPref.setChecked(AppPreferences.isSendMailOnFailedAttempt());
        sendMailPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Saves only. The package check in refreshPreferenceStates may later force this
                // flag off.
                AppPreferences.setSendMailOnFailedAttempt(Boolean.parseBoolean(newValue.toString()));
                return true;

            };
        });

        blockLoginUntilMessagePref.setChecked(ImportExportSettings.settingsStore.isBlockLoginTillMessage());
        blockLoginUntilMessagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Saves only. Refreshes may later force this flag off when no blocking mode is on
                // or the package check fails.
                AppPreferences.setBlockLoginTillMessage(Boolean.parseBoolean(newValue.toString()));
                return true;

            };
        });

        // The field shows the stored threshold as text because EditTextPreference holds strings.
        loginThresholdPref.setText(Integer.toString(AppPreferences.getLoginThreshold()));
        loginThresholdPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                try {
                    // Checks length before parsing, so more than 4 characters is rejected as too
                    // large. For example, 12345 is rejected here; 1000 passes and is accepted;
                    // 1001 passes the length check but fails the range check below.
                    if (newValue.toString().length() > 4) {
                        Toast.makeText(AdminLoginSecurity.this, ResourceIds.loginThresholdTooLarge,
                                Toast.LENGTH_LONG).show();
                        loginThresholdPref.setText(Integer
                                .toString(AppPreferences.getLoginThreshold()));
                        return false;
                    }
                    int value = Integer.parseInt(newValue.toString());

                    // Catches 0 and below. With the digit limit, valid values are 1 through 1000.
                    if (value < 1) {
                        Toast.makeText(AdminLoginSecurity.this, ResourceIds.loginThresholdTooSmall,
                                Toast.LENGTH_LONG).show();
                        loginThresholdPref.setText(Integer
                                .toString(AppPreferences.getLoginThreshold()));
                        return false;
                    }
                    // Only this path saves the value and returns true. Every rejection puts the
                    // stored threshold back in the field and returns false, so the entry is
                    // discarded.
                    if (value < 1001) {
                        AppPreferences.setLoginThreshold(value);
                        loginThresholdPref.setSummary(AdminLoginSecurity.this
                                .getString(ResourceIds.loginThresholdPrefix)
                                + value);
                        return true;
                    }
                    Toast.makeText(AdminLoginSecurity.this, ResourceIds.loginThresholdTooLarge,
                            Toast.LENGTH_LONG).show();
                    loginThresholdPref.setText(Integer.toString(AppPreferences.getLoginThreshold()));
                } catch (NumberFormatException e) {
                    ;
                }
                return false;

            };
        });

        blockAdminAccessPref.setChecked(ImportExportSettings.settingsStore.isBlockAdminAccessAfterLoading());
        blockAdminAccessPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppPreferences.setBlockAdminAccessAfterLoading(Boolean.parseBoolean(newValue
                        .toString()));
                // Re-syncs the checkbox from the store right after saving, so the box shows the
                // value the store reports rather than the raw newValue.
                blockAdminAccessPref.setChecked(ImportExportSettings.settingsStore.isBlockAdminAccessAfterLoading());

                refreshPreferenceStates();
                return true;

            };
        });

        dailyReportPref.setChecked(AppPreferences.isAdminLoginSecurityDailyReport());
        dailyReportPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enableSchedule = Boolean.parseBoolean(newValue.toString());
                dailyReportPref.setChecked(enableSchedule);

                AppPreferences.setAdminLoginSecurityDailyReport(enableSchedule);

                // Turning reports on resets both daily counters to 0 before scheduling, so the
                // first report counts only from this moment. Turning them off only cancels the
                // timer.
                if (enableSchedule) {
                    AppPreferences.setFailedLoginCountPerDay(0);
                    AppPreferences.setSuccessfulLoginCountPerDay(0);
                    AdminLoginReportTask.schedule();
                } else {
                    AdminLoginReportTask.cancelTimer();
                }
                return true;
            };
        });

        dailyReportTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showDailyReportTimePicker();
                // Returning false leaves the click open to the preference's default handling.
                return false;
            }
        });

        // add back option to the settings screen
        PreferenceCategory preferenceBackCategory = (PreferenceCategory) preferenceScreen
                .findPreference("back");
        // A back item with an icon, which behaves like the system back action.
        Preference backPreference = new SurePreference(this,
                getResources().getDrawable(DrawableIds.backIcon));
        backPreference.setTitle(ResourceIds.backTitle);
        backPreference.setSummary(ResourceIds.backSummary);
        backPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public final boolean onPreferenceClick(Preference preference) {
                onBackPressed();
                return false;
            }
        });
        // The back item is added unless the store's package name contains either of the two
        // substrings.
        if (!ImportExportSettings.settingsStore.getClass().getPackage().getName()
                .contains("surelock")
                && !ImportExportSettings.settingsStore.getClass().getPackage().getName()
                        .contains("surefox"))
            preferenceBackCategory.addPreference(backPreference);
    };

    /**
     * Managed dialog for id 100. The activity creates it once and reuses it for later showDialog
     * calls, so per-show setup is done in the show listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 100:
                final Dialog dialog = createInputDialog();
                // Not cancelable, so leaving the dialog always goes through OK or Cancel and their
                // refresh logic.
                dialog.setCancelable(false);
                final RadioGroup unitGroup = (RadioGroup) dialog.findViewById(ViewIds.unitSelector);
                final EditText inputField = (EditText) dialog.findViewById(ViewIds.blockTimeInput);
                // The views are looked up after setContentView in createInputDialog. If either is
                // missing, the dialog opens without prefill.
                if (unitGroup != null && inputField != null) {
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            long currentTime = AppPreferences.getLoginBlockTime();
                            // Exact multiples of 60 are shown in the larger unit, and all other
                            // values in the smaller one. For example, 120 shows 2 with the larger
                            // unit, and 90 shows 90 with the smaller unit.
                            if (currentTime >= 60 && currentTime % 60 <= 0) {
                                unitGroup.check(ViewIds.largerUnit);
                                inputField.setText(String.valueOf(currentTime / 60));
                            } else {
                                unitGroup.check(ViewIds.smallerUnit);
                                inputField.setText(String.valueOf(currentTime));
                            }

                        }
                    });
                }
                return dialog;
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, scrolls the list to a preference key that the intent may request.
        AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
    }

    /**
     * Public view-click handler that performs the same back action as the back preference item.
     */
    public final synchronized void OnBackButtonClick(View v) {
        onBackPressed();
    }
}
