package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.animation.RenderNodeAnimator;
import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's render thread for a view's framework animator (a circular reveal): once its duration has passed on
 * the display's frames it finishes, once, as on a device. Under the sandbox's native graphics the window's surface is
 * never valid, so no frame reaches the render thread: a started animator waited in its view's render node, never
 * ended while its screen showed, and was ended only as the window was destroyed (with its pending animators). Use
 * with {@code @Config(shadows = DeviceRenderNodeAnimator.class)} under native graphics.
 */
@Implements(value = RenderNodeAnimator.class, minSdk = 30, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class DeviceRenderNodeAnimator extends ShadowNativeRenderNodeAnimator {
    private static final int STATE_FINISHED = 3;
    @RealObject private RenderNodeAnimator animator;
    private long started = -1;

    private final Choreographer.FrameCallback frame = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (started < 0) started = frameTimeNanos;
            if (!animator.isRunning()) return;
            if (TimeUnit.NANOSECONDS.toMillis(frameTimeNanos - started) >= animator.getDuration()) onFinished();
            else Choreographer.getInstance().postFrameCallback(this);
        }
    };

    @Implementation
    protected void moveToRunningState() {
        reflector(Animator.class, animator).moveToRunningState();
        Choreographer.getInstance().postFrameCallback(frame);
    }

    /** An animator the render thread finished is not finished again as its window goes. */
    @Implementation
    protected void onFinished() {
        if (reflector(Animator.class, animator).getState() != STATE_FINISHED) reflector(Animator.class, animator).onFinished();
    }

    @ForType(RenderNodeAnimator.class)
    interface Animator {
        @Direct
        void moveToRunningState();

        @Direct
        void onFinished();

        @Accessor("mState")
        int getState();
    }
}
