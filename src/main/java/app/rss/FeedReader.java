package app.rss;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS 2.0 or Atom feed from an http(s) URL or a local file and keeps the title of each
 * item or entry.
 */
public class FeedReader {
	private static final int TIMEOUT_MS = 15000;

	public Feed read(String location) throws FeedException {
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			String lower = location.trim().toLowerCase();
			if (lower.startsWith("http://") || lower.startsWith("https://")) {
				connection = (HttpURLConnection) new URL(location.trim()).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setInstanceFollowRedirects(true);
				in = connection.getInputStream();
			} else {
				in = new FileInputStream(lower.startsWith("file://") ? location.trim().substring(7) : location.trim());
			}
			return new Feed(parse(in));
		} catch (Exception e) {
			throw new FeedException("Cannot read feed " + location, e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {
			}
			if (connection != null)
				connection.disconnect();
		}
	}

	private List<FeedItem> parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, null);
		List<FeedItem> items = new ArrayList<>();
		boolean inItem = false;
		String title = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = localName(parser.getName());
				if (name.equals("item") || name.equals("entry")) {
					inItem = true;
					title = null;
				} else if (inItem && name.equals("title") && title == null) {
					title = parser.nextText().trim();
				}
			} else if (event == XmlPullParser.END_TAG) {
				String name = localName(parser.getName());
				if (inItem && (name.equals("item") || name.equals("entry"))) {
					items.add(new FeedItem(title == null ? "" : title));
					inItem = false;
				}
			}
		}
		return items;
	}

	private static String localName(String name) {
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}
}
