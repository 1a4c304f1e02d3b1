package com.zallaren.surevideo.fragmentview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallaren.surevideo.MainMenu;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.common.SureVIdeoModifySystemActivity;
import com.zallaren.surevideo.importexport.SureVideoPlayerSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.license.Callback;
import app.license.KeyCodeSettings;
import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.media.FileScanner;
import app.media.IntPair;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.mediaview.AlbumFragment;
import app.mediaview.VideoPlayerFragment2;
import app.mediaview.WebFragment;
import app.settings.AppHelper;
import app.settings.AutoImportThread;
import app.settings.Logger2;
import app.settings.WeakHandler;
import app.settings.MessageHandler;
import app.permission.StoragePaths;
import app.settings.PermissionUtils;
import model.RefreshEvent;
import model.SettingsHolder;
import watchdog.AppWatchDog;

/**
 * Plays the playlists full screen: hosts the player, album or custom-page fragment the settings
 * choose, and acts on the numbered messages the rest of the app sends to its handler. A tap
 * sequence and the admin password open MainMenu.
 */
public class MainActivity extends FragmentActivity implements MessageHandler {

    /** Built when the class loads (the application's start reads it), so senders always find it. */
    public static WeakHandler mainHandler = new WeakHandler();
    public static MainActivity instance;
    public static View rootView;

    /** The settings tree whose lists the settings screens and the XML import/export share. */
    public static SureVideoPlayerSettings playerSettings = new SureVideoPlayerSettings();

    /** Media paths being played and, index by index, the name of the playlist each came from. */
    public static ArrayList<String> playlistPaths = new ArrayList<String>();
    public static ArrayList<String> playlistNames = new ArrayList<String>();
    public static int currentPlaylistId = -1;
    public static ArrayList<IntPair> scheduleSlots = new ArrayList<IntPair>();
    public static String rssText = "";

    /** Key codes bound to pause, play, restart and seek, with the seek times and their labels. */
    public static ArrayList<String> pauseKeys = new ArrayList<String>();
    public static ArrayList<String> playKeys = new ArrayList<String>();
    public static ArrayList<String> restartKeys = new ArrayList<String>();
    public static ArrayList<String> seekToKeys = new ArrayList<String>();
    public static ArrayList<String> seekTimes = new ArrayList<String>();
    public static ArrayList<String> seekToLabels = new ArrayList<String>();

    /** Set by the settings screens; the next resume reloads the playlists and the view. */
    public static boolean settingsChanged, dataChanged, refreshRequired, analyticsChanged, cacheSettingsChanged,
            rssSettingsChanged, preventSuspendChanged, pendingImportRefresh, playlistManagerClosed,
            overlayPreviewLaunched, needsRestart;
    public static boolean activated, helpScreenVisible, isRunning, isPlayerShown, overlayPermissionRequested,
            playlistEnded, scheduleEnabled, screenSaverDisplayed, shortcutReceived, skipMainOnExit, suspended,
            hasImageFiles, hasDocumentFiles;

    /** Hint line of the password dialog. */
    public TextView passwordTextView;
    private AlertDialog passwordDialog;
    private String shortcut;
    private long lastTapMillis, firstTapMillis;
    private int tapCount;
    /** Set by a load this activity starts; the player's own load when it is created only refills the lists. */
    private boolean showViewWhenLoaded;

    public static WeakHandler getMainHandler() {
        return mainHandler;
    }

    /** The quick setup wizard is a touch screen; devices without one are offered the full settings only. */
    public static boolean isQuickSettingsEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /** The VR view needs the gyroscope to follow the head. */
    public static boolean isVrUnsupported(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
    }

    /** An album item now plays in its own screen, so no refresh of the album may replace it. */
    public static void onAlbumViewOpened() {
        mainHandler.removeMessages(6);
    }

    public static void resetState() {
        playlistEnded = false;
        suspended = false;
    }

    /** A file uploaded to the device: the playlists are read again so it is played. */
    public static void onMediaAdded(String fileName, boolean refresh) {
        Logger2.logInfo("Media added: " + fileName);
        if (refresh) {
            mainHandler.removeMessages(6);
            mainHandler.sendEmptyMessage(6);
        }
    }

    public static void showKioskExitMessage() {
        final MainActivity activity = instance;
        if (activity != null) {
            activity.runOnUiThread(() -> Toast.makeText(activity, PermissionUtils.canDrawOverlays(activity)
                    ? R.string.kiosk_Q_msg_for_restart : R.string.kiosk_Q_msg_for_close, Toast.LENGTH_LONG).show());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        mainHandler.setListener(this);
        AppHelper.registerActivity(this);
        // The player's fragments size images by the screen, and the admin helpers use the services.
        SureVideoSettings.initSystemServices(this);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fragmentFrame);
        setContentView(frameLayout);
        rootView = frameLayout;

        SureVideoSettings.getInstance().setSurevideoExited(false);
        KeyCodeSettings.loadKeySettings();
        EventBus.getDefault().register(this);
        readShortcut(getIntent());
        // The default playlist names the Media and Media_VR folders; the launch screen has asked for the storage permission.
        StoragePaths.createMediaDirs();
        loadPlaylist();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readShortcut(intent);
        loadPlaylist();
    }

