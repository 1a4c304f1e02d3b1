/*
 * Builds the kiosk settings screen from a preference XML, finds its checkboxes by key and wires
 * each one to the SureVideoSettings singleton. Most listeners then call
 * PlaybackHelper.broadcastPollingState. The checkboxes depend on one another in a chain: watchdog
 * on kiosk mode, usage access and system-window suppression on watchdog, and power-button
 * suppression on system-window suppression. onCreate must run first because every other method
 * uses the fields it assigns. A few flags carry a user's request across a trip to a system screen:
 * statusBarRequested is read back in onActivityResult, usageAccessRequested in
 * syncUsageAccessCheck and lockScreenEnabled in onWindowFocusChanged.
 */
package com.zallaren.surevideo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.common.ui.SurePreference;
import com.zallaren.surevideo.common.SureVideoPermissionActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.PermissionUtils;

import app.permission.BuildFlags;

import app.media.SureVideoSettings;

import app.license.PlaybackHelper;

import watchdog.AppWatchDog;

/**
 * All preference fields below are null until onCreate assigns them, except backPref and
 * removableDonePref, which are built in code rather than looked up by key.
 */
public class ProSettingsMenu extends PreferenceActivityWithToolbar {
    private CheckBoxPreference makeKioskOnPref;
    private CheckBoxPreference watchDogPref;
    private CheckBoxPreference usageAccessPref;
    private PreferenceCategory kioskCategory;
    private CheckBoxPreference suppressWindowPref;
    private CheckBoxPreference lockScreenPref;
    private CheckBoxPreference suppressPowerPref;
    private SurePreference backPref;
    private SurePreference removableDonePref;
    private PreferenceCategory backCategory;
    private CheckBoxPreference statusBarPref;
    PreferenceScreen screen;
    /**
     * Holds the last value the user chose for the status-bar checkbox while the overlay permission
     * screen is open, so onActivityResult can apply it.
     */
    private boolean statusBarRequested;
    private Boolean cachedUsageState = null;
    /**
     * Set by the lock-screen listener; onWindowFocusChanged uses it to avoid clearing the
     * above-lock-screen setting the user has just turned on.
     */
    private boolean lockScreenEnabled = false;
    /**
     * Stays false until the user ticks the usage-access checkbox; until then syncUsageAccessCheck
     * leaves that checkbox alone.
     */
    private boolean usageAccessRequested = false;

