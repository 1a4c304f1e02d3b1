/*
 * Builds the main settings screen of a preference activity and keeps each entry in step with the
 * shared settings singleton returned by getInstance() in app.media. onCreate loads the preference
 * XML, looks up each entry by key, sets its checked state, icon and summary from the singleton,
 * and attaches listeners. Those listeners write user changes back to the singleton and refresh
 * dependent entries, and several of them also raise MainActivity.settingsChanged. The
 * image-timeout and Wi-Fi option editors are managed dialogs with ids 25 and 31, built in
 * onCreateDialog. The server-credentials editor is an AlertDialog built directly. onResume,
 * onWindowFocusChanged and onActivityResult re-read the singleton so that states changed on other
 * screens or by permission screens show up again.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.format.Formatter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.common.ui.ScheduledRestartSettings;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;
import com.google.android.material.textfield.TextInputEditText;

import app.settings.AppHelper;
import app.settings.CryptoBase;
import app.settings.Logger2;
import app.settings.PermissionUtils;


import app.license.LicenseManager;
import app.license.PlaybackHelper;

import app.permission.BuildFlags;

/**
 * This class provides support for configuring various settings.
 */

public class SureVideoSettings extends PreferenceActivityWithToolbar{

    /** Preference to show toast messages.*/
    private CheckBoxPreference toastPreference;

    /** Widget to support setting  preference to allow swipe gesture.*/
    private CheckBoxPreference swipeEnablePreference;

    /** Widget to support setting  preference to allow swipe for brightness controls.*/
    private CheckBoxPreference swipeBrightnessPreference;

    /** Widget to support setting  preference to allow swipe for volume controls.*/
    private CheckBoxPreference swipeVolumePreference;

    /** Preference screen is used to display a list of checkbox, edittext,
     * ringtone, text etc to let the user change settings..*/
    PreferenceScreen preferenceScreen;

    /** Preference to let the user select rotation.*/
    private ListPreference rotationPreference;

    /** Preference to let the user to set password.*/
    private Preference passwordPreference;

    /** Preference to let the user to set ScreenSaver.*/
    private Preference screenSaverPreference;

    /** Preference to display rssSettings options.*/
    private Preference rssPreference;

    /**
     * Preference to open overlay settings.
     **/
    private Preference overlayPreference;
    /** Preference to select logo image.*/
    private Preference logoPreference;

    /** Preference to set image timeout.*/
    private Preference imageTimeoutPreference;

    /** Preference to set contextmenu enable/disable option.*/
    private CheckBoxPreference contextMenuPreference;

    /** Preference to display and allows to set wifi notification options.*/
    private Preference wifiNotificationPreference;

    /** Preference to show timeout settings for screen saver.*/
    private Preference timeoutPreference;

    /** Preference to open album settings.*/
    private Preference albumPreference;


    /** Preference to show controltype preference.*/
    private ListPreference controlTypePreference;

    /** Preference to Configure custom control buttons.*/
    private Preference customControlsPreference;

    /** media types preference.*/
    private ListPreference mediaPreference;

    /** File or folder type to be played.*/
    private int mediaType;
    /** Preference to enable VR mode.*/
    private CheckBoxPreference vrPreference;

    /** Preference to open advanced settings.*/
    private Preference advancePreference;

    /** Preference to change the log settings.*/
    private Preference logPreference;

    /** Preference for volume controls.*/
    private CheckBoxPreference volumeButtonPreference;

    /** Preferences for scale Type.*/
    private ListPreference fitToScreenPreference;

    /** Preference for run at startup.*/
    private CheckBoxPreference runAtStartupPreference;

    /** Preference for image scale.*/
    private ListPreference imageScalePreference;

    /** Widget to show fileFolderPreference.*/
    private Preference fileFolderPreference;

    /** Widget to show serverSetupPreference.*/
    private Preference serverAuthPreference;

    /** Preference to enable server upload.*/
    private CheckBoxPreference serverUploadPreference;

    /** Preference to open scheduled restart settings.*/
    private Preference scheduleRestartPreference;

    /** Preference to close the settings.*/
    private Preference donePreference;

    /** Widget to show Crash Report preference.*/
    private CheckBoxPreference crashReportPreference;

    /** SureVideo analytics preferences.*/
    private Preference analyticsPreference;

    /** Used to send a code we'll check onActivityResult for.*/
    private int overlayRequestCode = 121;

    /** Handler object.*/
    private final  Handler handler = new Handler();

    /**
     * Set to the activity in every onCreate so the static getHandler can reach its handler. It
     * holds whichever instance was created last and stays null until the first onCreate has run.
     */
    private static SureVideoSettings latestInstance;

    /** Displays the dialog box required to select time settings.*/
    private Dialog createIdleTimeoutDialog() {
        // A plain Dialog with the FullHeightDialog style and a custom layout. onCreateDialog makes
        // it non-cancelable and attaches a show listener that fills in the current value, so this
        // method only wires the layout and the two buttons.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);

        // Use the dialoglayout version idle_timeout.xml instead of the using
        // the default dialog layout - AlertDialog
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.idle_timeout, null);

        // The info texts are fixed string resources. Only the value field and the unit selector
        // carry state.
        TextView infoText = (TextView) view.findViewById(R.id.text_timeout);
        infoText.setText(R.string.image_transition);

        TextView txtView = (TextView) view.findViewById(R.id.timeout_info);
        txtView.setText(R.string.new_timeout_info);

        final EditText editText = (EditText) view.findViewById(R.id.idleTimeoutValue);

        /* Accept decimal numbers only. */
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The no-argument digits key listener limits typed characters to 0-9, so the text reaching
        // Integer.parseInt is a whole number. A value too long for an int still throws
        // NumberFormatException and is treated as zero below.
        editText.setKeyListener(DigitsKeyListener.getInstance());

        // Selecting all on focus lets the user type over the prefilled value instead of appending
        // to it.
        editText.setSelectAllOnFocus(true);

        /* The user confirms with the OK button.*/
        View btnTimeoutOk = view.findViewById(R.id.btnTimeoutOk);

        btnTimeoutOk.setOnClickListener(new OnClickListener() {
            @Override
            public synchronized void onClick(View view1) {
                // The unit group and the field are looked up again from the dialog's view on each
                // click, so the values read are the ones on screen at the moment OK is pressed.
                RadioGroup group = (RadioGroup) view.findViewById(R.id.unitSelector);

                EditText editText2 = (EditText) view.findViewById(R.id.idleTimeoutValue);
                String textVal = editText2.getText().toString();

                // timeout stays 0 when the text is blank, when no unit is checked, or when parsing
                // fails. 0 then fails the check below, so each of these cases ends in the invalid
                // toast with the dialog left open.
                int timeout = 0;
                if (!AppHelper.isBlankString(textVal)) {
                    try {
                        int selectUnit = group.getCheckedRadioButtonId();
                        if (selectUnit != -1) {

                            // Converts the input to seconds. With 3 and minutes checked, timeout
                            // becomes 180; with 3 and seconds checked, it stays 3. A checked id
                            // that matches neither radio button leaves timeout at 0.
                            switch (selectUnit) {
                                case R.id.radio_seconds:
                                    timeout = Integer.parseInt(textVal);
                                    break;
                                case R.id.radio_minutes:
                                    timeout = Integer.parseInt(textVal) * 60;
                                    break;
                            }
                        } else {
                            // With no unit checked the typed number is not used at all, only
                            // logged as a missing selection.
                            Logger2.logInfo("unitSelector : Nothing selected");
                        }
                    } catch (NumberFormatException e) {
                            timeout = 0;
                    }
                }

                // Only values of at least 5 seconds are accepted: 5 passes and 4 is rejected. The
                // value is saved through PlaybackHelper, and the summary is rebuilt from
                // formatDuration rather than from the typed text, so it shows the stored duration.
                if (timeout > 4) {
                    PlaybackHelper.setImageTimeout(timeout);

                    // The $TIMEOUT$ placeholder in the string resource is replaced with the
                    // formatted duration. onCreate and the media-type listener build the same
                    // text.
                    imageTimeoutPreference.setSummary(getString(R.string.image_timout_info).replace("$TIMEOUT$", PlaybackHelper.formatDuration()));

                    dialog.dismiss();
                } else {
                    // On rejection the dialog stays open so the user can correct the value;
                    // nothing is stored.
                    Toast.makeText(getApplicationContext(), R.string.invalid, Toast.LENGTH_LONG).show();
                }
            }
        });

