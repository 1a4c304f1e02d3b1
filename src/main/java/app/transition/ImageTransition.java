/*
 * Applies a new image to a target that can report its current drawable and take a replacement.
 */
package app.transition;

import android.graphics.drawable.Drawable;

public interface ImageTransition {

    boolean transition(Object current, TransitionTarget target);

    public interface TransitionTarget {

        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);
    }
}
