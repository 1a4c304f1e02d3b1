package app.ids;

import com.zallaren.surevideo.R;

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

  // Names the callers read, each backed by its resource.
  public static final int headerBackground = R.color.headerBackground;
  public static final int titleTextColor = R.color.titleTextColor;
}
