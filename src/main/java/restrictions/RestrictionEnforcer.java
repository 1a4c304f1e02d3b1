package restrictions;

import android.content.Context;

import app.license.PlaybackHelper;

/**
 * What the watchdog applies on each pass: with system windows suppressed (kiosk) the status bar
 * shade and recent-apps panels are closed; with the power button suppressed (policy) its
 * global-actions dialog is closed. Both are system dialogs.
 */
public abstract class RestrictionEnforcer {
    public static void enforceKiosk(Context context) {
        PlaybackHelper.closeSystemDialogs(context);
    }

    public static void enforcePolicy(Context context) {
        PlaybackHelper.closeSystemDialogs(context);
    }
}
