/*
 * Plays the entries of the shared list in MainActivity.playlistPaths one at a time, showing each
 * as video or audio, a web page, a YouTube or VR sub-fragment, or a timed image. Most work arrives
 * as codes on the static WeakHandler, which handleMessage dispatches: for example 30 shows the
 * next slideshow image, 69 moves to the next item and 33 reloads the ticker. EventBus commands and
 * MediaPlayer callbacks feed into the same methods. playVideo advances currentIndex through
 * getNextVideoPath and picks a view by media type, and onCompletion and onError call it again,
 * which keeps the loop going. Views and flags are static, so they belong to whichever fragment
 * last ran onCreate or onCreateView.
 */
package app.mediaview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.Logger2;
import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.common.ui.ImportExportSettings;
import app.media.SureVideoSettings;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoView;
import app.settings.AppHelper;
import com.zallaren.surevideo.fragmentview.CustomMediaController;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.fragmentview.SureVideoWebView;
import app.license.LicenseManager;
import com.zallaren.surevideo.overlay.DragLayer;
import com.zallaren.surevideo.service.WiFiStateReceiver;
import app.settings.OverlayView;
import watchdog.AppWatchDog;

import app.license.PlaybackHelper;
import app.media.FileDownloadTask;
import app.media.RssFeedTask;
import app.settings.WeakHandler;
import app.settings.MessageHandler;

import model.CountHolder;
import model.LabelHolder;
import model.NextCommand;
import model.PauseCommand;
import model.PlayCommand;
import model.PreviousCommand;
import model.RestartCommand;
import model.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Plays playlist items as video or audio, swf pages or images and reacts to codes from
 * handler. Views and playback state are static so static methods and other classes reach
 * the fragment last set in onCreate as instance.
 */
public class VideoPlayerFragment2 extends Fragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MessageHandler {

	/**
	 * Shared video surface. playVideoFile, streamVideoFromUrl and code 39 set its path, and this
	 * fragment receives its prepared, error and completion callbacks.
	 */
	public static SureVideoView videoView;
	public static ImageView imageView;
	public static SureVideoWebView webView;
	public static DragLayer dragLayer;
	/**
	 * Path of the item being played, set by playVideo. hasResolvableUrl requires it to be
	 * non-empty before it tests any URL for a YouTube id.
	 */
	public static String currentVideoPath;
	/**
	 * Position of the current item in MainActivity.playlistPaths. A value of -1 means the next
	 * getNextVideoPath increments it to 0. Several paths lower it so that the following increment
	 * replays an item or steps back.
	 */
	public static int currentIndex = -1;
	public static FragmentManager fragmentManager;
	/**
	 * VR sub-fragment placed in the YouTube frame. Code 86 hides its controls, and
	 * setYoutubeMode(false) removes it and clears this field.
	 */
	public static VideoPlayerFragment vrFragment;

	private ImageView wifiView;
	/**
	 * Drawable last built for the wifi icon or for the logo/loading background. It is static, so
	 * applyBackground or setWifiBackground given a null bitmap re-apply the previous drawable.
	 */
	private static BitmapDrawable backgroundDrawable = null;
	/**
	 * Fragment last passed through onCreate. Static helpers such as playPreviousVideo and
	 * launchWebSite call through it.
	 */
	public static VideoPlayerFragment2 instance;
	/**
	 * Set in onCreate. onStart then plays the first item once and onResume starts the video view
	 * once, and both clear it afterwards.
	 */
	private static boolean firstRun = false;
	/**
	 * Set by onPause when it pauses the video, so that onResume starts the video again unless a
	 * web page is open.
	 */
	private static boolean pausedByLifecycle = false;
	/**
	 * When true, onStart does not start playback and onPause leaves the video and web timers
	 * running.
	 */
	private static boolean suspended = false;
	/**
	 * Index of the image that the next code 30 shows. After each image it runs one ahead of
	 * currentIndex.
	 */
	public static int imageIndex = 0;
	public static List playList;
	public static String rssText;
	/**
	 * startPlayback resumes the video only while this is true, and restartPlayback tests it too. A
	 * resume clears it.
	 */
	public static boolean pendingSkip = false;
	/**
	 * Set by every explicit seek, so the next startPlayback resume keeps that position instead of
	 * restoring pausedPosition.
	 */
	public static boolean seekRequested = false;
	/**
	 * Item that code 39 shows directly, choosing the view by file extension.
	 */
	public static String pendingPath = "";
	public static boolean startupSkipped = false;
	public static boolean startAllowed = true;
	private boolean controllerShown = false;
	/**
	 * Counts consecutive playVideo calls that found no path, and resets to 0 once a path plays.
	 * When it reaches the playlist size, code 61 goes to the main handler instead of another code
	 * 69 retry.
	 */
	public static int retryCount = 0;
	/**
	 * True while a navigated web page replaces the media. startPlayback then replays the
	 * interrupted item, and loadWebPage loads the URL as given instead of as a file URL.
	 */
	public static boolean webNavigation = false;
	private Timer timer = null;
	public static boolean pendingSwitch = false;
	public FileDownloadTask cacheDownloader;
	/**
	 * Makes the next playVideo use the path it is given instead of advancing currentIndex.
	 * skipToNextMedia sets it in image mode, and code 30 and playVideo clear it.
	 */
	public static boolean skipRequested = false;
	public static boolean fromOverlay = false;
	public static boolean streamFlag = false;
	/**
	 * While true, code 30 still shows its image but schedules no next one. pausePlayback sets it;
	 * startPlayback, restartPlayback and updateOverlayVisibility clear it.
	 */
	public static boolean imagePaused = false;
	/**
	 * When set, playVideo plays exactly the path passed in without calling getNextVideoPath.
	 * playPreviousVideo sets it, and playVideo clears it after choosing.
	 */
	public static boolean skipPending = false;
	/**
	 * One static handler shared by all instances. onCreate points its listener at the newest
	 * fragment, so delayed messages run on that fragment.
	 */
	public static WeakHandler handler = new WeakHandler();
	/**
	 * Alternates the load bar drawable each second: even counts use one drawable, odd counts the
	 * other.
	 */
	private static int progressTick = 0;
	/**
	 * Locally constructed MainActivity passed to the playlist helpers in getNextVideoPath and
	 * onCompletion.
	 */
	public MainActivity mainActivity = new MainActivity();
	public TextView subtitleView = null;
	private String videoIdKey = "video_id";

	/**
	 * Video position in ms captured by pausePlayback. On resume, startPlayback writes it to
	 * SureVideoView.lastPosition unless a seek happened in between.
	 */
	int pausedPosition = 0;
	/**
	 * Position read by startPlayback just before it resumes the video.
	 */
	int resumePosition = 0;

	private RelativeLayout mainLayout;
	public static RelativeLayout youtubeLayout;
	public static RelativeLayout rssFrame;
	public static RelativeLayout secondMainLayout;
	public static FrameLayout loadProgressFrame;
	public static FrameLayout audioThumbnailFrame;
	public static FrameLayout loadingFrame;
	public static FrameLayout youtubeVideoFrame;

	public static FrameLayout backButtonFrame;
	public static FrameLayout trialFrame, wifiFrame;
	public static TextView rssTextView;
	public ImageView audioThumbnailView;
	public static FrameLayout overlayButtonFrame;
	public static ImageView switchToVideoView;

	public FrameLayout sureVideoFrame;
	public ImageView primaryImage;
	public ImageView secondaryImage;


