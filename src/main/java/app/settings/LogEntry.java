/*
 * Holds one log record: its slf4j level, message text and optional throwable, in public mutable
 * fields.
 */
package app.settings;

import org.slf4j.event.Level;

public class LogEntry {
    public Level level;
    public String message;
    public Throwable throwable;

    public LogEntry(Level level, String message, Throwable throwable) {
        this.level = level;
        this.message = message;
        this.throwable = throwable;
    }
}
