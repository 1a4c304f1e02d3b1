package com.zallaren.surevideo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.XmlHelper;

import app.media.SureVideoSettings;
import app.settings.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/** Commands another app (the MDM) sends to the player through the COMMUNICATOR broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class SureVideoCommunicatorTest {

    private Application app;
    private SureVideoSettings settings;

    @Before
    public void setUp() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        app = RuntimeEnvironment.getApplication();
        settings = SureVideoSettings.getInstance();
        settings.setEnableAnalytics(true);
        settings.setEnableAnalyticsScheduleExp(true);
    }

    /** The command with the admin password (the default one: it stands on a device without a licence). */
    private Intent send(String command, String password) {
        app.sendBroadcast(new Intent("com.zallaren.surevideo.COMMUNICATOR")
                .putExtra("command", command)
                .putExtra("password", password)
                .putExtra("uuid", "u-1")
                .putExtra("reply-to", "test.REPLY"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("test.REPLY".equals(sent.getAction())) reply = sent;
        }
        return reply;
    }

    @Test
    public void disableAnalyticsCommandTurnsAnalyticsOffAndReplies() {
        Intent reply = send("disable_analytics", "0000");

        assertFalse(settings.isEnableAnalytics());
        assertFalse(settings.isEnableAnalyticsScheduleExp());
        assertNotNull(reply);
        assertEquals("u-1", reply.getStringExtra("uuid"));
        assertEquals(0, reply.getIntExtra("result", -1));
    }

    /** apply_settings hands the file to the settings import (on its own thread) and replies with the result. */
    @Test
    public void applySettingsImportsTheFileAndReplies() throws InterruptedException {
        settings.setImageTimeout(25);
        String xml = XmlHelper.exportCurrentSettings(app, "SureVideoSettings.xml.");
        settings.setImageTimeout(5);

        app.sendBroadcast(new Intent("com.zallaren.surevideo.COMMUNICATOR")
                .putExtra("command", "apply_settings")
                .putExtra("password", "0000")
                .putExtra("setting_xml", xml)
                .putExtra("uuid", "u-2")
                .putExtra("reply-to", "test.REPLY"));
        Intent reply = null;
        for (int i = 0; i < 200 && reply == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("test.REPLY".equals(sent.getAction())) reply = sent;
            }
            if (reply == null) Thread.sleep(50);
        }

        assertNotNull(reply);
        assertEquals("u-2", reply.getStringExtra("uuid"));
        assertEquals(0, reply.getIntExtra("result", -1));
        assertEquals(25, settings.getImageTimeout());
    }

    /** force_modify_system is applied and answered as done. */
    @Test
    public void forceModifySystemIsAppliedAndRepliesSuccess() {
        Intent reply = send("force_modify_system", "0000");

        assertTrue(settings.isForceModifySystem());
        assertNotNull(reply);
        assertEquals(0, reply.getIntExtra("result", -1));
    }

    /** Commands for the player go to the main screen's handler: open_admin_settings always, exit only while this app is home. */
    @Test
    public void playerCommandsReachTheMainScreen() {
        MainActivity.getMainHandler().setListener(mainScreen);

        send("open_admin_settings", "0000");
        assertTrue(handled.contains(134));

        send("exit_surevideo", "0000");
        assertFalse(handled.contains(62));
    }

    private final List<Integer> handled = new ArrayList<>();
    // The main handler holds its listener weakly: the test keeps it.
    private final MessageHandler mainScreen = (Message msg) -> handled.add(msg.what);

    /** Anyone may ask for the licence state, without a password; a device without a licence reports "0". */
    @Test
    public void activationStatusOfAnUnlicensedDeviceIsNotActivated() {
        Intent reply = send("license_activation_status", null);
        assertNotNull(reply);
        assertEquals("u-1", reply.getStringExtra("uuid"));
        assertEquals("0", reply.getStringExtra("xml"));
    }

    /** A wrong password does nothing and gets no reply; an unknown command is answered as refused. */
    @Test
    public void wrongPasswordIsIgnoredAndUnknownCommandRefused() {
        assertNull(send("disable_analytics", "1234"));
        assertTrue(settings.isEnableAnalytics());

        Intent reply = send("no_such_command", "0000");
        assertNotNull(reply);
        assertEquals(1, reply.getIntExtra("result", -1));
        assertEquals("Incorrect password", reply.getStringExtra("err_msg"));
        assertTrue(settings.isEnableAnalytics());
    }
}
