/*
 * Lists analytics entries and lets the user clear them or export them to a CSV file. onStart loads
 * the entries into the shared LicenseManager.activeItems list, which also backs the adapter, and
 * onCreate adds a header row with column titles. Export flows from onExportToCsvClick through the
 * storage permission checks to dialog 26, whose OK handler calls exportToFile. If the target file
 * already exists, exportToFile stores it in selectedFile and opens an overwrite dialog, which
 * calls exportToFile again with replace set to true.
 */
package com.zallaren.surevideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.CustomListActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;

import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.permission.StoragePaths;
import app.media.AnalyticsAdapter;
import app.media.AnalyticsEntry;
import app.media.SureVideoSettings;
import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import java.io.File;
import java.util.ArrayList;

public class ViewAnalytics extends CustomListActivity {
    TextView statusLabel;
    /**
     * Built once per instance from the analytics date at construction time; clearing the analytics
     * later does not rename it.
     */
    String fileName = "SureVideo_Analytics_" + SureVideoSettings.getInstance().getAnalyticsDate() + ".csv";
    /**
     * The directory comes from StoragePaths, chosen by the enable-analytics setting.
     */
    File defaultFile = new File(StoragePaths.getAnalyticsDir(SureVideoSettings.getInstance().isEnableAnalytics()), fileName);
    /**
     * Set only while an existing file is awaiting overwrite confirmation; the export dialog reads
     * it to decide whether to show its toast.
     */
    File selectedFile;

    public void onBackClick(View view) {
        finish();
    }

    public void onClearAnalyticsClick(View view) {
        // Stored entries are deleted through the service communicator, and the date is reset so
        // onResume shows the label without a "since" part.
        AnalyticsEntry.deleteAll(SureVideoService.getCommunicator());
        SureVideoSettings.getInstance().setAnalyticsDate("");
        statusLabel.setText(getResources().getString(R.string.enableAnalyticsLabel));
        ArrayList list = LicenseManager.activeItems;
        // The message is chosen by whether the list held any rows before clearing; a duration of 1
        // equals Toast.LENGTH_LONG.
        if (list.size() > 0) {
            list.clear();
            Toast.makeText(this, getResources().getString(R.string.analyticsClearMsg), 1).show();
            MainActivity.dataChanged = true;
        } else {
            Toast.makeText(this, getResources().getString(R.string.analyticsClearMsgErr), 1).show();
        }
        setListAdapter(new AnalyticsAdapter(this, list));
    }

