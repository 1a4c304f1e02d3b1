/*
 * Starts activation when the progress dialog appears: it installs a ResultHandler bound to that
 * dialog on the activity, then launches an ActivationThread that posts its outcome there.
 */
package com.zallaren.common.ui;

import android.content.DialogInterface;

import app.settings.ImportSettings;

class DialogShowListener implements DialogInterface.OnShowListener {
    final SubscriberDetail detail;
    final ImportSettings settings;

    DialogShowListener(SubscriberDetail detail, ImportSettings importSettings) {
        this.detail = detail;
        settings = importSettings;
    }

    public void onShow(final DialogInterface dialog) {
        // This must come before the thread starts, because the callbacks post through
        // detail.handler, which is null before the first submit.
        this.detail.handler = new ResultHandler(this, dialog);
        new ActivationThread(this).start();
    }
}
