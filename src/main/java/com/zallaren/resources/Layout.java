package com.zallaren.resources;

import com.zallaren.surevideo.R;

/**
 * Resource ids that callers read by name: the lock-safe-mode screens' layouts.
 */
public abstract class Layout {
    public static final int main_lsm = R.layout.main_lsm;
    public static final int lockscreen = R.layout.lockscreen;
}
