package com.zallaren.common.ui;

import app.ids.ResourceIds;

import android.widget.Toast;

import app.settings.PermissionUtils;

/**
 * Cancel on the 202 explanation dialog: clears the pending flags and shows a denied toast.
 */
class LicenseKeyInfo$DeactivateClickListener$PermissionCancelled implements PermissionUtils.CancelCallback {
    final LicenseKeyInfo$DeactivateClickListener listener;

    @Override
    public void onCancel() {
        listener.outer.deactivatePending = false;
        listener.outer.pendingValue = null;
        Toast.makeText(listener.activity, ResourceIds.permissionDenied, Toast.LENGTH_SHORT).show();
    }

    LicenseKeyInfo$DeactivateClickListener$PermissionCancelled(final LicenseKeyInfo$DeactivateClickListener listener) {
        this.listener = listener;
    }
}
