/*
 * Start-up screen that decides where the app opens and then finishes itself. onCreate notes any
 * VIEW-intent shortcut and marks play-once media as remaining; each onResume runs checkKioskMode,
 * which in kiosk mode with no shortcut steers the user to usage-access or default-home settings or
 * opens SureVideoHomeScreen, and otherwise opens MainActivity after any needed permission
 * requests. checkKioskMode and showChooser enable the SureVideoHomeScreen component and disable
 * MainActivity for kiosk use, while the non-kiosk path reverses that. A denied permission still
 * ends in MainActivity through onRequestPermissionsResult.
 */
package com.zallaren.surevideo;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.surevideo.common.SureVideoPermissionActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.PermissionUtils;

import app.media.AnalyticsEntry;
import app.media.SureVideoSettings;

import app.license.LicenseManager;
import app.license.PlaybackHelper;

import app.permission.BuildFlags;

/**
 * The Class SureVideoScreen init activity
 */
public class SureVideoScreen extends Activity {

    /**
     * The shortcut.
     */
    private String shortcut = "";

    public static AnalyticsEntry screenHost;

    /**
     * The flag is set to "remain" only when the screensaver is enabled in play-media-once mode; in
     * every other case the stored value is left as it is.
     */
    private void markPlayOnceRemaining() {
        if ((SureVideoSettings.getInstance().isEnableScreenSaver())
                && (SureVideoSettings.getInstance().getScreensaverMode() == LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code)) {
            SureVideoSettings.getInstance().setPlayMediaOnlyOnce("remain");
        }
    }

    /**
     * Reached only from checkKioskMode's kiosk branch, where the shortcut is blank, so no Shortcut
     * extra is added; this activity is unregistered and finished after starting the home screen.
     */
    private void launchHomeScreen() {
        Logger2.logEntering();
        startActivity(new Intent(this, SureVideoHomeScreen.class).addFlags(0x00080000)
                .addFlags(0x00200000).addFlags(0x00020000).addFlags(0x20000000).putExtra("LaunchedManually", true));
        AppHelper.unregisterActivity(this);
        finish();
        Logger2.logExiting();
    }

