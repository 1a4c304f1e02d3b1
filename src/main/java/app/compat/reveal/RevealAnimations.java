/*
 * Builds a circular reveal for a view and returns it behind the RevealAnimator interface.
 * createReveal requires the view's parent to be a RevealHost and records the center, radii and a
 * weak view reference there. With useNativeReveal set it returns the framework circular reveal in
 * a wrapper; otherwise it returns a nineoldandroids ObjectAnimator on the host's revealRadius
 * property, with a RevealAnimatorState listener.
 */
package app.compat.reveal;

import android.view.View;
import android.view.ViewAnimationUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;

public abstract class RevealAnimations {

	/**
	 * Empty bodies for all four callbacks, so subclasses override only the ones they need.
	 */
	static abstract class RevealListenerAdapter implements Animator.AnimatorListener {
		public void onAnimationStart(Animator animation) {}
		public void onAnimationEnd(Animator animation) {}
		public void onAnimationCancel(Animator animation) {}
		public void onAnimationRepeat(Animator animation) {}
	}

	private static final boolean useNativeReveal = true;

	private static Animator.AnimatorListener createListener(RevealHost host) {
		RevealHost.RevealAnimatorState revealAnimatorState = new RevealHost.RevealAnimatorState(host);
		return revealAnimatorState;
	}

	public static RevealAnimator createReveal(View view,
		int centerX, int centerY, float startRadius, float endRadius) {
		RevealHost revealHost;

		// A parent that is null or not a RevealHost fails here, before any state is recorded on a
		// host.
		if(!(view.getParent() instanceof RevealHost)) {
			throw new IllegalArgumentException(
				"View must be inside RevealFrameLayout or RevealLinearLayout.");
		}
		revealHost = (RevealHost) view.getParent();
		revealHost.addRevealState(new RevealHost.RevealState(centerX,
			centerY,
			startRadius,
			endRadius,
			new WeakReference<>(view)));
		if(useNativeReveal) {
			return new FrameworkRevealAnimator(ViewAnimationUtils.createCircularReveal(view,
				centerX,
				centerY,
				startRadius,
				endRadius), revealHost);
		}
		ObjectAnimator revealAnimator;
		revealAnimator = ObjectAnimator.ofFloat(revealHost, RevealHost.revealRadiusProperty, startRadius, endRadius);
		revealAnimator.addListener(createListener(revealHost));
		return new CompatRevealAnimator(revealAnimator, revealHost);
	}
}
