/*
 * Full-screen player that either plays one item from its launching intent or walks the shared
 * MainActivity.playlistPaths and playlistNames lists, showing each entry as a video, HLS stream,
 * VR video, web page or image. getNextMedia advances the static currentIndex, and playCurrentMedia
 * dispatches on the configured media type. Completion, errors, playback checks and handler
 * messages call playCurrentMedia again to move on, and finish resets the indices. Delayed work is
 * queued on the static messageHandler and runs in handleMessage. Rapid taps or back presses,
 * counted against settings, open a password dialog that leads to the settings menu.
 */
package com.zallaren.surevideo.albumview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.surevideo.MainMenu;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import app.settings.AutoImportThread;
import app.settings.Logger2;
import app.settings.AppHelper;
import app.settings.MessageHandler;
import app.settings.PbeDecryptor;
import app.settings.WeakHandler;

import app.playback.PlaybackStopper;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.permission.StoragePaths;

import app.media.SureVideoSettings;
import app.media.FileDownloadTask;
import app.media.PlayListDetails;

import app.license.LicenseManager;
import app.license.PlaybackHelper;

import app.mediaview.VideoPlayerFragment2;

import watchdog.AppWatchDog;

public class AlbumMediaPlayerActivity extends Activity implements MessageHandler,
        MediaPlayer.OnErrorListener, View.OnTouchListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        View.OnSystemUiVisibilityChangeListener, GestureDetector.OnGestureListener {
    /**
     * Time of the previous tap seen by registerTap or onTouch. A new tap less than 666 ms after it
     * continues the current run of taps; a later tap starts a new run.
     */
    private long currentTimeStamp = System.currentTimeMillis();
    /**
     * Length of the current tap run, shared by registerTap and onTouch; once it reaches
     * EnterSettingsNumTaps the password dialog is requested. Only a gap of 666 ms or more sets it
     * back to 1; showing the dialog does not.
     */
    private long count = 0;
    /**
     * Both come from intent extras in onCreate and are static, so the latest launch's values
     * apply. With neither set, completion, errors and failed URLs finish the activity instead of
     * moving to another entry.
     */
    private static boolean loopMedia, startLooping;
    /**
     * Index into MainActivity.playlistPaths of the entry now playing. -1 means nothing yet:
     * getNextMedia increments before reading, so its first call reads index 0. Code that wants the
     * same entry again decrements it before calling playCurrentMedia, and finish sets it back to
     * -1.
     */
    public static int currentIndex = -1;
    /**
     * Position of the slideshow that message 30 runs in handleMessage, kept apart from
     * currentIndex; finish resets it to 0.
     */
    public static int slideIndex = 0;
    /**
     * Static queue for delayed work. onCreate points it at the new activity with setListener,
     * after which its messages are dispatched to handleMessage.
     */
    public static WeakHandler messageHandler = new WeakHandler();
    private GestureDetector gestureDetector;
    private static FrameLayout brightnessFrame, volumeFrame;
    private static ProgressBar brightnessProgressBar, volumeProgressBar;
    public static AlbumVideoView albumVideoView;
    public static PlayerView exoPlayerView;
    public static VrVideoView vrVideoView;
    public static SeekBar vrSeekBar;
    private static TextView vrCurrentTime;
    private static boolean vrControlsVisible = true;
    private static ImageView vrPlayPauseButton;
    private static TextView vrDuration;
    public static AlbumWebView albumWebView;
    /**
     * Start of the current tap window; taps add to count only while the time since this stays
     * under EnterSettingsTimeout seconds.
     */
    public static long tapWindowStart = 0;
    private String lastPlayedUrl;
    private AudioManager audioManager;
    public static FrameLayout loadingFrame;
    public static FrameLayout audioThumbnailFrame;
    private static ImageView audioThumbnailView;
    private ImageView albumImageView, backImageView;
    private RelativeLayout mainLayout;
    private String filePath;
    private int screenWidth, screenHeight;
    public AlertDialog passwordDialog;
    private static boolean vrPlaying = false;
    /**
     * Time of the last VR seek bar refresh, used by onNewFrame to update at most once per second.
     */
    private static long lastFrameMillis = 0;
    public FileDownloadTask downloadTask;
    /**
     * Set to the newest activity in onCreate.
     */
    public static AlbumMediaPlayerActivity instance = null;

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int SHOW_PASSWORD = 10;
    public MainActivity mainActivity = new MainActivity();
    public TextView passwordHintView = null;
/**
 * Single path played by a counted loop. onCreate puts it in place of the loaded playlist when
 * loopMediaCount is above -1.
 */
private String loopMediaPath = "";
/**
 * Remaining plays for a counted loop; -1 means no count. onCompletion decrements it and replays
 * only while it stays above zero.
 */
private int loopMediaCount = -1;
    /**
     * When false, onCreate hides the back button even for a non-looping launch.
     */
    private boolean loopMediaCloseSign = true;
    /**
     * Counts back presses from onKeyDown and from the type 2 media controller toward the settings
     * gesture. Example with 5 taps and a 10 second timeout: five presses each under 666 ms apart
     * raise count to 1, 2, 3, 4, 5, and the fifth calls showPasswordDialog. A pause of 666 ms or
     * more moves tapWindowStart, and the next counted press sets count back to 1.
     */
    private void registerTap() {
        long currMillis = System.currentTimeMillis();
        // Taps are counted only within EnterSettingsTimeout seconds of tapWindowStart. A timeout
        // of 0 or less removes that window.
        if (currMillis - currentTimeStamp >= 666)
            tapWindowStart = currMillis;
        // Once the window has run out, taps change neither count nor tapWindowStart until a 666 ms
        // gap restarts the window. The threshold check below still runs with the old count.
        if (currMillis - tapWindowStart < (SureVideoSettings.getInstance().getEnterSettingsTimeout() * 1000) ||
                SureVideoSettings.getInstance().getEnterSettingsTimeout() <= 0) {
            if (currMillis - currentTimeStamp < 666) {
                count++;
            } else {
                count = 1;
            }
        }
        // Updated for every tap, counted or not, so the 666 ms gap is measured from the very last
        // tap.
        currentTimeStamp = currMillis;
        if (count >= SureVideoSettings.getInstance().getEnterSettingsNumTaps()) {
            showPasswordDialog();

        }
    }
    /**
     * Puts the trial frame on top. When LicenseManager.isKeyValidNow returns true, the frame and
     * its image show, the frame background is cleared and dialog 53 (the trial dialog from
     * onCreateDialog) is requested. Otherwise the frame shows without its image. Failures such as
     * a missing view are only logged.
     */
    private final void updateTrialFrame() {
        Logger2.logEntering();
        try {
            FrameLayout trialFrame = (FrameLayout) findViewById(R.id.trialFrame);
            ImageView trialImage = (ImageView) findViewById(R.id.imageView);
            trialFrame.bringToFront();
            if (LicenseManager.isKeyValidNow()) {
                trialFrame.setVisibility(View.VISIBLE);
                trialImage.setVisibility(View.VISIBLE);
                trialFrame.setBackgroundDrawable(null);
                showDialog(53);
            } else {
                trialFrame.setVisibility(View.VISIBLE);
                trialImage.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }

    /**
     * Asks getNextMedia for the next playable entry, which also moves currentIndex, and shows it
     * the way the MediaType setting says. Every branch except images starts a playback record
     * here; playImage starts its own. A null or blank entry means the list is used up or empty, so
     * the activity finishes. Exceptions from the players are logged and leave the screen as it
     * was.
     */
    private void playCurrentMedia() {

        PlayListDetails mediaPath = getNextMedia();
        String currentVideo = "";
        if (mediaPath != null) {
            currentVideo = mediaPath.allowedFiles;
        }

        try {
            if (!AppHelper.isBlankString(currentVideo)) {
                // 0: video, 1: web page, 2: image, 3: video and image
                switch (SureVideoSettings.getInstance().getMediaType()) {
                    case 0:
                        playVideoFile(currentVideo);
                        PlaybackHelper.startPlaybackRecord(currentVideo, mediaPath.playlistName);

                        break;
                    case 1:
                        // Web pages run in albumWebView; playWebPage then sets the final
                        // visibility of all three views itself.
                        albumVideoView.setVisibility(View.GONE);
                        albumWebView.setVisibility(View.GONE);
                        albumImageView.setVisibility(View.VISIBLE);
                        playWebPage(currentVideo);
                        PlaybackHelper.startPlaybackRecord(currentVideo, mediaPath.playlistName);

                        break;
                    case 2:
                        playImage(currentVideo, mediaPath.playlistName);
                        break;
                    case 3:
                        // Mixed mode picks image or video for each entry from its file name, so
                        // one playlist can hold both.
                        if (PlaybackHelper.isImageFile(currentVideo)) {
                            playImage(currentVideo, mediaPath.playlistName);
                        } else {
                            playVideoFile(currentVideo);
                            PlaybackHelper.startPlaybackRecord(currentVideo, mediaPath.playlistName);

                        }
                        break;
                }
            } else {
                finish();
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Static so that handler message 84 can call it two seconds after the last swipe. The frames
     * are looked up only in onScroll, so before the first swipe they are null and this does
     * nothing.
     */
    public static void hideOverlays() {
        if (brightnessFrame != null && brightnessProgressBar != null) {
            brightnessFrame.setVisibility(View.GONE);
            brightnessProgressBar.setVisibility(View.GONE);
        }

        if (volumeFrame != null && volumeProgressBar != null) {
            volumeFrame.setVisibility(View.GONE);
            volumeProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the forgot-password dialog with a 15 second inactivity timeout. Message 13 on the
     * local handler hides the keyboard and dismisses the dialog if it is still showing.
     * onPasswordDialogShown arms that timer, and every text change restarts it. Touches outside
     * don't close the dialog, and the keyboard is requested when it opens. The dialog is also
     * stored in passwordDialog, which onPasswordDialogShown reads.
     */
    private final AlertDialog createPasswordResetDialog() {
        passwordDialog = buildForgotPasswordDialog();

        passwordDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordDialog.setCanceledOnTouchOutside(false);
        // Created here, inside a touch callback, so it is tied to the UI thread and can dismiss
        // the dialog directly.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 13) {
                    if (passwordDialog != null) {
                        if (passwordDialog.isShowing()) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            inputManager.toggleSoftInput(
                                    InputMethodManager.SHOW_IMPLICIT, 0);
                            passwordDialog.dismiss();
                        }
                    }
                }
            }
        };
        passwordDialog
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordDialog
                .setOnDismissListener((dialog) -> onResetDialogDismissed(dialog));
        passwordDialog.setOnShowListener((dialog) -> onPasswordDialogShown(handler, dialog));
        return passwordDialog;
    }

    private static void onResetDialogDismissed(DialogInterface dialog) {

    }

    /**
     * Runs each time the reset dialog opens. It empties the new-code field, adds a watcher that
     * pushes the timeout back on every edit, and arms the first timeout. Calling removeMessages
     * before each send keeps at most one dismissal pending.
     */
    private void onPasswordDialogShown(Handler handler, DialogInterface dialog) {
        EditText newPass = (EditText) passwordDialog
                .findViewById(R.id.newPasscode);
        newPass.setText("");
        // Typing keeps the dialog open for another 15 seconds
        newPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeMessages(13);
                handler.sendEmptyMessageDelayed(13, 15000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        handler.removeMessages(13);
        handler.sendEmptyMessageDelayed(
                13, 15000);
    }

    /**
     * Builds the dialog that offers a one-time code. When no reset code is stored, a random
     * six-character one is made and saved, so the same code is shown until a successful reset
     * clears it. The stored code must be at least six characters long, or the substring calls
     * throw. OK checks the entered value; Cancel only toggles the keyboard.
     */
    private final AlertDialog buildForgotPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.forgot_password, (ViewGroup) null);
        final EditText passCode = (EditText) view.findViewById(R.id.passcode);
        if (AppHelper.isEmptyString(SureVideoSettings.getInstance().getResetPassword())) {
            String pass = PlaybackHelper.generateRandomString(6);
            SureVideoSettings.getInstance().setResetPassword(pass);
        }
        String pass = SureVideoSettings.getInstance().getResetPassword();
        passCode.setText(pass);
        String pass1 = pass.substring(0, 3);
        String pass2 = pass.substring(3, 6);
        AlertDialog.Builder forgotDialog = new AlertDialog.Builder(
                AlbumMediaPlayerActivity.this)
                .setTitle("Forgot Password ?")
                .setView(view)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public final synchronized void onClick(
                                    DialogInterface dialog, int whichButton) {
                                Logger2.logEntering();
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);
                                // The code is read again at click time and split into its first
                                // and last three characters. For a code ab12cd, the first part is
                                // ab1 and the key is 2cd.
                                String pass = SureVideoSettings.getInstance().getResetPassword();

                                String pass1 = pass.substring(0, 3);
                                String pass2 = pass.substring(3, 6);

                                EditText newPass = (EditText) view
                                        .findViewById(R.id.newPasscode);
                                // The entry passes when PbeDecryptor.decrypt, using the last three
                                // characters as key, turns it into the first three characters.
                                if (pass1.equals(PbeDecryptor.decrypt(newPass
                                        .getText().toString(), pass2))) {
                                    // On success the stored password hash becomes the hash of the
                                    // default password, which makes the password dialog show its
                                    // default-password hint again. The reset code is cleared, so
                                    // the next request creates a new one.
                                    SureVideoSettings.getInstance()
                                            .setPassword(
                                                    AppHelper.sha512Hex("0000"));
                                    newPass.setText("");
                                    passCode.setText("");
                                    SureVideoSettings.getInstance()
                                            .setResetPassword("");
                                    createResetDialog().show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.wrongPasscode,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);
                            }
                        });
        AlertDialog dialog = forgotDialog.create();
        return dialog;
    }

    /**
     * Returns the next playable entry with its playlist name, or null. It increments currentIndex,
     * resolves the storage placeholder and URL-decodes the stored path. Entries that aren't
     * regular files and don't start with http, rtsp or rtp are removed, and the method calls
     * itself; a list of missing files therefore shrinks until the empty-list case returns null.
     * Past the end, startLooping reloads the playlist and restarts at 0; otherwise the activity
     * finishes and null is returned.
     */
    private PlayListDetails getNextMedia() {
        Logger2.logInfo("Getting Next Video");
        String mediaPath = "";
        currentIndex++;
        Logger2.logInfo("CurrentVideo  :" + currentIndex + " " + MainActivity.playlistPaths.size());
        // An empty list returns null without finishing; playCurrentMedia does the finishing when
        // it sees that.
        if (MainActivity.playlistPaths.size() == 0) {
            return null;
        } else {
            try {
                if (currentIndex < MainActivity.playlistPaths.size()
                        && currentIndex >= 0) {
                    mediaPath = URLDecoder.decode(
                            PlayListDetails.replaceStoragePlaceholder(MainActivity.playlistPaths
                                    .get(currentIndex)));

                    if (!AppHelper.isRegularFile(mediaPath) && !mediaPath.startsWith("http") && !mediaPath.startsWith("rtsp") && !mediaPath.startsWith("rtp")) {
                        // remove compares the decoded path with the stored entries. When it
                        // removes one, the later entries shift down, so currentIndex steps back
                        // and the recursive call reads the entry that moved into this slot. When
                        // nothing matches, the recursive call simply moves past this index.
                        if (MainActivity.playlistPaths.remove(mediaPath)) {
                            currentIndex--;
                        }

                        return getNextMedia();
                    } else {
                        return new PlayListDetails(MainActivity.playlistNames.get(currentIndex), mediaPath);

                    }

                } else if (startLooping) {
                    // The reload refills the shared lists before index 0 is read, either from the
                    // enabled playlist with MainActivity.currentPlaylistId or through
                    // startPlaylistPlayback.
                    if (PlaybackHelper.hasEnabledPlaylist())
                        PlaybackHelper.playPlaylistById(MainActivity.currentPlaylistId, null);
                    else
                        PlaybackHelper.startPlaylistPlayback(mainActivity, true, null);
                    currentIndex = 0;
                    mediaPath = URLDecoder.decode(
                            PlayListDetails.replaceStoragePlaceholder(MainActivity.playlistPaths
                                    .get(currentIndex)));
                } else {
                    finish();
                    return null;
                }

            } catch (Exception ex) {
                // If the reload leaves the list empty, get throws above, the error is logged and
                // mediaPath stays empty, so the check below decides what happens next.
                Logger2.logError(ex);
            }
            // The first entry after a loop-around gets the same existence check as any other
            // entry.
            if (!AppHelper.isRegularFile(mediaPath) && !mediaPath.startsWith("http") && !mediaPath.startsWith("rtsp") && !mediaPath.startsWith("rtp")) {
                if (MainActivity.playlistPaths.remove(mediaPath)) {
                    currentIndex--;
                }

                return getNextMedia();
            } else {
                return new PlayListDetails(MainActivity.playlistNames.get(currentIndex), mediaPath);

            }

        }

    }

    /**
     * Plain notice with a single OK button, shown as dialog 53 after updateTrialFrame requests it.
     */
    private final AlertDialog buildTrialDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.trial_version_dialog_title)
                .setMessage(R.string.trial_version_dialog_dialog_message)
                .setPositiveButton(R.string.alert_dialog_ok, null).create();
    }

    /**
     * Stops and hides the ExoPlayer view so a previous HLS stream doesn't keep playing under the
     * next item; every other kind of media calls this first. It is static and depends on
     * exoPlayerView being set in onCreate. Errors are logged.
     */
    private static void stopVideoPlayer() {
        try {
            if (exoPlayerView.getPlayer() != null)
                exoPlayerView.getPlayer().stop();
            if (exoPlayerView.getVisibility() == View.VISIBLE) {
                exoPlayerView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Only hides a visible frame; an INVISIBLE frame is left as it is.
     */
    private static void hideLoadingFrame() {
        if (loadingFrame.getVisibility() == View.VISIBLE) {
            loadingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the URL is non-blank and PlaybackHelper.extractYoutubeId finds a non-blank id
     * in it.
     */
    public static boolean isYouTubeLink(String url) {
        return !(AppHelper.isBlankString(url) || AppHelper
                .isBlankString(PlaybackHelper.extractYoutubeId(url)));
    }

    /**
     * Cancel button of the password dialog. It only toggles the soft keyboard; the dialog closes
     * on its own.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                0);
    }

    /**
     * Used for HLS errors that aren't retried. It logs the error, then stopAndFinish ends the
     * activity instead of moving to the next entry.
     */
    private void handleErrorAndSkip(Exception e) {
        Logger2.logError(e);
        stopAndFinish();
    }

    /**
     * Stops ExoPlayer but, unlike stopVideoPlayer, leaves its view visible; onPause uses it.
     */
    private static void stopPlayer() {
        try {
            if (exoPlayerView.getPlayer() != null)
                exoPlayerView.getPlayer().stop();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Shows an image entry. In mixed mode (media type 3), the image is decoded here at screen size
     * and message 69 is queued after ImageTimeout seconds. For example, 10 seconds gives 10000 ms,
     * after which playCurrentMedia runs for the next entry. For media type 2 it sends message 30
     * at once and hands over to the slideshow in handleMessage, which walks the list by
     * slideIndex.
     */
    private void playImage(String currentVideo, String mediaName) {
        Logger2.logInfo("Playing Image File.." + currentVideo);
        PlaybackHelper.startPlaybackRecord(currentVideo, mediaName);
        audioThumbnailFrame.setVisibility(View.GONE);

        albumVideoView.setVisibility(View.GONE);
        albumImageView.setVisibility(View.VISIBLE);
        albumWebView.setVisibility(View.GONE);
        stopVideoPlayer();
        if (SureVideoSettings.getInstance().getMediaType() == 3) {
            Bitmap ackImg = PlaybackHelper.decodeScaledFile(new File(PlaybackHelper.decodeUrl(
                    currentVideo)), SureVideoSettings.screenWidth, SureVideoSettings.screenHeight);
            // When decoding fails, the previous image stays on screen, but the timer below is
            // still queued so the playlist keeps moving.
            if (ackImg != null) {
                // ScaleImage values other than 0, 1 and 2 keep whatever scale type the view
                // already has.
                switch (SureVideoSettings.getInstance().getScaleImage()) {
                    case 0:
                        albumImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        break;
                    case 1:
                        albumImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 2:
                        albumImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        break;
                }
                albumImageView.setImageBitmap(ackImg);
            }

            // Removing the pending message first means only one advance is ever queued, even if
            // this runs twice in quick succession.
            messageHandler.removeMessages(69);
            messageHandler.sendEmptyMessageDelayed(69,
                    SureVideoSettings.getInstance().getImageTimeout() * 1000);
        } else {
            messageHandler.removeMessages(30);
            messageHandler.sendEmptyMessage(30);
        }
    }

    /**
     * Loads the file as a mono VR video. The regular video view and ExoPlayer are hidden and
     * stopped, and PlaybackStopper.stop is called before the VR view is shown with its seek bar at
     * 0. The display mode comes from the EnableVrMode setting. loadVideo only starts loading:
     * VrEventHandler.onLoadSuccess starts playback, and onLoadError hides the view.
     */
    private static void playVrVideo(String currentVideo) {

        VrVideoView.Options options = new VrVideoView.Options();
        options.inputType = VrVideoView.Options.TYPE_MONO;
        options.inputFormat = VrVideoView.Options.FORMAT_DEFAULT;
        albumVideoView.setVisibility(View.GONE);
        stopVideoPlayer();

        vrVideoView.setFullscreenButtonEnabled(false);
        vrVideoView.setInfoButtonEnabled(false);

        PlaybackStopper.stop(ImportExportSettings.settingsStore.getAppContext(), false, true);
        vrVideoView.setVisibility(View.VISIBLE);
        vrSeekBar.setProgress(0);
        if (SureVideoSettings.getInstance().isEnableVrMode()) {
            vrVideoView.setDisplayMode(3);
        } else {
            vrVideoView.setDisplayMode(1);
        }
        try {
            vrVideoView.loadVideo(Uri.parse(currentVideo), options);
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    /**
     * Video path used by playCurrentMedia. Files with an allowed extension get the audio
     * thumbnail: the default image first, replaced by embedded cover art when the file has any.
     * URLs starting with http, rtp or rtsp show or hide the loading frame per HideLoadingScreen,
     * go to PlaybackHelper.fetchUrlContent, and return without setVideoPath. All other paths,
     * audio files included, reach setVideoPath at the end, and onPrepared then starts playback.
     */
    private void playVideoFile(String currentVideo) {
        Logger2.logInfo("Playing Video File.." + currentVideo);
        albumVideoView.setVisibility(View.VISIBLE);
        albumImageView.setVisibility(View.GONE);
        albumWebView.setVisibility(View.GONE);
        stopVideoPlayer();
        if (AppHelper.hasAllowedExtension(currentVideo, this)) {
            audioThumbnailFrame.setVisibility(View.VISIBLE);
            Drawable thumbnailImage = null;
            thumbnailImage = SureVideoSettings.getInstance().getAppContext().getResources().getDrawable(R.drawable.default_audio_image);
            audioThumbnailView.setImageDrawable(thumbnailImage);

            try {

                // A failure while reading cover art is logged, and the default image stays.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(PlaybackHelper.decodeUrl(currentVideo),
                        new HashMap<>());
                byte[] data = mmr.getEmbeddedPicture();
                mmr.release();
                Bitmap bitmap = null;
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                    audioThumbnailView.setImageDrawable(bmpDrawable);
                }
            } catch (Exception ex) {
                Logger2.logError(ex);
            }
            albumVideoView.setVisibility(View.GONE);
            albumVideoView.setVisibility(View.VISIBLE);
        } else {
            audioThumbnailFrame.setVisibility(View.GONE);
            if (currentVideo.startsWith("http") || currentVideo.startsWith("rtp") || currentVideo.startsWith("rtsp")) {
                if (SureVideoSettings.getInstance().isHideLoadingScreen()) {
                    loadingFrame.setVisibility(View.GONE);

                } else {
                    loadingFrame.setVisibility(View.VISIBLE);

                }
                PlaybackHelper.fetchUrlContent(this, currentVideo, false);
                return;
            }
        }

        albumVideoView.setVideoPath(currentVideo);

    }

    /**
     * Plays an .m3u8 stream with a fresh ExoPlayer over HTTP. Buffering shows the loading frame;
     * ready or ended hides it, and reaching the end doesn't move the playlist. On errors: falling
     * behind the live window re-prepares the same source; no network, or a source error, shows a
     * toast and finishes; any other ExoPlaybackException re-prepares. A PlaybackException of
     * another class only hides the loading frame.
     */
    private void playHlsStream(String videoUrl) {
        if (exoPlayerView.getPlayer() != null) {
            exoPlayerView.getPlayer().release();
        }
        showLoadingFrame();
        exoPlayerView.setVisibility(View.VISIBLE);
        // Other playback is stopped through PlaybackStopper before the stream starts.
        PlaybackStopper.stop(ImportExportSettings.settingsStore.getAppContext(), false, true);
        Handler mainHandler = new Handler();
        DataSource.Factory mediaDataSourceFactory = new DefaultHttpDataSource.Factory();

        // A new player is built for every HLS item. The previous one is released above before
        // it is replaced.
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();

        exoPlayerView.setPlayer(player);
        // Keeping content on reset leaves the last frame on screen while the player re-prepares
        // after an error. The transparent shutter replaces the default opaque cover.
        exoPlayerView.setKeepContentOnPlayerReset(true);
        exoPlayerView.setShutterBackgroundColor(Color.TRANSPARENT);
        // Create the media source
        final MediaSource mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(videoUrl));
        // Setting play-when-ready before prepare makes playback begin as soon as enough is
        // buffered, with no separate start call.
        player.setPlayWhenReady(true);
        player.setMediaSource(mediaSource);
        player.prepare();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        showLoadingFrame();
                        break;
                    case ExoPlayer.STATE_READY:
                    case ExoPlayer.STATE_ENDED:
                        hideLoadingFrame();
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                hideLoadingFrame();
                if (error instanceof ExoPlaybackException) {
                    ExoPlaybackException ex = (ExoPlaybackException) error;
                    if (PlaybackHelper.isBehindLiveWindowError(ex)) {
                        // Re-preparing the same source is the recovery for this error; the return
                        // keeps the network and source checks below from running.
                        player.setMediaSource(mediaSource);
                        player.prepare();
                        return;
                    }
                    String errorString = null;
                    if (!PlaybackHelper.isNetworkConnected(AlbumMediaPlayerActivity.this)) {
                        errorString = "No Internet connection. \nSkipping to next video.";

                        Toast.makeText(AlbumMediaPlayerActivity.this, errorString, Toast.LENGTH_LONG).show();
                        handleErrorAndSkip(error);
                        return;
                    }

                    if (ex.type == ExoPlaybackException.TYPE_SOURCE) {
                        Toast.makeText(AlbumMediaPlayerActivity.this, R.string.error_loading_playlist, Toast.LENGTH_LONG).show();
                        handleErrorAndSkip(error);
                        return;
                    }

                    player.setMediaSource(mediaSource);
                    player.prepare();
                }
            }
        });
        lastPlayedUrl = videoUrl;
    }

    /**
     * Hiding always takes effect. Showing only does so for ControlType 1 or 2, so with type 0 the
     * controls stay hidden.
     */
    private static void setVrControlsVisible(boolean visible) {
        if (!visible) {
            vrPlayPauseButton.setVisibility(View.GONE);
            vrSeekBar.setVisibility(View.GONE);
            vrCurrentTime.setVisibility(View.GONE);
            vrDuration.setVisibility(View.GONE);
        } else {
            if (SureVideoSettings.getInstance().getControlType() == 1 ||
                    SureVideoSettings.getInstance().getControlType() == 2) {
                vrPlayPauseButton.setVisibility(View.VISIBLE);
                vrSeekBar.setVisibility(View.VISIBLE);
                vrCurrentTime.setVisibility(View.VISIBLE);
                vrDuration.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Only changes a GONE frame, so an INVISIBLE one stays hidden.
     */
    private void showLoadingFrame() {
        if (loadingFrame.getVisibility() == View.GONE)
            loadingFrame.setVisibility(View.VISIBLE);
    }

    /**
     * PlaybackHelper.prepareForPasswordEntry runs before the dialog appears. showDialog keeps
     * managed dialogs, so onCreateDialog builds the password dialog the first time and it is
     * reused afterwards.
     */
    private void showPasswordDialog() {
        PlaybackHelper.prepareForPasswordEntry();
        showDialog(SHOW_PASSWORD);

    }

    /**
     * Ends the activity after stopping and hiding ExoPlayer. An exception thrown before finish is
     * logged and leaves the activity open.
     */
    private void stopAndFinish() {
        try {
            hideLoadingFrame();
            if (exoPlayerView.getPlayer() != null)
                exoPlayerView.getPlayer().stop();

            if (exoPlayerView.getVisibility() == View.VISIBLE) {
                exoPlayerView.setVisibility(View.GONE);
            }
            finish();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Handles a resolved URL from message 70. With VideoCaching on, a cached copy confirmed by
     * verifyDownloadedFile is played from the cache; otherwise, when online, a FileDownloadTask
     * starts fetching the file and the URL itself is streamed. Files with an allowed extension
     * then get the default audio thumbnail, and the final path goes to albumVideoView.
     */
    private void playUrl(String currentVideo) {

        Logger2.logEntering();
        Logger2.logInfo("ACTUAL URL FILE : " + currentVideo);
        if (SureVideoSettings.getInstance().isEnableVideoCaching() && !AppHelper.isBlankString(currentVideo)) {
            if (PlaybackHelper
                    .verifyDownloadedFile(AlbumMediaPlayerActivity.this, currentVideo)) {
                // The cache name is the part after the last slash: a URL ending in /media/clip.mp4
                // gives clip.mp4. Without a slash, lastIndexOf returns -1, so the whole string is
                // kept.
                String tempVideo = currentVideo.substring(
                        currentVideo.lastIndexOf("/") + 1,
                        currentVideo.length());
                // The name is appended straight to the cache directory string; no separator is
                // added here.
                File file = new File(StoragePaths.getVideoCacheDir()
                        + tempVideo);
                Logger2.logInfo("Playing from cache: " + file.getAbsolutePath());
                currentVideo = file.getAbsolutePath();
            } else {
                if (PlaybackHelper
                        .isNetworkConnected(AlbumMediaPlayerActivity.this)) {
                    Logger2.logInfo("Download started : " + currentVideo);
                    downloadTask = new FileDownloadTask(
                            AlbumMediaPlayerActivity.this, currentVideo);
                    downloadTask.execute();
                }
                albumVideoView.setVideoPath(currentVideo);
            }
        }

        if (AppHelper.hasAllowedExtension(currentVideo, this)) {
            if (audioThumbnailView != null) {
                audioThumbnailFrame.setVisibility(View.VISIBLE);
                Drawable thumbnailImage = null;
                thumbnailImage = SureVideoSettings.getInstance().getAppContext().getResources().getDrawable(R.drawable.default_audio_image);
                audioThumbnailView.setImageDrawable(thumbnailImage);
            }
        }
        albumVideoView.setVideoPath(currentVideo);

        Logger2.logExiting();
    }

    /**
     * Formats a time in milliseconds as hours, minutes and seconds.
     */
    public static String formatTime(long millis) {
        // Hours aren't wrapped at 24. Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and
        // 3725 - 3720 = 5 seconds, so 01:02:05. Likewise, 90,000,000 ms gives 25:00:00.
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Run from message 66. Keep-screen-on is first set unconditionally. With PreventSuspend on and
     * both views present, PlaybackHelper.shouldAutoPlay then decides whether it stays on (with the
     * media controller rebuilt) or is turned off. Errors are only logged.
     */
    public void updateKeepScreenOn() {
        try{
        if (mainLayout != null)
            mainLayout.setKeepScreenOn(true);
        if (SureVideoSettings.getInstance().isPreventSuspend() && mainLayout != null && albumVideoView != null) {
            if (PlaybackHelper.shouldAutoPlay(SureVideoSettings.getInstance()
                    .getAppContext())) {
                mainLayout.setKeepScreenOn(true);
                setupMediaController();
            } else {
                mainLayout.setKeepScreenOn(false);

            }
        }
    }
    catch (Exception ex){
        Logger2.logError(ex);
    }
    }


/**
 * Attaches the controller chosen by ControlType: 0 none, 1 the standard MediaController, 2 one
 * whose hide does nothing, so it stays on screen once shown. Other values keep the current
 * controller. A new controller is built on every call, and onCreate, onPrepared and
 * updateKeepScreenOn all call this. With DisableVolumeButton set, both controllers swallow the
 * volume keys.
 */
public void setupMediaController() {


        switch (SureVideoSettings.getInstance().getControlType()) {
            case 0:
                albumVideoView.setMediaController(null);

                break;
            case 2:
                MediaController mediaControlDisabled = new MediaController(this) {
                    public void hide() {

                    }

                    // In the always-shown controller, back presses count toward the settings tap
                    // gesture. Returning false means the controller itself handles no key.
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                            registerTap();
                        return false;
                    }
                };

                if (SureVideoSettings.getInstance().isDisableVolumeButton()) {
                    mediaControlDisabled.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (i==KeyEvent.KEYCODE_VOLUME_UP || i==KeyEvent.KEYCODE_VOLUME_DOWN){
                                // The setting is checked again when a key arrives, so turning it
                                // off later lets volume keys through even though the listener
                                // stays attached.
                                if(SureVideoSettings.getInstance().isDisableVolumeButton())
                                    return true;
                            }
                            return false;
                        }
                    });
                }
                albumVideoView.setMediaController(mediaControlDisabled);
                mediaControlDisabled.show();

                break;
            case 1:
                MediaController mediaController = new MediaController(this);
                if (SureVideoSettings.getInstance().isDisableVolumeButton()) {
                    mediaController.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (i==KeyEvent.KEYCODE_VOLUME_UP || i==KeyEvent.KEYCODE_VOLUME_DOWN){
                                if(SureVideoSettings.getInstance().isDisableVolumeButton())
                                    return true;
                            }
                            return false;
                        }
                    });
                }
                albumVideoView.setMediaController(mediaController);
                break;
        }
    }

    /**
     * Entry point for a single-item launch from onCreate. The URL is decoded unless empty. Images
     * go to showImage, names ending in .swf to playWebPage, and anything else to playVideoOrUrl.
     * Images and videos start a playback record here; web pages don't.
     */
    public void playMedia(String url, String mediaName) {
        Logger2.logEntering();
        if (!AppHelper.isEmptyString(url))
            url = PlaybackHelper.decodeUrl(url);

        if (PlaybackHelper.isImageFile(url)) {
            showImage(url);
            PlaybackHelper.startPlaybackRecord(url, mediaName);
        } else if (url.endsWith(".swf")) {
            playWebPage(url);
		} else if (!PlaybackHelper.isImageFile(url)) {
            playVideoOrUrl(url);
            PlaybackHelper.startPlaybackRecord(url, mediaName);

		}

        Logger2.logExiting();
    }

    /**
     * Confirmation that the password was reset. Its OK handler, onResetDialogOk, is empty, so the
     * button only closes the dialog.
     */
    protected Dialog createResetDialog() {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.resetPassword)
                .setPositiveButton(
                        "OK",
                        (dialog, which) -> onResetDialogOk(dialog, which))
                .create();
    }

    private static void onResetDialogOk(DialogInterface dialog, int which) {

    }

    /**
     * Builds the settings password dialog. Rapid taps on the lock image, counted like screen taps
     * but with no time window, open the forgot-password dialog. OK hashes the entry with sha512Hex
     * and compares it with the stored hash. On a match the watchdog is disabled, settings are
     * marked opened, import notifications are enabled and MainMenu is brought to the front; a
     * mismatch shows a toast.
     */
    @SuppressLint("InflateParams")
    public final AlertDialog createPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.password, null);
        ImageView imageViewDefaultLast = view.findViewById(R.id.image_lock);
        passwordHintView = view.findViewById(R.id.password_view_default_text);

        imageViewDefaultLast.setOnTouchListener(new View.OnTouchListener() {
            // Separate counters, so taps on the lock image don't mix with the activity's
            // screen-tap counters.
            private long currentTimeStamp = System.currentTimeMillis();

            private long count = 0;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view != null) {
                    if (!view.hasFocus())
                        view.requestFocus();
                }
                if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
                    long currMillis = System.currentTimeMillis();
                    if (currMillis - currentTimeStamp < 666) {
                        count++;
                    } else {
                        count = 1;
                    }
                    currentTimeStamp = currMillis;
                    if (count >= SureVideoSettings.getInstance().getEnterSettingsNumTaps()) {
                        createPasswordResetDialog().show();
                        // count is cleared after opening, so a full new run of taps is needed to
                        // open the reset dialog again.
                        count = 0;

                    }
                }
                return false;
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                                EditText textBox = view.findViewById(R.id.password_edit);
                                String password = AppHelper.sha512Hex(textBox.getText().toString());
                                // The field is cleared before comparing, so neither a right nor a
                                // wrong entry is left in the box the next time the dialog opens.
                                textBox.setText("");

                                if (password.equals(SureVideoSettings.getInstance().getPassword())) {
                                    // onWindowFocusChanged clears this flag again on this
                                    // activity's next focus change. While it is set,
                                    // scheduleNextImage cancels pending slides instead of queueing
                                    // them.
                                    AppWatchDog.disabled=true;
                                    AppHelper.settingsOpened = true;
                                    AutoImportThread.setNotificationRequired(true);
                                    if (SureVideoSettings.getInstance().isPreventSuspend())
                                        PlaybackHelper.onSettingsUnlocked(AlbumMediaPlayerActivity.this);
                                    startActivity(new Intent(getApplicationContext(), MainMenu.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Incorrect Password",
                                            Toast.LENGTH_LONG).show();
                                }
                            }

                        })
                .setNegativeButton("Cancel",
                        (dialog1, which) -> onCancelClicked(dialog1, which)).create();
        return dialog;
    }

    /**
     * Applies a fixed system UI visibility value to the video view. It runs at creation and from
     * message 71.
     */
    public synchronized void hideSystemUi() {
        if (albumVideoView != null)
            albumVideoView.setSystemUiVisibility(2050);
    }

    /**
     * Queues message 71, which calls hideSystemUi after 500 ms. Removing the pending one first
     * merges repeated calls into a single run.
     */
    public synchronized void registerTapDelayed() {
        messageHandler.removeMessages(71);
        messageHandler.sendEmptyMessageDelayed(71, 500);
    }

    /**
     * After VideoInitializationDelay ms, checks whether the player is playing. If it isn't,
     * currentIndex steps back one so getNextMedia returns the same entry again: with currentIndex
     * 2 it becomes 1, and getNextMedia, called by playCurrentMedia, raises it back to 2. At -1
     * there is no step back, so the next call reads index 0. An IllegalStateException from a
     * released player is only logged.
     */
    public void checkPlaybackStarted(final MediaPlayer p) {
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (p != null) {
                    try {
                        if (p.isPlaying()) {
                            Logger2.logInfo("Video Playing Successfully");
                        } else {
                            Logger2.logInfo("Video Not Playing, Error in Media Player");
                            if (currentIndex != -1) {
                                currentIndex--;
                            }
                            playCurrentMedia();
                        }
                    } catch (IllegalStateException e) {
                        Logger2.logInfo("IllegalStateException as Activity Restarted");
                    }

                }

            }
        }, SureVideoSettings.getInstance().getVideoInitializationDelay());
    }

    /**
     * Shows one image through Glide, sized to the screen, with a half-size thumbnail first, full
     * disk caching and high priority. Names ending in .gif load with asGif so they animate. No
     * timer is queued here, so the image stays until the user leaves.
     */
    public void showImage(String currentVideo) {
        File file = new File(currentVideo);
        albumVideoView.setVisibility(View.GONE);
        albumImageView.setVisibility(View.VISIBLE);
        albumWebView.setVisibility(View.GONE);
        stopVideoPlayer();
        switch (SureVideoSettings.getInstance().getScaleImage()) {
            case 0:
                albumImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                break;
            case 1:
                albumImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 2:
                albumImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }
        if (currentVideo.toLowerCase().endsWith(".gif")) {
            com.bumptech.glide.Glide.with(this).asGif()
                    .load(PlaybackHelper.decodeUrl(currentVideo))
                    .thumbnail(0.5f)
                    .apply(new com.bumptech.glide.request.RequestOptions().override(SureVideoSettings.screenWidth,
                            SureVideoSettings.screenHeight))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .priority(com.bumptech.glide.Priority.HIGH)
                    .into(albumImageView);
        } else {
            com.bumptech.glide.RequestBuilder<Drawable> test = com.bumptech.glide.Glide.with(this)
                    .load(PlaybackHelper.decodeUrl(currentVideo))
                    .thumbnail(0.5f)
                    .apply(new com.bumptech.glide.request.RequestOptions().override(SureVideoSettings.screenWidth,
                            SureVideoSettings.screenHeight))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .priority(com.bumptech.glide.Priority.HIGH);
            test.into(albumImageView);
        }
    }

    /**
     * Acts only when SchedulePreventSuspend is on: message 66 runs updateKeepScreenOn 250 ms
     * later, and removing the pending one first merges repeated calls.
     */
    public void scheduleKeepScreenOn() {
        if (SureVideoSettings.getInstance().isSchedulePreventSuspend()) {
            messageHandler.removeMessages(66);
            messageHandler.sendEmptyMessageDelayed(66, 250);
        }

    }

    /**
     * Loads the path as a file URL, so currentVideo must be an absolute local path. The web view
     * gets its own copy of the tap counting, with separate state, so the settings gesture also
     * works while a page is shown.
     */
    public void playWebPage(String currentVideo) {
        albumVideoView.setVisibility(View.GONE);
        albumImageView.setVisibility(View.GONE);
        albumWebView.setVisibility(View.VISIBLE);
        stopVideoPlayer();
        String file = "file://" + (currentVideo);
        albumWebView.loadUrl(file);
        albumWebView.setOnTouchListener(
                new View.OnTouchListener() {
                    private long tapWindowStart = 0;
                    private long currentTimeStamp = System.currentTimeMillis();
                    private long count = 0;

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (view != null) {
                            if (!view.hasFocus())
                                view.requestFocus();
                        }
                        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
                            long currMillis = System.currentTimeMillis();
                            if (currMillis - currentTimeStamp >= 666)
                                tapWindowStart = currMillis;
                            if (currMillis - tapWindowStart < (SureVideoSettings.getInstance().getEnterSettingsTimeout() * 1000) ||
                                    SureVideoSettings.getInstance().getEnterSettingsTimeout() <= 0) {
                                if (currMillis - currentTimeStamp < 666) {
                                    count++;
                                } else {
                                    count = 1;
                                }
                            }
                            currentTimeStamp = currMillis;
                            if (count >= SureVideoSettings.getInstance().getEnterSettingsNumTaps()) {
                                showPasswordDialog();

                            }
                        }
                        return false;
                    }
                });
        Logger2.logExiting();
    }

    /**
     * Picks a player by the form of the address, in this order. An extractable YouTube id opens
     * YouTubePlayerBaseActivity; a path inside one of the two VR folders goes to the VR view; an
     * .m3u8 ending goes to HLS; an http, rtp or rtsp prefix goes to
     * PlaybackHelper.fetchUrlContent; anything else is played as a local file. The order matters:
     * an http address ending in .m3u8 is played by ExoPlayer, not fetched.
     */
    public void playVideoOrUrl(String currentVideo) {
        albumVideoView.setVisibility(View.VISIBLE);
        albumImageView.setVisibility(View.GONE);
        albumWebView.setVisibility(View.GONE);
        stopVideoPlayer();
        if (isYouTubeLink(currentVideo)) {
            try {
                Logger2.logInfo("#VideoPlayerFragment  Add YouTubeFragment");
                String url = PlaybackHelper.extractYoutubeId(currentVideo);
                // This leaves currentVideo equal to the extracted id.
                currentVideo = currentVideo.replace(currentVideo, url);

                // The id is handed over through a static setter before the activity starts.
                YouTubePlayerBaseActivity.setVideoId(url);
                startActivity(new Intent(this,
                        YouTubePlayerBaseActivity.class));
            } catch (Exception ex) {
                Logger2.logError(ex);
            }
        } else if (currentVideo.contains("/SureVideo_VR") || currentVideo.contains("/Media_VR")) {
            playVrVideo(currentVideo);

        } else if (currentVideo.endsWith(".m3u8")) {
            playHlsStream(currentVideo);
        } else if (currentVideo.startsWith("http")
                || currentVideo.startsWith("rtp")
                || currentVideo.startsWith("rtsp")) {
            Logger2.logInfo(
                    "ACTUAL URL FILE : " + currentVideo);

            if (SureVideoSettings.getInstance().isHideLoadingScreen()) {
                loadingFrame.setVisibility(View.GONE);

            } else {
                loadingFrame.setVisibility(View.VISIBLE);

            }

            PlaybackHelper.fetchUrlContent(this, currentVideo, false);
        } else {
            File file = new File(currentVideo);
            albumVideoView.setVideoPath(file.getAbsolutePath());

            // Local files without an allowed extension hide the audio thumbnail. Those with one
            // get the default image, replaced by embedded cover art if the file has any.
            if (!AppHelper.hasAllowedExtension(currentVideo, this)) {
                audioThumbnailFrame.setVisibility(View.GONE);
                return;
            }
            audioThumbnailFrame.setVisibility(View.VISIBLE);
            Drawable thumbnailImage = null;
            thumbnailImage = SureVideoSettings.getInstance().getAppContext().getResources()
                    .getDrawable(R.drawable.default_audio_image);
            audioThumbnailView.setImageDrawable(thumbnailImage);
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(PlaybackHelper.decodeUrl(currentVideo),
                        new HashMap<>());
                byte[] data = mmr.getEmbeddedPicture();
                mmr.release();
                Bitmap bitmap = null;
                if (data != null) {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    BitmapDrawable bmpDrawable = new BitmapDrawable(bitmap);
                    audioThumbnailView.setImageDrawable(bmpDrawable);
                }
            } catch (Exception ex) {
                Logger2.logError(ex);

            }
        }
    }

    /**
     * Queues the next slideshow step after delay ms. While AppWatchDog.disabled is set, for
     * example after a password unlock, the pending step is cancelled and nothing new is queued, so
     * the slideshow halts.
     */
    public void scheduleNextImage(int delay) {
        if (!AppWatchDog.disabled) {
            messageHandler.removeMessages(30);
            messageHandler.sendEmptyMessageDelayed(30, delay);
        } else {
            messageHandler.removeMessages(30);
        }
    }

    /**
     * Stores the display size that onScroll uses to split the screen into halves. Until onCreate
     * reaches this call, both values are 0.
     */
    public void readScreenSize() {
        Display screen = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        screen.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Resets both static indices so the next launch starts from the top, unregisters the activity,
     * and cancels pending slideshow and image timers so they can't fire on a finished activity.
     * onStop calls this too, so leaving the screen ends playback.
     */
    @Override
    public void finish() {
        slideIndex = 0;
        currentIndex = -1;
        AppHelper.unregisterActivity(AlbumMediaPlayerActivity.this);
        messageHandler.removeMessages(30);
        messageHandler.removeMessages(69);
        super.finish();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Dispatches queued work by code. 69 plays the next entry, 52 finishes, 30 shows the next
     * slide, and 63 starts the playback service if it isn't running. 66 refreshes keep-screen-on,
     * 71 hides the system UI, 70 handles a URL result, 84 hides the swipe overlays and 86 hides
     * the VR controls. Other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 69:
                playCurrentMedia();
                break;
            case 52:
                finish();
                break;
            case 30:
                try {
                    // One slideshow step. The entry at slideIndex is decoded at screen size and
                    // shown, and slideIndex moves on. The next step is queued after ImageTimeout
                    // seconds, or after 1 ms when decoding returned null, so unreadable entries
                    // are skipped at once. Past the end, startLooping reloads the playlist and
                    // tries again after 10 s if it came back empty, or after 1 s otherwise;
                    // without looping the activity finishes.
                    if (slideIndex < MainActivity.playlistPaths
                            .size()) {
                        String image = PlayListDetails.replaceStoragePlaceholder(MainActivity.playlistPaths
                                .get(slideIndex)
                                .toString());

                        Bitmap bitmap = PlaybackHelper.decodeScaledFile(
                                new File(PlaybackHelper.decodeUrl(image)),
                                SureVideoSettings.screenWidth, SureVideoSettings.screenHeight);
                        if (bitmap != null) {
                            switch (SureVideoSettings.getInstance()
                                    .getScaleImage()) {
                                case 0:
                                    albumImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    break;
                                case 1:
                                    albumImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    break;
                                case 2:
                                    albumImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    break;
                            }
                            albumImageView.setImageBitmap(bitmap);
                        }
                        slideIndex++;
                        // A null bitmap leaves the previous slide visible. The toast appears only
                        // when ShowToastMessages is on.
                        if (bitmap == null) {
                            if (SureVideoSettings
                                    .getInstance()
                                    .isShowToastMessages())
                                Toast.makeText(
                                        this,
                                        "Unable to display :  "
                                                + PlayListDetails.resolveOriginalPath(image),
                                        Toast.LENGTH_SHORT).show();
                            scheduleNextImage(1);

                        } else {
                            scheduleNextImage(SureVideoSettings
                                    .getInstance().getImageTimeout() * 1000);
                        }


                    } else if (startLooping) {
                        slideIndex = 0;
                        PlaybackHelper.startPlaylistPlayback(this, true, null);
                        if (MainActivity.playlistPaths.size() == 0) {
                            scheduleNextImage(10000);

                        } else {
                            scheduleNextImage(1000);

                        }

                    } else {
                        finish();
                    }
                } catch (OutOfMemoryError ex) {
                    // Running out of memory on one image skips it the same way as a failed decode,
                    // except that the toast is shown whatever the setting.
                    Logger2.logError(ex);
                    Toast.makeText(
                            this,
                            "Unable to display : "
                                    + PlayListDetails.resolveOriginalPath(MainActivity.playlistPaths
                                    .get(slideIndex)),
                            Toast.LENGTH_SHORT).show();
                    slideIndex++;
                    scheduleNextImage(1);
                }
                break;
            case 63:
                if (!PlaybackHelper.isServiceRunning(this))
                    PlaybackHelper.startPlaybackService(this);
                break;
            case 66:
               updateKeepScreenOn();
                break;
            case 71:
                hideSystemUi();
                break;
            case 70:
                // A non-blank obj is a URL to play. Otherwise the URL failed: the loading frame is
                // hidden, and in looping modes a toast names the entry and the next one plays,
                // while a single-item launch finishes.
                if (msg.obj != null && !AppHelper.isBlankString(msg.obj.toString())) {
                    playUrl(msg.obj.toString());
                    break;
                }
                if (loadingFrame.getVisibility() == View.VISIBLE) {
                    loadingFrame.setVisibility(View.GONE);
                }
                if (loopMedia || startLooping)
                    Toast.makeText(
                            this,
                            "Unable to play :  "
                                    + PlayListDetails.resolveOriginalPath(PlayListDetails.resolveOriginalPath(MainActivity.playlistPaths
                                    .get(currentIndex))),
                            Toast.LENGTH_SHORT).show();
                else {
                    finish();
                    break;
                }
                playCurrentMedia();
                break;
            case 84:
                hideOverlays();
                break;
            case 86:
                setVrControlsVisible(false);
                break;

        }
    }

    /**
     * Called when albumVideoView finishes a file. restartSuppressed, set in onPrepared, is
     * cleared, and a pending scheduled restart is passed to VideoPlayerFragment2's handler as
     * message 90. A counted loop with 3 plays leaves counts of 2, 1 and 0, replaying after the
     * first two and finishing after the third unless startLooping is also set. With startLooping,
     * a one-entry playlist under manual looping or analytics restarts a local file in place.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        ScheduledRestartReceiver.restartSuppressed = false;
        if (ScheduledRestartReceiver.restartPending) {
            VideoPlayerFragment2.getPlayHandler().removeMessages(90);
            VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(90);
        }

        if (loopMedia) {
            this.loopMediaCount--;
            currentIndex = 0;
        }

        if ((loopMedia && this.loopMediaCount > 0) || startLooping) {
            String currentVideo = PlayListDetails.replaceStoragePlaceholder(MainActivity.playlistPaths
                    .get(currentIndex));
    	    	String mediaName = MainActivity.playlistNames.get(currentIndex);
	            if (startLooping && MainActivity.playlistPaths.size() == 1 && (SureVideoSettings
                    .getInstance().isEnableManualLooping() || SureVideoSettings.getInstance().isEnableAnalytics())) {
                // Streams skip the in-place restart and go through playCurrentMedia like any other
                // entry.
                if (!currentVideo.startsWith("http")
                        && !currentVideo.startsWith("rtp")
                        && !currentVideo.startsWith("rtsp")) {

                    albumVideoView.seekTo(0);
                    albumVideoView.start();
                    PlaybackHelper.startPlaybackRecord(currentVideo, mediaName);
                    return;
                }
	    	    	
	    	    }else if (loopMedia && this.loopMediaCount > 0) {
                // auto loop: play the given media for the given count, then close the looping screen
                this.currentIndex = -1;
            }
            playCurrentMedia();

        } else {
            finish();
        }

    }

    /**
     * Sets up the window and layout, fills the static view fields, wires the video listeners and
     * points messageHandler at this activity. It then reads the launch extras: a plain launch
     * plays FILE PATH at once through playMedia, while loopMedia or startLooping hand loading and
     * starting the playlist to a posted task. Setup errors are logged and leave the activity open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try {
            AppHelper.applyWindowFlags(this, true, SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend() || SureVideoSettings.getInstance().isPreventSuspend(), false);
            setContentView(R.layout.album_view);
            AppHelper.applyInsetsToContent(this);

            mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
            albumVideoView = (AlbumVideoView) findViewById(R.id.albumVideoView);
            albumWebView = (AlbumWebView) findViewById(R.id.albumWebView);
            albumImageView = (ImageView) findViewById(R.id.albumImageView);
            audioThumbnailView = (ImageView) findViewById(R.id.albumAudioThumbnailView);
            backImageView = (ImageView) findViewById(R.id.backImageView);
            exoPlayerView = findViewById(R.id.exoPlayerView);
            vrVideoView = findViewById(R.id.album_vr_view);
            vrPlayPauseButton = findViewById(R.id.album_view_vr_play_pause_button);
            if (vrVideoView != null) {
                // VR load, click, frame and completion events go to VrEventHandler.
                vrVideoView.setEventListener(new VrEventHandler());
            }
            vrSeekBar = findViewById(R.id.album_view_vr_seek_bar);
            vrCurrentTime = findViewById(R.id.album_view_vr_current_time);
            vrDuration = findViewById(R.id.album_view_vr_duration);
            mainLayout.setOnTouchListener(this);
            albumVideoView.setOnPreparedListener(this);
            albumVideoView.setOnCompletionListener(this);
            albumVideoView.setOnErrorListener(this);
            hideSystemUi();
            gestureDetector = new GestureDetector(getApplicationContext(), this);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            loadingFrame = (FrameLayout) findViewById(R.id.loadingFrame);
            audioThumbnailFrame = (FrameLayout) findViewById(R.id.albumAudioThumbnailFrame);
            albumVideoView.setOnSystemUiVisibilityChangeListener(this);
            // Must come before the first send, so that messages from here on reach this activity's
            // handleMessage.
            messageHandler.setListener(this);
            // Message 63 makes handleMessage start the playback service when it isn't running.
            messageHandler.removeMessages(63);
            messageHandler.sendEmptyMessage(63);
            updateTrialFrame();
            MainActivity.onAlbumViewOpened();
            setupMediaController();
            Intent intent = getIntent();
            String location = intent.getStringExtra("FILE PATH");
            String mediaName=intent.getStringExtra("plalistName");
            filePath = PlaybackHelper.decodeUrl(location);
            loopMedia = intent.getBooleanExtra("loopMedia", false);
            this.loopMediaPath = intent.getStringExtra("loopMediaPath");
            this.loopMediaCount = intent.getIntExtra("loopMediaCount", -1);
            this.loopMediaCloseSign = intent.getBooleanExtra("loopMediaCloseSign", true);

            startLooping = intent.getBooleanExtra("startLooping", false);
            // Looping launches, and launches with loopMediaCloseSign false, have no back button.
            // With startLooping, the back key instead counts toward the tap gesture in onKeyDown.
            if (startLooping || !loopMediaCloseSign)
                backImageView.setVisibility(View.GONE);

            if (!loopMedia && !startLooping) {
                playMedia(PlaybackHelper.encodeFileName(location), mediaName);
            } else {
                // Runs as a posted task rather than inside onCreate; it refills the shared lists
                // and then plays the first entry.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (PlaybackHelper.hasEnabledPlaylist())
                            PlaybackHelper.playPlaylistById(MainActivity.currentPlaylistId, null);
                        else
                            PlaybackHelper.startPlaylistPlayback(mainActivity, true, null);
                            // A counted loop swaps the freshly loaded lists for the single
                            // loopMediaPath, named PlayList, so getNextMedia sees only that entry.
                            if(AlbumMediaPlayerActivity.this.loopMediaCount>-1) {
                                MainActivity.playlistPaths.clear();
                              MainActivity.playlistNames.clear();
                               MainActivity.playlistPaths.add(AlbumMediaPlayerActivity.this.loopMediaPath);
                                MainActivity.playlistNames.add("PlayList");
                            }
                        playCurrentMedia();
                    }
                });
            }
            readScreenSize();

            if (vrSeekBar != null) {
                vrSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only changes made by the user seek the VR video, not the updates made by
                        // onNewFrame.
                        if (fromUser)
                            vrVideoView.seekTo(progress);
                        vrCurrentTime.setText(formatTime(vrVideoView.getCurrentPosition()));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }
            if (vrPlayPauseButton != null) {
                vrPlayPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // vrPlaying also becomes true in onLoadSuccess, so the first press after
                        // loading pauses.
                        if (vrPlaying) {
                            vrVideoView.pauseVideo();
                            vrPlayPauseButton.setImageResource(R.drawable.vr_play_button);
                            vrPlaying = false;
                        } else {
                            vrVideoView.playVideo();
                            vrPlayPauseButton.setImageResource(R.drawable.vr_pause_button);
                            vrPlaying = true;
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Builds managed dialogs. SHOW_PASSWORD gives the password dialog with the keyboard up and a
     * 15 second timeout through hideHandler message 13, which typing restarts. On dismissal,
     * normal mode is restored, the system UI is hidden again and the keyboard is hidden. Id 53
     * gives the trial dialog, which a touch outside closes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case SHOW_PASSWORD:
                AlertDialog passwordAlert = createPasswordDialog();
                passwordAlert
                        .getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                passwordAlert.setCanceledOnTouchOutside(true);
                final Handler hideHandler = new Handler() {
                    @Override
                    public synchronized void handleMessage(Message msg) {
                        if (msg.what == 13) {
                            if (passwordAlert != null && passwordAlert.isShowing()) {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInput(
                                        InputMethodManager.SHOW_IMPLICIT, 0);
                                passwordAlert.dismiss();
                            }
                        }
                    }
                };

                // Runs however the dialog closes: by OK, Cancel or the timeout.
                passwordAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        PlaybackHelper.restoreNormalMode();
                        registerTapDelayed();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        AlbumMediaPlayerActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                passwordAlert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        try {
                            // The hint appears only while the stored hash equals the hash of the
                            // default password, for example right after a reset.
                            if (passwordHintView != null) {
                                if (!SureVideoSettings.getInstance().getPassword().equalsIgnoreCase(AppHelper.sha512Hex("0000"))) {
                                    passwordHintView.setText("");
                                } else {
                                    passwordHintView.setText("Default password 0000");
                                }
                            }
                            final EditText passwordEdit = (EditText) passwordAlert.findViewById(R.id.password_edit);
                            passwordEdit.setText("");
                            passwordEdit.requestFocus();
                            passwordEdit
                                    .addTextChangedListener(new TextWatcher() {
                                        public synchronized void onTextChanged(
                                                CharSequence s, int start,
                                                int before, int count) {
                                            hideHandler.removeMessages(13);
                                            hideHandler.sendEmptyMessageDelayed(13, 15000);
                                        }

                                        public synchronized void beforeTextChanged(
                                                CharSequence s, int start, int count,
                                                int after) {
                                        }

                                        public synchronized void afterTextChanged(Editable s) {
                                        }
                                    });

                            passwordAlert.setCancelable(false);
                            // Power presses close system dialogs when SuppressPowerButtonTemp is
                            // set. Volume keys are swallowed only with DisableVolumeButton on;
                            // every other key is left to the dialog.
                            passwordAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog,
                                                     int keyCode, KeyEvent event) {
                                    if (KeyEvent.KEYCODE_POWER == keyCode && SureVideoSettings.getInstance().isSuppressPowerButtonTemp()) {
                                        PlaybackHelper.closeSystemDialogs(AlbumMediaPlayerActivity.this);
                                    }

                                    if (!SureVideoSettings.getInstance().isDisableVolumeButton())
                                        return false;

                                    return (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)
                                            || (KeyEvent.KEYCODE_VOLUME_UP == keyCode);
                                }
                            });
                        } catch (Exception ex) {
                            Logger2.logError(ex);
                        }
                    }
                });
                hideHandler.removeMessages(13);
                hideHandler.sendEmptyMessageDelayed(13, 15000);
                // Set after setCanceledOnTouchOutside, so the back key doesn't close the password
                // dialog; only OK, Cancel or the timeout do.
                passwordAlert.setCancelable(false);
                return passwordAlert;
            case 53:
                Dialog trialDialog = buildTrialDialog();
                trialDialog.setCanceledOnTouchOutside(true);
                return trialDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Shuts the VR view down, ends a visible ExoPlayer through stopAndFinish, and releases any
     * player before the platform teardown.
     */
    @Override
    public void onDestroy() {
        if (vrVideoView != null) {
            vrVideoView.pauseRendering();
            vrVideoView.shutdown();

        }
        if (exoPlayerView.getVisibility() == View.VISIBLE){
            stopAndFinish();
        }
        if (exoPlayerView.getPlayer() != null)
            exoPlayerView.getPlayer().release();
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * A bad item is dropped from both shared lists and the index is post-decremented, so
     * getNextMedia lands on the entry that moved into its slot. With currentIndex 2, entry 2 is
     * removed, the index becomes 1, and getNextMedia reads the new entry 2. A single-item launch
     * finishes. Returning true tells MediaPlayer the error was handled, so onCompletion isn't also
     * called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            ScheduledRestartReceiver.restartSuppressed = false;
            Logger2.logInfo("File corrupted or inavlid format");
            Logger2.logInfo("What=" + what + " Extra=" + extra);
            if (loopMedia || startLooping) {
                MainActivity.playlistNames.remove(currentIndex);
                MainActivity.playlistPaths.remove(currentIndex--);
                playCurrentMedia();
                if (SureVideoSettings.getInstance().isShowToastMessages())
                    Toast.makeText(this, "Unable to Play Video!", Toast.LENGTH_LONG).show();
            } else {
                finish();
            }
        } catch (Exception ex) {
            Logger2.logError(ex);
            finish();
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    /**
     * With startLooping, back only counts toward the tap gesture and is consumed, so it can't
     * close the screen; otherwise it falls through to the default handling. Volume keys are
     * swallowed with a toast when DisableVolumeButton is on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (startLooping) {
                    registerTap();
                    return true;
                }
                break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			 	if(SureVideoSettings.getInstance().isDisableVolumeButton()){
					PlaybackHelper.showVolumeDisabledToast(this);
					return true;
				}
				break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Pauses VR rendering, marks the VR controls as visible for the next click, and stops a
     * visible ExoPlayer stream.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (vrVideoView != null) {
            vrVideoView.pauseRendering();
            vrControlsVisible = true;
        }
        if (exoPlayerView.getPlayer() != null && exoPlayerView.getVisibility() == View.VISIBLE)
            stopPlayer();
    }

    /**
     * Runs when albumVideoView's player is ready. It sets restartSuppressed until completion or
     * error and hides the loading frame. When FitToScreenInt is 0, the view gets the video size
     * scaled by density: 1280 x 720 at density 2.0 becomes 2560 x 1440. A duration of 0 sends
     * message 6 to MainActivity's handler after 500 ms instead of starting. Otherwise it sets
     * looping, starts playback, rebuilds the controller and arms checkPlaybackStarted.
     */
    @Override
    public void onPrepared(final MediaPlayer player) {
        Logger2.logEntering();
        try {
            ScheduledRestartReceiver.restartSuppressed = true;
            if (loadingFrame.getVisibility() == View.VISIBLE) {
                loadingFrame.setVisibility(View.GONE);
            }
            float conversionScale = getResources().getDisplayMetrics().density;
            int videoWidth = ((int) ((player.getVideoWidth() * conversionScale)));
            int videoHeight = ((int) ((player.getVideoHeight() * conversionScale)));
            if (SureVideoSettings.getInstance().getFitToScreenInt() == 0) {
                albumVideoView.setvWidth(videoWidth);
                albumVideoView.setvHeight(videoHeight);
            }
            final int duration = albumVideoView.getDuration();
            if (duration == 0) {
                Logger2.logInfo("Restarting as video duration is 0");
                MainActivity.getMainHandler().removeMessages(6);
                MainActivity.getMainHandler().sendEmptyMessageDelayed(6, 500);
            } else {
                Logger2.logInfo("Duration " + String.format( "%d min, %d sec",    TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
                // Native looping is used only in a looping mode, for a one-entry playlist without
                // manual looping or analytics. Counted loops are excluded, because onCompletion
                // must count their plays.
                if (MainActivity.playlistPaths.size() == 1 && !SureVideoSettings.getInstance()
                        .isEnableManualLooping() && !SureVideoSettings.getInstance().isEnableAnalytics()) {
                    if ((loopMedia || startLooping) ) {
                        Logger2.logInfo("*****Looping Single Video*****");
                        if (loopMedia && this.loopMediaCount > -1)
                            player.setLooping(false);
                        else
                            player.setLooping(true);
                    } else {
                        player.setLooping(false);
                    }
                } else {
                player.setLooping(false);
                }
                if (SureVideoSettings.getInstance().getFitToScreenInt() == 0) {
                    albumVideoView.setvWidth(videoWidth);
                    albumVideoView.setvHeight(videoHeight);
                }

                if (mainLayout != null) {
                    mainLayout.requestLayout();
                    mainLayout.postInvalidateDelayed(1000);
                    mainLayout.postInvalidate();
                }
                albumVideoView.requestFocus();
                albumVideoView.start();

                setupMediaController();
                checkPlaybackStarted(player);
            }
            // Runs whether or not playback started.
            scheduleKeepScreenOn();
        } catch (Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RotationValue 0 to 6 maps to a fixed orientation request; other values keep the current
        // one.
        switch (SureVideoSettings.getInstance().getRotationValue()) {
            case 0:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 3:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 4:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 5:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 6:
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        if (albumWebView != null)
            albumWebView.resumeTimers();
        PlaybackHelper.restoreNormalMode();
    }

    /**
     * Handles swipes; only mostly vertical drags count. In the left half, with
     * EnableSwipeForBrightness on, brightness changes and the system setting is written in manual
     * mode. In the right half, with EnableSwipeForVolume on and a non-image file path, the music
     * volume follows the finger's height. Each case queues message 84 to hide its overlay 2 s
     * later. Any Throwable is logged, and the method returns false.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        int brightness = 0;
        try {
            // The overlay views are looked up on every scroll, which also fills the static fields
            // that hideOverlays reads.
            brightnessFrame = (FrameLayout) findViewById(R.id.brightness_frame);
            brightnessProgressBar = (ProgressBar) findViewById(R.id.brightnessProgressBar);
            volumeFrame = (FrameLayout) findViewById(R.id.volume_frame);
            volumeProgressBar = (ProgressBar) findViewById(R.id.volumeProgressBar);


            brightness = Settings.System.getInt(getApplicationContext()
                            .getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            float y = e2.getY() - e1.getY();
            float x = e2.getX() - e1.getX();
            float absY = Math.abs(y);
            float absX = Math.abs(x);

            if (absY > absX) {
                if (SureVideoSettings.getInstance().isEnableSwipeForBrightness()) {
                    // Left half means the drag moved right and ends left of the middle, or both of
                    // its ends are left of the middle.
                    if ((e2.getX() > e1.getX() && (e2.getX() < screenWidth / 2))
                            || (e1.getX() < screenWidth / 2 && e2.getX() < screenWidth / 2 && e1
                            .getX() < screenWidth / 2)) {
                        brightnessFrame.setVisibility(View.VISIBLE);
                        brightnessProgressBar.setVisibility(View.VISIBLE);
                        volumeFrame.setVisibility(View.GONE);
                        volumeProgressBar.setVisibility(View.GONE);

                        // e1 is the gesture's first event, so y is the total drag so far, applied
                        // to the current system value on each call. Example with screenHeight 1000
                        // and a 400 px upward drag: -400 / 40000 * 255 = -2.55, truncated to -2,
                        // so brightness rises by 2. The result is then clamped to 0-255.
                        brightness = brightness - (int) (y / (screenHeight * 40.0) * 255.0);
                        if (brightness > 255) {
                            brightness = 255;
                        }
                        if (brightness < 0) {
                            brightness = 0;
                        }
                        brightnessProgressBar.setMax(255);
                        brightnessProgressBar.setProgress(brightness);
                        Settings.System.putInt(getApplicationContext()
                                .getContentResolver(), "screen_brightness_mode", 0);

                        Settings.System.putInt(getApplicationContext()
                                .getContentResolver(), "screen_brightness", brightness);

                    }
                    messageHandler.removeMessages(84);
                    messageHandler.sendEmptyMessageDelayed(84, 2000);
                }
                if (SureVideoSettings.getInstance().isEnableSwipeForVolume() && !PlaybackHelper.isImageFile(filePath) && ((e2
                        .getX() > e1.getX() && e2.getX() > screenWidth / 2)
                        || (e1.getX() > screenWidth / 2 && e2.getX() > screenWidth / 2 && e1
                        .getX() > screenWidth / 2))) {
                    volumeFrame.setVisibility(View.VISIBLE);
                    volumeProgressBar.setVisibility(View.VISIBLE);
                    brightnessFrame.setVisibility(View.GONE);
                    brightnessProgressBar.setVisibility(View.GONE);

                    if (audioManager != null) {
                        // Volume is absolute, taken from the finger's height. With screenHeight
                        // 1000, the finger at y 250 and a maximum of 15, 0.75 * 15 = 11.25, which
                        // truncates to 11. Results are clamped to 0-15.
                        int currentVolume = (int) (((screenHeight - e2.getY()) / screenHeight) * audioManager
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        if (currentVolume > 15) {
                            currentVolume = 15;
                        }

                        if (currentVolume < 0) {
                            currentVolume = 0;
                        }

                        volumeProgressBar.setMax(14);
                        volumeProgressBar.setProgress(currentVolume);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                currentVolume, 0);
                    }
                    messageHandler.removeMessages(84);
                    messageHandler.sendEmptyMessageDelayed(
                            84, 2000);
                }
            }
        } catch (Throwable ex) {
            Logger2.logError(ex);
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Leaving the screen ends the activity, and the web view stops any page that is still loading.
     */
    @Override
    protected void onStop() {
        finish();
        if (albumWebView != null) {
            albumWebView.stopLoading();
        }
        super.onStop();
    }

    /**
     * Each visibility change starts a one-shot Timer. After 1 s it switches to the UI thread to
     * queue hideSystemUi, so bars brought back by the user are hidden again about 1.5 s later.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        registerTapDelayed();
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000);
    }

    /**
     * Counts taps on mainLayout toward the settings gesture with the same rules as registerTap, on
     * ACTION_DOWN or a null event only. Returning false leaves the touch to other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        if (view != null) {
            if (!view.hasFocus())
                view.requestFocus();
        }

        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
            long currMillis = System.currentTimeMillis();
            if (currMillis - currentTimeStamp >= 666)
                tapWindowStart = currMillis;
            if (currMillis - tapWindowStart < (SureVideoSettings.getInstance().getEnterSettingsTimeout() * 1000) ||
                    SureVideoSettings.getInstance().getEnterSettingsTimeout() <= 0) {
                if (currMillis - currentTimeStamp < 666) {
                    count++;
                } else {
                    count = 1;
                }
            }
            currentTimeStamp = currMillis;
            if (count >= SureVideoSettings.getInstance().getEnterSettingsNumTaps()) {
                showPasswordDialog();

            }
        }
        return false;
    }

    /**
     * Touches the activity receives go to the gesture detector, which calls onScroll for swipes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    /**
     * Gaining focus with PreventSuspend on restarts the playback service if needed. Any focus
     * change after a password unlock re-enables the watchdog, turns import notifications off and
     * wakes the threads waiting in AutoImportThread. Losing focus broadcasts the polling state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && SureVideoSettings.getInstance().isPreventSuspend() && !PlaybackHelper
                .isServiceRunning(this))
            PlaybackHelper.startPlaybackService(this);
        if (AppWatchDog.disabled) {
            AppWatchDog.disabled = false;
            AutoImportThread.setNotificationRequired(false);
            AutoImportThread.wakeWaiters();
        }
        if (!hasFocus)
            PlaybackHelper.broadcastPollingState(this);
    }

    // Event listener for the VR view
    private class VrEventHandler extends VrVideoEventListener {
        /**
         * Flips the controls. Visible ones are hidden; hidden ones are shown, except with
         * ControlType 0, where nothing appears. Shown controls get the current time and duration
         * and hide themselves after 5 s through message 86.
         */
        @Override
        public void onClick() {
            if (vrControlsVisible) {
                setVrControlsVisible(false);
            } else {
                setVrControlsVisible(true);
            }
            vrControlsVisible = !vrControlsVisible;
            if (vrControlsVisible && SureVideoSettings.getInstance().getControlType() == 0) {
                return;
            }
            if (vrControlsVisible) {
                setVrControlsVisible(true);
                vrCurrentTime.setText(formatTime(vrVideoView.getCurrentPosition()));
                vrDuration.setText(formatTime(vrVideoView.getDuration()));
                messageHandler.removeMessages(86);
                messageHandler.sendEmptyMessageDelayed(86, 5000);
            }
        }
        /**
         * A finished VR video ends the activity instead of moving to the next entry. A pending
         * scheduled restart is forwarded first, and the display mode is set back to 1 before the
         * view is hidden.
         */
        @Override
        public void onCompletion() {
            if (ScheduledRestartReceiver.restartPending) {
                VideoPlayerFragment2.getPlayHandler().removeMessages(90);
                VideoPlayerFragment2.getPlayHandler().sendEmptyMessage(90);
            }
            setVrControlsVisible(false);
            if (vrVideoView.getDisplayMode() != 1){
                    vrVideoView.setDisplayMode(1);
            }
            vrVideoView.destroyDrawingCache();
            vrVideoView.setVisibility(View.GONE);
            finish();
        }

        /**
         * A failed load hides the view and its controls and logs the message; it neither finishes
         * the activity nor moves on.
         */
        @Override
        public void onLoadError(String errorMessage) {
            if (vrVideoView.getDisplayMode() != 1) {
                vrVideoView.setDisplayMode(1);
            }
            vrVideoView.setVisibility(View.GONE);
            setVrControlsVisible(false);
            Logger2.logInfo(errorMessage);
        }

        /**
         * Starts playback as soon as loading succeeds and sets the seek bar maximum to the
         * duration in ms, so progress values match the positions that seekTo and
         * getCurrentPosition use.
         */
        @Override
        public void onLoadSuccess() {
            Logger2.logInfo("Successfully loaded video " + vrVideoView.getDuration());
            vrVideoView.playVideo();
            vrPlaying = true;

            setVrControlsVisible(true);
            messageHandler.removeMessages(86);
            messageHandler.sendEmptyMessageDelayed(86, 5000);
            vrSeekBar.setMax((int) vrVideoView.getDuration());
            vrDuration.setText(formatTime(vrVideoView.getDuration()));

        }

        /**
         * Called for each frame but throttled to one update per second, and only a visible seek
         * bar is moved. setProgress here reports fromUser as false, so the seek bar listener
         * doesn't seek.
         */
        @Override
        public void onNewFrame() {
            if (System.currentTimeMillis() - lastFrameMillis >= 1000) {
                long currentPosition = vrVideoView.getCurrentPosition();
                if (vrSeekBar.getVisibility() == View.VISIBLE) {
                    vrSeekBar.setProgress((int) currentPosition);
                    vrCurrentTime.setText(formatTime(currentPosition));
                }
                lastFrameMillis = System.currentTimeMillis();
            }
        }
    }
}