	/**
	 * Dispatches every code posted to the shared handler. The whole switch sits in one try, so a
	 * failure in any case is logged and the message is dropped instead of propagating out of the
	 * handler.
	 */
	@Override
	public void handleMessage(final Message msg) {
		try {
			switch (msg.what) {
			// Code 27 carries a loaded logo bitmap. Without a bitmap, applyBackground keeps the
			// previous drawable and only re-applies its gravity.
			case 27: {
				if (msg.obj != null && msg.obj instanceof Bitmap) {
					applyBackground(((Bitmap) (msg.obj)), false);
				} else {
					applyBackground(null, false);
				}
			}
				break;

			// Code 30 is one slideshow step. It shows entry imageIndex, then schedules the next
			// step after the image timeout, or after 1 ms if the file could not be decoded.
			case 30:
				try {
					currentIndex = imageIndex; // Update current index for showing
								// correct info
			   if (imageIndex < MainActivity.playlistPaths.size()) {
				// The path is recorded for analytics before decoding, so an image that fails to
				// decode still counts as accessed.
				String path = ((String) MainActivity.playlistPaths.get(imageIndex)).toString();
				recordMediaAccess(path);
				File file = new File(PlaybackHelper.decodeUrl(path));
				// The bitmap is decoded for the screen size. A null result is handled below as a
				// display failure.
				Bitmap bitmap = PlaybackHelper.decodeScaledFile(file, SureVideoSettings.screenWidth, SureVideoSettings.screenHeight);
				if (bitmap != null) {
				 // Scale setting 0, 1 and 2 map to CENTER_INSIDE, FIT_XY and FIT_CENTER. Any other
				 // value keeps the view's current scale type.
				 switch(SureVideoSettings.getInstance().getScaleImage()){
				 case 0:
					 imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				     break;
				 case 1:
					 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					 break;
				 case 2:
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			        break;
				 }
				    imageView.setImageBitmap(bitmap);
					}

						// Every pass, a skip's too, moves past the image it shows and clears a
						// skip's flag.
						imageIndex++;
						skipRequested = false;

						// Image Load issue.
						if (bitmap == null) {
							// Error in display media.
							if (SureVideoSettings.getInstance().isShowToastMessages())
								Toast.makeText(getActivity(),"Unable to display :  " + path, Toast.LENGTH_SHORT).show();

							// A failed image moves on after 1 ms, so the slideshow skips it,
							// unless the slideshow is paused.
							if (!imagePaused) {
								scheduleImageDisplay(1);
							}
						} else {
							if (!imagePaused) {
								// For example, an image timeout of 8 gives 8000 ms until the next
								// code 30.
								scheduleImageDisplay(
										SureVideoSettings.getInstance().getImageTimeout() * 1000);
							}
						}
					} else {
					// End of playlist, cycle back to first

					imageIndex = 0;
					// Past the last image, the index restarts at 0 and the playlist is loaded
					// again. An empty list is polled again every 10 s; otherwise the first image
					// comes after 1 s.
					PlaybackHelper.startPlaylistPlayback(getActivity(), true, null);
					if (MainActivity.playlistPaths.size() == 0) {
						scheduleImageDisplay(10000);
					} else {
						scheduleImageDisplay(1000);
					}
					}
				} catch (Exception e) {
					// On any failure the slideshow still advances by one and tries again after 1
					// ms.
					Logger2.log(e);
					Toast.makeText(
							getActivity(),
							"Unable to display : "
									+ ((String) MainActivity.playlistPaths.get(imageIndex))
											.toString(), Toast.LENGTH_SHORT)
							.show();
					imageIndex++;
					scheduleImageDisplay(1);
				}
				break;
			// Code 32 follows a network change (onNetworkStateChanged delays it by 3 s) and is
			// also sent at the start of every playVideo. It refreshes the wifi icon and, for RSS
			// tickers (type 0), reloads the feed.
			case 32:
				updateWifiStatus();
				if (SureVideoSettings.getInstance().isEnableTextScrolling() && SureVideoSettings.getInstance().getTextScrollingType() == 0)
					updateRssFeed();
				break;
			// Code 33 loads the ticker text. Type 0 fetches RSS asynchronously through
			// RssFeedTask. Type 1 reads a local text file on this thread and shows it, or shows a
			// toast if the file is blank.
			case 33:
				rssText = "";
				if (SureVideoSettings.getInstance().isEnableTextScrolling()) {
					if (SureVideoSettings.getInstance().getTextScrollingType() == 0) {
						// Make sure rss is loaded async on main feed options.
						rssTextView.setText("RSS Loading...");
						new RssFeedTask(this).execute(new String[0]);
					} else if (SureVideoSettings.getInstance().getTextScrollingType() == 1) {
						rssTextView.setText("Text Feed Loading...");
						String textFeedText = AppHelper.readFileContent(
								SureVideoSettings.getInstance().getTextFeedFilePath(), false);
						rssTextView.setText("");
						if (!AppHelper.isBlankString(textFeedText)) {
							rssTextView.setText(textFeedText);
						} else {
							Toast.makeText(
									ImportExportSettings.instance,
									"Text Feed File is Empty/Invalid",
									5000).show();
						}
					}
				}
				break;
			// Code 34 schedules the next RSS refresh. Text-file tickers are not refreshed on a
			// timer.
			case 34:
				if (SureVideoSettings.getInstance().getTextScrollingType() == 0) {
					scheduleRssRefresh();
				}
				break;
			// Code 48 carries a download percentage in arg1; sendProgress posts it.
			case 48:
				updateLoadProgress(msg.arg1);
				break;
			case 49:
				updateProgressSpinner();
				break;

			// Codes 57 to 60 mirror the EventBus commands: pause, play, restart, and seek with
			// whole seconds in obj.
			case 57:
				pausePlayback();
				break;
			case 58:
				startPlayback();
				break;
			case 59:
				restartPlayback();
				break;
			case 60:
				if (msg.obj != null) {
					seekToSeconds((Integer) msg.obj);
					}
				break;
			// Code 69 moves to the next playlist item. Slideshow pauses remove it, and
			// playImageFile and empty-path retries post it with a delay.
			case 69:
				playVideo("");
				break;
			// Code 39 shows pendingPath directly, choosing the view by extension. Common image
			// types go to the image view, .swf to the web view and anything else to the video
			// view. The test is case-sensitive, and .JPG is the only upper-case form.
			case 39:
				try {
					if (!AppHelper.isEmptyString(pendingPath)) {
						recordMediaAccess(pendingPath);

						if (pendingPath.endsWith(".png")
								|| pendingPath.endsWith(".jpeg")
								|| pendingPath.endsWith(".gif")
								|| pendingPath.endsWith(".jpg")
								|| pendingPath.endsWith(".JPG")
								|| pendingPath.endsWith(".bmp")) {
							try {
								pendingPath = new File(pendingPath)
										.getAbsolutePath().substring(6);
								imageView.setVisibility(View.VISIBLE);
								videoView.setVisibility(View.GONE);
								webView.setVisibility(View.GONE);
								File file = new File(
										PlaybackHelper.decodeUrl(pendingPath));
								Bitmap bitmap = PlaybackHelper.decodeScaledFile(file, 
	        					SureVideoSettings.screenWidth,SureVideoSettings.screenHeight);
								imageView.setImageBitmap(bitmap);
							} catch (Exception e) {
								Logger2.log(e);
								Toast.makeText(getActivity(),
										"Unable to display Image :  "
												+ pendingPath,
										Toast.LENGTH_LONG).show();
							}
						} else if (pendingPath.endsWith(".swf")) {
							imageView.setVisibility(View.GONE);
							videoView.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							loadWebPage(pendingPath);
						} else if (!(pendingPath.endsWith(".swf")
								|| pendingPath.endsWith(".png")
								|| pendingPath.endsWith(".jpeg")
								|| pendingPath.endsWith(".gif")
								|| pendingPath.endsWith(".jpg")
								|| pendingPath.endsWith(".JPG")
								|| pendingPath.endsWith(".bmp"))) {
							// This branch is the complement of the two above, so every non-empty
							// pendingPath lands in exactly one branch.
							imageView.setVisibility(View.GONE);
							videoView.setVisibility(View.VISIBLE);
							videoView.setVideoPath(pendingPath);
						}
					}
				} catch (Exception e) {
					Logger2.log(e);
				}
				break;
			// Code 67 only starts the video view from wherever it stands. Code 68 restarts the
			// playlist at its first item.
			case 67:
				if (videoView != null) {
					videoView.start();
				}
				break;
			case 68:
				restartFromBeginning();
				break;
			// Code 70 carries a stream URL in obj, and playVideoFile posts it when there is no
			// network. An empty payload hides the loading screen, reports the current entry and
			// moves to the next item.
			case 70:
				if (msg.obj != null
						&& !AppHelper.isEmptyString(msg.obj.toString())) {
					streamVideoFromUrl(msg.obj.toString());
				} else {
					if (loadingFrame.getVisibility() == View.VISIBLE)
						loadingFrame.setVisibility(View.GONE);
					Toast.makeText(getActivity(),
							"Unable to play :  "
									+ (String) (MainActivity.playlistPaths
											.get(currentIndex)),
							Toast.LENGTH_SHORT).show();
					playVideo("");
				}
				break;
				// Codes 78 to 81 each ask the current YouTube fragment to resume. refreshPlayback
				// and playPreviousVideo post 78 and 79 after 2 s, and setYoutubeMode posts 81 when
				// it leaves YouTube mode.
				case 78:
					try {
						if (YouTubePlayerFragment.current != null) {
							YouTubePlayerFragment.current.resumeVideo();
						}
					} catch (Exception ex) {
						Logger2.log(ex);
					}
					break;

				case 79:
					try {
						if (YouTubePlayerFragment.current != null) {
							YouTubePlayerFragment.current.resumeVideo();
						}
					} catch (Exception ex) {
						Logger2.log(ex);
					}
					break;

				case 80:
					if (YouTubePlayerFragment.current != null) {
						YouTubePlayerFragment.current.resumeVideo();
					}
					break;

				case 81:
					try {
						if (YouTubePlayerFragment.current != null) {
							YouTubePlayerFragment.current.resumeVideo();
						}
					} catch (Exception ex) {
						Logger2.log(ex);
					}
					break;

			case 85:
				// The VR and YouTube players report the end of their item: move on to the next one.
				playVideo("");
				break;
			case 86:
				// The VR fragment hides its controls 5 s after a tap showed them.
				if (vrFragment != null) {
					vrFragment.setControlsVisible(false);
				}
				break;
			case 87:
				// The VR video did not pass its first second within 10 s of loading: go on to the next item.
				playVideo("");
				break;
			case 95:
				// RssFeedTask got feed text: the ticker that a failed fetch hid shows again.
				rssFrame.setVisibility(View.VISIBLE);
				break;
			case 90:
				// A scheduled restart waited for the current item to end.
				requestRestart();
				break;
			// Code 73 returns from the web page to media playback.
			case 73:
				onOverlayHidden();
				break;
			// Code 66 checks again the schedule that decides whether the screen stays on.
			case 66:
				checkSchedulePreventSuspend();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * On a configuration change, if overlay controls apply (overlay on, album view off, a control
	 * type other than 0, no shortcut), asks the main handler to run its code 6 once. Removing the
	 * message first keeps only one code 6 pending.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (SureVideoSettings.getInstance().isEnableOverlay()
				&& !SureVideoSettings.getInstance().isEnableAlbumView() && !((SureVideoSettings.getInstance().getControlType() == 0)) && !MainActivity.shortcutReceived) {
			MainActivity
					.getMainHandler()
					.removeMessages(6);
			MainActivity
					.getMainHandler()
					.sendEmptyMessage(6);
		}
	}

	/**
	 * Binds the shared handler to this fragment and marks a first run. Unless album view, custom
	 * view or a shortcut launch is active, the playlist is started here, before onStart calls
	 * playVideo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically so that the static setYoutubeMode can remove the VR fragment.
		fragmentManager = getFragmentManager();
		handler.setListener(this);
		instance = this;
		firstRun = true;
		webNavigation = false;

        if (!SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isCustomViewEnabled() && !MainActivity.shortcutReceived)
		PlaybackHelper.startPlaylistPlayback(getActivity(), true, null);
	}

	/**
	 * Inflates the layout and fills the static view fields that every other method relies on.
	 * Methods that touch those fields before this has run meet null views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Logger2.log("Inside onCreateView");
		View view = inflater.inflate(R.layout.video_player_fragment, container,false);

		videoView = (SureVideoView) view.findViewById(R.id.videoView);
		webView = (SureVideoWebView) view.findViewById(R.id.myWebView);
		imageView = (ImageView) view.findViewById(R.id.images);
		dragLayer = (DragLayer) view.findViewById(R.id.drag_layer);

		// This fragment is the video view's prepared, error and completion listener, which keeps
		// the loop going: completion and error both call playVideo for the next item.
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setKeepScreenOn(true);
		mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
		rssFrame = (RelativeLayout) view.findViewById(R.id.rssFrame);
		secondMainLayout = (RelativeLayout) view.findViewById(R.id.second_main_layout);
		audioThumbnailFrame = (FrameLayout)view.findViewById(R.id.audioThumbnailFrame);
		rssTextView = (TextView) view.findViewById(R.id.rssTextView);
		overlayButtonFrame = (FrameLayout) view
				.findViewById(R.id.btnOverlayFrame);
		backButtonFrame = (FrameLayout) view.findViewById(R.id.backButtonFrame);
		switchToVideoView = (ImageView) view
				.findViewById(R.id.switchToVideo);
		trialFrame = (FrameLayout) view.findViewById(R.id.trialFrame);
		sureVideoFrame = (FrameLayout) view
				.findViewById(R.id.sure_video_frame);
		primaryImage = (ImageView) view.findViewById(R.id.imageView);
		secondaryImage = (ImageView) view
				.findViewById(R.id.imageView1);
		wifiFrame = (FrameLayout) view.findViewById(R.id.wifiFrame);
		wifiView = (ImageView) view.findViewById(R.id.wifiView);
		loadingFrame = (FrameLayout) view.findViewById(R.id.loadingFrame);
		loadProgressFrame = (FrameLayout) view.findViewById(R.id.loadProgressBarFrame);
		audioThumbnailView = (ImageView)view.findViewById(R.id.audioThumbnailView);
		youtubeLayout = (RelativeLayout) view.findViewById(R.id.youtube_relative_layout);
		youtubeVideoFrame = (FrameLayout) view.findViewById(R.id.dummy_youtube_video_view);
		if (SureVideoSettings.getInstance().isKioskMode()) {
			Logger2.log("SharedPref.isKioskOn()");
			updateMediaController();
		}

		// The wifi icon is raised first, and updateBackgroundFrame then raises the trial frame
		// above the rest.
		wifiFrame.bringToFront();
		updateBackgroundFrame();
		if (SureVideoSettings.getInstance().isKioskMode()) {
			Logger2.log("SharedPref.isKioskOn()");
			updateMediaController();
		}
		switchToVideoView.setOnClickListener(new SwitchToVideoClickListener(this));
		return view;
	}

	/**
	 * Plays the entry at index, or entry 0 when index is out of range; an empty list throws inside
	 * the try and the error is only logged. playVideo uses the path as given only while
	 * skipRequested or skipPending is set; otherwise it advances currentIndex itself.
	 */
	protected void skipToVideo(int index) {
		try {
			Logger2.log("Skipping video from overlay controls");
			String path = "";
			if (index < MainActivity.playlistPaths.size() && index >= 0)
				path = (String) MainActivity.playlistPaths.get(index);
				else
				path = (String) MainActivity.playlistPaths.get(0);
			playVideo(path);
		} catch (Exception e2) {
			Logger2.log(e2);
		}
	}

	/**
	 * Posts a PlaybackCheckRunnable on the shared handler after the configured initialization
	 * delay, so the check runs once the video has had time to start.
	 */
	public void checkPlaybackStarted(final MediaPlayer mp) {
		Logger2.log("*****Inside method isVideoPlaying****");
		getPlayHandler().postDelayed(new PlaybackCheckRunnable(this, mp), SureVideoSettings.getInstance().getVideoInitializationDelay());
	}

	public void pausePlayback() {
		Logger2.log("Inside pause() of videoPlayerFragment");
		Logger2.log("SharedPref.mediaType()");
		// Image mode pauses by cancelling the pending slideshow messages (30, and 69 from
		// playImageFile). Video pauses the view and records the position for startPlayback.
		switch (SureVideoSettings.getInstance().getMediaType()) {
		case 2:
			Logger2.log("SharedPref.mediaType()==2");
			imagePaused = true;
			handler.removeMessages(30);
			handler.removeMessages(69);
			break;
		default:
			Logger2.log("SharedPref.mediaType()==default");
			// The position is read after pausing, so it is the point where playback actually
			// stopped.
			videoView.pause();
			pausedPosition = videoView.getCurrentPosition();
			updateMediaController();
			break;
		}


	}

	/**
	 * Converts seconds to ms (for example 90 becomes 90000), stores the value as
	 * SureVideoView.lastPosition and seeks there. seekRequested makes the next resume keep this
	 * position.
	 */
	public void seekToSeconds(int seekToSeconds) {
		seekRequested = true;
		SureVideoView.lastPosition = seekToSeconds * 1000;
		videoView.seekTo(SureVideoView.lastPosition);
	}

	/**
	 * Replaces the media with a web page. The slideshow messages are cancelled, the audio art and
	 * overlay button are hidden, and the back button is shown unless configured off. The video is
	 * paused before the page loads through the last created fragment.
	 */
	public void launchWebSite(String url) {
		Logger2.logEnter();
		Logger2.log( "launchWebSite");
		// OverlayView receives the status-bar setting as its visibility.
		OverlayView.setOverlayVisible(getActivity(), SureVideoSettings.getInstance().isDisableStatusBar());
		handler.removeMessages(30);
		handler.removeMessages(69);		
		if (audioThumbnailView != null)
			audioThumbnailView.setVisibility(View.GONE);
		if (overlayButtonFrame != null)
			overlayButtonFrame.setVisibility(View.GONE);
		if (backButtonFrame != null && !SureVideoSettings.getInstance().isRemovePlayButtonAfterNavigation()) {
			backButtonFrame.setVisibility(View.VISIBLE);
		}
		if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}

		if (videoView != null) {
			Logger2.log("myVideoView != null inside launchWebSite");
			videoView.pause();// now pause all play function

		}
		instance.loadWebPage(url);
		Logger2.logExit();
	}

	/**
	 * Undoes launchWebSite: it swaps the back button for the overlay button and hides the
	 * status-bar overlay if configured, then resumes. Video mode (type 0) goes through
	 * startPlayback, which replays the interrupted item if a page was open; other types clear
	 * webNavigation and play the next item.
	 */
	public void onOverlayHidden() {
		// Hide back and switch to button
		if (backButtonFrame != null)
			backButtonFrame.setVisibility(View.GONE);

		if (overlayButtonFrame != null)
			overlayButtonFrame.setVisibility(View.VISIBLE);	

		if (SureVideoSettings.getInstance().isDisableStatusBar()) {
			OverlayView.setOverlayVisible(getActivity(), false);
		}

		switch (SureVideoSettings.getInstance().getMediaType()) {
		case 0:
			startPlayback();
			break;

		default:
			webNavigation = false;
			playVideo("");
			break;

		}
		// The load bar is found through the activity's view tree and hidden if it is present.
		FrameLayout loadProg = (FrameLayout) getActivity().findViewById(R.id.loadProgressBarFrame);
		if (loadProg != null)
			loadProg.setVisibility(View.GONE);
	}

	/**
	 * Resumes after a pause or a web page. After a web page, the video view comes back, the same
	 * item replays, and a soft keyboard that is still up gets toggled.
	 */
	public void startPlayback() {

		Logger2.log("Inside Play() of videoPlayerFragment");

		if (webNavigation) {

			webNavigation = false;
			webView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			currentIndex--; // On next launch, we will require to start the same video
			playVideo("");
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);		
			Rect r = new Rect();
			mainLayout.getWindowVisibleDisplayFrame(r);
			int screenHeight = mainLayout.getRootView().getHeight();
			// Keyboard height is the root height minus the visible frame. For example, a root of
			// 1920 and a visible height of 1200 give 720, which is above the 100 px threshold, so
			// the keyboard is toggled.
			int softkeboardheight = screenHeight - (r.bottom - r.top);
			if (softkeboardheight > 100)
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		} else {
			Logger2.log("website not launched from Overlay in Play()");
			Logger2.log("SharedPref.mediaType()=");
			switch (SureVideoSettings.getInstance().getMediaType()) {

			case 2:
				Logger2.log("SharedPref.mediaType()=2");
				imagePaused = false;
				// Image mode restarts the slideshow one full image timeout later.
				scheduleImageDisplay(SureVideoSettings.getInstance().getImageTimeout() * 1000);
				break;
			default:
				Logger2.log("SharedPref.mediaType()=default");
				// Resumes only after a pause marked pendingSkip. The stored paused position is
				// restored unless an explicit seek happened meanwhile; both flags are cleared
				// afterwards.
				if (pendingSkip) {
					resumePosition = videoView.getCurrentPosition();
					if (!seekRequested) {
						SureVideoView.lastPosition = pausedPosition;
					}
					videoView.start();
					updateMediaController();
					pendingSkip = false;
					seekRequested = false;
				}
				break;

			}
		}
	}

