package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class XmlIds {
    public static final int adminLoginSecurity = R.xml.admin_login_security;
    public static final int advImpExpSettingsPreferences = R.xml.adv_imp_exp_settings_preferences;
    public static final int driverSafetyOverlay = R.layout.driver_safety_overlay;
    public static final int licenseKeyInfo = R.xml.license_key_info;
    public static final int notifyOnExit = R.xml.notify_on_exit;
    public static final int scheduledRestartSettings = R.xml.scheduled_restart_settings;
    public static final int screensaverSettings = R.xml.screensaver_settings;
    public static final int settings = R.xml.settings;
    public static final int settingsPrefsXml = R.xml.settings_prefs_xml;
    public static final int warning = R.xml.warning;
    public static final int xmlReboot = R.xml.xml_reboot;
}
