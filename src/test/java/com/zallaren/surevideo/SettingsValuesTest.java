package com.zallaren.surevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.license.PlaybackHelper;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import com.zallaren.surevideo.service.SureVideoService;

/** Values the settings screens set are the ones the player and the other screens read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class SettingsValuesTest {

    private SureVideoSettings settings;

    @Before
    public void keepCrashesInTheTest() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        settings = SureVideoSettings.getInstance();
        settings.setKioskOn(false);
    }

    /** The store outlives a test: what these tests switch on is put back. */
    @After
    public void restoreSettings() {
        settings.setKioskOn(false);
        settings.setEnableScreenSaver(false);
        settings.setImageTimeout(5);
        settings.setIdleTimeout(10);
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
    }

    /** Image timeout, 2 minutes: each image shows 120 s in the player, and the summary says so. */
    @Test
    public void imageTimeoutIsTheTimeEachImageShows() {
        com.zallaren.surevideo.SureVideoSettings screen = Robolectric.buildActivity(com.zallaren.surevideo.SureVideoSettings.class).setup().get();
        Preference imageTimeout = click(screen, "image_timeout");
        enterTimeout("2", R.id.radio_minutes);

        assertEquals(120, settings.getImageTimeout());
        assertEquals("Each image is shown for 2 minutes", imageTimeout.getSummary().toString());
    }

    /** Screen saver timeout, 30 s: the summary says 30 seconds and, with the screen saver on, the screen goes off after 30 s. */
    @Test
    public void screenSaverTimeoutIsTheScreenOffTimeout() {
        settings.setEnableScreenSaver(true);
        ScreenSaverSettings screen = Robolectric.buildActivity(ScreenSaverSettings.class).setup().get();
        Preference timeout = click(screen, "timeout");
        enterTimeout("30", R.id.radio_seconds);

        assertEquals("Idle timeout: 30 seconds", timeout.getSummary().toString());
        PlaybackHelper.applySystemTimeout(true);
        assertEquals(30000, Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    /** Exit warns of what exiting does: its text follows kiosk mode. */
    @Test
    public void exitTextFollowsKioskMode() {
        Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        click(menu, "exit");
        assertEquals(menu.getString(R.string.exit_detail_when_kioskOff), message());
        ShadowDialog.getLatestDialog().dismiss();

        settings.setKioskOn(true);
        click(menu, "exit");
        assertEquals(menu.getString(R.string.exit_detail), message());
    }

    /** A day that another playlist already holds at the same start time is refused; a free day is taken. */
    @Test
    public void aDayAnotherPlaylistHoldsAtTheSameStartIsRefused() {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        PlayListDetails morning = new PlayListDetails("Morning", "");
        morning.enableSchedulePlaylist = true;
        morning.startTime = 900;
        morning.playlistSelectedDays = "2";
        morning.save();
        PlayListDetails news = new PlayListDetails("News", "");
        news.startTime = 900;
        news.playlistSelectedDays = "";
        news.save();

        Activity folder = Robolectric.buildActivity(FileFolderSettings.class,
                new Intent().putExtra("PLAYLIST", news.getPlaylistId())).setup().get();
        click(folder, "schedule_day");
        Intent toDays = shadowOf(folder).getNextStartedActivity();
        PreferenceActivity days = (PreferenceActivity) Robolectric.buildActivity(SelectDaysForPlayList.class, toDays).setup().get();

        assertFalse("Monday is Morning's at 09:00", change(days, "monday", true));
        assertEquals(days.getString(R.string.warning_for_scheduled_start_time), ShadowToast.getTextOfLatestToast());
        assertTrue("Tuesday is free", change(days, "tuesday", true));
        assertEquals("3", new PlayListDetails(news.getPlaylistId()).playlistSelectedDays);
    }

    private static Preference click(Activity screen, String key) {
        Preference preference = ((PreferenceActivity) screen).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    private static boolean change(PreferenceActivity screen, String key, Object value) {
        Preference preference = screen.findPreference(key);
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** The idle timeout dialog both screens use: a number, a unit, OK. */
    private static void enterTimeout(String value, int unit) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.idleTimeoutValue)).setText(value);
        ((RadioGroup) dialog.findViewById(R.id.unitSelector)).check(unit);
        dialog.findViewById(R.id.btnTimeoutOk).performClick();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
