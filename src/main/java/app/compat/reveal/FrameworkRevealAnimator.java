/*
 * Adapts a framework android.animation.Animator, such as the circular reveal built by
 * RevealAnimations, to the RevealAnimator interface by forwarding each call straight to it. The
 * field is final, so no call checks for a missing animator as the compat variant does.
 */
package app.compat.reveal;

import android.animation.Animator;
import android.view.animation.Interpolator;

/**
 * Drives a framework Animator. It is held strongly: until it starts, this wrapper is the only
 * reference to it.
 */
final class FrameworkRevealAnimator extends RevealAnimator {

	final Animator animator;

	FrameworkRevealAnimator(Animator animator, RevealHost host) {
		super(host);
		this.animator = animator;
	}

	@Override
	public void setDuration(final int duration) {
		// The int duration is widened to the long that Animator.setDuration takes.
		animator.setDuration(duration);
	}

	@Override
	public void setInterpolator(final Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	@Override
	public void setListener(final RevealAnimatorListener listener) {
		// A null listener attaches nothing.
		if(listener == null) {
			return;
		}
		// Each call adds another adapter, so calling setListener twice delivers every event to
		// both listeners.
		animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }
        });
	}

	@Override
	public void start() {
		animator.start();
	}
}
