package com.zallaren.surevideo.transparentoverlay;

import android.content.Context;

import app.settings.OverlayView;

/**
 * Shows and hides the transparent overlay the player puts over a web page it navigates to. The
 * overlay is app.settings.OverlayView's window, with no launch target and full width.
 */
public class OverlayManager {

    /**
     * @param show true shows the overlay, false removes it
     * @param keepTarget false at every call: the overlay launches nothing when touched
     */
    public static void showOverlay(Context context, boolean show, boolean keepTarget) {
        OverlayView.setOverlayVisible(context, show);
        HUDView.overlayActive = show;
    }
}
