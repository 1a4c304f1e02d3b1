/*
 * Cross-fades a TransitionTarget from whatever drawable it shows to a new one, using a two-layer
 * TransitionDrawable started with a fixed duration.
 */
package app.transition;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements ImageTransition {
    private final boolean crossFadeEnabled;
    private final int duration;

    public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Object current, TransitionTarget adapter) {
        // A current value that is not a Drawable throws ClassCastException here.
        return applyTransition((Drawable) current, adapter);
    }


    public boolean applyTransition(Drawable current, TransitionTarget target) {
        Drawable currentDrawable = target.getCurrentDrawable();

        // When the target has no drawable, a transparent ColorDrawable(0) becomes the first layer
        // so the fade starts from empty. The method then always returns true.
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{currentDrawable == null ? new ColorDrawable(0) : currentDrawable, current});
        transitionDrawable.setCrossFadeEnabled(crossFadeEnabled);
        transitionDrawable.startTransition(duration);
        target.setDrawable(transitionDrawable);
        return true;
    }
}
