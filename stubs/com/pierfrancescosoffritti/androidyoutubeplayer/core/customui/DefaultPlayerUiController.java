// Stand-in for android-youtube-player's custom-ui DefaultPlayerUiController, whose artifact the registry
// does not serve. It keeps the same names and only the members the app calls: its root view is an empty
// FrameLayout for YouTubePlayerView.setCustomPlayerUi; showUi hides or shows it, and the other show* calls,
// for parts it does not have, only return the controller.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui;

import android.view.View;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class DefaultPlayerUiController {
    private final View rootView;

    public DefaultPlayerUiController(YouTubePlayerView youTubePlayerView, YouTubePlayer youTubePlayer) {
        this.rootView = new FrameLayout(youTubePlayerView.getContext());
    }

    public View getRootView() {
        return rootView;
    }

    public DefaultPlayerUiController showUi(boolean show) {
        rootView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public DefaultPlayerUiController showPlayPauseButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showVideoTitle(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showYouTubeButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showFullscreenButton(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showCurrentTime(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showDuration(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showSeekBar(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showBufferingProgress(boolean show) {
        return this;
    }

    public DefaultPlayerUiController showMenuButton(boolean show) {
        return this;
    }
}
