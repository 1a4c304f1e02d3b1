/*
 * Settings screen for the Wi-Fi list. onCreate fills each checkbox from the shared AppSettings
 * instance, and each box writes its flag back from a change listener; dialogs change the admin
 * password, the URL opened on connectivity and the relaunch delay. Checking either the
 * launch-on-open-network box or the load-default-URL box unchecks the other. Clearing the
 * allow-open-network box calls removeOpenNetworks, which forgets saved open networks and drops a
 * current connection to one. Back and home clear WiFiCenter.adminUnlocked, as does onDestroy.
 */
package com.zallaren.WiFiCenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zallaren.common.ui.Gears42EditText;
import com.zallaren.common.ui.ImportExportSettings;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.wifi.WifiProxyHelper;
import app.wifi.AppSettings;

import java.util.List;

import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.StyleIds;
import res.ids.ViewIds;

public class WifiSettings extends AppCompatActivity {

    Toolbar toolbar;
    TextView surelockLabel, otherLabel, openNetworkLabel, connectedLabel, urlText, disconnectedLabel;
    CheckBox launchOpenNetworkCheck, allowConnectionCheck, loadDefaultUrlCheck, connectedNetworkCheck, autoLaunchCheck;
    CheckBox hideButtonCheck, hideProxyCheck, hideIpSettingsCheck;
    LinearLayout surelockSection, passwordSection, connectedSection, disconnectedSection, ipSection;
    private boolean settingsOpened = false;

