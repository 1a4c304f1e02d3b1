package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class StyleIds {
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int fileBrowserTheme = R.style.fileBrowserTheme;
    public static final int permissionDialogTheme = R.style.permissionDialogTheme;
    public static final int preferencesTheme = R.style.preferencesTheme;
    public static final int styleItemDialog = R.style.styleItemDialog;
    public static final int themeDark = R.style.themeDark;
    public static final int themeLight = R.style.themeLight;
}
