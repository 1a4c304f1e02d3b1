/*
 * Static logging helpers format level-tagged messages with the thread id and caller location and
 * hand them to AsyncFileLogger. A direct file writer appends to a size-capped log file. configure
 * sets the levels, buffer size, size cap, file path and package name, and flushes pending text
 * when buffering is turned off or a level changes. It initialises AsyncFileLogger only when an app
 * context exists and storage permission is granted. getDeviceInfo builds a header once and caches
 * it, and writeLog puts that header at the top of each new file.
 */
package app.settings;

import android.os.Build;
import android.content.pm.ApplicationInfo;

import app.permission.BuildFlags;
import app.permission.PermissionStatusUpdater;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Logs messages of different levels (info, warning, error) with per-level
 * enabling/disabling. Messages are passed on to AsyncFileLogger.
 */
public abstract class Logger2 {

	/**
	 * Gates the Info-level helpers; logWarning also writes when only traceEnabled is set.
	 */
	public static boolean debugEnabled = true;
	private static boolean traceEnabled = false;
	/**
	 * In bytes; configure sets it from a KB value, so 512 gives 524288.
	 */
	private static int maxLogSize = 8 * 1024 * 1024;
	/**
	 * A positive value pre-sizes pendingLog; changing it from positive to zero or less in
	 * configure flushes pending text first.
	 */
	private static int bufferSize = 0;
	/**
	 * Besides naming the file, the path may carry "Name(Version)", which getDeviceInfo parses.
	 */
	private static String logFilePath = "App.log";
	private static String packageName = "UnKnown";
	public static boolean auxLoggingEnabled;
	public static boolean fileLoggingAllowed = true;
	public static String logContext;
	/** Crashes and ANRs are reported (ExceptionHandlerApplication, AnrWatchdog). */
	public static boolean reportEnabled;
	/** Handled errors are reported along with crashes. */
	public static boolean errorsEnabled;
	/** Folder the log files and log archives go to; empty for the default logs folder. */
	public static String logDirectory;

	/**
	 * StringBuffer synchronizes appends from different threads; writeLog empties it when a write
	 * fails.
	 */
	private static final StringBuffer pendingLog = new StringBuffer();

	/**
	 * Appends the message to the log file. A new file starts with the device
	 * info. On a write failure the pending messages are discarded.
	 */
	public static boolean writeLog(String msg) {
		File f = new File(logFilePath);

		// Check max file size.
		if (f.exists() && f.length() > maxLogSize) {
			f.delete();
		}

		// A missing file, whether new or just deleted, gets the device info line first and has its
		// parent directories created.
		if (!f.exists()) {
			msg = getDeviceInfo() + "\n" + msg;
			File parent = f.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
		}

		// The banner goes only on the first call in the process; the flag is set before writing,
		// so a failed first write still uses it up.
		if (!loggingStarted) {
			loggingStarted = true;
			msg = "****************Logging Started**********\n" + msg;
		}

		BufferedWriter writer = null;
		try {
			// The buffer is sized to the whole message so one flush writes it, and append mode
			// keeps earlier content.
			writer = new BufferedWriter(new FileWriter(f, true),
					msg.length());
			writer.append(msg);

			writer.flush();

			return true;
		} catch (Exception e) {
			pendingLog.delete(0, pendingLog.length());
		} finally {
			AppHelper.closeQuietly(writer);
		}
		return false;
	}

	
	/**
	 * Index 3 of the current thread's stack trace is taken as this method's caller; a null
	 * throwable still logs a plain warning with that location.
	 */
	public final static void logWarningException(Throwable e) {
		try {
			String logMsg = "";
			if (e != null) {
				logMsg = "UEM_EXCEPTION_TAG " + Thread.currentThread().getId()
						+ "    #" + e.getClass().getCanonicalName() + " in "
						+ Thread.currentThread().getStackTrace()[3].getClassName() + "::"
						+ Thread.currentThread().getStackTrace()[3].getMethodName() + "::::: "
						+ "Message: " + e.getMessage();

			} else {
				logMsg = "UEM_EXCEPTION_TAG " + Thread.currentThread().getId()
						+ "    #" + "Warning" + "  in "
						+ Thread.currentThread().getStackTrace()[3].getClassName() + "::"
						+ Thread.currentThread().getStackTrace()[3].getMethodName();
			}

			AsyncFileLogger.log("Warn", logMsg, null);
		} catch (Exception ex) {
			// If building the message fails, for example on a stack shorter than four frames, the
			// throwable's frames are logged at Error instead.
			AsyncFileLogger.log("Error", "Error in Logger expectedException "
					+ getStackTraceString(e), ex);
		}

	}

