/*
 * Writes log messages from any thread to a rolling file and to logcat through Logback, by putting
 * entries on a shared queue that one background thread drains. Once that thread is running, log
 * posts each entry to a HandlerThread's Handler, which puts it on the queue. Before then, log
 * calls init and queues the entry directly. init stores the enable and raw flags and the file
 * path, builds the Logback setup through createLogger, and starts the single instance thread. Its
 * run loop polls the queue, rebuilds the logger when it is null or the file is gone, and writes
 * each entry at its level. Unless raw logging is on, it first passes the message through
 * CryptoBase.encryptAes.
 */
package app.settings;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Only the object held in instance drains the queue; run keeps looping while this is still that
 * object, so it is the one thread that writes through logger.
 */
public class AsyncFileLogger extends Thread {

    private static Logger logger;
    /**
     * enabled gates both log and the drain loop, and rawLogging decides whether messages pass
     * through CryptoBase.encryptAes. run sets threadRunning so that log knows whether to post to
     * the handler or to initialize first.
     */
    private static boolean enabled = true, rawLogging, threadRunning;
    private static android.os.Handler handler;
    /**
     * Unbounded queue of LogEntry objects; queueLog adds them, on the handler thread or on a
     * caller of log, and only run removes them.
     */
    private static final LinkedBlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Set by init from AppHelper.getLogFileName; createLogger writes to this path when it is not
     * null, and run rebuilds the logger once the file no longer exists.
     */
    public static File logFile = null;

    /**
     * Created when the class loads but started only by init, which starts it only when it is not
     * alive.
     */
    private static AsyncFileLogger instance = new AsyncFileLogger();

