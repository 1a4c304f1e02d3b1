package com.zallaren.surevideo.importexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.media.SureVideoSettings;
import app.settings.ImportStatus;

/** The settings file the admin exports and imports (MainMenu's import/export, the MDM's apply_settings). */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.DeviceApplication.class, instrumentedPackages = "app.database")
public class XmlHelperTest {

    @Before
    public void keepCrashesInTheTest() {
        // The application's handler restarts the app with System.exit, which would end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void exportedSettingsComeBackOnImport() {
        Context context = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setEnableManualLooping(true);
        settings.setHideLoadingScreen(true);
        settings.setIconSize(150);
        settings.setImageTimeout(25);

        String xml = XmlHelper.exportCurrentSettings(context, "SureVideoSettings.xml.");
        assertNotNull(xml);

        settings.setEnableManualLooping(false);
        settings.setHideLoadingScreen(false);
        settings.setIconSize(60);
        settings.setImageTimeout(5);

        assertEquals(ImportStatus.SUCCESS, XmlHelper.importCurrentSettings(context, xml, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isEnableManualLooping());
        assertTrue(settings.isHideLoadingScreen());
        assertEquals(150, settings.getIconSize());
        assertEquals(25, settings.getImageTimeout());
    }

    /** An auto-import path with an ampersand comes back from the exported file as it was. */
    @Test
    public void autoImportPathWithAnAmpersandComesBackOnImport() {
        Context context = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        String path = "/storage/emulated/0/Documents/SureVideo/Tom & Jerry/SureVideoSettings.xml";
        settings.setAutoImportFile(path);

        String xml = XmlHelper.exportCurrentSettings(context, "SureVideoSettings.xml.");
        settings.setAutoImportFile("/storage/emulated/0/Documents/SureVideo/SureVideoSettings.xml");

        assertEquals(ImportStatus.SUCCESS, XmlHelper.importCurrentSettings(context, xml, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, settings.getAutoImportFilePath("SureVideoSettings.xml"));
    }

    /** A file that is empty, cut short or made for another platform is reported and none of it applied. */
    @Test
    public void refusedFilesAreReportedAndNotApplied() {
        Context context = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setImageTimeout(25);
        String xml = XmlHelper.exportCurrentSettings(context, "SureVideoSettings.xml.");
        settings.setImageTimeout(5);

        assertEquals(ImportStatus.EMPTY_XML, XmlHelper.importCurrentSettings(context, "  ", false));
        assertEquals(ImportStatus.UNKNOWN_ERROR,
                XmlHelper.importCurrentSettings(context, xml.substring(0, xml.indexOf("<GeneralSettings>") + 5), false));
        assertEquals(ImportStatus.INCOMPATIBLE_PLATFORM, XmlHelper.importCurrentSettings(context,
                xml.replace("Platform=\"Android\"", "Platform=\"Windows\""), false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, settings.getImageTimeout());
    }

    /** An element this version does not know fails a strict file; an exported (flexible) file skips it. */
    @Test
    public void unknownElementsFailStrictFilesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        SureVideoSettings settings = SureVideoSettings.getInstance();
        settings.setImageTimeout(25);
        String xml = XmlHelper.exportCurrentSettings(context, "SureVideoSettings.xml.");
        assertTrue(xml.contains("mode=\"flexible\"") && xml.contains("<GeneralSettings>"));
        String newer = xml.replace("<GeneralSettings>", "<GeneralSettings><OptionOfANewerVersion>1</OptionOfANewerVersion>");

        settings.setImageTimeout(5);
        assertEquals(ImportStatus.UNKNOWN_ERROR,
                XmlHelper.importCurrentSettings(context, newer.replace("mode=\"flexible\"", "mode=\"strict\""), false));
        assertEquals(5, settings.getImageTimeout());

        assertEquals(ImportStatus.SUCCESS, XmlHelper.importCurrentSettings(context, newer, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, settings.getImageTimeout());
    }
}
