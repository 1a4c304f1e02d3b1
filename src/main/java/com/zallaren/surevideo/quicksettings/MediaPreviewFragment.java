/*
 * Previews one entry of the playlist held by the activity's PlaylistDetailFragment, chosen by the
 * position passed in the arguments. showMedia reads the entry's path and type from that fragment's
 * adapter and sets up the views for it: type 1 is shown as a Picasso-loaded image, types 2 and 3
 * play in a VideoView, and any other type is handed to a child YouTubePlayerFragment. openMedia
 * checks the path and startVideo starts playback. A self-reposting progressUpdater keeps the seek
 * bar and play/pause icon in step with the VideoView. The previous/next buttons, completion and
 * errors, and a 5-second image timer all change the shared position field and call showMedia
 * again. The controller is revealed with animations after the first layout, and a Handler
 * schedules hiding of the action bar and system UI.
 */
package com.zallaren.surevideo.quicksettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.compat.reveal.RevealAnimations;
import app.compat.reveal.RevealAnimator;
import app.license.PlaybackHelper;
import app.settings.AppHelper;
import app.settings.Logger2;

import app.mediaview.YouTubePlayerFragment;

import com.zallaren.surevideo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.codetail.widget.RevealFrameLayout;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class MediaPreviewFragment extends Fragment {

    /**
     * Static, so it is shared by every instance: onViewCreated stores the latest view's layout
     * here, showMedia makes it visible, and openMedia hides it through the class name before
     * embedding the child player.
     */
    public static RelativeLayout mainLayout;
    private View rootView;
    /**
     * Index into the playlist adapter. It is -1 when the arguments carry no "position". The
     * previous/next buttons, playNext and auto-advance change it before calling showMedia.
     */
    private int position;
    private AppCompatSeekBar volumeSeekBar;
    private AppCompatSeekBar progressSeekBar;
    private VideoView videoView;
    private boolean ready = false;
    private boolean finished = false;

    private FloatingActionButton volumeDownButton;

    private FloatingActionButton volumeUpButton;

    private FloatingActionButton playPauseButton;

    private FloatingActionButton fastForwardButton;
    private FloatingActionButton rewindButton;

    // when set, playback advances to the next media item automatically
    private boolean fromFab = false;
    private boolean controlsVisible;

    private RelativeLayout controllerLayout = null;
    private RevealFrameLayout controllerFrame = null;
    private TextView mediaNameView;
    private String mediaName, mediaPath;
    /**
     * Type of the current entry, set by showMedia. onViewCreated reads it before showMedia runs,
     * so on a freshly created fragment it still holds 0 there.
     */
    private int mediaType;
    private AudioManager audioManager = null;

    private ImageView mediaImage;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     * It runs the hide-controls and system-UI runnables, and removeCallbacks needs these same
     * runnable instances to cancel them.
     */
    private final Handler handler = new Handler();

    /**
     * Applies low-profile, fullscreen and sticky-immersive flags, so the status and navigation
     * bars stay hidden and come back only briefly after a swipe. LAYOUT_STABLE and
     * LAYOUT_HIDE_NAVIGATION keep the content size fixed.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {

        @Override
        public void run() {
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Let the content lay out under the navigation bar so that it
                            // doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    };

    /**
     * Despite its name, this runnable shows the action bar. hideControls cancels it before hiding
     * the system UI, so a pending show cannot undo the hide.
     */
    private final Runnable hideActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != actionBar)
                actionBar.show();
        }
    };

    /**
     * Does nothing once the fragment is detached, because getActivity() is then null. Otherwise it
     * hides the action bar at once and the system bars 300 ms later.
     */
    private void hideControls() {

        if (null != getActivity()) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (null != actionBar)
                actionBar.hide();
            controlsVisible = false;

            handler.removeCallbacks(hideActionBarRunnable);
            // Hide the system UI after a delay
            handler.postDelayed(hideSystemUiRunnable, 300);
        }
    }

    /**
     * Checks whether the given url is not empty and yields a non-empty video id.
     *
     * @param url media url
     * @return true if a video id can be extracted from the url
     */
    public static boolean isValidMedia(String url) {
        // Both checks must pass: an empty url fails at once, and a url from which PlaybackHelper
        // extracts only an empty id also fails. showMedia and openMedia use this to decide whether
        // an entry of an unknown type can be embedded.
        return !AppHelper.isEmptyString(url) && !AppHelper.isEmptyString(PlaybackHelper.extractYoutubeId(url));
    }

    /**
     * Kept in a final field because removeCallbacks matches by instance. A fresh lambda on each
     * call would never cancel an earlier post.
     */
    private final Runnable hideControlsRunnable = this::hideControlsDelayed;

    // Touching postpones hiding the controls
    private final View.OnTouchListener delayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Restarts the 3000 ms countdown on every touch. Returning false leaves the event for
            // the view's own handling.
            scheduleHideControls(3000);
            return false;
        }
    };


    private void hideControlsDelayed() {
        hideControls();
    }

    /**
     * Fades the media name in over 500 ms, then starts the controller reveal. That reveal shows
     * the buttons only when it ends.
     */
    private void showControls() {
        mediaNameView.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        fadeIn.start();
        mediaNameView.startAnimation(fadeIn);
        revealControllerLayout();
    }


    private void revealControllerLayout() {
        // The midpoint is taken in parent coordinates from the laid-out bounds, so this has to run
        // after layout. That is why onViewCreated calls it from a global layout listener.
        int x = (controllerLayout.getLeft() + controllerLayout.getRight()) / 2;
        int y = (controllerLayout.getTop() + controllerLayout.getBottom()) / 2;
        // The layout-params size is used here, not the measured size. For MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) the second term is negative, so max picks x or y. Example: top 1200,
        // bottom 1600, params height 400 gives y = 1400 and dy = max(1400, -1000) = 1400. With x =
        // dx = 540, finalRadius = hypot(540, 1400) ≈ 1500.5.
        int dx = Math.max(x, controllerLayout.getLayoutParams().width - x);
        int dy = Math.max(y, controllerLayout.getLayoutParams().height - y);
        float finalRadius = (float) Math.hypot(dx, dy);
        controllerLayout.setBackgroundColor(getResources().getColor(R.color.red));

        // dx and dy are passed as the reveal's coordinates, and the radius grows from 0 to
        // finalRadius over 300 ms.
        RevealAnimator animator = RevealAnimations.createReveal(controllerLayout, dx, dy, 0, finalRadius);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setListener(new RevealAnimator.RevealAnimatorListener() {
            @Override
            public void onAnimationRepeat() {
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationEnd() {
                // The children are animated in only after the reveal finishes, so the buttons do
                // not appear while the background is still expanding.
                showControllerChildren();
            }

            @Override
            public void onAnimationStart() {

            }
        });
        animator.setDuration(300);
        animator.start();

    }

    /**
     * Fades the player area in, then scales each controller child to full size. For image entries
     * (type 1) the volume controls and play/pause are skipped, so they stay as they were.
     */
    private void showControllerChildren() {
        controllerLayout.setBackgroundColor(getResources().getColor(R.color.red));
        View playerLayout = getView().findViewById(R.id.mediaplayer_layout);
        playerLayout.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);
        fadeIn.start();
        playerLayout.startAnimation(fadeIn);

        for (int i = 0; i < controllerLayout.getChildCount(); i++) {
            final View child = controllerLayout.getChildAt(i);
            if (mediaType == 1 &&
                    (child.getId() == R.id.ibt_volume_up
                            || child.getId() == R.id.ibt_volume_down
                            || child.getId() == R.id.sb_media_volume
                            || child.getId() == R.id.ibt_media_play_pause)) {
                continue;
            }

            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(
                    ObjectAnimator.ofFloat(child, "scaleX", 1f),
                    ObjectAnimator.ofFloat(child, "scaleY", 1f)
            );
            animSet.setDuration(300);
            // Staggers the children by their index. Example: child 4 starts 200 ms after child 0.
            animSet.setStartDelay(i * 50);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Each child becomes visible only when its own delayed animation starts, not
                    // when the set is created.
                    child.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animator.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // A cancel is handled like an end, so the listeners are released either way.
                    onAnimationEnd(animator);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animSet.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps position, mediaType and the other fields across
        // configuration changes. onViewCreated then rebuilds only the views.
        setRetainInstance(true);
        Bundle pbundle = getArguments();
        if (pbundle != null) {
            // Defaults to -1 when the argument is missing.
            position = pbundle.getInt("position", -1);
            fromFab = pbundle.getBoolean("fromFab", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.qs_fragment_media_player, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        this.rootView = v;
        // Hides the action bar almost at once and the system bars about 300 ms later.
        scheduleHideControls(1);

        mainLayout = v.findViewById(R.id.qs_second_main_layout);

        volumeSeekBar = (AppCompatSeekBar) v.findViewById(R.id.sb_media_volume);
        // Assumes the fragment is attached; getActivity() is dereferenced without a check.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the music stream's own volume steps, so progress maps one-to-one onto
        // setStreamVolume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for programmatic changes, such as the volume buttons calling
                // setProgress, so those change the stream too. Flag 0 suppresses the system volume
                // UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        progressSeekBar = (AppCompatSeekBar) v.findViewById(R.id.sb_media_seek);
        // Stays hidden and disabled until setPlaybackControlsVisible(true) enables it for audio or
        // video entries.
        progressSeekBar.setVisibility(View.GONE);
        progressSeekBar.setEnabled(false);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (videoView != null) {
                        // Only user drags seek. progressUpdater calls setProgress every 100 ms,
                        // and seeking on those updates would make playback fight the bar.
                        if (fromUser) {
                            videoView.seekTo(progress);
                        }
                    }
                } catch (Exception ex) {
                    Log.e(getClass().getSimpleName(), "" + ex);
                    // If seeking throws, the bar is disabled and reset so that further drags do
                    // nothing.
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeDownButton = (FloatingActionButton) v.findViewById(R.id.ibt_volume_down);
        volumeUpButton = (FloatingActionButton) v.findViewById(R.id.ibt_volume_up);
        playPauseButton = (FloatingActionButton) v.findViewById(R.id.ibt_media_play_pause);
        fastForwardButton = (FloatingActionButton) v.findViewById(R.id.ibt_media_ff);
        rewindButton = (FloatingActionButton) v.findViewById(R.id.ibt_media_rew);

        // One listener serves all six controls and tells them apart by view id.
        volumeDownButton.setOnClickListener(controlClickListener);
        volumeUpButton.setOnClickListener(controlClickListener);
        playPauseButton.setOnClickListener(controlClickListener);
        fastForwardButton.setOnClickListener(controlClickListener);
        rewindButton.setOnClickListener(controlClickListener);
        Button exitPreviewBtn = (Button) v.findViewById(R.id.btExitPreview);
        exitPreviewBtn.setOnClickListener(controlClickListener);

        controllerLayout = (RelativeLayout) v.findViewById(R.id.mediaControllerLayout);
        controllerFrame = (RevealFrameLayout) v.findViewById(R.id.mediaControllerLayoutFrame);
        mediaNameView = (TextView) v.findViewById(R.id.tvMediaName);

        // Hides the controller children so showControllerChildren can animate them in. With
        // mediaType still 0 on first creation, no child is skipped here.
        for (int i = 0; i < controllerLayout.getChildCount(); i++) {
            View child = controllerLayout.getChildAt(i);
            if (mediaType == 1 &&
                    (child.getId() == R.id.ibt_volume_up
                            || child.getId() == R.id.ibt_volume_down
                            || child.getId() == R.id.sb_media_volume)) {
                continue;
            }
            child.setVisibility(View.INVISIBLE);
        }

        FrameLayout playerLayout = (FrameLayout) v.findViewById(R.id.mediaplayer_layout);
        playerLayout.setVisibility(View.INVISIBLE);
        mediaNameView.setVisibility(View.INVISIBLE);

        mediaImage = (ImageView) v.findViewById(R.id.ivMediaImage);

        videoView = (VideoView) v.findViewById(R.id.videoView);
        // Puts the VideoView's surface above the window, so views that overlap it in the layout
        // are drawn beneath the video.
        videoView.setZOrderOnTop(true);

        // open first media
        showMedia(v, position);

        ViewTreeObserver controllerObserver = controllerLayout.getViewTreeObserver();
        // Fires after the first layout, when the controller's bounds are known. The listener
        // removes itself so the reveal runs only once per view.
        controllerObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                showControls();

                controllerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Does nothing unless a PlaylistDetailFragment is registered under its class-name tag, because
     * the entry's data comes from that fragment's adapter.
     */
    private void showMedia(View view, final int position) {

        // Cancels a pending image auto-advance, so a manual switch during the 5-second wait does
        // not skip a further entry.
        if (getView() != null)
            getView().removeCallbacks(autoAdvanceRunnable);

        if (null != playPauseButton) {
            playPauseButton.setImageResource(R.drawable.qs_player_play);
            playPauseButton.setVisibility(View.INVISIBLE);
        }

        Fragment fragment = getActivity().getSupportFragmentManager()
                .findFragmentByTag(PlaylistDetailFragment.class.getName());
        if (fragment != null && fragment instanceof PlaylistDetailFragment) {
            mediaName = ((PlaylistDetailFragment) fragment).getPlaylistAdapter().getItem(position).path;
            // Example: a path "/sdcard/Music/song.mp3" gives "song.mp3", since the base name and
            // extension are joined again without the directory.
            mediaName = FilenameUtils.getBaseName(mediaName) + "." + FilenameUtils.getExtension(mediaName);
            mediaPath = ((PlaylistDetailFragment) fragment).getPlaylistAdapter().getItem(position).path;
            mediaType = ((PlaylistDetailFragment) fragment).getPlaylistAdapter().getItem(position).mediaType;

            if (progressSeekBar != null) {
                // Stops the previous entry's polling before the new entry is set up.
                progressSeekBar.removeCallbacks(progressUpdater);
            }

            if (mainLayout != null)
                mainLayout.setVisibility(View.VISIBLE);

            if (mediaName != null) {
                mediaNameView.setText(mediaName);
                if (mediaType == 2) {
                    mediaNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_audio, 0);
                } else if (mediaType == 3) {
                    mediaNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_video, 0);
                } else if (mediaType == 1) {
                    mediaNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qs_icon_img, 0);
                } else
                    mediaNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Images never reach openMedia. A local file is loaded first; otherwise a path that
            // AppHelper accepts as an http url is loaded; otherwise a placeholder is set.
            if (mediaType == 1) {
                playPauseButton.setVisibility(View.INVISIBLE);
                mediaImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                setPlaybackControlsVisible(false);
                mediaImage.setImageResource(R.drawable.qs_icon_img);
                RequestCreator creator;
                if (mediaPath != null) {
                    File file = new File(mediaPath);

                    if (file.exists()) {
                        creator = Picasso.get().load(file);
                        creator.placeholder(R.drawable.qs_medialist_item_image)
                                .error(R.drawable.qs_medialist_item_image)
                                .fit()
                                .centerInside()
                                .noFade()
                                .into(mediaImage);

                    } else if (AppHelper.isHttpUrl(mediaPath)) {

                        creator = Picasso.get().load(mediaPath);
                        creator.placeholder(R.drawable.qs_medialist_item_image)
                                .error(R.drawable.qs_medialist_item_image)
                                .fit()
                                .centerInside()
                                .noFade()
                                .into(mediaImage);
                    } else
                        mediaImage.setImageResource(R.drawable.qs_medialist_item_image);
                }

                // For images nothing signals completion, so with fromFab set a 5-second timer on
                // the root view moves on to the next entry.
                if (fromFab)
                    getView().postDelayed(autoAdvanceRunnable, 5000);
            } else if (mediaType == 2) {
                playPauseButton.setVisibility(View.VISIBLE);
                mediaImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                // stopPlayback posts to the UI thread, and runOnUiThread runs it immediately when
                // called on that thread. This stops the previous stream before the new one opens.
                stopPlayback();
                setPlaybackControlsVisible(true);

                mediaImage.setImageResource(R.drawable.qs_medialist_item_audio);
                // Returning here also skips openMedia, so a null audio path plays nothing.
                if (mediaPath == null) return;

                File file = new File(mediaPath);
                if (file.exists()) {
                    // Only an existing local file gets an artwork lookup through the activity's
                    // helper. Streaming prefixes keep the generic audio icon.
                    if (mediaPath.startsWith("http") || mediaPath.startsWith("rtp") || mediaPath.startsWith("rtsp")) {
                        mediaImage.setImageResource(R.drawable.qs_medialist_item_audio);
                    } else {
                        QuickSettingsHomeActivity activity = (QuickSettingsHomeActivity) getActivity();
                        activity.quickSettingsHelper.loadMediaImage(mediaPath, mediaType, mediaImage);
                    }
                }

            } else if (mediaType == 3) {
                playPauseButton.setVisibility(View.VISIBLE);
                mediaImage.setImageResource(0);
                mediaImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                setPlaybackControlsVisible(true);
            } else {
                // An entry of unknown type that yields no id is dropped silently: nothing is shown
                // and openMedia is not called.
                if (!isValidMedia(mediaPath))
                    return;

                playPauseButton.setVisibility(View.GONE);
                mediaImage.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                setPlaybackControlsVisible(false);
            }

            if (mediaType != 1)
                openMedia(mediaPath, mediaType);
        }
    }

    /**
     * Validates the path for the entry's type. Audio and video go on to startVideo; any other type
     * is embedded as a child fragment and returns early. All exceptions, including the one new
     * File throws for a null path, end in the outer catch and are only logged.
     */
    private void openMedia(String mediaPath, final int mediaType) {
        try {
            File file = new File(mediaPath);
            if (mediaType == 3) {
                // A path naming an existing regular file passes. Anything else must start with one
                // of the streaming prefixes. Example: "/sdcard/missing.mp4" is not a file and has
                // no prefix, so the invalidMediaPath toast is shown.
                if (file.isFile()) {
                    if (!file.exists()) {
                        Toast.makeText(getActivity(), R.string.invalidMediaFile, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!mediaPath.startsWith("http") && !mediaPath.startsWith("https") && !mediaPath.startsWith("rtp") && !mediaPath.startsWith("rtsp")) {
                    Toast.makeText(getActivity(), R.string.invalidMediaPath, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (mediaType == 2) {
                if (file.isFile()) {
                    if (!file.exists()) {
                        Toast.makeText(getActivity(), R.string.invalidMediaFile, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (!mediaPath.startsWith("http") && !mediaPath.startsWith("https") && !mediaPath.startsWith("rtp") && !mediaPath.startsWith("rtsp")) {
                    Toast.makeText(getActivity(), R.string.invalidMediaPath, Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {
                if (isValidMedia(mediaPath)) {
                    try {
                        String fixedPath = PlaybackHelper.extractYoutubeId(mediaPath);

                        // Replacing the whole string with fixedPath leaves just the extracted id
                        // in mediaPath.
                        mediaPath = mediaPath.replace(mediaPath, fixedPath);
                        YouTubePlayerFragment youTubeFragment = new YouTubePlayerFragment();
                        // The static layout is hidden so the embedded player shows in its place.
                        MediaPreviewFragment.mainLayout.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", fixedPath);
                        youTubeFragment.setArguments(bundle);
                        // The child fragment manager ties the embedded player to this fragment's
                        // lifecycle, and replace keeps at most one player in the container.
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.qs_dummy_youtube_video_view, youTubeFragment);
                        fragmentTransaction.commit();
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }

                }
                return;
            }

            startVideo(mediaPath);

        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * The VideoView is hidden and shown again around setVideoPath, and the listeners are attached
     * before start. This way preparation, completion and errors of the new path reach this
     * fragment's handlers.
     */
    private void startVideo(String mediaPath) {

        try {
            videoView.setVisibility(View.GONE);
            videoView.setVideoPath(mediaPath);
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnErrorListener(errorListener);
            videoView.requestFocus();
            videoView.start();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }

        if (progressSeekBar != null) {
            progressSeekBar.setEnabled(true);
            // Right after setVideoPath the player may not be prepared, so the duration read here
            // may not be final. preparedListener sets the maximum again, and progressUpdater
            // corrects it whenever it differs.
            progressSeekBar.setMax(videoView.getDuration());
            progressSeekBar.setProgress(videoView.getCurrentPosition());
            // Removing before posting keeps a single polling chain; each extra post would start
            // another loop that reposts every 100 ms.
            progressSeekBar.removeCallbacks(progressUpdater);
            progressSeekBar.postDelayed(progressUpdater, 10);
        }

    }

    /**
     * Runs on the UI thread because it touches views, and it can be called from the auto-advance
     * runnable.
     */
    private void stopPlayback() {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (videoView != null) {
                        // Listeners are detached before stopping, so callbacks from the stopped
                        // item cannot run completion or error handling, which may click
                        // fast-forward.
                        videoView.setOnPreparedListener(null);
                        videoView.setOnCompletionListener(null);
                        videoView.setOnErrorListener(null);
                        videoView.suspend();
                        videoView.stopPlayback();
                        videoView.clearFocus();
                        videoView.destroyDrawingCache();
                    }

                    if (progressSeekBar != null) {
                        progressSeekBar.setProgress(0);
                        progressSeekBar.removeCallbacks(progressUpdater);
                        progressSeekBar.setEnabled(false);
                    }
                }
            });
    }

    /**
     * Resets the bar and icon. With fromFab set it moves on by clicking fast-forward, which closes
     * the preview after the last entry.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (playPauseButton != null)
                playPauseButton.setImageResource(R.drawable.qs_player_play);

            if (progressSeekBar != null) {
                progressSeekBar.setProgress(0);
                progressSeekBar.removeCallbacks(progressUpdater);
            }


            if (fromFab) {
                fastForwardButton.callOnClick();
            }
        }
    };
    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog of its own.
     * With fromFab set the next entry is tried after 1000 ms.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // Resets the bar only if playback actually stopped.
            if (!videoView.isPlaying()) {
                progressSeekBar.setProgress(0);
                progressSeekBar.setEnabled(false);
                if (progressSeekBar != null) {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }


            }

            if (fromFab) {
                if (null != getView())
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fastForwardButton.callOnClick();
                        }
                    }, 1000);
            }

            return true;
        }
    };

    /**
     * GONE rather than INVISIBLE, so hidden controls also give up their space in the controller
     * layout.
     */
    private void setPlaybackControlsVisible(boolean visible) {
        volumeDownButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        volumeUpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        volumeSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);

        progressSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressSeekBar.setEnabled(visible);

    }

    /**
     * Cancels any earlier pending hide, so only the latest deadline counts. Example: calls with
     * 3000 at t = 0 and again at t = 2000 hide the controls at t = 5000.
     */
    public void scheduleHideControls(int millis) {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, millis);
    }


    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaPlayer) {
            // startVideo already called start, and this guard stops a second start when the player
            // is already playing.
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
            if (progressSeekBar != null) {
                progressSeekBar.setEnabled(true);
                progressSeekBar.setMax(videoView.getDuration());
                progressSeekBar.setProgress(videoView.getCurrentPosition());
                progressSeekBar.postDelayed(progressUpdater, 10);
            }
        }
    };

    /**
     * Reposts itself every 100 ms while the bar exists and the fragment is attached, so it ends on
     * detach or through removeCallbacks. While playing it resyncs the maximum and progress. In
     * both states it resets the play/pause icon, so pauses from outside the buttons are also
     * reflected.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (progressSeekBar != null && getActivity() != null) {
                if (videoView != null && videoView.isPlaying()) {

                    if (progressSeekBar.getMax() != videoView.getDuration())
                        progressSeekBar.setMax(videoView.getDuration());
                    progressSeekBar.setProgress(videoView.getCurrentPosition());

                    if (playPauseButton != null)
                        playPauseButton.setImageResource(R.drawable.qs_player_pause);
                } else if (playPauseButton != null)
                    playPauseButton.setImageResource(R.drawable.qs_player_play);

                progressSeekBar.postDelayed(this, 100);
            }
        }
    };

    View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btExitPreview) {
                getActivity().onBackPressed();
                return;
            }
            if (v.getId() == R.id.ibt_volume_down) {
                // The step is a tenth of the maximum in integer steps, and a step that would go
                // below zero is ignored. Example: maximum 15 gives step 1; at progress 0, volume
                // down does nothing. With a maximum below 10 the step is 0.
                if (volumeSeekBar.getProgress() - volumeSeekBar.getMax() / 10 < 0) {
                    return;
                }
                volumeSeekBar.setProgress(volumeSeekBar.getProgress() - volumeSeekBar.getMax() / 10);
            } else if (v.getId() == R.id.ibt_volume_up) {
                // Example: maximum 15 at progress 15 gives 16 > 15, so volume up returns. The seek
                // bar's listener applies accepted steps to the stream.
                if (volumeSeekBar.getProgress() + volumeSeekBar.getMax() / 10 > volumeSeekBar.getMax()) {
                    return;
                }
                volumeSeekBar.setProgress(volumeSeekBar.getProgress() + volumeSeekBar.getMax() / 10);
            } else if (v.getId() == R.id.ibt_media_play_pause) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        progressSeekBar.removeCallbacks(progressUpdater);
                        if (playPauseButton != null)
                            playPauseButton.setImageResource(R.drawable.qs_player_play);
                    } else {
                        // Polling restarts before start so the icon and bar catch up within about
                        // 10 ms. Pausing removes the chain, which stops progress updates while
                        // paused.
                        progressSeekBar.removeCallbacks(progressUpdater);
                        progressSeekBar.postDelayed(progressUpdater, 10);
                        videoView.start();
                        progressSeekBar.setProgress(videoView.getCurrentPosition());
                        if (playPauseButton != null)
                            playPauseButton.setImageResource(R.drawable.qs_player_pause);
                    }
                }
            } else if (v.getId() == R.id.ibt_media_rew) {
                Fragment fragment = getActivity().getSupportFragmentManager()
                        .findFragmentByTag(PlaylistDetailFragment.class.getName());
                if (fragment != null && fragment instanceof PlaylistDetailFragment) {
                    // At the first entry, previous does nothing. Otherwise the current playback
                    // stops before position is decremented and the new entry is shown.
                    if (position > 0) {
                        stopPlayback();
                        position--;
                        showMedia(getView(), position);
                    }
                }
            } else if (v.getId() == R.id.ibt_media_ff) {

                Fragment fragment = null;
                if (getActivity() != null)
                    fragment = getActivity().getSupportFragmentManager()
                            .findFragmentByTag(PlaylistDetailFragment.class.getName());
                if (fragment != null && fragment instanceof PlaylistDetailFragment) {
                    fragment = getActivity().getSupportFragmentManager()
                            .findFragmentByTag(PlaylistDetailFragment.class.getName());
                    if (fragment != null && fragment instanceof PlaylistDetailFragment) {
                        // Advances only while entries remain. At the last entry it calls
                        // onBackPressed instead, which also ends auto-advancing runs.
                        if (position < ((PlaylistDetailFragment) fragment).getPlaylistAdapter().getItemCount() - 1) {
                            stopPlayback();
                            position++;
                            showMedia(getView(), position);
                        } else
                            getActivity().onBackPressed();
                    }
                }

            }
        }
    };

    /**
     * Removes its own listeners on end, so it fires once per animation, then animates the
     * controller children in.
     */
    private AnimatorListenerAdapter revealEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            super.onAnimationEnd(animation);
            animation.removeAllListeners();

            showControllerChildren();
        }
    };

    /**
     * Posted by showMedia for image entries when fromFab is set. It checks fromFab again at run
     * time, and clicking fast-forward reuses the normal next-entry logic.
     */
    Runnable autoAdvanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopPlayback();
                        if (fromFab) {
                            if (fastForwardButton != null)
                                fastForwardButton.callOnClick();
                        }
                    }
                });
            }
        }
    };

    /**
     * Public entry point for moving to the next entry. When PlaylistDetailFragment.previewing is
     * true the adapter is not read and the preview closes. A missing playlist fragment makes the
     * count lookup throw, and that is only logged.
     */
    public void playNext() {
        try {
            final Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(PlaylistDetailFragment.class.getName());
            if (!PlaylistDetailFragment.previewing && position < ((PlaylistDetailFragment) fragment).getPlaylistAdapter().getItemCount() - 1) {
                stopPlayback();
                position++;
                showMedia(getView(), position);
            } else
                getActivity().onBackPressed();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }
}