	/**
	 * Image mode restarts the slideshow from the first entry: currentIndex -1 makes playVideo's
	 * advance land on 0.
	 */
	public void restartPlayback() {
		Logger2.log("Inside Restart method of videoPlayerFragment");

		Logger2.log("SharedPref.mediaType()=");
		switch (SureVideoSettings.getInstance().getMediaType()) {
		case 2:
			Logger2.log("SharedPref.mediaType()=2 inside restart");
			imageIndex = 0;
			imagePaused = false;
			currentIndex = -1;
			playVideo("");
			break;
		default:
			Logger2.log("SharedPref.mediaType()=default inside restart");
			// Restart seeks to 1000 ms, not to 0. As a seek, startPlayback keeps it over the paused
			// position.
			seekRequested = true;
			SureVideoView.lastPosition = 1000;
			videoView.seekTo(SureVideoView.lastPosition);
			// When a resume is pending it goes through startPlayback, which keeps the 1000 ms seek
			// because seekRequested is set.
			if (pendingSkip)
				startPlayback();
			else
				videoView.start();
			break;
		}

		
	}

	/**
	 * Advances currentIndex and returns that entry's path, or null for an empty list. Past the end
	 * (or below 0) it sets playlistEnded, reloads either the scheduled or the default playlist and
	 * wraps to entry 0. For example, with 3 entries and currentIndex 2, the call moves to 3,
	 * reloads and returns entry 0. If reading the list throws, the error is logged and an empty
	 * string is returned.
	 */
	protected String getNextVideoPath() {
		String path = "";
		Logger2.log("Getting Next Video");
		Logger2.log("path" + path);
		Logger2.log("currentVideo" + currentIndex);
		currentIndex++;
		Logger2.log("currentVideo" + currentIndex);
		Logger2.log("MainActivity.playList.size()");
		if (MainActivity.playlistPaths.size() == 0) {
			Logger2.log("inside check if MainActivity.playList.size()==0");
			return null;
		}

		try {
			if (currentIndex < MainActivity.playlistPaths.size() && currentIndex >= 0) {
				Logger2.log("currentVideo < MainActivity.playList.size() && currentVideo >= 0");
				Logger2.log("currentVideo after checking if it is less than playlist size and >0" + currentIndex);
				path = (String) MainActivity.playlistPaths.get(currentIndex);
				Logger2.log("path=" + path);
			} else {
				MainActivity.playlistEnded = true;
				if (PlaybackHelper.hasEnabledPlaylist()) {
					Logger2.log("if Utility.isScheduledPlaylistEnabled()");
					PlaybackHelper.playScheduledPlaylist(mainActivity, MainActivity.scheduleEnabled, null);
				} else {
					Logger2.log("if not Utility.isScheduledPlaylistEnabled()");
					PlaybackHelper.startPlaylistPlayback(mainActivity, true, null);
				}
				currentIndex = 0;
				Logger2.log("making currentVideo value 0");
				Logger2.log("currentVideo=" + currentIndex);
				path = (String) MainActivity.playlistPaths.get(currentIndex);
				Logger2.log("path=" + path);
			}
		} catch (Exception e) {
			Logger2.log(e);
			Logger2.log("Exception inside gettingNextVideo()");
		}
		Logger2.log("Returning Path=" + path);
		return path;
	}

