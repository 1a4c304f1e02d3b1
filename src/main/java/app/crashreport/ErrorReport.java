/*
 * Builds HTML crash and ANR reports for an Android app, either from a process error state reported
 * by the system or from a Throwable caught in this process. Both builders share one row layout:
 * package and install details, time, device fields, then the error message, a condition label,
 * process ids and a line-break-converted stack trace. The process-error report also adds a
 * location row. That row comes from a remote lookup whose text is cached in a static field and
 * reused only while it contains "Country". Small helpers close streams and write text to a file,
 * logging failures instead of throwing them.
 */
package app.crashreport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.logging.LogBook;
import app.settings.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public abstract class ErrorReport {
	/**
	 * Last trimmed text from the location lookup; shared by all callers and replaced on each fetch
	 * until a response containing "Country" is stored.
	 */
	private static String cachedLocation;
	
	/**
	 * Key and value are concatenated into the cell markup as they are, so a null value shows as
	 * the text null.
	 */
	private static void appendRow(StringBuffer buffer, String key, String value ){
		buffer.append("<tr style='border: 1px solid grey;'><td style='font-weight: bold; border: 1px solid lightgrey;'>"+key+"</td><td style='border: 1px solid lightgrey;'>"+value+"</td></tr>");
	}
	
	/**
	 * Any failure, for example when the process name is not an installed package name, is logged
	 * and the five rows are omitted, so report building continues.
	 */
	private static void appendPackageInfo(StringBuffer buffer, String packageName, Context context) {
		try{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			if (pi != null) {
				appendRow(buffer, "Application Name", pm.getApplicationLabel(pi.applicationInfo).toString());
				appendRow(buffer, "Version Name", pi.versionName);
				appendRow(buffer, "Version Code", String.valueOf(pi.versionCode));
				appendRow(buffer, "Installed On", new Date(pi.firstInstallTime).toString());
				appendRow(buffer, "Last Updated", new Date(pi.lastUpdateTime).toString());
			}	
		}catch (Exception e) {
			Logger2.logError(e);
		}		
	}
	
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
			Logger2.logError(e);
		}
	}
	
	public static String buildProcessErrorReport(ActivityManager.ProcessErrorStateInfo errorInfo, Context context) {
		// Default title suffix, kept for any condition not matched below.
		String isCrashOrANR = " crash report";
		switch (errorInfo.condition) {
		case ActivityManager.ProcessErrorStateInfo.CRASHED:
			isCrashOrANR = " crash report";
			break;
		case ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING:
			isCrashOrANR = " ANR report";
			break;
		// This case has no break and falls into default, which only breaks, so a condition of 0
		// ends with " error report".
		case 0:
			isCrashOrANR = " error report";

		default:
			break;
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><head><title>" + errorInfo.processName+ isCrashOrANR + "</title></head>");
		buffer.append("<body><table style='border-collapse: collapse;'>");
		appendRow(buffer, "Application Package", errorInfo.processName);
		appendPackageInfo(buffer, errorInfo.processName, context);
		appendRow(buffer, "Time of crash", new Date().toString());
		buffer.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
		appendRow(buffer, "Device Model", Build.MODEL);
		appendRow(buffer, "Device Brand", Build.BRAND);
		appendRow(buffer, "Device Manufacturer", Build.MANUFACTURER);
		appendRow(buffer, "Android Version", String.valueOf(Build.VERSION.SDK_INT));
		// This row makes a blocking network call through fetchLocation, which can wait up to the
		// connect and read timeouts set in fetchUrl.
		appendRow(buffer, "Location", fetchLocation());
		buffer.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
		appendRow(buffer, "Exception", errorInfo.shortMsg); 
		String errordetails=errorInfo.longMsg;
		if(errordetails==null){
			errordetails="NULL";
		}else{
			// The pairs are replaced before the single characters so each line ending gives one
			// break: "a\r\nb" becomes "a<br />b", whereas replacing "\n" first would leave "\r" to
			// become a second break.
			errordetails=errordetails.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
		}
		appendRow(buffer, "Error Details", errordetails);
		String appCondition="";
		// Maps the same condition to a readable label; any other value is shown as its number,
		// e.g. 7 shows "7".
		switch (errorInfo.condition) {
		case ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING:
			appCondition="Not Responding";
			break;
		case ActivityManager.ProcessErrorStateInfo.CRASHED:
			appCondition="Crashed";
			break;
		case 0:
			appCondition="No Error";
			break;
		default:
			appCondition=String.valueOf(errorInfo.condition);
			break;
		}
		appendRow(buffer, "Application Condition",appCondition );
		appendRow(buffer, "Process ID", String.valueOf(errorInfo.pid));
		appendRow(buffer, "TAG", errorInfo.tag);
		appendRow(buffer, "UID", String.valueOf(errorInfo.uid));
		String stackTrace=errorInfo.stackTrace;
		if(stackTrace==null){
			stackTrace="No STACKTRACE";
		}else{
			stackTrace=stackTrace.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
		}
		appendRow(buffer, "StackTrace", stackTrace);
		buffer.append("</table></body></html>");
		return buffer.toString();
	}
	
	public static String buildThrowableReport(Throwable e, Context context) {
		String isCrashOrANR=" Crash report";
		// An ANR is recognized only by the simple class name "ANRError"; every other Throwable
		// type is treated as a crash.
		String errorType = e.getClass().getSimpleName();
		if (errorType.equals("ANRError"))
			isCrashOrANR=" ANR report";
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html><head><title>" + context.getPackageName() + isCrashOrANR + "</title></head>");
		buffer.append("<body><table style='border-collapse: collapse;'>");

		appendRow(buffer, "Application Package", context.getPackageName());
		appendPackageInfo(buffer, context.getPackageName(), context);
		appendRow(buffer, "Time of crash", new Date().toString());
		buffer.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
		appendRow(buffer, "Device Model", Build.MODEL);
		appendRow(buffer, "Device Brand", Build.BRAND);
		appendRow(buffer, "Device Manufacturer", Build.MANUFACTURER);
		appendRow(buffer, "Android Version", String.valueOf(Build.VERSION.SDK_INT));
		buffer.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr>");
		appendRow(buffer, "Exception", e.getMessage());
		String errordetails=e.getLocalizedMessage();
		if(errordetails==null){
			errordetails="NULL";
		}else{
			errordetails=errordetails.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
		}
		appendRow(buffer, "Error Details",errordetails);
		String appCondition="";
		// The condition is derived from the title suffix chosen above, so the two stay consistent.
		if(isCrashOrANR.equals(" Crash report")){
			appCondition="Crashed";
		}else{
			appCondition="Not Responding";
		}
		appendRow(buffer, "Application Condition",appCondition );
		appendRow(buffer, "Process ID", String.valueOf(android.os.Process.myPid()));
		// A Throwable has no tag, so the row is kept with an empty value to match the
		// process-error layout.
		appendRow(buffer, "TAG", "");
		appendRow(buffer, "UID", String.valueOf(android.os.Process.myUid()));
		String stackTrace= Logger2.getStackTraceString(e);
		if(stackTrace==null){
			stackTrace="No STACKTRACE";
		}else{
			stackTrace=stackTrace.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
		}
		appendRow(buffer, "StackTrace",stackTrace );
		buffer.append("</table></body></html>");
		return buffer.toString();
	}
	
	public static String fetchLocation() {
		// reuse the cached lookup once it holds a country entry
		if (!app.settings.AppHelper.isBlankString(cachedLocation) && cachedLocation.contains("Country")) {
			return cachedLocation;
		}
		// The trimmed body is cached even when it is empty, such as after a failed request; an
		// empty value fails the check above, so the next call fetches again.
		return cachedLocation = fetchUrl("https://api.hostip.info/get_html.php").trim();
	}
	
	/**
	 * Returns the body only for HTTP 200, with each line followed by "\n"; any other status or any
	 * exception yields "". The read timeout is 10 s and the connect timeout 15 s.
	 */
	public static String fetchUrl(String url) {
		BufferedReader reader = null;
		try {
			StringBuffer buffer = new StringBuffer();
			try {
				LogBook.log("MailPerformGet", 0, 0);
		        URL u = new URL(url);
		        HttpURLConnection c = (HttpURLConnection) u.openConnection();
		        c.setReadTimeout(10000);
		        c.setConnectTimeout(15000);
		        c.setRequestMethod("GET");
		        c.setDoInput(true);
		        c.connect();
		        int status;
		        status = c.getResponseCode();

		        // Only status 200 is handled; every other code leaves the switch and reaches the
		        // empty-string return.
		        switch (status) {
		            case 200:
		            	reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(c.getInputStream())));
		            	String line = null;
		            	while ((line = reader.readLine()) != null) {
		            		buffer.append(line).append("\n");
		            	}
		            	return buffer.toString();
		        }
		    } catch (Exception e) {
		    	Logger2.logError(e);
		    }
			return "";
		} finally {
			// Runs after either return, so the reader is closed on success; it is still null when
			// no 200 body was opened.
			closeQuietly(reader);
		}
	}
	
	public static void writeToFile(File file, String contentToWrite) {
		BufferedWriter writer = null;
		try {
			// FileWriter replaces any existing file content rather than appending.
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(contentToWrite);
			writer.close();
		} catch (Exception e) {
			Logger2.logError(e);
		} finally {
			// Closes the writer when write threw before the explicit close above.
			closeQuietly(writer);
		}
	}
}
