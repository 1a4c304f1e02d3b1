/*
 * One fixed ID; changing it means recompiling each class reading it.
 */
package app.ids;

/**
 * Resource IDs.
 */
public abstract class DimenIds {
  public static final int dimenPadding = 2131427347;
}
