package com.zallaren.surevideo.overlay;

/**
 * Portrait variant of the overlay preview.
 * See {@link OverlayPreviewLandscapeActivity} for the shared implementation.
 */
public class OverlayPreviewPortraitActivity extends OverlayPreviewLandscapeActivity {
}
