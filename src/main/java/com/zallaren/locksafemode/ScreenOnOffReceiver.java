package com.zallaren.locksafemode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScreenOnOffService for SCREEN_ON and SCREEN_OFF. It hands the state to the
 * service as "screen_state" (true while the screen is off); on screen-on the service opens
 * UnlockActivity.
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        Intent serviceIntent = new Intent(context, ScreenOnOffService.class);
        serviceIntent.putExtra("screen_state", screenOff);
        context.startService(serviceIntent);
    }
}
