package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.widget.Toast;

import app.settings.BooleanCallback;

/**
 * Result of the runtime request: a grant opens the confirmation, and a denial shows a toast.
 */
class LicenseKeyInfo$DeactivateClickListener$PermissionResult implements BooleanCallback {
    final LicenseKeyInfo$DeactivateClickListener listener;

    @Override
    public void onStateChanged(boolean wasPermitted) {
        if (wasPermitted) {
            listener.outer.showDeactivateConfirm(listener.activity);
        }else{
            Toast.makeText(listener.activity, ResourceIds.permissionDenied, Toast.LENGTH_SHORT).show();
        }

    }

    LicenseKeyInfo$DeactivateClickListener$PermissionResult(final LicenseKeyInfo$DeactivateClickListener listener) {
        this.listener = listener;
    }
}