    /**
     * Creates the log file only when it does not exist yet and has a parent directory, by creating
     * a sibling with a "_temp" suffix and renaming it onto the target. Returns true only when that
     * rename succeeded and deletes the temp file when it did not. Returns false for an existing
     * file or after logging any exception.
     */
    public static boolean createTempFileAndRename(final File currentLogFile) {
        boolean retVal = false;
        try {
            if (!currentLogFile.exists()) {
                if (currentLogFile.getParentFile() != null) {
                    final File temp = new File(currentLogFile.getParentFile().getAbsolutePath(), currentLogFile.getName() + "_temp");
                    temp.createNewFile();
                    retVal = temp.renameTo(currentLogFile);
                    if (!retVal) {
                        temp.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ExampleApps", "Error in createTempFileAndRename log", e);
        }
        return retVal;
    }

    /**
     * Constant names are the exact, case-sensitive strings that toLevel accepts from callers of
     * log.
     */
    private enum LogLevelName {
        Info, Warn, Debug, Error
    }

    /**
     * Maps a level string through LogLevelName.valueOf: "Warn" gives WARN, while "warn" or null
     * makes valueOf throw, so the entry is recorded at ERROR and the failure goes to logcat.
     */
    private static Level toLevel(final String levelStr) {
        Level retVal;
        try {
            LogLevelName levelName = LogLevelName.valueOf(levelStr);
            switch (levelName) {
                case Error:
                    retVal = Level.ERROR;
                    break;
                case Debug:
                    retVal = Level.DEBUG;
                    break;
                case Warn:
                    retVal = Level.WARN;
                    break;
                case Info:
                default:
                    retVal = Level.INFO;
            }
        } catch (Exception e) {
            retVal = Level.ERROR;
            Log.e("ExampleApps", "Error in get Level", e);
        }
        return retVal;
    }

    /**
     * Returns null when there is no app context, no storage permission or any exception, which
     * lets callers retry later; otherwise it rebuilds the Logback setup and returns a logger for
     * the given class.
     */
    private static Logger createLogger(final Class loggerClass) {
        try {
            final Context context = ExceptionHandlerApplication.getAppContext();

            if (context == null || !PermissionUtils.hasStoragePermission(context)) {
                return null;
            }

            final File currentLogFile;

            final String logCurrent;
            // Prefers the path init stored, falling back to the name AppHelper gives for the
            // context.
            if (logFile != null) {
                logCurrent = logFile.getAbsolutePath();
                currentLogFile = logFile;
            } else {
                logCurrent = AppHelper.getLogFileName(context);
                currentLogFile = new File(logCurrent);
            }
            // Makes sure the file exists before the appender opens it; the boolean result is
            // ignored.
            createTempFileAndRename(currentLogFile);

            final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
            // Stopping the shared context resets it and detaches the appenders added earlier, so a
            // rebuild from run does not double the output.
            lc.stop();

            final PatternLayoutEncoder ple1 = new PatternLayoutEncoder();
            ple1.setContext(lc);
            // File lines carry a date with weekday and zone, the level padded to five characters,
            // then the message.
            ple1.setPattern("%d{E MMM dd HH:mm:ss.SSS z yyyy} %-5p %msg%n");
            ple1.start();

            final RollingFileAppender<ILoggingEvent> rfAppender = new RollingFileAppender<ILoggingEvent>();
            rfAppender.setContext(lc);
            rfAppender.setFile(logCurrent);
            rfAppender.setEncoder(ple1);

            final SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
            triggeringPolicy.setContext(lc);
            // A rollover happens once the active file passes 8 MB; with the window 1 to 8, at most
            // eight archives named by the AppHelper pattern are kept.
            FileSize fileSize = FileSize.valueOf("8mb");
            triggeringPolicy.setMaxFileSize(fileSize);
            triggeringPolicy.start();

            FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
            rollingPolicy.setContext(lc);
            rollingPolicy.setParent(rfAppender);
            rollingPolicy.setFileNamePattern(AppHelper.getLogArchiveName(context));
            rollingPolicy.setMinIndex(1);
            rollingPolicy.setMaxIndex(8);
            rfAppender.setRollingPolicy(rollingPolicy);

            rfAppender.setTriggeringPolicy(triggeringPolicy);

            rfAppender.start();
            rollingPolicy.start();

            // Both appenders go on the root logger, so every logger in this context, not just the
            // one returned, writes to the file and to logcat.
            final org.slf4j.Logger rootLogger = LoggerFactory.getLogger(ch.qos.logback.classic.Logger.ROOT_LOGGER_NAME);
            final ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) rootLogger;
            logbackLogger.addAppender(rfAppender);

            final PatternLayoutEncoder ple2 = new PatternLayoutEncoder();
            ple2.setContext(lc);
            // Logcat lines show only the thread name and the message.
            ple2.setPattern("[%thread] %msg%n");
            ple2.start();

            final LogcatAppender appender = new LogcatAppender();
            appender.setContext(lc);
            appender.setEncoder(ple2);
            appender.start();
            logbackLogger.addAppender(appender);

            return LoggerFactory.getLogger(loggerClass);
        } catch (Exception e) {
            Log.e("ExampleApps", "Error in getLogger(): ", e);
            return null;
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one HandlerThread; its looper then
     * runs the posted queueLog calls one at a time, in posting order.
     */
    public static synchronized void ensureHandler() {
        if (handler == null) {
            final android.os.HandlerThread logHandlerThread = new HandlerThread("LoggerHandlerThread");
            logHandlerThread.start();
            final android.os.Looper handlerLooper = logHandlerThread.getLooper();
            handler = new android.os.Handler(handlerLooper);
        }
    }

    /**
     * The level string is converted here, when the entry is created; put only waits if the queue
     * reaches Integer.MAX_VALUE entries.
     */
    private static void queueLog(final String level, final String message, final Throwable throwable) {
        try {
            queue.put(new LogEntry(toLevel(level), message, throwable));
        } catch (InterruptedException e) {
            Log.e("ExampleApps", "Error in queueLogs HandlerThread", e);
        }
    }

    /**
     * Drops the entry when logging is disabled.
     */
    public static void log(final String level, final String message, final Throwable throwable) {
        if (!enabled) {
            return;
        }
        try {
            // Once the drain thread runs, the caller only posts a Runnable, so queueing happens on
            // the handler thread.
            if (threadRunning) {
                if (handler == null) {
                    ensureHandler();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        queueLog(level, message, throwable);
                    }
                });
            } else {
                // Until run has set threadRunning, each call runs init(true, false), which
                // re-enables logging and turns raw mode off, then queues on the caller's thread.
                // Without a context or storage permission, the entry is dropped.
                final Context context = ExceptionHandlerApplication.getAppContext();
                if (context != null && PermissionUtils.hasStoragePermission(context)) {
                    AsyncFileLogger.init(true, false);
                    queueLog(level, message, throwable);
                }
            }
        } catch (Exception e) {
            Log.e("ExampleApps", "Error in queueing log", e);
        }
    }

    /**
     * Sets the flags and logFile before createLogger so the logger writes to that path. It creates
     * the handler before starting the thread so log can post as soon as threadRunning turns true.
     * Any exception is logged and ends setup early.
     */
    public static void init(final boolean enable, final boolean raw) {
        try {
            final Context context = ExceptionHandlerApplication.getAppContext();
            enabled = enable;
            rawLogging = raw;
            logFile = new File(AppHelper.getLogFileName(context));
            logger = createLogger(AsyncFileLogger.class);
            ensureHandler();
            if (instance != null && !instance.isAlive()) {
                instance.start();
            }
        } catch (Exception e) {
            Log.e("ExampleApps", "Cannot initialize logger", e);
        }
    }

    /**
     * Sleeps 1 ms each pass and polls; when the queue is empty or logging is disabled it sleeps
     * another 100 ms, and an entry polled while disabled is discarded.
     */
    @Override
    public void run() {
        try {
            threadRunning = true;
            while (this == instance) {
                try {
                    sleep(1L);
                    final LogEntry logEntry = (LogEntry) queue.poll();
                    if (logEntry != null && enabled) {
                        // The logger is null when setup failed, for example without storage
                        // permission; it is retried for each entry, and the entry is dropped while
                        // it stays null.
                        if (logger == null) {
                            logger = createLogger(AsyncFileLogger.class);
                        }
                        if (logger != null) {
                            // If the log file was removed, the setup is rebuilt, which recreates
                            // the file through createTempFileAndRename.
                            if (!logFile.exists()) {
                                logger = createLogger(AsyncFileLogger.class);
                            }
                            if (logger != null) {
                                // Level is an enum, so identity comparison picks the branch.
                                if (logEntry.level == Level.INFO) {

                                    if (!rawLogging) {
                                        // In this mode INFO still passes the throwable, while the
                                        // ERROR, WARN and DEBUG branches below log only the
                                        // processed message.
                                        final String logMessage = CryptoBase.encryptAes(logEntry.message);
                                        logger.info(logMessage, logEntry.throwable);
                                    } else {
                                        logger.info(logEntry.message, logEntry.throwable);
                                    }
                                } else if (logEntry.level == Level.ERROR) {
                                    if (!rawLogging) {
                                        final String logMessage = CryptoBase.encryptAes(logEntry.message);
                                        logger.error(logMessage);
                                    } else {
                                        logger.error(logEntry.message, logEntry.throwable);
                                    }
                                } else if (logEntry.level == Level.WARN) {
                                    if (!rawLogging) {
                                        final String logMessage = CryptoBase.encryptAes(logEntry.message);
                                        logger.warn(logMessage);
                                    } else {
                                        logger.warn(logEntry.message, logEntry.throwable);
                                    }
                                } else if (logEntry.level == Level.DEBUG) {
                                    if (!rawLogging) {
                                        final String logMessage = CryptoBase.encryptAes(logEntry.message);
                                        logger.debug(logMessage);
                                    } else {
                                        logger.debug(logEntry.message, logEntry.throwable);
                                    }
                                }
                            }
                        }
                    } else {
                        sleep(100L);
                    }
                } catch (Throwable throwable) {
                    Log.e("ExampleApps", "Error While Logging", throwable);
                    sleep(100L);
                }
            }
        } catch (Exception e) {
            Log.e("ExampleApps", "Error in log Thread", e);
        }
        // Cleared on exit so that later log calls go back through init.
        threadRunning = false;
    }
}
