/*
 * Holds three resource ids as compile-time int literals.
 */
package ui.ids;

public abstract class LayoutIds {
    public static final int layoutId = 2130968620;
    public static final int itemId = 2130969046;
    public static final int rowId = 2130969231;
}
