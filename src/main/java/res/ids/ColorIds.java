package res.ids;

import com.zallaren.surevideo.R;

/**
 * Compile-time constants, so they are inlined into callers; recompile them after any change.
 */
public abstract class ColorIds {
    public static final int firstResId = 2131099711;
    public static final int secondResId = 2131099712;

    // Names the callers read, each backed by its resource.
    public static final int disabledButton = R.color.disabledButton;
    public static final int enabledButton = R.color.enabledButton;
}
