/*
 * Runs license deactivation off the UI thread. With a stored activation code it asks
 * ActivationClient to deactivate and leaves the result to DeactivationCallback. Without one, it
 * renames the local license file to a backup name and clears the stored activation data itself.
 * Results go to the handler created in MainMenu.onPrepareDialog.
 */
package com.zallaren.surevideo;

import android.os.Handler;
import android.os.Message;

import app.media.SureVideoSettings;
import app.settings.ActivationClient;
import app.settings.AppHelper;

import com.zallaren.common.ui.ImportExportSettings;

import java.io.File;

class DeactivationThread extends Thread {
    /**
     * Receives every result message; it is created on the UI thread by MainMenu.
     */
    final Handler handler;
    final MainMenu menu;

    DeactivationThread(MainMenu parent, Handler handler) {
        this.menu = parent;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // A non-empty activation code means the server must deactivate it; the callback gets
            // this thread so it can reach the handler and menu.
            if (!AppHelper.isEmptyString(SureVideoSettings.getInstance().getActivationCode())) {
                ActivationClient.deactivateDevice(SureVideoSettings.getInstance().getActivationCode(), menu,
                        SureVideoSettings.getInstance(), new DeactivationCallback(this));
            } else {
                // No activation code: deactivate locally by moving the license file aside
                File oldLicense = new File(AppHelper.getLicenseDirectory(), "42gears_surevideo.lic_bak");
                // An existing backup is deleted only when writable, so the rename below finds its
                // target name free.
                if (oldLicense.exists()) {
                    if (oldLicense.canWrite()) {
                        oldLicense.delete();
                    }
                }
                File licenseToUninstall = new File(AppHelper.getLicenseDirectory(), "42gears_surevideo.lic");
                // Moves the live license file to the backup name.
                licenseToUninstall.renameTo(oldLicense);
                SureVideoSettings.getInstance().setBuildVersion("");
                ImportExportSettings.settingsStore.setActivatedWifiMac("");
                SureVideoSettings.getInstance().setActivationCode("");
                SureVideoSettings.getInstance().setActivationName("");
                SureVideoSettings.getInstance().stopSync();
                // The local path posts its success text directly as what 1.
                handler.sendMessage(Message.obtain(handler, 1,
                        menu.getResources().getString(R.string.success_deactivate)));
            }
        } catch (Exception e) {
            // Any exception, including one thrown by deactivateDevice, goes to
            // reportDeactivationError, which sends what 1 and then what 2.
            menu.reportDeactivationError(handler, e);
        }
    }
}
