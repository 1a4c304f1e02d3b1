package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class LayoutIds {
    public static final int addHiddenNetworkLayout = R.layout.add_hidden_network_layout;
    public static final int adminUnlockLayout = R.layout.admin_unlock_layout;
    public static final int authDialog = R.layout.auth_dialog;
    public static final int brightnessLayout = R.layout.brightness_layout;
    public static final int browser = R.layout.browser;
    public static final int changePasswordDialog = R.layout.change_password_dialog;
    public static final int headerLayout = R.layout.header_layout;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int intervalDialog = R.layout.interval_dialog;
    public static final int itemLayout = R.layout.item_layout;
    public static final int loadingLayout = R.layout.loading_layout;
    public static final int mainLayout = R.layout.main_layout;
    public static final int majorDeviceTypeSettings = R.layout.major_device_type_settings;
    public static final int networkDetailsLayout = R.layout.network_details_layout;
    public static final int passwordDialog = R.layout.password_dialog;
    public static final int passwordKeypad = R.layout.password_keypad;
    public static final int securityManagerScreen = R.layout.security_manager_screen;
    public static final int spinnerDropdownLayout = R.layout.spinner_dropdown_layout;
    public static final int urlDialog = R.layout.url_dialog;
    public static final int wifiSettings = R.layout.wifi_settings;
}
