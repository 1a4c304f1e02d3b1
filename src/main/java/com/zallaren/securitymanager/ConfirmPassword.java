/*
 * Handles the second step of a device password change. The user re-enters the password that the
 * previous screen passed in the "password" extra, and a match is written to the device through the
 * device policy service. onCreate reads the extras into fields, then picks one of two layouts on
 * the shared keypad screen: the digit keypad, where digits build up in passwordText and
 * submitButton checks them, or a text field with saveButton when "Alphanumarickeyboard" is true.
 * Both confirm handlers relax the password quality, set a minimum length of 4, reset the password,
 * broadcast it within the app package and close the screen. A mismatch restarts this activity with
 * the expected password so the user can try again.
 */
package com.zallaren.securitymanager;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.Gears42EditText;

import app.settings.Logger2;

import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.ViewIds;

public class ConfirmPassword extends Activity {

	TextView passwordText,titleText;
	Gears42EditText passwordInput;
	Button digit1Button, digit2Button, digit3Button, digit4Button,
			digit5Button, digit6Button, digit7Button, digit8Button,
			digit9Button, digit0Button, clearButton, submitButton,
			cancelButton,hiddenButton1, saveButton, hiddenButton2;

	/**
	 * Password to match, taken from the "password" extra; both confirm handlers compare against it
	 * and pass it on when this screen restarts after a mismatch.
	 */
	String expectedPassword;
	/**
	 * Both stay false when the activity is started without extras; alphanumericMode chooses the
	 * text-field layout, and transitionKeyMode shows the text field alongside the keypad.
	 */
	boolean alphanumericMode, transitionKeyMode;
	ComponentName adminComponent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework rejects
		// the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.passwordKeypad);

		titleText = (TextView) findViewById(ViewIds.titleText);
		passwordText = (TextView) findViewById(ViewIds.passwordText);
		passwordInput = (Gears42EditText)findViewById(ViewIds.passwordInput);
		digit1Button = (Button) findViewById(ViewIds.digit1Button);
		digit2Button = (Button) findViewById(ViewIds.digit2Button);
		digit3Button = (Button) findViewById(ViewIds.digit3Button);
		digit4Button = (Button) findViewById(ViewIds.digit4Button);
		digit5Button = (Button) findViewById(ViewIds.digit5Button);
		digit6Button = (Button) findViewById(ViewIds.digit6Button);
		digit7Button = (Button) findViewById(ViewIds.digit7Button);
		digit8Button = (Button) findViewById(ViewIds.digit8Button);
		digit9Button = (Button) findViewById(ViewIds.digit9Button);
		digit0Button = (Button) findViewById(ViewIds.digit0Button);
		submitButton = (Button) findViewById(ViewIds.nextButton);
		clearButton = (Button) findViewById(ViewIds.clearButton);
		cancelButton = (Button) findViewById(ViewIds.cancelButton);
		hiddenButton1 = (Button) findViewById(ViewIds.keyboardToggleButton);
		saveButton = (Button) findViewById(ViewIds.confirmNextButton);
		hiddenButton2 = (Button)findViewById(ViewIds.backButton);
		
		titleText.setText(StringIds.confirmPasswordTitle);
		// The keypad layout is shared with the new-password screen, so its keyboard toggle and
		// back controls, the text field and the text-confirm button start hidden; only the mode
		// checks below bring any of them back.
		hiddenButton1.setVisibility(View.GONE);
		passwordInput.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		hiddenButton2.setVisibility(View.GONE);

