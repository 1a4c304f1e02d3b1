package res.ids;

import com.zallaren.surevideo.R;

/**
 * Compile-time constant, so it is inlined into callers; recompile them after any change.
 */
public abstract class AnimIds {
    public static final int resId = 2130772000;

    // Names the callers read, each backed by its resource.
    public static final int scanRotation = R.anim.scan_rotation;
}
