/*
 * Common base for reveal animators. Subclasses forward duration, interpolator, listener and start
 * to one concrete animator, and each keeps its RevealHost only weakly, so the wrapper alone does
 * not keep the host reachable.
 */
package app.compat.reveal;

import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public abstract class RevealAnimator {

	WeakReference<RevealHost> host;

	public RevealAnimator(RevealHost host) {
		this.host = new WeakReference<>(host);
	}

	public abstract void setDuration(final int duration);

	public abstract void setInterpolator(final Interpolator interpolator);

	public abstract void setListener(final RevealAnimatorListener listener);

	public abstract void start();

	public interface RevealAnimatorListener {

		void onAnimationCancel();

		void onAnimationEnd();

		void onAnimationRepeat();

		void onAnimationStart();
	}
}