    /**
     * Creates a new Done entry on every call and stores it in removableDonePref, appending it to
     * backCategory so it lands after whatever is already there; the screen argument is not read.
     */
    private void addDonePreference(PreferenceScreen screen) {
        removableDonePref = new SurePreference(this, getResources().getDrawable(R.drawable.done));
        removableDonePref.setTitle(R.string.mmDoneTitle);
        removableDonePref.setSummary(R.string.mmDoneText);
        removableDonePref.setKey("removableDone");
        removableDonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Reports the main mode as the result before closing through the normal back path,
                // so the calling activity sees it; returning false lets the default click handling
                // continue.
                ProSettingsMenu.this.setResult(PreferenceActivityWithToolbar.modeMain);
                ProSettingsMenu.this.onBackPressed();
                return false;
            }
        });
        backCategory.addPreference(removableDonePref);
    }

    /**
     * Only acts on builds where BuildFlags.isAndroidR is set; on others the preference keeps
     * whatever state the caller gave it.
     */
    private void disableSuppressWindowPref() {
        if (BuildFlags.isAndroidR) {
            suppressWindowPref.setEnabled(false);
            suppressWindowPref.setSummary(R.string.not_supported_from_android_R);
        }
    }

    /**
     * Does nothing when admin is already active with a sufficient password; otherwise requests
     * admin first, and only once admin is active does it fall back to the password dialog (id 15).
     */
    private final void requestDeviceAdmin() {
        if (!DeviceAdmin.isAdminActive() || !DeviceAdmin.checkPasswordSufficient()) {
            if (!DeviceAdmin.isAdminActive()) {
                DeviceAdmin.requestAdmin(this);
            } else {
                // Admin is active but the password is not sufficient
                showDialog(15);
            }
        }
    }

    /**
     * Saves the kiosk flag, broadcasts the new polling state, then brings the dependent checkboxes
     * in line; it always returns true, so the checkbox change is accepted.
     */
    private boolean setKioskMode(boolean isEnabled) {
        SureVideoSettings.getInstance().setKioskOn(isEnabled);
        PlaybackHelper.broadcastPollingState(this);
        statusBarPref.setEnabled(isEnabled);
        // Turning kiosk off disables the watchdog checkbox, removes the back warning entry and
        // clears the kill-bottom-bar setting.
        if (!isEnabled) {
            watchDogPref.setSummary(R.string.enableKioskMode);
            statusBarPref.setSummary(R.string.enableKioskMode);
            watchDogPref.setEnabled(false);
            if (backPref != null) {
                backCategory.removePreference(backPref);
            }
            updateLockScreenPref();
            SureVideoSettings.getInstance().setKillBottomBar(false);
        } else {
            // Warns when watchdog is already ticked but usage-stats access is missing, because
            // watchdog would be re-enabled without it.
            if (watchDogPref.isChecked() && !AppWatchDog.hasUsageStatsPermission(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg2, 1).show();
            }
            watchDogPref.setSummary(R.string.enableWDInfo);
            statusBarPref.setSummary(R.string.disableStatusBarInfo);
            // Enables the SureVideoHomeScreen component through the package manager when kiosk
            // mode turns on.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, SureVideoHomeScreen.class), 1, 1);
            MainActivity.helpScreenVisible = true;
            updateLockScreenPref();
            watchDogPref.setEnabled(true);
            // System-window suppression is re-enabled only when the watchdog is active, kiosk mode
            // is saved as on and the build supports it; otherwise its enabled state is left as it
            // was.
            if (SureVideoSettings.getInstance().isWatchDogOnActive() && SureVideoSettings.getInstance().isKioskMode() && BuildFlags.csdSupported) {
                suppressWindowPref.setEnabled(true);
            }
            if (backPref != null && AppHelper.isAdbEnabled(this)) {
                // Re-add the back preference and keep "Done" as the last entry
                backCategory.removePreference(backCategory.findPreference("removableDone"));
                backCategory.addPreference(backPref);
                // The new Done instance replaces removableDonePref, so onWindowFocusChanged later
                // moves this instance rather than the removed one.
                addDonePreference(screen);
            }
            // Any SDK above 21 (for example 30) disables the lock-screen checkbox with the
            // no-support summary; only 21 and below enable it.
            if (Build.VERSION.SDK_INT > 21) {
                lockScreenPref.setEnabled(false);
                lockScreenPref.setSummary(R.string.no_support);
            } else {
                lockScreenPref.setEnabled(true);
            }
        }
        // Runs after both branches because the code above calls
        // statusBarPref.setEnabled(isEnabled); on SDK 26 and later this turns the checkbox back
        // off whatever kiosk mode is.
        if (Build.VERSION.SDK_INT >= 26) {
            statusBarPref.setEnabled(false);
            statusBarPref.setSummary(getString(R.string.notSupportedFromOreo));
        }
        if (!isEnabled) {
            PlaybackHelper.enableHomeScreenComponent(this, true);
            return true;
        }
        return true;
    }

    /**
     * Recomputes the lock-screen checkbox from live state instead of the stored flag: it is
     * checked only when the settings are activated, device admin is active and the password is
     * sufficient.
     */
    private void updateLockScreenPref() {
        try {
            if (Build.VERSION.SDK_INT > 21) {
                lockScreenPref.setEnabled(false);
                lockScreenPref.setSummary(R.string.no_support);
                return;
            }
            lockScreenPref.setEnabled(true);
            boolean isLockActive = false;
            if (SureVideoSettings.getInstance().isActivated() && DeviceAdmin.isAdminActive() && DeviceAdmin.checkPasswordSufficient()) {
                isLockActive = true;
            }
            lockScreenPref.setChecked(isLockActive);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Below SDK 29 nothing is shown; at 29 or above at most one toast appears, and the combined
     * message is chosen when both usage-stats access and overlay permission are missing.
     */
    private void showPermissionToast() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (!PermissionUtils.canDrawOverlays(this) && !AppWatchDog.hasUsageStatsPermission(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), (int) R.string.enableUsage_displaOver_msg_Q, 1).show();
            } else if (!AppWatchDog.hasUsageStatsPermission(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg3, 1).show();
            } else if (!PermissionUtils.canDrawOverlays(this)) {
                Toast.makeText(getApplicationContext(), (int) R.string.enableDisplayOverOtherAppSetting, 1).show();
            }
        }
    }

    /**
     * Shows the usage-access checkbox only while usage-stats permission is missing and hides it
     * once granted; the reminder toast also needs kiosk mode on and showAccessSetting true.
     */
    private void updateUsageAccessPref(boolean showAccessSetting) {
        if (!AppWatchDog.hasUsageStatsPermission(getApplicationContext())) {
            kioskCategory.addPreference(usageAccessPref);
            if (SureVideoSettings.getInstance().isKioskMode() && showAccessSetting) {
                Toast.makeText(getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg3, 1).show();
            }
        } else {
            kioskCategory.removePreference(usageAccessPref);
        }
        syncUsageAccessCheck();
    }

    /**
     * Once the user has asked for usage access, the checkbox follows the real permission, so
     * returning from settings without granting it unticks the box.
     */
    private void syncUsageAccessCheck() {
        if (usageAccessRequested) {
            boolean isPermissionGranted = true;
            if (!AppWatchDog.hasUsageStatsPermission(getApplicationContext())) {
                isPermissionGranted = false;
            }
            usageAccessPref.setChecked(isPermissionGranted);
        }
    }

    /**
     * Before the activity closes, the system timeout is checked and the startup state is applied
     * from the activated flag; the null check covers the case where onCreate finished early
     * because no settings existed.
     */
    @Override
    public void finish() {
        PlaybackHelper.checkSystemTimeout();
        if (SureVideoSettings.getInstance() != null) {
            PlaybackHelper.applyStartupState(getApplicationContext(), SureVideoSettings.getInstance().isActivated());
        }
        AppHelper.unregisterActivity(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the overlay permission screen
        if (requestCode == 102) {
            // Request 102 is the overlay-permission screen started by the status-bar listener; the
            // requested value is saved only if the permission was granted, otherwise false is
            // stored and the checkbox is reset to match.
            SureVideoSettings.getInstance().setDisableStatusBar(PermissionUtils.canDrawOverlays(this) ? statusBarRequested : false);
            statusBarPref.setChecked(SureVideoSettings.getInstance().isDisableStatusBar());
        }
    }

    /**
     * Settings are read once here; if the singleton is missing the activity hands over to
     * SureVideoScreen and ends before any preference is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.surevideoPro), R.mipmap.ic_launcher, true);
        if (SureVideoSettings.getInstance() == null) {
            startActivity(new Intent(this, SureVideoScreen.class));
            finish();
            return;
        }
        // The screen stays awake or keeps Wi-Fi according to the saved settings, and is also kept
        // from suspending when the settings are activated.
        AppHelper.applyWindowFlags(this, SureVideoSettings.getInstance().isWifiEnabled(), SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
        addPreferencesFromResource(R.xml.prosettings);
        screen = getPreferenceScreen();
        // Points the shared import/export helper at this app's settings object.
        ImportExportSettings.settingsStore = SureVideoSettings.getInstance();
        makeKioskOnPref = (CheckBoxPreference) screen.findPreference("makeKioskOn");
        makeKioskOnPref.setChecked(SureVideoSettings.getInstance().isKioskMode());
        makeKioskOnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // On SDK 29 and later, turning kiosk off while SureVideoHomeScreen is enabled goes
                // through a confirmation dialog, and setKioskMode runs only on confirmation.
                // Returning true at once lets the box show unchecked meanwhile.
                final boolean isKioskEnabled = Boolean.parseBoolean(newValue.toString());
                if (!isKioskEnabled && Build.VERSION.SDK_INT >= 29 && AppHelper.isComponentEnabled(ProSettingsMenu.this, SureVideoHomeScreen.class)) {
                    PlaybackHelper.showKioskDisableDialog(ProSettingsMenu.this,
                            (dialog, which, confirmed) -> onKioskDisableConfirmed(isKioskEnabled, dialog, which, confirmed));
                    return true;
                }
                return ProSettingsMenu.this.setKioskMode(isKioskEnabled);
            }

            private void onKioskDisableConfirmed(boolean isKioskEnabled, DialogInterface dialog, int which, boolean confirmed) {
                if (confirmed) {
                    ProSettingsMenu.this.setKioskMode(isKioskEnabled);
                } else {
                    // Cancelling restores the checkbox from the saved kiosk flag, which was not
                    // changed, undoing the earlier untick.
                    ProSettingsMenu.this.makeKioskOnPref.setChecked(SureVideoSettings.getInstance().isKioskMode());
                }
            }
        });
        watchDogPref = (CheckBoxPreference) screen.findPreference("cbEnableWatchDog");
        // Makes the watchdog checkbox follow the kiosk checkbox's enabled state through the
        // preference framework.
        watchDogPref.setDependency("makeKioskOn");
        watchDogPref.setChecked(SureVideoSettings.getInstance().isWatchDogOn());
        watchDogPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public synchronized boolean onPreferenceChange(Preference preference, Object arg1) {
                SureVideoSettings.getInstance().setWatchDogOn(Boolean.parseBoolean(arg1.toString()));
                if (SureVideoSettings.getInstance().isWatchDogOn()) {
                    if (BuildFlags.csdSupported) {
                        ProSettingsMenu.this.suppressWindowPref.setSummary(R.string.enableCSDInfo);
                        ProSettingsMenu.this.suppressWindowPref.setEnabled(true);
                    } else {
                        ProSettingsMenu.this.disableSuppressWindowPref();
                    }
                    // Opens a permission flow when the process-count check fails, or on SDK 29 and
                    // later when overlay permission is missing. Below 29 the usage access settings
                    // open directly; from 29 a dialog offers the permission activity.
                    if (!PlaybackHelper.isAppProcessCountLow(ProSettingsMenu.this.getApplicationContext()) || (Build.VERSION.SDK_INT >= 29 && !PermissionUtils.canDrawOverlays(ProSettingsMenu.this))) {
                        try {
                            if (Build.VERSION.SDK_INT < 29) {
                                ProSettingsMenu.this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
                                Toast.makeText(ProSettingsMenu.this.getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg1, 1).show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ProSettingsMenu.this);
                                builder.setMessage(R.string.watchdog_permission_msg)
                                        .setPositiveButton(R.string.configure, (dialog, which) -> openPermissionActivity(dialog, which))
                                        .setNegativeButton((int) R.string.cancel, (dialog, which) -> onPermissionDialogCancelled(dialog, which));
                                builder.create().show();
                            }
                        } catch (Exception e) {
                            // If starting the settings screen throws, the error is logged and a
                            // fallback hint is toasted instead of crashing the listener.
                            Logger2.logError(e);
                            Toast.makeText(ProSettingsMenu.this.getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg2, 1).show();
                        }
                    }
                } else {
                    ProSettingsMenu.this.suppressWindowPref.setSummary(R.string.enableWatchdogService);
                    ProSettingsMenu.this.suppressWindowPref.setEnabled(false);
                }
                // Called after both branches, so on Android R builds the system-window checkbox
                // ends up disabled even if the branch above enabled it.
                ProSettingsMenu.this.disableSuppressWindowPref();
                PlaybackHelper.broadcastPollingState(ProSettingsMenu.this);
                return true;
            }

            // The callFromProSettings extra is passed to SureVideoPermissionActivity.
            private void openPermissionActivity(DialogInterface dialog, int which) {
                Intent intent = new Intent(ProSettingsMenu.this, SureVideoPermissionActivity.class);
                intent.putExtra("callFromProSettings", true);
                ProSettingsMenu.this.startActivity(intent);
            }

            // Declining shows the permission toast and refreshes the usage-access entry with
            // showAccessSetting false, so a second, overlapping toast is not shown.
            private void onPermissionDialogCancelled(DialogInterface dialog, int which) {
                ProSettingsMenu.this.showPermissionToast();
                ProSettingsMenu.this.updateUsageAccessPref(false);
            }
        });
        kioskCategory = (PreferenceCategory) screen.findPreference("kioskPreference");
        usageAccessPref = (CheckBoxPreference) screen.findPreference("cbEnableUsageAccess");
        // The initial tick reflects the real permission; the entry is then removed from the screen
        // until updateUsageAccessPref finds the permission missing.
        usageAccessPref.setChecked(AppWatchDog.hasUsageStatsPermission(getApplicationContext()));
        usageAccessPref.setDependency("cbEnableWatchDog");
        kioskCategory.removePreference(usageAccessPref);
        // The listener is attached only when the SDK is above 21 or at most two app processes are
        // running; onResume uses the same test before refreshing this entry.
        if (Build.VERSION.SDK_INT > 21 || ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().size() <= 2) {
            usageAccessPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference arg0, Object arg1) {
                    usageAccessRequested = Boolean.parseBoolean(arg1.toString());
                    // The usage-access settings screen opens only when the user ticks the box and
                    // the process-count check fails; unticking just records the choice.
                    if (usageAccessRequested && !PlaybackHelper.isAppProcessCountLow(ProSettingsMenu.this.getApplicationContext())) {
                        try {
                            ProSettingsMenu.this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS").addFlags(276824064));
                            Toast.makeText(ProSettingsMenu.this.getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg1, 1).show();
                        } catch (Exception e) {
                            Logger2.logError(e);
                            Toast.makeText(ProSettingsMenu.this.getApplicationContext(), (int) R.string.enableUsageAccessSettingsMsg2, 1).show();
                        }
                    }
                    return true;
                }
            });
        }
        suppressWindowPref = (CheckBoxPreference) screen.findPreference("cbSuppressSystemWindow");
        suppressWindowPref.setDependency("cbEnableWatchDog");
        // The same listener pattern applies here: save the flag, update the dependent power-button
        // summary, broadcast.
        suppressWindowPref.setChecked(SureVideoSettings.getInstance().isSupressSystemWindowEnabled());
        suppressWindowPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public synchronized boolean onPreferenceChange(Preference arg0, Object arg1) {
                boolean isEnabled = Boolean.parseBoolean(arg1.toString());
                SureVideoSettings.getInstance().setSupressSystemWindow(isEnabled);
                if (isEnabled) {
                    suppressPowerPref.setSummary(R.string.suppressPowerInfo);
                } else {
                    suppressPowerPref.setSummary(R.string.enableSuppressSystemWindow);
                }
                // On Android S builds the power-button summary is overwritten with the
                // not-supported text whatever the toggle value.
                if (BuildFlags.isAndroidS) {
                    ProSettingsMenu.this.suppressPowerPref.setSummary(R.string.not_supported_from_android_s);
                }
                PlaybackHelper.broadcastPollingState(ProSettingsMenu.this);
                return true;
            }
        });
        suppressPowerPref = (CheckBoxPreference) screen.findPreference("cbSuppressPowerButton");
        // On Android S builds the power-button checkbox is disabled and no dependency or listener
        // is attached, so it never changes the setting.
        if (BuildFlags.isAndroidS) {
            suppressPowerPref.setEnabled(false);
        } else {
            suppressPowerPref.setDependency("cbSuppressSystemWindow");
            suppressPowerPref.setChecked(SureVideoSettings.getInstance().isSuppressPowerButton());
            suppressPowerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference arg0, Object arg1) {
                    SureVideoSettings.getInstance().setSuppressPowerButton(Boolean.parseBoolean(arg1.toString()));
                    PlaybackHelper.broadcastPollingState(ProSettingsMenu.this);
                    // Tells MainActivity to refresh so the new power-button setting takes effect
                    // there.
                    MainActivity.refreshRequired = true;
                    return true;
                }
            });
        }
        statusBarPref = (CheckBoxPreference) screen.findPreference("cbDisableStatusBar");
        // On SDK 26 and later the checkbox is disabled with the Oreo summary and its saved state
        // is not loaded; below 26 it is enabled only while kiosk mode is on.
        if (Build.VERSION.SDK_INT >= 26) {
            statusBarPref.setEnabled(false);
            statusBarPref.setSummary(getString(R.string.notSupportedFromOreo));
        } else {
            statusBarPref.setEnabled(SureVideoSettings.getInstance().isKioskMode());
            statusBarPref.setChecked(SureVideoSettings.getInstance().isDisableStatusBar());
        }
        statusBarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // The choice is remembered before asking for permission so onActivityResult can
                // apply it after the user returns.
                statusBarRequested = Boolean.parseBoolean(arg1.toString());
                if (Boolean.parseBoolean(arg1.toString()) && !PermissionUtils.canDrawOverlays(ProSettingsMenu.this)) {
                    // Ask for the overlay permission; the result is handled in onActivityResult
                    AppWatchDog.disabled = true;
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + ProSettingsMenu.this.getPackageName()));
                    ProSettingsMenu.this.startActivityForResult(intent, 102);
                    Toast.makeText(ProSettingsMenu.this, ProSettingsMenu.this.getString(R.string.permission_draw_over_apps), 0).show();
                } else {
                    // Without a permission request, for example when unticking or when overlay
                    // permission is already granted, the value is saved straight away.
                    SureVideoSettings.getInstance().setDisableStatusBar(Boolean.parseBoolean(arg1.toString()));
                }
                return true;
            }
        });
        lockScreenPref = (CheckBoxPreference) screen.findPreference("cbEnableLockScreen");
        // The first tick comes from the activated flag; below SDK 22 it is replaced by the
        // stricter admin-and-password check that follows.
        lockScreenPref.setChecked(SureVideoSettings.getInstance().isActivated());
        boolean isLockActive = false;
        if (Build.VERSION.SDK_INT > 21) {
            lockScreenPref.setEnabled(false);
            lockScreenPref.setSummary(R.string.no_support);
        } else {
            CheckBoxPreference checkBoxPreference = lockScreenPref;
            if (SureVideoSettings.getInstance().isActivated() && DeviceAdmin.isAdminActive() && DeviceAdmin.checkPasswordSufficient()) {
                isLockActive = true;
            }
            checkBoxPreference.setChecked(isLockActive);
        }
        lockScreenPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public synchronized boolean onPreferenceChange(Preference arg0, Object arg1) {
                // The stored above-lock-screen flag follows the toggle; turning it on starts the
                // device-admin or password request, turning it off removes admin.
                lockScreenEnabled = Boolean.parseBoolean(arg1.toString());
                SureVideoSettings.getInstance().setAboveLockScreen(lockScreenEnabled);
                MainActivity.refreshRequired = true;
                if (lockScreenEnabled) {
                    requestDeviceAdmin();
                } else {
                    DeviceAdmin.removeAdmin();
                }
                return true;
            }
        });
        backCategory = (PreferenceCategory) screen.findPreference("back");
        backPref = AppHelper.createWarningPreference(this);
        // The back warning is added only when ADB is enabled; the Done entry is added after it so
        // Done stays last.
        if (AppHelper.isAdbEnabled(this)) {
            backCategory.addPreference(backPref);
        }
        addDonePreference(screen);
        // These summaries explain why a dependent checkbox is disabled, walking down the chain
        // from kiosk mode to power-button suppression.
        if (!makeKioskOnPref.isChecked()) {
            watchDogPref.setSummary(R.string.enableKioskMode);
        }
        if (!watchDogPref.isChecked()) {
            suppressWindowPref.setSummary(R.string.enableWatchdogService);
        }
        if (!suppressWindowPref.isChecked()) {
            suppressPowerPref.setSummary(R.string.enableSuppressSystemWindow);
        }
        if (BuildFlags.isAndroidS) {
            suppressPowerPref.setSummary(R.string.not_supported_from_android_s);
        }
    }

    /**
     * Id 15 gives the password dialog used by requestDeviceAdmin; id 21 gives a non-cancelable
     * dialog; any other id goes to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 15) {
            return PlaybackHelper.createPasswordDialog(this);
        }
        if (id != 21) {
            return super.onCreateDialog(id);
        }
        // Choosing reboot only refreshes the lock-screen checkbox; choosing later stores the
        // kill-bottom-bar flag.
        return new AlertDialog.Builder(this).setTitle(R.string.hideBottomBarLabel).setMessage(R.string.reboot_info).setCancelable(false).setPositiveButton(R.string.reboot, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProSettingsMenu.this.updateLockScreenPref();
            }
        }).setNegativeButton("Do it later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SureVideoSettings.getInstance().setKillBottomBar(true);
            }
        }).create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls to a preference named by the launching intent, if it names one.
        AppHelper.scrollToPreferenceKey(getListView(), screen, getIntent());
        // Refreshes the usage-access entry only while watchdog is on and the same SDK or
        // process-count test used in onCreate passes.
        if (SureVideoSettings.getInstance().isWatchDogOn() && (Build.VERSION.SDK_INT > 21 || ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().size() <= 2)) {
            boolean showAccessSetting = true;
            // On SDK 29 and later the combined permission toast replaces the usage-access
            // reminder, so updateUsageAccessPref is told not to show its own.
            if (Build.VERSION.SDK_INT >= 29) {
                showPermissionToast();
                showAccessSetting = false;
            }
            updateUsageAccessPref(showAccessSetting);
        }
        // Reapplied on every resume so the Android R restriction holds after returning from other
        // screens.
        disableSuppressWindowPref();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // With ADB on and kiosk mode on, the back warning is moved above Done by removing
            // Done, adding the warning, then adding Done back; otherwise the warning is removed.
            if (AppHelper.isAdbEnabled(this) && SureVideoSettings.getInstance().isKioskMode()) {
                if (AppHelper.isAdbEnabled(this) && SureVideoSettings.getInstance().isKioskMode()) {
                    backCategory.removePreference(removableDonePref);
                    backCategory.addPreference(backPref);
                    backCategory.addPreference(removableDonePref);
                }
            } else {
                backCategory.removePreference(backPref);
            }
            // Clears above-lock-screen when activation, admin or password is missing, unless the
            // user ticked lock screen in this session; for example, a password still too weak
            // after returning from the admin screen keeps the flag while lockScreenEnabled is
            // true.
            if ((!SureVideoSettings.getInstance().isActivated() || !DeviceAdmin.isAdminActive() || !DeviceAdmin.checkPasswordSufficient()) && !lockScreenEnabled) {
                SureVideoSettings.getInstance().setAboveLockScreen(false);
            }
            // The checkbox is reset to the activated flag on each focus gain, not to the
            // admin-and-password result used in updateLockScreenPref.
            lockScreenPref.setChecked(SureVideoSettings.getInstance().isActivated());
        }
    }
}
