package com.zallaren.locksafemode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 comes once the saved PIN is the device password again: the screen watch service
 * starts and the PIN screen closes.
 */
public class PinSetupHandler extends Handler {

    private final MainActivity activity;
    private final Context context;

    public PinSetupHandler(MainActivity activity, Context context) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Intent intent = new Intent(context, ScreenOnOffService.class);
            intent.setAction("com.zallaren.locksafemode.ScreenOnOffService");
            context.startService(intent);
            activity.finish();
        }
    }
}
