package app.compat.notification;

import android.os.Looper;

public abstract class ForegroundCompat {

    /**
     * Called before the service posts its foreground notification: a thread without a Looper gets
     * one, so that code run for the notification may create Handlers on it. The main thread keeps
     * its own.
     */
    public static void prepare() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
