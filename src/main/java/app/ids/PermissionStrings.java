package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class PermissionStrings {
    public static final int alreadyEnabled = R.string.alreadyEnabled;
    public static final int overlayPermissionHint = R.string.overlayPermissionHint;
    public static final int runtimePermissionsRequired = R.string.runtimePermissionsRequired;
    public static final int usageAccessHint = R.string.usageAccessHint;
    public static final int writeSettingsHint = R.string.writeSettingsHint;
}
