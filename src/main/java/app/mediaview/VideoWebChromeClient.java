package app.mediaview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page load progress of the player's web view on the player's progress bar.
 */
class VideoWebChromeClient extends WebChromeClient {
	private final VideoPlayerFragment2 fragment;

	VideoWebChromeClient(VideoPlayerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.updateLoadProgress(newProgress);
	}
}
