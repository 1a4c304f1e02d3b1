/*
 * Wraps creation of an AdaptiveIconDrawable behind one static call, passing the background
 * drawable first and the foreground second, the order the constructor takes.
 */
package app.compat.notification;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

public abstract class AdaptiveIcons {

    public static AdaptiveIconDrawable createAdaptiveIcon(Drawable backgroundDrawable, Drawable foregroundDrawable) {
        return new AdaptiveIconDrawable(backgroundDrawable, foregroundDrawable);
    }
}
