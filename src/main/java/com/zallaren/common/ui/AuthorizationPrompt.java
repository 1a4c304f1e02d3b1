/*
 * Shows a permission question with a 10-second countdown and reports the user's answer by local
 * broadcast. onCreate reads the message and broadcast name from the launching intent, starts the
 * timer and wires four buttons, each mapped to a PermissionChoice code. Every exit path (button,
 * back key, timeout) ends in sendResult, which broadcasts the code and finishes the screen. Back
 * and timeout both report DENYTHISTIME.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.PermissionChoice;

public class AuthorizationPrompt extends Activity {

	private TextView messageView;
	
	private Button allowButton;
	
	private TextView countdownView;
	
	private String message;
	
	private String permissionName;
	
	private Button denyButton;
	
	private Button allowTillRebootButton;
	
	private Button denyTillRebootButton;

	private CountDownTimer timer;
	
	/**
	 * Last chosen PermissionChoice code; it is set just before each sendResult call.
	 */
	private int choice;
	
	private void sendResult(int choice) {
		//If action name is a valid string, then action name is the broadcast name.
		//Else, broadcast name is RS_PERMISSION
		String broadcastName = "RS_PERMISSION";
		if(!AppHelper.isEmptyString(permissionName)) {
			broadcastName = permissionName;
		}
		
		Intent intent = new Intent();
		intent.setAction(broadcastName);
		// Receivers read the choice as an int under the "permission" extra.
		intent.putExtra("permission", choice);
		
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops further ticks and keeps onFinish from broadcasting after the
		// screen has closed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		timer.cancel();
		choice = PermissionChoice.DENYTHISTIME.getCode();
		sendResult(choice);
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.authorizationPrompt);

		countdownView = (TextView) findViewById(ViewIds.countdownText);
		allowButton = (Button) findViewById(ViewIds.allowButton);
		allowTillRebootButton = (Button) findViewById(ViewIds.allowTillRebootButton);
		denyButton = (Button) findViewById(ViewIds.denyButton);
		denyTillRebootButton = (Button) findViewById(ViewIds.denyTillRebootButton);
		messageView = (TextView) findViewById(ViewIds.messageText);
		
		Intent intent = getIntent();
		message = intent.getStringExtra("message");
		permissionName = intent.getStringExtra("name");
		
		messageView.setText(message);
		
		// Ten seconds in total with one tick per second; a prompt left unanswered is treated as a
		// one-time deny.
		timer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds left, e.g. 9500 ms remaining displays "9".
				countdownView.setText("" + millisUntilFinished / 1000);
			}

			@Override
			public void onFinish() {
				choice = PermissionChoice.DENYTHISTIME.getCode();
				AuthorizationPrompt.this.finish();
				sendResult(choice);
			}
		};
		timer.start();
		allowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each button handler follows the same order: record the code, finish, stop the
				// timer, then broadcast.
				choice = PermissionChoice.ALLOWTHISTIME.getCode();
				finish();
				timer.cancel();
				sendResult(choice);
			}
		});
		
		allowTillRebootButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					choice = PermissionChoice.ALLOWTILLREBOOT.getCode();
					finish();
					timer.cancel();
					sendResult(choice);
				} catch (Exception e) {
					Logger2.logError(e);
				}
			}
		});
		
		denyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choice = PermissionChoice.DENYTHISTIME.getCode();
				finish();
				timer.cancel();
				sendResult(choice);
			}
		});
		
		denyTillRebootButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choice = PermissionChoice.DENYTILLREBOOT.getCode();
				finish();
				timer.cancel();
				sendResult(choice);
			}
		});
	}
}
