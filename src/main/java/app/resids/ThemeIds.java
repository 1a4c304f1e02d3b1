/*
 * Holds a single theme resource id as a compile-time int literal.
 */
package app.resids;

public abstract class ThemeIds {
    public static final int themeId = 2131820544;
}
