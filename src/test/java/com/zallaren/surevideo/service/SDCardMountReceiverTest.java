package com.zallaren.surevideo.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.zallaren.surevideo.fragmentview.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/** The media-mounted receiver: a newly mounted card makes the player refresh its playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class SDCardMountReceiverTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private final List<Integer> handled = new ArrayList<>();
    // The main handler holds its listener weakly: the test keeps it.
    private final MessageHandler player = (Message msg) -> handled.add(msg.what);

    @Test
    public void mountedCardRefreshesThePlaylistOnce() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.getMainHandler().setListener(player);

        // A second mount before the player gets to it still leaves one refresh. (The system's intent
        // carries the volume's file: uri; the test's receiver filter, read from the manifest, holds no data.)
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, java.util.Collections.frequency(handled, 89));
    }
}
