package com.zallaren.surevideo.quicksettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoScreen;

import java.time.Duration;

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

    /** A rotation on the launch step keeps the launch step, and Back from it leaves one playlist screen. */
    @Test
    public void aRotationKeepsTheLaunchStep() {
        ActivityController<QuickSettingsHomeActivity> controller =
                Robolectric.buildActivity(QuickSettingsHomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuDoneQuickSettings));
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentFrame) instanceof LaunchScreenFragment);
        controller.get().getSupportFragmentManager().popBackStackImmediate();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragmentFrame)).getChildCount());
    }

    /** A tap is a touch down and up on the item, through the activity's window, as a device delivers it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTappedExternalUrlGoesIntoThePlaylist() {
        QuickSettingsHomeActivity activity = tapAnExternalUrl();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerViewPlayList)).getAdapter().getItemCount());
    }

    /** Preview opens the media preview, which reveals its controls (in its controller layout) once they are laid out. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void previewRevealsItsControls() {
        QuickSettingsHomeActivity activity = tapAnExternalUrl();

        activity.findViewById(R.id.btPreviewMedia).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentFrame) instanceof MediaPreviewFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaplayer_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaControllerLayout).findViewById(R.id.ibt_media_ff).getVisibility());
    }

    /** Adds an external URL and taps it, with a finger on the part of the item the list shows. */
    private static QuickSettingsHomeActivity tapAnExternalUrl() {
        QuickSettingsHomeActivity activity = Robolectric.buildActivity(QuickSettingsHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etURL)).setText("http://example.com/a.mp4");
        activity.findViewById(R.id.btAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        ((RecyclerView) activity.findViewById(R.id.recyclerViewExternalMedia)).getChildAt(0).getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.centerX(), shown.centerY(), 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }
}