	/**
	 * Image mode jumps the slideshow to the next entry at once. Other modes play the next playlist
	 * item through playVideo.
	 */
	public void skipToNextMedia() {
		switch (SureVideoSettings.getInstance().getMediaType()) {
		case 2:
			skipRequested = true;
			// The image after the one on screen (currentIndex). Past the last image wraps to 0,
			// and the image shows after 1 ms.
			imageIndex = currentIndex + 1;
			if (imageIndex < MainActivity.playlistPaths.size() && imageIndex >= 0) {
				scheduleImageDisplay(1);
			} else {
				imageIndex = 0;
				scheduleImageDisplay(1);
			}
			break;
		default:
			playVideo("");
			break;

		}
	}

	/**
	 * Steps one entry back, wrapping from 0 to the last entry. In image mode the entry shows after
	 * 1 ms; for example, currentIndex 0 in a 5-entry list gives imageIndex -1, which wraps to 4.
	 */
	public void skipToPreviousMedia() {
		switch (SureVideoSettings.getInstance().getMediaType()) {
		case 2:
			imageIndex = currentIndex - 1;
			if (imageIndex < MainActivity.playlistPaths.size() && imageIndex >= 0) {
				scheduleImageDisplay(1);
			} else {
				imageIndex = MainActivity.playlistPaths.size() - 1;
				scheduleImageDisplay(1);
			}
			break;
		default:
			currentIndex--;
			if (currentIndex < MainActivity.playlistPaths.size() && currentIndex >= 0) {
				skipToVideo(currentIndex);
			} else {
				currentIndex = MainActivity.playlistPaths.size() - 1;
				skipToVideo(currentIndex);
			}
			break;

		}
	}

	/**
	 * With prevent-suspend on, outside the times PlaybackHelper.shouldAutoPlay allows, it lets the
	 * screen sleep and halts playback: the video pauses, its controller is removed and the next
	 * slideshow step is cancelled. Inside those times it keeps the screen on and restores the
	 * controller.
	 */
	public void checkSchedulePreventSuspend() {
		Logger2.log("checkForSchedulePreventSuspend");
		try {
			// Set before the checks, so the screen stays on whenever prevent-suspend is off.
			mainLayout.setKeepScreenOn(true);
			if (SureVideoSettings.getInstance().isPreventSuspendEnabled() && mainLayout != null && videoView != null) {
				if (!PlaybackHelper.shouldAutoPlay(SureVideoSettings.getInstance().getAppContext())) {
					Logger2.log("!Utility.preventSuspendForCurrentTime(SharedPref.sharedPref.context)");
					mainLayout.setKeepScreenOn(false);
					videoView.pause();
					videoView.setMediaController(null);
					getPlayHandler().removeMessages(30);
				} else {
					Logger2.log("Utility.preventSuspendForCurrentTime(SharedPref.sharedPref.context)");
					mainLayout.setKeepScreenOn(true);
					updateMediaController();
				}
			}
		} catch (Exception e2) {
			Logger2.log(e2);
		}
	}

	/**
	 * Hands shortcut playback back to the main handler as code 62. Removing first leaves only one
	 * request pending.
	 */
	public void requestShortcutNext() {
		MainActivity.getMainHandler().removeMessages(62);
		MainActivity.getMainHandler().sendEmptyMessage(62);
	}

	/**
	 * Triggers the scheduled app restart, then posts code 56 to the main handler.
	 */
	final void requestRestart() {
		ScheduledRestartReceiver.restartApp(getActivity());
		MainActivity.getMainHandler().removeMessages(56);
		MainActivity.getMainHandler().sendEmptyMessage(56);
	}

	public static Handler getPlayHandler() {
		return handler;
	}

	/** Records the item for analytics under the name of the playlist it came from. */
	private static void recordMediaAccess(String path) {
		// The name is looked up at the path's first position in the list. A path that is not
		// found, or has no matching name, is recorded with an empty name.
		int index = MainActivity.playlistPaths.indexOf(path);
		PlaybackHelper.startPlaybackRecord(path, index >= 0 && index < MainActivity.playlistNames.size()
				? MainActivity.playlistNames.get(index) : "");
	}

	/**
	 * Removing before sending keeps at most one pending message 30. While AppWatchDog.disabled (the
	 * watchdog paused while the settings are open) is set, the slideshow is only cancelled.
	 */
	public void scheduleImageDisplay(final int ms_delay) {
		if (!AppWatchDog.disabled) {
			handler.removeMessages(30);
			handler.sendEmptyMessageDelayed(30, ms_delay);
		} else {
			handler.removeMessages(30);
		}
	}

	/**
	 * Delays network changes: each call replaces any pending code 32, so a burst of changes
	 * refreshes the wifi icon once, 3 s after the last change.
	 */
	public static void onNetworkStateChanged() {
		handler.removeMessages(32);
		handler.sendEmptyMessageDelayed(32, 3000L);
	}

	/**
	 * Decides what follows a finished item. A pending scheduled restart is posted first (code 90),
	 * and shortcut playback hands over to the main handler. A single-entry playlist with manual
	 * looping or analytics reloads the playlist and, for a local file, rewinds and replays it so
	 * that each pass is recorded. Otherwise the player is reset and the next item starts.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		try {
			Logger2.log( "Video Completed");
			if (ScheduledRestartReceiver.restartPending) {
				handler.removeMessages(90);
				handler.sendEmptyMessage(90);
			}
			Logger2.log("MainActivity.playList.size()="+MainActivity.playlistPaths.size());
			Logger2.log("MainActivity.shortcutReceived="+MainActivity.shortcutReceived);
			if (MainActivity.shortcutReceived) {
				MainActivity
						.getMainHandler()
						.removeMessages(62);
				MainActivity
						.getMainHandler()
						.sendEmptyMessage(62);
			} else {
				Logger2.log("MainActivity.playList.size()="+MainActivity.playlistPaths.size());
				// onPrepared makes the player loop in exactly the opposite case: a single entry
				// with neither of these options.
				if ((MainActivity.playlistPaths.size() == 1)
						&& (SureVideoSettings.getInstance().isEnableManualLooping() || (SureVideoSettings.getInstance()
								.isEnableAnalytics()))) {
					if (PlaybackHelper
							.hasEnabledPlaylist()) {
						Logger2.log("inside onCompletion() if Utility.isScheduledPlaylistEnabled()");
						PlaybackHelper
								.playScheduledPlaylist(mainActivity, MainActivity.scheduleEnabled, null);
					} else {
						Logger2.log("inside onCompletion() if not Utility.isScheduledPlaylistEnabled()");
						PlaybackHelper.startPlaylistPlayback(mainActivity, true, null);
					}
					String currentVideoName = (String) MainActivity.playlistPaths
							.get(currentIndex);
					Logger2.log("currentVideoName ="+currentVideoName);
					// Streams (http, rtsp and rtp prefixes) are not rewound; they are reset and
					// reopened through playVideo.
					if (((MainActivity.playlistPaths.size() == 1))
							&& !(currentVideoName.startsWith("http"))
							&& !(currentVideoName.startsWith("rtsp"))
							&& !(currentVideoName.startsWith("rtp"))) {
						Logger2.log("MainActivity.playList.size() == 1 && !(currentVideoName.startsWith");
						videoView.seekTo(0);
						videoView.start();
						recordMediaAccess(currentVideoName);
					} else {
						Logger2.log("if not MainActivity.playList.size() == 1 && !(currentVideoName.startsWith");
						player.reset();
						playVideo("");
					}

				} else {
					Logger2.log("reseting the media player");
					player.reset();
					playVideo("");
				}
			}
		} catch (Exception e) {
			Logger2.log(e);
			Logger2.log("Exception inside the onCompletion()");
		}
	}

	/**
	 * Arranges the trial frame over the video. When LicenseManager.isKeyValidNow() is true, it
	 * sets logo position 5, shows one of the two images and clears the frame background. The
	 * second image is used for control type 2 over media types 0 and 3. Otherwise it hides both
	 * images and loads the configured logo as the background.
	 */
	private final void updateBackgroundFrame() {
		Logger2.logEnter();
		try {
			// If trial frame or its images are not inflated, nothing to update
			if (trialFrame != null && primaryImage != null) {
				trialFrame.bringToFront();
				if (LicenseManager.isKeyValidNow()) {
					SureVideoSettings.getInstance().setLogoPosition(5);
					trialFrame.setVisibility(View.VISIBLE);
					if (SureVideoSettings.getInstance().getControlType() == 2
							&& (SureVideoSettings.getInstance().getMediaType() == 0
							|| SureVideoSettings.getInstance().getMediaType() == 3)){
						
						secondaryImage.setVisibility(View.VISIBLE);
						primaryImage.setVisibility(View.GONE);

					} else {
						secondaryImage.setVisibility(View.GONE);
						primaryImage.setVisibility(View.VISIBLE);
					}
					trialFrame.setBackgroundDrawable(null); // To clear any set image source.
				} else {

					trialFrame.setVisibility(View.VISIBLE);
					primaryImage.setVisibility(View.GONE);
					secondaryImage.setVisibility(View.GONE);

					if (!AppHelper
							.isEmptyString(SureVideoSettings.getInstance()
									.getLogoPath())) {
						loadBackgroundImage();
					}

				}
			}
		} catch (Exception e) {
			Logger2.log(e);
		}

		Logger2.logExit();
	}

