/*
 * Adapts a nineoldandroids Animator to the RevealAnimator interface while holding it only weakly.
 * Every setter and start first fetches the animator from the weak reference and does nothing once
 * it has been collected, so calls on such a wrapper are silently ignored.
 */
package app.compat.reveal;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;

final class CompatRevealAnimator extends RevealAnimator {

	/**
	 * Weak, so this wrapper alone does not keep the animator reachable; each method reads it
	 * afresh through get().
	 */
	WeakReference<Animator> animatorRef;

	CompatRevealAnimator(Animator animator, RevealHost host) {
		super(host);
		this.animatorRef = new WeakReference<>(animator);
	}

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
		// A null listener attaches nothing; a given listener is added beside any already on the
		// animator, not in place of them.
		if(listener == null) {
			return;
		}
		// Each callback drops its Animator argument, since RevealAnimatorListener methods take
		// none.
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat();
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
