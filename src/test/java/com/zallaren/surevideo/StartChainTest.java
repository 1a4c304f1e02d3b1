package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.Preference;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.tool.ScheduledRestartReceiver;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.mediaview.VideoPlayerFragment2;
import app.settings.AppHelper;
import model.NextCommand;
import model.PauseCommand;
import model.PreviousCommand;
import model.RestartCommand;
import watchdog.AppWatchDog;

/**
 * The launcher screen opens the player outside kiosk mode and the home screen in kiosk mode; the admin tap sequence there asks for
 * the password, a wrong one is refused and the right one opens the admin menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class StartChainTest {

    /** Crashes stay in the test; the storage permission is granted and kiosk mode is off. */
    @Before
    public void grantStorageOutsideKioskMode() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RunTimePermissionActivity.requiredPermissions);
        SureVideoSettings.getInstance().setKioskOn(false);
    }

    private ActivityController<SureVideoScreen> screen;
    private ActivityController<? extends MainActivity> player;

    /**
     * The screens are closed, and the admin menu, which is not started here, has what its closing
     * undoes undone, so the next test finds no open player or settings.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : new ActivityController<?>[] {player, screen}) {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
        }
        AppHelper.settingsOpened = false;
        AppWatchDog.disabled = false;
        SureVideoSettings.getInstance().setKioskOn(false);
        SureVideoSettings.getInstance().setEnableTextScrolling(false);
        SureVideoSettings.getInstance().setEnableAlbumView(false);
        SureVideoSettings.getInstance().setIconSize(100);
        SureVideoSettings.getInstance().setSeekKeyCode("");
        SureVideoSettings.getInstance().setSeekInterval("");
        SureVideoSettings.getInstance().setMediaType(3);
    }

    @Test
    public void launcherOpensPlayerAndOnlyTheRightPasswordOpensMainMenu() {
        openPlayer();

        enterPassword(player.get(), "1234");
        assertNull("a wrong password opens nothing", nextMainMenu(player.get()));

        enterPassword(player.get(), "0000");
        assertNotNull("the default password opens the admin menu", nextMainMenu(player.get()));
    }

    @Test
    public void kioskModeOpensTheHomeScreenOnceTheAppIsTheDefaultHome() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings.getInstance().setKioskOn(true);
        // Kiosk mode needs usage access, which the person has granted on its system screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        screen = Robolectric.buildActivity(SureVideoScreen.class).setup();
        assertNull("with the device's launcher as default home nothing starts", shadowOf(screen.get()).getNextStartedActivity());
        assertNotNull("the home setup shows", screen.get().findViewById(R.id.screenshot));
        // Its button opens the current home app's details, where that app's default is cleared.
        ViewGroup setup = (ViewGroup) screen.get().findViewById(R.id.screenshot).getParent();
        setup.getChildAt(setup.getChildCount() - 1).performClick();
        Intent details = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.android.launcher3", details.getDataString());

        // The person picks the app's home screen as the default home, and comes back.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.android.launcher3");
        screen.pause().resume();
        Intent toHome = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SureVideoHomeScreen.class.getName(), toHome.getComponent().getClassName());
    }

    @Test
    public void theMdmExitWithTheHomeScreenInFrontLeavesTheAppNoLongerTheHome() {
        Application app = RuntimeEnvironment.getApplication();
        SureVideoSettings.getInstance().setKioskOn(true);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.android.launcher3");
        screen = Robolectric.buildActivity(SureVideoScreen.class).setup();
        player = Robolectric.buildActivity(SureVideoHomeScreen.class, shadowOf(screen.get()).getNextStartedActivity()).setup();

        app.sendBroadcast(new Intent("com.zallaren.surevideo.COMMUNICATOR").setPackage(app.getPackageName())
                .putExtra("command", "exit_surevideo").putExtra("password", "0000"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.get().isFinishing());
        assertFalse("the home entry is handed back", AppHelper.isComponentEnabled(app, SureVideoHomeScreen.class));
    }

    @Test
    public void mainMenusExitOutsideKioskModeLeavesNoScreenOfTheApp() {
        openPlayer();
        enterPassword(player.get(), "0000");

        MainActivity.getMainHandler().sendEmptyMessage(62); // what MainMenu's Exit button posts
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.get().isFinishing());
        assertTrue("the launcher screen, which would start the player again, is gone too", screen.get().isFinishing());
    }

    @Test
    public void aTextFeedChosenInRssSettingsScrollsInThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File feed = new File(app.getExternalFilesDir(null), "news.txt");
        Files.write(feed.toPath(), "Breaking news".getBytes());

        ActivityController<RSSSettings> settings = Robolectric.buildActivity(RSSSettings.class).setup();
        Preference enable = settings.get().findPreference("enableTextScrolling");
        enable.getOnPreferenceChangeListener().onPreferenceChange(enable, true);
        Preference configure = settings.get().findPreference("listConfigureTextScrolling");
        configure.getOnPreferenceClickListener().onPreferenceClick(configure);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_feed_btn).performClick();
        ((EditText) dialog.findViewById(R.id.feed_path_edittext)).setText(feed.getAbsolutePath());
        dialog.findViewById(R.id.feed_ok_btn).performClick();
        settings.pause().stop().destroy();

        openPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        TextView ticker = player.get().findViewById(R.id.rssTextView);
        assertEquals("Breaking news", ticker.getText().toString().trim());
    }

    /** The grid shows the files in cells of Album settings' thumbnail size: 200 % of the icon's 1.25 times. */
    @Test
    public void albumViewShowsTheDefaultPlaylistsFilesInItsGrid() throws Exception {
        SureVideoSettings.getInstance().setEnableAlbumView(true);
        SureVideoSettings.getInstance().setIconSize(200);
        // The player makes the default playlist on this device's storage.
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File media = new File(AppHelper.getStorageRoot(), "Media");
        media.mkdirs();
        Files.write(new File(media, "a.png").toPath(), new byte[0]);
        Files.write(new File(media, "b.png").toPath(), new byte[0]);

        openPlayer();
        GridView grid = player.get().findViewById(R.id.gridview);
        // The thumbnails load on a background thread.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        float icon = player.get().getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(Math.round(icon * 2 * 1.25f), grid.getRequestedColumnWidth());
    }

    /** A key bound to SEEK TO 30 s moves the player's video to 30 s. */
    @Test
    public void aSeekToKeyMovesTheVideoToItsTime() {
        SureVideoSettings.getInstance().setSeekKeyCode("5");
        SureVideoSettings.getInstance().setSeekInterval("30");

        openPlayer();
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = player.get().findViewById(R.id.videoView);
        assertEquals(30000, video.getCurrentPosition());
    }

    @Test
    public void aVideoInTheVrFolderPlaysInTheVrView() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        new File(AppHelper.getStorageRoot(), "Media").mkdirs();
        File video = new File(AppHelper.getStorageRoot(), "Media_VR/tour.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[0]);
        // The device's media retriever knows the video's length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");

        openPlayer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        VrVideoView vr = player.get().findViewById(R.id.vr_view);
        assertEquals(10000, vr.getDuration());
        assertTrue("the VR view shows while it plays", vr.isShown());
    }

    @Test
    public void aPlaylistScheduledAtMidnightOnEveryDayPlaysOnceThePlayerOpens() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File media = new File(AppHelper.getStorageRoot(), "Media");
        media.mkdirs();
        Files.write(new File(media, "a.png").toPath(), new byte[0]);
        File pics = new File(AppHelper.getStorageRoot(), "Pics");
        pics.mkdirs();
        Files.write(new File(pics, "b.png").toPath(), new byte[0]);
        PlayListDetails.createDefaultPlaylist();
        PlayListDetails scheduled = new PlayListDetails();
        scheduled.allowedFiles = pics.getAbsolutePath();
        scheduled.enableSchedulePlaylist = true; // at 00:00 on all days, the defaults
        scheduled.save();

        // The player's own load of a scheduled playlist put up a new player, whose load put up another.
        openPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(new File(pics, "b.png").getAbsolutePath()), MainActivity.playlistPaths);
    }

    @Test
    public void aPushedImagePlaysAtItsOwnSizeAndTheAdminHelpersReachThePolicyManager() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File image = new File(AppHelper.getStorageRoot(), "Media/photo.png");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", image);

        openPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        // A new install's player makes the default playlist's Media and Media_VR folders: the empty VR folder adds nothing.
        assertEquals(Arrays.asList(image.getAbsolutePath()), MainActivity.playlistPaths);
        ImageView shown = player.get().findViewById(R.id.images);
        assertEquals("the image is decoded for the screen, not to a dot", 320,
                ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
        assertTrue("the device's admin state is read", DeviceAdmin.isAdminActive());
    }

    /**
     * Next in an images-only slideshow shows the image after the one on screen, which in its time gives way to the one after
     * it; Previous shows the one before the one on screen; Pause holds the image and Restart goes back to the first.
     */
    @Test
    public void theSlideshowsControlsMoveHoldAndRestartIt() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File media = new File(AppHelper.getStorageRoot(), "Media");
        media.mkdirs();
        for (String name : new String[] {"a.png", "b.png", "c.png", "d.png"}) {
            ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", new File(media, name));
        }
        SureVideoSettings.getInstance().setMediaType(2);
        openPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        String first = shownImage();

        EventBus.getDefault().post(new NextCommand());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        String second = shownImage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(SureVideoSettings.getInstance().getImageTimeout()));
        String third = shownImage();
        VideoPlayerFragment2.skipRequested = true; // as the overlay's Previous button sets it
        EventBus.getDefault().post(new PreviousCommand());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        String back = shownImage();
        EventBus.getDefault().post(new PauseCommand());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3 * SureVideoSettings.getInstance().getImageTimeout()));
        String paused = shownImage();
        EventBus.getDefault().post(new RestartCommand());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        int at = MainActivity.playlistPaths.indexOf(first);
        assertEquals(MainActivity.playlistPaths.get(at + 1), second);
        assertEquals(MainActivity.playlistPaths.get(at + 2), third);
        assertEquals(second, back);
        assertEquals("a paused slideshow stays on its image", back, paused);
        assertEquals("Restart goes back to the first image", MainActivity.playlistPaths.get(0), shownImage());
    }

    private static String shownImage() {
        return (String) MainActivity.playlistPaths.get(VideoPlayerFragment2.currentIndex);
    }

    /** Restart on a paused video plays it from its start (1 s in), not from where it was paused. */
    @Test
    public void restartOnAPausedVideoGoesBackToItsStart() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File video = new File(AppHelper.getStorageRoot(), "Media/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[0]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        openPlayer();
        MediaPlayer decoder = new MediaPlayer();
        decoder.setDataSource(video.getAbsolutePath());
        decoder.prepare();
        VideoView view = player.get().findViewById(R.id.videoView);
        shadowOf(view).setDuration(60000);
        shadowOf(view).getOnPreparedListener().onPrepared(decoder);
        view.seekTo(50000);

        EventBus.getDefault().post(new PauseCommand());
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new RestartCommand());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, view.getCurrentPosition());
    }

    /** A local video the decoder refuses leaves the list with its playlist name, so each item after it keeps its own. */
    @Test
    public void aVideoTheDecoderRefusesLeavesTheListWithItsPlaylistName() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File video = new File(AppHelper.getStorageRoot(), "Media/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[0]);
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "png", new File(video.getParentFile(), "photo.png"));
        VideoPlayerFragment2.currentIndex = -1;
        openPlayer();
        VideoView view = player.get().findViewById(R.id.videoView);
        int items = MainActivity.playlistPaths.size();

        shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(items - 1, MainActivity.playlistPaths.size());
        assertEquals(MainActivity.playlistPaths.size(), MainActivity.playlistNames.size());
    }

    /** The restart alarm that comes while a video plays waits for it: at the video's end the playlist player restarts the app. */
    @Test
    public void aScheduledRestartDueWhileAVideoPlaysComesAtItsEnd() throws Exception {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        File video = new File(AppHelper.getStorageRoot(), "Media/clip.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[0]);
        // Played before an image, the video is not looped in the player: it really ends.
        File image = new File(video.getParentFile(), "photo.png");
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", image);
        new PlayListDetails("PlayList", video.getAbsolutePath() + "," + image.getAbsolutePath()).save();
        VideoPlayerFragment2.currentIndex = -1; // a new process plays from the list's first item
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        openPlayer();
        // The device's decoder prepares the video, and the player starts it.
        MediaPlayer decoder = new MediaPlayer();
        decoder.setDataSource(video.getAbsolutePath());
        decoder.prepare();
        VideoView view = player.get().findViewById(R.id.videoView);
        shadowOf(view).setDuration(10000);
        shadowOf(view).getOnPreparedListener().onPrepared(decoder);
        assertFalse(decoder.isLooping());
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(app, ScheduledRestartReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the restart waits for the video", ScheduledRestartReceiver.restartPending);
        shadowOf(view).getOnCompletionListener().onCompletion(decoder);
        // Message 90 restarts the app, ending the process: it is taken off before it runs.
        boolean restart = VideoPlayerFragment2.getPlayHandler().hasMessages(90);
        VideoPlayerFragment2.getPlayHandler().removeMessages(90);
        ScheduledRestartReceiver.restartPending = false;
        assertTrue("the video's end restarts the app", restart);
    }

    /** The launcher screen, and the player it opens outside kiosk mode. */
    private void openPlayer() {
        screen = Robolectric.buildActivity(SureVideoScreen.class).setup();
        Intent toPlayer = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toPlayer.getComponent().getClassName());
        player = Robolectric.buildActivity(MainActivity.class, toPlayer).setup();
    }

    /** The admin tap sequence, then the password typed into the dialog it opens. */
    private static void enterPassword(MainActivity player, String text) {
        int taps = SureVideoSettings.getInstance().getEnterSettingsNumTaps();
        for (int i = 0; i < taps; i++) {
            long now = SystemClock.uptimeMillis();
            player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("the tap sequence asks for the password", dialog);
        ((EditText) dialog.findViewById(R.id.password_edit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextMainMenu(MainActivity player) {
        for (Intent next; (next = shadowOf(player).getNextStartedActivity()) != null; ) {
            if (MainMenu.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
