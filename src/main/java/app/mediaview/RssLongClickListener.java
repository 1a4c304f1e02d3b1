package app.mediaview;

import android.view.View;

/**
 * Long press on the RSS ticker. The player turns long clicks off right after setting it, so the press
 * is not consumed.
 */
class RssLongClickListener implements View.OnLongClickListener {
	private final VideoPlayerFragment2 fragment;

	RssLongClickListener(VideoPlayerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
