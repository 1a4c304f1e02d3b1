/*
 * Fetches the RSS feed at the URL held in SureVideoSettings on a background thread, stores its
 * items in VideoPlayerFragment2.playList and joins their titles into one ticker string. On the
 * main thread the string is copied into MainActivity.rssText and shown in the fragment's text
 * view, after which the player's handler is messaged; a blank result instead hides the feed frame
 * and may show a toast.
 */
package app.media;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.zallaren.surevideo.fragmentview.MainActivity;

import app.settings.AppHelper;
import app.settings.Logger2;

import java.util.List;

import app.mediaview.VideoPlayerFragment2;

import app.rss.FeedItem;
import app.rss.FeedReader;
import app.rss.FeedException;

public class RssFeedTask extends AsyncTask {
	
	private VideoPlayerFragment2 fragment;
	
	public RssFeedTask(VideoPlayerFragment2 fragment)
	{
		this.fragment=fragment;
	}


	protected String fetchFeed(String... params) {
		Logger2.logEntering();
		Logger2.logInfo("RSS FEED URL:" + SureVideoSettings.getInstance().getRssFeedUrl());
		StringBuilder Builder = new StringBuilder();
		try {

			String feedRssUrl = SureVideoSettings.getInstance().getRssFeedUrl();
			FeedReader reader1 = new FeedReader();

			// The item list is stored even when null, replacing any earlier list.
			List<FeedItem> feedItems = reader1.read(feedRssUrl).getItems();

			VideoPlayerFragment2.playList=feedItems;
			if (feedItems != null) {
				for (FeedItem item : feedItems) {
					// Each title is followed by " | ", so titles A and B give "A | B | "; a
					// failure returns whatever was joined before it, often nothing.
					Builder.append(item.getTitle());
					Builder.append(" | ");
              
				}
			}

		} catch (FeedException e) {
			String msg = e.toString();
			Logger2.logError(e);

		} catch (Exception e1) {
			Logger2.logError(e1);
		}
		Logger2.logExiting();
		return Builder.toString();

	}

	protected void updateFeedView(String feedurl) {
		Logger2.logEntering();
		if (feedurl != null) {
			try {
				MainActivity.rssText = feedurl;
				// A blank string means the feed gave no titles or could not be read, since
				// fetchFeed returns what it joined even after an error.
				if (AppHelper.isBlankString(feedurl)) {

					if (SureVideoSettings.getInstance().isShowToastMessages()) {
						Toast.makeText(
								SureVideoSettings.getInstance().getAppContext(),
								"RSS URL"
										+ " Incorrect or Check Network Connectivity",
								Toast.LENGTH_LONG).show();
					}
					if (fragment != null) {
						fragment.rssFrame.setVisibility(View.GONE);
					}
					Logger2.logInfo("DOWNLOAD STATUS : "
							+ ("RSS URL"
									+ " Incorrect or Check Network Connectivity"));

				}

				else {
					// After the text is set, pending 34 messages are removed before one is sent,
					// so only the new one is queued, and then 95 is sent.
					fragment.rssTextView.setText(MainActivity.rssText);
					// 34 and 95 are message codes handled by the player's handler
					VideoPlayerFragment2.handler
							.removeMessages(34);
					VideoPlayerFragment2.handler
							.sendEmptyMessage(34);
					VideoPlayerFragment2.handler
							.sendEmptyMessage(95);
				}
			} catch (Exception e) {
				Logger2.logError(e);
				// On error the text falls back to a loading placeholder and message 34 is
				// re-queued in the same way.
				MainActivity.rssText = "RSS Loading...";
				fragment.rssTextView.setText(MainActivity.rssText);
				VideoPlayerFragment2.handler
						.removeMessages(34);
				VideoPlayerFragment2.handler
						.sendEmptyMessage(34);
			}
		}
		else
		{
			Logger2.logInfo("DOWNLOAD STATUS :" + feedurl);
			MainActivity.rssText = "RSS Loading...";
			fragment.rssTextView.setText(MainActivity.rssText);
			VideoPlayerFragment2.getPlayHandler()
					.removeMessages(34);
			VideoPlayerFragment2.getPlayHandler()
					.sendEmptyMessage(34);
		}

		Logger2.logExiting();

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The params are cast to String[], but fetchFeed ignores them and reads the URL from
		// SureVideoSettings.
		return this.fetchFeed((String[]) params);
	}

	@Override
	protected void onPostExecute(Object string) {
		this.updateFeedView((String) string);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
