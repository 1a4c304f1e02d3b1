package com.zallaren.surevideo.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.overlay.drag.OverlayImageDetails;

/** Where a drop in the overlay editor lands: the generator button's position, or the dragged overlay item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class OverlayPreviewLandscapeActivityTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void buttonDropMovesTheButtonOnceThenDropsMoveTheItem() {
        OverlayImageDetails item = new OverlayImageDetails("seek", "/sdcard/a.png", 5, 6, 40, 40, 10, "", 1);
        assertTrue(item.save());

        // A long press on the generator button in portrait: the next drop moves the portrait button only.
        OverlayPreviewLandscapeActivity.portraitMode = true;
        OverlayPreviewLandscapeActivity.landscapeX = 50;
        OverlayPreviewLandscapeActivity.landscapeY = 45;
        OverlayPreviewLandscapeActivity.positionEditing = true;
        OverlayPreviewLandscapeActivity.overlayItem = new OverlayImageDetails(item.id);
        OverlayPreviewLandscapeActivity.setOverlayPosition(120, 80);

        assertEquals(120, OverlayPreviewLandscapeActivity.portraitX);
        assertEquals(80, OverlayPreviewLandscapeActivity.portraitY);
        assertEquals(50, OverlayPreviewLandscapeActivity.landscapeX);
        assertEquals(45, OverlayPreviewLandscapeActivity.landscapeY);
        assertFalse(OverlayPreviewLandscapeActivity.positionEditing);
        assertEquals(5, new OverlayImageDetails(item.id).xPos);

        // The next drop moves the overlay item and stores it.
        OverlayPreviewLandscapeActivity.setOverlayPosition(200, 150);
        OverlayImageDetails stored = new OverlayImageDetails(item.id);
        assertEquals(200, stored.xPos);
        assertEquals(150, stored.yPos);
        assertEquals(120, OverlayPreviewLandscapeActivity.portraitX);
    }
}
