package com.zallaren.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.ids.ResourceIds;
import app.media.SureVideoSettings;

/** The scheduled reboot's alarm, as ScheduledRebootSettings sets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class ScheduledRebootReceiverTest {

    @Test
    public void theRebootNoticeShowsWithoutHoldingTheMainThreadForItsTenSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings.getInstance().setScheduledRebootEnabled(true);
        long start = System.nanoTime();
        app.sendBroadcast(new Intent(app, ScheduledRebootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        long heldMillis = (System.nanoTime() - start) / 1000000;
        SureVideoSettings.getInstance().setScheduledRebootEnabled(false);

        assertTrue("main thread held " + heldMillis + " ms", heldMillis < 5000);
        assertEquals(app.getString(ResourceIds.scheduledRebootMessage), ShadowToast.getTextOfLatestToast());
    }
}
