package com.zallaren.locksafemode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 comes on the first screen-on after a reboot: the device password is cleared so the
 * device opens, and MainActivity is started to set the saved PIN again ("pinset" is false).
 */
public class RebootUnlockHandler extends Handler {

    private final UnlockActivity activity;
    private final Context context;

    public RebootUnlockHandler(UnlockActivity activity, Context context) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            activity.resetDevicePassword("");
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            activity.finish();
        }
    }
}
