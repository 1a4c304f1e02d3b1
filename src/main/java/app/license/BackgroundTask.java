/*
 * Runs one Callback's work off the main thread. onStart runs on the caller's thread and
 * doInBackground runs on a single-thread executor. A separate waiting thread then posts onResult
 * to the main looper with the result, or with null after logging an exception.
 */
package app.license;

import android.os.Handler;
import android.os.Looper;

import app.settings.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BackgroundTask {
    private final ExecutorService executor;
    private final Handler mainHandler;

    {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void execute(Callback callback) {
        callback.onStart();
        // Blocking on the future here would block the caller, so a throwaway thread waits for it
        // instead.
        final Future future = executor.submit(() -> callback.doInBackground());
        new Thread(() -> awaitAndDeliver(future, callback)).start();
    }

    private void awaitAndDeliver(Future future, Callback callback) {
        try {
            final Object result = future.get();
            mainHandler.post(() -> deliver(callback, result));
        } catch (Exception e) {
            Logger2.logError(e);
            mainHandler.post(() -> deliver(callback, null));
        } finally {
            // Shutting down after the first task means a second execute on the same instance has
            // its submit rejected, so each instance serves one call.
            executor.shutdown();
        }
    }

    private static void deliver(Callback callback, Object result) {
        callback.onResult(result);
    }

    public interface Callback<T> {
        void onStart();
        T doInBackground();
        void onResult(T result);
    }
}
