package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.os.Message;

import app.settings.ActivationClient;
import app.settings.AppHelper;

import java.util.Dictionary;

/**
 * Handles the server's activation reply. Results go to the screen's handler as what=1 text, and
 * what=2 is always sent at the end.
 */
class LicenseKeyInfo$ActivationThread$ResponseCallback implements ActivationClient.ActivationCallback {
    final LicenseKeyInfo$ActivationThread thread;

    @Override
    public void onResponse(Dictionary responseMap) {
        try {
            // A missing "ResponseResult" is treated as "false".
            String result = AppHelper.getValueOrDefault(responseMap, "ResponseResult", 0, String.valueOf(false));
            if (result.equalsIgnoreCase("true")) {
                String name = AppHelper.getListItem(responseMap, "ResponseName", 0);
                String aPath = AppHelper.getListItem(responseMap, "ResponseLicKey", 0);
                // A valid-path result here is reported as an invalid license and counts as a
                // failed attempt. The error code shows "UNKNOWN" when there is no license info.
                if (LicenseKeyInfo.licenseManager.isPathValid(aPath)) {
                    LicenseKeyInfo.failedAttempts++;
                    thread.handler.sendMessage(Message.obtain(thread.handler, 1, thread.outer.getResources().getString(ResourceIds.invalidLicense)
                            .replace("$ERROR_CODE$",
                            LicenseKeyInfo.licenseManager.getLicenseInfo() == null ? "UNKNOWN" : String.valueOf(LicenseKeyInfo.licenseManager.getLicenseInfo().errorCode))));
                } else {
                    // Success resets the failure count. Only the text "true", in any case, marks a
                    // trial; blank or any other text means false.
                    LicenseKeyInfo.failedAttempts = 0;
                    String tempString = AppHelper.getListItem(responseMap, "ResponseTrialLicense", 0);
                    boolean temp = AppHelper.isBlankString(tempString) ? false : ("true".equalsIgnoreCase(tempString) ? true : false);
                    ImportExportSettings.settingsStore.setTrialLicence(temp);
                    AppHelper.refreshWifiMacForActivation();
                    LicenseKeyInfo.licenseManager.setActivationCode(LicenseKeyInfo.enteredKey);
                    LicenseKeyInfo.licenseManager.setActivationName(name);
                    // Sent 200 ms later so the what=2 from finally closes the progress dialog
                    // first.
                    thread.handler.sendMessageDelayed(Message.obtain(thread.handler, 790, thread.outer.getResources().getString(ResourceIds.activationSuccessful)), 200);
                }
            } else {
                // Every refused reply counts toward the lockout. Three codes get their own text
                // after the code; any other gets message + label + code.
                LicenseKeyInfo.failedAttempts++;
                String message = AppHelper.getListItem(responseMap, "ResponseMessage", 0);
                String errorCode = AppHelper.getListItem(responseMap, "ResponseErrorCode", 0);
                if (errorCode.equalsIgnoreCase("20000427")) {
                    thread.handler.sendMessage(Message.obtain(thread.handler, 1, errorCode.concat(thread.outer.getResources().getString(ResourceIds.errorCode20000427))));
                } else if (errorCode.equalsIgnoreCase("20000424")) {
                    thread.handler.sendMessage(Message.obtain(thread.handler, 1, errorCode.concat(thread.outer.getResources().getString(ResourceIds.errorCode20000424))));
                } else if (errorCode.equalsIgnoreCase("20000423")) {
                    thread.handler.sendMessage(Message.obtain(thread.handler, 1, errorCode.concat(thread.outer.getResources().getString(ResourceIds.errorCode20000423))));
                } else {
                    thread.handler.sendMessage(Message.obtain(thread.handler, 1, message.concat(thread.outer.getResources().getString(ResourceIds.errorCodeLabel)).concat(errorCode)));
                }
            }
        } catch (Exception e) {
            thread.outer.handleActivationError(thread.handler, e);
        } finally {
            thread.handler.sendMessage(Message.obtain(thread.handler, 2));
        }
    }
    @Override
    public void onError(Exception e) {
        // Transport errors become what=1 text followed by what=2.
        thread.outer.handleActivationError(thread.handler, e);
    }
    LicenseKeyInfo$ActivationThread$ResponseCallback(LicenseKeyInfo$ActivationThread thread) {
        this.thread = thread;
    }
}
