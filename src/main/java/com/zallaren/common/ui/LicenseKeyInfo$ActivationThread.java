package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.os.Handler;
import android.os.Message;

import app.settings.ActivationClient;

import java.util.Locale;

/**
 * Worker started each time dialog 786 is prepared. All UI work goes back through the handler.
 */
class LicenseKeyInfo$ActivationThread extends Thread {
    final LicenseKeyInfo outer;
    final Handler handler;

    LicenseKeyInfo$ActivationThread (LicenseKeyInfo outer, Handler handler) {
        this.outer = outer;
        this.handler = handler;
    }
    @Override
    public void run() {
        try {
            // Online keys go to the server and the reply arrives in the callback. Offline keys are
            // checked locally.
            if(outer.onlineMode) {
                ActivationClient.activateDevice(LicenseKeyInfo.enteredKey, LicenseKeyInfo.licenseManager.getActPrefIdType(),
                        LicenseKeyInfo.licenseManager.getDeviceIdentifier(), LicenseKeyInfo.licenseManager.getDeviceName(), outer,
                        LicenseKeyInfo.licenseManager, new LicenseKeyInfo$ActivationThread$ResponseCallback(this));
            }
            else {
                // Uppercased with the default locale to match the capital-letter input.
                String token = LicenseKeyInfo.enteredKey.toUpperCase(Locale.getDefault());
                // Refused when the token check passes and the credential check fails. The two
                // calls below run for their effect, and their results are not used. Offline
                // failures do not add to the failure count.
                if(LicenseKeyInfo.licenseManager.isTokenValid(LicenseKeyInfo.licenseManager.getBuildVersion(), token) &&
                        !LicenseKeyInfo.licenseManager.isCredentialValid(LicenseKeyInfo.licenseManager.getBuildVersion(), token)) {
                    LicenseKeyInfo.licenseManager.isPathValid(LicenseKeyInfo.licenseManager.getBuildVersion());
                    LicenseKeyInfo.licenseManager.isPackageAllowed(LicenseKeyInfo.licenseManager.getBuildVersion());
                    // what=2 is sent before the text so the progress dialog closes before the
                    // message dialog opens.
                    handler.sendMessage(Message.obtain(handler, 2));
                    handler.sendMessage(Message.obtain(handler, 1, outer.getResources().getString(ResourceIds.invalidLicense)
                            .replace("$ERROR_CODE$",
                                    LicenseKeyInfo.licenseManager.getLicenseInfo() == null ? "UNKNOWN" : String.valueOf(LicenseKeyInfo.licenseManager.getLicenseInfo().errorCode))));
                    return;
                }
                // Stores the token, then closes progress and shows success 200 ms later.
                LicenseKeyInfo.licenseManager.setReleaseVersion(token);
                handler.sendMessage(Message.obtain(handler, 2));
                handler.sendMessageDelayed(Message.obtain(handler, 790, outer.getResources().getString(ResourceIds.activationSuccessful)), 200);
            }
        } catch (Exception e) {
            outer.handleActivationError(handler, e);
        }
    }
}
