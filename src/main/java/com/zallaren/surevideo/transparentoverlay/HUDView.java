package com.zallaren.surevideo.transparentoverlay;

/**
 * State of the transparent heads-up overlay shown over the player. The YouTube player clears the
 * flag when it resumes its video.
 */
public class HUDView {
    /** True while the heads-up overlay is showing over the player. */
    public static boolean overlayActive = false;
}
