package app.rss;

/**
 * Thrown when a feed cannot be fetched or parsed.
 */
public class FeedException extends Exception {

	public FeedException(String message, Throwable cause) {
		super(message, cause);
	}
}
