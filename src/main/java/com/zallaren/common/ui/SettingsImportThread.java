/*
 * Runs the cloud settings import on a worker thread, taking its source from
 * ImportExportSettings.importFilePath and giving results to a SettingsImportCallback; an exception
 * from the import call goes to sendImportError, which posts an error text and message 2 to the
 * handler.
 */
package com.zallaren.common.ui;

import android.os.Handler;

import app.settings.CloudSettingsSync;

class SettingsImportThread extends Thread {
    final ImportExportSettings settings;
    final Handler handler;

    SettingsImportThread(final ImportExportSettings settings, final Handler handler) {
        this.settings = settings;

        this.handler = handler;
    }

    public void run() {
        try {
            CloudSettingsSync.importSettingsAsync(ImportExportSettings.importFilePath, settings, ImportExportSettings.settingsStore, new SettingsImportCallback(this), false);
        } catch (Exception ex) {
            settings.sendImportError(handler, ex);
        }
    }
}
