package res.ids;

/**
 * Compile-time constant, so it is inlined into callers; recompile them after any change.
 */
public abstract class AnimIds {
    public static final int resId = 2130772000;
}
