package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.os.Message;

import app.settings.ActivationClient;
import app.settings.AppHelper;

import java.util.Dictionary;

/**
 * Handles the server's deactivation reply. On success it clears the stored activation so the
 * device appears unactivated. what=2 is always sent last.
 */
class LicenseKeyInfo$DeactivationThread$ResponseCallback implements ActivationClient.ActivationCallback {
    final LicenseKeyInfo$DeactivationThread thread;

    @Override
    public void onResponse(Dictionary responseMap) {
        try {
            String result = AppHelper.getValueOrDefault(responseMap, "ResponseResult", 0, String.valueOf(false));
            // A missing "ResponseResult" counts as failure, and the stored activation stays.
            if (result.equalsIgnoreCase("true")) {
                LicenseKeyInfo.licenseManager.setBuildVersion("");
                LicenseKeyInfo.licenseManager.setActivationCode("");
                LicenseKeyInfo.licenseManager.setActivationName("");
                // Reset trial license flag
                LicenseKeyInfo.licenseManager.setTrialLicence(false);
                LicenseKeyInfo.licenseManager.setActivatedWifiMac("");
                LicenseKeyInfo.licenseManager.stopSync();
                thread.handler.sendMessage(Message.obtain(thread.handler, 1, thread.outer.getResources().getString(ResourceIds.deactivationSuccessful)));
            } else {
                String message = AppHelper.getListItem(responseMap, "ResponseMessage", 0);
                String errorCode = AppHelper.getListItem(responseMap, "ResponseErrorCode", 0);
                // Failure text is message + label + code.
                thread.handler.sendMessage(Message.obtain(thread.handler, 1, message.concat(thread.outer.getResources().getString(ResourceIds.errorCodeLabel)).concat(errorCode)));
            }
        } catch (Exception e) {
            thread.outer.handleDeactivationError(thread.handler, e);
        } finally {
            thread.handler.sendMessage(Message.obtain(thread.handler, 2));
        }
    }
    @Override
    public void onError(Exception e) {
        thread.outer.handleDeactivationError(thread.handler, e);
    }
    LicenseKeyInfo$DeactivationThread$ResponseCallback(LicenseKeyInfo$DeactivationThread thread) {
        this.thread = thread;
    }
}
