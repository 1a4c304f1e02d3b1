/*
 * Bundles three ways to run work. A serial executor wraps the intake executor passed in, and a
 * dispatcher is built on top of that serial executor. The main executor posts each Runnable to a
 * Handler bound to the main Looper, while postToMain hands this object and the task to
 * TaskExecutorDefaults.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.network.SerialTaskExecutorImpl;

import dispatch.TaskDispatcher;
import dispatch.TaskDispatchers;

public class DefaultTaskExecutors implements TaskExecutors {
    private final TaskDispatcher scheduler;
    private final SerialTaskExecutorImpl serialExecutor;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            mainHandler.post(command);
        }
    };

    /**
     * serialExecutor must be assigned first, because the dispatcher is built from it; swapping the
     * two lines would pass a null field.
     */
    public DefaultTaskExecutors(Executor intake) {
        this.serialExecutor = new SerialTaskExecutorImpl(intake);
        this.scheduler = TaskDispatchers.fromExecutor(serialExecutor);
    }

    @Override
    public TaskDispatcher getScheduler() {
        return scheduler;
    }

    @Override
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void postToMain(Runnable task) {
        TaskExecutorDefaults.postToMain(this, task);
    }

    @Override
    public SerialTaskExecutorImpl getSerialExecutor() {
        return serialExecutor;
    }
}