    private void launchMainOrPermissions() {
        Logger2.logEntering();

        // The notification request does not stop the flow; the storage check below runs straight
        // after it is issued.
        if (BuildFlags.notificationPermissionRequired && !PermissionUtils.hasNotificationPermission(this)) {
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.POST_NOTIFICATIONS
            });
        }

        // The storage request is made only on the first permission launch and while
        // SureVideoPermissionActivity is not showing; in that case this activity stays open with a
        // translucent theme and waits for onRequestPermissionsResult, using request code 1002.
        if (!PermissionUtils.hasStoragePermission(this) && SureVideoSettings.getInstance().isFirstPermissionLaunch()
                && !SureVideoPermissionActivity.permissionScreenActive) {
            setTheme(R.style.Theme_AppCompat_Translucent);
            PermissionUtils.requestPermissionsWithCode(this, RunTimePermissionActivity.requiredPermissions, 1002);
        } else {
            // Every other case opens MainActivity with the shortcut as the Shortcut extra, which
            // stays "" when the app was not started by a VIEW intent.
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(0x00080000).addFlags(0x00200000).addFlags(0x00020000).addFlags(0x20000000)
                    .putExtra("LaunchedManually", true).putExtra("Shortcut", shortcut));
            AppHelper.unregisterActivity(this);
            finish();
        }
        Logger2.logExiting();
    }

    /**
     * Only a VIEW action sets the shortcut, taken from the intent's data string; other intents
     * leave the current value, which starts as "". Exceptions are logged and the current value is
     * returned.
     */
    private String readShortcutFromIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if ((action != null) && (action.equals("android.intent.action.VIEW"))) {
                shortcut = intent.getDataString();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return shortcut;
    }

    /**
     * demand is true when a request was denied; the toast appears only if storage access is still
     * missing, and MainActivity opens either way.
     */
    private void launchMainAfterPermission(boolean demand) {
        try {
            if ((demand) && (!PermissionUtils.hasStoragePermission(this)))
                Toast.makeText(this, R.string.permission_deny_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger2.logError(e);
        }
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(0x00080000).addFlags(0x00200000).addFlags(0x00020000).addFlags(0x20000000)
                .putExtra("LaunchedManually", true).putExtra("Shortcut", shortcut));
        AppHelper.unregisterActivity(this);
        finish();
    }

    /**
     * Runs on every onResume. Kiosk handling needs kiosk mode on and a blank shortcut, so a
     * shortcut launch always takes the MainActivity path; any exception is logged and leaves this
     * screen open.
     */
    private void checkKioskMode() {
        try {
            if ((SureVideoSettings.getInstance().isKioskMode()) && (AppHelper.isBlankString(shortcut))) {
                // When isAppProcessCountLow is false, the user is sent to the usage access
                // settings with a hint; if that screen cannot be opened, a second message is shown
                // instead.
                if (!PlaybackHelper.isAppProcessCountLow(getApplicationContext())) {
                    try {
                        startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS").addFlags(276824064));
                        Toast.makeText(this, R.string.enableUsageAccessSettingsMsg1, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Logger2.logError(e);
                        Toast.makeText(this, R.string.enableUsageAccessSettingsMsg2, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Logger2.logInfo(" kiosk mode home ");
                    // The home alias is enabled and MainActivity disabled only while the alias is
                    // still off, so later resumes do not repeat the package manager calls.
                    if (!AppHelper.isComponentEnabled(this, SureVideoHomeScreen.class)) {
                        getPackageManager().setComponentEnabledSetting(new ComponentName(this, SureVideoHomeScreen.class),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        getPackageManager().setComponentEnabledSetting(new ComponentName(this, MainActivity.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                    if (!PlaybackHelper.isSureVideoDefaultHome(this)) {
                        getWindow().setBackgroundDrawableResource(android.R.color.black);
                        String defaultPackage = PlaybackHelper.getDefaultHomePackage(this);
                        // The reported default home package picks the layout: either of the two
                        // package names checked here leads to the set-default screen, and any
                        // other package to the clear-defaults screen.
                        if ((!defaultPackage.equalsIgnoreCase("android")) && (!defaultPackage.equalsIgnoreCase("com.zui.resolver"))) {
                            setTheme(R.style.Theme);
                            setContentView(R.layout.cleardefaults);
                            ((ImageView) findViewById(R.id.screenshot)).setImageResource(R.drawable.cleardefaults2);
                        } else {
                            setContentView(R.layout.setdefault);
                            ((ImageView) findViewById(R.id.screenshot)).setImageResource(R.drawable.select_default_home);
                            ((TextView) findViewById(R.id.infotext)).setText(R.string.setAsDefaultJellyBean);
                        }
                    } else {
                        // SureVideo is already the default home, so the home screen opens
                        // directly.
                        launchHomeScreen();
                    }
                }
            } else {
                // Outside kiosk handling, the home alias is disabled if it is on and MainActivity
                // is always enabled before launching.
                if (AppHelper.isComponentEnabled(this, SureVideoHomeScreen.class)) {
                    getPackageManager().setComponentEnabledSetting(new ComponentName(this, SureVideoHomeScreen.class),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                getPackageManager().setComponentEnabledSetting(new ComponentName(this, MainActivity.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                launchMainOrPermissions();
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Same default-home test as checkKioskMode: with the default package "android" the set-default
     * layout is shown, any other default home gets its app details page opened with a hint to
     * clear defaults, and once SureVideo is the default the normal launch runs.
     */
    public synchronized void onButtonCLick(View view) {
        if (!PlaybackHelper.isSureVideoDefaultHome(this)) {
            String defaultPackage = PlaybackHelper.getDefaultHomePackage(this);
            if (defaultPackage.equalsIgnoreCase("android")) {
                setTheme(R.style.Theme);
                setContentView(R.layout.setdefault);
                ((ImageView) findViewById(R.id.screenshot)).setImageResource(R.drawable.select_default_home);
                ((TextView) findViewById(R.id.infotext)).setText(R.string.setAsDefaultJellyBean);
            } else {
                PlaybackHelper.openAppDetails(this, defaultPackage);
                Toast.makeText(this, R.string.click_clear_defaults, Toast.LENGTH_LONG).show();
            }
        } else {
            launchMainOrPermissions();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.Theme_AppCompat_Translucent);
        // Debug logging is on only when storage permission is already held at creation.
        Logger2.debugEnabled = PermissionUtils.hasStoragePermission(this);
        Logger2.logEntering();

        AppHelper.registerActivity(this);

        AppHelper.applyImmersiveInsets(this,true,false);

        //add shortcuts from intents
        readShortcutFromIntent(getIntent());

        //mark once  playback - "remain"
        markPlayOnceRemaining();


        Logger2.logExiting();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a refusal is handled: a first result other than 0 opens MainActivity with the
        // denial toast. The request code is not checked, and a grant launches nothing from this
        // method.
        if ((grantResults.length > 0) && (grantResults[0] != 0)) {
            launchMainAfterPermission(true);
        }
    }

    protected void onResume() {
        super.onResume();
        int sdkVersion = getApplicationInfo().targetSdkVersion;
        // Routing runs on each resume rather than once in onCreate, so coming back from a settings
        // screen opened here checks kiosk and default-home state again.
        checkKioskMode();
    }

    /**
     * Enables the home-screen alias and opens the home settings.
     */
    public void showChooser(View view) {
        // Same component swap as in checkKioskMode, done only while the alias is disabled and
        // always before the home settings are opened.
        if (!AppHelper.isComponentEnabled(this, SureVideoHomeScreen.class)) {
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, SureVideoHomeScreen.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, MainActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        }
        PlaybackHelper.openHomeSettings(this);

        Toast.makeText(this, R.string.set_default_home, Toast.LENGTH_LONG).show();
    }
}
