package host;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * The host's part between tests (surefire's listener): a test that starts the app leaves its crash
 * handler installed for the whole JVM, and that handler restarts the app by ending the process. On a
 * device each start has its own process; here the JVM's own handler is put back after each test.
 */
public class DeviceCleanup extends RunListener {
    private Thread.UncaughtExceptionHandler hostHandler;

    @Override
    public void testRunStarted(Description description) {
        hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Override
    public void testRunFinished(Result result) {
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }
}