	/**
	 * Writes buffered text straight to the file and clears the buffer even when writeLog returned
	 * false.
	 */
	public static void flushPending() {
		if (pendingLog.length() > 0) {
			writeLog(pendingLog.toString());
			pendingLog.delete(0, pendingLog.length());
		}
	}
	
	/**
	 * Returns the Sdk Version of the Device.
	 * 
	 * @return String Sdk Version of the Device
	 */
	public static final String getSdkVersion() {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		return "" + sdkVersion;
	}


	private static boolean deviceInfoCached = false;
	private static String deviceInfo = "Unknown";

	private static boolean loggingStarted = false;

	/**
	 * The flag is set before building, so a re-entrant call gets the "Unknown" placeholder; on
	 * failure the flag is reset so a later call tries again.
	 */
	public static final String getDeviceInfo() {
		if (deviceInfoCached)
			return deviceInfo;
		try {
			deviceInfoCached = true;
			String pName = "Unknown";
			String pVersion = "Unknown";
			// Example: "/logs/Notes(2.1).log" gives version "2.1" and name "Notes", cut between
			// the last slash and the opening bracket.
			if (logFilePath.contains("(") && logFilePath.contains(")")) {
				pVersion = logFilePath.substring(logFilePath.indexOf("(") + 1,
						logFilePath.indexOf(")"));
				pName = logFilePath.substring(logFilePath.lastIndexOf("/") + 1,
						logFilePath.indexOf("("));
			}
			// Falls back to the installed package's versionName when the path carries no version.
			if (pVersion.equalsIgnoreCase("Unknown")) {
				if (ImportExportSettings.settingsStore != null
						&& ImportExportSettings.settingsStore.getAppContext() != null) {
					try {
						pVersion = ImportExportSettings.settingsStore
								.getAppContext()
								.getPackageManager()
								.getPackageInfo(
										ImportExportSettings.settingsStore
												.getAppContext()
												.getPackageName(), 0).versionName;
					} catch (Throwable t) {
						pVersion = "Unknown";
					}
				}
			}

			if (pName.equalsIgnoreCase("Unknown")) {
				if (ImportExportSettings.settingsStore != null
						&& ImportExportSettings.settingsStore.getAppContext() != null) {
					try {
						ApplicationInfo appInfo = ImportExportSettings.settingsStore
								.getAppContext().getApplicationInfo();
						int stringId = ImportExportSettings.settingsStore
								.getAppContext().getApplicationInfo().labelRes;
						// A labelRes of 0 means the label is not a resource, so the non-localized
						// label is used.
						pName = stringId == 0 ? appInfo.nonLocalizedLabel
								.toString()
								: ImportExportSettings.settingsStore
										.getAppContext().getString(stringId);
					} catch (Throwable t) {
						pName = "Unknown";
					}
				}
			}
			deviceInfo = "Device Model : " + Build.MODEL + ", Android OS : "
					+ getSdkVersion() + ", Product Name : " + pName
					+ ", Product Version : " + pVersion + ", Package Name : "
					+ packageName;
		} catch (Exception e) {
			deviceInfoCached = false;
			deviceInfo = "Unknown";
		}
		return deviceInfo;

	}

	/*
	 * Returns the Stack Trace of the Throwable Object passed as Parameter
	 * 
	 * @param e Throwable Object
	 * 
	 * @return String The Stack Trace
	 */
	public static String getStackTraceString(Throwable e) {
		// Each frame goes on its own line after a leading newline, so the text can follow a
		// message directly; null input logs a warning and returns null.
		StringBuilder sb = null;
		if (e != null) {
			sb = new StringBuilder();
			try {
				StackTraceElement[] element = e.getStackTrace();
				for (StackTraceElement stackTraceElement : element) {
					sb.append("\n");
					sb.append(stackTraceElement.toString());
				}
			} catch (Exception ex) {
				logError(ex);
			}
			return sb.toString();
		} else {
			logWarning("Throwable Object is null in getStackTrace");
			return null;
		}
	}

