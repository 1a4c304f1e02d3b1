/*
 * Plays one YouTube video id, taken from the "url" argument, through an embedded IFrame player
 * with all of its built-in controls hidden. Creating the view initializes the player; once onReady
 * delivers the player, it loads the video from second 0. Meanwhile onCurrentSecond keeps
 * savedSecond current, so resumeVideo can reload at the last position. An ending or error either
 * releases the fragment and posts a TextHolder on the EventBus, or sends the play handler of
 * VideoPlayerFragment2 a numbered message. The static savedSecond, playerReady and initialized are
 * shared by all instances and are reset by releasePlayer.
 */
package app.mediaview;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.license.PlaybackHelper;
import app.media.SureVideoSettings;
import app.settings.AppHelper;
import app.settings.Logger2;
import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.transparentoverlay.HUDView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.greenrobot.eventbus.EventBus;
import model.TextHolder;
import app.playback.PlaybackStopper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayerListener {

    /**
     * Set by onReady and cleared by releasePlayer. It is null until the IFrame player is ready, so
     * each use outside onReady checks it first.
     */
    public YouTubePlayer player;
    YouTubePlayerView playerView;
    /**
     * Whole seconds of the last reported position, truncated from the player's float; resumeVideo
     * reloads from it and releasePlayer resets it to 0.
     */
    public static int savedSecond = 0;
    public static boolean playerReady = false;
    public static boolean initialized = false;
    /**
     * Counts non-fatal errors since the last ending or release; onError escalates to a different
     * message on the fourth.
     */
    int errorCount = 0;
    /**
     * Set in onCreateView and cleared by releasePlayer; stopPlayback does nothing once it is null,
     * so a second stop after a release is ignored.
     */
    private YouTubePlayerFragment selfFragment;
    /** The fragment the main player shows, until it is released. */
    public static YouTubePlayerFragment current;

    /**
     * A fragment that plays the given YouTube video id, passed on as its "url" argument.
     */
    public static YouTubePlayerFragment newInstance(String url) {
        // releasePlayer clears these arguments again, which is how onError and onResume tell a
        // released fragment from a live one.
        YouTubePlayerFragment fragment = new YouTubePlayerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }
    public static void showToast(String errorMsg) {
        // The application context lets the toast show without an activity, and the setting can
        // turn these toasts off.
        if (SureVideoSettings.getInstance().isShowToastMessages())
            Toast.makeText(ImportExportSettings.settingsStore.getAppContext(), errorMsg, Toast.LENGTH_LONG).show();
    }

    private void initPlayer() {
        // Automatic initialization is turned off so that the explicit initialize call below, with
        // these options, is the only one.
        playerView.setEnableAutomaticInitialization(false);
        IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder()
                .autoplay(1)
                .langPref("-1")
                .ivLoadPolicy(3)
                .rel(0)
               .controls(0)
                .ccLoadPolicy(1)
                .build();
        // Passing this registers the fragment as the listener, so onReady and the other player
        // callbacks arrive here.
        playerView.initialize(this, true, iFramePlayerOptions);
        if(AppHelper.canDrawOverlays(ImportExportSettings.settingsStore.getAppContext()))
            PlaybackStopper.stop(ImportExportSettings.settingsStore.getAppContext(), false,true);
        initialized = true;
    }

    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {

        // Returning true consumes volume key events when the setting disables the buttons, so the
        // volume does not change; other keys fall through.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && SureVideoSettings.getInstance().isDisableVolumeButton()) {
            PlaybackHelper.showVolumeDisabledToast(getActivity());

            return true;
        }

        return false;
    }
    protected void resumeVideo() {
        try {
            HUDView.overlayActive = false;
            // Reloads the video at the saved second; for example, after 75.6 s was reported,
            // savedSecond is 75 and playback restarts at 75 s.
            if (savedSecond >= 0 && player != null)
            {
                Logger2.logInfo("#VideoPlayerFragment  RESUME_YOUTUBE_VIDEO");
                String url = getArguments().getString("url");
                if(!AppHelper.isBlankString(url)) {
                    if(player != null)
                        player.loadVideo(url, savedSecond);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as missing arguments, is shown, logged and ends playback.
            showToast(e.toString());
            Logger2.logError(e);
            stopPlayback();
        }
    }

    @Override
    public void onError(YouTubePlayer player, PlayerError playerError) {
        try {
            // Empty arguments mean the fragment was already released, so the player is told to
            // play and the main handler receives message 6.
            if(getArguments() == null || getArguments().isEmpty())
            {
                if(this.player != null)
                    this.player.play();
                MainActivity.getMainHandler().removeMessages(6);
                MainActivity.getMainHandler().sendEmptyMessage(6);
            }
            showToast(ExceptionHandlerApplication.getAppContext().getString(R.string.error_to_play_youtube_video_error_reason) + playerError);
            Logger2.logInfo(ExceptionHandlerApplication.getAppContext().getString(R.string.error_to_play_youtube_video_error_reason) + playerError);
            // UNKNOWN and not-embeddable errors end this video at once. Other errors go to the
            // play handler: the first three send message 80, and the fourth sends 78 and resets
            // the count.
            if (playerError == PlayerError.UNKNOWN || playerError == PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER) {
                showToast(ExceptionHandlerApplication.getAppContext().getString(R.string.error_reason) + playerError + ExceptionHandlerApplication.getAppContext().getString(R.string.skipping_to_next_video));
                stopPlayback();
            } else {
                errorCount++;
                try {
                    // A 100 ms pause on the calling thread comes before the message is sent.
                    Thread.sleep(100);
                    if(errorCount > 3)
                    {
                        VideoPlayerFragment2.getPlayHandler().removeMessages(78);
                        VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(78);
                        errorCount = 0;
                    }
                    else {
                        VideoPlayerFragment2.getPlayHandler().removeMessages(80);
                        VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(80);
                    }
                } catch (InterruptedException ex) {
                    Logger2.logError(ex);

                }
            }
        }
        catch (Throwable th)
        {
            Logger2.logError(th);
        }
    }

    @Override
    public void onStateChange(YouTubePlayer player, PlayerState playerState) {
        // Only ENDED is handled here; errorCount is reset so the next video starts with a fresh
        // count.
        if (playerState == PlayerState.ENDED) {
            Logger2.logInfo("Youtube video ended");
            errorCount = 0;
            // Handle the end of the video playback
            if (ScheduledRestartReceiver.restartPending) {
                VideoPlayerFragment2.getPlayHandler().removeMessages(90);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(90);
            }

            // The view is released before stopPlayback, which then removes the fragment and posts
            // a TextHolder holding a single space.
            playerView.release();
            player.setLoop(false);
            stopPlayback();
        }

    }
    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        player = youTubePlayer;
        // A custom UI with every built-in control hidden replaces the player's own controls,
        // leaving only the video visible.
        DefaultPlayerUiController playerUiController = new DefaultPlayerUiController(playerView, player);
        playerUiController.showUi(false);
        playerUiController.showPlayPauseButton(false);
        playerUiController.showUi(false);
        playerUiController.showVideoTitle(false);
        playerUiController.showYouTubeButton(false);
        playerUiController.showFullscreenButton(false);
        playerUiController.showCurrentTime(false);
        playerUiController.showDuration(false);
        playerUiController.showSeekBar(false);
        playerUiController.showBufferingProgress(false);
        playerUiController.showMenuButton(false);
        playerView.setCustomPlayerUi(playerUiController.getRootView());
        playerReady = true;
        // Every video starts from second 0 here; resumeVideo is the path that uses savedSecond.
        this.player.loadVideo(getArguments().getString("url"), 0);
        // The root view takes focus so that handleKeyEvent receives the volume keys.
        if(getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(this::handleKeyEvent);
        }
        else
            Logger2.logInfo(getClass().getSimpleName()+"View is not null");

    }
    @Override
    public void onApiChange(YouTubePlayer youTubePlayer) {

    }
    @Override
    public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlaybackRate playbackRate) {

    }
    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float v) {

    }
    @Override
    public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlaybackQuality playbackQuality) {

    }
    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float v) {

    }
    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String s) {
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float v) {
        // Called as playback advances; the cast truncates, so 12.9 becomes 12.
        savedSecond = (int) v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not resolved against the
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.youtube_player_view, null);
        playerView = view.findViewById(R.id.youtube_view);
        // Observing the fragment's lifecycle ties the player view to it, and initPlayer has to
        // come after playerView is set.
        getLifecycle().addObserver(playerView);
        initPlayer();
        selfFragment = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A live fragment, whose arguments are not yet cleared, sends message 80 after 500 ms and
        // replaces any pending one.
        if(getArguments() != null && !getArguments().isEmpty()) {
            Logger2.logInfo("#VideoPlayerFragment Youtube OnResume");
            VideoPlayerFragment2.getPlayHandler().removeMessages(80);
            VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(80,500);
        }
    }
    /**
     * Like stopPlayback, but posts VideoPlayerFragment2's current path instead of a space, and
     * runs whether or not selfFragment is set.
     */
    protected synchronized void finishPlayback() {
        releasePlayer();
        EventBus.getDefault().post(new TextHolder(VideoPlayerFragment2.currentVideoPath));

    }
    protected synchronized void stopPlayback() {
        if(selfFragment != null) {
            releasePlayer();

            EventBus.getDefault().post(new TextHolder(" "));
        }
    }
    /**
     * Resets the counters, stops the IFrame player, then removes this fragment from its manager
     * and clears current if it points here. The player step always runs, but the removal and the
     * reset of playerReady and initialized stop early when the manager or selfFragment is missing.
     */
    public void releasePlayer() {
        savedSecond = 0;
        errorCount = 0;
        try {
            if(player != null)
            {
                // The current video is replaced by a fixed id, paused and then cued, before the
                // player reference is dropped.
                player.loadVideo("42G",0);
                player.pause();
                player.cueVideo("42G",0);
                player = null;
            }
            if (getFragmentManager() == null || selfFragment == null) {
                return;
            }
            YouTubePlayerFragment fragment = selfFragment;
            if (fragment.getArguments() != null) {
                // Clearing the arguments marks the fragment as released for onError and onResume,
                // which both test for empty arguments.
                fragment.getArguments().clear();
            }
            getFragmentManager().beginTransaction().hide(fragment).detach(fragment).remove(fragment).commit();
            // Executed at once so the fragment is gone before selfFragment and current are
            // cleared.
            getFragmentManager().executePendingTransactions();
            selfFragment = null;
            if (current == fragment)
                current = null;
            Logger2.logInfo("#VideoPlayerFragment  Removing YouTubeFragment");
            playerReady = false;
            initialized = false;
        }
        catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
