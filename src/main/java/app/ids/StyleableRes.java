package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class StyleableRes {
    public static final int[] SurePreference = R.styleable.SurePreference;
    public static final int SurePreference_icon = R.styleable.SurePreference_icon;
}
