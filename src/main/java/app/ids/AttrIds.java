/*
 * Holds one fixed int constant, which javac copies into each reader.
 */
package app.ids;

/**
 * Resource IDs.
 */
public abstract class AttrIds {
  public static final int themeAttr = 2130772005;
}
