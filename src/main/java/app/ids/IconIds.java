package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class IconIds {
    public static final int sureVideoToolbarIcon = R.drawable.sure_video_toolbar_icon;
    public static final int ic_surevideo = R.drawable.ic_surevideo;
}
