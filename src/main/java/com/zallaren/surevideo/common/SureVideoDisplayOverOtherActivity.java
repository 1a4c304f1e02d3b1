/*
 * A prompt screen for the display-over-other-apps permission, supplying its icon and title to the
 * base prompt activity. When the action starts, it sets several static flags elsewhere in the app.
 * It then reschedules a message on the main handler and, on Android 10 and above without overlay
 * permission, opens TransparentActivity. It registers with AppHelper between onCreate and
 * onDestroy.
 */
package com.zallaren.surevideo.common;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zallaren.common.ui.UsageAccessTranspActivity;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.TransparentActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.PermissionUtils;

import watchdog.AppWatchDog;

public class SureVideoDisplayOverOtherActivity extends UsageAccessTranspActivity {
    @Override
    protected int getIconResource() {
        return R.drawable.displayoverapp;
    }
    @Override
    protected String getTitleText() {
        try {
            // If the string lookup throws, the generic error string is shown instead.
            return getString(R.string.enable_display_overapp_msg);
        } catch (Throwable e) {
            return getString(R.string.error);
        }
    }
    @Override
    protected void onActionStarted() {
        try {
            // These static flags are set before the handler and permission steps, so they stay set
            // even if those steps fail.
            MainActivity.activated = true;
            ExceptionHandlerApplication.crashHandlingEnabled=true;
            AppWatchDog.disabled = true;

            MainActivity.overlayPermissionRequested = true;

            try {
                // drop pending messages 141 and 142, then post 142 again after 10 seconds
                if (MainActivity.getMainHandler() != null) {
                    // Removing before sending ensures only one delayed 142 is pending, however
                    // often the action is started.
                    MainActivity.getMainHandler().removeMessages(142);
                    MainActivity.getMainHandler().removeMessages(141);
                    MainActivity.getMainHandler().sendEmptyMessageDelayed(142, 10000);
                }

                // The check runs only from Android 10 on; earlier versions skip the extra screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!PermissionUtils.canDrawOverlays(this)) {
                                Intent intent = new Intent(this, TransparentActivity.class);
                                startActivity(intent);
                    }
                }
            } catch (Exception e) {
                Logger2.logError(e);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppHelper.unregisterActivity(this);
        super.onDestroy();
    }
}
