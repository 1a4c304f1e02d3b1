/*
 * Shows the app's main settings menu: it inflates the main-menu preference XML and wires each
 * entry to open another screen or a dialog. It also attaches headless preference fragments whose
 * only job is to inflate other settings XML files and add their titles to the MainItems and
 * pendingItems lists. Exit and uninstall go through managed dialogs keyed by integer ids. When
 * uninstall needs a license deactivation first, dialog 17 starts a DeactivationThread whose
 * handler messages drive the rest: what 1 shows a dialog, and what 2 closes the spinner, after
 * which the static deactivationOk flag picks between uninstalling and offering dialog 18.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.BaseAdapter;

import app.media.DownloadException;
import app.mediaview.WebFragment;
import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.timer.PreferenceItem;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.LicenseKeyInfo;
import com.zallaren.common.ui.NixInfo;
import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.common.SureVideoPermissionActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.quicksettings.QuickSettingsHomeActivity;
import com.zallaren.surevideo.service.SureVideoService;

import java.io.IOException;

public class MainMenu extends PreferenceActivityWithToolbar {
    /**
     * Entries are looked up by key in setupPreferences; about and nixPreference are used again by
     * onResume, so setup must have assigned them before the first resume.
     */
    private Preference done, systemsettings, about, exit, importexport, uninstall, surevideoproPreference,
            surevideosettings, nixPreference, setupPermission;
    /**
     * Shared with the deactivation classes: set true before each deactivation and when dialog 18
     * is built, set false by DeactivationCallback on failure, and read by the what 2 handler
     * branch to choose between uninstalling and dialog 18.
     */
    static boolean deactivationOk = true;

    private boolean confirmExit(Preference preference) {
        // Dialog 12 is the exit confirmation built in onCreateDialog; returning false leaves the
        // click to default Preference handling.
        showDialog(12);
        return false;
    }

    //shows Quick settings screen
    private boolean openQuickSettings(Preference preference) {
        Intent preferencesIntent = new Intent(getApplicationContext(), QuickSettingsHomeActivity.class);
        startActivity(preferencesIntent);
        // Replaces the default transition with a fade, for the quick settings screen only.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        return false;
    }

    //shows SureVideo settings activity
    private boolean openSureVideoSettings(Preference preference) {
        Intent preferencesIntent = new Intent(getApplicationContext(), SureVideoSettings.class);
        startActivity(preferencesIntent);
        return false;
    }

    //shows Pro Settings menu activity
    private boolean openProSettings(Preference preference) {
        Intent preferencesIntent = new Intent(getApplicationContext(), ProSettingsMenu.class);
        startActivity(preferencesIntent);
        return false;
    }

    //shows Android System settings
    private boolean openSystemSettings(Preference preference) {
        Intent settingsIntent = new Intent("android.settings.SETTINGS");
        // The flags mark the system settings for clearing when the task is reset and keep this
        // launch out of recents.
        settingsIntent = settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).addFlags(
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(settingsIntent);
        return false;
    }

    private boolean confirmUninstall(Preference preference) {
        // Only shows the confirmation; the decision about deactivating first is made in dialog
        // 16's positive button.
        showDialog(16);
        return false;
    }

    //Points the about preference at the License key details screen
    private boolean openAbout(Preference preference) {
        // LicenseKeyInfo reads its license source from this static field, so it is set before that
        // screen can start.
        LicenseKeyInfo.licenseManager = app.media.SureVideoSettings.getInstance();
        // Attaching the intent and returning false lets the default Preference click handling
        // launch LicenseKeyInfo with this intent.
        about.setIntent(new Intent(getApplicationContext(), LicenseKeyInfo.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        return false;
    }

    //Exit the application
    private static void exitPBApp(DialogInterface dialog, int which) {
        // Exit is delegated to MainActivity's handler as message 62.
        MainActivity.getMainHandler().sendEmptyMessage(62);
    }

    //Deactivation alert no button handler
    private void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    //opens the import/export screen
    private boolean openImportExport(Preference preference) {
        // ImportExportSettings reads its store and cloud communicator from static fields, so both
        // are set before startActivity.
        ImportExportSettings.settingsStore = app.media.SureVideoSettings.getInstance();
        ImportExportSettings.cloudContext = SureVideoService.getCommunicator();
        Intent preferencesIntent = new Intent(getApplicationContext(), ImportExportSettings.class);
        startActivity(preferencesIntent);
        return false;
    }

    //opens the NIX info screen
    private boolean openNixInfo(Preference preference) {
        // NixInfo also takes its settings through a static field; the fromSureVideo extra is
        // passed as true.
        NixInfo.settings = app.media.SureVideoSettings.getInstance();
        Intent preferencesIntent = new Intent(getApplicationContext(), NixInfo.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra("fromSureVideo",true);
        startActivity(preferencesIntent);
        return false;
    }

    private boolean openSureVideoScreen(Preference preference) {
        Intent preferencesIntent = new Intent(MainMenu.this, SureVideoScreen.class);
        startActivity(preferencesIntent);
        // Closes this menu through the overridden finish after starting SureVideoScreen, and
        // returns true so the click counts as handled.
        finish();
        return true;
    }

    //Deactivation alert yes button handler
    private void uninstallApplication(DialogInterface dialog, int which) {
        // Removes the admin first and then uninstalls, the same order used by dialog 16 and the
        // what 2 handler.
        DeviceAdmin.removeAdmin();
        PlaybackHelper.uninstallPackage(MainMenu.this, getPackageName());
    }

    //Check package is exist or not for NIX
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = true;
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, and that
            // exception is the only signal of absence; for example, com.nix not installed gives
            // false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Uses a different exit text when kiosk mode is off, so the dialog describes what exiting
     * will actually do in that state.
     */
    private String getExitDetailText() {
        String msg = getResources().getString(R.string.exit_detail);
        if (!app.media.SureVideoSettings.getInstance().isKioskMode()) {
            msg = getResources().getString(R.string.exit_detail_when_kioskOff);
        }
        return msg;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears settingsOpened so other code sees the menu as closed, then starts SureVideoScreen
        // after the default back handling.
        AppHelper.settingsOpened = false;
        Intent preferencesIntent = new Intent(MainMenu.this, SureVideoScreen.class);
        startActivity(preferencesIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPreferences also runs from onNewIntent, so it has to cope with a screen that is
        // already built.
        setupPreferences();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // settingsOpened is reset here as well as in onBackPressed, so it is cleared whichever way
        // the menu goes away.
        AppHelper.settingsOpened = false;
    }

    @Override
    public void finish() {
        // Flags WebFragment for a reload when the custom view is enabled.
        if (app.media.SureVideoSettings.getInstance().isEnableCustomView())
            WebFragment.reloadPending = true;
        // Only control type 2 with album view and custom view both off sets skipMainOnExit; for
        // example, control type 2 with album view on leaves the flag untouched.
        if (app.media.SureVideoSettings.getInstance().getControlType() == 2 && !app.media.SureVideoSettings.getInstance().isEnableAlbumView()
                && !app.media.SureVideoSettings.getInstance().isEnableCustomView())
            MainActivity.skipMainOnExit = true;
        // Unregisters from AppHelper before the normal finish runs.
        AppHelper.unregisterActivity(this);
        super.finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for ids with no case, such as 788, which then fall through to the superclass.
        Dialog dialog = null;

        switch (id) {
            case 12:
                // Because the dialog is cached, the message passed to the builder would go stale.
                // The show listener resets it from the current kiosk state every time the
                // dialog appears.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.Exit).setMessage(getExitDetailText())
                        .setCancelable(false).setPositiveButton(R.string.Exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitPBApp(dialog, which);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();

                ((AlertDialog) dialog).setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ((AlertDialog) dialog).setMessage(getExitDetailText());
                    }
                });
                break;
            // Uninstall confirmation: the positive button either starts deactivation through
            // dialog 17 or uninstalls straight away.
            case 16:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.uninstallSureVideo)
                        .setMessage(R.string.uninstall_detail).setCancelable(false).setPositiveButton(
                                R.string.Uninstall, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deactivation is tried only when isKeyValidNow returns
                                        // false and an activation code is stored; a blank code,
                                        // for example, goes straight to uninstalling.
                                        if (!LicenseManager.isKeyValidNow()
                                                && !AppHelper.isBlankString(
                                                app.media.SureVideoSettings.getInstance().getActivationCode())) {
                                            // Reset before each attempt because an earlier failure
                                            // leaves the static flag false.
                                            deactivationOk = true;
                                            // Showing dialog 17 triggers onPrepareDialog, which
                                            // starts the DeactivationThread.
                                            showDialog(17);
                                        } else {
                                            DeviceAdmin.removeAdmin();
                                            PlaybackHelper.uninstallPackage(MainMenu.this, getPackageName());
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, null).

                        create();
                break;
            case 17:
                // Spinner shown while deactivating; only the what 2 message closes it.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("Activation");
                progressDialog.setMessage(getResources().getString(R.string.deactivating_license));
                dialog = progressDialog;
                break;
            case 18:
                // Managed dialogs are cached, so this body and its reset run only on the first
                // showDialog(18) of this activity.
                deactivationOk = true;
                // Shown when deactivation failed: Yes uninstalls anyway, and No only dismisses.
                dialog = new AlertDialog.Builder(this).setTitle("Deactivation").setMessage(
                        R.string.not_success_deactivate).setPositiveButton(R.string.yes, (dialog1,
                                                                                          which) -> uninstallApplication(
                        dialog1, which)).setNegativeButton(R.string.no, (dialog12, which) -> cancelDialog(
                        dialog12, which)).create();
                break;
        }
        // Ids with no case here are handed to the superclass.
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds the menu when the activity is reused with a new intent.
        setupPreferences();
    }

    //Refreshes the license summary and the NIX entry whenever the screen is shown again
    @Override
    protected void onResume() {
        super.onResume();
        // Same branch as in setupPreferences: when isKeyValidNow is true, the red icon and
        // unregister text are shown; otherwise the licensee name goes into licensed_to.
        if (LicenseManager.isKeyValidNow()) {
            about.setIcon(R.drawable.red);
            about.setTitle(R.string.versionLabel);
            about.setSummary(R.string.unregister_message);
        } else {
            about.setIcon(R.drawable.green);
            about.setTitle(R.string.versionLabel);
            about.setSummary(getResources().getString(R.string.licensed_to)
                    .replace("$CUSTOMER_NAME$", ImportExportSettings.settingsStore.getLicenseInfo().getLicensee()));
        }

        try {
            // Re-checks com.nix on every resume, so the NIX entry follows installs or removals
            // made while this screen was away; errors are only logged.
            PreferenceCategory category_preference = (PreferenceCategory) findPreference("mainmenu_settings");
            if (category_preference != null) {
                if (isPackageInstalled("com.nix")) {
                    category_preference.removePreference(nixPreference);
                } else {
                    category_preference.addPreference(nixPreference);
                }
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

    }

    @Override
    protected void onPrepareDialog(int id, final Dialog progressDialog) {
        // Runs on every showDialog(17), including re-shows of the cached spinner, so each showing
        // starts one new DeactivationThread with its own handler.
        if (id == 17) {
            // Created here on the UI thread, so messages sent from the deactivation thread or its
            // callback are handled on the UI thread.
            Handler deactivationHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        switch (msg.what) {
                            // what 1 shows dialog 788, which onCreateDialog leaves to the
                            // superclass.
                            case 1:
                                showDialog(788);
                                break;
                            case 2:
                                // After the spinner closes, a false deactivationOk shows dialog
                                // 18; a true one removes the admin and uninstalls.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    if (!deactivationOk)
                                        showDialog(18);
                                    else {
                                        DeviceAdmin.removeAdmin();
                                        PlaybackHelper.uninstallPackage(MainMenu.this, getPackageName());
                                    }
                                }
                                break;
                        }
                    }catch (Exception ex){
                        // Failures while showing dialogs or uninstalling are only logged.
                        Logger2.logError(ex);
                    }
                }
            };

            // Started only after the handler exists, since the thread and its callback post every
            // result to it.
            new DeactivationThread(MainMenu.this, deactivationHandler).start();
        }
    }

    private void setupPreferences() {
        try {
            // Toolbar and window flags are reapplied on every call; the third window-flag argument
            // is true when the app is activated or prevent-suspend is on.
            AppHelper.setToolbarTitleAndIcon(toolbar,getResources().getString(R.string.main_menu_title),R.mipmap.ic_launcher, true);
            AppHelper.applyWindowFlags(this, app.media.SureVideoSettings.getInstance().isWifiEnabled(),
                    app.media.SureVideoSettings.getInstance().isActivated() || app.media.SureVideoSettings.getInstance()
                            .isPreventSuspend(), true);
            // Inflates only once; onNewIntent calls this method again on a screen that already
            // holds the menu.
            if (getPreferenceScreen() == null) {
                addPreferencesFromResource(R.xml.mainmenu);
            }
            PreferenceScreen preferenceScreen = getPreferenceScreen();

            Resources resources = getResources();

            // Each fragment below inflates its own settings XML in onCreate and indexes its
            // titles.
            PreferenceFragment proSettingsFragment= new ProSettingsFragment();
            PreferenceFragment surevideoSettingsFragment =new SureVideoSettingsFragment();
            PreferenceFragment impExpSettingsFragment= new ImportExportFragment();
            PreferenceFragment licenseKeyInfoFragment = new LicenseKeyInfoFragment( );
            PreferenceFragment advImpExpSettingsFragment = new AdvImpExpFragment();
            PreferenceFragment logoSettingsFragment = new LogoSettingsFragment();
            PreferenceFragment albumSettingsFragment = new AlbumSettingsFragment();
            PreferenceFragment managerSettingsFragment = new ScreenSaverSettingsFragment();
            PreferenceFragment rssSettingsFragment = new RssSettingsFragment();
            PreferenceFragment overlaySettingsFragment = new OverlaySettingsFragment();
            PreferenceFragment timeoutSettingsFragment = new TimeoutSettingsFragment();
            PreferenceFragment advanceSettingsFragment = new AdvancedSettingsFragment();
            PreferenceFragment logSettingsFragment = new LogSettingsFragment();
            PreferenceFragment analyticsSettingsFragment = new AnalyticsSettingsFragment();
            PreferenceFragment scheduledRestartSettingsFragment = new ScheduledRestartFragment();
            PreferenceFragment keyCodeSettingsFragment = new KeyCodeSettingsFragment();
            PreferenceFragment passwordSettingsFragment = new PasswordSettingsFragment();
            PreferenceFragment warningPreferenceFragment = new WarningPreferenceFragment();

            // Fragments are added by tag only, with no container view, so none is shown on screen;
            // commit is asynchronous, so indexing happens after this method returns.
            getFragmentManager().beginTransaction()
                    .add(proSettingsFragment, "p1")
                    .add(surevideoSettingsFragment, "p2")
                    .add(impExpSettingsFragment, "p3")
                    .add(licenseKeyInfoFragment, "p4")
                    .add(advImpExpSettingsFragment, "p5")
                    .add(logoSettingsFragment, "CustomWatermarkPreferece")
                    .add(albumSettingsFragment, "AlbumSettingsPreference")
                    .add(managerSettingsFragment, "screenSaverSettingsPreferenceFragment")
                    .add(rssSettingsFragment, "RSSAndTextFeedPreference")
                    .add(overlaySettingsFragment, "OverlayMediaControlSettingsPreeference")
                    .add(timeoutSettingsFragment, "PreventSuspendSettingsPreference")
                    .add(advanceSettingsFragment, "AdvancedSettingsPreference")
                    .add(logSettingsFragment, "LogSettingsPreference")
                    .add(analyticsSettingsFragment, "AnalyticSettingsPreference")
                    .add(scheduledRestartSettingsFragment, "ScheduleAppRestartSettingsPreference")
                    .add(keyCodeSettingsFragment, "KeyCodeSettingsPreference")
                    .add(passwordSettingsFragment, "passwordSettingsPreferenceFragment")
                    .add(warningPreferenceFragment, "securityChecklistPreferenceFragment")
                    .commit();
            // settingsStore has to be set here because the about summary below reads
            // getLicenseInfo from it.
            if (app.media.SureVideoSettings.getInstance() != null)
                ImportExportSettings.settingsStore = app.media.SureVideoSettings.getInstance();

            systemsettings = preferenceScreen.findPreference("SystemSettings");
            PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.findPreference("mainmenu_settings");
            Preference quickSettings = preferenceScreen.findPreference("QuickSettings");
            // The quick settings entry stays only when MainActivity reports it enabled; otherwise
            // it is removed from the mainmenu_settings category.
            if(MainActivity.isQuickSettingsEnabled(this)) {
                quickSettings.setIcon(R.drawable.quick_settings);
                quickSettings.setPersistent(false);
                quickSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        return openQuickSettings(preference);
                    }
                });
            }else{
                preferenceCategory.removePreference(quickSettings);
            }

            surevideosettings = preferenceScreen.findPreference("SureVideoSettings");
            surevideosettings.setIcon(R.drawable.surevideo_settings);

            surevideosettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openSureVideoSettings(preference);
                }
            });
            surevideoproPreference = preferenceScreen.findPreference("SureVideoPro");
            surevideoproPreference.setIcon(R.drawable.surevideopro);
            surevideoproPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    return openProSettings(preference);
                }
            });

            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            // Uses the icon of the system settings activity; getActivityIcon throws
            // NameNotFoundException when nothing resolves, which ends the rest of this setup.
            systemsettings.setIcon(getPackageManager().getActivityIcon(intent));
            systemsettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openSystemSettings(preference);
                }
            });

            setupPermission = preferenceScreen.findPreference("SetupPermissions");
            // With permission setup disabled the entry is removed; otherwise its click launches
            // SureVideoPermissionActivity through the attached intent.
            if(BuildFlags.permissionSetupEnabled){
                setupPermission.setTitle(R.string.setup_permission_tittle);
                setupPermission.setSummary(R.string.setup_permission_summary);
                setupPermission.setIcon(R.drawable.permission_check_list);
                setupPermission.setIntent(new Intent(getBaseContext(),SureVideoPermissionActivity.class));
            }else{
                PreferenceCategory category_preference = (PreferenceCategory) findPreference("mainmenu_settings");
                category_preference.removePreference(setupPermission);
            }

            uninstall = preferenceScreen.findPreference("uninstall");
            uninstall.setIcon(R.drawable.uninstall);
            uninstall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return confirmUninstall(preference);
                }
            });

            about = preferenceScreen.findPreference("about");
            // Mirrors the onResume update so the summary is correct before the first resume.
            if(LicenseManager.isKeyValidNow()){
                about.setIcon(R.drawable.red);
                about.setTitle(R.string.versionLabel);
                about.setSummary(R.string.unregister_message);
            }else {
                about.setIcon(R.drawable.green);
                about.setTitle(R.string.versionLabel);
                // The literal token $CUSTOMER_NAME$ in the licensed_to string is replaced by the
                // licensee name.
                about.setSummary(resources.getString(R.string.licensed_to)
                        .replace("$CUSTOMER_NAME$", ImportExportSettings.settingsStore.getLicenseInfo().getLicensee()));
            }
            about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openAbout(preference);
                }
            });

            exit = preferenceScreen.findPreference("exit");
            exit.setIcon(R.drawable.exit);
            exit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return confirmExit(preference);
                }
            });


            importexport = preferenceScreen.findPreference("importExport");
            importexport.setIcon(R.drawable.importexport);
            importexport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openImportExport(preference);
                }
            });

            nixPreference = preferenceScreen.findPreference("nix");
            // The NIX entry is hidden when com.nix is installed and shown otherwise; onResume
            // repeats this check.
            if (isPackageInstalled("com.nix")) {
                PreferenceCategory category_preference = (PreferenceCategory) findPreference("mainmenu_settings");
                category_preference.removePreference(nixPreference);
            } else {
                PreferenceCategory category_preference = (PreferenceCategory) findPreference("mainmenu_settings");
                category_preference.addPreference(nixPreference);
            }

            nixPreference.setIcon(R.mipmap.ic_nix_logo);
            nixPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openNixInfo(preference);
                }
            });

            done = preferenceScreen.findPreference("done");
            // Done returns to SureVideoScreen and finishes this menu.
            done.setIcon(R.drawable.done);
            done.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return openSureVideoScreen(preference);
                }
            });


        } catch (Exception ignored) {
            // Any exception stops wiring of the remaining entries and is only logged, so entries
            // after the failing one get no click listener.
            Logger2.logError(ignored);
        }
    }


    //Adds the title and summary of every preference on the screen to the shared search index
    public void indexPreferenceTitles(PreferenceScreen rootPreferenceScreen,
                                      String activityClassName) {
        // The root adapter lists the screen's items flattened, with category headers included as
        // items.
        BaseAdapter listAdapter = (BaseAdapter) rootPreferenceScreen.getRootAdapter();
        for (int preferenceIndex = 0; preferenceIndex < listAdapter
                .getCount(); preferenceIndex++) {
            Preference preference = (Preference) listAdapter.getItem(preferenceIndex);

            // Categories are not indexed
            if (preference instanceof PreferenceCategory) {
                continue;
            }
            // A null title throws here, and the fragment's catch logs it.
            String title = preference.getTitle().toString();
            String summary = "";
            if (preference.getSummary() != null) {
                summary = preference.getSummary().toString();
            }
            // Title and summary joined by a newline form the dedupe key; for example, title Volume
            // with no summary gives Volume plus a newline, and an identical pair from another
            // fragment is skipped.
            if (!MainItems.contains(title + "\n" + summary)) {
                MainItems.add(title + "\n" + summary);
                // Each new entry records the preference key and the activity class name passed in.
                pendingItems.add(new PreferenceItem(title + "\n" + summary, preference.getKey(), activityClassName));
            }

        }

    }

    /**
     * Inflates surevideosettings only to index its titles under SureVideoSettings; a new MainMenu
     * is made only to call the instance method indexPreferenceTitles.
     */
    public static class SureVideoSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.surevideosettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.SureVideoSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for prosettings, indexed under ProSettingsMenu.
     */
    public static class ProSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.prosettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.ProSettingsMenu");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }

        }
    }

    /**
     * Same pattern for importexportsettings, indexed under ImportExportSettings.
     */
    public static class ImportExportFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.importexportsettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.common.ui.ImportExportSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }

        }
    }

    /**
     * Same pattern for keyinfo, indexed under LicenseKeyInfo.
     */
    public static class LicenseKeyInfoFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.keyinfo);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.common.ui.LicenseKeyInfo");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for advimpexpsettings, indexed under AdvImpExpSettings.
     */
    public static class AdvImpExpFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.advimpexpsettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.common.ui.AdvImpExpSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for logosettings, indexed under LogoSettings.
     */
    public static class LogoSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.logosettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.LogoSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for album_settings, indexed under AlbumSettings.
     */
    public static class AlbumSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.album_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.AlbumSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for screensaversettings, indexed under ScreenSaverSettings.
     */
    public static class ScreenSaverSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.screensaversettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.ScreenSaverSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }
    /**
     * Same pattern for rss_settings, indexed under RSSSettings.
     */
    public static class RssSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.rss_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.RSSSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for overlay_settings, indexed under OverlayControlSettings.
     */
    public static class OverlaySettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.overlay_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.OverlayControlSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for timeout_settings, indexed under TimeoutSettings.
     */
    public static class TimeoutSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.timeout_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.TimeoutSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for advance_settings, indexed under AdvancedSettings.
     */
    public static class AdvancedSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.advance_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.AdvancedSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for log_settings, indexed under LogSettings.
     */
    public static class LogSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.log_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.LogSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }

        }
    }

    /**
     * Same pattern for analytics_settings, indexed under AnalyticsSettings.
     */
    public static class AnalyticsSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.analytics_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.AnalyticsSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }


    /**
     * Same pattern for scheduledrestartsettings, indexed under ScheduledRestartSettings.
     */
    public static class ScheduledRestartFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.scheduledrestartsettings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.common.ui.ScheduledRestartSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for keycode_settings, indexed under KeyCodeSettings.
     */
    public static class KeyCodeSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.keycode_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.KeyCodeSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for password_settings, indexed under PasswordSettings.
     */
    public static class PasswordSettingsFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.password_settings);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.surevideo.PasswordSettings");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Same pattern for warning_preference, indexed under WarningPreference.
     */
    public static class WarningPreferenceFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.warning_preference);
                PreferenceScreen preferenceScreen = getPreferenceScreen();
                MainMenu main = new MainMenu();
                main.indexPreferenceTitles(preferenceScreen,
                        "com.zallaren.common.ui.WarningPreference");
            } catch (Exception ignored) {
                Logger2.logError(ignored);
            }
        }
    }

    /**
     * Turns a deactivation failure into handler messages: what 1 with an error text, then what 2
     * from the finally block.
     */
    final void reportDeactivationError(Handler handler, Exception e) {
        try {
            Message message = null;
            // Matches by simple class name, so a class named DownloadException from any package
            // matches, but a subclass with another name does not; this case is checked before the
            // IOException one.
            if (e.getClass().getSimpleName().equals(DownloadException.class.getSimpleName())) {
                message = Message.obtain(handler, 1,
                        getResources().getString(R.string.deactivation_error1));
            } else if (e instanceof IOException) {
                // IOException and its subclasses get deactivation_error2.
                message = Message.obtain(handler, 1,
                        getResources().getString(R.string.deactivation_error2));
            } else {
                // Other exceptions use their own message, and a null or empty one falls back to
                // deactivation_error3; this path sends and logs at once and returns, and the
                // finally block still adds what 2.
                String msg = e.getMessage();
                if (AppHelper.isEmptyString(msg)) {
                    msg = getResources().getString(R.string.deactivation_error3);
                }
                handler.sendMessage(Message.obtain(handler, 1, msg));
                Logger2.logError(e);
                return;
            }
            handler.sendMessage(message);

        } catch (Exception reportError) {
            // If building the message fails, the original exception is logged rather than
            // reportError.
            Logger2.logError(e);
        } finally {
            // what 2 goes out on every path, so the handler in onPrepareDialog always gets a
            // request to close the spinner.
            handler.sendMessage(Message.obtain(handler, 2));
        }
    }
}
