package com.zallaren.WiFiCenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallaren.common.ui.Gears42EditText;
import com.zallaren.common.ui.PermissionsCheckerActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.BooleanCallback;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;
import settings.SystemUtils;
import app.wifi.AppSettings;
import app.wifi.ProxyConfig;
import app.wifi.WifiListAdapter;
import app.wifi.WifiNetworkItem;
import app.wifi.WifiProxyHelper;

import net.zennora.WifiConfigurator;

import res.ids.AnimIds;
import res.ids.ArrayIds;
import res.ids.ColorIds;
import res.ids.DrawableIds;
import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.StyleIds;
import res.ids.ViewIds;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Applications will allow user to scan for available networks and connect to any one of them.
 */
public class WiFiCenter extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static ArrayList scanResultsCache = new ArrayList();
	/**
	 * Network rows shown by the adapter, shared by every instance of the activity.
	 * redrawNetworkList refills it and then replaces it with the output of buildNetworkList, which
	 * adds header rows. The supplicant-state worker thread reads a copy taken under
	 * networkListLock.
	 */
	static List networkList = new ArrayList();
	/**
	 * Guards clearing, refilling and replacing networkList against the snapshot that the
	 * supplicant-state worker thread takes.
	 */
	private static final Object networkListLock = new Object();
	public static ArrayList savedNetworksCache = new ArrayList();

	/**
	 * When true, onCreate enables the switch and updateWifiState shows the enable-Wi-Fi alert
	 * whenever it finds the radio off.
	 */
	public static boolean promptEnableWifi = true;

	static Set seenNetworkKeys = new HashSet();

	/**
	 * Gate for list redraws. onPause clears it, onResume sets it, a row tap clears it, and
	 * onWindowFocusChanged overwrites it with the current focus state. While it is false,
	 * scheduleRedraw posts nothing and redrawNetworkList does nothing.
	 */
	private static boolean allowRefreshNetworkList = true;

	/**
	 * Dialog id passed to showDialog by updateWifiState and matched in onCreateDialog.
	 */
	final int initialState = 1;
	/**
	 * Built once in onCreate and reused by each registration in onResume, so it must exist before
	 * the first onResume.
	 */
	IntentFilter wifiIntentFilter;

	WifiListAdapter networkAdapter;
	RecyclerView networkRecycler;
	/**
	 * The activity's own view of whether the radio is on. The switch handler, the state broadcasts
	 * and updateWifiState set it. redrawNetworkList stops before publishing the list while it is
	 * false.
	 */
	boolean wifiEnabled = false;
	WifiManager wifiManager;

	SwitchCompat wifiSwitch;
	ImageView scanIcon;
	TextView emptyStateText;
	FloatingActionButton addNetworkFab;

	Animation scanAnimation;
	/**
	 * Set only from CONNECTIVITY_ACTION broadcasts for the WIFI network. It is combined with
	 * isConnectedTo to decide whether a row is the live connection.
	 */
	boolean wifiConnected = false;
	/**
	 * Start of the redraw throttle window in milliseconds, with -1 meaning no window is open.
	 * Setting it to -1, as the scan button and the switch do, makes the next scan or supplicant
	 * event redraw at once.
	 */
	long lastScanTime = -1L;

	/**
	 * Runs on the thread that creates the activity, which is the main thread. That is why worker
	 * threads reach the UI through it: message 0 rebuilds the list, and message 1000 syncs the
	 * switch with the radio state.
	 */
	private final Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					redrawNetworkList();
					break;
				case 1000:
					updateWifiState();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Used by toggleScan and onActivityResult to check whether the GPS provider is enabled before
	 * a scan is started.
	 */
	private LocationManager locationManager;
	Toolbar toolbar;

	/**
	 * Reads the PREVENT_SUSPEND extra, which defaults to false. Any exception while reading the
	 * intent also gives false, so the screen is then not kept on.
	 */
	private boolean shouldPreventSuspend() {
		try {
			return getIntent()
					.getBooleanExtra("PREVENT_SUSPEND", false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the RUN_ABOVE_LOCK_SCREEN extra. A missing extra or an exception gives false, and
	 * onCreate then adds no show-when-locked flag.
	 */
	private boolean shouldRunAboveLockScreen() {
		try {
			return getIntent().getBooleanExtra("RUN_ABOVE_LOCK_SCREEN",
					false);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Set to true after a correct PIN, just before WifiSettings is started. This class only sets
	 * it and never clears it.
	 */
	public static boolean adminUnlocked = false;

	/**
	 * Shows a dialog that cannot be cancelled and asks for the admin PIN. The entered text is
	 * hashed with sha512Hex and compared, ignoring case, with the password stored in AppSettings.
	 * A match opens WifiSettings; a mismatch shows a toast. Any error while the dialog is being
	 * built is logged and nothing is shown.
	 */
	private void showAdminUnlockDialog() {
		try {
			final Dialog enterPinDialog = new Dialog(this);
			enterPinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			enterPinDialog.setContentView(LayoutIds.adminUnlockLayout);
			enterPinDialog.setCancelable(false);
			final Gears42EditText pinField = (Gears42EditText) enterPinDialog.findViewById(ViewIds.adminPinField);
			TextView pinInfoView = (TextView) enterPinDialog.findViewById(ViewIds.adminPinHint);
			// The hint is only shown while the default PIN is still in use
			if (AppSettings.getDefaultInstance().getPassword()
					.equalsIgnoreCase(AppHelper.sha512Hex("0000"))) {
				pinInfoView.setVisibility(View.VISIBLE);
			} else {
				pinInfoView.setVisibility(View.INVISIBLE);
			}

			Button okButton = (Button) enterPinDialog
					.findViewById(ViewIds.adminOkButton);
			Button cancelButton = (Button) enterPinDialog
					.findViewById(ViewIds.cancelButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Only the hashes are compared, and equalsIgnoreCase accepts hex digits in
						// either case from either side.
						String enteredPin = AppHelper
								.sha512Hex(pinField.getText().toString());
						if (AppSettings.getDefaultInstance().getPassword()
								.equalsIgnoreCase(enteredPin)) {
							adminUnlocked = true;
							startActivity(new Intent(WiFiCenter.this, WifiSettings.class));
						} else {
							Toast.makeText(getApplicationContext(),
									StringIds.wrongPasswordMsg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						Logger2.logError(e);
					}
					// The dialog closes after either outcome, so a wrong PIN means tapping the
					// unlock button again.
					enterPinDialog.dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					enterPinDialog.dismiss();
				}
			});
			enterPinDialog.show();
			// Keeps the keyboard up as soon as the dialog appears, so the PIN can be typed without
			// tapping the field first.
			enterPinDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Sorts the connected network first. It compares the text "true"/"false" of b's state against
	 * a's state. Example: a connected, b not gives "false".compareTo("true"), which is negative,
	 * so a goes first. Two rows with the same state compare equal and keep their order, because
	 * Collections.sort is stable. Each comparison queries WifiManager again.
	 */
	private int compareNetworks(WifiNetworkItem a, WifiNetworkItem b) {
		return String.valueOf(isConnectedTo(b.getSsid(), wifiManager))
				.compareTo(String.valueOf(isConnectedTo(a.getSsid(), wifiManager)));
	}

	/**
	 * Two passes over networkList. The first pass sets each row's selected flag and resets its
	 * type to 0. The second pass drops rows with an empty SSID and splits the rest into two
	 * groups, each placed after a header row. Example, with Wi-Fi connected: A (connected, id 3,
	 * level 4), B (id 5, level 0) and C (id -1, OPEN, level 2) become [header 1, A, C, header 2,
	 * B]. Any exception returns what has been built so far.
	 */
	private List buildNetworkList() {
		List networks = new ArrayList();
		try {
			for (int i = 0; i < networkList.size(); i++) {
				// A row counts as not connected when Wi-Fi is down, even if isConnectedTo matches.
				// A row with id -1 and a security label outside the four listed keeps whatever
				// selected flag it already had.
				if (!isConnectedTo(((WifiNetworkItem) networkList.get(i)).getSsid(), wifiManager) || !wifiConnected) {
					if (((WifiNetworkItem) networkList.get(i)).getNetworkId() != -1) {
						((WifiNetworkItem) networkList.get(i)).setSelected(true);
					} else if ((((WifiNetworkItem) networkList.get(i)).getSecurityLabel().equals("OPEN"))
							|| (((WifiNetworkItem) networkList.get(i)).getSecurityLabel().equals("WEP"))
							|| (((WifiNetworkItem) networkList.get(i)).getSecurityLabel().equals("WPA"))
							|| (((WifiNetworkItem) networkList.get(i)).getSecurityLabel().equals("802.1x EAP"))) {
						((WifiNetworkItem) networkList.get(i)).setSelected(false);
					}
				} else {
					((WifiNetworkItem) networkList.get(i)).setSelected(false);
				}

				((WifiNetworkItem) networkList.get(i)).setNetworkType(0);
			}

			// temp collects rows in range or not saved; savednetwork collects saved rows whose
			// signal level is 0, which go under the second header.
			List temp = new ArrayList();
			List savednetwork = new ArrayList();

			for (int i = 0; i < networkList.size(); i++) {
				if (!AppHelper.isEmptyString(((WifiNetworkItem) networkList.get(i)).getSsid())) {
					if ((((WifiNetworkItem) networkList.get(i)).isSelected()) && (((WifiNetworkItem) networkList.get(i)).getSignalLevel() == 0)) {
						savednetwork.add((WifiNetworkItem) networkList.get(i));
					} else {
						temp.add((WifiNetworkItem) networkList.get(i));
					}
				}
			}
			// Header entries: type 1 precedes networks in range, type 2 precedes saved ones out of range
			if (!temp.isEmpty()) {
				// Header rows are bare items that only carry a type: 1 before the in-range group,
				// 2 before the saved-out-of-range group. No header is added for an empty group.
				WifiNetworkItem networkItem = new WifiNetworkItem();

				networkItem.setNetworkType(1);

				networks.add(0, networkItem);
				networks.addAll(temp);
			}

			if (!savednetwork.isEmpty()) {
				WifiNetworkItem networkItem2 = new WifiNetworkItem();

				networkItem2.setNetworkType(2);

				networks.add(networkItem2);
				networks.addAll(savednetwork);
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
		return networks;
	}

	/**
	 * setChecked calls onCheckedChanged when the state actually changes. Before Android 10 that
	 * lands in the branches for changes not made by the user, because isPressed is false. From
	 * Android 10 on, it opens the settings panel only if the new value differs from the radio
	 * state.
	 */
	private void setWifiSwitch(boolean isOn) {
		wifiSwitch.setChecked(isOn);
	}
	/**
	 * Counts row taps since the details dialog last closed. onRowClick opens a dialog only on the
	 * first tap, and dismissConnectDialog resets the count, so quick double taps do not stack
	 * dialogs.
	 */
	int scanTapCount = 0;

	/**
	 * Builds the add-hidden-network dialog, at most one at a time: dialogOpen is set here and
	 * cleared by the dismiss listener. The security spinner decides which fields are visible, and
	 * the save button checks the input before saveCredentialsAndConnect builds and saves the
	 * configuration. Any error while building is logged.
	 */
	public void addHiddenNetwork(View v) {
		try {
			if (!dialogOpen) {

				dialogOpen = true;
				final Dialog hiddendialog = new Dialog(this);
				hiddendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				hiddendialog.setContentView(LayoutIds.addHiddenNetworkLayout);
				hiddendialog.setCancelable(false);
				hiddendialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				hiddendialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialogOpen = false;
					}
				});
				hiddendialog.setCancelable(false);

				dialogTitleLabel = (TextView) hiddendialog.findViewById(ViewIds.ssidText);
				hiddenIdentityLabel = (TextView) hiddendialog.findViewById(ViewIds.identityLabel);
				hiddenAnonymousLabel = (TextView) hiddendialog.findViewById(ViewIds.anonymousIdentityLabel);

				ssidField = (Gears42EditText) hiddendialog.findViewById(ViewIds.ssidField);
				identityField = (Gears42EditText) hiddendialog.findViewById(ViewIds.identityField);
				anonymousIdentityField = (Gears42EditText) hiddendialog.findViewById(ViewIds.anonymousIdentityField);
				hiddenSecurityLabel = (TextView) hiddendialog.findViewById(ViewIds.securityText);
				dialogPasswordField = (Gears42EditText) hiddendialog.findViewById(ViewIds.hiddenPasswordField);
				passwordLabel = (TextView) hiddendialog.findViewById(ViewIds.passwordLabel);
				dialogSecuritySpinner = (Spinner) hiddendialog.findViewById(ViewIds.securitySpinner);

				hiddenEapLabel = (TextView) hiddendialog.findViewById(ViewIds.eapMethodLabel);
				dialogEapSpinner = (Spinner) hiddendialog.findViewById(ViewIds.eapMethodSpinner);
				hiddenPasswordToggle = (ImageView) hiddendialog.findViewById(ViewIds.hiddenPasswordToggle);

				dialogPhase2Spinner = (Spinner) hiddendialog.findViewById(ViewIds.phase2Spinner);
				eapMethodLabel = (TextView) hiddendialog.findViewById(ViewIds.phase2Label);
				caCertField = (Gears42EditText) hiddendialog.findViewById(ViewIds.caCertField);
				hiddenCaCertLabel = (TextView) hiddendialog.findViewById(ViewIds.caCertLabel);
				clientCertField = (Gears42EditText) hiddendialog.findViewById(ViewIds.clientCertField);

				hiddenClientCertLabel = (TextView) hiddendialog.findViewById(ViewIds.clientCertLabel);
				dialogCertSpinner = (Spinner) hiddendialog.findViewById(ViewIds.simSpinner);
				hiddenSimLabel = (TextView) hiddendialog.findViewById(ViewIds.simLabel);
				hiddenConnectButton = (Button) hiddendialog.findViewById(ViewIds.saveHiddenNetworkButton);
				hiddenCancelButton = (Button) hiddendialog.findViewById(ViewIds.cancelHiddenNetworkButton);

				// Everything starts hidden, including the password trio. The security spinner
				// listener then shows the fields for whichever type is selected.
				hideAllDialogFields();
				dialogPasswordField.setVisibility(View.GONE);
				hiddenPasswordToggle.setVisibility(View.GONE);
				passwordLabel.setVisibility(View.GONE);

				ArrayAdapter<CharSequence> hiddenSecAdapter = ArrayAdapter.createFromResource(this, ArrayIds.hiddenSecurityTypes,
						android.R.layout.simple_spinner_item);
				hiddenSecAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dialogSecuritySpinner.setAdapter(hiddenSecAdapter);

				// The adapter field names are shifted from the spinners they feed.
				// dialogSecurityAdapter (security types) fills the EAP method spinner,
				// dialogEapAdapter (EAP methods) fills the phase-2 spinner, and
				// dialogPhase2Adapter (phase-2 methods) fills the SIM spinner.
				dialogSecurityAdapter = ArrayAdapter.createFromResource(this, ArrayIds.securityTypes,
						android.R.layout.simple_spinner_item);
				dialogSecurityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dialogEapSpinner.setAdapter(dialogSecurityAdapter);

				dialogEapAdapter = ArrayAdapter.createFromResource(this, ArrayIds.eapMethods,
						android.R.layout.simple_spinner_item);
				dialogEapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dialogPhase2Spinner.setAdapter(dialogEapAdapter);

				dialogPhase2Adapter = ArrayAdapter.createFromResource(this, ArrayIds.phase2Methods,
						android.R.layout.simple_spinner_item);
				dialogPhase2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dialogCertSpinner.setAdapter(dialogPhase2Adapter);

				dialogSecuritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						// Matches the visible item text, ignoring case, so the security array
						// strings must read "wep", "wpa/wpa2 psk" or "802.1x EAP" for these
						// branches to fire. For EAP only the method label and spinner are made
						// visible here; the EAP spinner listener shows the rest.
						if ((dialogSecuritySpinner.getSelectedItem().toString()).equalsIgnoreCase("wep")
								|| (dialogSecuritySpinner.getSelectedItem().toString()).equalsIgnoreCase("wpa/wpa2 psk")) {
							hideAllDialogFields();
							dialogPasswordField.setVisibility(View.VISIBLE);
							hiddenPasswordToggle.setVisibility(View.VISIBLE);
							passwordLabel.setVisibility(View.VISIBLE);
						} else if ((dialogSecuritySpinner.getSelectedItem().toString()).equalsIgnoreCase("802.1x EAP")) {
							hiddenEapLabel.setVisibility(View.VISIBLE);
							dialogEapSpinner.setVisibility(View.VISIBLE);
						} else {
							dialogPasswordField.setVisibility(View.GONE);
							hiddenPasswordToggle.setVisibility(View.GONE);
							passwordLabel.setVisibility(View.GONE);
							dialogPasswordField.setText("");
							hideAllDialogFields();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

				dialogEapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						// The spinner position is stored as is and later selects the case in
						// applyEap8021x (0 PEAP, 1 TLS, 2 TTLS, 3 PWD, 4 and 5 passed through).
						// The order of the array shown in this spinner must match that switch.
						eapMethodIndex = i;
						// PEAP and TTLS need a phase-2 method, a CA certificate, identities and a
						// password. TLS swaps the password for a client certificate, PWD needs
						// only an identity and a password, and SIM/AKA need only the SIM selector.
						if ((dialogEapSpinner.getSelectedItem().toString()).equalsIgnoreCase("peap") || (dialogEapSpinner.getSelectedItem().toString()).equalsIgnoreCase("ttls")) {
							hideAllDialogFields();
							hiddenEapLabel.setVisibility(View.VISIBLE);
							dialogEapSpinner.setVisibility(View.VISIBLE);
							eapMethodLabel.setVisibility(View.VISIBLE);
							dialogPhase2Spinner.setVisibility(View.VISIBLE);
							hiddenCaCertLabel.setVisibility(View.VISIBLE);
							caCertField.setVisibility(View.VISIBLE);
							hiddenIdentityLabel.setVisibility(View.VISIBLE);
							identityField.setVisibility(View.VISIBLE);
							hiddenAnonymousLabel.setVisibility(View.VISIBLE);
							anonymousIdentityField.setVisibility(View.VISIBLE);
							dialogPasswordField.setVisibility(View.VISIBLE);
							hiddenPasswordToggle.setVisibility(View.VISIBLE);
							passwordLabel.setVisibility(View.VISIBLE);
						} else if ((dialogEapSpinner.getSelectedItem().toString()).equalsIgnoreCase("tls")) {
							hideAllDialogFields();
							hiddenEapLabel.setVisibility(View.VISIBLE);
							dialogEapSpinner.setVisibility(View.VISIBLE);
							hiddenCaCertLabel.setVisibility(View.VISIBLE);
							caCertField.setVisibility(View.VISIBLE);
							hiddenClientCertLabel.setVisibility(View.VISIBLE);
							clientCertField.setVisibility(View.VISIBLE);
							hiddenIdentityLabel.setVisibility(View.VISIBLE);
							identityField.setVisibility(View.VISIBLE);
						} else if ((dialogEapSpinner.getSelectedItem().toString()).equalsIgnoreCase("pwd")) {
							hideAllDialogFields();
							hiddenEapLabel.setVisibility(View.VISIBLE);
							dialogEapSpinner.setVisibility(View.VISIBLE);
							hiddenIdentityLabel.setVisibility(View.VISIBLE);
							identityField.setVisibility(View.VISIBLE);
							dialogPasswordField.setVisibility(View.VISIBLE);
							hiddenPasswordToggle.setVisibility(View.VISIBLE);
							passwordLabel.setVisibility(View.VISIBLE);
						} else if ((dialogEapSpinner.getSelectedItem().toString()).equalsIgnoreCase("sim") || (dialogEapSpinner.getSelectedItem().toString()).equalsIgnoreCase("aka")) {
							hideAllDialogFields();
							hiddenEapLabel.setVisibility(View.VISIBLE);
							dialogEapSpinner.setVisibility(View.VISIBLE);
							hiddenSimLabel.setVisibility(View.VISIBLE);
							dialogCertSpinner.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

				dialogPhase2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						// Passed straight to setPhase2Method, so the order of the phase-2 array
						// must follow the numbering of the WifiEnterpriseConfig.Phase2 constants.
						phase2MethodIndex = i;
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

				hiddenConnectButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in this order: the trimmed SSID must not be empty, then a
						// visible password must not be blank, then a visible password must have at
						// least 8 trimmed characters. That minimum applies to every visible
						// password, WEP and EAP included. A hidden password field, as with TLS or
						// SIM, skips both password checks.
						connectingSsid = ssidField.getText().toString().trim();
						selectedSecurity = dialogSecuritySpinner.getSelectedItem().toString();
						if (!connectingSsid.isEmpty()) {
							if (selectedSecurity.equalsIgnoreCase("None")) {
								if (!selectedSecurity.equalsIgnoreCase("None")) {
									return;
								}
								// saveCredentialsAndConnect does not read the fields when the type
								// is "open", and createAndConnect matches this value against
								// "OPEN" ignoring case.
								selectedSecurity = "open";
								saveCredentialsAndConnect();
								hiddendialog.dismiss();
							} else if ((dialogPasswordField.getVisibility() != View.VISIBLE) || (!AppHelper.isBlankString(dialogPasswordField.getText().toString()))) {
								if ((dialogPasswordField.getVisibility() != View.VISIBLE) || (dialogPasswordField.getText().toString().trim().length() >= 8)) {
									if (selectedSecurity.equalsIgnoreCase("wep")) {
										selectedSecurity = "WEP";
									} else if (selectedSecurity.equalsIgnoreCase("802.1x EAP")) {
										selectedSecurity = "802.1x EAP";
									} else {
										// Every other label, WPA/WPA2 PSK included, becomes "WPA".
										// That is the exact string createAndConnect compares with
										// equals before calling applyWpa.
										selectedSecurity = "WPA";
									}
									saveCredentialsAndConnect();
									hiddendialog.dismiss();
								} else {
									Toast.makeText(WiFiCenter.this, StringIds.passwordTooShort, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(WiFiCenter.this, StringIds.passwordRequired, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(WiFiCenter.this, StringIds.ssidRequired, Toast.LENGTH_SHORT).show();
						}
					}
				});

				hiddenPasswordToggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int cursorPos = dialogPasswordField.getText().length();
						// The view tag tracks the toggle state as "lock" (masked) or "open"
						// (shown). This code only reads the tag and never sets a first value, so
						// the layout must supply "lock" or "open". After the input type changes,
						// the cursor is put back at the end of the text.
						if (hiddenPasswordToggle.getTag().equals("lock")) {
							dialogPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
							dialogPasswordField.setSelection(cursorPos);
							hiddenPasswordToggle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.visibilityOn));
							hiddenPasswordToggle.setTag("open");
						} else if (hiddenPasswordToggle.getTag().equals("open")) {
							dialogPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
							dialogPasswordField.setSelection(cursorPos);
							hiddenPasswordToggle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.visibilityOff));
							hiddenPasswordToggle.setTag("lock");
						}
					}
				});

				hiddenCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hiddendialog.dismiss();
					}
				});

				hiddendialog.show();
				hiddendialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Title label of the hidden-network dialog, bound each time that dialog is built.
	 */
	TextView dialogTitleLabel;
	/**
	 * The row details dialog currently open. dismissConnectDialog closes it; it is null until the
	 * first row tap.
	 */
	Dialog dialog;
	/**
	 * True while the hidden-network dialog is open. The dialog's dismiss listener clears it, so a
	 * second tap on the add button does nothing while the first dialog is showing.
	 */
	Boolean dialogOpen = Boolean.FALSE;

	/**
	 * True only when the named network is the current one and its detailed state is CONNECTED or
	 * OBTAINING_IPADDR. getSSID returns the name wrapped in double quotes, which are removed
	 * before comparing. Example: "\"Office\"" becomes Office and matches ssid Office. A null ssid,
	 * a missing connection info or any exception gives false.
	 */
	public static boolean isConnectedTo(String ssid, WifiManager wifiManager) {
		try {
			boolean flag = false;
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			String activeSsid = "";
			if (connectionInfo != null) {
				activeSsid = connectionInfo.getSSID();
			}

			String activeSsid_2 = activeSsid;

			if (activeSsid != null) {
				activeSsid_2 = activeSsid.replace("\"", "");
			}

			if (ssid != null && ssid.equals(activeSsid_2) && connectionInfo != null) {
				NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
				if (detailState == NetworkInfo.DetailedState.CONNECTED || detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
					flag = true;
				}
			}
			return flag;
		} catch (Exception e) {
			Logger2.logError(e);
			return false;
		}
	}

	TextView bssidLabel;
	TextView hiddenSecurityLabel;
	TextView hiddenIdentityLabel;
	TextView hiddenAnonymousLabel;
	TextView hiddenEapLabel;
	TextView securityTypeLabel;
	TextView statusLabel;
	TextView gatewayInfoLabel;
	TextView ipInfoLabel;
	TextView detailsLabel;
	TextView signalLabel;
	TextView titleLabel;
	TextView passwordLabel;
	TextView eapMethodLabel;
	TextView hiddenCaCertLabel;
	TextView hiddenClientCertLabel;
	TextView hiddenSimLabel;
	ArrayAdapter securityAdapter;
	ArrayAdapter eapMethodAdapter;
	ArrayAdapter phase2Adapter;
	Button cancelButton;
	Button connectButton;
	CheckBox proxyCheck;
	/**
	 * Row chosen by the last onRowClick. The details dialog listeners read its SSID, security
	 * label and network id. If the tapped id falls outside the list, it keeps the row chosen
	 * before.
	 */
	WifiNetworkItem selectedNetwork;
	String unusedValue = "";
	Button disconnectButton;
	Gears42EditText gatewayField;
	Gears42EditText dns1Field;
	TextView ipLabel;
	TextView dns2Label;
	Gears42EditText dns2Field;
	TextView prefixLabel;
	CheckBox advancedCheck;
	Gears42EditText prefixLengthField;
	LinearLayout proxyLayout;
	ImageView passwordIcon;
	Spinner eapSpinner;
	ImageView passwordToggle;
	Spinner phase2Spinner;
	Gears42EditText eapIdentityField;
	Gears42EditText eapAnonymousField;
	Gears42EditText eapCaCertField;
	Gears42EditText eapClientCertField;
	Gears42EditText dialogPasswordField;
	Gears42EditText ssidField;
	Gears42EditText identityField;
	Gears42EditText anonymousIdentityField;
	Gears42EditText caCertField;
	Gears42EditText clientCertField;
	CheckBox staticIpCheck;
	TextView dns1Label;
	Spinner dialogSecuritySpinner;
	Spinner dialogEapSpinner;
	Spinner dialogPhase2Spinner;
	Spinner dialogCertSpinner;
	ArrayAdapter dialogSecurityAdapter;
	ArrayAdapter dialogEapAdapter;
	ArrayAdapter dialogPhase2Adapter;
	ImageView hiddenPasswordToggle;
	Button hiddenConnectButton;
	Button hiddenCancelButton;

	Gears42EditText ipAddressField;
	Spinner securitySpinner;
	ImageView hiddenNetworkIcon;
	/**
	 * True when the tapped row is the current connection or has a network id. The connect button
	 * then enables the existing configuration instead of creating a new one.
	 */
	boolean isSavedNetwork = false;
	Spinner ipModeSpinner;
	Gears42EditText proxyHostField;
	Gears42EditText proxyPortField;
	Button proxySaveButton;
	Gears42EditText proxyBypassField;
	/**
	 * Network id used by the connect, forget and proxy actions of the details dialog. It is -1 for
	 * a network that has no configuration yet.
	 */
	int selectedNetworkId = -1;
	/**
	 * Security label that decides which apply* helper runs. The expected values are "WPA", "WEP",
	 * "802.1x EAP" and "OPEN"/"open".
	 */
	String selectedSecurity = "";
	/**
	 * Configuration built by createAndConnect or createNewConnection, replaced on each attempt.
	 */
	WifiConfiguration pendingConfig;
	Button forgetButton;

	/* true when the IP mode spinner is set to DHCP */
	boolean useDhcp = false;

	/**
	 * Holds "open"; no method in this class reads it.
	 */
	private String openSecurityType = "open";
	private String wpaSecurityType = "wpa";

	/**
	 * Set when a location permission prompt is about to pause the activity. onPause then keeps the
	 * receiver registered, and the following onResume clears the flag instead of registering the
	 * receiver again. Example: resume registers, scan tap without permission sets the flag, the
	 * prompt pauses the activity (no unregister), return resumes it (flag cleared, no second
	 * register). onDestroy unregisters if the flag is still set.
	 */
	private boolean keepReceiverRegistered = false;

	@Override
	public void onClick(View v) {
		// Resetting lastScanTime makes the next scan result redraw the list at once. The scan
		// itself goes through requestLocationPermission, which ends in toggleScan.
		if (v.getId() == ViewIds.scanButton) {
			lastScanTime = -1;
			Log.d("WiFiDemo", "onClick() wifi.startScan()");
			if (!PermissionUtils2.hasAllPermissions(this,
					new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION })) {
				keepReceiverRegistered = true;
			}
			requestLocationPermission();
		} else if (v.getId() == ViewIds.adminUnlockButton) {
			showAdminUnlockDialog();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView.getId() == wifiSwitch.getId()) {
			// From Android 10 apps cannot switch the radio themselves, so the system Wi-Fi panel
			// opens instead, but only if the switch disagrees with the radio. That stops
			// setWifiSwitch echoes from reopening it. The panel result comes back in
			// onActivityResult, which syncs the switch again.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (wifiManager.isWifiEnabled() != isChecked) {
					startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), wifiSettingsRequestCode);
				}
			} else {
				// isPressed tells a user tap apart from a programmatic setChecked. The switch is
				// disabled while the radio call runs, which blocks a second toggle.
				if (buttonView.isPressed()) {
					wifiSwitch.setEnabled(false);
					if (wifiSwitch.isChecked()) {
						lastScanTime = -1;
						wifiEnabled = true;
						wifiManager.setWifiEnabled(true);

						// Without location permission the prompt will pause the activity, so the
						// receiver is kept registered to catch the state and scan broadcasts that
						// follow.
						if (!PermissionUtils2.hasAllPermissions(this,
								new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
										Manifest.permission.ACCESS_FINE_LOCATION})) {
							keepReceiverRegistered = true;
						}
						requestLocationPermission();
						scanIcon.setVisibility(View.VISIBLE);
					} else {
						wifiEnabled = false;
						scanIcon.clearAnimation();
						scanIcon.setVisibility(View.INVISIBLE);
						wifiManager.setWifiEnabled(false);
						emptyStateText.setVisibility(View.VISIBLE);
						networkRecycler.setVisibility(View.GONE);
					}
					wifiSwitch.setEnabled(true);
				} else if (wifiEnabled) {
					wifiManager.startScan();
					scanIcon.startAnimation(scanAnimation);
					emptyStateText.setVisibility(View.GONE);
					networkRecycler.setVisibility(View.VISIBLE);
				} else {
					scanIcon.clearAnimation();
					emptyStateText.setVisibility(View.VISIBLE);
					networkRecycler.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds the screen and the intent filter, then schedules updateWifiState one second later
	 * through message 1000. If the restriction check returns true, it returns right after
	 * super.onCreate, before any view is set up. Any other exception is logged, leaving the screen
	 * partly built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			super.setTheme(StyleIds.appTheme);
			if (WifiProxyHelper.closeActivityIfRestricted(this, false)) {
				Logger2.logInfo("hasAdminOpenedSettings Closing activity");
				return;
			}
			// The FULLSCREEN_MODE extra defaults to true. The title feature must be requested
			// before setContentView, which is why this comes first.
			if (isFullscreen()) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}

			setContentView(LayoutIds.mainLayout);
			AppHelper.applyInsetsToContent(this);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (shouldRunAboveLockScreen()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}

			if (shouldPreventSuspend()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			toolbar = (Toolbar) findViewById(ViewIds.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			scanIcon = (ImageView) findViewById(ViewIds.scanButton);
			scanIcon.setOnClickListener(this);

			hiddenNetworkIcon = (ImageView) findViewById(ViewIds.adminUnlockButton);
			hiddenNetworkIcon.setOnClickListener(this);

			wifiSwitch = (SwitchCompat) findViewById(ViewIds.wifiSwitch);
			// The switch can be used only while promptEnableWifi is true; otherwise it only shows
			// the radio state.
			wifiSwitch.setEnabled(promptEnableWifi);
			wifiSwitch.setOnCheckedChangeListener(this);

			scanAnimation = AnimationUtils.loadAnimation(this, AnimIds.scanRotation);
			// A repeat count of -1 is Animation.INFINITE, so the scan icon keeps spinning until
			// clearAnimation is called.
			scanAnimation.setRepeatCount(-1);

			addNetworkFab = (FloatingActionButton) findViewById(ViewIds.addNetworkFab);

			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			networkRecycler = (RecyclerView) findViewById(ViewIds.networkList);
			emptyStateText = (TextView) findViewById(ViewIds.emptyStateText);

			networkRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));
			// The adapter starts with the static networkList and a false connection flag.
			// redrawNetworkList later gives it each rebuilt list through setNetworks.
			networkAdapter = new WifiListAdapter(this, networkList, wifiConnected, wifiManager);
			networkRecycler.setAdapter(networkAdapter);

			// Filter-- what messages we get from the NetworkManager
			wifiIntentFilter = new IntentFilter();
			wifiIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			wifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

			wifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

			wifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

			// Removing first leaves at most one pending state check. The one-second delay lets the
			// layout settle before the switch and the enable prompt are updated.
			uiHandler.removeMessages(1000);
			uiHandler.sendEmptyMessageDelayed(1000, 1000);

		} catch (Exception e) {
			Logger2.logError(e);
		}
	}

	/**
	 * For initialState it builds the enable-Wi-Fi alert and shows it right here, then returns the
	 * superclass result. The activity therefore does not keep this alert as a managed dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == initialState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringIds.enableWifiPrompt)
					.setCancelable(false)
					.setPositiveButton(StringIds.enableButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int id) {
									// Checking the switch first runs onCheckedChanged as a change
									// not made by the user, before the radio is turned on and a
									// scan is started.
									setWifiSwitch(true);
									wifiManager.setWifiEnabled(true);
									wifiManager.startScan();
									scanIcon.startAnimation(scanAnimation);
									emptyStateText.setVisibility(View.GONE);
									networkRecycler.setVisibility(View.VISIBLE);
								}
							})
					.setNegativeButton(StringIds.notNowButton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface,
										int id) {
									// Declining leaves the radio untouched and shows the empty
									// state with the switch off.
									scanIcon.clearAnimation();
									scanIcon.setVisibility(View.INVISIBLE);
									emptyStateText.setVisibility(View.VISIBLE);
									networkRecycler.setVisibility(View.GONE);
									setWifiSwitch(false);
									dialogInterface.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// Only reached when onPause skipped unregistering because a permission prompt was pending;
		// otherwise onPause already unregistered the receiver.
		if (keepReceiverRegistered) {
			keepReceiverRegistered = false;
			unregisterReceiver(wifiReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow behaves like the back button.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops redraws and receiver callbacks while the screen is hidden, unless a permission
		// prompt caused this pause, in which case both stay active.
		if (!keepReceiverRegistered) {
			allowRefreshNetworkList = false;
			unregisterReceiver(wifiReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering only when the flag is clear avoids registering the same receiver twice after
		// a prompt-driven pause. The flag is cleared so that the next normal pause unregisters
		// again.
		if (!keepReceiverRegistered) {
			allowRefreshNetworkList = true;
			AppHelper.registerReceiverCompat(this, wifiReceiver, wifiIntentFilter, false);
		} else {
			keepReceiverRegistered = false;
		}
	}

	/**
	 * Opens the details dialog for a tapped row. The row view's id must equal the item's position
	 * in networkList. The first tap stops list redraws so the chosen item stays put, and later
	 * taps return until dismissConnectDialog resets scanTapCount. The dialog's buttons and fields
	 * set which actions apply for a connected, saved or new network.
	 */
	public void onRowClick(final View view) {
		try {
			Logger2.logInfo("Row item is clicked.");
			scanTapCount++;
			allowRefreshNetworkList = false;

			if (scanTapCount != 1) {
				return;
			}

			connectingSsid = "";
			isSavedNetwork = false;
			selectedNetworkId = -1;

			// Disables the tapped row's security text while its dialog is open.
			view.findViewById(ViewIds.securityText).setEnabled(false);

			String connectedSsid = "";
			if (wifiManager.getConnectionInfo() != null) {
				if (wifiManager.getConnectionInfo().getSSID() != null) {
					// replaceAll removes the quotes that getSSID adds, so the name can be compared
					// with the item SSID.
					connectedSsid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
				}
			}

			// Walks the list up to the index given by the view id. An id out of range leaves
			// selectedNetwork as it was before.
			if (view.getId() >= 0 && view.getId() < networkList.size()) {
				int i = 0;
				Iterator iterator = networkList.iterator();
				while (iterator.hasNext()) {
					WifiNetworkItem item = (WifiNetworkItem) iterator.next();
					if (item != null && view.getId() == i) {
						selectedNetwork = item;
						Logger2.logInfo("Selected Row item is:" + item.getSsid());
						break;
					}
					i++;
				}
			}

			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(LayoutIds.networkDetailsLayout);
			// Cannot be cancelled by tapping outside. Every button closes it through
			// dismissConnectDialog, which also resets the tap counter.
			dialog.setCancelable(false);
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			proxyLayout = (LinearLayout) dialog.findViewById(ViewIds.staticIpLayout);
			proxyCheck = (CheckBox) dialog.findViewById(ViewIds.proxyCheck);
			staticIpCheck = (CheckBox) dialog.findViewById(ViewIds.staticIpCheck);
			advancedCheck = (CheckBox) dialog.findViewById(ViewIds.advancedCheck);
			proxyHostField = (Gears42EditText) dialog.findViewById(ViewIds.proxyHostField);
			proxyPortField = (Gears42EditText) dialog.findViewById(ViewIds.proxyPortField);
			proxyBypassField = (Gears42EditText) dialog.findViewById(ViewIds.proxyBypassField);
			ipAddressField = (Gears42EditText) dialog.findViewById(ViewIds.ipAddressField);

			ipModeSpinner = (Spinner) dialog.findViewById(ViewIds.ipModeSpinner);
			ArrayAdapter<CharSequence> ipModeAdapter = ArrayAdapter.createFromResource(getApplicationContext(), ArrayIds.ipModes, android.R.layout.simple_spinner_item);

			ipModeSpinner = (Spinner) dialog.findViewById(ViewIds.ipModeSpinner);

			ipModeAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownLayout);
			ipModeSpinner.setAdapter(ipModeAdapter);
			gatewayField = (Gears42EditText) dialog.findViewById(ViewIds.gatewayField);
			prefixLabel = (TextView) dialog.findViewById(ViewIds.prefixLabel);
			dns1Label = (TextView) dialog.findViewById(ViewIds.dns1Label);
			dns2Label = (TextView) dialog.findViewById(ViewIds.dns2Label);
			ipLabel = (TextView) dialog.findViewById(ViewIds.ipLabel);
			gatewayLabel = (TextView) dialog.findViewById(ViewIds.gatewayLabel);

			prefixLengthField = (Gears42EditText) dialog.findViewById(ViewIds.prefixLengthField);
			dns1Field = (Gears42EditText) dialog.findViewById(ViewIds.dns1Field);
			dns2Field = (Gears42EditText) dialog.findViewById(ViewIds.dns2Field);
			passwordToggle = (ImageView) dialog.findViewById(ViewIds.passwordToggle);
			eapMethodLabelRow = (TextView) dialog.findViewById(ViewIds.eapMethodLabel);

			// Field names are shifted from the views they hold: securitySpinner is the EAP method
			// spinner, eapSpinner is the phase-2 spinner, and phase2Spinner is the SIM spinner.
			securitySpinner = (Spinner) dialog.findViewById(ViewIds.eapMethodSpinner);
			phase2Label = (TextView) dialog.findViewById(ViewIds.phase2Label);
			eapSpinner = (Spinner) dialog.findViewById(ViewIds.phase2Spinner);
			eapCaCertLabel = (TextView) dialog.findViewById(ViewIds.caCertLabel);
			eapCaCertField = (Gears42EditText) dialog.findViewById(ViewIds.caCertField);

			eapClientCertLabel = (TextView) dialog.findViewById(ViewIds.clientCertLabel);
			eapClientCertField = (Gears42EditText) dialog.findViewById(ViewIds.clientCertField);
			simLabel = (TextView) dialog.findViewById(ViewIds.simLabel);
			phase2Spinner = (Spinner) dialog.findViewById(ViewIds.simSpinner);
			eapIdentityLabel = (TextView) dialog.findViewById(ViewIds.identityLabel);
			eapIdentityField = (Gears42EditText) dialog.findViewById(ViewIds.identityField);

			eapAnonymousLabel = (TextView) dialog.findViewById(ViewIds.anonymousIdentityLabel);
			eapAnonymousField = (Gears42EditText) dialog.findViewById(ViewIds.anonymousIdentityField);
			connectPasswordLabel = (TextView) dialog.findViewById(ViewIds.passwordLabel);

			// Must run after the spinner fields above are bound, because it sets their adapters.
			setupEnterpriseSpinners();

			// Enterprise fields are visible only for networks labelled exactly "802.1x EAP".
			if (!"802.1x EAP".equals(selectedNetwork.getSecurityLabel())) {
				hideEnterpriseFields();
			}

			// Reads the stored proxy for the row's network id. The proxy fields are filled and
			// shown only when that proxy is enabled. A null result leaves the checkbox and fields
			// at their layout defaults.
			final ProxyConfig proxyConfig = WifiProxyHelper.getProxyConfig(this, selectedNetwork.getNetworkId());
			if (proxyConfig != null) {
				proxyCheck.setChecked(proxyConfig.enabled);
				if (proxyConfig.enabled) {
					proxyHostField.setText(proxyConfig.host);
					proxyPortField.setText("" + proxyConfig.port);
					proxyBypassField.setText(proxyConfig.exclusions);
				}
				proxyHostField.setVisibility(proxyConfig.enabled ? View.VISIBLE : View.GONE);
				proxyPortField.setVisibility(proxyConfig.enabled ? View.VISIBLE : View.GONE);
				proxyBypassField.setVisibility(proxyConfig.enabled ? View.VISIBLE : View.GONE);
			}

			passwordField = (Gears42EditText) dialog.findViewById(ViewIds.networkPasswordField);
			titleLabel = (TextView) dialog.findViewById(ViewIds.ssidText);
			statusLabel = (TextView) dialog.findViewById(ViewIds.statusText);
			securityTypeLabel = (TextView) dialog.findViewById(ViewIds.securityText);
			signalLabel = (TextView) dialog.findViewById(ViewIds.signalText);
			ipInfoLabel = (TextView) dialog.findViewById(ViewIds.ipInfoText);
			gatewayInfoLabel = (TextView) dialog.findViewById(ViewIds.gatewayInfoText);
			bssidLabel = (TextView) dialog.findViewById(ViewIds.bssidText);
			detailsLabel = (TextView) dialog.findViewById(ViewIds.detailsText);

			connectButton = (Button) dialog.findViewById(ViewIds.connectButton);
			disconnectButton = (Button) dialog.findViewById(ViewIds.disconnectButton);
			forgetButton = (Button) dialog.findViewById(ViewIds.forgetButton);
			cancelButton = (Button) dialog.findViewById(ViewIds.cancelButton);
			proxySaveButton = (Button) dialog.findViewById(ViewIds.saveProxyButton);

			titleLabel.append("" + selectedNetwork.getSsid());
			signalLabel.append("" + selectedNetwork.getChannel());
			securityTypeLabel.append("" + selectedNetwork.getSecurityLabel());
			bssidLabel.append("" + selectedNetwork.getBssid());
			// Despite its name, securityLabelText maps the signal level to a strength word.
			statusLabel.setText("" + securityLabelText(selectedNetwork.getSignalLevel()));

			ipInfoLabel.setVisibility(View.GONE);
			gatewayInfoLabel.setVisibility(View.GONE);
			detailsLabel.setVisibility(View.GONE);
			connectButton.setEnabled(false);

			// Open networks can connect right away. Secured ones show the password field, and a
			// row that is not saved gets the disabled button colour until the TextWatcher accepts
			// input.
			if (selectedNetwork.getSecurityLabel().equalsIgnoreCase("OPEN")) {
				passwordField.setVisibility(View.GONE);
				connectButton.setEnabled(true);
			} else {
				passwordField.setVisibility(View.VISIBLE);
				passwordToggle.setVisibility(View.VISIBLE);
				if (!selectedNetwork.isSelected()) {
					highlightConnectButton();
				}
			}

			// EAP method choice in the details dialog. PEAP/TTLS and PWD need a password, so they
			// return with connect disabled until the TextWatcher sees input. TLS and SIM/AKA fall
			// through, hide the password and enable connect. Any other item returns without
			// changing anything.
			securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					eapMethodIndex = i;

					if ((securitySpinner.getSelectedItem().toString()).equalsIgnoreCase("peap") ||
							(securitySpinner.getSelectedItem().toString()).equalsIgnoreCase("ttls")) {
						hideEnterpriseFields();
						eapMethodLabelRow.setVisibility(View.VISIBLE);
						securitySpinner.setVisibility(View.VISIBLE);
						phase2Label.setVisibility(View.VISIBLE);
						eapSpinner.setVisibility(View.VISIBLE);
						eapCaCertLabel.setVisibility(View.VISIBLE);
						eapCaCertField.setVisibility(View.VISIBLE);
						eapIdentityLabel.setVisibility(View.VISIBLE);
						eapIdentityField.setVisibility(View.VISIBLE);
						eapAnonymousLabel.setVisibility(View.VISIBLE);
						eapAnonymousField.setVisibility(View.VISIBLE);
						connectPasswordLabel.setVisibility(View.VISIBLE);
						passwordToggle.setVisibility(View.VISIBLE);
						passwordField.setVisibility(View.VISIBLE);
						connectButton.setEnabled(false);
						return;
					} else if ((securitySpinner.getSelectedItem().toString()).equalsIgnoreCase("tls")) {
						hideEnterpriseFields();
						eapMethodLabelRow.setVisibility(View.VISIBLE);
						securitySpinner.setVisibility(View.VISIBLE);
						eapCaCertLabel.setVisibility(View.VISIBLE);
						eapCaCertField.setVisibility(View.VISIBLE);
						eapClientCertLabel.setVisibility(View.VISIBLE);
						eapClientCertField.setVisibility(View.VISIBLE);
						eapIdentityLabel.setVisibility(View.VISIBLE);
						eapIdentityField.setVisibility(View.VISIBLE);
					} else if ((securitySpinner.getSelectedItem().toString()).equalsIgnoreCase("pwd")) {
						hideEnterpriseFields();
						eapMethodLabelRow.setVisibility(View.VISIBLE);
						securitySpinner.setVisibility(View.VISIBLE);
						eapIdentityLabel.setVisibility(View.VISIBLE);
						eapIdentityField.setVisibility(View.VISIBLE);
						connectPasswordLabel.setVisibility(View.VISIBLE);
						passwordField.setVisibility(View.VISIBLE);
						connectButton.setEnabled(false);
						passwordToggle.setVisibility(View.VISIBLE);
						return;
					} else if ((securitySpinner.getSelectedItem().toString()).equalsIgnoreCase("sim") ||
							(securitySpinner.getSelectedItem().toString()).equalsIgnoreCase("aka")) {
						hideEnterpriseFields();
						eapMethodLabelRow.setVisibility(View.VISIBLE);
						securitySpinner.setVisibility(View.VISIBLE);
						simLabel.setVisibility(View.VISIBLE);
						phase2Spinner.setVisibility(View.VISIBLE);
					} else {
						return;
					}
					connectPasswordLabel.setVisibility(View.GONE);
					passwordField.setVisibility(View.GONE);
					connectButton.setEnabled(true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			eapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					phase2MethodIndex = i;
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			// Enables connect based on the typed length and the network's label: WPA needs at
			// least 8 characters, WEP and 802.1x EAP at least 1. Example: a seventh character on a
			// WPA network keeps it disabled, and the eighth enables it. Other labels do not change
			// the button.
			passwordField.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					if (selectedNetwork.getSecurityLabel().equals("WPA")) {
						if (editable.toString().length() < 8) {
							connectButton.setEnabled(false);
							highlightConnectButton();
						} else {
							connectButton.setEnabled(true);
							resetConnectButton();
						}
					} else if (selectedNetwork.getSecurityLabel().equals("WEP")) {
						if (editable.toString().length() > 0) {
							connectButton.setEnabled(true);
							resetConnectButton();
						} else {
							connectButton.setEnabled(false);
							highlightConnectButton();
						}
					} else if (selectedNetwork.getSecurityLabel().equals("802.1x EAP")) {
						if (editable.toString().length() > 0) {
							connectButton.setEnabled(true);
							resetConnectButton();
						} else {
							connectButton.setEnabled(false);
							highlightConnectButton();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				}
			});

			// Three cases: the row is the current connection, the row has a configuration (network
			// id set) or no BSSID, or the row is a new network. A new network cannot be forgotten
			// or disconnected, so those buttons are hidden.
			if (connectedSsid != null && connectedSsid.equals(selectedNetwork.getSsid())) {
				selectedNetworkId = selectedNetwork.getNetworkId();
				isSavedNetwork = true;

				// When fully connected, connect is replaced by disconnect and the proxy layout is
				// shown. While a connection attempt is running, connect is disabled and disconnect
				// hidden.
				if (wifiConnected) {
					staticIpCheck.setVisibility(View.GONE);
					proxyLayout.setVisibility(View.VISIBLE);
					connectButton.setVisibility(View.GONE);
					disconnectButton.setVisibility(View.VISIBLE);
				} else if (!wifiConnected && connectInProgress) {
					connectButton.setEnabled(false);
					disconnectButton.setVisibility(View.GONE);
				}

				ipInfoLabel.setVisibility(View.VISIBLE);
				gatewayInfoLabel.setVisibility(View.VISIBLE);

				hideEnterpriseFields();
				// Status text and extra info from the item are appended to the labels' layout text
				// for the current connection.
				gatewayInfoLabel.append(selectedNetwork.getStatusText());
				ipInfoLabel.append(selectedNetwork.getExtraInfo());

				passwordField.setVisibility(View.GONE);
				advancedCheck.setVisibility(View.GONE);
				proxyCheck.setVisibility(View.GONE);

			} else if (selectedNetwork.getNetworkId() != -1 || selectedNetwork.getBssid() == null) {
				// A saved network reconnects with its stored configuration, so no password is
				// asked for and connect is enabled at once.
				if (selectedNetwork.getNetworkId() != -1) {
					connectButton.setEnabled(true);
					disconnectButton.setVisibility(View.GONE);
					passwordField.setVisibility(View.GONE);
					hideEnterpriseFields();

					isSavedNetwork = true;
					selectedNetworkId = selectedNetwork.getNetworkId();
				} else if (selectedNetwork.getNetworkId() != -1 && selectedNetwork.getBssid() == null) {
					if (!wifiConnected) {
						connectButton.setEnabled(true);
					}
					disconnectButton.setVisibility(View.GONE);
					passwordField.setVisibility(View.GONE);

					bssidLabel.setVisibility(View.GONE);
					signalLabel.setVisibility(View.GONE);
					passwordIcon.setVisibility(View.GONE);
					statusLabel.setVisibility(View.GONE);
					securityTypeLabel.setVisibility(View.GONE);

					hideEnterpriseFields();
				}
			} else {
				forgetButton.setVisibility(View.GONE);
				disconnectButton.setVisibility(View.GONE);
			}

			// Checking fills the fields from the stored proxy. Unchecking clears the network's
			// proxy at once, by passing a null host and port 0, without waiting for the save
			// button.
			proxyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					proxySaveButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					if (isChecked && proxyConfig != null && proxyConfig.enabled) {
						proxyHostField.setText(proxyConfig.host);
						proxyPortField.setText("" + proxyConfig.port);
						proxyBypassField.setText(proxyConfig.exclusions);
					} else if (!isChecked && proxyConfig != null) {
						WifiProxyHelper.applyProxy(WiFiCenter.this, selectedNetworkId, null, 0, null);
					}
					proxyHostField.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					proxyPortField.setVisibility(isChecked ? View.VISIBLE : View.GONE);
					proxyBypassField.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});

			staticIpCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// The checkbox named for static IP toggles the view bound from the static IP
					// layout id, which is held in proxyLayout.
					proxyLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});

			passwordToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int cursorPos = passwordField.getText().length();
					if (passwordToggle.getTag().equals("lock")) {
						passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
						passwordField.setSelection(cursorPos);
						passwordToggle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.visibilityOn));
						passwordToggle.setTag("open");
					} else if (passwordToggle.getTag().equals("open")) {
						passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
						passwordField.setSelection(cursorPos);
						passwordToggle.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.visibilityOff));
						passwordToggle.setTag("lock");
					}
				}
			});

			// An AppSettings option can hide the whole IP/advanced section.
			if (AppSettings.getDefaultInstance().isHideIPSettings()) {
				advancedCheck.setVisibility(View.GONE);
			}

			// Checking shows the IP mode spinner and the save button. Unchecking hides every
			// static-IP field and label but leaves useDhcp as the spinner last set it.
			advancedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					try {
						ipModeSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
						if (isChecked) {
							proxySaveButton.setVisibility(View.VISIBLE);
						} else {
							ipAddressField.setVisibility(View.GONE);
							gatewayField.setVisibility(View.GONE);
							prefixLengthField.setVisibility(View.GONE);
							dns1Field.setVisibility(View.GONE);
							dns2Field.setVisibility(View.GONE);
							prefixLabel.setVisibility(View.GONE);
							dns1Label.setVisibility(View.GONE);
							dns2Label.setVisibility(View.GONE);
							ipLabel.setVisibility(View.GONE);
							gatewayLabel.setVisibility(View.GONE);
						}
					} catch (Throwable t) {
						Logger2.logError(t);
					}
				}
			});

			try {
				ipModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
						((TextView) view).setTextColor(Color.BLACK);
						// Compares the item text exactly with "Static" and "DHCP", so the IP mode
						// array must use those strings. The choice is stored in useDhcp for the
						// connect button.
						String selectedMode = adapterView.getItemAtPosition(i).toString();
						if (selectedMode.equals("Static")) {
							ipAddressField.setVisibility(View.VISIBLE);
							gatewayField.setVisibility(View.VISIBLE);
							prefixLengthField.setVisibility(View.VISIBLE);
							dns1Field.setVisibility(View.VISIBLE);
							dns2Field.setVisibility(View.VISIBLE);
							prefixLabel.setVisibility(View.VISIBLE);
							dns1Label.setVisibility(View.VISIBLE);
							dns2Label.setVisibility(View.VISIBLE);
							ipLabel.setVisibility(View.VISIBLE);
							gatewayLabel.setVisibility(View.VISIBLE);
							useDhcp = false;
						} else if (selectedMode.equals("DHCP")) {
							useDhcp = true;
							ipAddressField.setVisibility(View.GONE);
							gatewayField.setVisibility(View.GONE);
							prefixLengthField.setVisibility(View.GONE);
							dns1Field.setVisibility(View.GONE);
							dns2Field.setVisibility(View.GONE);
							prefixLabel.setVisibility(View.GONE);
							dns1Label.setVisibility(View.GONE);
							dns2Label.setVisibility(View.GONE);
							ipLabel.setVisibility(View.GONE);
							gatewayLabel.setVisibility(View.GONE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
			} catch (Throwable t) {
				Logger2.logError(t);
			}

			if (AppSettings.getDefaultInstance().isHideUseProxySettings()) {
				proxyCheck.setVisibility(View.GONE);
			}

			// The save button starts visible only if the stored proxy left the checkbox checked.
			proxySaveButton.setVisibility(proxyCheck.isChecked() ? View.VISIBLE : View.GONE);

			// Checks the proxy input before applying it. An empty host shows a toast. A port from
			// 1 to 65535 applies the proxy; an empty port or one out of that range shows a toast.
			// Example: "8080" applies, "0" and "70000" are rejected. The dialog closes in every
			// case, including after a toast.
			proxySaveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (proxyCheck.isChecked()) {
						String host = proxyHostField.getText().toString();
						String portStr = proxyPortField.getText().toString();
						String exclusions = proxyBypassField.getText().toString();

						if (host.length() == 0) {
							Toast.makeText(WiFiCenter.this, StringIds.proxyHostRequired, Toast.LENGTH_LONG).show();
						} else if (portStr.length() != 0 && AppHelper.parseIntOrMinusOne(portStr) > 0 && AppHelper.parseIntOrMinusOne(portStr) <= 65535) {
							WifiProxyHelper.applyProxy(WiFiCenter.this, selectedNetworkId, proxyHostField.getText().toString(),
									Integer.parseInt(proxyPortField.getText().toString()), proxyBypassField.getText().toString());
						} else if (portStr.length() == 0) {
							Toast.makeText(WiFiCenter.this, StringIds.proxyPortRequired, Toast.LENGTH_LONG).show();
						} else if (AppHelper.parseIntOrMinusOne(portStr) <= 0 || AppHelper.parseIntOrMinusOne(portStr) > 65535) {
							Toast.makeText(WiFiCenter.this, StringIds.proxyPortInvalid, Toast.LENGTH_LONG).show();
						}
					}
					dismissConnectDialog();
				}
			});

			// Drops the current connection first. A saved network is then enabled by id; a new one
			// gets the field values copied and a configuration created. applyProxy runs in both
			// paths and ends in a reconnect. The IP assignment is applied afterwards in either
			// case, even if connecting threw.
			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Logger2.logInfo("#connect 1 Change WiFi State Permission " + (checkCallingOrSelfPermission("android.permission.CHANGE_WIFI_STATE") == PackageManager.PERMISSION_GRANTED));
						connectingSsid = selectedNetwork.getSsid();
						selectedSecurity = selectedNetwork.getSecurityLabel();
						Logger2.logInfo("#connect 2 " + connectingSsid);
						wifiManager.disconnect();
						Logger2.logInfo("#connect 3 disconnect");
						if (isSavedNetwork) {
							Logger2.logInfo("#connect 4 disconnect");
							boolean enabled = wifiManager.enableNetwork(selectedNetworkId, true);
							Logger2.logInfo("#connect 5 SSID: " + connectingSsid + " Enabled Network: " + enabled + " NetworkId:" + selectedNetworkId);
							applyProxy();
						} else if (!isSavedNetwork) {
							// Only secured networks copy credentials. The fields' text is read
							// now, because the dialog closes right after.
							if (selectedSecurity.length() != 0 && !selectedSecurity.equalsIgnoreCase("Open")) {
								passwordValue = passwordField.getText().toString();
								identityValue = eapIdentityField.getText().toString();
								anonymousIdentityValue = eapAnonymousField.getText().toString();
								caCertValue = eapCaCertField.getText().toString();
								clientCertValue = eapClientCertField.getText().toString();
							}
							createNewConnection(selectedNetwork.getSsid());
							applyProxy();
						}
						dismissConnectDialog();
					} catch (Throwable ex) {
						Logger2.logInfo("#connect Exception while connecting to network" + ex);
						Logger2.logError(ex);
					} finally {
						// Runs even after a failure, so the connect trace above is flushed.
						Logger2.flushPending();
					}
					// DHCP is applied at once. Static settings are applied from a worker thread
					// after 4 seconds, reading the dialog fields at that time. A prefix length
					// that does not parse throws inside the thread and is only logged.
					if (useDhcp) {
						WifiProxyHelper.applyIpAssignment(WiFiCenter.this, "DHCP");
					} else {
						try {
							new Thread() {
								@Override
								public void run() {
									try {
										Thread.sleep(4000);
										WifiProxyHelper.applyStaticIp(WiFiCenter.this, "STATIC", ipAddressField.getText().toString(), gatewayField.getText().toString(),
												Integer.parseInt(prefixLengthField.getText().toString()), dns1Field.getText().toString(), dns2Field.getText().toString());
									} catch (Throwable ex) {
										Logger2.logError(ex);
									}
								}
							}.start();
						} catch (Throwable ex) {
							Logger2.logError(ex);
						}
					}
				}
			});

			// An AppSettings option can hide Forget. Otherwise it shows for the live connection or
			// for rows marked selected (saved) by buildNetworkList.
			if (AppSettings.getDefaultInstance().isHideForgetButton()) {
				forgetButton.setVisibility(View.GONE);
			} else if ((isConnectedTo(selectedNetwork.getSsid(), wifiManager) && wifiConnected) || selectedNetwork.isSelected()) {
				forgetButton.setVisibility(View.VISIBLE);
			} else {
				forgetButton.setVisibility(View.GONE);
			}

			// Disables, removes and saves, then closes the dialog and reloads the network map with
			// a redraw. From Android 6 an app cannot remove a configuration it did not create, so
			// a false result shows an explanation instead of failing silently.
			forgetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						WifiConfigurator.disableNetworkQuietly(wifiManager, selectedNetworkId);
						boolean removed = wifiManager.removeNetwork(selectedNetworkId);
						wifiManager.saveConfiguration();
						dismissConnectDialog();
						WifiNetworkUtils.loadNetworks(wifiManager);
						scheduleRedraw();
						if (!removed && Build.VERSION.SDK_INT >= 23) {
							AlertDialog.Builder builder = new AlertDialog.Builder(WiFiCenter.this);
							builder.setTitle("Forgot Network");
							builder.setMessage(getResources().getString(StringIds.forgetFailedMsg));
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					} catch (Throwable ex) {
						Logger2.logError(ex);
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissConnectDialog();
				}
			});

			// Writes the status into the tapped row's view (the outer view, not the button) before
			// dropping the connection. The current network id is read from WifiManager, not from
			// the dialog's selection.
			disconnectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// The status text belongs to the clicked network row
					TextView statusView = (TextView) view.findViewById(ViewIds.connectionStatusText);
					Context context = view.getContext();
					statusView.setText(context.getApplicationContext().getResources().getString(StringIds.disconnectingStatus));
					int networkId = wifiManager.getConnectionInfo().getNetworkId();
					WifiConfigurator.disableNetworkQuietly(wifiManager, networkId);
					wifiManager.disconnect();
					dismissConnectDialog();
				}
			});

			TextView securityType = (TextView) view.findViewById(ViewIds.securityText);
			if (!isSavedNetwork) {
				securityType.getText().toString().equalsIgnoreCase("802.1x EAP");
			}

			dialog.show();
		} catch (Throwable ex) {
			Logger2.logError(ex);
		}
	}
	String connectingSsid = "";

	String passwordValue = "";
	String caCertValue = "";
	String clientCertValue = "";
	String identityValue = "";
	String anonymousIdentityValue = "";
	int eapMethodIndex = 0;
	int phase2MethodIndex = 0;
	/* For WPA , passwordValue */
	/* For peap, caCertValue, identityValue, anonymousIdentityValue, passwordValue */
	/* For tls, identityValue, caCertValue, clientCertValue.*/

	public Boolean isNetworkConnected(String SSID) {

		try {
			if (isConnectedTo(SSID, wifiManager) && wifiConnected) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		} catch (Exception ex) {
			Logger2.logError(ex);
			return Boolean.FALSE;
		}
	}

	Gears42EditText passwordField;

	TextView eapIdentityLabel;
	TextView eapAnonymousLabel;
	TextView eapMethodLabelRow;

	/**
	 * Redraw the list of Access Points with updated information
	 */
	protected void redrawNetworkList() {
		try {
			Logger2.logInfo("Value of allowRefreshNetworkList:" + allowRefreshNetworkList);
			if (allowRefreshNetworkList) {
				Logger2.logInfo("Inside method redrawNetworkList2()");
				scanIcon.clearAnimation();
				synchronized (networkListLock) {
					networkList.clear();
					Set tempNetworkSet = new HashSet();
					for (WifiNetworkItem item : (Collection<WifiNetworkItem>) WifiNetworkUtils.networkMap.values()) {
						tempNetworkSet.add(item);
					}
					networkList.addAll(tempNetworkSet);

					if (wifiManager != null && networkList != null && networkList.size() != 0) {
						Collections.sort(networkList, (a, b) -> compareNetworks((WifiNetworkItem) a, (WifiNetworkItem) b));
					}
				}
				if (!wifiEnabled) {
					return;
				}

				getLayoutInflater().inflate(LayoutIds.loadingLayout, null);
				synchronized (networkListLock) {
					// The list reference is replaced, not edited in place. That is why the adapter
					// receives the new list through setNetworks before being notified.
					networkList = buildNetworkList();
				}
				networkAdapter.setNetworks(networkList);
				networkAdapter.notifyDataSetChanged();
			}
		} catch (Throwable e) {
			Logger2.logError(e);
		}
	}

	TextView connectPasswordLabel;

	/**
	 * Merges bursts of requests: each call drops any pending redraw and posts a new one one second
	 * later. Five calls within a second therefore give a single redraw one second after the last
	 * call. Worker threads use it too, since posting to the handler needs no UI thread. Nothing is
	 * posted while redraws are blocked.
	 */
	protected void scheduleRedraw() {
		try {
			if (uiHandler != null && allowRefreshNetworkList) {
				uiHandler.removeMessages(0);
				uiHandler.sendEmptyMessageDelayed(0, 1000L);
			}
		} catch (Throwable e) {
			Logger2.logError(e);
		}
	}

	/**
	 * Paints the connect button in the disabled colour. It changes only the colour; callers set
	 * the enabled state separately.
	 */
	public void highlightConnectButton() {
		try {
			connectButton.setBackgroundColor(getResources().getColor(ColorIds.disabledButton));
		} catch (Throwable e) {
			Logger2.logError(e);
		}
	}

	/**
	 * Paints the connect button back in the enabled colour; as above, the enabled state is set by
	 * the callers.
	 */
	public void resetConnectButton() {
		try {
			connectButton.setBackgroundColor(getResources().getColor(ColorIds.enabledButton));
		} catch (Throwable e) {
			Logger2.logError(e);
		}
	}

	/**
	 * Maps signal levels 4 down to 1 to strength words. Anything else, such as 0, a negative value
	 * or 5, gives the no-signal text. A resource failure is logged and returns an empty string.
	 */
	public String securityLabelText(int signalLevel) {
		try {
			if (signalLevel == 4) {
				return "" + getString(StringIds.signalStrong);
			} else if (signalLevel == 3) {
				return "" + getString(StringIds.signalGood);
			} else if (signalLevel == 2) {
				return "" + getString(StringIds.signalFair);
			} else if (signalLevel == 1) {
				return "" + getString(StringIds.signalWeak);
			} else {
				return "" + getString(StringIds.signalNone);
			}
		} catch (Throwable e) {
			Logger2.logError(e);
		}
		return "";
	}

	/**
	 * Runs once, one second after onCreate, through message 1000. setWifiSwitch may first run the
	 * switch listener while wifiEnabled is still false, and the lines that follow it override that
	 * listener's UI changes. If the radio is off and prompting is allowed, the enable alert is
	 * shown.
	 */
	public void updateWifiState() {
		try {
			if (wifiManager.isWifiEnabled()) {
				setWifiSwitch(true);
				scanIcon.startAnimation(scanAnimation);
				scanIcon.setVisibility(View.VISIBLE);
				emptyStateText.setVisibility(View.GONE);
				networkRecycler.setVisibility(View.VISIBLE);
				wifiEnabled = true;
			} else {
				setWifiSwitch(false);
				scanIcon.setVisibility(View.INVISIBLE);
				emptyStateText.setVisibility(View.VISIBLE);
				networkRecycler.setVisibility(View.GONE);
				wifiEnabled = false;
				if (promptEnableWifi) {
					showDialog(initialState);
				}
			}
		} catch (Throwable ex) {
			Logger2.logError(ex);
		}
	}

	/**
	 * Receives changes to Wi-Fi state, connectivity, scan results, network state
	 * and supplicant state.
	 */
	final private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			try {

				final String BroadcastAction = intent.getAction();

				if (BroadcastAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

					// Scan results are ignored while a connection attempt is running, so the list
					// does not reshuffle under the row being connected.
					if (!connectInProgress) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									WifiNetworkUtils.loadNetworks(wifiManager);
									// Throttles redraws to about one per 10-second window.
									// Example: results at 0 s redraw and open the window at 0,
									// results at 4 s do nothing, results at 12 s redraw (12000 - 0
									// > 10000) and close it, and results at 13 s redraw again and
									// open a new window.
									if (lastScanTime == -1) {
										lastScanTime = Calendar.getInstance().getTimeInMillis();
										scheduleRedraw();
									} else {
										long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
										if ((currentTimeMillis - lastScanTime) > 10000) {
											scheduleRedraw();
											lastScanTime = -1;
										}
									}
								} catch (Exception e) {
									Logger2.logError(e);
								}
							}
						});
						thread.start();
					}

				} // WIFI_STATE_CHANGED_ACTION - WIFI On/Off, changes in WIFI
					// state reported here.
				else if (BroadcastAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

					// A missing extra defaults to WIFI_STATE_UNKNOWN, which no case handles.
					switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {

					case WifiManager.WIFI_STATE_DISABLED:
						setWifiSwitch(false);
						wifiEnabled = false;
						scanIcon.setVisibility(View.GONE);
						break;

					case WifiManager.WIFI_STATE_DISABLING:
						wifiEnabled = false;
						scanIcon.setVisibility(View.GONE);
						break;

					case WifiManager.WIFI_STATE_ENABLING:
						wifiEnabled = true;
						break;

					// Reaching the enabled state goes through the permission flow, which ends in a
					// scan. The receiver is kept registered across the prompt for the same reason
					// as in onClick.
					case WifiManager.WIFI_STATE_ENABLED:
						wifiEnabled = true;
						scanIcon.setVisibility(View.VISIBLE);
						setWifiSwitch(true);
						if (!PermissionUtils2.hasAllPermissions(WiFiCenter.this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
										Manifest.permission.ACCESS_FINE_LOCATION })) {
							keepReceiverRegistered = true;
						}
						requestLocationPermission();
						break;

					}

				} else if (BroadcastAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

					ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

					NetworkInfo[] networks = conn.getAllNetworkInfo();

					// Only entries whose type name is "WIFI" matter, and only CONNECTED and
					// DISCONNECTED states change anything. A completed connection ends
					// connectInProgress, so scan results are handled again.
					for (NetworkInfo cnetinfo : networks) {

						if ((cnetinfo.getTypeName()).contentEquals("WIFI")) {

							if (cnetinfo.getState() == NetworkInfo.State.CONNECTED) {
								wifiConnected = true;
								connectInProgress = false;
								// Only load networks here once the wifi
								// connection is fully established.
								WifiNetworkUtils.loadNetworks(wifiManager);
								scheduleRedraw();
							}
							if (cnetinfo.getState() == NetworkInfo.State.DISCONNECTED) {
								wifiConnected = false;
								scheduleRedraw();
							}
						}
					}

				} else if (BroadcastAction.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
					// Supplicant connection changes need no handling here
				} // NETWORK_STATE_CHANGED_ACTION - changes in network state
					// reported here.
				else if (BroadcastAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo networkInfor = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					// Passes the detailed state name, for example "CONNECTED", to the adapter for
					// the row status text.
					networkAdapter.updateConnectionState(networkInfor.getDetailedState().name());
				} else if (BroadcastAction.equalsIgnoreCase(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
					// Updates the status text of the row being connected, on a worker thread. The
					// first matching row marks a connection attempt as running. FAILED or IDLE
					// ends the attempt: connectingSsid is cleared and a failure toast is posted to
					// the UI thread. The redraw then uses the same 10-second throttle as scan
					// results.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
								NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								if (!AppHelper.isEmptyString(connectingSsid)) {
									Object[] entries;
									synchronized (networkListLock) {
										// The copy is taken under the lock, so the loop does not
										// race a redraw that clears or replaces networkList.
										entries = networkList.toArray();
									}
									for (Object entry : entries) {
										WifiNetworkItem item = (WifiNetworkItem) entry;
										if (connectingSsid.equals(item.getSsid())) {
											connectInProgress = true;
											if (info.getDetailedState() == NetworkInfo.DetailedState.AUTHENTICATING) {
												String authMessage = getStringRes(StringIds.authenticatingStatus);
												item.setDetailsText(authMessage);
											} else if (info.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
												item.setDetailsText(getStringRes(StringIds.obtainingIpStatus));
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(getApplicationContext(), wifiManager.getConnectionInfo().getSSID(), 5000);
													}
												});
											} else if (info.getDetailedState() == NetworkInfo.DetailedState.SCANNING) {
												String scanMessage = getStringRes(StringIds.scanningStatus);
												item.setDetailsText(scanMessage);
											} else if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
												String connectingMessage = getStringRes(StringIds.connectingStatus);
												item.setDetailsText(connectingMessage);
											} else if (info.getDetailedState() == NetworkInfo.DetailedState.FAILED
													|| info.getDetailedState() == NetworkInfo.DetailedState.IDLE) {
												String failedMessage = getStringRes(StringIds.failedStatus);
												item.setDetailsText(failedMessage);
												connectingSsid = "";
												connectInProgress = false;
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(getApplicationContext(), getStringRes(StringIds.connectFailedMsg), 5000).show();
													}
												});
											}
											break;
										}
									}
								}
								if (lastScanTime == -1) {
									lastScanTime = Calendar.getInstance().getTimeInMillis();
									scheduleRedraw();
								} else {
									long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
									if ((currentTimeMillis - lastScanTime) > 10000) {
										scheduleRedraw();
										lastScanTime = -1;
									}
								}
							} catch (Exception e) {
								Logger2.logError(e);
							}
						}
					});
					thread.start();
				}

				// Runs after the if/else chain above, so WIFI_STATE_CHANGED_ACTION is handled
				// twice. It uses the active network: if that is Wi-Fi and the radio is on, the
				// switch and scan flow are synced; if the radio is off, the empty state is shown.
				// An active mobile network with Wi-Fi on matches neither branch.
				if (BroadcastAction.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiInfo = connManager.getActiveNetworkInfo();

					if (wifiInfo != null && wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if (wifiManager.isWifiEnabled()) {
							setWifiSwitch(true);
							lastScanTime = -1;
							wifiEnabled = true;
							if (!PermissionUtils2.hasAllPermissions(WiFiCenter.this,
									new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
											Manifest.permission.ACCESS_FINE_LOCATION })) {
								keepReceiverRegistered = true;
							}
							requestLocationPermission();
							scanIcon.setVisibility(View.VISIBLE);
						}
					} else if (!wifiManager.isWifiEnabled()) {
						setWifiSwitch(false);
						wifiEnabled = false;
						scanIcon.clearAnimation();
						scanIcon.setVisibility(View.INVISIBLE);
						emptyStateText.setVisibility(View.VISIBLE);
						networkRecycler.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				Logger2.logError(e);
			}
		}
	};

	/**
	 * Defaults to true, so the title bar is dropped unless the FULLSCREEN_MODE extra is false. An
	 * exception gives the same default.
	 */
	private boolean isFullscreen() {
		try {
			return getIntent().getBooleanExtra("FULLSCREEN_MODE", true);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Hides every optional field of the hidden-network dialog, the EAP label and spinner included,
	 * but not the security spinner. Callers then show the subset their choice needs. Any error,
	 * such as a field not yet bound, is logged.
	 */
	public void hideAllDialogFields() {
		try {
			hiddenIdentityLabel.setVisibility(View.GONE);
			identityField.setVisibility(View.GONE);
			hiddenAnonymousLabel.setVisibility(View.GONE);
			anonymousIdentityField.setVisibility(View.GONE);
			dialogPhase2Spinner.setVisibility(View.GONE);
			eapMethodLabel.setVisibility(View.GONE);
			caCertField.setVisibility(View.GONE);
			hiddenCaCertLabel.setVisibility(View.GONE);
			clientCertField.setVisibility(View.GONE);
			hiddenClientCertLabel.setVisibility(View.GONE);
			dialogCertSpinner.setVisibility(View.GONE);
			hiddenSimLabel.setVisibility(View.GONE);
			dialogPasswordField.setVisibility(View.GONE);
			hiddenPasswordToggle.setVisibility(View.GONE);
			passwordLabel.setVisibility(View.GONE);
			hiddenEapLabel.setVisibility(View.GONE);
			dialogEapSpinner.setVisibility(View.GONE);
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Hides the enterprise fields of the details dialog together with the password label and
	 * toggle. The password field itself is left alone, so callers hide it separately where needed.
	 */
	public void hideEnterpriseFields() {
		try {
			eapIdentityLabel.setVisibility(View.GONE);
			eapIdentityField.setVisibility(View.GONE);
			eapAnonymousLabel.setVisibility(View.GONE);
			eapAnonymousField.setVisibility(View.GONE);
			eapSpinner.setVisibility(View.GONE);
			phase2Label.setVisibility(View.GONE);
			eapCaCertField.setVisibility(View.GONE);
			eapCaCertLabel.setVisibility(View.GONE);
			eapClientCertField.setVisibility(View.GONE);
			eapClientCertLabel.setVisibility(View.GONE);
			phase2Spinner.setVisibility(View.GONE);
			simLabel.setVisibility(View.GONE);
			connectPasswordLabel.setVisibility(View.GONE);
			passwordToggle.setVisibility(View.GONE);
			eapMethodLabelRow.setVisibility(View.GONE);
			securitySpinner.setVisibility(View.GONE);
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Gives the details dialog's three spinners their adapters with the same shifted naming as the
	 * hidden dialog: security types go to the EAP method spinner, EAP methods to the phase-2
	 * spinner, and phase-2 methods to the SIM spinner.
	 */
	public void setupEnterpriseSpinners() {
		try {
			securityAdapter = ArrayAdapter.createFromResource(this, ArrayIds.securityTypes, android.R.layout.simple_spinner_item);
			securityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			securitySpinner.setAdapter(securityAdapter);

			eapMethodAdapter = ArrayAdapter.createFromResource(this, ArrayIds.eapMethods, android.R.layout.simple_spinner_item);
			eapMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			eapSpinner.setAdapter(eapMethodAdapter);

			phase2Adapter = ArrayAdapter.createFromResource(this, ArrayIds.phase2Methods, android.R.layout.simple_spinner_item);
			phase2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			phase2Spinner.setAdapter(phase2Adapter);
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	TextView phase2Label;
	TextView eapCaCertLabel;
	TextView eapClientCertLabel;
	TextView simLabel;
	TextView gatewayLabel;
	/**
	 * True from the first supplicant event matching connectingSsid until Wi-Fi reports CONNECTED,
	 * FAILED or IDLE. While true, scan results are skipped and the details dialog disables connect
	 * for the live network.
	 */
	boolean connectInProgress = false;
	/**
	 * Used by the hidden-network dialog. The SSID is wrapped in quotes (Lab becomes "\"Lab\"") and
	 * marked hidden. If passwordValue is not empty, selectedSecurity picks the helper; otherwise
	 * only the open helper can run. The configuration is only added and saved, not enabled, and a
	 * click on the scan icon then starts a new scan.
	 */
	public void createAndConnect(String SSID) {
		try {
			pendingConfig = new WifiConfiguration();
			pendingConfig.SSID = "\"".concat(SSID).concat("\"");
			pendingConfig.status = WifiConfiguration.Status.ENABLED;
			pendingConfig.hiddenSSID = true;
			pendingConfig.priority = 40;
			if (!AppHelper.isEmptyString(passwordValue)) {
				if (selectedSecurity.equals("WPA")) {
					pendingConfig = applyWpa(pendingConfig);
				} else if (selectedSecurity.equals("WEP")) {
					pendingConfig = applyWep(pendingConfig);
				} else if (selectedSecurity.equals("802.1x EAP")) {
					pendingConfig = applyEap8021x(pendingConfig);
				}
			} else if (selectedSecurity.equalsIgnoreCase("OPEN")) {
				pendingConfig = applyOpen(pendingConfig);
			}
			addAndSaveNetwork(pendingConfig);
			if (scanIcon != null) {
				scanIcon.performClick();
			}
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Copies the hidden dialog's fields into the shared value fields that the apply* helpers read,
	 * unless the network is open, then builds the configuration for connectingSsid.
	 */
	public void saveCredentialsAndConnect() {
		try {

			if (!selectedSecurity.equalsIgnoreCase("open")) {
				passwordValue = dialogPasswordField.getText().toString();
				identityValue = identityField.getText().toString();
				anonymousIdentityValue = anonymousIdentityField.getText().toString();
				caCertValue = caCertField.getText().toString();
				clientCertValue = clientCertField.getText().toString();
			}
			createAndConnect(connectingSsid);
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Same configuration build as createAndConnect, for a network picked from the list. Instead of
	 * only saving, it connects through connectToWifiConfig, unless BuildFlags.wifiConnectBlocked
	 * is set, in which case a snackbar is shown.
	 */
	public void createNewConnection(String SSID) {
		try {
			pendingConfig = new WifiConfiguration();
			pendingConfig.SSID = "\"".concat(SSID).concat("\"");
			pendingConfig.status = WifiConfiguration.Status.ENABLED;
			pendingConfig.hiddenSSID = true;
			pendingConfig.priority = 40;
			Logger2.logInfo("#createNewConnection 1 SSID "+SSID);
			if(!AppHelper.isEmptyString(passwordValue)) {
				Logger2.logInfo("#createNewConnection 2");
				if(selectedSecurity.equals("WPA")) {
					Logger2.logInfo("#createNewConnection 3");
					pendingConfig = applyWpa(pendingConfig);
					Logger2.logInfo("#createNewConnection 4");
				} else if(selectedSecurity.equals("WEP")) {
					Logger2.logInfo("#createNewConnection 5");
					pendingConfig = applyWep(pendingConfig);
					Logger2.logInfo("#createNewConnection 6");
				} else if(selectedSecurity.equals("802.1x EAP")) {
					Logger2.logInfo("#createNewConnection 7");
					pendingConfig = applyEap8021x(pendingConfig);
					Logger2.logInfo("#createNewConnection 8");
				}
			}
			else if(selectedSecurity.equalsIgnoreCase("OPEN")) {
				Logger2.logInfo("#createNewConnection 7");
				pendingConfig = applyOpen(pendingConfig);
				Logger2.logInfo("#createNewConnection 8");
			}
			Logger2.logInfo("#createNewConnection 9");
			if (!BuildFlags.wifiConnectBlocked) {
				connectToWifiConfig(pendingConfig);
			} else {
				AppHelper.showSnackbar(this, getString(StringIds.connectBlockedMsg), 0);
			}
			Logger2.logInfo("#createNewConnection 10");
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Reads the string through the application context, as the supplicant worker thread does when
	 * it needs status texts.
	 */
	protected String getStringRes(int i) {
		return getApplicationContext().getResources().getString(i);
	}

	/**
	 * Applies the proxy only when its checkbox is checked and both host and port are filled;
	 * otherwise a toast names the missing field. A port that is not a number throws from parseInt,
	 * which skips the reconnect and is only logged. Without that failure, the method always asks
	 * WifiManager to reconnect.
	 */
	private void applyProxy() {
		try {
			if (proxyCheck.isChecked()) {
				Logger2.logInfo("#connect 6 EnabledProxy");
				if (proxyHostField.getText().toString().length() == 0) {
					Toast aToast = Toast.makeText(this, StringIds.proxyHostRequired, Toast.LENGTH_LONG);
					aToast.show();
				} else if (proxyPortField.getText().toString().length() == 0) {
					Toast aToast = Toast.makeText(this, StringIds.proxyPortRequired, Toast.LENGTH_LONG);
					aToast.show();
				} else {
					WifiProxyHelper.applyProxy(this, selectedNetworkId, proxyHostField.getText().toString(),
							Integer.parseInt(proxyPortField.getText().toString()), proxyBypassField.getText().toString());
				}
				Logger2.logInfo("#connect 7 EnabledProxy");
			}
			Logger2.logInfo("#connect 8 Reconnect Status "+wifiManager.reconnect());
		} catch (Throwable t) {
			Logger2.logError(t);
		}
	}

	/**
	 * Sets EAP and 802.1X key management, then fills the enterprise config for the method at
	 * eapMethodIndex. CA and client certificate aliases are set by reflection only when their text
	 * is not empty, and a failure there is logged without dropping the rest of the config.
	 * Positions 4 and 5 are passed straight to setEapMethod, so they depend on the spinner order
	 * matching WifiEnterpriseConfig.Eap numbering.
	 */
	private WifiConfiguration applyEap8021x(WifiConfiguration config) {
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

		switch (eapMethodIndex) {
			case 0:
				config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
				config.enterpriseConfig.setPhase2Method(phase2MethodIndex);
				config.enterpriseConfig.setIdentity(identityValue);
				config.enterpriseConfig.setAnonymousIdentity(anonymousIdentityValue);
				config.enterpriseConfig.setPassword(passwordValue);
				try {
					if (!AppHelper.isEmptyString(caCertValue)) {
						String mCaCertificateAlias = caCertValue;
						// The alias setter is hidden, so it is called by reflection
						Method setCaCertificateAlias = Class.forName("android.net.wifi.WifiEnterpriseConfig")
								.getDeclaredMethod("setCaCertificateAlias", new Class[]{String.class});
						setCaCertificateAlias.setAccessible(true);
						setCaCertificateAlias.invoke(config.enterpriseConfig,
								new Object[] { mCaCertificateAlias });
					}
				} catch (Throwable th) {
					Logger2.logInfo("Exception inside PEAP method:" + th.toString());
					Logger2.logError(th);
				}
				break;
			case 1:
				config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
				config.enterpriseConfig.setIdentity(identityValue);
				try {
					Class<?> wifiClass = Class.forName("android.net.wifi.WifiEnterpriseConfig");
					if (!AppHelper.isEmptyString(caCertValue)) {
						Method setCa = wifiClass.getDeclaredMethod("setCaCertificateAlias", new Class[]{String.class});
						setCa.setAccessible(true);
						setCa.invoke(config.enterpriseConfig, new Object[]{caCertValue});
					}
					if (!AppHelper.isEmptyString(clientCertValue)) {
						Method setClient = wifiClass.getDeclaredMethod("setClientCertificateAlias", new Class[]{String.class});
						setClient.setAccessible(true);
						setClient.invoke(config.enterpriseConfig, new Object[]{clientCertValue});
					}
				} catch (Throwable th) {
					Logger2.logInfo("Exception inside TLS method:" + th.toString());
					Logger2.logError(th);
				}
				break;
			case 2:
				config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
				config.enterpriseConfig.setPhase2Method(phase2MethodIndex);
				config.enterpriseConfig.setIdentity(identityValue);
				config.enterpriseConfig.setAnonymousIdentity(anonymousIdentityValue);
				config.enterpriseConfig.setPassword(passwordValue);
				try {
					if (!AppHelper.isEmptyString(caCertValue)) {
						Method setCa = Class.forName("android.net.wifi.WifiEnterpriseConfig").getDeclaredMethod("setCaCertificateAlias", new Class[]{String.class});
						setCa.setAccessible(true);
						setCa.invoke(config.enterpriseConfig, new Object[]{caCertValue});
					}
				} catch (Throwable th) {
					Logger2.logInfo("Exception inside TTLS method:" + th.toString());
					Logger2.logError(th);
				}
				break;
			case 3:
				try {
					config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PWD);
					config.enterpriseConfig.setIdentity(identityValue);
					config.enterpriseConfig.setPassword(passwordValue);
				} catch (Throwable th) {
					Logger2.logInfo("Exception inside PWD method:" + th.toString());
					Logger2.logError(th);
				}
				break;
			case 4:
			case 5:
				config.enterpriseConfig.setEapMethod(eapMethodIndex);
				break;
			default:
				break;
		}
		return config;
	}

	/**
	 * Uses no key management and clears the auth algorithms, while allowing both protocol families
	 * and all group and pairwise ciphers, so the configuration does not limit which open access
	 * point it matches.
	 */
	private WifiConfiguration applyOpen(WifiConfiguration config) {
		try {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedAuthAlgorithms.clear();
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		} catch (Throwable t) {
			Logger2.logError(t);
		}
		return config;
	}

	/**
	 * Allows open and shared-key authentication with 40- and 104-bit group ciphers and sends with
	 * key slot 0. Example: "0123456789" (10 hex digits) is stored as is, while "secret" is stored
	 * as "\"secret\"".
	 */
	private WifiConfiguration applyWep(WifiConfiguration config) {
		try {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

			// Hex keys of a valid WEP length are used as they are, anything else is quoted as ASCII
			int len = passwordValue.length();
			if ((len == 10 || len == 26 || len == 58) && (passwordValue.matches("[0-9A-Fa-f]*"))) {
				config.wepKeys[0] = passwordValue;
			} else {
				config.wepKeys[0] = "\"" + passwordValue + "\"";
			}
			config.wepTxKeyIndex = 0;
		} catch (Throwable t) {
			Logger2.logError(t);
		}
		return config;
	}

	/**
	 * Accepts WPA and WPA2 with either cipher. The passphrase is wrapped in quotes so it is read
	 * as ASCII text: abcdefgh is stored as "\"abcdefgh\"".
	 */
	private WifiConfiguration applyWpa(WifiConfiguration config) {
		try {
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN); // WPA2
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); // AES
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.preSharedKey = "\"".concat(passwordValue).concat("\"");
		} catch (Throwable t) {
			Logger2.logError(t);
		}
		return config;
	}

	/**
	 * Saves the configuration list only when addNetwork gave an id. A result of -1 returns false
	 * without saving.
	 */
	private boolean addAndSaveNetwork(WifiConfiguration config) {
		String currentssid = wifiManager.getConnectionInfo().getSSID();
		return (wifiManager.addNetwork(config) != -1) ? wifiManager.saveConfiguration() : false;
	}

	/**
	 * Order matters: the current network is disabled and dropped before the new configuration is
	 * added. enableNetwork with true then disables other networks during the attempt. Returns true
	 * only when the network was added, enabled and the configuration saved; an add failure (-1) or
	 * any exception returns false.
	 */
	private boolean connectToWifiConfig(WifiConfiguration config) {
		boolean isConnected = false;
		try {

			Logger2.logInfo("#connectToWifiConfig 1");

			boolean isDisabled = false;

			//Disable the already connected network prior to connecting to another network
			int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();
			Logger2.logInfo("#connectToWifiConfig 2");
			isDisabled = WifiConfigurator.disableNetworkQuietly(wifiManager, currentNetworkId);
			Logger2.logInfo("#connectToWifiConfig 3 Disabling Newtwork : " + currentNetworkId + (isDisabled ? "Successful" : "Unsuccessful"));
			Logger2.logInfo("#connectToWifiConfig 4 Disconnect Status: " + wifiManager.disconnect());
			int networkId = wifiManager.addNetwork(config);
			Logger2.logInfo("#connectToWifiConfig 5 Newly Created NetworkId : " + networkId);
			if (networkId != -1) {
				isConnected = wifiManager.enableNetwork(networkId, true);
				Logger2.logInfo("#connectToWifiConfig 6 Enabling Newly Created Network  " + networkId + "  " + isConnected);
				Logger2.logInfo("#connectToWifiConfig 7 Reconnect status : " + wifiManager.reconnect());

				if(isConnected) {
					isConnected = wifiManager.saveConfiguration();
					Logger2.logInfo("#connectToWifiConfig 8 saveConfiguration status : "+isConnected);
				}
				else {
					Logger2.logInfo("#connectToWifiConfig 9 Failed to enable the network "+networkId);
				}

			}
			Logger2.logInfo("#connectToWifiConfig 10 ");
		} catch (Throwable t) {
			Logger2.logError(t);
		}
		return isConnected;
	}
	/**
	 * Resets the tap counter so the next row tap can open a dialog again. Every button of the
	 * details dialog closes through here.
	 */
	private void dismissConnectDialog() {
		try {
			scanTapCount = 0;
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}

	/**
	 * false means permission was refused, which closes the screen. From Android 6 a scan is
	 * replaced by the location settings check while the GPS provider is off.
	 */
	private void toggleScan(boolean start) {
		if (start) {
			// Scan results need location services on Android 6 and above
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showLocationSettingsDialog();
			} else {
				wifiManager.startScan();
				scanIcon.startAnimation(scanAnimation);
				emptyStateText.setVisibility(View.GONE);
				networkRecycler.setVisibility(View.VISIBLE);
			}
		} else {
			finishActivity();
		}
	}

	/**
	 * When the disclosure flag is off or permission is already held, it scans right away.
	 * Otherwise it shows the privacy dialog: cancel shows a toast and closes the screen, and
	 * confirm chooses a route. The first route runs when both permissions are declared, not
	 * granted and no rationale applies; it shows PermissionUtils' dialog with request code 1004
	 * and closes the screen on denial. Other missing-permission cases start the permission check,
	 * whose callback calls toggleScan, and a permission granted meanwhile scans at once.
	 */
	private void requestLocationPermission() {
		if (BuildFlags.requireLocationDisclosure && !PermissionUtils.hasLocationPermission(this)) {
			AppHelper.showPrivacyDialog(this, new AppHelper.ConfirmListener() {
				private void onPermissionDenied() {
					Toast.makeText(WiFiCenter.this, StringIds.permissionDeniedMsg, Toast.LENGTH_SHORT).show();
					finishActivity();
				}

				private void onPermissionResult(boolean granted) {
					toggleScan(granted);
				}

				@Override
				public void onCancel() {
					Toast.makeText(WiFiCenter.this, StringIds.permissionDeniedMsg, Toast.LENGTH_SHORT).show();
					finishActivity();
				}

				@Override
				public void onConfirm() {
					String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION };
					if (SystemUtils.isPermissionDeclared(Manifest.permission.ACCESS_FINE_LOCATION)
							&& SystemUtils.isPermissionDeclared(Manifest.permission.ACCESS_COARSE_LOCATION)
							&& !PermissionUtils.hasLocationPermission(WiFiCenter.this)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(WiFiCenter.this, Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(WiFiCenter.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						PermissionUtils.showPermissionDialog(WiFiCenter.this, permissions, 1004, null, () -> onPermissionDenied());
					} else if (!PermissionUtils.hasLocationPermission(WiFiCenter.this)) {
						BooleanCallback callback = granted -> onPermissionResult(granted);
						PermissionUtils.startPermissionCheck(WiFiCenter.this, permissions, callback);
					} else {
						toggleScan(true);
					}
				}
			});
		} else {
			toggleScan(true);
		}
	}

	/**
	 * Closes the shared PermissionsCheckerActivity if one is set, then this activity.
	 */
	private void finishActivity() {
		Activity checkerActivity = PermissionsCheckerActivity.instance;
		if (checkerActivity != null) {
			checkerActivity.finish();
		}
		finish();
	}

	/**
	 * Asks the location settings API whether high-accuracy location is on, at most once at a time.
	 * The flag is cleared only when request 121 returns, so after a SUCCESS or unavailable result
	 * later calls in this instance do nothing. The client is disconnected once the result arrives.
	 */
	private void showLocationSettingsDialog() {
		if (!locationSettingsShown) {
			locationSettingsShown = true;
			final GoogleApiClient client = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
			client.connect();
			LocationRequest request = LocationRequest.create();
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			request.setInterval(10000L);
			request.setFastestInterval(5000L);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);
			builder.setAlwaysShow(true);
			LocationServices.SettingsApi.checkLocationSettings(client, builder.build())
					.setResultCallback(new ResultCallback() {
						private void handleSettingsResult(LocationSettingsResult result) {
							Status status = result.getStatus();
							int statusCode = status.getStatusCode();
							if (statusCode == LocationSettingsStatusCodes.SUCCESS) {
								Logger2.logInfo("All location settings are satisfied.");
							} else if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
								Logger2.logInfo("Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
								try {
									// The resolution dialog reports back to onActivityResult with
									// request code 121.
									status.startResolutionForResult(WiFiCenter.this, 121);
								} catch (IntentSender.SendIntentException e) {
									Logger2.logInfo("PendingIntent unable to execute request.");
								}
							} else if (statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
								Log.i("WiFiDemo",
										"Location settings are inadequate, and cannot be fixed here. Dialog not created.");
							}
						}

						@Override
						public void onResult(Result result) {
							handleSettingsResult((LocationSettingsResult) result);
							client.disconnect();
						}
					});
		}
	}

	private boolean locationSettingsShown = false;
	/**
	 * Request code of the Android 10+ Wi-Fi panel started from onCheckedChanged.
	 */
	private int wifiSettingsRequestCode = 1000;

	/**
	 * For request 121, OK leads to a scan if GPS and Wi-Fi are both on, or to stopping the spinner
	 * if GPS is still off, and cancel closes the screen. For the Wi-Fi panel, the switch is set to
	 * the real radio state; onCheckedChanged then finds no mismatch and does not reopen the panel.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 121) {
			locationSettingsShown = false;
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					scanIcon.clearAnimation();
				} else if (wifiManager.isWifiEnabled()) {
					/*
					 * If GPS is enabled and WiFi enabled then initiate scan.
					 */
					toggleScan(true);
				}
				break;
			case Activity.RESULT_CANCELED:
				finishActivity();
			default:
				break;
			}
		} else if (requestCode == wifiSettingsRequestCode) {
			setWifiSwitch(wifiManager.isWifiEnabled());
		}
	}

	/**
	 * Catches and logs IndexOutOfBoundsException during layout, so a list whose size changed
	 * between adapter notifications does not end the activity.
	 */
	public class WrapContentLinearLayoutManager extends LinearLayoutManager {
		public WrapContentLinearLayoutManager(Context context) {
			super(context);
		}

		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
			try {
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				Logger2.logError(e);
			}
		}
	}

	/**
	 * Redraws follow window focus. An open dialog takes focus and blocks them, and closing it
	 * turns them back on, which also undoes the block set by onRowClick.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		allowRefreshNetworkList = hasFocus;
	}
}
