/*
 * Holds two drawable resource ids as compile-time int literals.
 */
package ui.ids;

public abstract class DrawableIds {
    public static final int iconId = 2131165955;
    public static final int bannerId = 2131165956;
}