	/**
	 * Besides setting the flag, this starts RetryThread once when the build flag allows it.
	 */
	public static void setDebugEnabled(boolean enabled){
		debugEnabled = enabled;
		RetryThread.ensureStarted();
	}

	public final static void logEntering() {
		if (!debugEnabled) {
			return;
		}
		AsyncFileLogger.log(
				"Info",
				"Entering " + Thread.currentThread().getStackTrace()[3].getClassName() + "::"
						+ Thread.currentThread().getStackTrace()[3].getMethodName(), null);
	}

	/**
	 * Errors are written whatever debugEnabled says, and they include the full stack trace.
	 */
	public static void logError(Throwable e) {

		try {
			String logMsg;
			if (e != null) {
					logMsg = Thread.currentThread().getId() + "    #"
							+ e.getClass().getCanonicalName() + " in "
							+ Thread.currentThread().getStackTrace()[3].getClassName()
							+ "::" + Thread.currentThread().getStackTrace()[3].getMethodName()
							+ "::::: " + "Message: " + e.getMessage()
							+ getStackTraceString(e);
			} else {
				logMsg = Thread.currentThread().getId() + "    #"
						+ "Exception" + "  in "
						+ Thread.currentThread().getStackTrace()[3].getClassName() + "::"
						+ Thread.currentThread().getStackTrace()[3].getMethodName()
						+ "::::: "
						+ "Message: "
						+ "Throwable object was null no stack trace available";
			}

			AsyncFileLogger.log("Error", logMsg, null);
		} catch (Exception ex) {
			AsyncFileLogger.log("Error", "Error in Logger logError "
					+ getStackTraceString(e), ex);
		}
	}

	public final static void logExiting() {
		if (!debugEnabled) {
			return;
		}
		AsyncFileLogger.log(
				"Info",
				"Exiting " + Thread.currentThread().getStackTrace()[3].getClassName() + "::"
						+ Thread.currentThread().getStackTrace()[3].getMethodName(), null);
	}

	public final static void logInfo(String msg) {
		if (!debugEnabled) {
			return;
		}
		try {
				String logMsg;
				logMsg = Thread.currentThread().getId() + "    #"
						+ Thread.currentThread().getStackTrace()[3].getClassName() + "::"
						+ Thread.currentThread().getStackTrace()[3].getMethodName() + " - \"" + msg
						+ "\"";

			AsyncFileLogger.log("Info", logMsg, null);
		} catch (Exception ex) {
			AsyncFileLogger.log("Info", "Error in Logger logInfo: " + msg, ex);
		}
	}

	public final static void logWarning(String msg) {
		if (!debugEnabled && !traceEnabled) {
			return;
		}
		String logMsg = "WARNING! " + Thread.currentThread().getId() + "    #"
				+ Thread.currentThread().getStackTrace()[3].getClassName() + "::"
				+ Thread.currentThread().getStackTrace()[3].getMethodName() + " - \"" + msg + "\"";
		AsyncFileLogger.log("Warn", logMsg, null);
	}

	public static void configure(boolean debugLogging, boolean traceLogging,
						  int buffLen, int maxLogSizeInKB, String logFilePath, String packageName) {
		// Pending text is flushed under the old settings before buffering is turned off or a level
		// changes, so the new settings neither hold nor filter it.
		if (Logger2.bufferSize > 0 && buffLen <= 0) {
			flushPending();
		}
		if (Logger2.debugEnabled != debugLogging
				|| Logger2.traceEnabled != traceLogging) {
			flushPending();
		}
		Logger2.debugEnabled = debugLogging;
		Logger2.traceEnabled = traceLogging;
		Logger2.bufferSize = buffLen;
		Logger2.maxLogSize = maxLogSizeInKB * 1024;
		Logger2.logFilePath = logFilePath;
		Logger2.packageName = packageName;
		
		if (buffLen > 0) {
			pendingLog.ensureCapacity(buffLen);
		}
		// Without a context or storage permission the new settings are kept, but AsyncFileLogger
		// is not initialised.
		if (ExceptionHandlerApplication.getAppContext() == null || !PermissionUtils.hasStoragePermission(ExceptionHandlerApplication.getAppContext())) 
			return;
		AsyncFileLogger.init(Logger2.debugEnabled, false);
	}
	