	/**
	 * Central step to the next item. Unless skipPending is set, it takes the given path when
	 * skipRequested is set and otherwise advances with getNextVideoPath. It then shows the path by
	 * media type: 0 audio/video, 1 .swf pages, 2 images, 3 image or audio/video by file type.
	 * Album view stops after the path is chosen. An empty path is retried on code 69 after the
	 * image timeout, and once the retry count reaches the playlist size, code 61 goes to the main
	 * handler instead.
	 */
	public void playVideo(String videoPath) {
		Logger2.logEnter();
		try {
			// Every item start refreshes the wifi icon and ticker through code 32 and leaves
			// YouTube/VR mode.
			handler.sendEmptyMessage(32);
			setYoutubeMode(false);
			Logger2.log("videoPath="+videoPath);
			currentVideoPath= videoPath;
			Logger2.log("videoPath="+currentVideoPath);
			if (!skipPending) {
				if (skipRequested) {
					skipRequested = false;
					currentVideoPath = videoPath;
					Logger2.log("Inside skipMedia videoPath="+currentVideoPath);
				} else {
					currentVideoPath = getNextVideoPath();
					Logger2.log("After getting the videopath from getNextVideo() videoPath="+currentVideoPath);
				}
			}

			Logger2.log("Setting Video Path");
			Logger2.log("Video Path : " + currentVideoPath);

			if (!AppHelper.isEmptyString(currentVideoPath)) {
				
					Logger2.log("after Setting the videoPath="+currentVideoPath);
					if (SureVideoSettings.getInstance().isEnableAlbumView()) {
						// Disable play until album view disabled
						return;
					}

					switch (SureVideoSettings.getInstance().getMediaType()) {
					case 0:
						Logger2.log("media type-Audio/Video");
						Logger2.log("videoPath="+currentVideoPath);
						playVideoFile(currentVideoPath);
						recordMediaAccess(currentVideoPath);
						break;
					case 1:
						Logger2.log("media type-Flash");
						videoView.setVisibility(View.GONE);
						imageView.setVisibility(View.GONE);
						if (currentVideoPath.endsWith(".swf")) {
							// Reset web navigation, when we play swf file
							webNavigation = false;
							loadWebPage(currentVideoPath);
							recordMediaAccess(currentVideoPath);
						} else {
							// If it is an invalid media, skip the media to next
							MainActivity.playlistNames.remove(currentIndex);
							// A non-.swf entry in flash mode is dropped from both parallel lists,
							// and currentIndex steps back so that the next advance lands on the
							// entry that slid into its place. For example, removing entry 2 leaves
							// currentIndex at 1, and getNextVideoPath then returns the new entry
							// 2.
							MainActivity.playlistPaths  
							.remove(currentIndex--);
							playVideo("");
						}
						break;
					case 2:
						Logger2.log("Media type-Image");
						imageIndex = currentIndex; // To track next reset
						 

						playImageFile(currentVideoPath);
						break;

					case 3:
						Logger2.log("Media type-Audio/Video/Image");
						if (PlaybackHelper.isImageFile(currentVideoPath)) {
							playImageFile(currentVideoPath);
						} else {
							playVideoFile(currentVideoPath);
							recordMediaAccess(currentVideoPath);
						}
						break;
					default:
						break;
					}

					// Once file is found, reset retry count
					retryCount = 0;
				 
			} else { // Path is null, when the media is empty
				// Example with 3 entries: the first three empty results each post code 69 after
				// the image timeout, and the fourth (retryCount 3) posts code 61 instead.
				// retryCount keeps rising, so later empty results also go to code 61.
				if (retryCount >= MainActivity.playlistPaths.size()) {
					MainActivity
							.getMainHandler()
							.removeMessages(61);
					MainActivity
							.getMainHandler()
							.sendEmptyMessage(61);
					retryCount++;
				} else {
					// Retry after the image duration
					retryCount++;
					handler
							.removeMessages(69);
					handler.sendEmptyMessageDelayed(
							69,
							SureVideoSettings.getInstance().getImageTimeout() * 1000);
				}
			}
			skipPending = false;
		} catch (Exception e) {
			Logger2.log(e);
			Logger2.log("Exception inside chooseandplay()");
		}
		 
		Logger2.logExit();
	}

	/**
	 * Posts the download count as code 48, so the bar updates on the handler's thread.
	 */
	public void sendProgress(int bcount) {
		try {
			Message msg = new Message();
			msg.what = 48;
			msg.arg1 = bcount;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Logger2.log(e);
		}

	}

