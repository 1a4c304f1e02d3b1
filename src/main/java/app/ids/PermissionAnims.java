package app.ids;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name.
 */
public abstract class PermissionAnims {
    public static final int shake = R.anim.shake;
}