    private void readShortcut(Intent intent) {
        shortcut = intent == null ? null : intent.getStringExtra("Shortcut");
        shortcutReceived = !AppHelper.isEmptyString(shortcut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        if (!PlaybackHelper.isServiceRunning(this)) {
            PlaybackHelper.startPlaybackService(this);
        }
        if (helpScreenVisible) {
            // Kiosk mode was switched on in the settings: the launch screen asks for the default home.
            helpScreenVisible = false;
            PlaybackHelper.openSureVideoScreen(this);
            finish();
            return;
        }
        if (preventSuspendChanged) {
            PlaybackHelper.applyTimeoutSettings(this);
        }
        if (analyticsChanged) {
            PlaybackHelper.sendAnalyticsIfDue(this);
        }
        if (settingsChanged || dataChanged || refreshRequired || cacheSettingsChanged || rssSettingsChanged
                || preventSuspendChanged || pendingImportRefresh || playlistManagerClosed || overlayPreviewLaunched
                || needsRestart) {
            settingsChanged = dataChanged = refreshRequired = cacheSettingsChanged = false;
            rssSettingsChanged = preventSuspendChanged = pendingImportRefresh = playlistManagerClosed = false;
            overlayPreviewLaunched = needsRestart = false;
            KeyCodeSettings.loadKeySettings();
            loadPlaylist();
        }
        analyticsChanged = false;
    }

    /** Focus back from the settings: the watchdog and the import notices resume. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && AppWatchDog.disabled) {
            AppWatchDog.disabled = false;
            AutoImportThread.setNotificationRequired(false);
            AutoImportThread.wakeWaiters();
        }
        if (!hasFocus) {
            PlaybackHelper.broadcastPollingState(this);
        }
    }

    @Override
    protected void onPause() {
        isRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        AppHelper.unregisterActivity(this);
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        if (instance == this) {
            instance = null;
            rootView = null;
        }
        super.onDestroy();
    }

    /**
     * A shortcut plays that one item. Otherwise the scheduled playlist, or every playlist, is loaded
     * through PlaybackHelper, which hands each one to playPlaylistSlot.
     */
    private void loadPlaylist() {
        Logger2.logEntering();
        playlistPaths.clear();
        playlistNames.clear();
        playlistEnded = false;
        if (shortcutReceived) {
            playlistPaths.add(PlaybackHelper.encodeFileName(shortcut));
            playlistNames.add("Shortcut");
            showMediaView();
        } else {
            if (PlayListDetails.loadAllPlaylists().isEmpty()) {
                PlayListDetails.createDefaultPlaylist();
            }
            showViewWhenLoaded = true;
            PlaybackHelper.startPlaylistPlayback(this, true, null);
        }
        Logger2.logExiting();
    }

    /**
     * Adds the files of one playlist. Once the last of count playlists is in, the showing activity
     * starts its view; a player reloading the lists through another instance keeps playing.
     */
    public void playPlaylistSlot(PlayListDetails playlist, String[] allowedFiles, boolean enabled, Callback callback,
            int count, int position) {
        currentPlaylistId = playlist.playlistId;
        scheduleEnabled = playlist.enableSchedulePlaylist;
        for (String path : allowedFiles) {
            if (!AppHelper.isEmptyString(path)) {
                FileScanner.addFilesFromPath(PlayListDetails.replaceStoragePlaceholder(path.replace("#$", ",")),
                        playlist.playlistName);
            }
        }
        if (position >= count) {
            if (this == instance && showViewWhenLoaded) {
                showViewWhenLoaded = false;
                showMediaView();
            }
            if (callback != null) {
                callback.execute();
            }
        }
    }

    /**
     * A playlist chosen by id or by its schedule replaces the one playing. Handled on the thread that
     * asked, so the album's thumbnail task and the custom page's script find the lists filled when
     * the request returns.
     */
    @Subscribe
    public void onPlaylistSelected(SettingsHolder holder) {
        playlistPaths.clear();
        playlistNames.clear();
        // The view is put up again only for a load that asked for it (loadPlaylist, a scheduled time,
        // a shortcut's player). The player's own load, as it is created or ends its list, and the album
        // grid's and custom page's, as they load, only refill the lists: a new player loaded again.
        showViewWhenLoaded |= shortcutReceived;
        playPlaylistSlot(holder.source, holder.names, holder.enabled, holder.callback, 1, 1);
    }

    /** The playlists changed: reloaded now when showing, else on the next resume. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        if (isRunning) {
            loadPlaylist();
        } else {
            refreshRequired = true;
        }
    }

    /** Album view (or its custom page) when enabled, else the player; a shortcut always plays. */
    private void showMediaView() {
        if (isFinishing()) {
            return;
        }
        SureVideoSettings settings = SureVideoSettings.getInstance();
        Fragment fragment;
        boolean albumView = settings.isEnableAlbumView();
        if (!shortcutReceived && albumView) {
            isPlayerShown = false;
            fragment = settings.isEnableCustomView() ? new WebFragment() : new AlbumFragment();
        } else {
            // The player stands in for the album view only while a shortcut plays
            isPlayerShown = albumView;
            fragment = new VideoPlayerFragment2();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentFrame, fragment).commitAllowingStateLoss();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 6: // settings, licence or playlist changed
            case 24: // booted while this is the home screen
            case 61: // the player failed: start over
            case 89: // a storage medium was mounted
                loadPlaylist();
                break;
            case 56: // the tap sequence was made on a fragment
                showPasswordDialog();
                break;
            case 62: // exit; MainMenu's (settings open) and the MDM's (arg1 1) leave SureVideo for good
                exitSureVideo(AppHelper.settingsOpened || msg.arg1 == 1);
                break;
            case 72: // licence state reset or settings imported
                needsRestart = false;
                KeyCodeSettings.loadKeySettings();
                loadPlaylist();
                break;
            case 93: // a playlist's scheduled time has come: the view starts again on it
                showViewWhenLoaded = true;
                PlaybackHelper.playScheduledPlaylist(this, true, null);
                break;
            case 134: // the MDM asked for the admin settings
                openMainMenu();
                break;
            case 140:
                startActivity(new Intent(this, SureVIdeoModifySystemActivity.class));
                break;
            case 141:
            case 142: // waiting for the overlay permission asked for
                if (overlayPermissionRequested) {
                    if (PermissionUtils.canDrawOverlays(this)) {
                        overlayPermissionRequested = false;
                        PlaybackHelper.openSureVideoScreen(this);
                    } else {
                        mainHandler.removeMessages(141);
                        mainHandler.sendEmptyMessageDelayed(141, 1000);
                    }
                }
                break;
            case 2119: // the key looks expired: ask the activation server
                LicenseManager.recheckKeyInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Closes the player. An exit chosen in the admin settings or sent by the MDM leaves SureVideo for
     * good: marked exited, the home entry handed back in kiosk mode and every open screen closed.
     */
    private void exitSureVideo(boolean full) {
        Logger2.logInfo("Exit SureVideo");
        if (full) {
            AppHelper.settingsOpened = false;
            SureVideoSettings.getInstance().setSurevideoExited(true);
            PlaybackHelper.resetDefaultHome(true, this);
            for (Object activity : new ArrayList<Object>(AppHelper.getActivityCache().values())) {
                ((Activity) activity).finish();
            }
        }
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            registerTap();
        }
        return super.dispatchTouchEvent(event);
    }

    /** Taps less than 666 ms apart, within the settings timeout of the first, count towards the password. */
    private void registerTap() {
        long now = System.currentTimeMillis();
        int timeout = SureVideoSettings.getInstance().getEnterSettingsTimeout();
        if (now - lastTapMillis < 666 && (timeout <= 0 || now - firstTapMillis < timeout * 1000L)) {
            tapCount++;
        } else {
            tapCount = 1;
            firstTapMillis = now;
        }
        lastTapMillis = now;
        if (tapCount >= SureVideoSettings.getInstance().getEnterSettingsNumTaps()) {
            tapCount = 0;
            showPasswordDialog();
        }
    }

    /** Back never leaves the player: outside a shortcut it counts as a tap. */
    public void handleBackKey() {
        if (shortcutReceived) {
            finish();
        } else {
            registerTap();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackKey();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && PlaybackHelper.handleKeyEvent(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void showPasswordDialog() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            return;
        }
        PlaybackHelper.prepareForPasswordEntry();
        View view = LayoutInflater.from(this).inflate(R.layout.password, null);
        final EditText passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        passwordTextView = (TextView) view.findViewById(R.id.password_view_default_text);
        if (passwordTextView != null) {
            passwordTextView.setText(SureVideoSettings.getInstance().getPassword()
                    .equalsIgnoreCase(AppHelper.sha512Hex("0000")) ? "Default password 0000" : "");
        }
        passwordDialog = new AlertDialog.Builder(this).setView(view)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String password = AppHelper.sha512Hex(passwordEdit.getText().toString());
                        passwordEdit.setText("");
                        if (password.equals(SureVideoSettings.getInstance().getPassword())) {
                            openMainMenu();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.wrongPasscode, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null).create();
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PlaybackHelper.restoreNormalMode();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            }
        });
        passwordDialog.show();
    }

    /** Pauses the watchdog while the settings are open; MainMenu's exit restores the player. */
    private void openMainMenu() {
        AppWatchDog.disabled = true;
        AppHelper.settingsOpened = true;
        if (SureVideoSettings.getInstance().isPreventSuspend()) {
            PlaybackHelper.onSettingsUnlocked(this);
        }
        startActivity(new Intent(getApplicationContext(), MainMenu.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }
}
