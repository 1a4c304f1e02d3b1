package res.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class DrawableIds {
    public static final int defaultSignal = R.drawable.default_signal;
    public static final int openSignal1 = R.drawable.open_signal1;
    public static final int openSignal2 = R.drawable.open_signal2;
    public static final int openSignal3 = R.drawable.open_signal3;
    public static final int openSignal4 = R.drawable.open_signal4;
    public static final int securedSignal1 = R.drawable.secured_signal1;
    public static final int securedSignal2 = R.drawable.secured_signal2;
    public static final int securedSignal3 = R.drawable.secured_signal3;
    public static final int securedSignal4 = R.drawable.secured_signal4;
    public static final int visibilityOff = R.drawable.visibility_off;
    public static final int visibilityOn = R.drawable.visibility_on;
}
