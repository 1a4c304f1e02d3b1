package app.mediaview;

import android.media.MediaPlayer;

/**
 * Runs once after a prepared item was started: an item that is still not playing is handled like a
 * playback error, so the player moves on.
 */
class PlaybackCheckRunnable implements Runnable {
	private final VideoPlayerFragment2 fragment;
	private final MediaPlayer player;

	PlaybackCheckRunnable(VideoPlayerFragment2 fragment, MediaPlayer player) {
		this.fragment = fragment;
		this.player = player;
	}

	@Override
	public void run() {
		try {
			if (!player.isPlaying() && !VideoPlayerFragment2.imagePaused) {
				fragment.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		} catch (IllegalStateException e) {
			// The player was released or reset in the meantime: nothing left to check.
		}
	}
}
