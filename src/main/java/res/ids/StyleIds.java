package res.ids;

import com.zallaren.surevideo.R;

/**
 * Compile-time constant, so it is inlined into callers; recompile them after any change.
 */
public abstract class StyleIds {
    public static final int resId = 2131951632;

    // Names the callers read, each backed by its resource.
    public static final int appTheme = R.style.appTheme;
}
