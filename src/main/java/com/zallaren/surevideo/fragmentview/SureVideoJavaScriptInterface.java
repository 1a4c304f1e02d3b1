/*
 * Exposes methods that JavaScript running in a WebView can call through the JavascriptInterface
 * annotation. Most of them look up the app context from the SureVideoSettings singleton and do
 * nothing when it is null. The launch methods use that context to start AlbumMediaPlayerActivity
 * with extras that pick a mode, or to start another package. FLAG_ACTIVITY_NEW_TASK is added to
 * each intent so that startActivity can be called from a context that is not an activity.
 */
package com.zallaren.surevideo.fragmentview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zallaren.surevideo.R;

import app.license.Callback;
import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.mediaview.WebFragment;
import app.settings.Logger2;

public class SureVideoJavaScriptInterface {

    /**
     * Starts the album player with only the "loopMedia" flag, so the path, count and close-sign
     * extras are absent.
     */
    @JavascriptInterface
    public void loopMedia() {
        if (SureVideoSettings.getInstance().getAppContext() != null) {
            Intent intent = new Intent(SureVideoSettings.getInstance().getAppContext(), com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity.class);
            intent.putExtra("loopMedia", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SureVideoSettings.getInstance().getAppContext().startActivity(intent);
        }
    }

    /**
     * This overload adds the path, repeat count and close flag as extras for the player to read,
     * for example pathName "/videos", count 3, closeSign false.
     */
    @JavascriptInterface
    public void loopMedia(String pathName, int count, boolean closeSign) {
        if (SureVideoSettings.getInstance().getAppContext() != null) {
            Intent intent = new Intent(SureVideoSettings.getInstance().getAppContext(), com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity.class);
            intent.putExtra("loopMedia", true);
            intent.putExtra("loopMediaPath", pathName);
            intent.putExtra("loopMediaCount", count);
            intent.putExtra("loopMediaCloseSign",closeSign);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SureVideoSettings.getInstance().getAppContext().startActivity(intent);
        }
    }

    /**
     * System.exit(0) ends the process only when PlaybackHelper reports that this app is not the
     * default home app. Otherwise the user sees a long toast explaining that the app cannot exit.
     */
    @JavascriptInterface
    public void closeSureVideo() {
        if (SureVideoSettings.getInstance().getAppContext() != null) {
            if(!PlaybackHelper.isSureVideoDefaultHome(SureVideoSettings.getInstance().getAppContext()))
            {
                System.exit(0);
            }
            else
            {
                Toast.makeText(SureVideoSettings.getInstance().getAppContext(), SureVideoSettings.getInstance().getAppContext().getString(R.string.surevideo_cannot_exit), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Passes the playlist name straight to PlayListDetails and returns its JSON string to the
     * script, with no context check.
     */
    @JavascriptInterface
    public String getAllowedFilesForGivenPlaylist(String playListName) {
        return PlayListDetails.getPlaylistFilesJson(playListName);
    }

    /**
     * Opens the given path in the album player under the "FILE PATH" extra.
     */
    @JavascriptInterface
    public void launch(String pathName) {
        if (SureVideoSettings.getInstance().getAppContext() != null) {
            Intent intent = new Intent(SureVideoSettings.getInstance().getAppContext(), com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FILE PATH", pathName);
            SureVideoSettings.getInstance().getAppContext().startActivity(intent);
        }
    }

    /**
     * With enableFlag set, the launch intent is replaced by makeRestartActivityTask for the same
     * component, which clears the target's task and starts its root activity. If the package has
     * no launch intent, the resulting exception is caught and logged, and nothing starts.
     */
    @JavascriptInterface
    public void launchApp(String packageName, boolean enableFlag) {
        try {
            if (SureVideoSettings.getInstance().getAppContext() != null) {
                PackageManager packageManager = SureVideoSettings.getInstance().getAppContext().getPackageManager();
                Intent i = packageManager.getLaunchIntentForPackage(packageName);
                if (enableFlag)
                    i = Intent.makeRestartActivityTask(i.getComponent());
                SureVideoSettings.getInstance().getAppContext().startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    /**
     * Playback is requested only while PlaybackHelper reports the app in the foreground. It plays
     * MainActivity.currentPlaylistId when a playlist is enabled, and otherwise starts the default
     * playlist playback. The callback is handed to PlaybackHelper in either case.
     */
    @JavascriptInterface
    public void startAutoPlay() {
        Logger2.logEntering();

        if (SureVideoSettings.getInstance().getAppContext() != null) {
            final Callback callback = new Callback() {
                @Override
                public void execute() {
                    // The callback acts only when MainActivity.playlistPaths is non-empty. It
                    // removes any pending message 1000 before sending a new one so that only one
                    // stays queued. It then opens the player with "startLooping". Any throwable is
                    // logged so that it does not escape the callback.
                    try {
                        int currentPlayList = MainActivity.playlistPaths.size();
                        Logger2.logInfo("Playlist SIze : " + currentPlayList);
                        if (currentPlayList > 0) {
                            WebFragment.getMessageHandler().removeMessages(1000);
                            WebFragment.getMessageHandler().sendEmptyMessage(1000);
                            Intent intent = new Intent(SureVideoSettings.getInstance().getAppContext(), com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity.class);
                            intent.putExtra("startLooping", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SureVideoSettings.getInstance().getAppContext().startActivity(intent);
                        }
                    } catch (Throwable throwable) {
                        Logger2.logError(throwable);
                    }
                }
            };

            if (PlaybackHelper.isSureVideoInForeground()) {
                if (PlaybackHelper.hasEnabledPlaylist()) {
                    PlaybackHelper.playPlaylistById(MainActivity.currentPlaylistId, callback);
                } else {
                    PlaybackHelper.startPlaylistPlayback(SureVideoSettings.getInstance().getAppContext(), true, callback);
                }
            }
        }

        Logger2.logExiting();
    }

}
