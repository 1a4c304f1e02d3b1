// Stand-in for android-youtube-player's custom-ui DefaultPlayerUiController, whose artifact the registry
// does not serve. It keeps the same names and only the members the app calls: its root view is an empty
// FrameLayout for YouTubePlayerView.setCustomPlayerUi, and each show* call records whether that part is shown.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.customui;

import android.view.View;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class DefaultPlayerUiController {
    private final View rootView;
    private final YouTubePlayer youTubePlayer;
    private boolean ui = true, playPauseButton = true, videoTitle = true, youTubeButton = true,
            fullscreenButton = true, currentTime = true, duration = true, seekBar = true,
            bufferingProgress = true, menuButton = true;

    public DefaultPlayerUiController(YouTubePlayerView youTubePlayerView, YouTubePlayer youTubePlayer) {
        this.rootView = new FrameLayout(youTubePlayerView.getContext());
        this.youTubePlayer = youTubePlayer;
    }

    public View getRootView() {
        return rootView;
    }

    public DefaultPlayerUiController showUi(boolean show) {
        ui = show;
        rootView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public DefaultPlayerUiController showPlayPauseButton(boolean show) {
        playPauseButton = show;
        return this;
    }

    public DefaultPlayerUiController showVideoTitle(boolean show) {
        videoTitle = show;
        return this;
    }

    public DefaultPlayerUiController showYouTubeButton(boolean show) {
        youTubeButton = show;
        return this;
    }

    public DefaultPlayerUiController showFullscreenButton(boolean show) {
        fullscreenButton = show;
        return this;
    }

    public DefaultPlayerUiController showCurrentTime(boolean show) {
        currentTime = show;
        return this;
    }

    public DefaultPlayerUiController showDuration(boolean show) {
        duration = show;
        return this;
    }

    public DefaultPlayerUiController showSeekBar(boolean show) {
        seekBar = show;
        return this;
    }

    public DefaultPlayerUiController showBufferingProgress(boolean show) {
        bufferingProgress = show;
        return this;
    }

    public DefaultPlayerUiController showMenuButton(boolean show) {
        menuButton = show;
        return this;
    }
}
