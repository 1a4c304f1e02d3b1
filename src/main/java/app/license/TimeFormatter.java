package app.license;

import java.util.Locale;

/**
 * Formats a seek time, given in seconds, as hh:mm:ss for the seek key labels.
 */
abstract class TimeFormatter {
    static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
