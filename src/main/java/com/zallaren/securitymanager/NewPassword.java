/*
 * Handles the first step of a device password change. The user types a new password of 4 to 16
 * characters, either on the digit keypad or in a text field with the soft keyboard, and it is
 * passed to ConfirmPassword. The keyboard toggle and back handlers swap between the two layouts of
 * the shared keypad screen; each copies the current entry across and updates alphanumericMode and
 * transitionKeyMode. The next and confirm-next handlers forward those flags as extras. Either
 * forward handler finishes this screen after starting the confirmation, so it is not on the back
 * stack afterwards.
 */
package com.zallaren.securitymanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.Gears42EditText;

import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.ViewIds;

public class NewPassword extends Activity {

	TextView passwordText, titleText,hintText;
	Gears42EditText passwordInput;
	Button digit1Button, digit2Button, digit3Button, digit4Button,
			digit5Button, digit6Button, digit7Button, digit8Button,
			digit9Button, digit0Button, clearButton, nextButton,
			cancelButton,keyboardToggleButton,confirmNextButton,backButton;

	/**
	 * Both start false. alphanumericMode becomes true once the text layout is opened, and
	 * transitionKeyMode records that keypad digits were carried into the text field.
	 */
	boolean alphanumericMode , transitionKeyMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.passwordKeypad);

		titleText = (TextView) findViewById(ViewIds.titleText);
		hintText=(TextView) findViewById(ViewIds.hintText);
		passwordText = (TextView) findViewById(ViewIds.passwordText);
		passwordInput =(Gears42EditText) findViewById(ViewIds.passwordInput);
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
		nextButton = (Button) findViewById(ViewIds.nextButton);
		clearButton = (Button) findViewById(ViewIds.clearButton);
		cancelButton = (Button) findViewById(ViewIds.cancelButton);
		keyboardToggleButton=(Button) findViewById(ViewIds.keyboardToggleButton);
		confirmNextButton=(Button) findViewById(ViewIds.confirmNextButton);
		backButton = (Button)findViewById(ViewIds.backButton);
		
		titleText.setText(StringIds.newPasswordTitle);
		// The screen starts in keypad mode; the text field and its confirm and back controls stay
		// hidden until the keyboard toggle is pressed.
		passwordInput.setVisibility(View.GONE);
		confirmNextButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);

		// The hint is shown only on API levels above 23.
		if (Build.VERSION.SDK_INT <= 23) {
			hintText.setVisibility(View.GONE);
		} else {
			hintText.setVisibility(View.VISIBLE);			
		}
		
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
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Keypad entries shorter than 4 characters are rejected; the upper bound is
				// checked as well, although appendDigit already stops at 16.
				if (passwordText.length() < 4 || passwordText.length() > 16) {

					Toast.makeText(NewPassword.this,
							StringIds.passwordTooShort, Toast.LENGTH_SHORT).show();
				} else {
					// Only the password and transitionKeyMode are sent; without the alphanumeric
					// flag, ConfirmPassword opens in keypad mode.
					Intent i = new Intent(NewPassword.this,
							ConfirmPassword.class);
					i.putExtra("password", passwordText.getText().toString());
					i.putExtra("Transitionofkey", transitionKeyMode);
					startActivity(i);
					finish();
				}

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwordText.setText("");
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		confirmNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text field is held to the same 4 to 16 character range as the keypad.
				if (passwordInput.length() < 4 || passwordInput.length() > 16) {
					Toast.makeText(NewPassword.this,
							"Password must contain at least 4 digits", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent i = new Intent(NewPassword.this, ConfirmPassword.class);
					i.putExtra("password", passwordInput.getText().toString());
					// This button is only visible after the toggle handler has set
					// alphanumericMode, so ConfirmPassword opens its text layout.
					i.putExtra("Alphanumarickeyboard", alphanumericMode);
					i.putExtra("Transitionofkey", transitionKeyMode);
					startActivity(i);
					finish();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		keyboardToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Digits entered so far carry into the text field, and a non-empty carry sets
				// transitionKeyMode so the confirmation screen also shows the text field: keypad
				// "12" becomes field text "12" with the flag set.
				passwordInput.setText(passwordText.getText().toString());
				if(passwordText.getText().toString().length() > 0)	
					transitionKeyMode = true;
				// Once set, alphanumericMode stays true for the life of this screen, because the
				// back handler does not clear it.
				alphanumericMode = true;
				titleText.setText(StringIds.alphanumericPasswordTitle);	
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
				nextButton.setVisibility(View.GONE);
				keyboardToggleButton.setVisibility(View.GONE);
				passwordInput.setVisibility(View.VISIBLE);
				confirmNextButton.setVisibility(View.VISIBLE);
				passwordText.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard with SHOW_FORCED so it opens for the text field
				// without the user tapping it.
				imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Letters cannot be carried over to the numeric keypad
				if(passwordInput.getText().toString().matches(".*[a-zA-Z]+.*")){
					passwordInput.setText("");
				}
				// Whatever survives the ASCII-letter check becomes the keypad display: "12#" is
				// kept as is, while "12a" is cleared to empty.
				passwordText.setText(passwordInput.getText().toString());
				// A non-empty carry back clears transitionKeyMode, because the value now sits on
				// the keypad display rather than in the text field.
				if(passwordInput.getText().toString().length() > 0){
					transitionKeyMode =false;
					
				}
				// Hides the soft keyboard that the toggle opened.
				if(v != null){
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// Restores every keypad control and hides the text-entry ones, reversing the
				// toggle handler.
				titleText.setText(StringIds.newPasswordTitle);
				digit1Button.setVisibility(View.VISIBLE);
				digit2Button.setVisibility(View.VISIBLE);
				digit3Button.setVisibility(View.VISIBLE);
				digit4Button.setVisibility(View.VISIBLE);
				digit5Button.setVisibility(View.VISIBLE);
				digit6Button.setVisibility(View.VISIBLE);
				digit7Button.setVisibility(View.VISIBLE);
				digit8Button.setVisibility(View.VISIBLE);
				digit9Button.setVisibility(View.VISIBLE);	
				digit0Button.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				keyboardToggleButton.setVisibility(View.VISIBLE);
				passwordInput.setVisibility(View.GONE);
				passwordText.setVisibility(View.VISIBLE);
				confirmNextButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				
			}
		});
	}

	/**
	 * Uses the same 16-character keypad cap as ConfirmPassword: each press appends the digit's
	 * decimal text, and at 16 characters a press only shows a toast.
	 */
	public void appendDigit(int i) {
		if (passwordText.length() < 16)
			passwordText.setText(passwordText.getText().toString() + i);
		else if (passwordText.length() >= 16) {
			Toast toast = Toast.makeText(this, StringIds.maxLengthReached, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
