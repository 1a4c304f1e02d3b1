/*
 * Shows the Bluetooth manager's settings screen from a preference resource and wires two entries:
 * one opens a password-change dialog in this activity and the other starts
 * MajorDeviceTypeSettings. The dialog hashes all three typed fields with AppHelper.sha512Hex. It
 * compares the old-password hash with the one PasswordStore returns and stores the new hash only
 * when the new and confirm hashes match. A toast reports the outcome. Leaving the screen, by the
 * system back key or the layout's back button, starts BluetoothActivity without animation and
 * finishes this one.
 */
package com.zallaren.bluetoothmanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallaren.common.ui.Gears42EditText;

import app.settings.AppHelper;
import app.settings.Logger2;

import res.ids.DimenIds;
import res.ids.LayoutIds;
import res.ids.ViewIds;

import app.store.PasswordStore;

public class BluetoothSettings extends PreferenceActivity 
{
	/**
	 * Static, so it is shared by all instances and reassigned each time an instance is created.
	 */
	private static PreferenceScreen screen;

	private Preference passwordPreference;
	
	private Preference deviceTypePreference;

	private ImageView logoImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features have to be requested before any content is attached, so this comes
		// before super.onCreate and addPreferencesFromResource.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(DimenIds.firstResId);

		screen = getPreferenceScreen();

		// Both keys must exist in the resource loaded above, because findPreference returns null
		// for an unknown key and the listener calls below would then fail.
		deviceTypePreference = screen.findPreference("deviceType"); 
		passwordPreference = screen.findPreference("passwordChange");

		passwordPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0) 
			{
				showPasswordDialog(); 
				// Returning false reports the click as not handled, so the preference's default
				// click handling still runs after the dialog is shown.
				return false;
			}
		});
		
		deviceTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0) 
			{
				startActivity(new Intent(BluetoothSettings.this, MajorDeviceTypeSettings.class));
				return false;
			}
		});
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus); 
		if(hasFocus) {
			logoImg = (ImageView) findViewById(ViewIds.logoImage);
		}
	}


	/**
	 * This method is used to display the password dialogbox.
	 * Here user has to enter the current password, new password and confirm password.
	 * If the user enters correct current password  then he can set the new password.
	 * Otherwise it displays error message.
	 */
	public void showPasswordDialog()
	{
		final Dialog passwordDialog = new Dialog(this, 
				android.R.style.Theme_Dialog);
		passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		passwordDialog.setContentView(LayoutIds.passwordDialog);
		// Back and outside touches do not close the dialog, so it ends only through the OK or
		// Cancel buttons.
		passwordDialog.setCancelable(false);

		final Gears42EditText oldPassword = (Gears42EditText) passwordDialog.findViewById(ViewIds.oldPassword);
		final Gears42EditText newPassword = (Gears42EditText) passwordDialog.findViewById(ViewIds.newPassword);
		final Gears42EditText confirmPassword = (Gears42EditText) passwordDialog.findViewById(ViewIds.confirmPassword);


		Button btnok = (Button) passwordDialog.findViewById(ViewIds.okButton);
		Button btncancel = (Button) passwordDialog.findViewById(ViewIds.cancelButton);

		btnok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Only hex hashes are compared, so the typed plain text is not compared
					// directly with what is stored.
					String userEnteredoldPassword = AppHelper.sha512Hex(oldPassword.getText().toString());
					String userEnteredNewPassword = AppHelper.sha512Hex(newPassword.getText().toString());
					String userEnteredConfirmPassword = AppHelper.sha512Hex(confirmPassword.getText().toString());

					Toast myToast;				

					// equalsIgnoreCase makes the comparison tolerate upper- or lower-case hex in
					// the stored hash.
					if(userEnteredoldPassword.equalsIgnoreCase(
							PasswordStore.getPasswordHash(BluetoothSettings.this)))
					{
						if(userEnteredNewPassword.equalsIgnoreCase(userEnteredConfirmPassword))
						{
							// The new password's hex hash is what gets passed to the store, not
							// the typed text.
							PasswordStore.setPassword(BluetoothSettings.this,userEnteredNewPassword);

							myToast = Toast.makeText(BluetoothSettings.this, "Password changed successfully", Toast.LENGTH_SHORT);
							
						}
						else
						{
							myToast = Toast.makeText(getApplicationContext(), "New Password and Confirm Password does not match.", Toast.LENGTH_SHORT);						
						}
					}else
					{
						myToast = Toast.makeText(getApplicationContext(), "Incorrect Password", Toast.LENGTH_SHORT);
					}

					myToast.show();
				}
				catch(NumberFormatException ne)
				{
					// Only NumberFormatException is caught here; after it is logged, no toast is
					// shown but the dialog is still dismissed below.
					Logger2.logError(ne);

				}
				// The dialog closes after every outcome, including a wrong password, so the user
				// has to reopen it to try again.
				passwordDialog.dismiss();
			}
		});

		btncancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				passwordDialog.dismiss();
			}
		});

		passwordDialog.show();
		// The soft input mode is set on the window after show(), so the keyboard is kept visible
		// for the three password fields.
		passwordDialog.getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		Intent intent = new Intent(this,BluetoothActivity.class);
		// FLAG_ACTIVITY_NO_ANIMATION suppresses the transition when BluetoothActivity is brought
		// up.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	//OnClick method for Back button.
	public void backPress(View view) {
		// Meant as a layout onClick handler; it routes the button through the same path as the
		// system back key.
		onBackPressed();
	}
}
