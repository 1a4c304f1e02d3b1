/*
 * Holds one literal int constant; readers compile its value in directly.
 */
package app.ids;

/**
 * Resource IDs.
 */
public abstract class BoolIds {
  public static final int boolFlag = 2131034117;
}
