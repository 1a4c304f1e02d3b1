/*
 * Runs a permission checklist screen built on SuperPermissionScreenActivity. onScreenResume trims
 * the shared permissionItems map and refreshes the status of the remaining items.
 * onPermissionAction sends a tapped item either to the matching system settings page or to
 * RunTimePermissionActivity. onDone closes the screen with RESULT_OK unless runtime permissions
 * are still missing on a first-run screen. AppWatchDog.disabled is set true in onCreate and set
 * back to false by onActivityResult and onDestroy. onCreate also resets
 * RunTimePermissionActivity's static state and hands it this instance.
 */
package com.zallaren.apermission;

import app.ids.PermissionAnims;
import app.ids.PermissionStrings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.zallaren.surevideo.DeviceAdmin;
import com.zallaren.permission_screens.common.ui.SuperPermissionScreenActivity;

import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

import watchdog.AppWatchDog;

import app.permission.BuildFlags;
import app.permission.PermissionStatusMaps;
import app.permission.PermissionStatusUpdater;

import model.PermissionEvent;

public class PermissionActivity extends SuperPermissionScreenActivity {

	/**
	 * Recomputes the status of each item in permissionItems; it is called only from
	 * onScreenResume.
	 */
	private PermissionStatusUpdater settingsHelper = new PermissionStatusUpdater();
	/**
	 * Set once the user taps the runtime-permissions item, even when nothing was missing, and
	 * after that onDone no longer blocks closing; nothing in this class sets it back to false.
	 */
	boolean runtimePermissionPending;
	
	/**
	 * No extra setup is done here; item statuses are filled in by onScreenResume instead.
	 */
	@Override
	protected void onScreenInit() {
	}

	/**
	 * Blocks closing only when all four conditions hold. For example, if the map has
	 * CONFIGURE_RUNTIME_PERMISSIONS, one runtime permission is missing, the item was never tapped
	 * and the mode is ON_LOAD_PERMISSIONS, the toast shows and the screen stays open. With the
	 * same gaps in any other mode, the screen closes.
	 */
	@Override
	protected void onDone() {
		/* Keep the screen open while runtime permissions are missing and have not been requested yet */
        if (permissionItems.containsKey(PermissionStatusMaps.PermissionType.CONFIGURE_RUNTIME_PERMISSIONS)
                && !PermissionUtils2.hasAllPermissions(PermissionActivity.this, PermissionUtils2.runtimePermissions) && !runtimePermissionPending
                && (screenState.equals(PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS) || screenState.equals(PermissionStatusMaps.ApplyMode.ON_APPLIED_SETTINGS))) {
						Toast.makeText(this, PermissionStrings.runtimePermissionsRequired, Toast.LENGTH_LONG).show();
						// The shake targets row 0, so it runs only when the visible range of the
						// list includes position 0.
						if (layoutManager.findFirstVisibleItemPosition() <= 0 && layoutManager.findLastVisibleItemPosition() >= 0) {
							View v = layoutManager.findViewByPosition(0);
							Animation shake = AnimationUtils.loadAnimation(this, PermissionAnims.shake);
							v.startAnimation(shake);
						}
                    return;
        }
        // Returns RESULT_OK to the activity that started this one for a result.
        setResult(RESULT_OK);
		finish();

	}

	/**
	 * Because this runs on every resume, statuses are rechecked when the user returns from a
	 * system page opened by onPermissionAction.
	 */
	@Override
	protected void onScreenResume() {
		// Removing these seven types keeps them off this screen whatever the base class put in the
		// map; removing a type that is not present has no effect.
		permissionItems.remove(PermissionStatusMaps.PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER);
		permissionItems.remove(PermissionStatusMaps.PermissionType.DISABLE_HIGH_PERFORMANCE);
		permissionItems.remove(PermissionStatusMaps.PermissionType.ALLOW_SCREEN_CAPTURE);
		permissionItems.remove(PermissionStatusMaps.PermissionType.DISABLE_USB_DEBUGING);
		permissionItems.remove(PermissionStatusMaps.PermissionType.DISABLE_AUTOMATIC_UPDATES);
		permissionItems.remove(PermissionStatusMaps.PermissionType.ENABLE_KNOX);
		permissionItems.remove(PermissionStatusMaps.PermissionType.ENABLE_ADMIN);
		
		settingsHelper.updateWriteSettingsStatus(this, permissionItems, Boolean.FALSE);
		settingsHelper.updateRuntimePermissionStatus(this, permissionItems, false);
		settingsHelper.updateOverlayStatus(this, permissionItems, false);
		settingsHelper.updateUsageAccessStatus(this, permissionItems, false);
		settingsHelper.updateExactAlarmStatus(permissionItems);
	}

