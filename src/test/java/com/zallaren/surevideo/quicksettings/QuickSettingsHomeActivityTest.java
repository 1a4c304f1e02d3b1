package com.zallaren.surevideo.quicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The quick setup: the playlist screen, Done to the launch step, Launch to the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class QuickSettingsHomeActivityTest {

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void doneThenLaunchStartsThePlayer() {
        ActivityController<QuickSettingsHomeActivity> controller =
                Robolectric.buildActivity(QuickSettingsHomeActivity.class).setup();
        QuickSettingsHomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame) instanceof PlaylistDetailFragment);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuDoneQuickSettings));
        shadowOf(Looper.getMainLooper()).idle();
        LaunchScreenFragment launch = (LaunchScreenFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LaunchScreenFragment.class.getName());
        assertNotNull(launch);

        launch.getView().findViewById(R.id.btLaunch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SureVideoScreen.class.getName(), started.getComponent().getClassName());
    }
}
