package res.ids;

/**
 * Compile-time constants, so they are inlined into callers; recompile them after any change.
 */
public abstract class ColorIds {
    public static final int firstResId = 2131099711;
    public static final int secondResId = 2131099712;
}