	/**
	 * Each case either launches a way to grant the permission and returns, or breaks because the
	 * permission is already granted, which leads to the shared "already enabled" toast at the end.
	 * EXACT_ALARM returns unless its state is GRAYED_OUT_ACTIVATED, and unlisted types always
	 * return.
	 */
	@Override
	public void onPermissionAction(PermissionEvent event) {
		PermissionStatusMaps.PermissionState state = event.getState();
		Toast toast;
		switch (event.type) {
			case WRITE_PERMISSIONS:
				if (!PermissionUtils.canWriteSettings(PermissionActivity.this)) {
					// Set before leaving for the system page; onActivityResult sets it back to
					// false for any request code.
					AppWatchDog.disabled = true;
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 101);
					int messageId;
					messageId = PermissionStrings.writeSettingsHint;
					toast = Toast.makeText(PermissionActivity.this, messageId, Toast.LENGTH_SHORT);
					toast.show();
					return;
				}
				break;

			case CONFIGURE_RUNTIME_PERMISSIONS:
				// Marked before the check, so an already complete set still counts as handled for
				// onDone.
				runtimePermissionPending = true;
				if(PermissionUtils2.hasAllPermissions(PermissionActivity.this, PermissionUtils2.runtimePermissions)){
					break;
				}else{
					Intent intent = new Intent(this, RunTimePermissionActivity.class);
					// isFirstLaunch is true for the same two screen states in which onDone refuses
					// to close.
					intent.putExtra("isFirstLaunch",screenState.equals(PermissionStatusMaps.ApplyMode.ON_LOAD_PERMISSIONS)||screenState.equals(PermissionStatusMaps.ApplyMode.ON_APPLIED_SETTINGS));
					startActivityForResult(intent, 103);
					return;
				}

			case DISPLAY_OVER_OTHER_APPS:
				if (!PermissionUtils.canDrawOverlays(PermissionActivity.this)) {
					AppWatchDog.disabled = true;
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 102);
					int overlayMessage = PermissionStrings.overlayPermissionHint;
					Toast overlaytoast = Toast.makeText(PermissionActivity.this, overlayMessage, Toast.LENGTH_SHORT);
					overlaytoast.show();
					return;
				}
				break;

			case ENABLE_ADMIN:
				// DeviceAdmin makes the request itself; unlike the settings launches above, this
				// path does not touch AppWatchDog.disabled.
				if (DeviceAdmin.isAdminActive())
					break;
				DeviceAdmin.requestAdmin(PermissionActivity.this);
				return;

			case ENABLE_USAGE_ACCESS:
				if (!AppWatchDog.hasUsageStatsPermission(PermissionActivity.this)) {
					try {
						// Started with startActivity rather than for a result, so onActivityResult
						// does not run on return and AppWatchDog.disabled keeps its current value.
						startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
						Toast.makeText(getApplicationContext(), PermissionStrings.usageAccessHint, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Logger2.logError(e);
					}
					return;
				}
				break;
			case EXACT_ALARM:
			// GRAYED_OUT_ACTIVATED counts as already granted and reaches the shared toast.
			// DISABLED opens the system request only when BuildFlags.exactAlarmRequestSupported is
			// set. Any other state does nothing.
			if(state.equals(PermissionStatusMaps.PermissionState.GRAYED_OUT_ACTIVATED)){
				break;
			} else if(state.equals(PermissionStatusMaps.PermissionState.DISABLED)
					&& BuildFlags.exactAlarmRequestSupported) {
				try {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				} catch (Exception e) {
					Logger2.logError(e);
				}
			}
			return;
			default:
				return;
		}
		// The requested permission is already granted
		toast = Toast.makeText(this, getString(PermissionStrings.alreadyEnabled), Toast.LENGTH_SHORT);
		toast.show();
	}
		/**
		 * Runs for every request code (101, 102 or 103), so AppWatchDog.disabled goes back to
		 * false as soon as any launched screen returns, even though this screen is still open.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			AppWatchDog.disabled = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// AppWatchDog.disabled stays true while this screen lives, and onDestroy resets it to
		// false.
		AppWatchDog.disabled = true;
	// Clears RunTimePermissionActivity's static state and registers this instance before any item
	// can launch it.
	RunTimePermissionActivity.resetState();
	RunTimePermissionActivity.setPermissionActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppWatchDog.disabled = false;
	}
}
