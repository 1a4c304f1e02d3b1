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
     * @param flag false at every call; nothing here depends on it
     */
    public static void showOverlay(Context context, boolean show, boolean flag) {
        OverlayView.setOverlayVisible(context, show);
        HUDView.overlayActive = show;
    }
}