        /* The user can click on Cancel button to close the dialog.*/
        View btnTimeoutCancel = view.findViewById(R.id.btnTimeoutCancel);
        // Cancel only dismisses. Dialog 25 is never removed, so the Activity keeps this instance
        // and the show listener set in onCreateDialog refills it the next time it opens.
        btnTimeoutCancel.setOnClickListener(new OnClickListener() {
            @Override
            public final synchronized void onClick(View arg0) {
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Returns the server url.
     */
    private String getServerUrl() {
        // Builds an http URL from the device's local address and the configured port. Wi-Fi is
        // used when the active network is Wi-Fi and PlaybackHelper reports Wi-Fi connected;
        // otherwise an Ethernet network is tried. Any exception is logged, and every path that
        // builds no URL returns the empty string.
        Logger2.logEntering();
        try {
            // The active network is fetched three times here. The Wi-Fi branch needs both a Wi-Fi
            // network type and a connected Wi-Fi state.
            if (PlaybackHelper.getActiveNetwork(getApplicationContext()) != null && PlaybackHelper.getActiveNetwork(getApplicationContext()).getType() == ConnectivityManager.TYPE_WIFI && PlaybackHelper.isWifiConnected(getApplicationContext())) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // WifiInfo reports the address as an int. Formatter.formatIpAddress turns it into
                // dotted IPv4 text.
                int ip = wifiInfo.getIpAddress();

                String ipString = Formatter.formatIpAddress(ip);
                String port = app.media.SureVideoSettings.getInstance().getPortNumber() + "";
                return "http://" + ipString + ":" + port;
            } else if (PlaybackHelper.getActiveNetwork(getApplicationContext()).getType() == ConnectivityManager.TYPE_ETHERNET) {
                // getLocalIpAddress serves here only as a non-empty test. The address put into the
                // URL comes from getIpv4Address.
                String ipAddress = PlaybackHelper.getLocalIpAddress();
                if (!ipAddress.equals(""))
                    return "http://" + PlaybackHelper.getIpv4Address() + ":" + app.media.SureVideoSettings.getInstance().getPortNumber();
            }
        } catch (Exception e) {
            // Errors are only logged, so the caller always gets a string back.
            Logger2.logError(e);
        }

        // Reached when neither branch built a URL or an exception was caught. updateServerSummary
        // then shows its summary text with nothing appended.
        return "";
    }

    /**
     * Show wifi option dialog.
     * <pre>
     * follows the combination as follows,
     * Combination 1.) None option will be reset and WifiConnceted / WifiDisconnected option will be enabled when any one option is selected.
     * Combination 2.) None option will be set and WifiConnceted / WifiDisconnected option will be disabled when none option is selected.
     * Combination 3.) Disable both wifiConnected and wifiDisconnected check box when none option is selected
     * </pre>
     */
    private Dialog createWifiDialog() {
        // The dialog keeps None exclusive of the Connected and Disconnected choices. While None is
        // checked, both Wi-Fi boxes are unchecked and disabled; while either Wi-Fi box is checked,
        // None is unchecked and disabled. Nothing is stored until OK, which writes all three flags
        // together.
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        // Use the dialoglayout version wifi_dialog.xml instead of the
        // using the default dialog layout - AlertDialog
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.wifi_dialog, null);
        // Each check box has a matching label whose enabled state is switched along with it, so
        // the label greys out with its box.
        final CheckBox noneCheck = (CheckBox) view.findViewById(R.id.none);
        final CheckBox wifiConnectedCheck = (CheckBox) view.findViewById(R.id.wifiConnected);
        final CheckBox wifiDisconnectedCheck = (CheckBox) view.findViewById(R.id.wifiDisconnected);
        final Button okButton = (Button) view.findViewById(R.id.okButton);
        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        final TextView noneText = (TextView) view.findViewById(R.id.noneText);
        final TextView wifiConnectedText = (TextView) view.findViewById(R.id.wifiConnectedText);
        final TextView wifiDisconnectedText = (TextView) view.findViewById(R.id.wifiDisconnectedText);

        // None can be toggled only when neither Connected nor Disconnected is stored. Otherwise it
        // shows its stored value but is disabled.
        if (!app.media.SureVideoSettings.getInstance().isConnected() && !app.media.SureVideoSettings.getInstance().isDisConnected()) {
            noneCheck.setChecked(app.media.SureVideoSettings.getInstance().isNoneOption());
            noneCheck.setEnabled(true);
            noneText.setEnabled(true);
        } else {
            noneCheck.setChecked(app.media.SureVideoSettings.getInstance().isNoneOption());
            noneCheck.setEnabled(false);
            noneText.setEnabled(false);
        }
        // A stored None disables both Wi-Fi boxes while still showing their stored values.
        if (app.media.SureVideoSettings.getInstance().isNoneOption()) {
            wifiConnectedCheck.setChecked(app.media.SureVideoSettings.getInstance().isConnected());
            wifiConnectedCheck.setEnabled(false);
            wifiConnectedText.setEnabled(false);
            wifiDisconnectedCheck.setChecked(app.media.SureVideoSettings.getInstance().isDisConnected());
            wifiDisconnectedCheck.setEnabled(false);
            wifiDisconnectedText.setEnabled(false);
        } else {
            wifiConnectedCheck.setChecked(app.media.SureVideoSettings.getInstance().isConnected());
            wifiConnectedCheck.setEnabled(true);
            wifiConnectedText.setEnabled(true);
            wifiDisconnectedCheck.setChecked(app.media.SureVideoSettings.getInstance().isDisConnected());
            wifiDisconnectedCheck.setEnabled(true);
            wifiDisconnectedText.setEnabled(true);
        }

        // Checking None clears both Wi-Fi boxes. Unchecking it restores their stored values, not
        // the values last shown in this dialog. setChecked fires a box's listener only when its
        // state actually changes, so these calls reach the Wi-Fi listeners only when a box flips.
        noneCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wifiConnectedCheck.setEnabled(false);
                    wifiConnectedCheck.setChecked(false);
                    wifiConnectedText.setEnabled(false);

                    wifiDisconnectedCheck.setEnabled(false);
                    wifiDisconnectedCheck.setChecked(false);
                    wifiDisconnectedText.setEnabled(false);
                } else {
                    wifiConnectedCheck.setEnabled(true);
                    wifiConnectedCheck.setChecked(app.media.SureVideoSettings.getInstance().isConnected());
                    wifiConnectedText.setEnabled(true);

                    wifiDisconnectedCheck.setEnabled(true);
                    wifiDisconnectedCheck.setChecked(app.media.SureVideoSettings.getInstance().isDisConnected());
                    wifiDisconnectedText.setEnabled(true);
                }
            }
        });

        // Checking Connected unchecks and disables None. Unchecking it releases None only if
        // Disconnected is also unchecked, so None stays locked while any Wi-Fi box is checked.
        // When released, None takes its stored value.
        wifiConnectedCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    noneCheck.setEnabled(false);
                    noneCheck.setChecked(false);
                    noneText.setEnabled(false);
                } else {
                    if(wifiDisconnectedCheck.isChecked()) {
                        return;
                    }
                    noneCheck.setEnabled(true);
                    noneCheck.setChecked(app.media.SureVideoSettings.getInstance().isNoneOption());
                    noneText.setEnabled(true);
                }
            }
        });

        // Mirror of the Connected listener with the two Wi-Fi boxes swapped: None is released only
        // when Connected is unchecked too.
        wifiDisconnectedCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    noneCheck.setEnabled(false);
                    noneCheck.setChecked(false);
                    noneText.setEnabled(false);
                } else {
                    if(wifiConnectedCheck.isChecked()) {
                        return;
                    }
                    noneCheck.setEnabled(true);
                    noneCheck.setChecked(app.media.SureVideoSettings.getInstance().isNoneOption());
                    noneText.setEnabled(true);
                }
            }
        });
        // Writes all three flags from the current box states, then refreshes the preference
        // summary. removeDialog(31) drops the cached dialog, so the next showDialog(31) calls
        // onCreateDialog again and builds the dialog from the freshly stored values.
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                app.media.SureVideoSettings.getInstance().setNoneOption(noneCheck.isChecked());
                app.media.SureVideoSettings.getInstance().setConnected(wifiConnectedCheck.isChecked());
                app.media.SureVideoSettings.getInstance().setDisConnected(wifiDisconnectedCheck.isChecked());
                updateWifiSummary();
                dialog.dismiss();
                removeDialog(31);
            }

        });

        // Cancel stores nothing and also removes the cached dialog. Unsaved box changes are
        // discarded, and the next opening starts from the stored flags.
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                removeDialog(31);
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // All setup runs in one try block. If any step throws, for example because a key is
        // missing from the XML and findPreference returns null, the error is logged and every
        // later step is skipped, including listener wiring.
        try {
            super.onCreate(savedInstanceState);

            AppHelper.setToolbarTitleAndIcon(toolbar, getResources()
                    .getString(R.string.surevideo_settings), R.mipmap.ic_launcher, true);
            // The preference XML must be loaded before any findPreference call below.
            addPreferencesFromResource(R.xml.surevideosettings);

            // Window flags are derived from settings: the second argument is the Wi-Fi flag, and
            // the third is true when either isActivated or isPreventSuspend is set.
            AppHelper.applyWindowFlags(this, app.media.SureVideoSettings.getInstance().isWifiEnabled(), app.media.SureVideoSettings.getInstance().isActivated() || app.media.SureVideoSettings.getInstance().isPreventSuspend(), true);
            preferenceScreen = getPreferenceScreen();
            getResources();
            // Stored for the static getHandler accessor.
            latestInstance = SureVideoSettings.this;


            // imageScalePreference must be assigned before updateImageScalePreference runs,
            // because that method removes it from or adds it to its category depending on the
            // media type.
            imageScalePreference = (ListPreference) preferenceScreen.findPreference("imageScale");
            updateImageScalePreference();
            passwordPreference = preferenceScreen.findPreference("passwordSettings");
            passwordPreference.setIcon(R.drawable.change_password);
            // When isKeyValidNow returns true, the password entry is disabled, shows the trial
            // message and gets no click listener. Otherwise a click opens PasswordSettings.
            if (LicenseManager.isKeyValidNow()) {
                passwordPreference.setEnabled(false);
                passwordPreference.setSummary(R.string.password_prompt_Trial_availability);
            } else {
                passwordPreference.setEnabled(true);
                passwordPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getApplicationContext(), PasswordSettings.class);
                        startActivity(intent);
                        // Returning false from onPreferenceClick reports the click as not handled,
                        // so the framework's default handling for the entry still runs. The same
                        // holds for the other click listeners below that open a screen.
                        return false;
                    }
                });
            }
            //Initialize Screensaver preference
            screenSaverPreference = preferenceScreen.findPreference("screenSaver");
            // The screen-saver entry is enabled or locked later by updatePreferenceStates,
            // depending on album view, kiosk mode and prevent-suspend.
            screenSaverPreference.setIcon(R.drawable.screensaver);
            screenSaverPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), ScreenSaverSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            // Initialize Rss preference
            rssPreference = preferenceScreen.findPreference("rssSettings");
            // The RSS, overlay and logo entries follow the same pattern: a fixed icon, plus a
            // click that opens their own settings screen. updatePreferenceStates locks them in
            // album view.
            rssPreference.setIcon(R.drawable.rss_feed);
            rssPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), RSSSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            overlayPreference = preferenceScreen.findPreference("overlay");
            overlayPreference.setIcon(R.drawable.imagedelay);
            overlayPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), OverlayControlSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            //Initialize logo preference
            logoPreference = preferenceScreen.findPreference("logoSettings");
            logoPreference.setIcon(R.drawable.custom_logo);
            logoPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), LogoSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            // The image-timeout entry opens dialog 25. Whether it is enabled depends on the stored
            // media type.
            imageTimeoutPreference = (Preference) preferenceScreen.findPreference("image_timeout");


            /**
             * Current system supports
             * 0 -Video / Audio,
             * 2 -Image,
             * 3 -Video / Audio / Image
             */
            if (app.media.SureVideoSettings.getInstance().getMediaType() == 2 ||
                    app.media.SureVideoSettings.getInstance().getMediaType() == 3) {
                // Only media types 2 and 3 include images, so only they enable the timeout entry
                // and show the current duration. Type 1, type 0 and any other value disable it
                // with a generic summary.
                imageTimeoutPreference.setEnabled(true);
                String timeoutSummary = getString(R.string.image_timout_info).replace("$TIMEOUT$", PlaybackHelper.formatDuration());
                imageTimeoutPreference.setSummary(timeoutSummary);
            } else if (app.media.SureVideoSettings.getInstance().getMediaType() == 1) {
                imageTimeoutPreference.setEnabled(false);
                imageTimeoutPreference.setSummary(R.string.transitionDelaySummary);
            } else {
                imageTimeoutPreference.setEnabled(false);
                imageTimeoutPreference.setSummary(R.string.transitionDelaySummary);
            }
            imageTimeoutPreference.setIcon(R.drawable.imagedelay);
            imageTimeoutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opens dialog 25 through the Activity's managed-dialog mechanism, which calls
                    // onCreateDialog once and reuses the dialog afterwards. settingsChanged is
                    // raised on the click itself, whether or not a new value is later saved.
                    showDialog(25);
                    MainActivity.settingsChanged = true;
                    return false;
                }
            });

            mediaPreference = (ListPreference) preferenceScreen.findPreference("media");
            // mediaType is a snapshot taken once here. The listener below writes new types to the
            // singleton and reads them back from there, not from this field.
            mediaType = app.media.SureVideoSettings.getInstance().getMediaType();
            // Type 1 gets its own icon; every other type gets the video icon.
            if (app.media.SureVideoSettings.getInstance().getMediaType() != 1) {
                mediaPreference.setIcon(R.drawable.videotype);
            } else {
                mediaPreference.setIcon(R.drawable.swftype);

            }

            // updateMediaSummary also resets the list's entries and values to the three selectable
            // types 0, 2 and 3. Type 1 can therefore come only from stored state, never from this
            // list.
            updateMediaSummary();

            mediaPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        // newValue is the selected entry value as text, one of 0, 2 or 3. It is
                        // stored first, and the switch below reads it back from the singleton.
                        int mediaTypeVal = Integer.parseInt(newValue.toString());
                        app.media.SureVideoSettings.getInstance().setMediaType(mediaTypeVal);
                        if (app.media.SureVideoSettings.getInstance().getMediaType() != 1) {
                            mediaPreference.setIcon(R.drawable.videotype);
                        } else {
                            mediaPreference.setIcon(R.drawable.swftype);
                        }

                        // Each case sets the timeout entry and retitles the shared scale list.
                        // Only type 2 points that list at the image-scale value; types 0, 1 and 3
                        // point it at the fit-to-screen value. For type 3,
                        // updateImageScalePreference adds the separate image-scale entry below.
                        // fitToScreenPreference is assigned later in onCreate, which works because
                        // this listener runs only on user changes after setup.
                        switch (app.media.SureVideoSettings.getInstance().getMediaType()) {
                            case 0:
                                imageTimeoutPreference.setEnabled(false);
                                imageTimeoutPreference.setSummary(R.string.transitionDelaySummary);
                                fitToScreenPreference.setTitle(R.string.scaleType);
                                fitToScreenPreference.setDialogTitle(R.string.scaleType);
                                // The stored index must lie within the list's entries or the array
                                // lookup throws. Only NumberFormatException is caught in this
                                // listener.
                                fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getFitToScreenInt()]);
                                fitToScreenPreference.setValueIndex(app.media.SureVideoSettings.getInstance().getFitToScreenInt());
                                break;
                            case 1:
                                imageTimeoutPreference.setEnabled(false);
                                imageTimeoutPreference.setSummary(R.string.transitionDelaySummary);
                                fitToScreenPreference.setTitle(R.string.scaleType);
                                fitToScreenPreference.setDialogTitle(R.string.scaleType);
                                fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getFitToScreenInt()]);
                                fitToScreenPreference.setValueIndex(app.media.SureVideoSettings.getInstance().getFitToScreenInt());
                                break;
                            case 2:
                                imageTimeoutPreference.setEnabled(true);
                                String timeoutSummary1 = getString(R.string.image_timout_info).replace("$TIMEOUT$", PlaybackHelper.formatDuration());
                                imageTimeoutPreference.setSummary(timeoutSummary1);
                                fitToScreenPreference.setTitle(R.string.scaleImage);
                                fitToScreenPreference.setDialogTitle(R.string.scaleImage);
                                fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getScaleImage()]);
                                fitToScreenPreference.setValueIndex(app.media.SureVideoSettings.getInstance().getScaleImage());
                                break;
                            case 3:
                                imageTimeoutPreference.setEnabled(true);
                                String timeoutSummary2 = getString(R.string.image_timout_info).replace("$TIMEOUT$", PlaybackHelper.formatDuration());
                                imageTimeoutPreference.setSummary(timeoutSummary2);
                                fitToScreenPreference.setTitle(R.string.scaleType);
                                fitToScreenPreference.setDialogTitle(R.string.scaleType);
                                fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getFitToScreenInt()]);
                                fitToScreenPreference.setValueIndex(app.media.SureVideoSettings.getInstance().getFitToScreenInt());
                                break;
                        }

                        // The Wi-Fi summary is refreshed and the image-scale entry is added or
                        // removed to match the new type.
                        updateWifiSummary();
                        updateImageScalePreference();

                        // Update the summary
                        switch (app.media.SureVideoSettings.getInstance().getMediaType()) {
                            // These labels match the ones updateMediaSummary gives the list for
                            // the same values.
                            case 0:
                                mediaPreference.setSummary("Video / Audio");
                                break;
                            case 2:
                                mediaPreference.setSummary("Image");
                                break;
                            case 3:
                                mediaPreference.setSummary("Video / Audio / Image");
                                break;
                        }
                        // Returning true lets the ListPreference persist the selected value. A
                        // non-numeric value is logged and rejected with false, which keeps the old
                        // selection.
                        MainActivity.settingsChanged = true;
                        return true;
                    } catch (NumberFormatException e) {
                        Logger2.logError(e);
                        return false;
                    }
                }
            });

            //Initialize run at startup preference
            runAtStartupPreference = (CheckBoxPreference) findPreference("runAtStartUp");
            // In kiosk mode the entry is disabled and no change listener is attached. Its summary
            // is set near the end of onCreate.
            if (app.media.SureVideoSettings.getInstance().isKioskMode()) {
                runAtStartupPreference.setEnabled(false);
            } else {


                // When the default-home check passes, the option is shown unchecked and locked.
                // Only the displayed state changes here; the stored flag is left as it is.
                if (PlaybackHelper.isSureLockDefaultHome(SureVideoSettings.this)) {
                    runAtStartupPreference.setSummary(R.string.runatstartInfoDisbaled);
                    runAtStartupPreference.setChecked(false);
                    runAtStartupPreference.setEnabled(false);
                } else {
                    // From Android 10 (API 29) on, the stored flag counts only if the app may draw
                    // over other apps. Without that permission, both the checkbox and the stored
                    // flag are turned off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (PermissionUtils.canDrawOverlays(this)) {
                            runAtStartupPreference.setChecked(app.media.SureVideoSettings.getInstance().isLaunchAtStartupFor(this));
                        } else {
                            runAtStartupPreference.setChecked(false);
                            app.media.SureVideoSettings.getInstance().setLaunchAtStartup(false);
                        }
                    } else {
                        runAtStartupPreference.setChecked(app.media.SureVideoSettings.getInstance().isLaunchAtStartupFor(this));
                    }
                    runAtStartupPreference.setEnabled(true);
                }

                // The icon follows the displayed checked state, so it reflects the checks above
                // rather than the raw stored flag.
                if (runAtStartupPreference.isChecked()) {
                    runAtStartupPreference.setIcon(R.drawable.runatstartupon);
                } else {
                    runAtStartupPreference.setIcon(R.drawable.runatstartupoff);
                }

                runAtStartupPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // When the build requires it and the user is switching the option on
                        // without overlay permission, the system overlay-permission screen for
                        // this package opens with overlayRequestCode. false is returned, so the
                        // checkbox stays off, and onActivityResult finishes the change when the
                        // user comes back. Switching off, or switching on with permission granted,
                        // stores the value at once.
                        if (BuildFlags.requiresOverlayPermission) {
                            if (!PermissionUtils.canDrawOverlays(SureVideoSettings.this) && Boolean.parseBoolean(newValue.toString())) {
                                // Ask for the draw over other apps permission first
                                Intent myIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                                myIntent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(myIntent, overlayRequestCode);
                                Toast.makeText(SureVideoSettings.this, R.string.permission_draw_over_apps, Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        updateRunAtStartup(newValue);
                        return true;
                    }
                });
            }

            // Title, summary and icon are set in code here rather than taken from the XML. A click
            // opens PlayListActivity.
            fileFolderPreference = (Preference) findPreference("file_folder");
            fileFolderPreference.setIcon(R.drawable.videofolder);
            fileFolderPreference.setTitle(R.string.configureFileFolderLabel);
            fileFolderPreference.setSummary(R.string.configureFileFolderInfo);
            fileFolderPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), PlayListActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            vrPreference = (CheckBoxPreference) findPreference("enableVR");

            // VR is offered only when PlaybackHelper reports support and MainActivity does not
            // mark the device unsupported. Otherwise the entry is disabled and its checked state
            // is left untouched. The change listener is attached in both cases, but a disabled
            // entry cannot be changed by the user.
            if (PlaybackHelper.isVrSupported(getApplicationContext()) && !MainActivity.isVrUnsupported(SureVideoSettings.this)) {
                vrPreference.setEnabled(true);
                if (app.media.SureVideoSettings.getInstance().isEnableVrMode()) {

                    vrPreference.setIcon(R.drawable.vr_green);
                    vrPreference.setChecked(true);
                    vrPreference.setSummary(R.string.vr_enabled_summary);
                } else {
                    vrPreference.setIcon(R.drawable.vr_red);
                    vrPreference.setChecked(false);
                    vrPreference.setSummary(R.string.vr_summary);
                }
            } else {

                vrPreference.setEnabled(false);
                vrPreference.setSummary(R.string.vr_not_supported_summary);
            }
            vrPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isEnabled = Boolean.parseBoolean(newValue.toString());
                    // The new value is stored first, and the icon and summary then follow the
                    // value read back from the singleton.
                    app.media.SureVideoSettings.getInstance().setEnableVrMode(isEnabled);
                    if (app.media.SureVideoSettings.getInstance().isEnableVrMode()) {
                        vrPreference.setIcon(R.drawable.vr_green);
                        vrPreference.setSummary(R.string.vr_enabled_summary);
                    } else {
                        vrPreference.setIcon(R.drawable.vr_red);
                        vrPreference.setSummary(R.string.vr_summary);
                    }
                    return true;
                }
            });

            contextMenuPreference = (CheckBoxPreference) findPreference("enableContextMenu");
            // The checked state and icon come from the stored flag. A change is stored, raises
            // MainActivity.settingsChanged, and the icon then follows the stored value.
            if (app.media.SureVideoSettings.getInstance().isEnableContextMenu()) {
                contextMenuPreference.setChecked(true);
                contextMenuPreference.setIcon(R.drawable.contextmenuon);
            } else {
                contextMenuPreference.setChecked(false);
                contextMenuPreference.setIcon(R.drawable.contextmenuoff);
            }
            contextMenuPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enableContextMenu = Boolean.parseBoolean(newValue.toString());
                    app.media.SureVideoSettings.getInstance().setEnableContextMenu(enableContextMenu);
                    MainActivity.settingsChanged = true;
                    if (app.media.SureVideoSettings.getInstance().isEnableContextMenu()) {
                        contextMenuPreference.setIcon(R.drawable.contextmenuon);
                    } else {
                        contextMenuPreference.setIcon(R.drawable.contextmenuoff);
                    }
                    return true;
                }
            });


            //Initialize WiFi preference
            wifiNotificationPreference = (Preference) findPreference("wifiNotification");
            // The icon is fixed. The summary comes from updateWifiSummary, which reflects album
            // view and the three stored Wi-Fi flags.
            wifiNotificationPreference.setIcon(R.drawable.wifi_on);
            updateWifiSummary();
            wifiNotificationPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    // Dialog 31 is rebuilt on each opening because its OK and Cancel handlers call
                    // removeDialog(31).
                    showDialog(31);

                    return false;
                }
            });

            timeoutPreference = (Preference) preferenceScreen.findPreference("timeout_settings");
            // Timeout settings are disabled while the screen saver is on. onResume repeats this
            // with an extra write-settings permission check and also sets the matching summary.
            if (app.media.SureVideoSettings.getInstance().isScreenSaverEnabled()) {
                timeoutPreference.setEnabled(false);
            } else {
                timeoutPreference.setEnabled(true);
            }
            // The icon reflects the stored prevent-suspend flag. TimeoutSettings, opened by the
            // click, is where that flag changes.
            if (app.media.SureVideoSettings.getInstance().isPreventSuspend()) {
                timeoutPreference.setIcon(R.drawable.prevent_suspend);
            } else {
                timeoutPreference.setIcon(R.drawable.prevent_suspend_off);
            }
            timeoutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SureVideoSettings.this, TimeoutSettings.class);
                    startActivity(intent);
                    return false;
                }
            });


            toastPreference = (CheckBoxPreference) preferenceScreen.findPreference("cbShowToastMsg");
            // The toggles below share one pattern: the initial checked state and icon come from
            // the stored flag, and a change listener stores the new value and swaps the icon.
            // Returning true lets each checkbox keep its new state.
            toastPreference.setChecked( app.media.SureVideoSettings.getInstance().isShowToastMessages());
            if (app.media.SureVideoSettings.getInstance().isShowToastMessages()) {
                toastPreference.setIcon(R.drawable.toastmessageon);
            } else {
                toastPreference.setIcon(R.drawable.toastmessageoff);
            }
            toastPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isSelected = Boolean.parseBoolean(newValue.toString());
                    app.media.SureVideoSettings.getInstance().setShowToastMessages(isSelected);
                    if (app.media.SureVideoSettings.getInstance().isShowToastMessages()) {
                        toastPreference.setIcon(R.drawable.toastmessageon);
                    } else {
                        toastPreference.setIcon(R.drawable.toastmessageoff);
                    }
                    return true;
                }
            });


            swipeEnablePreference = (CheckBoxPreference) preferenceScreen.findPreference("cbEnableSwipe");
            swipeEnablePreference.setChecked( app.media.SureVideoSettings.getInstance().isEnableSwipe());

            if (app.media.SureVideoSettings.getInstance().isEnableSwipe()) {
                swipeEnablePreference.setIcon(R.drawable.swipe_on);
            } else {
                swipeEnablePreference.setIcon(R.drawable.swipe_off);
            }
            swipeEnablePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isSelected = Boolean.parseBoolean(newValue.toString());
                    app.media.SureVideoSettings.getInstance().setEnableSwipe(isSelected);
                    // The swipe listeners pick the icon from the new value directly, without
                    // reading the singleton back; the toast listener above reads it back.
                    if (isSelected) {
                        swipeEnablePreference.setIcon(R.drawable.swipe_on);
                    } else {
                        swipeEnablePreference.setIcon(R.drawable.swipe_off);
                    }
                    return true;
                }
            });


            swipeBrightnessPreference = (CheckBoxPreference) preferenceScreen.findPreference("cbEnableSwipeForBrightness");
            swipeBrightnessPreference.setChecked( app.media.SureVideoSettings.getInstance().isEnableSwipeForBrightness());
            if (app.media.SureVideoSettings.getInstance().isEnableSwipeForBrightness()) {
                swipeBrightnessPreference.setIcon(R.drawable.swipe_bright_on);
            } else {
                swipeBrightnessPreference.setIcon(R.drawable.swipe_bright_off);
            }
            swipeBrightnessPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isSelected = Boolean.parseBoolean(newValue.toString());
                    app.media.SureVideoSettings.getInstance().setEnableSwipeForBrightness(isSelected);
                    if (isSelected) {
                        swipeBrightnessPreference.setIcon(R.drawable.swipe_bright_on);
                    } else {
                        swipeBrightnessPreference.setIcon(R.drawable.swipe_bright_off);
                    }
                    return true;
                }
            });

            swipeVolumePreference = (CheckBoxPreference) preferenceScreen.findPreference("cbEnableSwipeForVolume");
            swipeVolumePreference.setChecked( app.media.SureVideoSettings.getInstance().isEnableSwipeForVolume());
            if (app.media.SureVideoSettings.getInstance().isEnableSwipeForVolume()) {
                swipeVolumePreference.setIcon(R.drawable.swipe_volume_on);
            } else {
                swipeVolumePreference.setIcon(R.drawable.swipe_volume_off);
            }
            swipeVolumePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isSelected = Boolean.parseBoolean(newValue.toString());
                    app.media.SureVideoSettings.getInstance().setEnableSwipeForVolume(isSelected);
                    if (isSelected) {
                        swipeVolumePreference.setIcon(R.drawable.swipe_volume_on);
                    } else {
                        swipeVolumePreference.setIcon(R.drawable.swipe_volume_off);
                    }
                    return true;
                }
            });


            //Initialize Rotation preference and check current state also
            rotationPreference = (ListPreference) preferenceScreen.findPreference("rotationSetting");
            rotationPreference.setIcon(R.drawable.rotation);
            // The stored rotation value is used as a list index. The entry values must therefore
            // be 0, 1, 2 and so on, in the same order as the entries.
            rotationPreference.setValueIndex( app.media.SureVideoSettings.getInstance().getRotationValue());
            rotationPreference.setSummary(rotationPreference.getEntries()[ app.media.SureVideoSettings.getInstance().getRotationValue()]);
            rotationPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                // Parses the chosen value, stores it, and updates the summary and selection
                // itself. It then returns false so ListPreference does not apply the value a
                // second time. Example: choosing the entry whose value is 2 stores 2, selects
                // index 2 and shows entries[2].
                public boolean onPreferenceChange(Preference arg0, Object rotation) {
                    int rotationVal = Integer.parseInt(rotation.toString());
                    app.media.SureVideoSettings.getInstance().setRotationValue(rotationVal );
                    //update summary here
                    rotationPreference.setSummary(rotationPreference.getEntries()[ app.media.SureVideoSettings.getInstance().getRotationValue()]);
                    rotationPreference.setValueIndex( app.media.SureVideoSettings.getInstance().getRotationValue());

                    return false;
                }

            });

            //Initialize album preference
            albumPreference = (Preference) preferenceScreen.findPreference("albumSetting");
            // The album entry opens AlbumSettings. Album view, set there, drives the locks in
            // updatePreferenceStates and updateMediaSummary.
            albumPreference.setIcon(R.drawable.album_view);
            albumPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getApplicationContext(), AlbumSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            logPreference = (Preference) preferenceScreen.findPreference("logSettings");
            // The log entry has no icon set here and opens LogSettings.
            logPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SureVideoSettings.this, LogSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            //Initialize Control type preference and check current state also
            controlTypePreference = (ListPreference) preferenceScreen.findPreference("controlType");


            /**
             *  controlType=0 (Media Controls Disabled)
             * **/
            switch (app.media.SureVideoSettings.getInstance().getControlType()) {
                // Type 0 means media controls are disabled and gets the disabled icon. Types 1 and
                // 2 share the controls icon, and any other value keeps the icon from the XML.
                case 0:
                    controlTypePreference.setIcon(R.drawable.controls_disabled);
                    break;
                case 1:
                    controlTypePreference.setIcon(R.drawable.controls);
                    break;
                case 2:
                    controlTypePreference.setIcon(R.drawable.controls);
                    break;

                default:
                    break;
            }

            // As with rotation, the stored control type doubles as the list index, so values and
            // entries must line up from 0.
            controlTypePreference.setValueIndex(app.media.SureVideoSettings.getInstance().getControlType());
            controlTypePreference.setSummary(controlTypePreference.getEntries()[app.media.SureVideoSettings.getInstance().getControlType()]);
            controlTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                public boolean onPreferenceChange(Preference lockPreference, Object controlType) {
                    try {
                        int controlTypeVal = Integer.parseInt(controlType.toString());
                        app.media.SureVideoSettings.getInstance().setControlType(controlTypeVal);
                        //Updated Summary and icon when the user change the option
                        switch (app.media.SureVideoSettings.getInstance().getControlType()) {
                            case 0:
                                controlTypePreference.setIcon(R.drawable.controls_disabled);
                                break;
                            case 1:
                                controlTypePreference.setIcon(R.drawable.controls);
                                break;
                            case 2:
                                controlTypePreference.setIcon(R.drawable.controls);
                                break;

                            default:
                                break;
                        }
                        // The summary uses the parsed value as an index, matching the index rule
                        // applied at setup. A value beyond the entries would throw, and only
                        // NumberFormatException is caught.
                        controlTypePreference.setSummary(controlTypePreference.getEntries()[controlTypeVal]);

                        MainActivity.settingsChanged = true;
                        return true;
                    } catch (NumberFormatException e) {
                        Logger2.logError(e);
                        return false;
                    }
                }
            });

            // Preference for custom media controls
            customControlsPreference = (Preference) preferenceScreen.findPreference("customMediaControls");
            // Custom control buttons are edited in CustomMediaControlList. In album view this
            // entry is disabled by updatePreferenceStates.
            customControlsPreference.setIcon(R.drawable.keyboard_img);
            customControlsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SureVideoSettings.this, CustomMediaControlList.class);
                    startActivity(intent);
                    return false;
                }
            });

            volumeButtonPreference = (CheckBoxPreference) preferenceScreen.findPreference("disableVolumeButton");
            volumeButtonPreference.setChecked( app.media.SureVideoSettings.getInstance().isDisableVolumeButton());
            // A checked box, meaning the stored disable-volume-button flag is set, shows the
            // volume icon; an unchecked box shows the volume-disabled icon. onResume reapplies the
            // same mapping.
            if (volumeButtonPreference.isChecked()) {
                volumeButtonPreference.setIcon(R.drawable.volume);
            } else {
                volumeButtonPreference.setIcon(R.drawable.volume_disabled);
            }

            volumeButtonPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean status = Boolean.parseBoolean(newValue.toString());
                    app.media.SureVideoSettings.getInstance().setDisableVolumeButton(status );
                    if (app.media.SureVideoSettings.getInstance().isDisableVolumeButton()) {
                        volumeButtonPreference.setIcon(R.drawable.volume);
                    } else {
                        volumeButtonPreference.setIcon(R.drawable.volume_disabled);
                    }
                    return true;
                }
            });


            // This one list edits one of two stored values. For media type 2 it shows and saves
            // the image scale; for every other type it shows and saves the fit-to-screen value.
            // The media-type listener retitles and reselects it when the type changes.
            fitToScreenPreference = (ListPreference) findPreference("fitToScreen");

            if (app.media.SureVideoSettings.getInstance().getMediaType() == 2) {
                fitToScreenPreference.setTitle(R.string.scaleImage);
                fitToScreenPreference.setDialogTitle(R.string.scaleImage);
                fitToScreenPreference.setValueIndex(app.media.SureVideoSettings.getInstance().getScaleImage());
                fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getScaleImage()]);
            } else {
                fitToScreenPreference.setTitle(R.string.scaleType);
                fitToScreenPreference.setDialogTitle(R.string.scaleType);
                fitToScreenPreference.setValueIndex(app.media.SureVideoSettings.getInstance().getFitToScreenInt());
                fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getFitToScreenInt()]);
            }

            fitToScreenPreference.setIcon(R.drawable.fullscreenon);

            //Set the listener to handle the event.
            fitToScreenPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        int scale = Integer.parseInt(newValue.toString());
                        // The target is chosen by the media type stored at the moment of the
                        // change. Example: with type 2 stored, picking index 1 saves image scale 1
                        // and leaves fit-to-screen untouched.
                        if (app.media.SureVideoSettings.getInstance().getMediaType() == 2) {
                            app.media.SureVideoSettings.getInstance().setScaleImage(scale);
                        } else {
                            app.media.SureVideoSettings.getInstance().setFitToScreenInt(scale);
                        }
                        fitToScreenPreference.setSummary(fitToScreenPreference.getEntries()[scale]);
                        return true;
                    } catch (NumberFormatException e) {
                        Logger2.logError(e);
                        return false;
                    }
                }
            });

            //Set the image scale preference listener settings for title,etc//
            imageScalePreference.setTitle(R.string.scaleImage);
            // The separate image-scale entry, visible only for media type 3, always edits the
            // image scale. Its summary text is looked up in fitToScreenPreference's entries, so
            // both lists must offer their scale options in the same order.
            imageScalePreference.setDialogTitle(R.string.scaleImage);
            imageScalePreference.setValueIndex(app.media.SureVideoSettings.getInstance().getScaleImage());
            imageScalePreference.setSummary(fitToScreenPreference.getEntries()[app.media.SureVideoSettings.getInstance().getScaleImage()]);
            imageScalePreference.setIcon(R.drawable.fullscreenon);

            //Set the listener to handle the event.
            imageScalePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    try {
                        int scale = Integer.parseInt(newValue.toString());
                        app.media.SureVideoSettings.getInstance().setScaleImage(scale);
                        // The summary again indexes fitToScreenPreference's entries with the
                        // chosen value, not this list's own entries.
                        imageScalePreference.setSummary(fitToScreenPreference.getEntries()[scale]);
                        return true;
                    } catch (NumberFormatException e) {
                        Logger2.logError(e);
                        return false;
                    }
                }
            });

            advancePreference = (Preference) preferenceScreen.findPreference("advanceSetting");
            // The advanced entry opens AdvancedSettings with no other state handled here.
            advancePreference.setIcon(R.drawable.cachevideo_on);
            advancePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SureVideoSettings.this, AdvancedSettings.class);
                    startActivity(intent);
                    return false;
                }
            });

            //Initialize Server Setup
            serverAuthPreference = (Preference) preferenceScreen.findPreference("serverSetting");
            // The server-authentication entry is enabled or disabled by updateServerSummary,
            // according to the upload flag.
            serverAuthPreference.setIcon(R.drawable.server_auth_type);

            serverUploadPreference = (CheckBoxPreference) preferenceScreen.findPreference("enableServerUpload");
            // The ternary reduces to isReadOnly(): when it returns false the upload toggle is
            // disabled, and when it returns true the toggle is enabled.
            serverUploadPreference.setEnabled(!app.media.SureVideoSettings.getInstance().isReadOnly() ? app.media.SureVideoSettings.getInstance().isReadOnly() : true);
            serverUploadPreference.setIcon(R.drawable.enable_server);
            serverUploadPreference.setChecked(app.media.SureVideoSettings.getInstance().isEnableServerUpload());
            // The initial summaries for upload and authentication come from the stored upload
            // flag.
            updateServerSummary(app.media.SureVideoSettings.getInstance().isEnableServerUpload());

            serverUploadPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue arrives as a Boolean for a checkbox preference. Turning upload off
                    // also stops the running service's server through updateServerSummary.
                    app.media.SureVideoSettings.getInstance().setEnableServerUpload(((Boolean) newValue));
                    updateServerSummary((Boolean) newValue);
                    return true;
                }

            });

            serverAuthPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Opened in normal mode: credentials are prefilled from storage unless the
                    // stored auth type is 0.
                    showServerSetupDialog(false, "", "");
                    return true;
                }
            });

            // Initialize the crash report preference
            crashReportPreference = (CheckBoxPreference) preferenceScreen.findPreference("enableAutoReportCrashLog");
            crashReportPreference.setChecked(app.media.SureVideoSettings.getInstance().isAutoReportCrashLog());
            if (crashReportPreference.isChecked()) {
                crashReportPreference.setIcon(R.drawable.autoreportcrashlogsnew);
            } else {
                crashReportPreference.setIcon(R.drawable.autoreportcrashlogsnewred);
            }
            crashReportPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final boolean enabled = Boolean.parseBoolean(newValue.toString());
                    // Enabling asks for confirmation, but true is returned at once, so the box
                    // shows checked while the dialog is open. Yes stores true; No stores false and
                    // unchecks the box. Closing the dialog any other way, such as with the back
                    // key, stores nothing and leaves the box checked. Disabling stores false right
                    // away.
                    if (enabled) {
                        new AlertDialog.Builder(SureVideoSettings.this)
                                .setMessage(R.string.auto_report_crash_log_message)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        app.media.SureVideoSettings.getInstance().setAutoReportCrashLog(enabled);
                                        crashReportPreference.setIcon(R.drawable.autoreportcrashlogsnew);
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.media.SureVideoSettings.getInstance().setAutoReportCrashLog(!enabled);
                                crashReportPreference.setChecked(false);
                                crashReportPreference.setIcon(R.drawable.autoreportcrashlogsnewred);
                            }
                        }).show();
                    } else {
                        app.media.SureVideoSettings.getInstance().setAutoReportCrashLog(enabled);
                        crashReportPreference.setIcon(R.drawable.autoreportcrashlogsnewred);
                    }
                    return true;
                }
            });
            //init analytics
            analyticsPreference = (Preference) preferenceScreen.findPreference("surevideoAnalytics");
            // The analytics entry opens AnalyticsSettings.
            analyticsPreference.setIcon(R.drawable.analytics);
            analyticsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SureVideoSettings.this, AnalyticsSettings.class);
                    startActivity(intent);
                    return false;
                }
            });
            // This entry's summary and icon are set in onWindowFocusChanged, not here, so they
            // refresh each time the window regains focus.
            scheduleRestartPreference = (Preference) preferenceScreen.findPreference("scheduleAppRestart");
            scheduleRestartPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SureVideoSettings.this, ScheduledRestartSettings.class);
                    startActivity(intent);
                    return false;
                }
            });


            donePreference = (Preference) preferenceScreen.findPreference("done");
            donePreference.setIcon(R.drawable.done);

            donePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Returns modeMain as the result code to the activity that started this
                    // screen, then closes it.
                    setResult(PreferenceActivityWithToolbar.modeMain);
                    finish();
                    return true;
                }
            });

            // This runs after the run-at-startup setup, so its summary replaces the one set in the
            // default-home branch.
            if (app.media.SureVideoSettings.getInstance().isKioskMode()) {
                runAtStartupPreference.setSummary(R.string.disableKioskMode);
            } else {
                runAtStartupPreference.setSummary(R.string.startUp);
            }

            // Matches the logo summary that updatePreferenceStates sets outside album view.
            if (LicenseManager.isKeyValidNow()) {
                logoPreference.setSummary(R.string.trial_msg);
            } else {
                logoPreference.setSummary(R.string.logoSettings);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Maps the auth radio buttons to the credential fields. The Auth button enables the fields and
     * fills them from storage; the no-auth button disables and clears them; any other id changes
     * nothing. The group argument is not read.
     */
    private void onAuthTypeChanged(TextInputEditText passwordEdit,EditText usernameEdit,RadioGroup group,int checkedId) {
        boolean enableCredentials;
        switch (checkedId) {
            case R.id.rd_btn_Auth:
                enableCredentials = true;
                break;
            case R.id.rd_btn_noAuth:
                enableCredentials = false;
                break;
            default:
                return;
        }

        setCredentialFieldsEnabled(passwordEdit, usernameEdit, enableCredentials);
    }

    /**
     * Chooses a single toast for missing credentials. It checks both-empty first, then username,
     * then password, and shows nothing when both are filled.
     */
    private void showCredentialWarning(String username,String password) {
        int messageId;
        if (AppHelper.isEmptyString(username) && AppHelper.isEmptyString(password)) {
            messageId = R.string.server_empty_cred_warning;
        } else if (AppHelper.isEmptyString(username)) {
            messageId = R.string.server_empty_cred_warning_username;
        } else if (AppHelper.isEmptyString(password)) {
            messageId = R.string.server_empty_cred_warning_psw;
        } else {
            return;
        }

        Toast.makeText(SureVideoSettings.this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the media list on every call. The three labels map to values 0, 2 and 3, so a
     * stored type becomes list index 0, 1 or 2. Example: stored 3 selects index 2 and shows its
     * label. Any other stored value, including 1, falls back to index 0 without changing the
     * stored type. A null list, as when setup stopped early, is skipped.
     */
    private void updateMediaSummary() {
        if(mediaPreference!=null){
            // With album view on, the list is locked and its summary is replaced by the album-view
            // notice at the end.
            mediaPreference.setEnabled(!app.media.SureVideoSettings.getInstance().isEnableAlbumView());
            mediaPreference.setEntries(new String[]{"Video / Audio", "Image", "Video / Audio / Image"});
            mediaPreference.setEntryValues(new String[]{"0", "2", "3"});
            switch (app.media.SureVideoSettings.getInstance().getMediaType()) {
                case 0:
                    mediaPreference.setValueIndex(0);
                    mediaPreference.setSummary(mediaPreference.getEntries()[0]);
                    break;
                case 2:
                    mediaPreference.setValueIndex(1);
                    mediaPreference.setSummary(mediaPreference.getEntries()[1]);
                    break;
                case 3:
                    mediaPreference.setValueIndex(2);
                    mediaPreference.setSummary(mediaPreference.getEntries()[2]);
                    break;
                default:
                    mediaPreference.setValueIndex(0);
                    mediaPreference.setSummary(mediaPreference.getEntries()[0]);
                    break;
            }
            if(app.media.SureVideoSettings.getInstance().isEnableAlbumView()){
                mediaPreference.setSummary(getString(R.string.disableAlbumView));
            }
        }
    }

    /**
     * Negative-button handler for the server dialog; which is not read.
     */
    private static void dismissDialog(DialogInterface dialog,int which) {
        dialog.dismiss();
    }

    /**
     * Called by the OK button of the server dialog, which AlertDialog has already closed. Empty
     * fields do not clear stored values: the username is saved only when non-empty, and the
     * password is encrypted with CryptoBase and saved only when non-empty.
     */
    private void saveServerCredentials(EditText usernameEdit,TextInputEditText passwordEdit,RadioGroup group,DialogInterface dialog,int which) {
        String username = String.valueOf(usernameEdit.getText());
        String password = String.valueOf(passwordEdit.getText());

        if (!AppHelper.isEmptyString(username)) {
            app.media.SureVideoSettings.getInstance().setServerUsername(username);
        }

        if (!AppHelper.isEmptyString(password)) {
            app.media.SureVideoSettings.getInstance().setServerPassword(CryptoBase.encrypt(password));
        }


        // Auth type 1 needs the Auth button plus both fields filled, and the no-auth button gives
        // type 0. Auth with a missing field stores no type, reopens the dialog with what was
        // typed, and posts the warning so the toast follows the current click handling. Example:
        // Auth with the username filled and the password empty reopens the dialog and warns about
        // the password.
        if (group.getCheckedRadioButtonId() == R.id.rd_btn_Auth && !AppHelper.isEmptyString(password) && !AppHelper.isEmptyString(username)) {
            // Auth Type 1
            app.media.SureVideoSettings.getInstance().setServerAuthType(1);
        } else if (group.getCheckedRadioButtonId() == R.id.rd_btn_noAuth) {
            // Auth Type 0
            app.media.SureVideoSettings.getInstance().setServerAuthType(0);
        }else if(group.getCheckedRadioButtonId() == R.id.rd_btn_Auth) {
            showServerSetupDialog(true,username,password);
            new Handler().post(() -> showCredentialWarning(username, password));
        }

        // These two run on every path, including the reopen case. The upload summary is shown as
        // enabled and service timeouts are reset even before a valid type is stored.
        updateServerSummary(true);
        PlaybackHelper.resetServiceTimeouts();

    }


    /**
     * Both fields share one enabled state. Enabling refills them from storage, and disabling
     * blanks them.
     */
    private void setCredentialFieldsEnabled(EditText passwordEdit,EditText usernameEdit,boolean enabled) {
        passwordEdit.setEnabled(enabled);
        usernameEdit.setEnabled(enabled);
        fillCredentials(enabled, usernameEdit, passwordEdit);
    }

    /**
     * When disabled, both fields are set to the empty string. When enabled, the stored password is
     * decrypted with CryptoBase before display.
     */
    private void fillCredentials(boolean enabled,EditText usernameEdit,EditText passwordEdit) {
        String username = "";
        String password = "";
        if (enabled) {
            username = app.media.SureVideoSettings.getInstance().getServerUsername();
            password = CryptoBase.decrypt(app.media.SureVideoSettings.getInstance().getServerPassword());
        }

        usernameEdit.setText(username);
        passwordEdit.setText(password);
    }

    /**
     * isAuth is true only when saveServerCredentials reopens the dialog with the values just
     * typed; those values are then shown instead of stored ones. Otherwise a stored auth type 0
     * opens with no-auth checked and empty, disabled fields, and any other type opens with Auth
     * checked and the stored credentials.
     */
    private void showServerSetupDialog(boolean isAuth,String username,String password) {
        int serverAuthType = app.media.SureVideoSettings.getInstance().getServerAuthType();
        boolean forceDisableCredentials = serverAuthType == 0;
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        int dialogViewId = R.layout.server_setup_upload;

        View dialogView = inflater.inflate(dialogViewId, null);

        EditText usernameEdit = dialogView.findViewById(R.id.ed_server_userName);
        TextInputEditText passwordEdit = dialogView.findViewById(R.id.ed_server_userPassword);

        if(isAuth){
            usernameEdit.setText(username);
            passwordEdit.setText(password);
        }else {
            setCredentialFieldsEnabled(passwordEdit, usernameEdit, !forceDisableCredentials);
            fillCredentials(!forceDisableCredentials, usernameEdit, passwordEdit);
        }

        RadioGroup authGroup = dialogView.findViewById(R.id.rd_ServerAuthType);
        authGroup.check(!isAuth && forceDisableCredentials ? R.id.rd_btn_noAuth : R.id.rd_btn_Auth);
        // The listener is attached after the initial check, so setting the starting button does
        // not run onAuthTypeChanged and refill the fields.
        authGroup.setOnCheckedChangeListener((group,checkedId) -> onAuthTypeChanged(passwordEdit, usernameEdit, group, checkedId));

        builder.setPositiveButton(R.string.ok, (dialog,which) -> saveServerCredentials(usernameEdit,passwordEdit,authGroup,dialog,which));

        builder.setNegativeButton(R.string.cancel, (android.content.DialogInterface.OnClickListener) (dialog,which) -> dismissDialog(dialog,which));
        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        // add the edit view
        builder.setView(dialogView);

        AlertDialog builderDialog = builder.create();

        builderDialog.show();

    }


    /**
     * Shows the separate image-scale entry only for media type 3, which mixes video and images;
     * for other types the fit-to-screen list alone covers scaling. The entry must belong to the
     * category with this key, or that category must be able to take it.
     */
    private void updateImageScalePreference() {
        PreferenceCategory  prefScreen = (PreferenceCategory) findPreference("surevideo_settings");

        if (app.media.SureVideoSettings.getInstance().getMediaType() != 3) {
            prefScreen.removePreference(imageScalePreference);
        } else {
            prefScreen.addPreference(imageScalePreference);
        }
    }

    /**
     * When enabled, the upload summary ends with the URL from getServerUrl, which is empty when no
     * URL can be built. When disabled, the running service's server, if there is one, is stopped
     * and authentication is locked. The last check runs in both cases: when isReadOnly returns
     * false, the upload summary is replaced by the trial message.
     */
    private void updateServerSummary(boolean isEnabled){
        if(isEnabled){
            serverAuthPreference.setSummary(getString(R.string.authentication_enabled_type));
            serverAuthPreference.setEnabled(true);

            String summarySB = getString(R.string.upload_server_enabled_summary) + getServerUrl();

            serverUploadPreference.setSummary(summarySB);

        }else {

            if (SureVideoService.instance != null) {
                SureVideoService.instance.stopServer();
            }
            serverAuthPreference.setEnabled(false);
            serverUploadPreference.setSummary(getString(R.string.tap_to_enable_upload_server));
            serverAuthPreference.setSummary(getString(R.string.authentication_disabled_type));
        }

        if (!app.media.SureVideoSettings.getInstance().isReadOnly()) {
            serverUploadPreference.setSummary(getString(R.string.trial_msg));
        }
    }


    /**
     * Accepts any object whose text is true or false, such as the Boolean from a listener or the
     * autoboxed literals passed by onActivityResult and onResume. The icon follows the value read
     * back from storage. The checkbox itself is not changed here.
     */
    private void updateRunAtStartup(Object newValue){
        app.media.SureVideoSettings.getInstance().setLaunchAtStartup(
                Boolean.parseBoolean(newValue.toString()));
        if (app.media.SureVideoSettings.getInstance().isLaunchAtStartup()) {
            runAtStartupPreference.setIcon(R.drawable.runatstartupon);
        } else {
            runAtStartupPreference.setIcon(R.drawable.runatstartupoff);
        }

    }

    /**
     * Creates the dialogs shown by id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per id, and the Activity then caches the dialog until
        // removeDialog is called. Id 15 builds a password dialog through PlaybackHelper, 25 the
        // image-timeout dialog and 31 the Wi-Fi dialog; other ids go to the superclass.
        Dialog dialogWithPasswordField = null;
        switch (id) {
            case 15:
                dialogWithPasswordField = PlaybackHelper.createPasswordDialog(this);
                break;
            case 25:
                final Dialog alertBox = createIdleTimeoutDialog();
                // The timeout dialog closes only through its own buttons: OK with a valid value,
                // or Cancel.
                alertBox.setCancelable(false);
                final RadioGroup unitGroup = (RadioGroup) alertBox.findViewById(R.id.unitSelector);
                final EditText timeoutEdit = (EditText) alertBox.findViewById(R.id.idleTimeoutValue);
                // If the layout lacks either view, the dialog is still returned, just without the
                // show listener that prefills it.
                if (unitGroup != null && timeoutEdit != null) {
                    alertBox.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Dialog 25 is cached, so this show listener refills it each time it
                            // appears. A timeout that is a whole number of minutes is shown in
                            // minutes and anything else in seconds: 120 shows 2 minutes, 90 shows
                            // 90 seconds, and 30 shows 30 seconds.
                            int timeout = app.media.SureVideoSettings.getInstance().getImageTimeout();
                            if (timeout % 60 == 0 && timeout >= 60) {
                                unitGroup.check(R.id.radio_minutes);
                                timeoutEdit.setText(String.valueOf(timeout / 60));
                            } else {
                                unitGroup.check(R.id.radio_seconds);
                                timeoutEdit.setText(String.valueOf(timeout));
                            }
                        }
                    });
                }

                dialogWithPasswordField = alertBox;
                break;
            case 31:
                dialogWithPasswordField = createWifiDialog();
                break;
            default:
                return super.onCreateDialog(id);
        }
        return dialogWithPasswordField;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the overlay-permission screen opened by the run-at-startup
        // listener. The result code is ignored; only whether the permission is now granted
        // matters. If it is granted, the option is stored as on, and the checkbox is set by
        // onResume, which runs next and reads the stored flag.
        if (requestCode == overlayRequestCode) {
            //Check again to update the SureVideoSettings option in case of the permission got failed
            if (PermissionUtils.canDrawOverlays(this)) {
                updateRunAtStartup(true);
            } else {
                // Without the permission, the box, the stored flag and the icon are all turned off
                // together.
                runAtStartupPreference.setChecked(false);
                app.media.SureVideoSettings.getInstance().setLaunchAtStartup(false);
                runAtStartupPreference.setIcon(R.drawable.runatstartupoff);
            }
        }
    }

    /*
     * Refreshes the preference states whenever the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Scrolls to a preference key carried by the launching intent, if AppHelper finds one.
        AppHelper.scrollToPreferenceKey(getListView(), preferenceScreen, getIntent());
        // These refresh states that other screens may have changed. Run at startup uses
        // isLaunchAtStartup here, whereas onCreate uses isLaunchAtStartupFor(this).
        volumeButtonPreference.setChecked(app.media.SureVideoSettings.getInstance().isDisableVolumeButton());
        runAtStartupPreference.setChecked(app.media.SureVideoSettings.getInstance().isLaunchAtStartup());

        if (app.media.SureVideoSettings.getInstance().isDisableVolumeButton()) {
            volumeButtonPreference.setIcon(R.drawable.volume);
        } else {
            volumeButtonPreference.setIcon(R.drawable.volume_disabled);
        }

        // Any control type other than 0 shows the controls icon, unlike onCreate, where values
        // outside 0 to 2 kept the XML icon.
        if (app.media.SureVideoSettings.getInstance().getControlType() != 0) {
            controlTypePreference.setIcon(R.drawable.controls);
        } else {
            controlTypePreference.setIcon(R.drawable.controls_disabled);
        }

        if (app.media.SureVideoSettings.getInstance().isLaunchAtStartup()) {
            runAtStartupPreference.setIcon(R.drawable.runatstartupon);
        } else {
            runAtStartupPreference.setIcon(R.drawable.runatstartupoff);
        }

        // Timeout settings are unavailable while the screen saver is enabled
        if (app.media.SureVideoSettings.getInstance().isScreenSaverEnabled() && PermissionUtils.canWriteSettings(this)) {
            timeoutPreference.setEnabled(false);
            timeoutPreference.setSummary(R.string.screensaver_enabled);

        } else {
            timeoutPreference.setEnabled(true);
            timeoutPreference.setSummary(R.string.timeout_settings_info);
        }
        // Runs after the entries above are refreshed and reapplies the album-view, kiosk and
        // prevent-suspend locks on each resume.
        updatePreferenceStates();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Unchecking the run at startup checkbox if draw over other apps permission is removed by the user.
            if (!PermissionUtils.canDrawOverlays(this)) {
                runAtStartupPreference.setChecked(false);
                updateRunAtStartup(false);
            }
        }

        // The media list and the server summaries are rebuilt last, because album view and the
        // upload flag may have changed on other screens.
        updateMediaSummary();
        updateServerSummary(app.media.SureVideoSettings.getInstance().isEnableServerUpload());
    }

    /**
     * This method updates the enable/disable state of various
     * preferences based on previous choices.
     */
    public void updatePreferenceStates() {
        // In case of the app is alubm view mode is enabled
        // need to disable some of the fields
        if (app.media.SureVideoSettings.getInstance().isEnableAlbumView()) {
            // Album view disables a fixed set of entries and gives each the album-view notice as
            // its summary. Leaving album view re-enables them with their normal summaries. This
            // method needs onCreate to have assigned all these fields, because it dereferences
            // them without checks.
            rssPreference.setEnabled(false);
            rssPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);

            wifiNotificationPreference.setEnabled(false);
            wifiNotificationPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);

            customControlsPreference.setEnabled(false);
            customControlsPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);

            logoPreference.setEnabled(false);
            logoPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);

            overlayPreference.setEnabled(false);
            overlayPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);


            screenSaverPreference.setEnabled(false);
            screenSaverPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);

            swipeEnablePreference.setEnabled(false);
            swipeEnablePreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);
        } else {
            swipeEnablePreference.setEnabled(true);
            swipeEnablePreference.setSummary(com.zallaren.surevideo.R.string.enableSwipeInfo);

            rssPreference.setEnabled(true);
            rssPreference.setSummary(com.zallaren.surevideo.R.string.rss_settings_title);

            wifiNotificationPreference.setEnabled(true);
            // The Wi-Fi summary is rebuilt from the stored flags rather than set to a fixed text.
            updateWifiSummary();

            customControlsPreference.setEnabled(true);
            logoPreference.setEnabled(true);
            // Same logo summary rule as at the end of onCreate.
            if (LicenseManager.isKeyValidNow()) {
                logoPreference.setSummary(com.zallaren.surevideo.R.string.trial_msg);
            } else {
                logoPreference.setSummary(com.zallaren.surevideo.R.string.logoSettings);
            }

            overlayPreference.setEnabled(true);
            overlayPreference.setSummary(com.zallaren.surevideo.R.string.overlaySettingSummary);

            //If Kiosk mode enable disable SUspend/ Screensaver from user
            if (app.media.SureVideoSettings.getInstance().isKioskMode() || app.media.SureVideoSettings.getInstance().isPreventSuspend()) {
                // Outside album view, the screen saver is locked in kiosk mode or when
                // prevent-suspend is set. Kiosk mode decides the summary when both apply.
                screenSaverPreference.setEnabled(false);
                if (app.media.SureVideoSettings.getInstance().isKioskMode()) {
                    screenSaverPreference.setSummary(com.zallaren.surevideo.R.string.disableKioskMode);
                } else {
                    screenSaverPreference.setSummary(com.zallaren.surevideo.R.string.disablePreventSuspendMode);
                }
            } else {
                screenSaverPreference.setEnabled(true);
                screenSaverPreference.setSummary(com.zallaren.surevideo.R.string.screen_saver);
            }
        }
    }

    public void updateWifiSummary() {
        // Checks in order: album view, None, both Wi-Fi flags, Connected, then Disconnected.
        // Example: None stored together with Connected shows None. The last branch covers all
        // three flags unset and prompts the user to choose one.
        if (app.media.SureVideoSettings.getInstance().isEnableAlbumView()) {
            wifiNotificationPreference.setSummary(com.zallaren.surevideo.R.string.disableAlbumView);
        } else {
            // Various combinations of Set WiFi Notification
            if (app.media.SureVideoSettings.getInstance().isNoneOption()) {
                wifiNotificationPreference.setSummary("None");
            } else if (app.media.SureVideoSettings.getInstance().isConnected() && app.media.SureVideoSettings.getInstance().isDisConnected()) {
                wifiNotificationPreference.setSummary("Connected , Disconnected");
            } else if (app.media.SureVideoSettings.getInstance().isConnected()) {
                wifiNotificationPreference.setSummary("Connected ");
            } else if (app.media.SureVideoSettings.getInstance().isDisConnected()) {
                wifiNotificationPreference.setSummary("Disconnected ");
            } else if (!app.media.SureVideoSettings.getInstance().isNoneOption() && !app.media.SureVideoSettings.getInstance().isConnected() && !app.media.SureVideoSettings.getInstance().isDisConnected()) {
                // user need to set at-least one wifi option
                wifiNotificationPreference.setSummary("Set WiFi Notification ");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshes the scheduled-restart entry whenever the window regains focus, for example on
        // return from its own screen or from a system dialog. It shows Enabled only when the flag
        // is set and alarms may be scheduled. The null check covers focus changes when setup
        // stopped before the entry was assigned.
        if (hasFocus && scheduleRestartPreference != null) {

            if (app.media.SureVideoSettings.getInstance().isScheduledRestartApp() && PermissionUtils.canScheduleAlarms()) {
                scheduleRestartPreference.setSummary("Enabled");
                scheduleRestartPreference.setIcon(R.drawable.schedule_restartapp_on);
            } else {
                scheduleRestartPreference.setSummary("Disabled");
                scheduleRestartPreference.setIcon(R.drawable.schedule_restartapp_off);
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public  static  Handler getHandler(){
       // Returns the handler of the most recently created instance; that handler is bound to the
       // looper of the thread that constructed the activity. Before any onCreate, latestInstance
       // is null and this call throws NullPointerException.
       return latestInstance.handler;
    }
}
