/*
 * Exports the app's log file: a button shows a progress dialog, and preparing that dialog starts a
 * background thread. The thread zips the log, POSTs the archive with Basic authorization and
 * parses the XML reply into a Hashtable. The outcome comes back through LogCallback to a
 * main-thread Handler, which closes the progress dialog and then shows either a dialog with the
 * returned cloud ID or a failure toast. Both dialogs are managed dialogs: id 1 is the progress
 * dialog and id 4 the result dialog. The fields message and cloudId are written on the upload
 * thread and read by the result dialog and its copy button.
 */
package com.zallaren.common.ui;

import archive.LogZipper;
import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;
import app.logging.LogBook;
import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.CryptoBase;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.PermissionUtils2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Dictionary;
import java.util.Hashtable;

public class ExportLogs extends CustomActivity {


    /**
     * Name substituted for %s in the info text; onCreate assigns it again only when a license
     * manager exists.
     */
    private String appName = "SureVideo";
    /**
     * Static, so all instances share it; onCreate reloads it from resources before replacing %s,
     * so a later creation starts from the unreplaced text.
     */
    private static String titleText;
    private TextView titleView;
    /**
     * Body of the result dialog (id 4); the upload thread sets it before sending message 2, and
     * the dialog's onShow reads it.
     */
    private String message ="";
    private String packageName;
    /**
     * Cloud ID from the latest successful upload; the result dialog's copy button puts it on the
     * clipboard.
     */
    private String cloudId = "";
    private TextView lastLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = getString(ResourceIds.exportLogsInfo);
        // Window flags, layout and insets are applied only when a license manager exists;
        // otherwise no content view is set here.
        if (LicenseKeyInfo.licenseManager != null) {
            appName = "SureVideo";
            packageName = "com.zallaren.surevideo";
            AppHelper.applyWindowFlags(this, LicenseKeyInfo.licenseManager.isWifiEnabled(), LicenseKeyInfo.licenseManager.isActivated(), false);

            setContentView(LayoutIds.exportLogs);
            AppHelper.applyInsetsToContent(this);
        }

