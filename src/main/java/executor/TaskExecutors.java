/*
 * Exposes a dispatcher, a main executor and a serial executor, plus posting tasks to main.
 */
package executor;

import java.util.concurrent.Executor;

import dispatch.TaskDispatcher;

public interface TaskExecutors {
    TaskDispatcher getScheduler();

    Executor getMainExecutor();

    void postToMain(Runnable task);

    SerialTaskExecutor getSerialExecutor();
}
