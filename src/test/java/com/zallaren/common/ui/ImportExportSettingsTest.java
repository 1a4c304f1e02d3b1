package com.zallaren.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.anr.AnrWatchdog;
import app.ids.StringIds;
import app.media.SureVideoSettings;
import host.DeviceApplication;

/** Importing a settings file from the import/export screen brings its values back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, instrumentedPackages = "app.database")
public class ImportExportSettingsTest {

    @Before
    public void reportUncaughtErrors() {
        // The app's crash handler ends the process on any uncaught error; a test reports it instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @After
    public void stopAnrWatchdog() {
        // It polls the home launcher, which the test device no longer has once the test is over.
        AnrWatchdog.stopWatchdog();
    }

    @Test
    public void importedFileRestoresExportedSettings() throws InterruptedException {
        SureVideoSettings settings = SureVideoSettings.getInstance();
        ImportExportSettings.settingsStore = settings;
        LicenseKeyInfo.licenseManager = settings;
        ImportExportSettings screen = Robolectric.buildActivity(ImportExportSettings.class).setup().get();
        File file = new File(screen.getFilesDir(), "Settings.xml");
        settings.setVideoInitializationDelay(1234);
        assertTrue(screen.exportSettingsToFile(file.getAbsolutePath(), true));
        settings.setVideoInitializationDelay(777);

        screen.showDialog(1002);
        AlertDialog fileDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) fileDialog.findViewById(android.R.id.edit)).setText(file.getAbsolutePath());
        fileDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String success = screen.getString(StringIds.label_success);
        long deadline = System.currentTimeMillis() + 60000;
        while (!success.equals(summary(screen)) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(success, summary(screen));
        assertEquals(1234, settings.getVideoInitializationDelay());
    }

    private static CharSequence summary(ImportExportSettings screen) {
        CharSequence summary = screen.findPreference("importSettings").getSummary();
        return summary == null ? null : summary.toString();
    }
}
