/*
 * Appends timestamped, tab-separated diagnostic lines to rolling text files named
 * NixLogBook<n>.txt, adding this process's download and upload byte counts when uid is positive.
 * log is the only entry point: it opens a writer on first use, picks the file name through
 * nextLogFileName, writes through writeLine, and drops the writer once the file passes 1 MB so the
 * next call starts or reuses another file. Every failure is swallowed, so logging never throws to
 * callers.
 */
package app.logging;

import android.net.TrafficStats;
import android.os.Environment;

import app.settings.AppHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Date;

public abstract class LogBook {

    /**
     * File and writer are static and shared by all callers; both are null until the first log call
     * and are reset together at rollover.
     */
    private static File logFile;
    private static BufferedWriter writer;
    private static boolean enabled;

    /**
     * Traffic counters are appended only when this is above zero; left at zero, lines carry no
     * traffic fields.
     */
    public static int uid;

    private static String currentTraffic() {
        if (uid > 0) {
            // Any failure reading the counters yields null, and writeLine then writes the line
            // without traffic fields.
            try {
                return trafficSummary();
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static String trafficSummary() {
        return "Download:\t" + TrafficStats.getUidRxBytes(uid) + "\tUpload:\t" + TrafficStats.getUidTxBytes(uid);
    }

    private static String nextLogFileName() {
        File[] files = Environment.getExternalStorageDirectory().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.startsWith("NixLogBook");
            }
        });
        // With no matching file, numbering starts at NixLogBook0.txt.
        if (files == null || files.length < 1)
            return "NixLogBook0.txt";

        // Clean up old logs
        if (files.length > 8) {
            for (File file : files) {
                long age = new Date().getTime() - file.lastModified();
                // Seven days in milliseconds is 604,800,000; cleanup runs only when more than 8
                // log files exist.
                if (age > 7 * 24 * 60 * 60 * 1000L) {
                    file.delete();
                }
            }
        }

        int lastIndex = 0;
        // The first file under 1 MB, in listing order, is reused; otherwise the next number after
        // the highest is used, so full files NixLogBook0.txt and NixLogBook3.txt give
        // NixLogBook4.txt.
        for (File file : files) {
            if (file.length() < 1024 * 1024) {
                return file.getName();
            }
            lastIndex = Math.max(lastIndex, parseLogIndex(file.getName()));
        }

        return "NixLogBook" + (lastIndex + 1) + ".txt";
    }

    private static int parseLogIndex(String name) {
        try {
            // Strips the prefix and suffix, so "NixLogBook12.txt" gives 12; a name whose remainder
            // is not an integer counts as 0.
            return Integer.parseInt(name.replace("NixLogBook", "").replace(".txt", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void log(String tag, int value1, int value2) {
        // Nothing is written unless enabled is true.
        if (LogBook.enabled) {
            try {
                if (LogBook.writer == null) {
                    try {
                        LogBook.logFile = new File(AppHelper.getStorageDirectory(), nextLogFileName());
                        // The file is opened in append mode, so a reused file keeps its earlier
                        // lines.
                        LogBook.writer = new BufferedWriter(new FileWriter(logFile, true), 1024);
                        writeLine("Started Logging");
                    } catch (Exception e) {
                    }
                }

                writeLine(tag + "\t" + value1 + "\t" + value2);

                // Start a new file once the current one passes 1 MB
                if (LogBook.logFile != null && LogBook.logFile.length() > 1024 * 1024) {
                    try {
                        LogBook.writer.close();
                    } catch (Exception e) {
                    }
                    LogBook.writer = null;
                    LogBook.logFile = null;
                }
            } catch (Throwable e) {
            }
        }
    }

    private static void writeLine(String line) {
        if (LogBook.writer != null) {
            try {
                // Each line is the date, a tab, then the text, optionally followed by a tab and
                // the traffic summary.
                LogBook.writer.append(new Date().toString() + "\t" + line);
                String traffic = currentTraffic();
                if (traffic != null)
                    LogBook.writer.append("\t" + traffic);

                LogBook.writer.newLine();
                // Flushing per line keeps the file length current for the rollover check and keeps
                // lines on disk if the process dies.
                LogBook.writer.flush();
            } catch (Exception e) {
                try {
                    LogBook.writer.close();
                } catch (Exception ignored) {
                }
                // Clearing the writer after a write failure makes the next log call open a file
                // again.
                LogBook.writer = null;
            }
        }
    }
}
