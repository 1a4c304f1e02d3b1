package app.mediaview;

import android.view.KeyEvent;
import android.view.View;

import app.license.PlaybackHelper;

/**
 * Hard keys pressed while the player's media controller has focus go through the remote-key
 * handling (play, pause, restart, seek).
 */
class ControllerKeyListener implements View.OnKeyListener {
	private final VideoPlayerFragment2 fragment;

	ControllerKeyListener(VideoPlayerFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return event.getAction() == KeyEvent.ACTION_DOWN && PlaybackHelper.handleKeyEvent(v.getContext(), event);
	}
}
