/*
 * Holds three dimension resource ids as compile-time int literals.
 */
package res.ids;

public abstract class DimenIds {
    public static final int firstResId = 2132082692;
    public static final int secondResId = 2132082705;
    public static final int thirdResId = 2132082710;
}
