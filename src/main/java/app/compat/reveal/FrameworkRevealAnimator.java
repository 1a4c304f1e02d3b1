package app.compat.reveal;

import android.animation.Animator;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * Drives a framework Animator. It is held weakly, so the caller must keep a strong reference or it
 * may be collected.
 */
final class FrameworkRevealAnimator extends RevealAnimator {

	WeakReference<Animator> animatorRef;

	FrameworkRevealAnimator(Animator animator, RevealHost host) {
		super(host);
		this.animatorRef = new WeakReference<>(animator);
	}

	/**
	 * Every setter and start() does nothing once the animator has been collected.
	 */
	@Override
	public void setDuration(final int duration) {
		Animator animator;
		animator = animatorRef.get();
		if(animator != null) {
			animator.setDuration(duration);
		}
	}

	@Override
	public void setInterpolator(final Interpolator interpolator) {
		Animator animator;
		animator = animatorRef.get();
		if(animator != null) {
			animator.setInterpolator(interpolator);
		}
	}

	@Override
	public void setListener(final RevealAnimatorListener listener) {
		Animator animator;
		animator = animatorRef.get();
		if(animator == null) {
			return;
		}
		// A null listener attaches nothing.
		if(listener == null) {
			return;
		}
		// Adapts the framework callbacks to the listener, one to one, ignoring the animation
		// argument.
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
		Animator animator;
		animator = animatorRef.get();
		if(animator != null) {
			animator.start();
		}
	}
}
