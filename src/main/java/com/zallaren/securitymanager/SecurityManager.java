/*
 * Serves as the entry screen for changing the device password. It makes sure the app is an active
 * device administrator, then locks the screen and opens NewPassword. onCreate fetches the device
 * policy service and builds the admin component from the receiver class, then shows one of three
 * dialogs: set password when admin is active, an enable-admin prompt when the subclass's
 * shouldRequestAdmin allows it, or an error otherwise. Accepting the prompt opens the system
 * add-admin screen and sets adminRequested; onResume then moves on to the set-password dialog or
 * finishes, depending on whether admin became active. The static service, component and flag are
 * shared by every instance and by the static isAdminActive.
 */
package com.zallaren.securitymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.settings.Logger2;

import res.ids.LayoutIds;
import res.ids.StringIds;
import res.ids.ViewIds;

public abstract class SecurityManager extends Activity {
	/**
	 * Set just before the system admin screen is launched and cleared by onResume, so the result
	 * is acted on only once after returning.
	 */
	public static boolean adminRequested = false;

	/**
	 * Device admin receiver used to build adminComponent; when it is null, no component is built
	 * and the enable-admin prompt does nothing.
	 */
	private static Class adminReceiverClass;
	public static DevicePolicyManager devicePolicyManager;
	public static ComponentName adminComponent;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Requests administrative permissions from user.
	 */
	private void requestDeviceAdmin(Context context) {
		// Nothing is launched if no context is given or the component is already an active admin.
		if (null != context && !devicePolicyManager.isAdminActive(adminComponent)) {
			try {
				adminRequested = true;
				Intent intent = new Intent(
						DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
						adminComponent);
				intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
						"SureLock");
				context.startActivity(intent);
			} catch (Exception e) {
				Logger2.logError(e);
			}
		}
	}

	/**
	 * Subclasses decide whether a missing admin should be requested from the user or reported as
	 * unavailable.
	 */
	public abstract boolean shouldRequestAdmin();

	/**
	 * Get the administrative receiver class.
	 * 
	 * @return a class reference to a administrative receiver.
	 */
	public static Class getAdminReceiverClass() {
		return adminReceiverClass;
	}

	Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.securityManagerScreen);
		cancelButton = (Button) findViewById(ViewIds.cancelButton);
		// adminComponent keeps its previous static value when no receiver class is set.
		if (null != adminReceiverClass)
			adminComponent = new ComponentName(getApplicationContext(),
					adminReceiverClass);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// This must be assigned before the isAdminActive call below, which reports false while the
		// service is null.
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		if (!isAdminActive()) {

			if (shouldRequestAdmin()) {
				showAdminDialog();
			} else {
				showErrorDialog();
			}

		} else {
			showSetPasswordDialog();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first branch clears adminRequested, so at most one of these two runs per return from
		// the admin screen; declining admin closes this screen.
		if (isAdminActive() && adminRequested == true) {
			adminRequested = false;
			showSetPasswordDialog();
		}
		if ((!isAdminActive()) && adminRequested == true) {
			adminRequested = false;
			finish();
		}
	}

	/**
	 * Tests if the administration is active.
	 * 
	 * @return true if administration is active, otherwise false.
	 */
	public final static boolean isAdminActive() {
		// Any exception from the service counts as inactive.
		try {
			if (null != devicePolicyManager) {
				return devicePolicyManager.isAdminActive(adminComponent);
			}
		} catch (Exception e) {
			// treated as inactive
		}
		return false;

	}

	private void showSetPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.dialogTitle);
		builder.setMessage(StringIds.setPasswordMessage).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// lockNow locks the screen. The full wake lock with
							// ACQUIRE_CAUSES_WAKEUP turns the screen back on when acquired, and
							// ON_AFTER_RELEASE keeps it lit briefly after the immediate release.
							devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
							devicePolicyManager.lockNow();
							PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
							wakeLock = powerManager.newWakeLock(
									PowerManager.FULL_WAKE_LOCK
											| PowerManager.ACQUIRE_CAUSES_WAKEUP
											| PowerManager.ON_AFTER_RELEASE,
									getPackageName());
							wakeLock.acquire();
							wakeLock.release();
						} catch (Throwable t) {
							Logger2.logError(t);
						}
						// NewPassword starts even when locking failed, since errors above are only
						// logged.
						Intent intent = new Intent(SecurityManager.this,
								NewPassword.class);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton(
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showAdminDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.dialogTitle);
		builder.setMessage(StringIds.enableAdminMessage)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a receiver class, OK just closes the dialog and leaves this
						// screen open with no next step.
						if (null != adminReceiverClass)
							requestDeviceAdmin(SecurityManager.this);
					}
				})
				.setNegativeButton(
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.dialogTitle);
		builder.setMessage(StringIds.adminUnavailableMessage)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without admin rights the password cannot be changed, so OK only closes
						// the screen.
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
