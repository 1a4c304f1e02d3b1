package app.ids;

/**
 * Resource IDs.
 */
public abstract class StringIds {
  /**
   * Compile-time constant, so callers hold a copied value and must be rebuilt when it changes.
   */
  public static final int stringLabel = 2131689497;
}
