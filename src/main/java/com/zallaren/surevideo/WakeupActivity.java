/*
 * Turns the screen on and shows over the lock screen. A static WeakHandler drives the flow:
 * onStart posts message 0 after 200 ms, which wakes the device through the service and then opens
 * home settings, launches SureVideoScreen, or finishes when play-once playback is done. After a
 * launch, message 1 is posted 1000 ms later to release the wake lock and finish. The handler is
 * shared by all instances, and onCreate points it at the current activity. isAwake is set when
 * message 0 is handled.
 */
package com.zallaren.surevideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.zallaren.common.ui.MainSearchActivity;
import com.zallaren.surevideo.service.SureVideoService;

import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.mediaview.VideoPlayerFragment2;
import app.settings.AppHelper;
import app.settings.Logger2;
import app.settings.MessageHandler;
import app.settings.WeakHandler;

public class WakeupActivity
        extends Activity
        implements MessageHandler {

    public static boolean isAwake = false;
    private static final WeakHandler handler = new WeakHandler();


    /**
     * False only when the mode is play-once and its status is "finished". Any other mode returns
     * true, as does play-once with any other status.
     */
    private boolean hasPendingPlayback() {
        return (SureVideoSettings.getInstance().getScreensaverMode()
                == LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code
                && !SureVideoSettings.getInstance().getPlayMediaOnlyOnce().equals("finished"))
                || SureVideoSettings.getInstance().getScreensaverMode()
                != LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code;
    }

    public void finish() {
        // Every path that finishes the activity releases the service's wake lock here.
        AppHelper.unregisterActivity(this);
        if (SureVideoService.instance != null) {
            SureVideoService.instance.releaseWakeLock();
        }

        super.finish();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                    WakeupActivity.isAwake = true;
                    if (SureVideoService.instance != null) {
                        SureVideoService.instance.wakeUpDevice();
                    }
                    if (SureVideoSettings.getInstance().isGoToHomeOnScreensaverDismiss()) {
                        PlaybackHelper.openHomeSettings(this);
                        finish();
                    } else if (hasPendingPlayback()) {
                        if (MainSearchActivity.instance != null) {
                            MainSearchActivity.instance.closeActivity();
                        }
                        // Reset to -1 before SureVideoScreen is started.
                        VideoPlayerFragment2.currentIndex = -1;
                        // The player starts in a new task and stays out of the recents list.
                        startActivity(
                                new Intent(
                                        this,
                                        SureVideoScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                        // Any pending message 1 is replaced, so the finish always comes 1000 ms
                        // after the latest launch.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000L);
                    } else {
                        Logger2.logInfo("ScreenSaver Play Once Completed");
                        finish();
                    }
                    break;
                case 1:
                    if (SureVideoService.instance != null) {
                        SureVideoService.instance.releaseWakeLock();
                    }
                    finish();
                    break;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.registerActivity(this);
        handler.setListener(this);
        // Keeps the screen on, turns it on, dismisses the keyguard and shows the window while
        // locked.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppHelper.applyInsetsToContent(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing before posting leaves only one pending message 0 when onStart runs repeatedly.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 200L);
    }
}
