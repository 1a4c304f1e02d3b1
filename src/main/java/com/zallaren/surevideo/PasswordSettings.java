package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.oem.OemSettingsLoader;

import com.zallaren.common.ui.PreferenceActivityWithToolbar;

import app.settings.Logger2;
import app.settings.AppHelper;

import app.media.SureVideoSettings;

import app.license.LicenseManager;

/**
 * Settings screen for the password and the tap count. While LicenseManager.isKeyValidNow() returns
 * true, both entries are disabled and show the trial message.
 */
public class PasswordSettings extends PreferenceActivityWithToolbar {

	PreferenceScreen screen;

	private Preference changePasswordPref, donePref;
	private EditTextPreference numOfTapsPref;



	/**
	 * Builds the change-password dialog. Passwords are compared and stored only as SHA-512 hex,
	 * never as the entered text.
	 */
	private final Dialog createPasswordDialog() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.newpassword, null);
		EditText oldPwd = (EditText) dialogView.findViewById(R.id.editTextOPwd);
		EditText newPwd = (EditText) dialogView.findViewById(R.id.editTextNPwd);
		EditText confirmPwd = (EditText) dialogView.findViewById(R.id.editTextCPwd);

		dialogView.findViewById(R.id.btnChangePwd).setOnClickListener(new View.OnClickListener() { 
			
			// Same steps as the strong-password path below. It dismisses the password dialog; the
			// warning closes itself when its button is pressed.
			private void saveNewPassword(String newPwdStr, Dialog dialog, DialogInterface dialog2, int args) {
				
				SureVideoSettings.getInstance().setPassword(AppHelper.sha512Hex(newPwdStr));
				Toast.makeText(PasswordSettings.this, R.string.new_password_saved_success,	Toast.LENGTH_LONG).show();
				dialog.dismiss();
				
			}
			
			private void dismissDialog(DialogInterface dialog2, int args) {
				dialog2.dismiss();
				
			}

			
			@Override
			public synchronized void onClick(View v) {
				String oldPwdStr = oldPwd.getText().toString();
				String newPwdStr = newPwd.getText().toString();
				String confirmPwdStr = confirmPwd.getText().toString();				
				// The old password is checked by hashing the input and comparing that hash with
				// the stored one.
				if(AppHelper.sha512Hex(oldPwdStr).equals(SureVideoSettings.getInstance().getPassword()))  {
					if(newPwdStr.equals(confirmPwdStr)) {
						// A weak password needs a second confirmation. Yes saves it; No closes
						// only the warning and leaves the password dialog open.
						if(!AppHelper.isStrongPassword(newPwdStr)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(PasswordSettings.this);
							builder.setTitle(R.string.warning);
			 	            builder.setMessage(R.string.weak_pass_warning_message);
			 	            builder.setCancelable(false);
			 	            builder.setPositiveButton(R.string.yes, (dialog2, args) -> saveNewPassword(newPwdStr, dialog, dialog2, args));
			 	            builder.setNegativeButton(R.string.no, (dialog2, args) -> dismissDialog(dialog2, args));
			 	           builder.create().show();
			 	           return;
						}
						SureVideoSettings.getInstance().setPassword(AppHelper.sha512Hex(newPwdStr));
						Toast.makeText(PasswordSettings.this, R.string.new_password_saved_success,	Toast.LENGTH_LONG).show();
						dialog.dismiss();
						return;
					} else {
						// On a mismatch both new-password fields are cleared and focus goes back
						// to the new password.
						Toast.makeText(PasswordSettings.this, R.string.new_and_confirm_password_not_match,	Toast.LENGTH_LONG).show();
						newPwd.requestFocus();
						confirmPwd.setText("");
						newPwd.setText("");
					}
				} else {
					// On a wrong old password only that field is cleared.
					Toast.makeText(PasswordSettings.this, R.string.old_password_not_matching,	Toast.LENGTH_LONG).show();
					oldPwd.requestFocus();
					oldPwd.setText("");
				}
			}
		});
		dialogView.findViewById(R.id.btnCancelPwd).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public final synchronized void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setContentView(dialogView);
		return dialog;
	}

	private String buildTapsSummary() {
		// Fills the NUMTAPS placeholder with the stored tap count.
		return getResources().getString(R.string.enterSettingsNumTapsInfo).replace("NUMTAPS", String.valueOf(SureVideoSettings.getInstance().getNumOfTaps()));
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AppHelper.applyWindowFlags(
				this,
				SureVideoSettings.getInstance().isWifiEnabled(),
				SureVideoSettings.getInstance().isFullScreen()
						|| SureVideoSettings.getInstance().isHideStatusBar(), true);
		addPreferencesFromResource(R.xml.password_settings);
		setTitle("Password Settings");
        AppHelper.setToolbarTitleAndIcon(toolbar, this.getResources().getString(R.string.password_settings), R.mipmap.ic_launcher, true);
		screen = getPreferenceScreen();
		
		getResources();
		
		// for configuring password
		changePasswordPref = (Preference) screen.findPreference("changePassword");
		if (LicenseManager.isKeyValidNow()) {
			changePasswordPref.setEnabled(false);
			changePasswordPref.setSummary(OemSettingsLoader.getAppString(R.string.trial_password_change_msg, this));
		}
		changePasswordPref.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(final Preference arg0) {
				AlertDialog.Builder b = new AlertDialog.Builder(PasswordSettings.this);
				b.setMessage(R.string.pwdwarning);
				b.setCancelable(false);
				String alertYesButton = getString(R.string.ok_got_it);
				// In that state the alert is still shown, but it offers only OK, and OK opens
				// nothing.
				if(LicenseManager.isKeyValidNow()){
					b.setMessage(OemSettingsLoader.getAppString(R.string.trial_password_change_msg,	PasswordSettings.this));
					alertYesButton = getString(R.string.alert_dialog_ok);
				}
				b.setPositiveButton(alertYesButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dialog 11 is the change-password dialog. The condition is checked again
						// at click time.
						if (!LicenseManager.isKeyValidNow()) {
							showDialog(11);
						}
					}
				});
				if(!LicenseManager.isKeyValidNow())  b.setNegativeButton(R.string.cancel,(dialog2, args) -> ignoreClick(dialog2, args));
				b.show();
				return false;
			}

			private void ignoreClick(DialogInterface dialog2, int args)
			{
				
			}

		});

		numOfTapsPref = (EditTextPreference) screen.findPreference("numOfTaps");
		numOfTapsPref.setSummary(buildTapsSummary());
		numOfTapsPref.setText(String.valueOf(SureVideoSettings.getInstance().getNumOfTaps()));
		if (LicenseManager.isKeyValidNow()) {
			numOfTapsPref.setEnabled(false);
			numOfTapsPref.setSummary(OemSettingsLoader.getAppString(R.string.trial_password_change_msg, this));
		}
		numOfTapsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(final Preference arg0, final Object arg1) {
				try {
					final int n = Integer.parseInt(arg1.toString());
					// The accepted range is 4 to 30: 3 and 31 are rejected, while 4 and 30 are
					// stored.
					if (n > 3 && n <= 30)
						SureVideoSettings.getInstance().setNumOfTaps(n);
					else {
						showDialog(46);
					}
				} catch (NumberFormatException e) {
					showDialog(46);
					Logger2.logError(e);
				}
				// Returning false stops the preference from saving the raw text. The summary and
				// field are reset from the stored count, so a rejected entry reverts.
				numOfTapsPref.setSummary(buildTapsSummary());
				numOfTapsPref.setDefaultValue(SureVideoSettings.getInstance().getNumOfTaps());
				numOfTapsPref.setText(String.valueOf(SureVideoSettings.getInstance().getNumOfTaps()));
				return false;
			}

		});
		

		donePref = (Preference) screen.findPreference("done");
		donePref.setIcon(R.drawable.done);
		donePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(final Preference arg0) {
				setResult(modeMain);
				finish();
				return true;
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
			case 11:
				final Dialog dialog = createPasswordDialog();
				// Keeps the keyboard open for the password fields.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.setCanceledOnTouchOutside(true);
				// The dialog is reused across showDialog calls, so all three fields are cleared
				// each time it is shown.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public synchronized void onShow(DialogInterface dialogInterface) {
						EditText oldPwd = (EditText) dialog.findViewById(R.id.editTextOPwd);
						oldPwd.setText("");
						EditText newPwd = (EditText) dialog.findViewById(R.id.editTextNPwd);
						newPwd.setText("");
						EditText retypeNewPwd = (EditText) dialog.findViewById(R.id.editTextCPwd);
						retypeNewPwd.setText("");
					}
				});
				Logger2.logInfo("Showing change password dialog...");
				return dialog;
			case 46:
			{
				final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final AlertDialog alertDialog = builder.setNegativeButton(R.string.ok, null)
				.setMessage(R.string.val_between_4and30)
				.setTitle(R.string.invalid_value).create();
				return alertDialog;
			}
			default:
				return super.onCreateDialog(id);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.scrollToPreferenceKey(getListView(),screen, getIntent());

	}
}
