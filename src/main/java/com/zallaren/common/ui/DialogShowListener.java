package com.zallaren.common.ui;

import android.content.DialogInterface;

import app.settings.PlaylistFragment;

class DialogShowListener implements DialogInterface.OnShowListener {
    final SubscriberDetail detail;
    final PlaylistFragment settings;

    DialogShowListener(SubscriberDetail detail, PlaylistFragment importSettings) {
        this.detail = detail;
        settings = importSettings;
    }

    /**
     * The handler is assigned before the worker thread starts, so the thread's results always find
     * it. Because onShow runs on the UI thread, the handler delivers there.
     */
    public void onShow(final DialogInterface dialog) {
        this.detail.handler = new ResultHandler(this, dialog);
        new ActivationThread(this).start();
    }
}
