package com.zallaren.surevideo;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;

import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.ScreenOffReceiver;

import java.lang.reflect.Method;

/**
 * Device admin receiver. Its static helpers lock, wake and manage admin state through the policy
 * manager and admin component held by SureVideoSettings.
 */
public class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public final void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        showProSettingsPrompt();
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        // Losing admin rights turns off above-lock-screen mode and flags the settings as changed.
        // Errors are only logged.
        try {
            if (SureVideoSettings.getInstance() != null && SureVideoSettings.getInstance().getAppContext() != null &&
                    SureVideoSettings.getInstance().isAboveLockScreen()) {
                SureVideoSettings.getInstance().setAboveLockScreen(false);
                MainActivity.settingsChanged = true;
            }
        } catch(Exception e) {
            Logger2.logError( e);
        }
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        showProSettingsPrompt();
    }

    /**
     * Runs after enabling or a password change. If ProSettingsMenu is open and the password fails
     * the check, that screen shows dialog 15.
     */
    private synchronized void showProSettingsPrompt() {
        try {
            if (SureVideoSettings.getInstance() != null) {
                MainActivity.settingsChanged = true;
                // Ask the open settings screen for a password when the current one is too weak
                Context context = (Context) AppHelper.getActivityCache().get(ProSettingsMenu.class.getName());
                if (context != null && !checkPasswordSufficient()) {
                    ((ProSettingsMenu) context).showDialog(15);
                }
            }
        } catch(Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Acts only in above-lock-screen mode when the device is not already locked. The skip flag is
     * set before locking, because lockNow turns the screen off. The screen is then woken so the
     * lock screen is visible.
     */
    public static final void lockScreenIfUnlocked() {
        if (SureVideoSettings.getInstance() != null && SureVideoSettings.getInstance().isAboveLockScreen()) {
            if (!isKeyguardLocked(SureVideoSettings.getInstance().getAppContext())) {
                ScreenOffReceiver.skipNextScreenOff = true;
                Logger2.logInfo("SKIP_SCREEN_OFF_SET_TO_TRUE");
                lockDeviceNow();
                wakeScreen();
            }
        }
    }

    /**
     * True only when the keyguard restricts input; any failure counts as unlocked.
     */
    private static final boolean isKeyguardLocked(Context context) {
        boolean inKeyguardRestricted = false;
        try {
            KeyguardManager myKM = (KeyguardManager) SureVideoSettings.getInstance().getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
			inKeyguardRestricted = myKM.inKeyguardRestrictedInputMode();
            if (inKeyguardRestricted) {
                return true;
            }
        } catch (Exception e) {
            Logger2.logError( e);
        }
        return false;
    }

    /**
     * Without active admin, no lock happens; the admin request screen opens instead.
     */
    private static final void lockDeviceNow() {
        try {
            if (!isKeyguardLocked(SureVideoSettings.getInstance().getAppContext())) {
                if (SureVideoSettings.devicePolicyManager.isAdminActive(SureVideoSettings.adminComponent)) {
                    SureVideoSettings.devicePolicyManager.lockNow();
                } else {
                    requestAdmin(SureVideoSettings.getInstance().getAppContext());
                }
            }
        } catch (Exception e) {
            Logger2.logError( e);
        }
    }

    /**
     * userActivity is looked up by reflection; if that fails, the error is logged and the wake
     * lock still runs. ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it
     * lit after the release in finally.
     */
    public static final void wakeScreen() {
        if (SureVideoSettings.getInstance() != null && SureVideoSettings.powerManager != null) {
            try {
                Method userActivity = SureVideoSettings.powerManager.getClass().getDeclaredMethod("userActivity", new Class[]{long.class, boolean.class});
                userActivity.invoke(SureVideoSettings.powerManager, new Object[]{SystemClock.uptimeMillis(), false});
            } catch (Exception e) {
                Logger2.logError( e);
            }
            PowerManager.WakeLock wakelock = SureVideoSettings.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, SureVideoSettings.getInstance().getAppContext().getString(R.string.app_name_admin));

            try {
                wakelock.acquire();
                if (SureVideoSettings.getInstance().isEnableScreenSaver() && PlaybackHelper.screenSaverMode) {
                    PlaybackHelper.screenSaverMode = false;
                    // Started from a non-activity context, hence NEW_TASK; this also ends screen
                    // saver mode.
                    Intent i = new Intent(SureVideoSettings.getInstance().getAppContext(),
                            SureVideoScreen.class).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_FROM_BACKGROUND).addFlags(
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    SureVideoSettings.getInstance().getAppContext().startActivity(i);
                }
            } catch (Exception e) {
                Logger2.logError( e);
            } finally {
                wakelock.release();
            }
        }
    }

    /**
     * A null context or an already-active admin makes this a no-op.
     */
    public static final void requestAdmin(Context context) {

        if (context != null) {
            if (!SureVideoSettings.devicePolicyManager.isAdminActive(SureVideoSettings.adminComponent)) {
                try {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, SureVideoSettings.adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "VideoPlayer");
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger2.logError( e);
                }
            }
        }
    }

    public static final boolean isAdminActive() {
        if (SureVideoSettings.devicePolicyManager != null) {
            return SureVideoSettings.devicePolicyManager.isAdminActive(SureVideoSettings.adminComponent);
        }
        return false;
    }

    public static final void removeAdmin() {
        if (SureVideoSettings.devicePolicyManager != null) {
            if (SureVideoSettings.devicePolicyManager.isAdminActive(SureVideoSettings.adminComponent)) {
                SureVideoSettings.devicePolicyManager.removeActiveAdmin(SureVideoSettings.adminComponent);
            }
        }
    }

    /**
     * Sets a minimum password length of 4 as a side effect before checking. Returns false without
     * admin. If a policy call throws, admin rights are removed.
     */
    public static final boolean checkPasswordSufficient() {
        boolean sufficient = false;
        if(SureVideoSettings.devicePolicyManager != null && DeviceAdmin.isAdminActive()) {
            try {
                SureVideoSettings.devicePolicyManager.setPasswordMinimumLength(SureVideoSettings.adminComponent, 4);
                sufficient = SureVideoSettings.devicePolicyManager.isActivePasswordSufficient();
            } catch(Exception e) {
            	removeAdmin();
            }
        }
        return sufficient;
    }

    /**
     * Any failure here removes admin rights.
     */
    public static final void resetPassword(String password) {
        if(SureVideoSettings.devicePolicyManager != null && DeviceAdmin.isAdminActive()) {
            try {
                SureVideoSettings.devicePolicyManager.resetPassword(password, 0);
            } catch(Exception e) {
            	removeAdmin();
            }
        }
    }
}
