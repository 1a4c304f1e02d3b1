/*
 * Plays a video from a URL in a VR video view, with an overlay of a play/pause button, a seek bar
 * and position/duration labels that a tap on the video shows or hides. The current URL and the
 * overlay views are static fields, so onResume, loadVideo and the VR event listener all work on
 * the same state. onCreateView must run before loadVideo, because loadVideo uses vrVideoView and
 * seekBar. Completion, load failure, the first second of playback and the auto-hide of the
 * controls are passed to the play handler of VideoPlayerFragment2 as numbered messages rather than
 * handled here. A fragment held in youtubeFragment is torn down by removeYouTubeFragment when the
 * player closes.
 */
package app.mediaview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.media.SureVideoSettings;
import app.settings.Logger2;
import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.surevideo.R;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import org.greenrobot.eventbus.EventBus;
import model.TextHolder;
import app.playback.PlaybackStopper;

import java.util.concurrent.TimeUnit;

public class VideoPlayerFragment extends Fragment {
    /**
     * Set through setCurrentUrl before the fragment resumes; onResume passes it to loadVideo
     * whenever there is no saved position to return to.
     */
    public static String currentUrl = "";
    public static void setCurrentUrl(String url) {
        currentUrl = url;
    }
    /**
     * The overlay views are static and shared by every instance; onDestroyView clears them only
     * while the view being destroyed still owns them.
     */
    private static ImageView playPauseButton;
    private static TextView currentTimeView, durationView;
    public static SeekBar seekBar;
    /**
     * Tracks whether the overlay is shown: onClick toggles it, onPause sets it true and the
     * seek-back path of onResume sets it false.
     */
    private static boolean controlsVisible = false;
    private static boolean isPlaying = false;
    public static String getCurrentUrl() {
        return currentUrl;
    }
    public  VrVideoView vrVideoView;
    /**
     * Wall-clock time of the last frame that onNewFrame processed, used to limit its updates to
     * one per second.
     */
    private static long lastFrameTime = 0;
    /**
     * Reset on each load and set once playback passes 1000 ms, so message 87 is cancelled only
     * once per video.
     */
    private static boolean firstSecondReached = false;
    public VideoPlayerFragment youtubeFragment;

    /**
     * Loads url into the VR view, resets the progress state and arms a delayed message 87 on the
     * play handler for 10 seconds later. onNewFrame removes that message once playback passes one
     * second, and onPause also removes it. The message therefore fires only if the video has not
     * reached its first second within 10 seconds of the load.
     */
    public void loadVideo(String url){
        VrVideoView.Options options = new VrVideoView.Options();
        options.inputType = 1;
        options.inputFormat = 1;

        try {
            vrVideoView.loadVideo(Uri.parse(url), options);
            firstSecondReached = false;
            seekBar.setProgress(0);
            PlaybackStopper.stop(ImportExportSettings.settingsStore.getAppContext(), false,true);

            vrVideoView.setFullscreenButtonEnabled(false);
            vrVideoView.setInfoButtonEnabled(false);
            // The display mode follows the VR setting on every load; mode 1 is also the mode that
            // removeYouTubeFragment restores.
            if (SureVideoSettings.getInstance().isEnableVrMode())
                vrVideoView.setDisplayMode(3);
            else
                vrVideoView.setDisplayMode(1);
            vrVideoView.loadVideo(Uri.parse(url), options);
            // Removing before sending keeps at most one pending 87 message, so a repeated load
            // restarts the 10-second window instead of adding a second message.
            VideoPlayerFragment2.getPlayHandler().removeMessages(87);
            VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(87, 10000);
        }
        catch (Throwable th)
        {
            // Any failure is logged and the load is abandoned, including one caused by a null
            // vrVideoView or seekBar before onCreateView has run.
            Logger2.logError(th);
        }
    }
    /**
     * Splits millis into hours, minutes and seconds by subtracting the whole units already
     * counted. For example, 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, shown as
     * 01:02:05. Hours do not wrap, so 100 h prints as 100.
     */
    private static String formatTime(long millis) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
    /**
     * 0 before any load result, 1 after onLoadSuccess and 2 after onLoadError; only the event
     * listener writes it.
     */
    private int loadState = 0;
    private boolean pendingPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment's container adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.vr_player_fragment, container, false);
        vrVideoView = view.findViewById(R.id.vr_view);
        // Set the event listener to handle video events
        vrVideoView.setEventListener(new VrEventListener());

