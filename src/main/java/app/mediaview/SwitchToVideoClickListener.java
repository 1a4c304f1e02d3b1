package app.mediaview;

import android.view.View;

/**
 * The "switch to video" button of the player: leaves the web page or overlay and resumes the media.
 */
class SwitchToVideoClickListener implements View.OnClickListener {
	private final VideoPlayerFragment2 fragment;

	SwitchToVideoClickListener(VideoPlayerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.switchToMediaMode(v);
	}
}
