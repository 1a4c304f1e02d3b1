package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.PauseKeySettings;
import com.zallaren.surevideo.importexport.PlayKeySettings;
import com.zallaren.surevideo.importexport.RestartKeySettings;
import com.zallaren.surevideo.importexport.SeekTimeSettings;
import com.zallaren.surevideo.importexport.SeekToKeySettings;

import app.media.SureVideoSettings;
import app.settings.AppHelper;

/**
 * Binds one key (0-9, A-Z) to pause, play, restart or seek to a time. The action and the seek
 * time are chosen first, then the key is pressed; a key may hold only one action.
 */
public class KeyCodeSettings extends PreferenceActivityWithToolbar {
	private ListPreference actionPref;
	private EditTextPreference seekTimePref;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.keycode_settings);
		AppHelper.setToolbarTitleAndIcon(toolbar, getResources().getString(R.string.keyboardShortcutTitle), R.mipmap.ic_launcher, true);
		PreferenceScreen screen = getPreferenceScreen();
		actionPref = (ListPreference) screen.findPreference("keyAction");
		seekTimePref = (EditTextPreference) screen.findPreference("seekTime");
		if (actionPref.getValue() == null) {
			actionPref.setValueIndex(0);
		}
		updateActionState(actionPref.getValue());
		actionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				updateActionState(newValue.toString());
				return true;
			}
		});
		seekTimePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Whole seconds only
				if (!newValue.toString().matches("[0-9]+")) {
					Toast.makeText(KeyCodeSettings.this, R.string.invalid_seek_time, Toast.LENGTH_SHORT).show();
					return false;
				}
				preference.setSummary(newValue.toString());
				return true;
			}
		});
		screen.findPreference("pressKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showKeyDialog();
				return true;
			}
		});
	}

	private void updateActionState(String action) {
		actionPref.setSummary(action);
		seekTimePref.setEnabled("SEEK TO".equals(action));
		seekTimePref.setSummary(seekTimePref.getText());
	}

	/** Waits for the key to bind; back and the buttons close it. */
	private void showKeyDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.press_key_to_bind)
				.setNegativeButton(R.string.cancel, null)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode == KeyEvent.KEYCODE_BACK) {
							return false;
						}
						String key = app.license.KeyCodeSettings.decodeKeyCode(String.valueOf(keyCode));
						if (key == null) {
							Toast.makeText(KeyCodeSettings.this, R.string.invalid_shortcut_key, Toast.LENGTH_SHORT).show();
						} else if (addKey(key)) {
							dialog.dismiss();
							finish();
						}
						return true;
					}
				}).show();
	}

	private boolean addKey(String key) {
		app.license.KeyCodeSettings.loadKeySettings();
		if (MainActivity.pauseKeys.contains(key) || MainActivity.playKeys.contains(key)
				|| MainActivity.restartKeys.contains(key) || MainActivity.seekToKeys.contains(key)) {
			Toast.makeText(this, R.string.shortcut_key_in_use, Toast.LENGTH_SHORT).show();
			return false;
		}
		String action = actionPref.getValue();
		SureVideoSettings settings = SureVideoSettings.getInstance();
		if ("PAUSE".equals(action)) {
			MainActivity.pauseKeys.add(key);
			MainActivity.playerSettings.getPauseKeycodes().add(new PauseKeySettings(key));
			settings.setPauseKeycode(app.license.KeyCodeSettings.joinPauseKeys(MainActivity.playerSettings.getPauseKeycodes()));
		} else if ("PLAY".equals(action)) {
			MainActivity.playKeys.add(key);
			MainActivity.playerSettings.getPlayKeycodes().add(new PlayKeySettings(key));
			settings.setPlayKeyCode(app.license.KeyCodeSettings.joinPlayKeys(MainActivity.playerSettings.getPlayKeycodes()));
		} else if ("RESTART".equals(action)) {
			MainActivity.restartKeys.add(key);
			MainActivity.playerSettings.getRestartKeycodes().add(new RestartKeySettings(key));
			settings.setResetKeyCode(app.license.KeyCodeSettings.joinRestartKeys(MainActivity.playerSettings.getRestartKeycodes()));
		} else {
			String seconds = seekTimePref.getText();
			if (seconds == null || !seconds.matches("[0-9]+")) {
				Toast.makeText(this, R.string.invalid_seek_time, Toast.LENGTH_SHORT).show();
				return false;
			}
			// Keys and times are parallel lists: both grow together
			MainActivity.seekToKeys.add(key);
			MainActivity.seekTimes.add(seconds);
			MainActivity.playerSettings.getSeekToKeycodes().add(new SeekToKeySettings(key));
			MainActivity.playerSettings.getSeekTimeSettings().add(new SeekTimeSettings(seconds));
			settings.setSeekKeyCode(app.license.KeyCodeSettings.joinSeekToKeys(MainActivity.playerSettings.getSeekToKeycodes()));
			settings.setSeekInterval(app.license.KeyCodeSettings.joinSeekTimeKeys(MainActivity.playerSettings.getSeekTimeSettings()));
		}
		Toast.makeText(getApplicationContext(), "ADDED KEY " + key + " ACTION " + action, Toast.LENGTH_SHORT).show();
		return true;
	}
}
