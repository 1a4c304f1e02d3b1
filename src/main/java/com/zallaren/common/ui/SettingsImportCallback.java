/*
 * Handles the cloud settings import reply for SettingsImportThread. A reply whose ResponseResult
 * is "true" has its ResponseSettingsXML applied through the settings store, and the outcome goes
 * as an ImportStatus with what 1006 to the activity's resultHandler, as for a local file import.
 * Another reply sends the server message, an error code label and the code to the thread's handler
 * as what 1, and message 2 follows from finally so the spinner closes.
 */
package com.zallaren.common.ui;

import android.os.Message;

import app.ids.StringIds;
import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.ImportStatus;

import java.util.Dictionary;

class SettingsImportCallback implements ActivationClient.ActivationCallback {
    final SettingsImportThread thread;

    public void onResponse(final Dictionary response) {
        try {
            if (AppHelper.getValueOrDefault(response, "ResponseResult", 0, String.valueOf(false))
                          .equalsIgnoreCase(String.valueOf(true))) {
                String commands = AppHelper.getListItem(response, "ResponseSettingsXML", 0);

                // Non-empty XML is applied and sync stopped on SUCCESS; an empty string reports
                // FILE_IS_EMPTY and a null item FILE_NOT_FOUND.
                if ((commands != null) && !commands.isEmpty()) {
                    ImportStatus status = ImportExportSettings.settingsStore.createEntry(commands, false, false);

                    if (status != null && status == ImportStatus.SUCCESS) {
                        ImportExportSettings.settingsStore.stopSync();
                    }

                    Message msg = new Message();
                    msg.what = 1006;
                    msg.obj = status;
                    thread.settings.resultHandler.sendMessage(msg);
                } else if (commands != null) {
                    Message msg = new Message();
                    msg.what = 1006;
                    msg.obj = ImportStatus.FILE_IS_EMPTY;
                    thread.settings.resultHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1006;
                    msg.obj = ImportStatus.FILE_NOT_FOUND;
                    thread.settings.resultHandler.sendMessage(msg);
                }
            } else {
                // A null message or error code makes concat throw, which the catch hands to
                // sendImportError.
                String message = AppHelper.getListItem(response, "ResponseMessage", 0);
                String errorCode = AppHelper.getListItem(response, "ResponseErrorCode", 0);
                Message msg = Message.obtain(thread.handler, 1,
                        message.concat(thread.settings.getResources().getString(StringIds.lowercase_label_error_code))
                            .concat(errorCode));
                thread.handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            thread.settings.sendImportError(thread.handler, ex);
        } finally {
            thread.handler.sendMessage(Message.obtain(thread.handler, 2));
        }
    }

    public void onError(Exception ex) {
        thread.settings.sendImportError(thread.handler, ex);
    }

    SettingsImportCallback(final SettingsImportThread thread) {
        this.thread = thread;
    }
}
