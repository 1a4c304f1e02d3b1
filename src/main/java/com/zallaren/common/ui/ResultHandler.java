/*
 * Receives activation outcomes on the looper of the thread that created it, the UI thread in
 * onShow, and turns them into dialogs on SubscriberDetail. Each message first dismisses the
 * progress dialog this handler was bound to, so every outcome, even an unknown what code, closes
 * the spinner. The result dialog then ends the activity through showErrorDialog.
 */
package com.zallaren.common.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import app.ids.ResourceIds;
import app.settings.AppHelper;
import app.settings.Logger2;

class ResultHandler extends Handler {


    final DialogShowListener listener;
    final DialogInterface dialog;

    ResultHandler(DialogShowListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }


    // 1: sign-up succeeded, 2: sign-up failed, 3: e-mail verification required
    public void handleMessage(Message msg) {
        try {
            // A failed dismiss is only logged, so the outcome is still shown.
            dialog.dismiss();
        } catch (Exception e2) {
            Logger2.logError(e2);
        }
        switch (msg.what) {
            case 1:
                try {
                    // Blank or missing text falls back to signUpSucceeded; if showing fails, the
                    // exception's class name and message are shown instead.
                    this.listener.detail.showErrorDialog(msg.obj == null ||
                            AppHelper.isBlankString((String) msg.obj) ? listener.detail.getString(ResourceIds.signUpSucceeded) : (String) msg.obj);
                    break;
                } catch (Exception e3) {
                    listener.detail.showErrorDialog(e3.getClass().getCanonicalName() + ": " + e3.getMessage());
                    return;
                }
            case 2:
                // Uses the sent text when it is present, otherwise signUpFailed.
                this.listener.detail.showErrorDialog(msg.obj != null && !AppHelper.isBlankString((String) msg.obj) ? (String) msg.obj : this.listener.detail.getResources().getString(ResourceIds.signUpFailed));
                return;
            case 3:
                // The subclass hook runs before the verification notice is shown.
                listener.detail.onSuccess();
                listener.detail.showErrorDialog(listener.detail.getResources().getString(ResourceIds.emailVerificationRequired));
                return;
            default:
                return;
        }
    }
}