    protected void onResume() {
        super.onResume();
        TextView textView;
        String text;
        // A blank date shows the plain label; otherwise " since " and the date are appended.
        if (AppHelper.isBlankString(SureVideoSettings.getInstance().getAnalyticsDate())) {
            textView = this.statusLabel;
            text = getResources().getString(R.string.enableAnalyticsLabel);
        } else {
            textView = this.statusLabel;
            text = getResources().getString(R.string.enableAnalyticsLabel) + " since " + SureVideoSettings.getInstance().getAnalyticsDate();
        }
        textView.setText(text);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.settings.AppHelper.applyWindowFlags(this, true, SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
        setContentView(R.layout.analytics_view);
        AppHelper.applyInsetsToContent(this);
        TextView textView = findViewById(R.id.anlayticsTitle);
        this.statusLabel = textView;
        // Style 1 is Typeface.BOLD.
        textView.setTypeface(Typeface.DEFAULT_BOLD, 1);
        // The header reuses the row layout with fixed column titles; it is added here, in
        // onCreate, before onStart sets the adapter.
        View view = LayoutInflater.from(this).inflate(R.layout.analytics_view_row, null);
        TextView name = (TextView) view.findViewById(R.id.fileName);
        TextView freq = (TextView) view.findViewById(R.id.frequency);

        name.setText("Filename");
        name.setTextSize(22.0f);
        name.setGravity(Gravity.CENTER);

        freq.setText("Frequency");
        freq.setTextSize(22.0f);
        freq.setGravity(Gravity.CENTER);

        getListView().addHeaderView(view);
    }

    protected void onStart() {
        super.onStart();
        ArrayList list = LicenseManager.activeItems;
        // The shared list is cleared and reloaded on every start, so the screen shows the stored
        // entries each time it returns.
        list.clear();
        list.addAll(AnalyticsEntry.loadAll());
        setListAdapter(new AnalyticsAdapter(this, list));
    }

    public void onExportToCsvClick(View view) {

        // Export proceeds only when rows are loaded; otherwise a no-data toast is shown.
        if (LicenseManager.activeItems.size() > 0) {
            if (BuildFlags.requiresRuntimePermissions) {
                String[] requiredPermissions = RunTimePermissionActivity.storagePermissions;
                // If a permission flag is recorded, storage access is missing and the permission
                // is permanently denied, the explanatory dialog (request code 1002) is shown
                // instead of a new request.
                if (AppPreferences.anyFlagSet(requiredPermissions) && !PermissionUtils.hasStoragePermission(this)
                        && PermissionUtils.isPermanentlyDenied(this, requiredPermissions)) {
                    PermissionUtils.showPermissionDialog(this, requiredPermissions,
                            1002,
                            null, null);
                    return;
                }

                // Otherwise the permission is requested, and export continues in
                // onExportPermission.
                if (!PermissionUtils.hasStoragePermission(this)) {
                    PermissionUtils.startPermissionCheck(this, requiredPermissions,
                            granted -> onExportPermission(granted));
                    return;
                }
            }

            // Dialog 26 is built by onCreateDialog; as a managed dialog it is created once, so the
            // default path is fixed at its first display.
            showDialog(26);
        } else
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.analyticsExportNoDataMsg), 1).show();

    }

    private void onExportPermission(boolean granted) {
        // A denial ends the export silently.
        if (granted)
            showDialog(26);
    }

    protected Dialog onCreateDialog(int id) {
        if (id != 26) {
            return super.onCreateDialog(id);
        }

        AlertDialog dialog_FileExplorer = app.settings.AppHelper.createFileDialog(
                this,
                this.defaultFile.getAbsolutePath(),
                SureVideoSettings.getInstance().isWifiEnabled(),
                true,
                SureVideoSettings.getInstance().isWifiEnabled(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast toast;
                        // The chosen path is read from the dialog's android.R.id.edit field; a
                        // blank path does nothing.
                        String path = ((EditText) ((Dialog) dialog).findViewById(android.R.id.edit)).getText().toString();
                        if (!AppHelper.isBlankString(path)) {
                            if (exportToFile(path, false)) {
                                // A non-null selectedFile means the overwrite dialog is now
                                // showing, so the success toast is left to that dialog.
                                if (selectedFile != null) {
                                    return;
                                }
                                String sb = getResources().getString(R.string.analytics_export_success) + path;
                                toast = Toast.makeText(ViewAnalytics.this, sb, 1);
                            } else
                                toast = Toast.makeText(ViewAnalytics.this, getString(R.string.analyticsExportFailedMsg), Toast.LENGTH_LONG);

                            toast.show();
                        }
                    }
                },
                false);
        dialog_FileExplorer.setTitle(getString(R.string.surevideo_export_analytics));
        return dialog_FileExplorer;
    }

    private boolean exportToFile(String path, boolean replace) {
        // Cleared first, so a file left from an earlier attempt cannot suppress the success toast.
        selectedFile = null;
        if (path == null || AppHelper.isBlankString(path)) {
            return false;
        }
        try {
            File file = new File(path);
            // A directory path gets fileName appended; for example, a directory D becomes
            // D/fileName.
            if (file != null && file.exists() && file.isDirectory()) {
                file = new File(path, this.fileName);
            }
            // Fails if the appended path is itself an existing directory.
            if (file == null || (file.exists() && file.isDirectory())) {
                return false;
            }
            // Returns true without writing. The caller tells this case apart by selectedFile being
            // non-null.
            if (file.exists() && !replace) {
                this.selectedFile = file;
                createOverwriteDialog().show();
                return true;
            }
            // The CSV text comes from PlaybackHelper.buildPlaylistCsv through the service
            // communicator, not from the list on screen; the write result becomes the return
            // value.
            if (app.settings.AppHelper.writeTextFile(file.getAbsolutePath(), PlaybackHelper.buildPlaylistCsv(SureVideoService.getCommunicator()))) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger2.logError(e);
            return false;
        }
    }

    private AlertDialog createOverwriteDialog() {
        // "$FILENAME$" in the message is replaced by the existing file's name.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.file_exists).setMessage(getResources().getString(R.string.file_exists_info).replace("$FILENAME$", this.selectedFile.getName())).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        }).setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast toast;
                // The path is captured before exportToFile, because exportToFile sets selectedFile
                // back to null.
                String targetPath = ViewAnalytics.this.selectedFile.getAbsolutePath();
                if (ViewAnalytics.this.exportToFile(targetPath, true)) {
                    String sb = ViewAnalytics.this.getResources().getString(R.string.analytics_export_success) + targetPath;
                    toast = Toast.makeText(ViewAnalytics.this, sb, 1);
                } else
                    toast = Toast.makeText(ViewAnalytics.this, ViewAnalytics.this.getString(R.string.analyticsExportFailedMsg), Toast.LENGTH_LONG);

                toast.show();
            }
        }).setNegativeButton(R.string.cancel, null).create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

}
