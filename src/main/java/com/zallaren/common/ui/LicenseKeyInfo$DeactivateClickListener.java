package com.zallaren.common.ui;

import android.Manifest;
import android.app.Activity;
import android.preference.Preference;

import androidx.core.app.ActivityCompat;

import app.settings.AppPreferences;
import app.settings.PermissionUtils;

/**
 * Deactivate click. It makes sure phone state permission is granted before asking for
 * confirmation.
 */
class LicenseKeyInfo$DeactivateClickListener implements Preference.OnPreferenceClickListener {
    final LicenseKeyInfo outer;

    final Activity activity;

    LicenseKeyInfo$DeactivateClickListener (LicenseKeyInfo outer, final Activity activity) {
    this.outer = outer;
    this.activity = activity;
    }
    @Override
    public boolean onPreferenceClick(Preference arg0) {
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        // Same three-path check as key entry. The literal 202 must equal changePermissionCode so
        // onActivityResult resumes through deactivatePending. A pending key is checked before
        // deactivation there.
        if (AppPreferences.needsRuntimePermission(Manifest.permission.READ_PHONE_STATE)
                && !PermissionUtils.hasPhoneStatePermission(outer)
                && !ActivityCompat.shouldShowRequestPermissionRationale(outer, Manifest.permission.READ_PHONE_STATE)) {
            outer.deactivatePending = true;
            PermissionUtils.showPermissionDialog(outer, permissions, 202, null, new LicenseKeyInfo$DeactivateClickListener$PermissionCancelled(this));
        } else if (!PermissionUtils.hasPhoneStatePermission(outer)) {
            LicenseKeyInfo$DeactivateClickListener$PermissionResult permissionCallback = new LicenseKeyInfo$DeactivateClickListener$PermissionResult(this);
            PermissionUtils.startPermissionCheck(outer, new String[]{Manifest.permission.READ_PHONE_STATE}, permissionCallback);
        } else {
            outer.showDeactivateConfirm(activity);
        }
        // Returns true in every path, so the click always counts as handled.
        return true;
    }
}
