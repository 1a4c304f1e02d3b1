package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class LayoutIds {
    public static final int authorizationPrompt = R.layout.authorization_prompt;
    public static final int autoImportInProgress = R.layout.auto_import_in_progress;
    public static final int blockTimeDialog = R.layout.block_time_dialog;
    public static final int clearAutomaticUpdateHelp = R.layout.clear_automatic_update_help;
    public static final int cloudQrCodeGenerator = R.layout.cloud_qr_code_generator;
    public static final int cloud_import_export_existing = R.layout.cloud_import_export_existing;
    public static final int dailyReportTimeDialog = R.layout.daily_report_time_dialog;
    public static final int drawerStatusBar = R.layout.drawer_status_bar;
    public static final int exitInProgress = R.layout.exit_in_progress;
    public static final int exportCloudSettings = R.layout.export_cloud_settings;
    public static final int exportLogs = R.layout.export_logs;
    public static final int genericOverlay = R.layout.generic_overlay;
    public static final int inputDialog = R.layout.input_dialog;
    public static final int installEnterpriseAgentDialog = R.layout.install_enterprise_agent_dialog;
    public static final int instructionsOverlay = R.layout.instructions_overlay;
    public static final int layoutApplied = R.layout.layout_applied;
    public static final int layoutCompact = R.layout.layout_compact;
    public static final int layoutFull = R.layout.layout_full;
    public static final int layoutItemDialog = R.layout.layout_item_dialog;
    public static final int layoutItemRow = R.layout.layout_item_row;
    public static final int layoutManual = R.layout.layout_manual;
    public static final int mainSearch = R.layout.main_search;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int nixInfo = R.layout.nix_info;
    public static final int permissionDialog = R.layout.permission_dialog;
    public static final int privacyDialog = R.layout.privacy_dialog;
    public static final int rateAppDialog = R.layout.rate_app_dialog;
    public static final int samungLayout = R.layout.samung_layout;
    public static final int screensaverLayout = R.layout.screensaver_layout;
    public static final int searchListItem = R.layout.search_list_item;
    public static final int settings_dialog_layout = R.layout.settings_dialog_layout;
    public static final int smartPanel = R.layout.smart_panel;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int subscriberDetails = R.layout.subscriber_details;
    public static final int sureEditText = R.layout.sure_edit_text;
    public static final int surePurchase = R.layout.sure_purchase;
    public static final int sure_preference = R.layout.sure_preference;
    public static final int surefox_info = R.layout.surefox_info;
    public static final int timeDialog = R.layout.time_dialog;
    public static final int timePickerDialog = R.layout.time_picker_dialog;
    public static final int time_picker_layout = R.layout.time_picker_layout;
    public static final int timeoutDialog = R.layout.timeout_dialog;
    public static final int toolbar = R.layout.toolbar;
    public static final int usage_access_transp_layout = R.layout.usage_access_transp_layout;
}
