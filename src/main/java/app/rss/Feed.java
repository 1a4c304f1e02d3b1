package app.rss;

import java.util.List;

/**
 * The entries read from one feed, in document order.
 */
public class Feed {
	private final List<FeedItem> items;

	public Feed(List<FeedItem> items) {
		this.items = items;
	}

	public List<FeedItem> getItems() {
		return items;
	}
}
