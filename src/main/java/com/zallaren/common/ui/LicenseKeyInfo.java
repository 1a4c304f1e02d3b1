/*
 * Activity that shows license activation: a preference screen of device identifiers, activation
 * method, key entry, deactivation and about rows, in one of two layouts picked by
 * licenseManager.isReadOnly(). Entering a key or confirming deactivation shows a managed progress
 * dialog, and onPrepareDialog then starts a worker thread; the thread, or the network callback it
 * hands on, posts what-codes to a UI-thread Handler (1 shows a message, 2 closes the progress
 * dialog and refreshes, 790 offers the rating dialog). Static fields carry the manager, the typed
 * key, the running DownloadFileTask and a failure count that leads to a five-minute lockout.
 * Phone-state and storage permissions are checked first, and answers arriving in onActivityResult
 * resume the waiting action.
 */
package com.zallaren.common.ui;

import app.ids.ArrayRes;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.StringIds;
import app.ids.ViewIds;
import app.ids.XmlIds;

import app.oem.OemSettingsLoader;

import app.permission.BuildFlags;

import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.BooleanCallback;
import app.settings.KeyVerifier;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LicenseKeyInfo extends PreferenceActivityWithToolbar {
    /**
     * Static manager shared by the activity, its worker threads and their callbacks; onCreate
     * finishes at once when it is null, so it must be set before this screen opens.
     */
    public static AppPreferences licenseManager = null;
    /**
     * Request code whose branch in onActivityResult only fills the identifier rows, and only once
     * phone-state permission is held.
     */
    private final int initialPermissionCode = 201;
    /**
     * Request code for permission dialogs opened by a method change, a key entry or a
     * deactivation; the literal 202 used in the method listener and in DeactivateClickListener is
     * the same value, so all three answers land in one branch of onActivityResult.
     */
    private final int changePermissionCode = 202;
    /**
     * Key last typed by the user; stored before dialog 786 is shown and read by ActivationThread
     * on its worker thread, then copied into the activation code on success. startDeactivation
     * clears it.
     */
    public static String enteredKey = "";
    /**
     * Title and text for dialog 788, written by the handlers just before showDialog(788); its show
     * listener applies them again because a managed dialog is built only once.
     */
    private static String dialogTitle;
    private static String dialogMessage;
    /**
     * File name under AppHelper.getRootDirectory() that onResume hands to installApk once the file
     * exists; cleared after that, so the install starts one time.
     */
    static String pendingApkName = "";
    /**
     * Arguments of a startActivation call, held while the storage permission dialog (request 222)
     * is open and replayed from onActivityResult; cancelActivation clears them.
     */
    private static Context pendingContext;
    private static String pendingName;
    private static String pendingTarget;
    /**
     * Task started by runActivation; static so a later startActivation, cancelActivation or onStop
     * can stop the one still running.
     */
    public static DownloadFileTask activationTask = null;
    /**
     * Cached agent version; keeps its last value when getEnterpriseAgentVersion cannot look it up
     * again.
     */
    public static String enterpriseAgentVersion;
    /**
     * Maps a stored activation-method value to its position in the shorter list used from Android
     * 10 on, as applyEntrySelection reads it: value 3 maps to position 2 and value 6 to position
     * 4, while values mapped to -1 have no row there.
     */
    public static final HashMap keyIndexMap = new HashMap() {
        {
            put(-1, 0);
            put(0, -1);
            put(1, -1);
            put(2, 1);
            put(3, 2);
            put(4, 3);
            put(5, -1);
            put(6, 4);
            put(7, -1);
        }
    };
    /**
     * Horizontal progress dialog created by showProgressDialog; onStop dismisses it and clears the
     * field.
     */
    static ProgressDialog progressDialog = null;
    /**
     * True while the five-minute lockout timer runs; isLockedOut also treats five or more failures
     * as locked.
     */
    private static boolean lockedOut = false;
    /**
     * Number of failed online activations; ActivationThread.ResponseCallback increases or zeroes
     * it, and the end of the lockout timer zeroes it.
     */
    static int failedAttempts = 0;
    /**
     * Activation-method labels and their values from array resources, trimmed or swapped in
     * onCreate to match the device.
     */
    private ArrayList entries;
    private ArrayList entryValues;
    private TelephonyManager telephonyManager;
    /**
     * List whose stored values are activation-method ids; on some devices its visible positions
     * differ from those ids, which applyEntrySelection translates.
     */
    private ListPreference activationPref;
    /**
     * Does nothing when no task exists; otherwise clears the held storage-request arguments, marks
     * the task as no longer downloading and cancels it. Any failure is logged, not thrown, so
     * startActivation can always go on.
     */
    public static void cancelActivation() {
        try {
            if(activationTask != null) {
                pendingContext = null;
                pendingTarget = "";
                pendingName = "";
                activationTask.downloading = false;
                activationTask.cancel(true);
                activationTask = null;
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    /**
     * Keeps key entry blocked for 300000 ms (five minutes); onTick fires every 10000 ms and does
     * nothing, and onFinish zeroes the failure count and calls showActiveState so the key entry
     * becomes usable again.
     */
    private void startLockoutTimer() {
        lockedOut = true;
        new CountDownTimer(300000L, 10000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                failedAttempts = 0;
                lockedOut = false;
                showActiveState();
            }
        }.start();
    }
    /**
     * True once failedAttempts reaches five or while the timer runs; example: after four failures
     * it is still false, after the fifth it is true.
     */
    private boolean isLockedOut() {
        return failedAttempts >= 5 || lockedOut;
    }
    /**
     * Turns an activation failure into a what-1 message for the handler, then always sends what 2
     * from finally so the progress dialog closes even if building the message throws.
     */
    final void handleActivationError(Handler handler, Exception e) {
        try {
            // ProtocolException is a subclass of IOException, so it has to be tested first or it
            // would get the general network text.
            if(e instanceof ProtocolException)
                handler.sendMessage(Message.obtain(handler, 1, getResources().getString(ResourceIds.activationProtocolError)));
            else if(e instanceof IOException)
                handler.sendMessage(Message.obtain(handler, 1, getResources().getString(ResourceIds.activationNetworkError)));
            else {
                // With no exception, or one with an empty message, the general failure text is
                // sent instead; only this branch logs the exception.
                String message = e == null ? "" : e.getMessage();
                handler.sendMessage(Message.obtain(handler, 1, AppHelper.isEmptyString(message) ? getResources().getString(ResourceIds.activationFailed) : message));
                if (e != null)
                    Logger2.logError(e);
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        } finally {
            handler.sendMessage(Message.obtain(handler, 2));
        }
    }
    private Preference enterpriseAgentPref;
    private Preference oemAgentPref;
    private Preference rateOnPlayStorePref;
    private PreferenceCategory aboutCategory;
    /**
     * Method value last chosen in the list, kept so onActivityResult can store it once the
     * permission dialog returns.
     */
    private int selectedIndex;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(ResourceIds.sureVideoTitle), StringIds.stringLabel, true);
        // All setup below needs licenseManager; without it the screen logs a warning and finishes.
        if(licenseManager != null) {
            licenseManager.getActPrefIdType();
            AppHelper.applyWindowFlags(this, licenseManager.isWifiEnabled(), licenseManager.isActivated(), true);
            // Every findPreference call below depends on the keys defined in this XML resource.
            addPreferencesFromResource(XmlIds.licenseKeyInfo);
            preferenceScreen = getPreferenceScreen();
            activationPref = (ListPreference) preferenceScreen.findPreference("actPref");
            final PreferenceCategory deviceInfo = (PreferenceCategory) preferenceScreen.findPreference("device_info");
            Preference version = preferenceScreen.findPreference("version");
            enterpriseAgentPref = preferenceScreen.findPreference("enterpriseAgentversion");
            oemAgentPref = preferenceScreen.findPreference("oemAgentversion");
            imeiPref = preferenceScreen.findPreference("imei");
            imei2Pref = preferenceScreen.findPreference("imei2");
            androidIdPref = preferenceScreen.findPreference("androidId");
            serialNoPref = preferenceScreen.findPreference("serialNo");
            wifiMacPref = preferenceScreen.findPreference("wifimac");
            btMacPref = preferenceScreen.findPreference("btmac");
            guidPref = preferenceScreen.findPreference("guid");
            final EditTextPreference activate = (EditTextPreference) preferenceScreen.findPreference("activate");
            Preference buyMe = preferenceScreen.findPreference("buyMe");
            Preference exportDiagnostics = preferenceScreen.findPreference("exportDiagnostics");
            final Preference deActivate = preferenceScreen.findPreference("deactivate");
            Preference documentation = preferenceScreen.findPreference("documentation");
            Preference privacy = preferenceScreen.findPreference("privacy");

            rateOnPlayStorePref = preferenceScreen.findPreference("RateOnPlayStore");
            PreferenceCategory category = (PreferenceCategory)findPreference("document_category");
            // The static install name is cleared on each create, so onResume won't install a file
            // left over from an earlier screen.
            pendingApkName = "";
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Show the rating option only when it applies
            if (!licenseManager.isReadOnly() && AppHelper.isGooglePlayServicesAvailable2(getApplicationContext())) {
                preferenceScreen.addPreference(rateOnPlayStorePref);
            } else {
                preferenceScreen.removePreference(rateOnPlayStorePref);
            }
            // May rewrite appPackage, which the docs check below and the store links then use.
            updateAppTitle();
            // Docs category is shown only for SureVideo
            if((!AppHelper.isEmptyString(appPackage) && !appPackage.equals("com.zallaren.surevideo")) || AppHelper.isEmptyString(appPackage)) {
                // The condition reduces to: remove the docs category unless appPackage equals the
                // one fixed package name.
                preferenceScreen.removePreference(category);
            }
            // On versions below Android 6 the short-circuit skips getPhoneCount, which is only
            // available from that version; those devices and single-SIM ones lose the second IMEI
            // row and the method lists are trimmed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || telephonyManager.getPhoneCount() < 2) {
                deviceInfo.removePreference(imei2Pref);
                entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayRes.quantum_activation_methods)));
                entryValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayRes.quantum_activation_method_values)));
                // Drops the item at position 5 from both lists; later items move down one place,
                // which is why applyEntrySelection uses positions 5 and 6 for values 6 and 7 on
                // such devices.
                entries.remove(5);
                entryValues.remove(5);
                activationPref.setEntries((CharSequence[]) entries.toArray(new String[0]));
                activationPref.setEntryValues((CharSequence[]) entryValues.toArray(new String[0]));
            }
            // From Android 10 the IMEI and serial rows are removed and both lists come from the
            // newer arrays; on a single-SIM device this replaces the trimmed lists built just
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceInfo.removePreference(imeiPref);
                deviceInfo.removePreference(imei2Pref);
                deviceInfo.removePreference(serialNoPref);
                entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayRes.quantum_activation_methods_new)));
                entryValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayRes.quantum_activation_method_values_new)));
                activationPref.setEntries((CharSequence[]) entries.toArray(new String[0]));
                activationPref.setEntryValues((CharSequence[]) entryValues.toArray(new String[0]));
            }

            // Shows the saved method as the list's current choice.
            applyEntrySelection(licenseManager.getActPrefIdType());

            // Returns true so the list keeps the chosen value, or false when the value is not a
            // number; the stored method id is only updated once phone-state permission is held.
            activationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // Value -1 selects position 0; used when the permission dialog is cancelled.
                private void resetSelection() {
                    applyEntrySelection(-1);
                }
                @Override
                public synchronized boolean onPreferenceChange(Preference prefs, Object newValue) {
                    try {
                        int index = Integer.parseInt(newValue.toString());
                        // Kept for onActivityResult, which stores it and shows entry selectedIndex
                        // + 1 after the dialog under request 202 returns.
                        selectedIndex = Integer.parseInt(newValue.toString());
                        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                        // Three paths, repeated for key entry and deactivation: flag set,
                        // permission missing and no rationale opens PermissionUtils' dialog whose
                        // answer comes back through onActivityResult; permission missing otherwise
                        // asks through startPermissionCheck with a callback; permission held
                        // applies the change at once.
                        if (AppPreferences.isFlagSet(Manifest.permission.READ_PHONE_STATE)
                                && !PermissionUtils.hasPhoneStatePermission(LicenseKeyInfo.this)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(LicenseKeyInfo.this, Manifest.permission.READ_PHONE_STATE)) {
                            PermissionUtils.showPermissionDialog(LicenseKeyInfo.this, permissions, 202, null, () -> resetSelection());
                        } else if (!PermissionUtils.hasPhoneStatePermission(LicenseKeyInfo.this)) {
                            BooleanCallback permissionCallback = new BooleanCallback(){
                                @Override
                                public void onStateChanged(boolean wasPermitted) {
                                    if (wasPermitted) {
                                        licenseManager.setActPrefIdType(index);
                                        // refreshSummaries also fills the identifier rows now that
                                        // the permission is held; the direct path below only
                                        // updates the selection.
                                        refreshSummaries(index);
                                    } else {
                                        applyEntrySelection(-1);
                                    }
                                }
                            };
                            PermissionUtils.startPermissionCheck(LicenseKeyInfo.this, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionCallback);
                        } else {
                            licenseManager.setActPrefIdType(index);
                            applyEntrySelection(index);
                        }
                        return true;
                    } catch (NumberFormatException ex) {
                        Logger2.logError(ex);
                        return false;
                    }
                }
            });

            // The export row may be absent from the XML, hence the null check.
            if(exportDiagnostics != null) {
                exportDiagnostics.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        startActivity(new Intent(LicenseKeyInfo.this,ExportLogs.class));
                        return false;
                    }
                });
            }
            // Open the app's Play Store page, falling back to the web page
            rateOnPlayStorePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        Intent rateOnPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                        // FLAG_ACTIVITY_NO_HISTORY keeps the store page out of this task's back
                        // stack once the user leaves it.
                        rateOnPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(rateOnPlayStore);
                    } catch (Exception e) {
                        Intent rateOnPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                        rateOnPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(rateOnPlayStore);
                    }
                    return false;
                }
            });

            //To show documentation only for SureVideo
            documentation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // Opens the docs page in WebViewActivity only when the running package
                        // name has the checked prefix; for any other package the click does
                        // nothing.
                        if(ExceptionHandlerApplication.getAppContext().getPackageName().startsWith("com.zallaren.surevideo")) {
                            Logger2.logInfo("Opening link in webViewActivity");
                            Intent i = new Intent(LicenseKeyInfo.this, WebViewActivity.class);
                            i.putExtra("url","https://docs.vendor.example/surevideo/docs/SureVideo_for_Android/Introduction.html");
                            startActivity(i);
                        }
                    }
                    catch (ActivityNotFoundException e) {
                        Logger2.logError(e);
                    }
                    return false;
                }
            });

            //To show Privacy Policy only for SureVideo
            privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same package prefix test as the docs row; other packages get no action on
                    // click.
                    if(ExceptionHandlerApplication.getAppContext().getPackageName().startsWith("com.zallaren.surevideo")) {
                        try {
                            Logger2.logInfo("Opening link in webViewActivity");
                            Intent i = new Intent(LicenseKeyInfo.this, WebViewActivity.class);
                            i.putExtra("url","https://www.vendor.example/legal-and-privacy/privacy-policy/");
                            startActivity(i);
                        }
                        catch (ActivityNotFoundException e) {
                            Logger2.logError(e);
                        }
                    }
                    return false;
                }
            });
            final PreferenceCategory backgroupPreg = (PreferenceCategory) preferenceScreen.findPreference("back");

            // Back row built here; it is only added further down when settingsStore's class
            // package name contains neither checked word.
            Preference backPref = new SurePreference(this, this.getResources().getDrawable(DrawableIds.backIcon));
            backPref.setTitle(ResourceIds.backTitle);
            backPref.setSummary(ResourceIds.backSummary);
            backPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {

                    // Closes the search activity first, if one is open, and then leaves this
                    // screen.
                    if (MainSearchActivity.instance != null) {
                        MainSearchActivity.instance.closeActivity();
                    }


                    LicenseKeyInfo.this.onBackPressed();
                    return false;

                }
            });
            if (!ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")
                    && !ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surefox"))
                backgroupPreg.addPreference(backPref);

            version.setTitle(licenseManager.getAppLabel());
            aboutCategory = (PreferenceCategory) preferenceScreen.findPreference("about");
            // Both calls may remove their rows from aboutCategory, so it must be looked up before
            // them.
            updateEnterpriseAgentPref();
            updateOemAgentPref();
            // The purchase row stays only for store installs; for those, the key entry row is
            // removed while isReadOnly is true.
            if (!AppHelper.isInstalledFromPlayStore(this)) {
                aboutCategory.removePreference(buyMe);
            } else if (licenseManager.isReadOnly()) {
                aboutCategory.removePreference(activate);
            }

            buyMe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    startActivity(new Intent(LicenseKeyInfo.this,
                            SurePurchase.class));
                    return false;
                }
            });

            // While isServiceRunning is true the device info, key entry and deactivation sections
            // are removed and none of their listeners are set; everything in the else branch runs
            // only otherwise.
            if (licenseManager.isServiceRunning()) {
                PreferenceCategory deactivateLicense = (PreferenceCategory) preferenceScreen.findPreference("deactivate_license");
                if (deviceInfo != null)
                    preferenceScreen.removePreference(deviceInfo);
                if (aboutCategory != null)
                    aboutCategory.removePreference(activate);
                if (deactivateLicense != null)
                    preferenceScreen.removePreference(deactivateLicense);
            } else {
                // DeactivateClickListener does its own permission check before the confirmation
                // dialog.
                deActivate.setOnPreferenceClickListener(new DeactivateClickListener(this, this));

                EditText input = activate.getEditText();
                // Online mode when isReadOnly is true, no license info exists, the key type is
                // PERPETUAL or no build version is stored; online keys get a number keypad,
                // offline keys capital letters.
                onlineMode = licenseManager.isReadOnly() || licenseManager.getLicenseInfo() == null || licenseManager.getLicenseInfo().type == KeyVerifier.KeyType.PERPETUAL || AppHelper.isBlankString(licenseManager.getBuildVersion());
                input.setInputType(onlineMode ?  (InputType.TYPE_CLASS_NUMBER) : (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS));
                activate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public final synchronized boolean onPreferenceChange(Preference prefs, Object newValue) {
                        // Blank input shows a toast and returns false, so the preference keeps its
                        // previous text.
                        if (!AppHelper.isBlankString(newValue.toString())) {
                            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                            if (AppPreferences.isFlagSet(Manifest.permission.READ_PHONE_STATE)
                                    && !PermissionUtils.hasPhoneStatePermission(LicenseKeyInfo.this)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(LicenseKeyInfo.this, Manifest.permission.READ_PHONE_STATE)) {
                                // pendingValue is replayed by onActivityResult when the dialog
                                // under request 202 returns with the permission; cancelling clears
                                // both.
                                activatePending = true;
                                pendingValue = newValue;
                                PermissionUtils.showPermissionDialog(LicenseKeyInfo.this, permissions, changePermissionCode, null, new PermissionUtils.CancelCallback() {
                                    @Override
                                    public void onCancel() {
                                        activatePending = false;
                                        pendingValue = null;
                                    }
                                });
                            } else if (!PermissionUtils.hasPhoneStatePermission(LicenseKeyInfo.this)) {
                                BooleanCallback permissionCallback = new BooleanCallback(){
                                    @Override
                                    public void onStateChanged(boolean wasPermitted) {
                                        // When permission is refused the typed key is dropped.
                                        if (wasPermitted) {
                                            applyKeyChange(newValue);
                                        }
                                    }
                                };
                                PermissionUtils.startPermissionCheck(LicenseKeyInfo.this, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionCallback);
                            } else {
                                applyKeyChange(newValue);
                            }
                            return true;
                        }
                        Toast.makeText(getApplicationContext(), ResourceIds.emptyKey, Toast.LENGTH_LONG).show();
                        return false;
                    }
                });

                // Layout for the current license state: showActiveState when isReadOnly is true,
                // showInactiveState otherwise.
                boolean readonly = licenseManager.isReadOnly();
                if (readonly) {
                    showActiveState();
                } else {
                    showInactiveState();
                }
                // The order id row is reused if the XML already has it, or created; a click shows
                // the stored order id in an alert whose button only closes it.
                if (AppHelper.isBlankString(licenseManager.getGoogleInAppOrderId()) == false) {
                    Preference orderId = ((PreferenceCategory) preferenceScreen.findPreference("about")).findPreference("orderid");
                    if(orderId == null)
                        orderId = new Preference(this);
                    ((PreferenceCategory) preferenceScreen.findPreference("about")).addPreference(orderId);
                    orderId.setTitle(ResourceIds.orderIdTitle);
                    orderId.setSummary(ResourceIds.orderIdSummary);
                    orderId.setKey("orderid");
                    orderId.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference arg0) {
                            new AlertDialog.Builder(LicenseKeyInfo.this)
                                    .setTitle(getString(ResourceIds.orderIdTitle) + "!!")
                                    .setMessage(getString(ResourceIds.orderIdMessage) + licenseManager.getGoogleInAppOrderId())
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                        }
                                    })
                                    .show();
                            return false;
                        }
                    });
                }

                // Identifier rows are filled only with phone-state permission, using the same
                // three paths with request 201; a cancelled dialog leaves them empty.
                String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                if (AppPreferences.isFlagSet(Manifest.permission.READ_PHONE_STATE)
                        && !PermissionUtils.hasPhoneStatePermission(this)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    PermissionUtils.showPermissionDialog(this, permissions, initialPermissionCode, null, new PermissionUtils.CancelCallback() {
                        @Override
                        public void onCancel() {

                        }
                    });
                } else if (!PermissionUtils.hasPhoneStatePermission(this)) {
                    BooleanCallback permissionCallback = new BooleanCallback() {
                        @Override
                        public void onStateChanged(boolean wasPermitted) {
                            if (wasPermitted) {
                                imeiPref.setSummary(AppHelper.getImei(LicenseKeyInfo.this));
                                imei2Pref.setSummary(AppHelper.getImeiForSlot(LicenseKeyInfo.this));
                                androidIdPref.setSummary(AppHelper.getAndroidId(LicenseKeyInfo.this));
                                serialNoPref.setSummary(AppHelper.getSerialNumber(LicenseKeyInfo.this));
                                wifiMacPref.setSummary(AppHelper.getBestMacAddress(LicenseKeyInfo.this));
                                btMacPref.setSummary(AppHelper.getBluetoothMac(LicenseKeyInfo.this));
                                guidPref.setSummary(licenseManager.getOrCreateGuid());
                            }
                        }
                    };
                    PermissionUtils.startPermissionCheck(this, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionCallback);
                } else {
                    imeiPref.setSummary(AppHelper.getImei(this));
                    imei2Pref.setSummary(AppHelper.getImeiForSlot(this));
                    androidIdPref.setSummary(AppHelper.getAndroidId(this));
                    serialNoPref.setSummary(AppHelper.getSerialNumber(this));
                    wifiMacPref.setSummary(AppHelper.getBestMacAddress(this));
                    btMacPref.setSummary(AppHelper.getBluetoothMac(this));
                    guidPref.setSummary(licenseManager.getOrCreateGuid());
                }
            }
        } else {
            // Reached when licenseManager is null; nothing above has been set up.
            Logger2.logWarning("SharedPref is NULL");
            finish();
        }
    }

    @Override
    public void finish() {
        // Unregisters from AppHelper before the normal finish.
        AppHelper.unregisterActivity(this);
        // Finish Activity
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == initialPermissionCode){
            if (!PermissionUtils.hasPhoneStatePermission(this)) {
                return;
            }
        } else if(requestCode == changePermissionCode){
            if(!PermissionUtils.hasPhoneStatePermission(this)) {
                // Refused: the list falls back to position 0 and its label.
                activationPref.setValueIndex(0);
                activationPref.setSummary(activationPref.getEntries()[0]);
                return;
            }
            // A pending key or deactivation is handled here and returns before the identifier rows
            // are refreshed.
            if (activatePending){
                if(pendingValue != null){
                    applyKeyChange(pendingValue);
                }
                return;
            }
            if (deactivatePending) {
                showDeactivateConfirm(this);
                return;
            }
            licenseManager.setActPrefIdType(selectedIndex);
            // Summary uses position selectedIndex + 1; example: value 2 shows entries[3].
            activationPref.setSummary(activationPref.getEntries()[selectedIndex + 1]);
        } else {
            if(requestCode == 222 && PermissionUtils.hasStoragePermission(this)) {
                startActivation(pendingContext, pendingName, pendingTarget);
            }
            return;
        }

        imeiPref.setSummary(AppHelper.getImei(this));
        imei2Pref.setSummary(AppHelper.getImeiForSlot(this));
        androidIdPref.setSummary(AppHelper.getAndroidId(this));
        serialNoPref.setSummary(AppHelper.getSerialNumber(this));
        wifiMacPref.setSummary(AppHelper.getBestMacAddress(this));
        btMacPref.setSummary(AppHelper.getBluetoothMac(this));
        guidPref.setSummary(licenseManager.getOrCreateGuid());
    }

    /**
     * Cancels any earlier task, then, when BuildFlags.checkStoragePermission is set, makes sure
     * storage permission exists before runActivation. The context is cast to Activity on the
     * dialog path, so callers reaching it must pass an Activity.
     */
    public static void startActivation(final Context context, final String name, final String target) {
        cancelActivation();
        if (BuildFlags.checkStoragePermission) {
            String[] permission = RunTimePermissionActivity.requiredPermissions;
            if (AppPreferences.anyFlagSet(permission) && !PermissionUtils.hasStoragePermission(context)) {
                Activity activity = (Activity) context;
                // Arguments are held in static fields and request 222 is used, so onActivityResult
                // can call startActivation again with them.
                if (PermissionUtils.isPermanentlyDenied(activity, permission)) {
                    pendingContext = context;
                    pendingName = name;
                    pendingTarget = target;
                    PermissionUtils.showPermissionDialog(activity, permission, 222, null, null);
                    return;
                }
            }
            if (!PermissionUtils.hasStoragePermission(context)) {
                // The callback runs the activation only if permission was granted; a refusal ends
                // the request silently.
                PermissionUtils.startPermissionCheck(context, permission, wasPermitted -> activateIfAllowed(context, name, target, wasPermitted));
                return;
            }
        }
        runActivation(context, name, target);
    }

    private static void activateIfAllowed(Context context, String name, String target, boolean hasStoragePermission) {
        if(hasStoragePermission) {
            runActivation(context, name, target);
        }
    }

    /**
     * Starts the task only when external storage is mounted and an active network is connected;
     * otherwise the message picks the missing part: storage mounted but offline gives the
     * no-network text, unmounted storage gives the storage text whatever the network.
     */
    private static void runActivation(Context context, String name, String target) {
        ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isExternalStorageMounted = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isExternalStorageMounted && networkInfo != null && networkInfo.isConnected()) {
            activationTask = new DownloadFileTask(context, target);
            activationTask.execute(name, target);
        } else {
            showMessageDialog(context, context.getString(isExternalStorageMounted ? ResourceIds.noNetworkConnection : ResourceIds.storageUnavailable));
        }
    }

    /**
     * Non-cancelable horizontal progress dialog kept in the static field so onStop can dismiss it.
     */
    public static void showProgressDialog (Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(ResourceIds.downloadingMessage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // Show message dialog with Ok button
    public static void showMessageDialog (Context context, String msg) {
        // Untitled dialog from the message layout; the OK button dismisses it and, with
        // setCancelable(true), Back does too.
        final Dialog activationMsgDl = new Dialog(context);
        activationMsgDl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activationMsgDl.setContentView(LayoutIds.messageDialog);
        TextView messageTV = (TextView) activationMsgDl.findViewById(ViewIds.messageText);
        final Button okBtn = (Button) activationMsgDl.findViewById(ViewIds.okButton);
        messageTV.setText(msg);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activationMsgDl != null)
                    activationMsgDl.dismiss();
            }
        });

        activationMsgDl.setCancelable(true);

        activationMsgDl.show();
    }

    /**
     * Opens the file at root directory + "/" + pendingApk with the MIME type MimeTypeMap gives for
     * "apk"; an ActivityNotFoundException is only logged.
     */
    public static void installApk(Context context, String pendingApk){
        String extension = "apk";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        try{
            PermissionUtils2.openFile(context, new File(AppHelper.getRootDirectory() + "/" + pendingApk), mime);
        }
        catch (ActivityNotFoundException e) {
            Logger2.logError(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scrolls to the preference key named by the new intent.
        AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
        // Both state methods run; each returns early in the state it does not handle, so only the
        // matching one changes the screen, except that a lockout is applied by showActiveState in
        // either state.
        showInactiveState();
        showActiveState();
        updateEnterpriseAgentPref();
        updateOemAgentPref();
        // Installs only when a name is pending, storage is mounted and the file exists, then
        // clears the name so the next resume won't repeat it.
        if(!AppHelper.isBlankString(pendingApkName) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && new File(AppHelper.getRootDirectory() + "/" + pendingApkName).exists()) {
            installApk(this, pendingApkName);
            pendingApkName = "";
        }
        // Reapplies the saved method and rereads every identifier row.
        refreshSummaries(licenseManager.getActPrefIdType());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running task and closes its progress dialog when the screen is no longer
        // visible; both fields are static and cleared here.
        if (activationTask != null) {
            activationTask.cancel(true);
            activationTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Starts activation with the typed value; the layout is refreshed after it finishes through
     * handler message 2.
     */
    private void applyKeyChange(Object value) {
        boolean requested = requestActivationKey(value.toString());
        if (requested) {
            if (licenseManager.isReadOnly()) {
                showActiveState();
            } else {
                showInactiveState();
            }
        }
    }
    /**
     * Yes starts deactivation and then refreshes the layout for the current state; No just closes
     * the dialog.
     */
    final void showDeactivateConfirm(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(ResourceIds.deactivateConfirmTitle)
                .setMessage(ResourceIds.deactivateConfirmMessage)
                .setPositiveButton(ResourceIds.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        final boolean stopped = startDeactivation();
                        if (stopped) {
                            if (licenseManager.isReadOnly()) {
                                showActiveState();
                            } else {
                                showInactiveState();
                            }
                        }
                    }
                }).setNegativeButton(ResourceIds.no, null)
                .show();
    }
    /**
     * Stores the key for ActivationThread and shows dialog 786; onPrepareDialog then starts the
     * thread.
     */
    private boolean requestActivationKey(String key) {
        enteredKey = key;
        showDialog(786);
        return false;
    }

    /**
     * Clears the stored key and shows dialog 787, whose onPrepareDialog starts DeactivationThread.
     */
    private boolean startDeactivation() {
        enteredKey = "";
        showDialog(787);
        return true;
    }

    // Online activation when true, offline key check otherwise
    boolean onlineMode = true;
    /**
     * Identifier rows filled by onCreate, onActivityResult and refreshSummaries; some are removed
     * from the screen on certain versions but still updated.
     */
    Preference imeiPref;
    Preference wifiMacPref;
    Preference btMacPref;
    Preference guidPref;
    Preference imei2Pref;
    Preference androidIdPref;
    Preference serialNoPref;
    PreferenceScreen preferenceScreen;
    /**
     * Key text held while the permission dialog under request 202 is open.
     */
    Object pendingValue;
    /**
     * Set by DeactivateClickListener so onActivityResult opens the confirmation after the
     * permission dialog.
     */
    boolean deactivatePending = false;
    private boolean activatePending = false;

    /**
     * Layout used when isReadOnly is false: shows expiry and licensee, disables purchase and the
     * method list, enables deactivation only when an activation code is stored and re-adds the
     * rating row when Play services are available.
     */
    private void showInactiveState() {
        if (licenseManager.isReadOnly()) {
            return;
        }
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        Preference version = preferenceScreen.findPreference("version");
        Preference deActivation = preferenceScreen.findPreference("deactivate");
        EditTextPreference activation = (EditTextPreference) preferenceScreen.findPreference("activate");
        PreferenceCategory aboutCategory = (PreferenceCategory) preferenceScreen.findPreference("about");

        Preference expiry = aboutCategory.findPreference("expiry");

        Preference buyMe = preferenceScreen.findPreference("buyMe");
        if(buyMe!= null)
            buyMe.setEnabled(false);
        if(expiry == null) {
            expiry = new Preference(this);
            aboutCategory.addPreference(expiry);
        }
        // onlineMode here is true for every key type other than SUBSCRIPTION; further down, key
        // entry is enabled only when it is false.
        onlineMode = (licenseManager.getLicenseInfo().getType() != KeyVerifier.KeyType.SUBSCRIPTION);

        expiry.setTitle(onlineMode ? ResourceIds.expiryTitle : ResourceIds.subscriptionTitle);
        expiry.setSummary(licenseManager.getLicenseInfo().getExpiry().toString());

        KeyVerifier.KeyResult licenseInfo = licenseManager.getLicenseInfo();
        // Expiry text read without failing on a missing license or expiry; empty in those cases.
        String expiryDate = "";

        if (licenseInfo != null) {
            KeyVerifier.ExpiryDate expiryObj = licenseInfo.getExpiry();
            if (expiryObj != null) {
                expiryDate = expiryObj.toString();
            }
        }

        expiry.setSummary(expiryDate);
        expiry.setKey("expiry");
        // The "$CUSTOMER_NAME$" placeholder in the resource is replaced by the licensee.
        version.setSummary(getResources().getString(ResourceIds.licensedTo)
                .replace("$CUSTOMER_NAME$", licenseManager.getLicenseInfo().getLicensee()));

        // Same order id row as built in onCreate, added again in case it is missing.
        if(AppHelper.isBlankString(licenseManager.getGoogleInAppOrderId()) == false){
            Preference orderId = ((PreferenceCategory)preferenceScreen.findPreference("about")).findPreference("orderid");
            if(orderId == null)
                orderId = new Preference(this);
            ((PreferenceCategory)preferenceScreen.findPreference("about")).addPreference(orderId);
            orderId.setTitle(ResourceIds.orderIdTitle);
            orderId.setSummary(ResourceIds.orderIdSummary);
            orderId.setKey("orderid");
            orderId.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    new AlertDialog.Builder(LicenseKeyInfo.this)
                    .setTitle(getString(ResourceIds.orderIdTitle) + "!!")
                    .setMessage(getString(ResourceIds.orderIdMessage) + licenseManager.getGoogleInAppOrderId())
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .show();
                    return false;
                }
            });
        }
        ListPreference activeList = (ListPreference)preferenceScreen.findPreference("actPref");
        activeList.setEnabled(false);
        if (activation != null) {
            EditText activationText = activation.getEditText();
            activationText.setInputType(onlineMode ?
                    (InputType.TYPE_CLASS_NUMBER) :
                    (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS));
            activation.setTitle(onlineMode ?
                    ResourceIds.activateTitle :
                    ResourceIds.offlineActivateTitle);
            activation.setEnabled(!onlineMode);
            activation.setDialogTitle(onlineMode ?
                    ResourceIds.activateDialogTitle :
                    ResourceIds.offlineActivateDialogTitle);
            // Summary is the activated text, " - " and the stored activation name.
            activation.setSummary(getResources().getString(ResourceIds.activatedSummary).concat(" - ")
                    .concat(licenseManager.getActivationName()));
        }
        // Deactivation is possible only when an activation code is stored.
        deActivation.setEnabled(!AppHelper.isBlankString(licenseManager.getActivationCode()));
        deActivation.setSummary(ResourceIds.deactivateSummary);

        if(AppHelper.isGooglePlayServicesAvailable2(getApplicationContext())){
            preferenceScreen.addPreference(rateOnPlayStorePref);
        }

    }

    /**
     * Layout used when isReadOnly is true, or for a lockout in either state: a lockout disables
     * key entry with the too-many-attempts text; otherwise it clears the in-app billing fields,
     * shows any license error, and enables key entry and the method list. Both paths disable
     * deactivation.
     */
    private void showActiveState() {
        final PreferenceGroup preferenceScreen = getPreferenceScreen();
        // The rating row is always removed here; showInactiveState adds it back.
        preferenceScreen.removePreference(rateOnPlayStorePref);
        final EditTextPreference activation = (EditTextPreference) preferenceScreen.findPreference("activate");
        final Preference deActivation = preferenceScreen.findPreference("deactivate");
        // A lockout outranks the normal layout; the timer's onFinish calls this method again to
        // lift it.
        if (isLockedOut()) {
            activation.setEnabled(false);
            activation.setSummary(getString(ResourceIds.tooManyAttempts));
        } else {
            if (!licenseManager.isReadOnly()) {
                return;
            }
            //remove google In App Billing entries
            ImportExportSettings.settingsStore.setGoogleInAppOrgName("");
            ImportExportSettings.settingsStore.setGoogleInAppEmailAddress("");
            ImportExportSettings.settingsStore.setGoogleInAppPhone("");
            PreferenceCategory aboutCategory = (PreferenceCategory) preferenceScreen.findPreference("about");
            Preference version = preferenceScreen.findPreference("version");
            Preference expiry = aboutCategory.findPreference("expiry");
            Preference buyMe = preferenceScreen.findPreference("buyMe");
            if(buyMe!= null)
                buyMe.setEnabled(true);

            // A non-zero error code reuses or creates the expiry row to show it, with
            // "$ERROR_CODE$" replaced; otherwise the expiry row is removed.
            if (licenseManager.getLicenseInfo() != null && licenseManager.getLicenseInfo().errorCode != 0) {
                if(expiry == null) {
                    expiry = new Preference(this);
                    aboutCategory.addPreference(expiry);
                }
                expiry.setTitle(ResourceIds.licenseErrorTitle);
                expiry.setSummary(getResources().getString(ResourceIds.licenseErrorSummary)
                        .replace("$ERROR_CODE$", String.valueOf(licenseManager.getLicenseInfo().errorCode)));
                expiry.setKey("expiry");
                Logger2.logWarning(licenseManager.getLicenseInfo().toString());
            } else {
                if(expiry != null)
                    aboutCategory.removePreference(expiry);
            }
            // Brand name when OemSettingsLoader has one, otherwise the default version summary.
            version.setSummary(AppHelper.isBlankString(OemSettingsLoader.getBrandName())
                    ? licenseManager.getAppContext().getString(ResourceIds.versionSummary)
                    : OemSettingsLoader.getBrandName());

            // Same online rule as in onCreate, recomputed because the license may have changed.
            onlineMode = licenseManager.isReadOnly() || licenseManager.getLicenseInfo() == null || licenseManager.getLicenseInfo().type == KeyVerifier.KeyType.PERPETUAL || AppHelper.isBlankString(licenseManager.getBuildVersion());
            if(activation != null){
                activation.setEnabled(true);
                EditText activationText = activation.getEditText();
                activationText.setInputType(onlineMode ?
                        (InputType.TYPE_CLASS_NUMBER) :
                        (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS));
                activation.setTitle(onlineMode ?
                        ResourceIds.activateTitle :
                        ResourceIds.offlineActivateTitle);
                activation.setDialogTitle(onlineMode ?
                        ResourceIds.activateDialogTitle :
                        ResourceIds.offlineActivateDialogTitle);
                // Empty text so the key dialog opens blank after an earlier entry.
                activation.setText("");
                activation.setSummary(ResourceIds.activateSummary);
                activation.setPositiveButtonText(ResourceIds.activateTitle);
                // Store installs in this state lose the key entry row.
                if(AppHelper.isInstalledFromPlayStore(this) && licenseManager.isReadOnly())
                    aboutCategory.removePreference(activation);
            }
            ListPreference activeList = (ListPreference)preferenceScreen.findPreference("actPref");
            activeList.setEnabled(true);
        }
        deActivation.setEnabled(false);
        deActivation.setSummary(ResourceIds.deactivateDisabledSummary);
    }

    /**
     * Package name used by the store links and the docs check; starts at a fixed value and only
     * updateAppTitle rewrites it.
     */
    private String appPackage = "com.zallaren.surevideo";
    /**
     * Picks the title by the word appPackage contains and sets appPackage to the matching full
     * name; the context's package name only has to be non-empty for this to run. Exceptions are
     * logged.
     */
    private void updateAppTitle() {
        try {
            String packageName = licenseManager.getAppContext().getApplicationContext().getPackageName();
            if (!AppHelper.isEmptyString(packageName)) {
                // SureLock App Update
                if (appPackage.contains("surelock")) {
                    setTitle(ResourceIds.sureLockTitle);
                    appPackage="com.zallaren.surelock";
                }
                // SureFox App update
                else if (appPackage.contains("surefox")) {
                    setTitle(ResourceIds.sureFoxTitle);
                    appPackage="com.zallaren.surefox";
                }// SureVideo App update
                else if (appPackage.contains("surevideo")) {
                    setTitle(ResourceIds.sureVideoTitle);
                    appPackage="com.zallaren.surevideo";
                } // Signage App update
                else if (appPackage.contains("signage")) {
                    setTitle(ResourceIds.signageTitle);
                }
            }
        } catch (Exception e) { Logger2.logError(e);}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = null;
        switch (id) {
            case 786:
                dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle(getResources().getString(ResourceIds.activatingTitle));
                dialog.setMessage(getResources().getString(ResourceIds.activatingMessage));
                return dialog;
            case 787:
                dialog = new ProgressDialog(this);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setTitle(getResources().getString(ResourceIds.deactivatingTitle));
                dialog.setMessage(getResources().getString(ResourceIds.deactivatingMessage));
                return dialog;
            case 788:
                // The OK button calls onLockoutAlertClick, so closing a result message is where a
                // reached lockout is shown.
                Dialog messageDialog = new AlertDialog.Builder(this)
                            .setTitle(dialogTitle)
                            .setMessage(dialogMessage)
                            .setPositiveButton(getString(ResourceIds.ok), this::onLockoutAlertClick)
                            .create();
                // Refresh title and message each time the reused dialog is shown
                messageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface shownDialog) {
                        AlertDialog alertDialog = (AlertDialog) shownDialog;
                        alertDialog.setTitle(dialogTitle);
                        alertDialog.setMessage(dialogMessage);
                    }
                });
                return messageDialog;
            case 790:
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(inflater.inflate(LayoutIds.rateAppDialog, null))
                        .setPositiveButton(ResourceIds.rateNow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                    Intent rateOnPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                                    rateOnPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(rateOnPlayStore);
                                } catch (Exception e) {
                                    Intent rateOnPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                                    rateOnPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(rateOnPlayStore);
                                    Logger2.logError(e);
                                }
                            }
                        })
                        .setNegativeButton(ResourceIds.later, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Choosing later calls unlockDevice only when no network is
                                // available.
                                if(!licenseManager.isNetworkAvailable())
                                    licenseManager.unlockDevice();
                            }

                        });
                return builder.create();
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        Thread activationThread;
        switch (id) {
        case 786:
            Handler activationHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // what 1 shows dialog 788 with msg.obj as text, what 2 closes the progress
                    // dialog and refreshes the layout, what 790 shows the rating dialog.
                    switch (msg.what) {
                        case 1:
                            try {
                                dialogTitle = getResources().getString(ResourceIds.activatingTitle);
                                dialogMessage = (String)msg.obj;
                                showDialog(788);
                            } catch (Exception e) {
                                Logger2.logError(e);
                            }
                            break;
                        case 2:
                            try {
                                // dialog is the progress dialog passed into onPrepareDialog,
                                // captured by this handler.
                                if (dialog != null) {
                                    dialog.dismiss();
                                    if(licenseManager.isReadOnly()) {
                                        showActiveState();
                                    } else {
                                        showInactiveState();
                                    }
                                }
                            } catch (Exception e) {
                                Logger2.logError(e);
                            }
                            break;
                        case 790:
                            try {
                                showDialog(790);
                            } catch (Exception e) {
                                Logger2.logError(e);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            activationThread = new ActivationThread(this, activationHandler);
            activationThread.start();
        break;
    
    case 787:
        // Same handling as the activation handler minus 790, which the deactivation path never
        // posts.
        Handler deactivationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        try {
                            dialogTitle = getResources().getString(ResourceIds.deactivatingTitle);
                            dialogMessage = (String)msg.obj;
                            showDialog(788);
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                        break;
                    case 2:
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                                if(licenseManager.isReadOnly()) {
                                    showActiveState();
                                } else {
                                    showInactiveState();
                                }
                            }
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        activationThread = new DeactivationThread(this, deactivationHandler);
        activationThread.start();
        break;
        }
    }

    /**
     * Mirrors handleActivationError with deactivation texts: ProtocolException before IOException,
     * a fallback text for a null or empty message, and what 2 always sent from finally.
     */
    final void handleDeactivationError(Handler handler, Exception e) {
        try {
            if(e instanceof ProtocolException)
                handler.sendMessage(Message.obtain(handler, 1, getResources().getString(ResourceIds.deactivationProtocolError)));
            else if(e instanceof IOException)
                handler.sendMessage(Message.obtain(handler, 1, getResources().getString(ResourceIds.deactivationNetworkError)));
            else {
                String message = e == null ? "" : e.getMessage();
                handler.sendMessage(Message.obtain(handler, 1, AppHelper.isEmptyString(message) ? getResources().getString(ResourceIds.deactivationFailed) : message));
                if (e != null)
                    Logger2.logError(e);
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        } finally {
            handler.sendMessage(Message.obtain(handler, 2));
        }
    }

    /**
     * Non-cancelable, so the user must press OK, and that press starts the five-minute timer; the
     * wait begins only after confirmation.
     */
    protected AlertDialog createLockoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LicenseKeyInfo info = this;

        builder.setMessage(getString(ResourceIds.tooManyAttempts))
                .setPositiveButton(ResourceIds.ok, (dialog, which) -> {
                    info.onLockoutConfirmClick(dialog, which);
                })
                .setCancelable(false);

        return builder.create();
    }
    private void onLockoutConfirmClick(DialogInterface dialog, int which) {
        startLockoutTimer();
    }
    /**
     * After any result message: if failures reached five or the timer is running, the lockout
     * dialog follows.
     */
    private void onLockoutAlertClick(DialogInterface dialog, int which) {
        if (isLockedOut()) {
            createLockoutDialog().show();
        }
    }

    /**
     * Only when bindEnterpriseAgentService is true: finds services for the action intent, takes
     * the first when several match (and logs that), and caches its package's versionName;
     * otherwise returns the last cached value.
     */
    public String getEnterpriseAgentVersion() {
        if(AppHelper.bindEnterpriseAgentService()) {
            Intent serviceIntent = new Intent("com.zallaren.enterpriseagent");
            List<ResolveInfo> services = ImportExportSettings.settingsStore.getAppContext().getPackageManager().queryIntentServices(serviceIntent, 0);
            if (services != null && services.size() > 0) {
                if (services.size() > 1) {
                    Logger2.logInfo("#initService  Mutiple EnterpriseAgents found unable to decide which one to use");
                }
                ResolveInfo info = services.get(0);
                if (info != null) {
                    serviceIntent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name.toString());
                    String packageName = info.serviceInfo.packageName;
                    PackageInfo ei;
                    try {
                        ei = ImportExportSettings.settingsStore.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger2.logError(e);
                        ei = null;
                    }
                    enterpriseAgentVersion = ei.versionName;
                } else {
                    Logger2.logInfo("#initService  unable to find enterpriseAgent service will try to connect using action");
                }
            }
        }
        return enterpriseAgentVersion;
    }
    /**
     * Row removed when getDistanceThreshold() is negative or service binding is off; otherwise its
     * summary is the mode prefix plus getSecurityPin() and its title carries the version.
     * Exceptions are logged and leave the row as it was.
     */
    private void updateEnterpriseAgentPref() {
        try {
            if (licenseManager.getDistanceThreshold() < 0 || !AppHelper.bindEnterpriseAgentService()) {
                aboutCategory.removePreference(enterpriseAgentPref);
                return;
            }
            enterpriseAgentPref.setSummary(getString(ResourceIds.agentModePrefix) + licenseManager.getSecurityPin());
            enterpriseAgentPref.setTitle("EnterpriseAgent  v" + getEnterpriseAgentVersion());
        } catch (Exception ce) {
            Logger2.logError(ce);
        }
    }
    
    /**
     * versionName of the fixed package, or "" when it is not installed.
     */
    public String getOemAgentVersion() {
        String version = "";
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo("com.zallaren.oemagent", 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logError(e);
        }
        return version;
    }
    
    /**
     * Row kept only when getServerKey() is non-null, settingsStore's class package name contains
     * the checked word and the agent package is installed; a key equal to "Remote" in any case
     * shows the mode prefix and key, any other value the local text.
     */
    private void updateOemAgentPref() {

        try {
            if (licenseManager.getServerKey() == null) {
                aboutCategory.removePreference(oemAgentPref);
                return;
            } else if (ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")) {
                if(AppHelper.isPackageInstalled(this, "com.zallaren.oemagent")) {
                    String type = licenseManager.getServerKey();
                    oemAgentPref.setSummary("" + (type.equalsIgnoreCase("Remote") ? (getString(ResourceIds.agentModePrefix) + " " + licenseManager.getServerKey()) : getString(ResourceIds.oemAgentLocal)));
                    oemAgentPref.setTitle("OEM Agent  v" + getOemAgentVersion());
                } else {
                    aboutCategory.removePreference(oemAgentPref);
                }
            } else {
                aboutCategory.removePreference(oemAgentPref);
            }
        } catch (Exception ce) {
            Logger2.logError(ce);
        }
    }

    /**
     * Pending flags start cleared for each new instance; the permission flows set them.
     */
    public LicenseKeyInfo() {
        activatePending = false;
        deactivatePending = false;
        pendingValue=null;
    }

        /**
         * Selects the list row for a method value. From Android 10 the value is translated through
         * keyIndexMap: value 3 gives mappedId 2, so position 2 and entries[2]; below Android 10
         * value 3 stays position 3 and entries[3].
         */
        private void applyEntrySelection(int index) {
            boolean androidQ =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;  // Android 10 behaviour
            int mappedId= index;
            if(androidQ)
                mappedId = (int) keyIndexMap.get(index);
            // The switch is on the original value; 1 and any value above 7 match no case and leave
            // the list unchanged.
            switch (index) {
                case -1:
                    activationPref.setValueIndex(0);
                    activationPref.setSummary(activationPref.getEntries()[0]);
                    break;
                case 0:
                    activationPref.setValueIndex(1);
                    activationPref.setSummary(activationPref.getEntries()[1]);
                    break;
                case 2:
                    activationPref.setValueIndex(androidQ ? mappedId : 2);
                    activationPref.setSummary(activationPref.getEntries()[mappedId]);
                    break;
                case 3:
                    activationPref.setValueIndex(androidQ ? mappedId : 3);
                    activationPref.setSummary(activationPref.getEntries()[mappedId]);
                    break;
                case 4:
                    activationPref.setValueIndex(androidQ ? mappedId : 4);
                    activationPref.setSummary(activationPref.getEntries()[mappedId]);
                    break;
                case 5:
                    activationPref.setValueIndex(5);
                    activationPref.setSummary(activationPref.getEntries()[mappedId]);
                    break;
                case 6:
                    // Value 6: position 4 from Android 10, position 6 on Android 6 to 9 with two
                    // SIMs, else position 5 because onCreate dropped the item at 5.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        activationPref.setValueIndex(4);
                        activationPref.setSummary(activationPref.getEntries()[4]);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() >= 2) {
                        activationPref.setValueIndex(6);
                        activationPref.setSummary(activationPref.getEntries()[mappedId]);
                    } else {
                        activationPref.setValueIndex(5);
                        activationPref.setSummary(activationPref.getEntries()[5]);
                    }
                    break;
                case 7:
                    // Value 7: position 7 with two SIMs, else 6 for the same shifted list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() >= 2) {
                        activationPref.setValueIndex(7);
                        activationPref.setSummary(activationPref.getEntries()[mappedId]);
                    } else {
                        activationPref.setValueIndex(6);
                        activationPref.setSummary(activationPref.getEntries()[6]);
                    }
                    break;
            }
        }

        /**
         * Applies the method selection and rereads every identifier row.
         */
        private void refreshSummaries(int index) {
            applyEntrySelection(index);
            imeiPref.setSummary(AppHelper.getImei(this));
            imei2Pref.setSummary(AppHelper.getImeiForSlot(this));

            androidIdPref.setSummary(AppHelper.getAndroidId(this));
            serialNoPref.setSummary(AppHelper.getSerialNumber(this));
            wifiMacPref.setSummary(AppHelper.getBestMacAddress(this));
            btMacPref.setSummary(AppHelper.getBluetoothMac(this));
            guidPref.setSummary(licenseManager.getOrCreateGuid());
        }

    /**
     * Worker for dialog 786; outer.onlineMode picks a server request or an offline token check,
     * and every result reaches the UI only through handler messages.
     */
    static class ActivationThread extends Thread {
        final LicenseKeyInfo outer;
        final Handler handler;

        ActivationThread (LicenseKeyInfo outer, Handler handler) {
            this.outer = outer;
            this.handler = handler;
        }
        @Override
        public void run() {
            try {
                if(outer.onlineMode) {
                    // The answer arrives later in ResponseCallback, not in this method.
                    ActivationClient.activateDevice(LicenseKeyInfo.enteredKey, LicenseKeyInfo.licenseManager.getActPrefIdType(),
                            AppHelper.getAppVersionName(outer), LicenseKeyInfo.licenseManager.getDeviceName(), outer,
                            LicenseKeyInfo.licenseManager, new ResponseCallback(this));
                }
                else {
                    // Offline tokens are compared in upper case using the default locale.
                    String token = LicenseKeyInfo.enteredKey.toUpperCase(Locale.getDefault());
                    // Rejected when isTokenValid is true and isCredentialValid is false; message 2
                    // is queued before 1, so the progress dialog closes before the error appears.
                    // A missing license info shows "UNKNOWN" as the code.
                    if(LicenseKeyInfo.licenseManager.isTokenValid(LicenseKeyInfo.licenseManager.getBuildVersion(), token) &&
                            !LicenseKeyInfo.licenseManager.isCredentialValid(LicenseKeyInfo.licenseManager.getBuildVersion(), token)) {
                        LicenseKeyInfo.licenseManager.isPathValid(LicenseKeyInfo.licenseManager.getBuildVersion());
                        LicenseKeyInfo.licenseManager.isPackageAllowed(LicenseKeyInfo.licenseManager.getBuildVersion());
                        handler.sendMessage(Message.obtain(handler, 2));
                        handler.sendMessage(Message.obtain(handler, 1, outer.getResources().getString(ResourceIds.invalidLicense)
                                .replace("$ERROR_CODE$",
                                        LicenseKeyInfo.licenseManager.getLicenseInfo() == null ? "UNKNOWN" : String.valueOf(LicenseKeyInfo.licenseManager.getLicenseInfo().errorCode))));
                        return;
                    }
                    // Accepted: the token is stored, the progress dialog closes, and 200 ms later
                    // the rating prompt is posted.
                    LicenseKeyInfo.licenseManager.setReleaseVersion(token);
                    handler.sendMessage(Message.obtain(handler, 2));
                    handler.sendMessageDelayed(Message.obtain(handler, 790, outer.getResources().getString(ResourceIds.activationSuccessful)), 200);
                }
            } catch (Exception e) {
                // handleActivationError sends both the message and the closing what 2.
                outer.handleActivationError(handler, e);
            }
        }

        /**
         * Handles the server answer for an activation; every outcome ends with what 2 from
         * finally.
         */
        static class ResponseCallback implements ActivationClient.ActivationCallback {
            final ActivationThread thread;

            @Override
            public void onResponse(Dictionary responseMap) {
                try {
                    // A missing ResponseResult counts as "false".
                    String result = AppHelper.getValueOrDefault(responseMap, "ResponseResult", 0, String.valueOf(false));
                    if (result.equalsIgnoreCase("true")) {
                        String name = AppHelper.getListItem(responseMap, "ResponseName", 0);
                        String aPath = AppHelper.getListItem(responseMap, "ResponseLicKey", 0);
                        // isPathValid returning true for the returned key is treated as a
                        // rejection and counts as a failure.
                        if (LicenseKeyInfo.licenseManager.isPathValid(aPath)) {
                            LicenseKeyInfo.failedAttempts++;
                            thread.handler.sendMessage(Message.obtain(thread.handler, 1, thread.outer.getResources().getString(ResourceIds.invalidLicense)
                                    .replace("$ERROR_CODE$",
                                    LicenseKeyInfo.licenseManager.getLicenseInfo() == null ? "UNKNOWN" : String.valueOf(LicenseKeyInfo.licenseManager.getLicenseInfo().errorCode))));
                        } else {
                            // A success zeroes the failure count, so the five-failure limit counts
                            // consecutive failures only.
                            LicenseKeyInfo.failedAttempts = 0;
                            String tempString = AppHelper.getListItem(responseMap, "ResponseTrialLicense", 0);
                            // Trial flag is true only for "true" in any case; blank or other text
                            // gives false.
                            boolean temp = AppHelper.isBlankString(tempString) ? false : ("true".equalsIgnoreCase(tempString) ? true : false);
                            ImportExportSettings.settingsStore.setTrialLicence(temp);
                            AppHelper.refreshWifiMacForActivation();
                            // The typed key becomes the stored activation code, which
                            // DeactivationThread later sends to the server.
                            LicenseKeyInfo.licenseManager.setActivationCode(LicenseKeyInfo.enteredKey);
                            LicenseKeyInfo.licenseManager.setActivationName(name);
                            thread.handler.sendMessageDelayed(Message.obtain(thread.handler, 790, thread.outer.getResources().getString(ResourceIds.activationSuccessful)), 200);
                        }
                    } else {
                        // Server refusal: counts a failure; three listed codes get the code
                        // followed by their own text, any other code gets the server message, a
                        // label and the code.
                        LicenseKeyInfo.failedAttempts++;
                        String message = AppHelper.getListItem(responseMap, "ResponseMessage", 0);
                        String errorCode = AppHelper.getListItem(responseMap, "ResponseErrorCode", 0);
                        if (errorCode.equalsIgnoreCase("20000427")) {
                            thread.handler.sendMessage(Message.obtain(thread.handler, 1, errorCode.concat(thread.outer.getResources().getString(ResourceIds.errorCode20000427))));
                        } else if (errorCode.equalsIgnoreCase("20000424")) {
                            thread.handler.sendMessage(Message.obtain(thread.handler, 1, errorCode.concat(thread.outer.getResources().getString(ResourceIds.errorCode20000424))));
                        } else if (errorCode.equalsIgnoreCase("20000423")) {
                            thread.handler.sendMessage(Message.obtain(thread.handler, 1, errorCode.concat(thread.outer.getResources().getString(ResourceIds.errorCode20000423))));
                        } else {
                            thread.handler.sendMessage(Message.obtain(thread.handler, 1, message.concat(thread.outer.getResources().getString(ResourceIds.errorCodeLabel)).concat(errorCode)));
                        }
                    }
                } catch (Exception e) {
                    thread.outer.handleActivationError(thread.handler, e);
                } finally {
                    thread.handler.sendMessage(Message.obtain(thread.handler, 2));
                }
            }
            @Override
            public void onError(Exception e) {
                // This path has no finally; handleActivationError sends what 2 itself.
                thread.outer.handleActivationError(thread.handler, e);
            }
            ResponseCallback(ActivationThread thread) {
                this.thread = thread;
            }
        }
    }

    /**
     * Worker for dialog 787: with a stored activation code it asks the server; without one it
     * deactivates locally from files.
     */
    static class DeactivationThread extends Thread {
        final LicenseKeyInfo outer;
        final Handler handler;

        DeactivationThread (LicenseKeyInfo outer, Handler handler) {
            this.outer = outer;
            this.handler = handler;
        }
        @Override
        public void run() {
            try {
                if(!AppHelper.isEmptyString(LicenseKeyInfo.licenseManager.getActivationCode())) {
                    ActivationClient.deactivateDevice(LicenseKeyInfo.licenseManager.getActivationCode(), outer, LicenseKeyInfo.licenseManager,
                            new ResponseCallback(this));
                }
                else {
                    // Local path: deletes a writable old backup, renames the current license file
                    // to the backup name, clears the stored build version, code, name and Wi-Fi
                    // MAC, stops sync and reports success.
                    File currentKey = new File(AppHelper.getRootDirectory(), "42gears_surefox.lic_bak");
                    if (currentKey.exists() && currentKey.canWrite()) {
                        currentKey.delete();
                    }

                    File license = new File(AppHelper.getRootDirectory(), "42gears_surefox.lic");
                    license.renameTo(currentKey);

                    LicenseKeyInfo.licenseManager.setBuildVersion("");
                    LicenseKeyInfo.licenseManager.setActivationCode("");
                    LicenseKeyInfo.licenseManager.setActivationName("");
                    LicenseKeyInfo.licenseManager.setActivatedWifiMac("");
                    LicenseKeyInfo.licenseManager.stopSync();
                    // This path sends only what 1.
                    handler.sendMessage(Message.obtain(handler, 1, outer.getResources().getString(ResourceIds.deactivationSuccessful)));
                }
            } catch (Exception e) {
                outer.handleDeactivationError(handler, e);
            }
        }

        /**
         * Handles the server answer for a deactivation; success clears the stored license fields,
         * refusal shows message, label and code, and finally always sends what 2.
         */
        static class ResponseCallback implements ActivationClient.ActivationCallback {
            final DeactivationThread thread;

            @Override
            public void onResponse(Dictionary responseMap) {
                try {
                    String result = AppHelper.getValueOrDefault(responseMap, "ResponseResult", 0, String.valueOf(false));
                    if (result.equalsIgnoreCase("true")) {
                        LicenseKeyInfo.licenseManager.setBuildVersion("");
                        LicenseKeyInfo.licenseManager.setActivationCode("");
                        LicenseKeyInfo.licenseManager.setActivationName("");
                        // Reset trial license flag
                        LicenseKeyInfo.licenseManager.setTrialLicence(false);
                        LicenseKeyInfo.licenseManager.setActivatedWifiMac("");
                        LicenseKeyInfo.licenseManager.stopSync();
                        thread.handler.sendMessage(Message.obtain(thread.handler, 1, thread.outer.getResources().getString(ResourceIds.deactivationSuccessful)));
                    } else {
                        String message = AppHelper.getListItem(responseMap, "ResponseMessage", 0);
                        String errorCode = AppHelper.getListItem(responseMap, "ResponseErrorCode", 0);
                        thread.handler.sendMessage(Message.obtain(thread.handler, 1, message.concat(thread.outer.getResources().getString(ResourceIds.errorCodeLabel)).concat(errorCode)));
                    }
                } catch (Exception e) {
                    thread.outer.handleDeactivationError(thread.handler, e);
                } finally {
                    thread.handler.sendMessage(Message.obtain(thread.handler, 2));
                }
            }
            @Override
            public void onError(Exception e) {
                // No finally here; handleDeactivationError sends what 2 itself.
                thread.outer.handleDeactivationError(thread.handler, e);
            }
            ResponseCallback(DeactivationThread thread) {
                this.thread = thread;
            }
        }
    }

    /**
     * Click handler for the deactivation row; runs the same three permission paths as the key
     * entry before showing the confirmation.
     */
    static class DeactivateClickListener implements Preference.OnPreferenceClickListener {
        final LicenseKeyInfo outer;

        final Activity activity;

        DeactivateClickListener (LicenseKeyInfo outer, final Activity activity) {
        this.outer = outer;
        this.activity = activity;
        }
        @Override
        public boolean onPreferenceClick(Preference arg0) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            if (AppPreferences.isFlagSet(Manifest.permission.READ_PHONE_STATE)
                    && !PermissionUtils.hasPhoneStatePermission(outer)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(outer, Manifest.permission.READ_PHONE_STATE)) {
                // Lets onActivityResult open the confirmation when the dialog under request 202
                // returns with the permission.
                outer.deactivatePending = true;
                PermissionUtils.showPermissionDialog(outer, permissions, 202, null, new PermissionCancelled(this));
            } else if (!PermissionUtils.hasPhoneStatePermission(outer)) {
                PermissionResult permissionCallback = new PermissionResult(this);
                PermissionUtils.startPermissionCheck(outer, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionCallback);
            } else {
                outer.showDeactivateConfirm(activity);
            }
            // Returns true for every click, marking it handled.
            return true;
        }

        /**
         * Cancelled dialog: clears both pending values and shows a permission-denied toast.
         */
        static class PermissionCancelled implements PermissionUtils.CancelCallback {
            final DeactivateClickListener listener;

            @Override
            public void onCancel() {
                listener.outer.deactivatePending = false;
                listener.outer.pendingValue = null;
                Toast.makeText(listener.activity, ResourceIds.permissionDenied, Toast.LENGTH_SHORT).show();
            }

            PermissionCancelled(final DeactivateClickListener listener) {
                this.listener = listener;
            }
        }

        /**
         * Answer from startPermissionCheck: granted opens the confirmation, refused shows a toast.
         */
        static class PermissionResult implements BooleanCallback {
            final DeactivateClickListener listener;

            @Override
            public void onStateChanged(boolean wasPermitted) {
                if (wasPermitted) {
                    listener.outer.showDeactivateConfirm(listener.activity);
                }else{
                    Toast.makeText(listener.activity, ResourceIds.permissionDenied, Toast.LENGTH_SHORT).show();
                }

            }

            PermissionResult(final DeactivateClickListener listener) {
                this.listener = listener;
            }
        }
    }
}
