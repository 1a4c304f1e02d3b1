/*
 * Interprets the dictionary returned by an activation request and turns it into a message for the
 * owning SubscriberDetail's handler. A message with what 2 carries an error text, what 1 carries a
 * success text, and what 3 is sent empty when e-mail verification is pending. A successful result
 * stores the registration, activation code and name in the settings store before the sign-up
 * broadcast is sent. Exceptions raised while reading the response are logged and reported as what
 * 2.
 */
package com.zallaren.common.ui;

import android.os.Handler;
import android.os.Message;

import app.ids.ResourceIds;
import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.Dictionary;

class ActivationResponseCallback implements ActivationClient.ActivationCallback {

    /**
     * The activity is reached through thread.listener.detail, and every message is posted to the
     * handler set there when the progress dialog was shown.
     */
    final ActivationThread thread;


    ActivationResponseCallback(ActivationThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResponse(Dictionary dictionary) {
        try {
            // A missing ResponseResult falls back to the text "false", so a response without it
            // takes the failure path.
            String val = AppHelper.getValueOrDefault(dictionary, "ResponseResult", 0, String.valueOf(false));
            // Only a value equal to "true", ignoring case, counts as success, so a value such as
            // "1" fails.
            if (AppHelper.isBlankString(val) || !val.equalsIgnoreCase("true")) {
                String errorMsg = AppHelper.getListItem(dictionary, "ResponseMessage", 0);
                String errorCode = AppHelper.getListItem(dictionary, "ResponseErrorCode", 0);
                // A blank code, a blank message or the code 20000427 sends what 2 with no text,
                // and ResultHandler then shows its generic sign-up failure string.
                if (AppHelper.isBlankString(errorCode) || AppHelper.isBlankString(errorMsg) || errorCode.equalsIgnoreCase("20000427")) {
                    this.thread.listener.detail.handler.sendMessage(Message.obtain(this.thread.listener.detail.handler, 2, null));
                    return;
                }
                // Otherwise the text is the message, then the localized separator, then the code,
                // for example "Invalid key" + separator + "42".
                this.thread.listener.detail.handler.sendMessage(Message.obtain(this.thread.listener.detail.handler, 2, errorMsg.concat(this.thread.listener.detail.getResources().getString(ResourceIds.errorCodeSeparator)).concat(errorCode)));
                return;
            }
            String activationEmailVerificationRequired = String.valueOf(true);
            // Compares against String.valueOf(true), that is "true" ignoring case; any other value
            // continues to the account fields.
            if (activationEmailVerificationRequired.equalsIgnoreCase(AppHelper.getListItem(dictionary, "ResponseEmailVerificationRequired", 0))) {
                // Registration is recorded first, and what 3 follows 200 ms later; the return
                // skips the broadcast at the end.
                ImportExportSettings.settingsStore.setRegistered(true);
                this.thread.listener.detail.handler.sendEmptyMessageDelayed(3, 200);
                return;
            }
            String accountName = AppHelper.getListItem(dictionary, "ResponseName", 0);
            String licenseKey = AppHelper.getListItem(dictionary, "ResponseLicKey", 0);
            String activationCode = AppHelper.getListItem(dictionary, "ResponseActivationCode", 0);
            String accountId = AppHelper.getListItem(dictionary, "ResponseAccountId", 0);
            String dns = AppHelper.getListItem(dictionary, "ResponseDNS", 0);
            // A rejected license key is reported with the error code of the failed activation
            if (ImportExportSettings.settingsStore.isPathValid(licenseKey)) {
                Handler handler = this.thread.listener.detail.handler;
                Handler handler2 = this.thread.listener.detail.handler;
                String string = this.thread.listener.detail.getResources().getString(ResourceIds.licenseActivationError);
                // This placeholder in the licenseActivationError text is replaced with the stored
                // license error code, or with "UNKNOWN" when there is no license info.
                String str = "$ERROR_CODE$";
                String valueOf = ImportExportSettings.settingsStore.getLicenseInfo() == null ? "UNKNOWN" : String.valueOf(ImportExportSettings.settingsStore.getLicenseInfo().errorCode);

                handler.sendMessage(Message.obtain(handler2, 2, string.replace(str,valueOf)));
            } else {
                // The activation code and name are stored before what 1 is posted with the
                // activationSuccess text after 200 ms.
                ImportExportSettings.settingsStore.setRegistered(true);
                AppHelper.refreshWifiMacForActivation();
                ImportExportSettings.settingsStore.setActivationCode(activationCode);
                ImportExportSettings.settingsStore.setActivationName(accountName);
                this.thread.listener.detail.handler.sendMessageDelayed(Message.obtain(this.thread.listener.detail.handler, 1, this.thread.listener.detail.getResources().getString(ResourceIds.activationSuccess)), 200);
            }
            // Reached after both license branches, but never after any of the earlier returns.
            AppHelper.sendSignupBroadcast(ImportExportSettings.settingsStore.getAppContext(), accountId, dns);
        } catch (Exception e) {
            Logger2.logError(e);
            // e.getMessage() may be null, in which case ResultHandler falls back to its generic
            // failure text.
            this.thread.listener.detail.handler.sendMessage(Message.obtain(this.thread.listener.detail.handler, 2, e.getMessage()));
        }
    }

    @Override
    public void onError(Exception e) {
        Logger2.logError(e);
        // Failures reported by the client take the same what 2 route as a rejected response.
        this.thread.listener.detail.handler.sendMessage(Message.obtain(this.thread.listener.detail.handler, 2, e.getMessage()));
    }
}