		digit1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(1);
			}
		});

		digit2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(2);
			}
		});

		digit3Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(3);
			}
		});

		digit4Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(4);
			}
		});

		digit5Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(5);
			}
		});

		digit6Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(6);
			}
		});

		digit7Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(7);
			}
		});

		digit8Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(8);
			}
		});

		digit9Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(9);
			}
		});

		digit0Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				appendDigit(0);
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			expectedPassword = extras.getString("password");
			alphanumericMode = extras.getBoolean("Alphanumarickeyboard");
			transitionKeyMode = extras.getBoolean("Transitionofkey");
		}
		// In transition mode the text field stays visible next to the keypad, so characters typed
		// there can be joined with keypad digits when submitting.
		if(transitionKeyMode){
			passwordInput.setVisibility(View.VISIBLE);
		}
		// Text-entry mode hides the keypad, its submit and clear controls and the digit display,
		// which leaves the text field and saveButton as the only way to confirm.
		if (alphanumericMode) {
			passwordInput.setText(passwordText.getText().toString());
			titleText.setText("Confirm Device password");
			passwordText.setVisibility(View.GONE);
			clearButton.setVisibility(View.GONE);
			digit0Button.setVisibility(View.GONE);
			digit1Button.setVisibility(View.GONE);
			digit2Button.setVisibility(View.GONE);
			digit3Button.setVisibility(View.GONE);
			digit4Button.setVisibility(View.GONE);
			digit5Button.setVisibility(View.GONE);
			digit6Button.setVisibility(View.GONE);
			digit7Button.setVisibility(View.GONE);
			digit8Button.setVisibility(View.GONE);
			digit9Button.setVisibility(View.GONE);		
			submitButton.setVisibility(View.GONE);		
			passwordInput.setVisibility(View.VISIBLE);		
			saveButton.setVisibility(View.VISIBLE);		
		}		
				
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exact, case-sensitive comparison of the typed text with the expected password;
				// any difference goes to the retry branch.
				if (expectedPassword.equals(passwordInput.getText().toString())) {
					try {
						DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext()
								.getSystemService(Context.DEVICE_POLICY_SERVICE);
						adminComponent = new ComponentName(
								ConfirmPassword.this,
								SecurityManager.getAdminReceiverClass());
						// Quality is set to unspecified and the minimum length to 4 before the
						// reset, so the policy asks no more than the previous screen allowed: 4 to
						// 16 characters, letters included.
						devicePolicyManager.setPasswordQuality(
								adminComponent,
								DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
						devicePolicyManager.setPasswordMinimumLength(
								adminComponent, 4);
						// resetPassword reports rejection by returning false; turning that into an
						// exception sends it to the same catch as other failures, so no broadcast
						// or success message follows and the screen stays open.
						if (!devicePolicyManager.resetPassword(
								passwordInput.getText().toString(), 0))
							throw new IllegalStateException("resetPassword returned false");
						// Listeners in the app receive the new password only after the device has
						// accepted it.
						broadcastPassword(passwordInput.getText().toString());
						Toast.makeText(ConfirmPassword.this,
								"New Password saved successfully",
								Toast.LENGTH_SHORT).show();							
						// Hides the soft keyboard that was opened for the text field before
						// finishing.
						if (v != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						finish();
					} catch (Throwable t) {
						Logger2.logError(t);
						Toast.makeText(ConfirmPassword.this,
								"Unable to change Password", Toast.LENGTH_SHORT)
								.show();
					}
				}else {
					Toast.makeText(ConfirmPassword.this, "Passwords do not match",
							Toast.LENGTH_SHORT).show();
					// The retry restarts this screen in text-entry mode; only the expected
					// password and the alphanumeric flag are passed, so transitionKeyMode starts
					// false there.
					Intent i = new Intent(ConfirmPassword.this,
							ConfirmPassword.class);
					i.putExtra("password", expectedPassword);
					i.putExtra("Alphanumarickeyboard", true);
					startActivity(i);
					finish();
				}
			}
		});	
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the text field holds characters, the keypad digits are appended after them
				// and the combined value replaces the display: field "ab" and keypad "12" give
				// "ab12", which is what gets compared and saved.
				if(passwordInput.getText().toString().length() > 0){
					passwordInput.append(passwordText.getText().toString());
					passwordText.setText(passwordInput.getText().toString());
				}
				if (expectedPassword.equals(passwordText.getText().toString())) {
					try {
						DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getApplicationContext()
								.getSystemService(Context.DEVICE_POLICY_SERVICE);
						adminComponent = new ComponentName(
								ConfirmPassword.this,
								SecurityManager.getAdminReceiverClass());
						devicePolicyManager.setPasswordQuality(
								adminComponent,
								DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
						devicePolicyManager.setPasswordMinimumLength(
								adminComponent, 4);
						// Rejection is handled the same way as on the text-entry path.
						if (!devicePolicyManager.resetPassword(
								passwordText.getText().toString(), 0))
							throw new IllegalStateException("resetPassword returned false");
						broadcastPassword(passwordText.getText().toString());
						Toast.makeText(ConfirmPassword.this,
								StringIds.passwordSaved,
								Toast.LENGTH_SHORT).show();
						finish();
					} catch (Throwable t) {
						Logger2.logError(t);
						Toast.makeText(ConfirmPassword.this,
								StringIds.passwordChangeFailed,
								Toast.LENGTH_SHORT).show();
					}
				}

				else {
					Toast.makeText(ConfirmPassword.this,
							StringIds.passwordMismatch,
							Toast.LENGTH_SHORT).show();
					// The retry passes only the expected password, so the new instance opens in
					// keypad mode with both flags false.
					Intent i = new Intent(ConfirmPassword.this,
							ConfirmPassword.class);
					i.putExtra("password", expectedPassword);
					startActivity(i);
					finish();
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears only the keypad digits; text typed in the field is kept.
				passwordText.setText("");
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaves without changing the device password.
				finish();
			}
		});
		
	}

	/**
	 * Adds one keypad digit to the display as decimal text, up to 16 characters: "123" plus 4
	 * becomes "1234". Once the display holds 16 characters the digit is dropped and a
	 * maximum-length toast is shown.
	 */
	public void appendDigit(int i) {
		if (passwordText.length() < 16)
			passwordText.setText(passwordText.getText().toString() + i);
		else if (passwordText.length() >= 16) {
			Toast toast = Toast.makeText(this, StringIds.maxLengthReached, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	// Broadcasts the new password to listening components.
	private void broadcastPassword(String pass) {
		Intent i = new Intent("com.zallaren.surelock.changepassword");
		// setPackage limits delivery to receivers inside this app's own package.
		i.setPackage(getPackageName());
		i.putExtra("password", pass);
		sendBroadcast(i);
	}
}
