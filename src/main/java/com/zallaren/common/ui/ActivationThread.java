/*
 * Runs the trial sign-up request off the main thread, passing the form data and the activity held
 * by the listener, and routes the reply to an ActivationResponseCallback. Any exception thrown
 * while starting the request is posted to the activity's handler as a what 2 failure.
 */
package com.zallaren.common.ui;

import android.os.Message;

import app.settings.ActivationClient;
import app.settings.Logger2;

class ActivationThread extends Thread {

    final DialogShowListener  listener;

    ActivationThread(DialogShowListener dialogShowListener) {
        listener = dialogShowListener;
    }

    public void run() {
        try {
            ActivationClient.trialSignUp(this.listener.settings, this.listener.detail, ImportExportSettings.settingsStore, new ActivationResponseCallback(this));
        } catch (Exception e) {
            Logger2.logError(e);
            this.listener.detail.handler.sendMessage(Message.obtain(this.listener.detail.handler, 2, e.getMessage()));
        }
    }
}
