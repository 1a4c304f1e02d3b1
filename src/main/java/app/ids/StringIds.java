/*
 * Names string resource IDs for the rest of the program: one field is a fixed literal, and the
 * rest copy the value of the matching entry in the generated R class. The class is abstract with
 * no abstract members and holds nothing but these constants, so it works as a namespace of static
 * fields rather than as an object. The literal is a compile-time constant that javac copies into
 * every class reading it, while the R-backed fields follow whatever IDs the build generates. One
 * entry reads a drawable instead of a string.
 */
package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource IDs.
 */
public abstract class StringIds {
  /**
   * Unlike the R-backed fields below, this value is written out, so it keeps the same number when
   * a rebuild renumbers the generated R IDs, and readers compiled earlier keep their inlined copy
   * until they are recompiled.
   */
  public static final int stringLabel = 2131689497;

  // Names the callers read, each backed by its resource.
  public static final int cloud_id_label = R.string.cloud_id_label;
  /**
   * Every field from here on carries the exact name of its R entry, except sureVideoIcon, so once
   * a resource is gone from every resource file its R field disappears and the matching line here
   * stops compiling.
   */
  public static final int cloud_label_upload = R.string.cloud_label_upload;
  public static final int download_error = R.string.download_error;
  public static final int droidsignage_import_export_settings_label = R.string.droidsignage_import_export_settings_label;
  /**
   * The error entries are all separate resources: error_file_empty and error_lowercase_file_empty,
   * like error_unknown and unknown_error further down, read different R fields, so editing one
   * text leaves its look-alike unchanged.
   */
  public static final int error_column_count_mismatch = R.string.error_column_count_mismatch;
  public static final int error_corrupt_data = R.string.error_corrupt_data;
  public static final int error_different_app = R.string.error_different_app;
  public static final int error_file_empty = R.string.error_file_empty;
  public static final int error_file_not_found = R.string.error_file_not_found;
  /**
   * error_future_version and error_older_version are two separate entries, and a caller chooses
   * between them only by which field it names.
   */
  public static final int error_future_version = R.string.error_future_version;
  public static final int error_lowercase_file_empty = R.string.error_lowercase_file_empty;
  public static final int error_lowercase_file_not_found = R.string.error_lowercase_file_not_found;
  public static final int error_message = R.string.error_message;
  public static final int error_older_version = R.string.error_older_version;
  public static final int error_proper_filename = R.string.error_proper_filename;
  public static final int error_unknown = R.string.error_unknown;
  public static final int exitSummary = R.string.exitSummary;
  public static final int exitTitle = R.string.exitTitle;
  public static final int hoursLabel = R.string.hoursLabel;
  public static final int intervalModeLabel = R.string.intervalModeLabel;
  public static final int intervalSummaryPrefix = R.string.intervalSummaryPrefix;
  /**
   * invalidIntervalMessage and invalid_intervel below are two distinct R entries, so text changed
   * in one resource does not reach a caller that reads the other.
   */
  public static final int invalidIntervalMessage = R.string.invalidIntervalMessage;
  public static final int invalid_intervel = R.string.invalid_intervel;
  public static final int label_failed = R.string.label_failed;
  public static final int label_from = R.string.label_from;
  public static final int label_import_export = R.string.label_import_export;
  public static final int label_no = R.string.label_no;
  public static final int label_ok = R.string.label_ok;
  public static final int label_override = R.string.label_override;
  /**
   * label_select_import_file and label_selectfile read different resources, so swapping one for
   * the other at a call site can change the text shown.
   */
  public static final int label_select_import_file = R.string.label_select_import_file;
  public static final int label_selectfile = R.string.label_selectfile;
  public static final int label_success = R.string.label_success;
  public static final int label_to = R.string.label_to;
  public static final int loading_settings = R.string.loading_settings;
  public static final int lowercase_back_summary = R.string.lowercase_back_summary;
  public static final int lowercase_label_auto_import_interval_summary = R.string.lowercase_label_auto_import_interval_summary;
  public static final int lowercase_label_auto_import_seconds_summary = R.string.lowercase_label_auto_import_seconds_summary;
  public static final int lowercase_label_auto_import_source_cloud_summary = R.string.lowercase_label_auto_import_source_cloud_summary;
  public static final int lowercase_label_auto_import_source_file_summary = R.string.lowercase_label_auto_import_source_file_summary;
  public static final int lowercase_label_auto_import_title = R.string.lowercase_label_auto_import_title;
  public static final int lowercase_label_back = R.string.lowercase_label_back;
  public static final int lowercase_label_disabled = R.string.lowercase_label_disabled;
  public static final int lowercase_label_done = R.string.lowercase_label_done;
  public static final int lowercase_label_error_code = R.string.lowercase_label_error_code;
  public static final int lowercase_label_export_canceled = R.string.lowercase_label_export_canceled;
  public static final int lowercase_label_export_failed = R.string.lowercase_label_export_failed;
  public static final int lowercase_label_file_exists_message = R.string.lowercase_label_file_exists_message;
  public static final int lowercase_label_file_overwrite_problem = R.string.lowercase_label_file_overwrite_problem;
  public static final int lowercase_label_invalid_entry = R.string.lowercase_label_invalid_entry;
  public static final int lowercase_label_reset = R.string.lowercase_label_reset;
  public static final int lowercase_label_reset_confirmation_message = R.string.lowercase_label_reset_confirmation_message;
  public static final int lowercase_label_reset_confirmation_title = R.string.lowercase_label_reset_confirmation_title;
  public static final int lowercase_label_reset_failed_message = R.string.lowercase_label_reset_failed_message;
  /**
   * The per-product reset confirmation messages here differ only in which R entry they read, and a
   * similarly named reset message further down is a separate resource again.
   */
  public static final int lowercase_label_reset_nix_confirmation_message = R.string.lowercase_label_reset_nix_confirmation_message;
  public static final int lowercase_label_reset_surefox_confirmation_message = R.string.lowercase_label_reset_surefox_confirmation_message;
  public static final int lowercase_label_reset_surelock_confirmation_message = R.string.lowercase_label_reset_surelock_confirmation_message;
  public static final int lowercase_label_reset_surevideo_confirmation_message = R.string.lowercase_label_reset_surevideo_confirmation_message;
  public static final int lowercase_label_schedule_disabled = R.string.lowercase_label_schedule_disabled;
  public static final int lowercase_label_schedule_time_summary = R.string.lowercase_label_schedule_time_summary;
  public static final int lowercase_label_sdcard_not_mounted = R.string.lowercase_label_sdcard_not_mounted;
  public static final int lowercase_label_select_settings_destination_folder = R.string.lowercase_label_select_settings_destination_folder;
  public static final int lowercase_label_select_time = R.string.lowercase_label_select_time;
  public static final int lowercase_label_settings_export_title = R.string.lowercase_label_settings_export_title;
  public static final int lowercase_label_settings_import_title = R.string.lowercase_label_settings_import_title;
  public static final int lowercase_reseting_settings = R.string.lowercase_reseting_settings;
  /**
   * message_please_wait and progress_wait_message are different resources, so changing one leaves
   * the other's text as it was.
   */
  public static final int message_please_wait = R.string.message_please_wait;
  public static final int message_wait_connect = R.string.message_wait_connect;
  public static final int minutesLabel = R.string.minutesLabel;
  public static final int no_internetconnection = R.string.no_internetconnection;
  public static final int progress_wait_message = R.string.progress_wait_message;
  /**
   * reset_config_note and reset_note are separate entries with no link between them in this class.
   */
  public static final int reset_config_note = R.string.reset_config_note;
  public static final int reset_note = R.string.reset_note;
  public static final int restartDisabledSummary = R.string.restartDisabledSummary;
  public static final int scheduledRestartTitle = R.string.scheduledRestartTitle;
  public static final int settings_exporting_error = R.string.settings_exporting_error;
  public static final int settings_reset_confirmation_title = R.string.settings_reset_confirmation_title;
  public static final int startTimeModeLabel = R.string.startTimeModeLabel;
  /**
   * The only field here backed by R.drawable rather than R.string, and the only one whose name
   * differs from its R entry, so it holds an image resource ID, not a text one.
   */
  public static final int sureVideoIcon = R.drawable.sure_video_icon;
  /**
   * These import and export labels are separate entries, as are label_import_export and the
   * similar label near the top of the block.
   */
  public static final int surefox_import_export_settings_label = R.string.surefox_import_export_settings_label;
  public static final int surefox_lowercase_label_reset_confirmation_message = R.string.surefox_lowercase_label_reset_confirmation_message;
  public static final int surelock_import_export_settings_label = R.string.surelock_import_export_settings_label;
  public static final int surevideo_import_export_settings_label = R.string.surevideo_import_export_settings_label;
  public static final int synchronize_settings_label = R.string.synchronize_settings_label;
  public static final int synchronize_to_cloud_label = R.string.synchronize_to_cloud_label;
  public static final int title_select_time = R.string.title_select_time;
  /**
   * unknown_error is a separate resource from error_unknown above; which text a caller shows
   * depends only on the field it names.
   */
  public static final int unknown_error = R.string.unknown_error;
  public static final int uploading_lowercase_settings_message = R.string.uploading_lowercase_settings_message;
  public static final int valid_cloud_id = R.string.valid_cloud_id;
  public static final int valid_folder = R.string.valid_folder;
  public static final int weeklySummaryDaysLabel = R.string.weeklySummaryDaysLabel;
  /**
   * Last string field; a new resource is reachable through this class only once a field like these
   * is added here.
   */
  public static final int weeklySummaryPrefix = R.string.weeklySummaryPrefix;
}
