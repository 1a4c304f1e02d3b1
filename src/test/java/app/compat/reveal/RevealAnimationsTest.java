package app.compat.reveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The circular reveal that opens the media preview's controls (MediaPreviewFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RevealAnimationsTest {

    /** A parent that keeps what it is told, as the reveal layouts do. */
    static class RecordingHost extends FrameLayout implements RevealHost {
        final List<RevealState> states = new ArrayList<>();

        RecordingHost(Context context) {
            super(context);
        }

        @Override
        public void addRevealState(RevealState revealState) {
            states.add(revealState);
        }
    }

    @Test
    public void revealsAChildOfAHostAndReportsItsRunToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingHost host = new RecordingHost(activity);
        View controls = new View(activity);
        host.addView(controls, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(host);

        RevealAnimator animator = RevealAnimations.createReveal(controls, 100, 50, 0f, 112f);
        // A garbage collection before the reveal is set up and started leaves it whole.
        WeakReference<Object> collected = new WeakReference<>(new Object());
        for (int i = 0; i < 50 && collected.get() != null; i++) {
            System.gc();
        }
        final List<String> events = new ArrayList<>();
        animator.setListener(new RevealAnimator.RevealAnimatorListener() {
            public void onAnimationCancel() { events.add("cancel"); }
            public void onAnimationEnd() { events.add("end"); }
            public void onAnimationRepeat() { events.add("repeat"); }
            public void onAnimationStart() { events.add("start"); }
        });
        animator.setDuration(300);
        animator.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, host.states.size());
        RevealHost.RevealState state = host.states.get(0);
        assertEquals(100, state.centerX);
        assertEquals(50, state.centerY);
        assertEquals(112f, state.endRadius, 0f);
        assertSame(controls, state.getView());
        assertEquals("start", events.get(0));
        assertTrue(events.contains("end"));
    }

    @Test
    public void refusesAViewWhoseParentIsNoRevealHostAndRecordsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout plain = new FrameLayout(activity);
        View controls = new View(activity);
        plain.addView(controls);

        try {
            RevealAnimations.createReveal(controls, 0, 0, 0f, 10f);
            fail("a reveal outside a reveal layout must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("RevealFrameLayout"));
        }
    }
}