        titleText = titleText.replace("%s", appName);
        titleView = (TextView)findViewById(ViewIds.exportInfo);
        if (titleView != null)
            titleView.setText(titleText);
        // Shows the cloud ID stored by an earlier upload, if there is one.
        showLastLog();
        setTitle(ResourceIds.exportLogsTitle);
    }


    /**
     * Zips the log, uploads the archive and reports through callback. It calls onSuccess with the
     * parsed reply, and onFailure when there is no license manager, zipping fails, the archive is
     * missing or a step throws. It blocks on network I/O, so it must not run on the main thread.
     */
    private void uploadLogs(LogCallback callback){
        File zippedLogFile = null;
        HttpURLConnection connection = null;

        try {
            if (LicenseKeyInfo.licenseManager == null) {
                callback.onFailure();
                return;
            }
            String logFilePath = AppHelper.getLogFilePath(LicenseKeyInfo.licenseManager);
            String lockScreenText = LicenseKeyInfo.licenseManager.getLockScreenText();
            String zipFilePath = AppHelper.getLogArchivePath();
            // The single log path, lock screen text and package name go to LogZipper, which writes
            // the archive to zipFilePath; the upload below reads the archive from that path.
            LogZipper zipper = new LogZipper(new String[]{logFilePath}, lockScreenText, zipFilePath, packageName);
            if (!zipper.zip()) {
                Logger2.writeLog("Zipping issue");
                callback.onFailure();
                return;
            }
            LogBook.log("ExportLogFiles", 0, 0);
            // Only a File handle is made here; whether the archive exists is checked just before
            // the upload.
            zippedLogFile= new File(zipFilePath);

        } catch (Exception e) {
            Logger2.logError(e);
            callback.onFailure();
            return;
        }

        // --- Network upload ---
        try {
            // The fixed handler address is passed through ActivationClient.getPageUrl before the
            // connection is opened.
            URL url = new URL(ActivationClient.getPageUrl("https://clouddata.example/logshandler.ashx"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading each give up after 10000 ms (10 s); the resulting exception
            // reaches one of the catch blocks, which calls onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            String authToken = "AFRH7MB4RO6HFL6UBM950RGWXVWPLX2PNDDZ7I1K";
            // The stored credential is decoded by CryptoBase and then Base64-encoded with NO_WRAP,
            // because a header value must stay on one line.
            authToken = CryptoBase.decode(authToken);
            String basicAuth = "Basic " + Base64.encodeToString(authToken.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", basicAuth);

            if (zippedLogFile.exists()) {
                // Files.copy with a Path exists only from API 26 (O), so older devices use
                // copyFile, which reads in 5 KB chunks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    Files.copy(zippedLogFile.toPath(), connection.getOutputStream());
                else
                    copyFile(zippedLogFile, connection.getOutputStream());

                connection.connect();

                // get response
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    // The reply is read line by line and joined with '\n', then parsed into
                    // key/value entries; the archive is deleted only on this success path, so
                    // after a failure it stays at zipFilePath.
                    StringBuilder line = new StringBuilder();
                    String line0;
                    while ((line0 = rd.readLine()) != null) {
                        line.append(line0).append('\n');
                    }
                    line0 = line.toString();

                    Dictionary hash = new Hashtable();
                    AppHelper.parseXmlSettings(hash, line0);
                    zippedLogFile.delete();
                    callback.onSuccess(hash);
                } catch (IOException e) {
                    Logger2.logError(e);
                    callback.onFailure();
                }

            } else {
                callback.onFailure();
            }
        } catch (Exception e) {
            Logger2.logError(e);
            callback.onFailure();
        } finally {
            // Disconnect runs after both success and failure; an exception from it is logged and
            // also reported through onFailure.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Logger2.logError(e);
                    callback.onFailure();
                }
            }
        }

    }

    /**
     * Result channel for uploadLogs; both methods run on the upload thread, so implementations
     * must pass UI work to the main thread.
     */
    public interface LogCallback {
        void onSuccess(Dictionary result);
        void onFailure();
    }

    /**
     * showDialog calls this once per id and caches the returned dialog; onPrepareDialog then runs
     * before each showing.
     */
    @Override
    protected synchronized Dialog onCreateDialog(int id) {
        switch(id) {
            case 1:
                // Single-element array, so the permission lambda can assign the dialog later; the
                // method returns whatever the array holds at that moment.
                final Dialog progress[] = { null };
                if (PermissionUtils2.getTargetSdkVersion(this) >= Build.VERSION_CODES.M) {
                    // For target SDK M or higher, the permission state decides the path. If
                    // anyFlagSet reports a storage flag and the permission is missing and
                    // permanently denied, the permission dialog is shown. If the permission is
                    // only missing, a permission check starts. In both of these paths progress[0]
                    // is still null when it is returned.
                    if (AppPreferences.anyFlagSet(RunTimePermissionActivity.STORAGE_PERMISSIONS)
                            && !PermissionUtils.hasStoragePermission(this)
                            && PermissionUtils.isPermanentlyDenied(this, RunTimePermissionActivity.STORAGE_PERMISSIONS)) {
                        PermissionUtils.showPermissionDialog(this, RunTimePermissionActivity.STORAGE_PERMISSIONS,
                                1002, null, null);
                    } else if (!PermissionUtils.hasStoragePermission(this)) {
                        PermissionUtils.startPermissionCheck(this, RunTimePermissionActivity.STORAGE_PERMISSIONS, allGranted -> onPermissionResult(progress, allGranted));
                    } else {
                        progress[0] = createProgressDialog();
                    }
                } else {
                    // Below target M, permissions are granted at install time, so the spinner is
                    // built directly.
                    progress[0] = createProgressDialog();
                }
                return progress[0];
            // Result dialog that shows message; its positive button copies cloudId and its
            // negative button dismisses it.
            case 4:
                final String title = getResources().getString(ResourceIds.exportLogsTitle);
                final AlertDialog dlg = new AlertDialog.Builder(this)
                        .setTitle(title).setMessage(message)
                        .setPositiveButton(ResourceIds.ok, null).create();
                dlg.setCanceledOnTouchOutside(false);
                // This dialog is built once and then reused, so onShow sets the title and message
                // again and each showing carries the latest cloud ID.
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog alert = (AlertDialog)dialogInterface;
                        alert.setTitle(title);
                        alert.setMessage(message);
                    }
                });
                // Replaces the OK button set on the builder with a copy button, since both use
                // BUTTON_POSITIVE.
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(ResourceIds.copy), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppHelper.copyToClipboard(cloudId);
                        Toast.makeText(LicenseKeyInfo.licenseManager.getAppContext(), ResourceIds.copiedToClipboard, Toast.LENGTH_SHORT).show();
                    }
                });
                dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(ResourceIds.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dlg.dismiss();
                    }
                });
                return (dlg);
            default:
                return (super.onCreateDialog(id));
        }
    }
    /**
     * Puts a new spinner into the shared array only when all storage permissions are granted; a
     * denial leaves it as it is.
     */
    private void onPermissionResult(Dialog[] progress, boolean b) {
        if (b) {
            progress[0] = createProgressDialog();
        }
    }
    private Dialog createProgressDialog() {
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dlg.setTitle(ResourceIds.exportLogsTitle);
        // The $APPNAME$ placeholder gets this app's label as the package manager reports it.
        dlg.setMessage(getResources().getString(ResourceIds.exportLogsProgress)
                .replace("$APPNAME$", this.getApplicationInfo().loadLabel(this.getPackageManager())));
        // Outside touches don't close it, so it stays until the handler dismisses it on message 2
        // or 3.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * Shows "Last log:" with the stored cloud ID, and leaves the layout's text when no ID is
     * stored. Whenever the lastLog view exists, a license manager is needed.
     */
    private void showLastLog(){
        lastLogView = (TextView) findViewById(ViewIds.lastLog);
        if(lastLogView!=null) {
            String lastCloudId = LicenseKeyInfo.licenseManager.getLogsCloudId();
            if(!AppHelper.isEmptyString(lastCloudId)){
                lastLogView.setText("Last log: "+lastCloudId);
            }
        }
    }

    /**
     * Button handler: showDialog(1) builds the spinner on first use, and onPrepareDialog then
     * starts the upload.
     */
    public void onExportClick(View p0) {
        showDialog(1);
    }

    public void onBackClick(View p0) {
        finish();
    }

    /**
     * Runs before every showing of dialog 1, so each tap starts a new upload thread. The Handler
     * is created here on the main thread, so its messages are handled there: 2 means success and 3
     * means failure.
     */
    @Override
    protected synchronized void onPrepareDialog(int id, final Dialog progress) {
        switch (id) {
            case 1:
                final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                            // Refreshes the last-log label from the newly stored ID, closes the
                            // spinner and then shows dialog 4, whose onShow picks up the new
                            // message.
                            case 2:{
                                try {
                                    showLastLog();
                                    if (progress != null)
                                        progress.dismiss();
                                    showDialog(4);
                                } catch (Exception e) {
                                    Logger2.logError(e);
                                }
                                break;
                            }
                            case 3: {
                                if (progress != null)
                                    progress.dismiss();
                                Toast.makeText(ExportLogs.this, ResourceIds.exportLogsFailed, Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    }
                };

                // The upload runs off the main thread; on success the callback stores the ID and
                // builds message before it sends 2.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            uploadLogs(new LogCallback() {
                                @Override
                                public void onSuccess(Dictionary result) {
                                    try {
                                        // The cloud ID is the first item (index 0) under
                                        // ResponseCloudID in the parsed reply.
                                        cloudId = AppHelper.getListItem(result, "ResponseCloudID", 0);
                                        if (LicenseKeyInfo.licenseManager != null) {
                                            LicenseKeyInfo.licenseManager.setLogsCloudId(cloudId);
                                        }
                                        message = getResources().getString(ResourceIds.cloudIdMessage) + cloudId;
                                    } catch (Exception ex) {
                                        Logger2.logError(ex);
                                    }finally {
                                        // Sent from finally, so the spinner is still closed and
                                        // dialog 4 shown when reading the ID throws.
                                        handler.sendMessage(Message.obtain(handler, 2));
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    handler.sendMessage(Message.obtain(handler, 3));
                                }
                            });
                        } catch (Exception e) {
                            Logger2.logError(e);
                        }
                    }
                }.start();
                break;
        }
    }

    /**
     * Copies src to out in 5 KB reads. Errors are logged and not rethrown, so uploadLogs goes on
     * to read the reply either way; out is left open.
     */
    private void copyFile(File src, OutputStream out) {

        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(src))) {
            byte[] buffer = new byte[5 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
