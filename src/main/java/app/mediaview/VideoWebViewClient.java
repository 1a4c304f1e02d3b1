package app.mediaview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the player's web view and marks the page as navigated, so the player does not
 * resume the video over it.
 */
class VideoWebViewClient extends WebViewClient {
	private final VideoPlayerFragment2 fragment;

	VideoWebViewClient(VideoPlayerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		VideoPlayerFragment2.webNavigation = true;
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (VideoPlayerFragment2.loadProgressFrame != null)
			VideoPlayerFragment2.loadProgressFrame.setVisibility(View.GONE);
	}
}