	/**
	 * Routes a path to its player. .mp3 files play in the video view behind their embedded cover
	 * art or a default image. YouTube URLs and files in the VR folders go to a sub-fragment in the
	 * YouTube frame. http/rtp/rtsp URLs go to PlaybackHelper.fetchUrlContent, or to code 70 when
	 * offline. Anything else is set on the video view directly.
	 */
	public void playVideoFile(String path) {
		
		Logger2.log("Playing Video File.." + path);
		
		videoView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		 
		if(path.endsWith(".mp3"))
		{

			audioThumbnailView.setVisibility(View.VISIBLE);
			String mp3Path = path;
			MediaMetadataRetriever mmRetriever=new MediaMetadataRetriever();
			// The retriever is released as soon as the picture bytes are read; a failed release is
			// only logged.
			mmRetriever.setDataSource(PlaybackHelper.decodeUrl(mp3Path));
			Bitmap bmp = null;
			byte [] data = mmRetriever.getEmbeddedPicture();
			try {
				mmRetriever.release();
			} catch (Exception e) {
				Logger2.log(e);
			}
			
			if (data != null) {
				 bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				 BitmapDrawable bDraw = new BitmapDrawable(bmp);
				 audioThumbnailView.setImageDrawable(bDraw);
			}
            else {
            	audioThumbnailView.setImageDrawable(SureVideoSettings.getInstance().getAppContext().getResources().getDrawable(R.drawable.default_audio_image));
}
			videoView.setVisibility(View.GONE);
			videoView.setVideoPath(mp3Path);
			videoView.setVisibility(View.VISIBLE);
		}
		else if (hasResolvableUrl(path) && AppHelper.isYoutubeUrl(path)){
			// This branch is reached only when a video id can be extracted from the path and
			// currentVideoPath is set.
			try{
				Logger2.log("#VideoPlayerFragment  Add YouTubeFragment");
				setYoutubeMode(true);
				String youtubeVideoId = PlaybackHelper.extractYoutubeId(path);
				youtubeVideoId = path.replace(path, youtubeVideoId);
		 		YouTubePlayerFragment.current = YouTubePlayerFragment.newInstance(youtubeVideoId);
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// YouTubePlayerFragment.current is set before the commit, so isYoutubePlayerActive() is
				// already true while the transaction is pending.
				fragmentTransaction.replace(R.id.dummy_youtube_video_view,YouTubePlayerFragment.current ).commit();
		 
			  }
			  catch(Exception e)
			  {
				  Logger2.log(e);
			  }
			  
		}
		else if (path.contains("/SureVideo_VR") || path.contains("/Media_VR")) {
			// Files of the VR folders play in the VR fragment, in the frame the YouTube player uses.
			setYoutubeMode(true);
			VideoPlayerFragment.setCurrentUrl(path);
			// The fragment is kept in vrFragment so that code 86 can hide its controls and
			// setYoutubeMode can remove it.
			vrFragment = new VideoPlayerFragment();
			getFragmentManager().beginTransaction().replace(R.id.dummy_youtube_video_view, vrFragment).commit();
		}
		else{
			audioThumbnailView.setVisibility(View.GONE);
			if (path.startsWith("http") || path.startsWith("rtp") || path.startsWith("rtsp")) {
				Logger2.log("ACTUAL URL FILE : " + path);
                	
				if(SureVideoSettings.getInstance().isHideLoadingScreen()) {

						loadingFrame.setVisibility(View.GONE);
				}    else {
		        loadingFrame.setVisibility(View.VISIBLE);
				}

				// When offline, the URL goes straight to code 70, which hands it to
				// streamVideoFromUrl.
				if (PlaybackHelper.isNetworkConnected(getActivity())) {
					PlaybackHelper.fetchUrlContent(getActivity(), path, true);
				} else {
					Message msg = new Message();
					msg.what = 70;
					msg.obj = path;
					getPlayHandler().removeMessages(70);
					getPlayHandler().sendMessage(msg);
				}
			} 
			else {
			videoView.setVisibility(View.GONE);
			try {
				// The view stays hidden for 100 ms on the calling thread before the new path is
				// set; an interrupt only cuts the pause short.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				videoView.setVideoPath(path);
			videoView.setVisibility(View.VISIBLE);
			}
	 	}
	}

	/**
	 * Shows one image for media types 2 and 3. Type 2 before API 21 (Lollipop) defers to the code
	 * 30 slideshow. Otherwise the image is decoded here, and code 69 moves to the next playlist
	 * item after the image timeout.
	 */
	public void playImageFile(String path) {
		Logger2.log("Playing Image File.." + path);
		audioThumbnailView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		if (SureVideoSettings.getInstance().getMediaType() != 3 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			handler.removeMessages(30);
			handler.sendEmptyMessage(30);
		} else {
			recordMediaAccess(path);
			// A null bitmap leaves the previous image on screen but still schedules the next item.
			Bitmap bitmap = PlaybackHelper.decodeScaledFile(new File(PlaybackHelper.decodeUrl(path)),
					SureVideoSettings.screenWidth, SureVideoSettings.screenHeight);
			if (bitmap != null) {
				switch (SureVideoSettings.getInstance().getScaleImage()) {
				case 0:
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					break;
				case 1:
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					break;
				case 2:
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
				default:
					break;
				}
				imageView.setImageBitmap(bitmap);
			}
			handler.removeMessages(69);
			handler.sendEmptyMessageDelayed(69, SureVideoSettings.getInstance().getImageTimeout() * 1000);
		}
	}

  /**
   * Switches between the normal player layers and the frame that hosts the YouTube or VR fragment.
   * Enabling hides the video, ticker, overlay, trial and wifi layers and shows the frame;
   * disabling does the reverse. The loading screen, image view and web view are hidden in both
   * directions, and callers then show the one they need.
   */
  public static void setYoutubeMode(boolean enable)
  {
	  try {
			Logger2.log("#handleVisibilityForYoutubeView "+enable);
			secondMainLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
			videoView.setVisibility(enable ? View.GONE : View.VISIBLE);
			dragLayer.setVisibility(enable ? View.GONE : View.VISIBLE);
			rssFrame.setVisibility(enable ? View.GONE : View.VISIBLE);
			audioThumbnailFrame.setVisibility(enable ? View.GONE : View.VISIBLE);
			trialFrame.setVisibility(enable ? View.GONE : View.VISIBLE);
			overlayButtonFrame.setVisibility(enable ? View.GONE : View.VISIBLE);
			wifiFrame.setVisibility(enable ? View.GONE : View.VISIBLE);
			youtubeVideoFrame.setVisibility(enable ?  View.VISIBLE : View.GONE);
			// Leaving YouTube mode while a YouTube fragment exists posts code 81 to it.
			if(isYoutubePlayerActive() && !enable) {
				getPlayHandler().sendEmptyMessage(81);
			}
			// Leaving the VR fragment's frame ends its video.
			if (vrFragment != null && !enable) {
				// commitAllowingStateLoss lets the removal go ahead even after the activity has
				// saved its state.
				fragmentManager.beginTransaction().remove(vrFragment).commitAllowingStateLoss();
				vrFragment = null;
			}
			loadingFrame.setVisibility(View.GONE);
		    imageView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
		} catch (Exception ee) {
			Logger2.log(ee);
		}
  }

	/**
	 * Sets the load bar to the given percent. A value of 100 hides its frame and any other value
	 * shows it. Either way, code 49 is rescheduled 1 s later to alternate the bar's look while it
	 * is visible.
	 */
	public void updateLoadProgress(int dLoadCount) {
		try {
			FrameLayout loadProg = (FrameLayout) MainActivity.rootView.findViewById(R.id.loadProgressBarFrame);
			ProgressBar loadBar = (ProgressBar) MainActivity.rootView.findViewById(R.id.loadProgressBar);
			loadBar.setProgress(dLoadCount);
			if (dLoadCount == 100)
				loadProg.setVisibility(View.GONE);
			else
				loadProg.setVisibility(View.VISIBLE);
			handler.removeMessages(49);
			handler.sendEmptyMessageDelayed(49, 1000L);
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * Swaps the bar's drawable every second while the bar is visible, and stops posting code 49
	 * once it is hidden. Each visible call queues the next code 49 one second later.
	 */
	public static void updateProgressSpinner() {
		try {
			Logger2.logEnter();
			ProgressBar loadBar = (ProgressBar) MainActivity.rootView.findViewById(R.id.loadProgressBar);
			if (loadBar.getVisibility() == View.VISIBLE) {
				if (progressTick % 2 == 0) {
					loadBar.setProgressDrawable(MainActivity.rootView.getResources().getDrawable(R.drawable.progress_bar_states_change));
				} else {
					loadBar.setProgressDrawable(MainActivity.rootView.getResources().getDrawable(R.drawable.progress_bar_states));
				}
				progressTick++;
				handler.sendEmptyMessageDelayed(49, 1000L);
			} else {
				handler.removeMessages(49);
			}

			Logger2.logExit();
		} catch (Exception e) {
			Logger2.log(e);
		}

	}
	
	/**
	 * Steps to follow:
	 * 
	 * 1. Basically first check network availability
	 * 2. If network available set up the ticker and request the feed text
	 * 3. Otherwise show Network Not Found status in RSS ticker view
	 */
	private void updateRssFeed() {
		try {
			// Text-file tickers (type 1) are set up even without network, because they read a
			// local file.
			if (!PlaybackHelper.isNetworkConnected(getActivity()) && (SureVideoSettings.getInstance().getTextScrollingType() != 1)) {
				Logger2.log(" WIFI DISCONNECTED ");
				rssTextView.setText("No Network Found...");
			} else {
				Logger2.log(" WIFI CONNECTED ");
				rssTextView.setSingleLine(true);
				rssTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				rssTextView.setSelected(true); //To Achieve Marquee Effect
				rssTextView.setTextColor(SureVideoSettings.getInstance().getRssTextColor());
				rssFrame.setGravity(SureVideoSettings.getInstance().getRssTextPosition());
				rssTextView.setTextSize(SureVideoSettings.getInstance().getRssFontSize());

           		// Code 33 does the actual load on the handler. Removing first drops any load that
           		// is still queued.
           		handler.removeMessages(33);
				handler.sendEmptyMessage(33);
				rssTextView.setOnLongClickListener(new RssLongClickListener(this));
				rssTextView.setLongClickable(false);
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * To schedule the next RSS feed update after the configured interval
	 */
	private void scheduleRssRefresh() {
		Logger2.logEnter();
		handler.removeMessages(33);
		// The refresh timeout is in minutes: 15 gives 15 × 1000 × 60 = 900000 ms. The cast to long
		// happens before the multiplication.
		handler.sendEmptyMessageDelayed(
						33,
						(long) SureVideoSettings.getInstance().getRssRefreshTimeout() * 1000 * 60);
		Logger2.log("RSS Refreshing..." + System.currentTimeMillis() + "ms");

		Logger2.logExit();
	}
	/**
	 * Shows or hides the network status icon based on connectivity
	 * and user preferences.
	 */
	private void updateWifiStatus() {

		try {
			// Both views are made visible first; the branches below then hide the frame or set its
			// icon.
			wifiFrame.setVisibility(View.VISIBLE);
			wifiView.setVisibility(View.VISIBLE);
			// When offline (wifi off or no connection), the icon shows wifi_lost only when the
			// disconnected option is on. The none option, the connected option alone, or neither
			// option hides it.
			if (!(WiFiStateReceiver.isWifiEnabled2()) || (!PlaybackHelper.isNetworkConnected(getActivity()))) {
				if (SureVideoSettings.getInstance().isNoneOption()) {
					wifiFrame.setVisibility(View.GONE);
				} else if (SureVideoSettings.getInstance().isConnected() && SureVideoSettings.getInstance().isDisConnected()) {
					wifiFrame.setVisibility(View.VISIBLE);
					setWifiBackground(BitmapFactory.decodeResource(
							getResources(), R.drawable.wifi_lost));
				} else if (SureVideoSettings.getInstance().isConnected()) {
					wifiFrame.setVisibility(View.GONE);
				} else if (SureVideoSettings.getInstance().isDisConnected()) {
					wifiFrame.setVisibility(View.VISIBLE);
					setWifiBackground(BitmapFactory.decodeResource(
							getResources(), R.drawable.wifi_lost));
				} else if (!SureVideoSettings.getInstance().isConnected() && !SureVideoSettings.getInstance().isDisConnected() && !SureVideoSettings.getInstance().isNoneOption()) {
					wifiFrame.setVisibility(View.GONE);
				}
			} else {
				// When online, the icon shows wifi_connect whenever the connected option is on. It
				// is hidden otherwise, and always under the none option.
				if (SureVideoSettings.getInstance().isNoneOption()) {
					wifiFrame.setVisibility(View.GONE);
				} else {
					wifiFrame.setVisibility(View.VISIBLE);
					if (SureVideoSettings.getInstance().isConnected() && SureVideoSettings.getInstance().isDisConnected()) {
						wifiFrame.setVisibility(View.VISIBLE);
						setWifiBackground(BitmapFactory.decodeResource(
								getResources(), R.drawable.wifi_connect));
					} else if (SureVideoSettings.getInstance().isConnected() && !SureVideoSettings.getInstance().isDisConnected()) {
						wifiFrame.setVisibility(View.VISIBLE);
						setWifiBackground(BitmapFactory.decodeResource(
								getResources(), R.drawable.wifi_connect));
					} else if (!SureVideoSettings.getInstance().isConnected() && SureVideoSettings.getInstance().isDisConnected()) {
						wifiFrame.setVisibility(View.GONE);
					} else if (SureVideoSettings.getInstance().isDisConnected()) {
						wifiFrame.setVisibility(View.GONE);
					} else if (!SureVideoSettings.getInstance().isConnected() && !SureVideoSettings.getInstance().isDisConnected()) {
						wifiFrame.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * Wraps the bitmap in the shared backgroundDrawable, pinned top-left when the logo position is
	 * 5 and top-right otherwise, and sets it on the wifi frame. A null bitmap re-applies whatever
	 * drawable was built last.
	 */
	public void setWifiBackground(Bitmap bitmap) {
		try {
			if (bitmap != null) {
				backgroundDrawable = new BitmapDrawable(this.getResources(), bitmap);
				if (SureVideoSettings.getInstance().getLogoPosition() == 5) {
					backgroundDrawable.setGravity(Gravity.TOP | Gravity.LEFT);
				} else {
					backgroundDrawable.setGravity(Gravity.TOP | Gravity.RIGHT);
				}
			}

			FrameLayout trial = (FrameLayout) getView().findViewById(
					R.id.wifiFrame);
			trial.setBackgroundDrawable(backgroundDrawable);
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * Applies the media controller that matches the configured control type.
	 */
	private void updateMediaController() {
		Logger2.log("Inside checkVideoController() of videoPlayerFragment");
		Logger2.log("SharedPref.getControlType()=");
		// Control type 0 attaches no controller, 1 the stock MediaController, and 2
		// CustomMediaController shown immediately. controllerShown records whether one is
		// attached; onResume compares it with the current type.
		switch (SureVideoSettings.getInstance().getControlType()) {
		case 0:
			videoView.setMediaController(null);
			Logger2.log("SharedPref.getControlType()=1");
			controllerShown = false;
			break;
		case 1:
			MediaController controller = new MediaController(getActivity());
			// With volume buttons disabled, ControllerKeyListener receives the controller's key
			// events.
			if (SureVideoSettings.getInstance().isDisableVolumeButton()) controller.setOnKeyListener(new ControllerKeyListener(this));
			videoView.setMediaController(controller);
			Logger2.log("SharedPref.getControlType()=2");
			controllerShown = true;
			break;
		case 2:
			Logger2.log("SharedPref.getControlType()=3");
			controller = new CustomMediaController(getActivity());
			if (SureVideoSettings.getInstance().isDisableVolumeButton()) controller.setOnKeyListener(new ControllerKeyListener(this));
			// The old controller is detached before the custom one is attached and shown.
			videoView.setMediaController(null);
			videoView.setMediaController(controller);
			controller.show();
			controllerShown = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the draggable overlay buttons, rebuilt for the given orientation
	 * (applyOrientationOverlay passes 1 for portrait, 0 otherwise), when the overlay is enabled
	 * with a controller and no shortcut is active. Otherwise it hides the button and clears the
	 * slideshow pause.
	 */
	private void updateOverlayVisibility(int orientation) {
		boolean showOverlay = SureVideoSettings.getInstance().isEnableOverlay() && !(SureVideoSettings.getInstance().getControlType() == 0)
				&& !MainActivity.shortcutReceived;

		if (showOverlay) {
			if (overlayButtonFrame != null) {
				overlayButtonFrame.setVisibility(View.VISIBLE);
			}
				PlaybackHelper
						.rebuildControlButtons(
								(DragLayer) getView().findViewById(
										R.id.drag_layer), orientation);
		} else {
			// Reset image view from pause state and hide the overlay button
			imagePaused = false;
			if (overlayButtonFrame != null) {
				overlayButtonFrame.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True when currentVideoPath is set and a YouTube video id can be extracted from url.
	 */
	public static boolean hasResolvableUrl(String url) {
		return !AppHelper.isEmptyString(currentVideoPath) && ! AppHelper.isEmptyString(PlaybackHelper.extractYoutubeId(url));
	}

	/**
	 * Overlay step back: lowers currentIndex, wrapping 0 to the last entry (with 4 entries, 0
	 * becomes 3), and sets skipPending so playVideo plays exactly the chosen path. While a YouTube
	 * fragment plays a YouTube item, only the path is updated, and code 79 asks that fragment to
	 * resume 2 s later. Otherwise the entry plays at once and any pending code 69 is cancelled.
	 */
	public static void playPreviousVideo() {
		if (SureVideoSettings.getInstance().isEnableOverlay()) {
			if(currentIndex>0){
				currentIndex--;
			}
			else if(currentIndex == 0){
				currentIndex = MainActivity.playlistPaths.size()-1; //Loop
			}
			skipPending = true;

			if(hasResolvableUrl(currentVideoPath) && isYoutubePlayerActive()){
				 currentVideoPath = (String) MainActivity.playlistPaths.get(currentIndex);
			     VideoPlayerFragment2.getPlayHandler().removeMessages(79);
			     VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(79, 2000L);
			}
			else {
		    	  String path = (String) MainActivity.playlistPaths
						.get(currentIndex);
			      handler.removeMessages(69);
				  instance.playVideo(path);
		     }
		}
	}

	/**
	 * Overlay refresh: a YouTube item gets code 78 two seconds later. Anything else triggers code
	 * 69 at once, which plays the next item.
	 */
	public static void refreshPlayback() {
		if (SureVideoSettings.getInstance().isEnableOverlay()) {
			if (hasResolvableUrl(currentVideoPath) && isYoutubePlayerActive()) {
				VideoPlayerFragment2.getPlayHandler().removeMessages(78);
				VideoPlayerFragment2.getPlayHandler().sendEmptyMessageDelayed(78, 2000L);
			} else {
				handler.removeMessages(69);
				handler.sendEmptyMessage(69);
			}

		}
	}

	/**
	 * True from the moment playVideoFile assigns YouTubePlayerFragment.current, even before its
	 * transaction commits.
	 */
	public static boolean isYoutubePlayerActive()
	{
		return YouTubePlayerFragment.current != null;

	}

	/**
	 * Plays a network URL, preferring the cached copy when caching is on and
	 * PlaybackHelper.verifyDownloadedFile accepts it.
	 */
	public void streamVideoFromUrl(String path) {

		Logger2.logEnter();
		Logger2.log("Entered StreamVideoFromUrl Video Path : " + path);
        if (SureVideoSettings.getInstance().isEnableVideoCaching() && !AppHelper.isEmptyString(path)) {
            if (PlaybackHelper.verifyDownloadedFile(getActivity(), path)) {
                // The cache file is named after the last URL segment under _SureVideoCache on
                // external storage: ".../clips/a.mp4" maps to "_SureVideoCache/a.mp4". An uncached
                // URL streams directly while FileDownloadTask, if allowed, fetches it in the
                // background.
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                 File localCacheFile = new File(Environment.getExternalStorageDirectory(), "_SureVideoCache/" + fileName);
                Logger2.log("Playing from cache: " + localCacheFile.getAbsolutePath());
                videoView.setVideoPath(localCacheFile.getAbsolutePath());
            } else {
                if (PlaybackHelper.isNetworkConnected(getActivity())) {
                    Logger2.log("Download started : " + path);
                    cacheDownloader = new FileDownloadTask(getActivity(), path);
                    cacheDownloader.execute(new String[0]);
                }
                // Streaming starts right away, alongside any download.
                videoView.setVideoPath(path);
            }
        } else {
            videoView.setVideoPath(path);
        }
		Logger2.logExit();
	}

	public void loadWebPage(String pageUrl) {
		Logger2.logEnter();
		webView.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		String dataUrl = ("file://" + pageUrl);

		if (webNavigation) {
			webView.loadUrl(pageUrl);
			Logger2.log("Navigation URL :  " + pageUrl);
		} else if (MainActivity.shortcutReceived) {
			webView.loadUrl(pageUrl);
		} else {
			webView.loadUrl(dataUrl);
		}
		webView.setWebViewClient(new VideoWebViewClient(this));
		webView.setWebChromeClient(new VideoWebChromeClient(this));
		webView.setOnTouchListener(new WebTouchListener(this));
		Logger2.logExit();
	}

	
	/**
	 * Loads the configured logo into the trial frame. An http URL shows the sand-clock placeholder
	 * while CacheLoaderThread runs in the background. A regular file is decoded for the screen
	 * size. An empty setting keeps the previous drawable, and any other value changes nothing.
	 */
	private void loadBackgroundImage() {
		try {
			String backImage = SureVideoSettings.getInstance().getLogoPath();
			getActivity().getCacheDir();
			if (AppHelper.isEmptyString(backImage)) {
				applyBackground(null, false);
			} else if (AppHelper.isHttpUrl(backImage)) {
				applyBackground(null, true); // Show loading
				Thread thread = new CacheLoaderThread(this, backImage);
				thread.start();
			} else if (AppHelper.isRegularFile(backImage)) {
				Bitmap bitMap = PlaybackHelper.decodeScaledFile(
						new File(SureVideoSettings.getInstance().getLogoPath()), SureVideoSettings.screenWidth, SureVideoSettings.screenHeight);
				applyBackground(bitMap, false);
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	private void applyOrientationOverlay() {
		if (!webNavigation) { // Do not change overlay mode on web navigation
			// handle orientation property to switch overlay
			int orientation = getActivity().getResources().getConfiguration().orientation;
			// Portrait passes 1; every other orientation passes 0.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				updateOverlayVisibility(1);
			} else {
				updateOverlayVisibility(0);
			}
		}
	}

	// Restart the playlist from the first item
	public void restartFromBeginning() {
		// Set to -1 so that playVideo's advance lands on entry 0.
		currentIndex = -1;
		playVideo("");
	}

	/**
	 * Click handler that returns from the web page to playback.
	 */
	public void switchToMediaMode(View v) {

		onOverlayHidden();
	}

	/**
	 * EventBus handlers, delivered on the main thread between onStart and onStop. Each maps a
	 * command to the same method that the matching handler code uses.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPauseCommand(PauseCommand command) {
		pausePlayback();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPlayCommand(PlayCommand command) {
		startPlayback();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRestartCommand(RestartCommand command) {
		restartPlayback();
	}

	/**
	 * count is in whole seconds; seekToSeconds converts it to ms.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSeekCommand(CountHolder seekSeconds) {
		seekToSeconds(seekSeconds.count);
	}

	/**
	 * label is the URL to open.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNavigateCommand(LabelHolder url) {
		launchWebSite(url.label);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNextCommand(NextCommand command) {
		skipToNextMedia();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPreviousCommand(PreviousCommand command) {
		skipToPreviousMedia();
	}

	/**
	 * The YouTube or VR player let go of its item: back to the player, which goes on with the given
	 * path when a skip asked for it, else with the next item.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onExternalPlayerFinished(TextHolder path) {
		setYoutubeMode(false);
		playVideo(path.text);
	}

	/**
	 * Registers for EventBus commands, checking first so that a second register call does not
	 * throw. Unless suspended or in album, custom-view or shortcut mode, it starts the ticker and,
	 * on the first run or with no controller, plays an item. The prevent-suspend schedule is
	 * checked in every case.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Logger2.logEnter();
		// The overlay buttons and the YouTube/VR players reach the player through these events.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		if (!suspended && !SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isCustomViewEnabled() && !MainActivity.shortcutReceived) {
			startAllowed = true;
			try {
				if (SureVideoSettings.getInstance().isEnableTextScrolling()) {
					rssFrame.setVisibility(View.VISIBLE);
					updateRssFeed();
				}

				if (firstRun || (SureVideoSettings.getInstance().getControlType() == 0)) {
					firstRun = false;
					playVideo("");
				}
			} catch (Exception e) {
				Logger2.log(e);
			}
		}
		checkSchedulePreventSuspend();

		Logger2.logExit();
	}
	
	/**
	 * Unless album or custom view is on, restores the screen after a pause. It starts the video on
	 * the first run or after a lifecycle pause with no web page, resumes web timers, and
	 * re-applies overlay, wifi icon, controller and trial frame. In image mode it shows the next
	 * slideshow image at once.
	 */
	@Override
	public void onResume() {
		Logger2.log("Inside onResume() of VideoPlayerFragment");
		super.onResume();
		Logger2.log("super.onResume()");
		if (!SureVideoSettings.getInstance().isEnableAlbumView() && !SureVideoSettings.getInstance().isCustomViewEnabled()) {
			Logger2.log("!SharedPref.enableAlbumView() && !SharedPref.enableCustomView()");
			if (firstRun
					|| (pausedByLifecycle && !webNavigation)) { // Home pressed, resume video if webpage -- not loaded.
				pausedByLifecycle = false;
				videoView.start();
			}
			if (webView != null)
				webView.resumeTimers();
			applyOrientationOverlay();
			updateWifiStatus();
			if ((SureVideoSettings.getInstance().getControlType() == 0)) {
				videoView.setMediaController(null);
			} else {
				updateMediaController();
			}
			if (SureVideoSettings.getInstance().getMediaType() == 2 && !MainActivity.shortcutReceived) {
				if (imageView != null && handler != null) {
					// Remove old requests and issue next image right now
					handler.removeMessages(30);
					handler.sendEmptyMessage(30);
				}
			}
			// Rebuilds the controller when whether one is attached no longer matches the control
			// type. Type 0 is excluded, so this only adds a missing controller.
			if (MainActivity.playlistPaths.size() > 0 && controllerShown != (SureVideoSettings.getInstance().getControlType() != 0) 
					&& (videoView != null) && !(SureVideoSettings.getInstance().getControlType() == 0)) {
				updateMediaController();
			}
			updateBackgroundFrame();
			if (webNavigation && !SureVideoSettings.getInstance().isDisableStatusBar()) {
				OverlayView.setOverlayVisible(getActivity(), false);
			}
			// Cleared on every pass, so only the next resume acts on a lifecycle pause.
			pausedByLifecycle = false;
			firstRun = false;
		}
	}

	/**
	 * Pauses web timers if the page has focus, pauses a playing video, cancels the next slideshow
	 * step and unregisters from EventBus before the base call.
	 */
	@Override
	public void onStop() {
		Logger2.log("onStop of VideoPlayer");
		try {
			if (webView != null && webView.isFocused())
				webView.pauseTimers(); // -Web operation stops
			if (videoView != null) {
				Logger2.log("myVideoView != null onStop of VideoPlayer");
				if (videoView.isPlaying()) {
					Logger2.log("myVideoView.isPlaying()");
					videoView.pause();
				}
			}
				if (imageView != null && handler != null) {
					handler.removeMessages(30);
				}
		} catch (Exception e) {
			Logger2.log(e);
		}
		EventBus.getDefault().unregister(this);

		super.onStop();
	}

	/**
	 * Unless suspended or in album view, pauses web timers and the video and marks
	 * pausedByLifecycle for onResume. It also cancels and drops the timer if one is set.
	 */
	@Override
	public void onPause() {
		Logger2.log("onPause of videoPlayerFragment");
		try {
			super.onPause();
			if (!suspended && !SureVideoSettings.getInstance().isEnableAlbumView()) { // Do not save resource if album view enabled
				if (webView != null && webView.isFocused())
					webView.pauseTimers(); // --Web operation stops
				if (videoView != null) {
					pausedByLifecycle = true;
					videoView.pause();
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * Starts playback once the media player is prepared.
	 */
	@Override
	public void onPrepared(final MediaPlayer mp) {
		 Logger2.logEnter();
		 Logger2.log("Inside onPrepared");
		mp.setScreenOnWhilePlaying(true); // keeps screen on while playing
		try {
			
			if (loadingFrame.getVisibility() == View.VISIBLE) {
				Logger2.log("loadingFrame.getVisibility()");
				loadingFrame.setVisibility(View.GONE);
			}
			
			// Video size times display density; for example, 640 × 360 at density 2 gives 1280 ×
			// 720. These values are applied to the view only for fit-to-screen mode 0.
			float mDensity = getResources().getDisplayMetrics().density;
			int wd = (int) (mp.getVideoWidth() * mDensity);
			int hi = (int) (mDensity * mp.getVideoHeight());

			int videoDuration = videoView.getDuration();
			Logger2.log("videoDuration" + videoDuration);

			// A zero duration counts as a failed prepare: nothing starts, and the main handler
			// gets code 6 after 500 ms.
			if (videoDuration == 0) {
				Logger2.log("Restarting as video duration is 0");
				MainActivity.getMainHandler().removeMessages(6);
				MainActivity.getMainHandler()
						.sendEmptyMessageDelayed(6, 500L);
			} else {
				// For example, 125000 ms formats as 2 min, 5 sec.
				String result = String
						.format("%d min, %d sec",
								TimeUnit.MILLISECONDS.toMinutes(videoDuration),
								TimeUnit.MILLISECONDS.toSeconds(videoDuration)
										- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
												.toMinutes(videoDuration)));
				Logger2.log("Duration " + result);
				Logger2.log("MainActivity.playList.size()"
						+ MainActivity.playlistPaths.size());
				// Only a single entry with neither manual looping nor analytics loops inside the
				// player; in every other case onCompletion handles the end.
				if (MainActivity.playlistPaths.size() == 1 && !SureVideoSettings.getInstance().isEnableManualLooping() && !SureVideoSettings.getInstance()
						.isEnableAnalytics()) {
					// For looping
					Logger2.log("*****Looping Single Video*****");
					mp.setLooping(true);

				} else {
					mp.setLooping(false);
					Logger2.log("*****Looping Set to false****");
				}
				if (SureVideoSettings.getInstance().getFitToScreenInt() == 0) {
					Logger2.log("SharedPref.sharedPref.fitScreen() == ApplicationConstants.DISPLAY_NORMAL");
					videoView.setvWidth(wd); // Set current dimension
					videoView.setvHeight(hi);
				}

				if (mainLayout != null) {
					Logger2.log("mainLayout != null");
					mainLayout.requestLayout();
					mainLayout.postInvalidateDelayed(1000);
					mainLayout.postInvalidate();
				}

				videoView.requestFocus();
				videoView.start();
				updateMediaController();
				Logger2.log("*******isVideoPlaying(mediaPlayer)getting called****");
				// After start, checkPlaybackStarted schedules a check that playback really began.
				checkPlaybackStarted(mp);
			}
			 
		} catch (Exception e) {
			Logger2.log(e);
			Logger2.log("Exception in onPrepared");
		}
		Logger2.logExit();
	}

	/**
	 * Builds or reuses backgroundDrawable and sets it on the trial frame. showLoading swaps in the
	 * centred sand-clock image. Otherwise a non-null bitmap replaces the drawable, and logo
	 * positions 0 to 8 set its gravity (0 centre, 1 to 2 left or right, 3 to 5 top, 6 to 8 bottom,
	 * with left and right variants). With a null bitmap and no earlier drawable, setGravity throws
	 * and the exception is logged.
	 */
	private void applyBackground(Bitmap scaledBitmap, boolean showLoading) {
		try {
			if (showLoading) {
				backgroundDrawable = new BitmapDrawable(getResources(),
						BitmapFactory.decodeResource(getResources(),
								R.drawable.sand_clock));
				backgroundDrawable.setGravity(Gravity.CENTER);
			} else {
				if (scaledBitmap != null) {
					backgroundDrawable = new BitmapDrawable(getResources(),
							scaledBitmap);
				}
				switch (SureVideoSettings.getInstance().getLogoPosition()) {
				case 0:
					backgroundDrawable.setGravity(Gravity.CENTER);
					break;
				case 1:
					backgroundDrawable.setGravity(Gravity.LEFT);
					break;
				case 2:
					backgroundDrawable.setGravity(Gravity.RIGHT);
					break;
				case 3:
					backgroundDrawable.setGravity(Gravity.TOP);
					break;
				case 4:
					backgroundDrawable.setGravity(Gravity.TOP | Gravity.LEFT);
					break;
				case 5:
					backgroundDrawable.setGravity(Gravity.TOP | Gravity.RIGHT);
					break;
				case 6:
					backgroundDrawable.setGravity(Gravity.BOTTOM);
					break;
				case 7:
					backgroundDrawable
							.setGravity(Gravity.BOTTOM | Gravity.LEFT);
					break;
				case 8:
					backgroundDrawable.setGravity(Gravity.BOTTOM
							| Gravity.RIGHT);
					break;
				default:
					break;
				}
			}
			if (trialFrame != null) {
				trialFrame.setBackgroundDrawable(backgroundDrawable);
			}
		} catch (Exception e) {
			Logger2.log(e);
		}
	}

	/**
	 * Reports the failing entry and moves on. It always returns true, so the player does not also
	 * call its completion listener. A local entry is removed from both lists and currentIndex
	 * steps back, so the next advance reaches the entry that took its place; network entries stay
	 * in the list. If anything throws, currentIndex resets to 0 and code 61 goes to the main
	 * handler.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			Logger2.logEnter();
			Logger2.log("File corrupted or inavlid format");
			Logger2.log("What=" + what + " Extra=" + extra);
			if (MainActivity.shortcutReceived)
				requestShortcutNext();
			else {
				String path = (String) MainActivity.playlistPaths
						.get(currentIndex);
				if (SureVideoSettings.getInstance().isShowToastMessages())
					Toast.makeText(getActivity(),"Unable to play :  " + path, Toast.LENGTH_SHORT).show();
				Logger2.log("Skipping to next video");
				// https is already covered by the http prefix test.
				if (!(path.startsWith("http")) && !(path.startsWith("https"))
						&& !(path.startsWith("rtp"))
						&& !(path.startsWith("rtsp")))
				{
					MainActivity.playlistNames.remove(currentIndex);
					MainActivity.playlistPaths.remove(currentIndex--);
				}

				mp.reset();
				playVideo("");
			}
		} catch (Exception e) {
			currentIndex = 0; // Restart playback if it same issue
			MainActivity.getMainHandler().removeMessages(61);
			MainActivity.getMainHandler().sendEmptyMessage(61);
			Logger2.log(e);
		}
		Logger2.logExit();
		return true;
	}

}
