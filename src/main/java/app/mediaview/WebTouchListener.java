package app.mediaview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the player's web page: a touch starts navigation on the page, so the player leaves it
 * in place; the web view itself still handles the event.
 */
class WebTouchListener implements View.OnTouchListener {
	private final VideoPlayerFragment2 fragment;

	WebTouchListener(VideoPlayerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			VideoPlayerFragment2.webNavigation = true;
		return false;
	}
}
