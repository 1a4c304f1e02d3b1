package app.ids;

/**
 * Resource IDs.
 */
public abstract class ColorIds {
  /**
   * Compile-time constants, so callers hold copied values and must be rebuilt when one changes.
   */
  public static final int colorAccent = 2131099801;

  public static final int colorDivider = 2131099913;

  public static final int colorPrimary = 2131099797;

  public static final int colorText = 2131099928;
}
