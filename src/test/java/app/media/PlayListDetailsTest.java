package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.anr.AnrWatchdog;
import app.license.LicenseManager;
import com.zallaren.surevideo.service.SureVideoService;
import host.DeviceApplication;

/** The first start's default play list, built from the media folders and read back from the database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class PlayListDetailsTest {

    @After
    public void stopWatchdog() {
        AnrWatchdog.stopWatchdog(); // the app's watchdog thread would outlive this device
    }

    @Test
    public void defaultPlaylistHoldsTheMediaFoldersWithoutCustomNames() {
        PlayListDetails.deleteAllPlaylists(SureVideoService.getCommunicator());
        String folders = SureVideoSettings.getInstance().getPlaylistPath();

        PlayListDetails.createDefaultPlaylist();
        ArrayList playlists = PlayListDetails.loadAllPlaylists();

        assertEquals(1, playlists.size());
        PlayListDetails playlist = (PlayListDetails) playlists.get(0);
        assertEquals("PlayList", playlist.playlistName);
        assertEquals(folders, playlist.allowedFiles);
        assertEquals(folders.split(",").length, playlist.customAllowedFileNames.split(",").length);
        for (String name : playlist.customAllowedFileNames.split(",")) {
            assertEquals("$$", name);
        }
        assertFalse(playlist.enableSchedulePlaylist);
        assertEquals(playlists, new ArrayList(LicenseManager.playlistQueue));
    }
}