    /**
     * On the surevideo package, leaving shows an info dialog instead while launch-on-open-network
     * is on but no URL is set. Other packages start WiFiCenter and finish this activity rather
     * than popping back.
     */
    @Override
    public void onBackPressed() {
        WiFiCenter.adminUnlocked = false;

        if (getApplication().getPackageName().contains("com.zallaren.surevideo")) {
            if (AppHelper.isBlankString(AppSettings.getDefaultInstance().getUrlToOpenOnConnectivity()) && AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork()) {
                showInfoDialog();
            } else {
                super.onBackPressed();
            }
        } else {

            Intent intent = new Intent(this, WiFiCenter.class);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Runs the same URL check as onBackPressed, but before it, so the info dialog can appear here
     * on any package, not only surevideo.
     */
    public void onCancel(View view) {
        if (AppHelper.isBlankString(AppSettings.getDefaultInstance().getUrlToOpenOnConnectivity()) && AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork()) {
            showInfoDialog();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views built from here on use it.
        super.setTheme(StyleIds.appTheme);
        super.onCreate(savedInstanceState);
        // When the helper reports the activity as restricted, onCreate returns before any layout
        // is set, and none of the view fields below are assigned.
        if (WifiProxyHelper.closeActivityIfRestricted(this, true)) {
            Logger2.logInfo("hasAdminOpenedSettings Closing activity");
            return;
        }
        try {
            setContentView(LayoutIds.wifiSettings);
            AppHelper.applyInsetsToContent(this);

            // Setting toolbar as the ActionBar with setSupportActionBar() call
            toolbar = (Toolbar) findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("" + getString(StringIds.settingsTitle));

            surelockLabel = (TextView) findViewById(ViewIds.surelockLabel);
            surelockSection = (LinearLayout) findViewById(ViewIds.surelockSection);

            otherLabel = (TextView) findViewById(ViewIds.otherLabel);

            launchOpenNetworkCheck = (CheckBox) findViewById(ViewIds.launchOpenNetworkCheck);
            launchOpenNetworkCheck.setChecked(AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork());

            loadDefaultUrlCheck = (CheckBox) findViewById(ViewIds.loadDefaultUrlCheck);
            loadDefaultUrlCheck.setChecked(AppSettings.getDefaultInstance().isLoadDefaultUrl());

            hideButtonCheck = (CheckBox) findViewById(ViewIds.hideForgetButtonCheck);
            hideButtonCheck.setChecked(AppSettings.getDefaultInstance().isHideForgetButton());

            hideProxyCheck = (CheckBox) findViewById(ViewIds.hideProxyCheck);
            hideProxyCheck.setChecked(AppSettings.getDefaultInstance().isHideUseProxySettings());

            hideIpSettingsCheck = (CheckBox) findViewById(ViewIds.hideIpSettingsCheck);
            hideIpSettingsCheck.setChecked(AppSettings.getDefaultInstance().isHideIPSettings());

            allowConnectionCheck = (CheckBox) findViewById(ViewIds.allowOpenNetworkCheck);
            allowConnectionCheck.setChecked(AppSettings.getDefaultInstance().isAllowConnectionToOpenetwork());

            autoLaunchCheck = (CheckBox) findViewById(ViewIds.autoLaunchCheck);
            autoLaunchCheck.setChecked(AppSettings.getDefaultInstance().isLaunchWifiOnConnectivityLoss());

            // The SureLock section is hidden unless the class of the shared settings store lives
            // in a package whose name contains "surelock".
            if (!ImportExportSettings.settingsStore.getClass().getPackage().getName().contains("surelock")) {
                surelockSection.setVisibility(View.GONE);
            }

            // Checking the box stores the flag and opens the interval dialog. Cancelling that
            // dialog unchecks the box again, which runs this listener with false.
            autoLaunchCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (autoLaunchCheck.isChecked()) {
                        AppSettings.getDefaultInstance().setLaunchWifiOnConnectivityLoss(true);
                        showIntervalDialog();
                    } else {
                        AppSettings.getDefaultInstance().setLaunchWifiOnConnectivityLoss(false);
                    }
                }
            });


            passwordSection = (LinearLayout) findViewById(ViewIds.passwordSection);
            disconnectedSection = (LinearLayout) findViewById(ViewIds.disconnectedSection);
            connectedSection = (LinearLayout) findViewById(ViewIds.connectedSection);
            ipSection = (LinearLayout) findViewById(ViewIds.ipSection);


            openNetworkLabel = (TextView) findViewById(ViewIds.openNetworkLabel);
            urlText = (TextView) findViewById(ViewIds.urlText);
            disconnectedLabel = (TextView) findViewById(ViewIds.disconnectedLabel);
            connectedLabel = (TextView) findViewById(ViewIds.connectedLabel);
            // This lookup uses the same view id as launchOpenNetworkCheck, so both fields hold one
            // CheckBox, and a change through either acts on the same box.
            connectedNetworkCheck = (CheckBox) findViewById(ViewIds.launchOpenNetworkCheck);
            connectedNetworkCheck.setChecked(AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork());
            String urlToOpen = AppSettings.getDefaultInstance().getUrlToOpenOnConnectivity();
            urlText.setText(urlToOpen);


            // setLaunchOpenNetwork takes the state to move away from, so passing !isChecked stores
            // isChecked; checking also enables the password section. A checked box then unchecks
            // the load-default-URL box, whose own listener stores false for that flag.
            connectedNetworkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setLaunchOpenNetwork(!isChecked);
                    if (connectedNetworkCheck.isChecked()) {
                        loadDefaultUrlCheck.setChecked(false);
                    }
                }
            });

            hideButtonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getDefaultInstance().setHideForgetButton(isChecked);
                }
            });

            hideProxyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getDefaultInstance().setHideUseProxySettings(isChecked);
                }
            });

            hideIpSettingsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getDefaultInstance().setHideIPSettings(isChecked);
                }
            });

            // Unchecking calls removeOpenNetworks, which reads the flag stored on the line before
            // it, so these two steps must stay in this order.
            allowConnectionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.getDefaultInstance().setAllowConnectionToOpenetwork(isChecked);
                    if (!isChecked) {
                        removeOpenNetworks(WifiSettings.this);
                    }
                }
            });

            // Uses the same inverted call as the launch box, so isChecked is stored. A checked box
            // unchecks the launch box, whose listener then stores false for
            // launch-on-open-network.
            loadDefaultUrlCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setLoadDefaultUrl(!isChecked);
                    if (loadDefaultUrlCheck.isChecked()) {
                        connectedNetworkCheck.setChecked(false);
                    }
                }
            });


            // Sets the initial enabled state. Load-default-URL greys the password section and the
            // URL text. Launch-on-open-network enables the disconnected section. With neither flag
            // set, the URL part is greyed.
            if (AppSettings.getDefaultInstance().isLoadDefaultUrl()) {
                passwordSection.setEnabled(false);
                openNetworkLabel.setTextColor(Color.GRAY);
                urlText.setTextColor(Color.GRAY);
                connectedNetworkCheck.setEnabled(true);
                connectedSection.setEnabled(true);
                connectedLabel.setTextColor(Color.BLACK);

            } else if (AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork()) {
                loadDefaultUrlCheck.setEnabled(true);
                disconnectedSection.setEnabled(true);
                disconnectedLabel.setTextColor(Color.BLACK);
            } else {
                passwordSection.setEnabled(false);
                openNetworkLabel.setTextColor(Color.GRAY);
                urlText.setTextColor(Color.GRAY);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WiFiCenter.adminUnlocked = false;
    }

    public void onChangePasswordClick(View view) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        dialog.setContentView(LayoutIds.changePasswordDialog);
        // The dialog cannot be dismissed by back or an outside touch; only OK or Cancel closes it.
        dialog.setCancelable(false);

        final Gears42EditText oldPasswordEditText = (Gears42EditText) dialog.findViewById(ViewIds.oldPasswordEditText);
        final Gears42EditText newPasswordEditText = (Gears42EditText) dialog.findViewById(ViewIds.newPasswordEditText);
        final Gears42EditText confirmPasswordEditText = (Gears42EditText) dialog.findViewById(ViewIds.confirmPasswordEditText);
        Button okBtn = (Button) dialog.findViewById(ViewIds.okButton);
        Button cancelBtn = (Button) dialog.findViewById(ViewIds.cancelButton);

        // if button is clicked, close the custom dialog

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // All three entries are hashed with sha512Hex, so only hashes are compared and
                    // stored. The comparison with the stored hash ignores case.
                    String oldPassword = AppHelper.sha512Hex(oldPasswordEditText.getText().toString());
                    String newPassword = AppHelper.sha512Hex(newPasswordEditText.getText().toString());
                    String confirmPassword = AppHelper.sha512Hex(confirmPasswordEditText.getText().toString());

                    Toast toast = null;
                    if (oldPassword.equalsIgnoreCase(AppSettings.getDefaultInstance().getPassword())) {
                        if (newPassword.equalsIgnoreCase(confirmPassword)) {
                            AppSettings.getDefaultInstance().setPassword(newPassword);
                            toast = Toast.makeText(WifiSettings.this, StringIds.passwordChanged, Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(getApplicationContext(), StringIds.passwordMismatch, Toast.LENGTH_SHORT);
                        }

                    } else {
                        toast = Toast.makeText(getApplicationContext(), StringIds.wrongPassword, Toast.LENGTH_SHORT);
                    }

                    // Every branch above assigns toast before this show.
                    toast.show();
                } catch (NumberFormatException nex) {
                    Logger2.logError(nex);
                }
                // The dialog closes after OK whatever the outcome, so a wrong or mismatched entry
                // means opening the dialog again.
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // The soft input mode is set after show so the keyboard stays up for the password fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Passes the box's current state to setLaunchOpenNetwork, which treats true as the state to
     * clear: a checked box becomes unchecked with false stored, and an unchecked box becomes
     * checked with true stored.
     */
    public void onLaunchOpenNetworkClick(View view) {
        setLaunchOpenNetwork(launchOpenNetworkCheck.isChecked());
    }

    /**
     * Follows the same inverted pattern through setLoadDefaultUrl.
     */
    public void onLoadDefaultUrlClick(View view) {
        setLoadDefaultUrl(loadDefaultUrlCheck.isChecked());
    }

    public void allowConnectiontoOpen(View view) {
        setAllowConnectionToOpen(allowConnectionCheck.isChecked());
    }

    public void autoLaunchOnWifiLoss(View view) {
        setAutoLaunchOnWifiLoss(autoLaunchCheck.isChecked());
    }

    public void onHideButtonClick(View view) {
        setHideButton(hideButtonCheck.isChecked());
    }

    public void onHideProxyButtonClick(View view) {
        setHideProxy(hideProxyCheck.isChecked());
    }

    public void onHideIPSettingsButtonClick(View view) {
        setHideIpSettings(hideIpSettingsCheck.isChecked());
    }

    /**
     * The argument is the state to leave. True unchecks the launch box, stores false, and greys
     * the password section and URL text; false does the opposite. Any setChecked that changes the
     * box also fires its change listener.
     */
    private void setLaunchOpenNetwork(boolean check) {
        if (check) {
            launchOpenNetworkCheck.setChecked(false);
            AppSettings.getDefaultInstance().setLaunchOnConnectToOpenNetwork(false);
            passwordSection.setEnabled(false);
            openNetworkLabel.setTextColor(Color.GRAY);
            urlText.setTextColor(Color.GRAY);
        } else {
            launchOpenNetworkCheck.setChecked(true);
            AppSettings.getDefaultInstance().setLaunchOnConnectToOpenNetwork(true);
            passwordSection.setEnabled(true);
            openNetworkLabel.setTextColor(Color.BLACK);
            urlText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Uses the same inverted pattern for the load-default-URL flag, but changes no other view.
     */
    private void setLoadDefaultUrl(boolean check) {
        if (check) {
            loadDefaultUrlCheck.setChecked(false);
            AppSettings.getDefaultInstance().setLoadDefaultUrl(false);
            AppSettings.getDefaultInstance().isLaunchOnConnectToOpenNetwork();
        } else {
            loadDefaultUrlCheck.setChecked(true);
            AppSettings.getDefaultInstance().setLoadDefaultUrl(true);
        }

    }

    /**
     * Shows and stores the opposite of check. When the box changes, its listener also runs and may
     * remove open networks.
     */
    private void setAllowConnectionToOpen(boolean check) {
        allowConnectionCheck.setChecked(!check);
        AppSettings.getDefaultInstance().setAllowConnectionToOpenetwork(!check);

    }

    /**
     * Shows and stores the opposite of check. Checking the box this way fires its listener, which
     * opens the interval dialog.
     */
    private void setAutoLaunchOnWifiLoss(boolean check) {
        if (check) {
            autoLaunchCheck.setChecked(false);
            AppSettings.getDefaultInstance().setLaunchWifiOnConnectivityLoss(false);
        } else {
            autoLaunchCheck.setChecked(true);
            AppSettings.getDefaultInstance().setLaunchWifiOnConnectivityLoss(true);
        }

    }

    public void onUrlToOpenOnConnectivityClick(View view) {
        try {
            showUrlDialog();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }


    /**
     * Not cancelable; only the OK button closes it, and the screen stays open behind it.
     */
    private void showInfoDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        dialog.setContentView(LayoutIds.infoDialog);
        dialog.setCancelable(false);

        final Button okBtn = (Button) dialog.findViewById(ViewIds.okButton);


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showUrlDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        dialog.setContentView(LayoutIds.urlDialog);
        dialog.setCancelable(false);
        TextView text = (TextView) dialog.findViewById(ViewIds.urlDialogText);
        final Gears42EditText urlEditText = (Gears42EditText) dialog.findViewById(ViewIds.urlEditText);
        // The field starts with the stored URL so it can be edited rather than retyped.
        urlEditText.setText(AppSettings.getDefaultInstance().getUrlToOpenOnConnectivity());

        Button okBtn = (Button) dialog.findViewById(ViewIds.okButton);
        Button cancelBtn = (Button) dialog.findViewById(ViewIds.cancelButton);

        // if button is clicked, close the custom dialog
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = urlEditText.getText().toString();
                    if (!AppHelper.isEmptyString(url) && url.length() > 0) {
                        if (!url.startsWith("http")) {
                            url = "http://" + url;
                        }
                        AppSettings.getDefaultInstance().setUrlToOpenOnConnectivity(url);
                        // The label is updated here too, so the screen matches the stored value
                        // without reloading.
                        urlText.setText(url);
                    }
                } catch (NumberFormatException nex) {
                    Logger2.logError(nex);
                }
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button behaves the same as the back button.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows and stores the opposite of check, like the other inverted setters.
     */
    private void setHideButton(boolean check) {
        hideButtonCheck.setChecked(!check);
        AppSettings.getDefaultInstance().setHideForgetButton(!check);
    }

    /**
     * Shows and stores the opposite of check for the proxy option.
     */
    private void setHideProxy(boolean check) {
        hideProxyCheck.setChecked(!check);
        AppSettings.getDefaultInstance().setHideUseProxySettings(!check);
    }

    /**
     * Shows and stores the opposite of check for the IP settings option.
     */
    private void setHideIpSettings(boolean check) {
        hideIpSettingsCheck.setChecked(!check);
        AppSettings.getDefaultInstance().setHideIPSettings(!check);
    }


    /**
     * Does nothing while open networks are allowed. A scan result counts as open when its
     * upper-cased capabilities contain neither WEP nor WPA. For each open network, every saved
     * configuration with the same quoted SSID is removed, and the device disconnects if the
     * current connection has that SSID, ignoring case. A Throwable is logged and ends the
     * remaining work.
     */
    public static void removeOpenNetworks(Context context) {

        try {
            if (!AppSettings.getDefaultInstance().isAllowConnectionToOpenetwork()) {
                WifiManager TempWiFi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = TempWiFi.getConnectionInfo();
                WifiConfiguration config = new WifiConfiguration();
                List<ScanResult> scanResults = TempWiFi.getScanResults();
                if (scanResults != null) {
                    for (ScanResult scanResult : scanResults) {
                        String security = scanResult.capabilities;
                        if (!security.toUpperCase().contains("WEP") && !security.toUpperCase().contains("WPA") && !security.toUpperCase().contains("WPA2")) {
                            // Saved configurations hold their SSID in quotes, so the scan SSID is
                            // wrapped the same way before comparing.
                            config.SSID = "\"" + scanResult.SSID + "\"";
                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            // The saved list is fetched again for each open network, so removals
                            // made in earlier iterations are reflected.
                            List<WifiConfiguration> configuredNetworks = TempWiFi.getConfiguredNetworks();
                            if (configuredNetworks != null) {
                                for (WifiConfiguration saved : configuredNetworks) {
                                    if (config.SSID.equals(saved.SSID)) {
                                        TempWiFi.removeNetwork(saved.networkId);
                                    }
                                }
                            }
                            if ((wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getSSID().equalsIgnoreCase("\"" + scanResult.SSID + "\""))) {
                                TempWiFi.disconnect();
                            }

                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    private void showIntervalDialog() {

        Dialog dialog = createIntervalDialog();
        dialog.setCancelable(false);

        RadioGroup unitGroup = (RadioGroup) dialog.findViewById(ViewIds.unitGroup);
        Gears42EditText currentText = (Gears42EditText) dialog.findViewById(ViewIds.delayEditText);

        // The prefill listener is installed only when both views exist in the dialog.
        if (unitGroup != null && currentText != null) {

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    long delay = AppSettings.getDefaultInstance().getWifiDelay();

                    // A delay of at least one minute in whole minutes is shown in minutes,
                    // anything else in seconds. So 120000 ms shows 2 with minutes, 90000 ms shows
                    // 90 with seconds, and 500 ms shows 0 with seconds.
                    if (delay % 60_000l == 0 && delay >= 60_000) {
                        unitGroup.check(ViewIds.minutesRadio);
                        currentText.setText(String.valueOf(delay / 60_000));

                    } else {
                        unitGroup.check(ViewIds.secondsRadio);
                        currentText.setText(String.valueOf(delay / 1_000));
                    }

                }
            });
        }

        dialog.show();
    }

    private Dialog createIntervalDialog() {
        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View root = inflater.inflate(LayoutIds.intervalDialog, null);
        final Gears42EditText delayText = (Gears42EditText) root.findViewById(ViewIds.delayEditText);
        TextView title = (TextView) root.findViewById(ViewIds.intervalDialogTitle);

        title.setText(getResources().getString(StringIds.launchIntervalTitle));


        // The digits-only key listener limits typing to plain digits, whatever the decimal flag in
        // the input type allows.
        delayText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        delayText.setKeyListener(DigitsKeyListener.getInstance());
        delayText.setSelectAllOnFocus(true);


        final RadioGroup unitGroup = (RadioGroup) root.findViewById(ViewIds.unitGroup);


        View ok = root.findViewById(ViewIds.intervalOkButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                long value = 0;

                final String valueString = delayText.getText().toString();

                if (!AppHelper.isBlankString(valueString))
                    try {

                        // With no unit selected, value stays 0 and ends up in the too-short
                        // branch.
                        int unitPressed = unitGroup.getCheckedRadioButtonId();
                        if (unitPressed == -1) {
                            Logger2.logWarning("unitSelector : Nothing selected");
                        } else if (unitPressed == ViewIds.secondsRadio) {
                            // The product is computed in long, so a large count of seconds or
                            // minutes cannot overflow int. Input beyond int range makes parseInt
                            // throw, which sets value to 0.
                            value = Integer.parseInt(valueString) * 1_000L;
                        } else if (unitPressed == ViewIds.minutesRadio) {
                            value = Integer.parseInt(valueString) * 60_000L;
                        }
                    } catch (NumberFormatException nex) {
                        value = 0;
                    }
                // Blank input, no unit, or a parse failure all leave value at 0, showing the
                // too-short toast with the dialog still open. Accepted values run from 1000 ms to
                // 599,940,000 ms (9999 minutes), which keeps the int cast below in range. So 5
                // seconds stores 5000, and 10000 minutes gives 600,000,000 and is rejected as too
                // long.
                if (value < 1000) {
                    Toast toast = Toast.makeText(WifiSettings.this, StringIds.intervalTooShort, Toast.LENGTH_SHORT);
                    toast.show();
                } else if (value <= 599_940_000) {
                    AppSettings.getDefaultInstance().setWifiDelay((int) value);
                    dialog.dismiss();
                } else {
                    Toast toast = Toast.makeText(WifiSettings.this, StringIds.intervalTooLong, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        View cancel = root.findViewById(ViewIds.intervalCancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                // Cancelling also turns the feature off, so the box never stays checked without a
                // delay having been confirmed.
                autoLaunchCheck.setChecked(false);
                AppSettings.getDefaultInstance().setLaunchWifiOnConnectivityLoss(false);
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        return dialog;
    }


}
