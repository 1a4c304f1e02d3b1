package timer;

import android.os.Handler;
import android.os.Looper;

import com.zallaren.surevideo.fragmentview.MainActivity;

/**
 * Navigation inactivity timer: a page opened from an overlay button is left for the playlist
 * again when no one used it for the navigation timeout.
 */
public class ScreenTimeoutHelper {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final Runnable returnToPlayer = new Runnable() {
        @Override
        public void run() {
            MainActivity.getMainHandler().removeMessages(6);
            MainActivity.getMainHandler().sendEmptyMessage(6);
        }
    };

    public static void start(int seconds) {
        handler.removeCallbacks(returnToPlayer);
        if (seconds > 0) {
            handler.postDelayed(returnToPlayer, seconds * 1000L);
        }
    }

    public static void cancel() {
        handler.removeCallbacks(returnToPlayer);
    }
}