	public static class RetryThread extends Thread
	{
		private static RetryThread instance;
		private boolean retrying;
		private long startTime;
		private RetryThread(){
			setName("LoggerRetryThread");
		}

		/**
		 * Being synchronized, with a static instance that is never cleared, this creates at most
		 * one thread per process; later calls do nothing.
		 */
		public synchronized static  void ensureStarted(){
			if (instance == null && BuildFlags.loggerRetryEnabled){
				instance = new RetryThread();
				instance.retrying = true;
				instance.start();
			}
		}

		@Override
		public void run() {
			super.run();
			// Recording startTime when the thread begins bounds the loop to about one minute.
			instance.startTime = System.currentTimeMillis();
			do {
				try {
					try {
						sleep(5000);
					} catch (InterruptedException e1) {
						//Nothing to do.
					}
					// While AsyncFileLogger has no file yet, the expected file under the public
					// documents path is checked instead.
					File f = AsyncFileLogger.logFile;
					if (f == null){
						f = new File(PermissionStatusUpdater.getPublicDocumentsPath(), AppHelper.getLogFileName(ExceptionHandlerApplication.getAppContext()));
					}
					// The loop ends once the file exists or a minute has passed; an exception
					// leaves retrying unchanged, so polling goes on.
					retrying = !f.exists();
					// Reapplies the current flag; ensureStarted does nothing here because instance
					// is already set.
					setDebugEnabled(debugEnabled);
				}catch(Exception e){
					//Nothing to do.
				}
			}while(retrying && (System.currentTimeMillis() - startTime) < 1*60*1000);


		}
	}


	/** Location "Class::method" of the frame depth levels up, counted as the methods above count it. */
	private static String caller(int depth) {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		return trace[depth].getClassName() + "::" + trace[depth].getMethodName();
	}

	// The names below are the ones other callers use for the same levels. Each names the frame of
	// its own caller: depth 5 from the private helpers (caller, helper, public method, caller).

	private static void error(Throwable e) {
		try {
			AsyncFileLogger.log("Error", Thread.currentThread().getId() + "    #"
					+ (e != null ? e.getClass().getCanonicalName() : "Exception") + " in " + caller(5)
					+ "::::: " + "Message: " + (e != null ? e.getMessage() + getStackTraceString(e)
					: "Throwable object was null no stack trace available"), null);
		} catch (Exception ex) {
			AsyncFileLogger.log("Error", "Error in Logger logException " + getStackTraceString(e), ex);
		}
	}

	/**
	 * With a prefix the line is just the prefix plus location, such as "Entering Foo::bar";
	 * without one it is thread id, location and the quoted message.
	 */
	private static void info(String prefix, String msg) {
		if (!debugEnabled) {
			return;
		}
		try {
			AsyncFileLogger.log("Info", prefix != null ? prefix + caller(5)
					: Thread.currentThread().getId() + "    #" + caller(5) + " - \"" + msg + "\"", null);
		} catch (Exception ex) {
			AsyncFileLogger.log("Info", "Error in Logger logMessage: " + msg, ex);
		}
	}

	/**
	 * Both error aliases go through the same helper, so the stack depth is the same and caller(5)
	 * lands on their caller.
	 */
	public static void logException(Throwable e) {
		error(e);
	}

	public static void log(Throwable e) {
		error(e);
	}

	public static void log(String msg) {
		info(null, msg);
	}

	public static void logMessage(String msg) {
		info(null, msg);
	}

	public static void logEnter() {
		info("Entering ", null);
	}

	public static void logMethodEntry() {
		info("Entering ", null);
	}

	public static void logExit() {
		info("Exiting ", null);
	}
}