        // Initialize the play/pause button and seekBar
        playPauseButton = view.findViewById(R.id.play_pause_button);

        // These assignments overwrite the static fields, so the most recently created view owns
        // the overlay for all instances.
        currentTimeView = view.findViewById(R.id.vr_current_time);
        durationView = view.findViewById(R.id.vr_duration);
        seekBar = view.findViewById(R.id.vr_seek_bar);

        // Only user changes reach seekTo; setProgress calls from loadVideo and onNewFrame just
        // update the time text.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek to the selected position when the user moves the seek bar
                if (fromUser) vrVideoView.seekTo(progress);
                currentTimeView.setText(formatTime(vrVideoView.getCurrentPosition()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Set the click listener for the play/pause button
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying is static and onLoadSuccess also sets it true, so the first tap after
                // a load pauses playback.
                if (isPlaying) {
                    vrVideoView.pauseVideo();
                    playPauseButton.setImageResource(R.drawable.vr_play_button); // Change icon to play
                    isPlaying = false;
                } else {
                    vrVideoView.playVideo();
                    playPauseButton.setImageResource(R.drawable.vr_pause_button); // Change icon to pause
                    isPlaying = true;
                }
            }
        });

        return view;
    }

    /**
     * Receives the VR view's callbacks for this fragment. It reads the static overlay fields and
     * forwards completion and load errors to the play handler.
     */
    private class VrEventListener extends VrVideoEventListener {

        @Override
        public void onClick() {
            // Toggle the visibility of the playPause button and seekBar
            if (controlsVisible) {
                setControlsVisible(false); // Hide controls
            } else {
                setControlsVisible(true); // Show controls
            }
            // The flag flips after setControlsVisible, so the check below sees the new state. With
            // control type 0 the call shows nothing, but the flag still flips.
            controlsVisible = !controlsVisible; // Toggle control visibility flag

            // When the overlay is shown, the labels are refreshed and message 86 is re-armed for 5
            // seconds, so each tap restarts that delay.
            if (controlsVisible && SureVideoSettings.getInstance().getControlType() != 0) {
                // Show the UI when the video is clicked
                setControlsVisible(true);
                currentTimeView.setText(formatTime(vrVideoView.getCurrentPosition()));
                durationView.setText(formatTime(vrVideoView.getDuration()));
                VideoPlayerFragment2.getPlayHandler().removeMessages(86);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(86, 5000);
            }
        }
        @Override
        public void onCompletion() {
            // When a scheduled restart is pending, message 90 is queued before 85, so the handler
            // receives it first.
            if (ScheduledRestartReceiver.restartPending) {
                VideoPlayerFragment2.getPlayHandler().removeMessages(90);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(90);
            }
            // Handle the end of the video playback
            VideoPlayerFragment2.getPlayHandler().removeMessages(85);
            VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(85);
        }

        @Override
        public void onLoadError(String errorMessage) {
            // Failure clears restartSuppressed and success sets it, so the flag follows the last
            // load result. A failure is then handled like completion by sending message 85.
            ScheduledRestartReceiver.restartSuppressed= false;
            loadState = 2;
            Logger2.logInfo(errorMessage);
            // The toast is skipped when the fragment is detached, because there is then no
            // activity to show it in.
            if(getActivity() != null)
                Toast.makeText(getActivity(), R.string.unable_to_load, Toast.LENGTH_LONG).show();
            VideoPlayerFragment2.getPlayHandler().removeMessages(85);
            VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(85);
        }

        @Override
        public void onLoadSuccess() {
            loadState = 1;
            ScheduledRestartReceiver.restartSuppressed= true;
            try {
                Logger2.logInfo("Successfully loaded video " + vrVideoView.getDuration());
                vrVideoView.playVideo();
                isPlaying = true;
                long duration = vrVideoView.getDuration();
                // The seek bar range is in milliseconds, so progress values match seekTo and
                // getCurrentPosition. The int cast limits this to about 24.8 days.
                seekBar.setMax((int) duration);
                durationView.setText(formatTime(duration));
            }catch (Throwable th){
                Logger2.logInfo("error inside onLoadSuccess:"+th);
            }

        }

        @Override
        public void onNewFrame() {
            Logger2.logInfo("Inside onNewFrame() method");
            // Frames arrive far more often than once a second, and this check lets only the first
            // frame after each 1000 ms gap do the work.
            if (System.currentTimeMillis() - lastFrameTime >= 1000) {
                // Update the last frame time
                lastFrameTime = System.currentTimeMillis();

                long currentPosition = vrVideoView.getCurrentPosition();
                // Once playback passes the first second, cancel the pending message only once
                if (currentPosition >= 1000 && !firstSecondReached) {
                    VideoPlayerFragment2.getPlayHandler().removeMessages(87);
                    firstSecondReached = true;
                }

                // Update the seek bar and current time if controls are visible
                if (seekBar.getVisibility() == View.VISIBLE) {
                    seekBar.setProgress((int) currentPosition);
                    currentTimeView.setText(formatTime(currentPosition));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A newer instance may already have bound its own views to these shared fields.
        if (getView() != null && seekBar == getView().findViewById(R.id.vr_seek_bar)) {
            playPauseButton = null;
            currentTimeView = null;
            durationView = null;
            seekBar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Rendering is paused before shutdown, and the listener is removed so the VR view no
        // longer refers to this fragment.
        if (vrVideoView != null) {
            vrVideoView.pauseRendering();
            vrVideoView.shutdown();
            vrVideoView.setEventListener(null);
            vrVideoView = null;
        }
    }

    /**
     * Removes the child fragment, then posts a TextHolder holding a single space on the EventBus.
     * The method is synchronized on this fragment, so overlapping closes run one at a time.
     */
    protected synchronized void closePlayer() {
        removeYouTubeFragment();

        EventBus.getDefault().post(new TextHolder(" "));
    }

    public void removeYouTubeFragment(){
        try{
            // Does nothing when the fragment is detached from a fragment manager or no child
            // fragment is held.
            if (getFragmentManager() == null || youtubeFragment == null) {
                return;
            }

            if (vrVideoView.getDisplayMode() != 1) {
                vrVideoView.setDisplayMode(1);
            }
            getFragmentManager().beginTransaction().hide(youtubeFragment).detach(youtubeFragment).remove(youtubeFragment).commit();
            // Runs the removal now rather than later, so youtubeFragment can be cleared straight
            // after.
            getFragmentManager().executePendingTransactions();
            youtubeFragment = null;
            Logger2.logInfo("#VideoPlayerFragment  Removing YouTubeFragment");
        }
        catch (Exception e) {
            Logger2.logError(e);
        }
    }

    // Helper method to show or hide controls
    public void setControlsVisible(boolean visible) {
        // Returns early once onDestroyView has cleared the shared views, so listener callbacks
        // after teardown do nothing.
        if (playPauseButton == null || seekBar == null || currentTimeView == null || durationView == null) {
            return;
        }

        if (visible) {
            // Only control types 1 and 2 show the overlay and other values leave it hidden, while
            // hiding applies whatever the type.
            if (SureVideoSettings.getInstance().getControlType() == 1 || SureVideoSettings.getInstance().getControlType() == 2) {
                playPauseButton.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                currentTimeView.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
            }
        } else {
            playPauseButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            currentTimeView.setVisibility(View.GONE);
            durationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(vrVideoView != null ) {
            vrVideoView.pauseRendering();
            // The position is kept so onResume can seek back to it. Setting controlsVisible true
            // means the next tap hides the overlay.
            savedPosition = vrVideoView.getCurrentPosition();
            controlsVisible = true;
        }
        // Message 87, armed by loadVideo, is dropped while the fragment is paused.
        VideoPlayerFragment2.getPlayHandler().removeMessages(87);
    }
    /**
     * Milliseconds captured in onPause; a value of 0 means nothing to restore, so onResume reloads
     * from the URL instead.
     */
    public long savedPosition = 0;

        @Override
        public void onResume() {
            super.onResume();

            // A saved position above 0 with a visible view resumes in place. Otherwise, as on the
            // first resume after creation with savedPosition 0, the current URL is loaded from the
            // start.
            if (vrVideoView != null && vrVideoView.getVisibility() == View.VISIBLE && savedPosition > 0) {
                vrVideoView.seekTo(savedPosition);
                vrVideoView.resumeRendering();
                vrVideoView.playVideo();
                controlsVisible = false;
            } else if (getCurrentUrl() != null) {
                if (vrVideoView != null) vrVideoView.resumeRendering();
                // If this is the first time or reloading, load the video
                loadVideo(getCurrentUrl());
            }
        }

}
