package app.mediaview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the player's background image from a URL off the UI thread and hands the bitmap (or null
 * on failure) to the player's handler as message 27.
 */
class CacheLoaderThread extends Thread {
	private static final int TIMEOUT_MS = 15000;
	private final VideoPlayerFragment2 fragment;
	private final String url;

	CacheLoaderThread(VideoPlayerFragment2 fragment, String url) {
		this.fragment = fragment;
		this.url = url;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			try (InputStream in = connection.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			bitmap = null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		VideoPlayerFragment2.handler.sendMessage(Message.obtain(VideoPlayerFragment2.handler, 27, bitmap));
	}
}
