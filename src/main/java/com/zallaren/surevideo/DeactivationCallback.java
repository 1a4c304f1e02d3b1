/*
 * Handles the server's reply to a deactivation request made by DeactivationThread. On success it
 * clears the stored activation data and posts a success text. Otherwise it posts the server's
 * error text, and any failure is routed to MainMenu.reportDeactivationError. It reports back only
 * through the thread's handler and the static MainMenu.deactivationOk flag.
 */
package com.zallaren.surevideo;

import android.os.Message;

import app.media.SureVideoSettings;
import app.settings.ActivationClient;
import app.settings.AppHelper;

import com.zallaren.common.ui.ImportExportSettings;

import java.util.Dictionary;

class DeactivationCallback implements ActivationClient.ActivationCallback {
    /**
     * Supplies the handler that receives result messages and the menu used for strings and error
     * reporting.
     */
    final DeactivationThread thread;

    DeactivationCallback(DeactivationThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResponse(Dictionary response) {
        try {
            // Success only when item 0 of ResponseResult equals true, ignoring case, so TRUE also
            // counts; a missing value defaults to false.
            boolean ok = AppHelper.getValueOrDefault(response, "ResponseResult", 0, String.valueOf(false)).equalsIgnoreCase("true");
            if (ok) {
                // Build version, activation code, activation name and Wi-Fi MAC are all cleared
                // before sync is stopped.
                SureVideoSettings.getInstance().setBuildVersion("");
                SureVideoSettings.getInstance().setActivationCode("");
                SureVideoSettings.getInstance().setActivationName("");
                ImportExportSettings.settingsStore.setActivatedWifiMac("");
                SureVideoSettings.getInstance().stopSync();
                thread.handler.sendMessage(Message.obtain(thread.handler, 1,
                        thread.menu.getResources().getString(R.string.success_deactivate)));
            } else {
                String errorMessage = AppHelper.getListItem(response, "ResponseMessage", 0);
                String errorCode = AppHelper.getListItem(response, "ResponseErrorCode", 0);
                // The posted text is the server message, then the error_code_concat string, then
                // the error code.
                thread.handler.sendMessage(Message.obtain(thread.handler, 1,
                        errorMessage.concat(thread.menu.getResources().getString(R.string.error_code_concat)).concat(errorCode)));
            }
        } catch (Exception e) {
            // A parse failure counts as a failed deactivation, so the what 2 handler shows dialog
            // 18 instead of uninstalling.
            MainMenu.deactivationOk = false;
            thread.menu.reportDeactivationError(thread.handler, e);
        } finally {
            // Sent on every path so the spinner gets a close request even when parsing threw.
            thread.handler.sendMessage(Message.obtain(thread.handler, 2));
        }
    }

    @Override
    public void onError(Exception e) {
        // A failed request is treated like a parse failure; reportDeactivationError sends its own
        // what 1 and what 2.
        MainMenu.deactivationOk = false;
        thread.menu.reportDeactivationError(thread.handler, e);
    }
}
