package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.os.Handler;
import android.os.Message;

import app.settings.ActivationClient;
import app.settings.AppHelper;

import java.io.File;

/**
 * Worker started each time dialog 787 is prepared. It deactivates with the server when an
 * activation code is stored, and locally otherwise.
 */
class LicenseKeyInfo$DeactivationThread extends Thread {
    final LicenseKeyInfo outer;
    final Handler handler;

    LicenseKeyInfo$DeactivationThread (LicenseKeyInfo outer, Handler handler) {
        this.outer = outer;
        this.handler = handler;
    }
    @Override
    public void run() {
        try {
            if(!AppHelper.isEmptyString(LicenseKeyInfo.licenseManager.getActivationCode())) {
                ActivationClient.deactivateDevice(LicenseKeyInfo.licenseManager.getActivationCode(), outer, LicenseKeyInfo.licenseManager,
                        new LicenseKeyInfo$DeactivationThread$ResponseCallback(this));
            }
            else {
                // Any old backup is deleted first so the rename below can reuse its name, leaving
                // at most one backup. The results of delete and renameTo are not checked.
                File currentKey = new File(AppHelper.getRootDirectory(), "42gears_surefox.lic_bak");
                if (currentKey.exists() && currentKey.canWrite()) {
                    currentKey.delete();
                }

                File license = new File(AppHelper.getRootDirectory(), "42gears_surefox.lic");
                license.renameTo(currentKey);

                // Clears the same fields as online success, except the trial flag.
                LicenseKeyInfo.licenseManager.setBuildVersion("");
                LicenseKeyInfo.licenseManager.setActivationCode("");
                LicenseKeyInfo.licenseManager.setActivationName("");
                LicenseKeyInfo.licenseManager.setActivatedWifiMac("");
                LicenseKeyInfo.licenseManager.stopSync();
                handler.sendMessage(Message.obtain(handler, 1, outer.getResources().getString(ResourceIds.deactivationSuccessful)));
            }
        } catch (Exception e) {
            outer.handleDeactivationError(handler, e);
        }
    }
}
