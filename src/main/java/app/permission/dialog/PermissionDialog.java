package app.permission.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import ui.dialog.DialogCallback;

/**
 * Lists the permissions still to grant and asks whether to open the permission screen. The
 * answer goes to the callback; the dialog is closed only through its buttons.
 */
public class PermissionDialog {
    private final Activity activity;
    private final String message;
    private final DialogCallback callback;

    public PermissionDialog(Activity activity, String message, DialogCallback callback) {
        this.activity = activity;
        this.message = message;
        this.callback = callback;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                .show();
    }
}
