package app.rss;

/**
 * One entry of a feed: an RSS item or an Atom entry.
 */
public class FeedItem {
	private final String title;

	public FeedItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
