/*
 * Turns the app's settings into an XML document with XStream and applies such a document back onto
 * the stored settings. Export copies values from the SureVideoSettings singleton,
 * ImportExportSettings.settingsStore and MainActivity.playerSettings into a tree of section
 * objects and serializes it. It then appends explanatory XML comments after known closing tags and
 * wraps some sections in comments so they have no effect. Import strips line breaks and comments,
 * picks a parse mode that it keeps in a static field read by convertToPojo, and parses under an
 * XStream type allow-list. It then writes each section back and rebuilds the overlay and playlist
 * database rows, sending any imported activation code through tryActivate, whose callback hands
 * the server reply to responseReceived.
 */
package com.zallaren.surevideo.importexport;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zallaren.apermission.RunTimePermissionActivity;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.common.ui.ScheduledRestartSettings;
import com.zallaren.surevideo.AllowedFilesList;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.albumview.AlbumMediaPlayerActivity;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.service.SureVideoService;
import com.zallaren.surevideo.settings.ApplySettingsActivity;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import app.permission.BuildFlags;
import app.permission.PermissionStatusMaps;
import app.permission.PermissionStatusUpdater;
import app.permission.StoragePaths;
import app.media.BackupSettingsTask;
import app.media.PlayListDetails;
import app.media.SureVideoSettings;
import app.license.KeyCodeSettings;
import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.license.SureVideoDatabase;
import app.overlay.drag.OverlayImageDetails;
import app.settings.ActivationClient;
import app.settings.AppHelper;
import app.settings.AutoImportThread;
import app.settings.CryptoBase;
import app.settings.ImportStatus;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.wifi.AppSettings;
import net.zennora.WifiConfigurator;
import permissions.PermissionItem;
import watchdog.AppWatchDog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class XmlHelper {
    /**
     * Parse mode shared between importCurrentSettings, which sets it from the document before
     * parsing, and convertToPojo, which reads it. Only "flexible" changes parsing, by telling
     * XStream to ignore unknown elements; "strict" and "partial" both leave XStream rejecting
     * them. Because the field is static, it keeps the last import's value between calls, which is
     * why importCurrentSettings resets it to strict before detecting a new mode.
     */
    private static String currentImportMode = "strict";

    /**
     * Builds the full settings tree and returns it as commented XML, or null if any Throwable is
     * raised while reading settings or serializing; the error is logged and not rethrown, so
     * callers must treat null as failure. Every value is read at call time from the shared
     * singletons, so the result reflects whatever they currently hold, including values left there
     * by an earlier import.
     */
    public static String exportCurrentSettings(Context context,String activationCode) {
        String permissionXML="";
        SureVideoPlayerSettings settings = new SureVideoPlayerSettings();
        settings.setProductDetail();
        // Whatever form the mode takes in the written XML, import recognises only the literal text
        // mode="partial" or mode="strict". Any other value, this one included, makes a re-import
        // of this document run in flexible mode, which skips unknown elements instead of failing.
        settings.setMode("flexible");

        try {
            GeneralSettings generalSettings = new GeneralSettings();

            // Control visibility is carried by the control type alone: convertToXml omits the
            // showControls field from the output. On import, a document that does carry
            // showControls set to true forces control type 1 in place of the imported type.
            generalSettings.setShowControls(false);
            generalSettings.setControlType(SureVideoSettings.getInstance().getControlType());
            generalSettings.setRunAtStartup(SureVideoSettings.getInstance().isLaunchAtStartup());

            generalSettings.setDisableVolumeButton(SureVideoSettings.getInstance().isDisableVolumeButton());
            generalSettings.setPassword(SureVideoSettings.getInstance().getPassword());
            generalSettings.setNumTaps(SureVideoSettings.getInstance().getEnterSettingsNumTaps());
            generalSettings.setLogFilePath(SureVideoSettings.getInstance().getLogDirectory());
            generalSettings.setDisableBottomBar(SureVideoSettings.getInstance().isActivated());
            generalSettings.setScaleVideo(SureVideoSettings.getInstance().getFitToScreenInt());
            generalSettings.setEnableLog(SureVideoSettings.getInstance().isLogEnabled());
            generalSettings.setMediaType(SureVideoSettings.getInstance().getMediaType());
            generalSettings.setWifiPassword(AppSettings.getDefaultInstance().getPassword());

            generalSettings.setRotationSetting(SureVideoSettings.getInstance().getRotationValue());
            // The activation code is written only when the current key is not valid and the
            // export-activation-code setting is on, and it is AES-encrypted by CryptoBase. Import
            // first tries to decrypt it and falls back to the raw text when decryption yields
            // null, so both encrypted and hand-typed codes are accepted.
            if (!LicenseManager.isKeyValidNow() && SureVideoSettings.getInstance().shouldExportActivationCode()) {
                generalSettings.setActivationCode(CryptoBase.encryptAes(SureVideoSettings.getInstance().getActivationCode()));
            }

            // The id type goes out as a string by concatenation, so 5 becomes "5". Import parses
            // it back with Integer.parseInt and substitutes -1 when the text is not a number.
            settings.setActPrefIdType(SureVideoSettings.getInstance().getActPrefIdType() + "");

            settings.setForceActivateLicense(SureVideoSettings.getInstance().isForceActivateLicense());
            generalSettings.setEnableKisok(SureVideoSettings.getInstance().isKioskMode());
            generalSettings.setEnableWatchDog(SureVideoSettings.getInstance().isWatchDogOn());
            generalSettings.setSuppressPowerButton(SureVideoSettings.getInstance().isSuppressPowerButton());
            generalSettings.setSuppressWindow(SureVideoSettings.getInstance().isSupressSystemWindowEnabled());
            generalSettings.setDisableStatusBar(SureVideoSettings.getInstance().isDisableStatusBar());
            generalSettings.setHideBottomBar(SureVideoSettings.getInstance().isKillBottomBarEnabled());

            generalSettings.setEnableScreenSaver(SureVideoSettings.getInstance().isEnableScreenSaver());
            generalSettings.setEnableScreenSavePlayOnlyOnce(SureVideoSettings.getInstance().isEnableScreenSavePlayOnlyOnce());
            generalSettings.setScreensaverMode(SureVideoSettings.getInstance().getScreensaverMode());
            generalSettings.setGoToHomeOnScreensaverDismiss(SureVideoSettings.getInstance().isGoToHomeOnScreensaverDismiss());
            generalSettings.setEnableScreenSaverOnAndroidTV(SureVideoSettings.getInstance().isEnableScreenSaverOnAndroidTV());
            generalSettings.setRunScreensaverOnlyOnAcPower(SureVideoSettings.getInstance().isRunScreensaverOnAcPowerSet());
            generalSettings.setScreenTimeout(SureVideoSettings.getInstance().getIdleTimeout());
            generalSettings.setMuteScreenSaver(SureVideoSettings.getInstance().isMuteScreenSaver());

            generalSettings.setEnableScheduleScreenSaver(SureVideoSettings.getInstance().isEnableScheduleScreenSaver());
            generalSettings.setScreenSaverStartTime(SureVideoSettings.getInstance().getScreensaverStart());
            generalSettings.setScreenSaverEndTime(SureVideoSettings.getInstance().getScreensaverEnd());
            generalSettings.setEnableScreenSaverSunday(SureVideoSettings.getInstance().isEnableScreenSaverSunday());
            generalSettings.setEnableScreenSaverMonday(SureVideoSettings.getInstance().isEnableScreenSaverMonday());
            generalSettings.setEnableScreenSaverTuesday(SureVideoSettings.getInstance().isEnableScreenSaverTuesday());
            generalSettings.setEnableScreenSaverWednesday(SureVideoSettings.getInstance().isEnableScreenSaverWednesday());
            generalSettings.setEnableScreenSaverThursday(SureVideoSettings.getInstance().isEnableScreenSaverThursday());
            generalSettings.setEnableScreenSaverFriday(SureVideoSettings.getInstance().isEnableScreenSaverFriday());
            generalSettings.setEnableScreenSaverSaturday(SureVideoSettings.getInstance().isEnableScreenSaverSaturday());
            // Server upload settings, user name and password included, are nested inside the
            // general section rather than at the root, and import reads them back from the same
            // nesting, only when that nested object is present.
            ServerSetup serverSetup=new ServerSetup();
            serverSetup.setServerAuthType(SureVideoSettings.getInstance().getServerAuthType());
            serverSetup.setEnableUploadServer(SureVideoSettings.getInstance().isEnableServerUpload());
            serverSetup.setServerUserName( SureVideoSettings.getInstance().getServerUsername());
            serverSetup.setServerUserPassword( SureVideoSettings.getInstance().getServerPassword());
            generalSettings.setServerSetup(serverSetup);

            generalSettings.setLogoPath(SureVideoSettings.getInstance().getLogoPath());
            generalSettings.setLogoPosition(SureVideoSettings.getInstance().getLogoPosition());
            generalSettings.setScaleImage(SureVideoSettings.getInstance().getScaleImage());
            generalSettings.setimageTransitionDelay(SureVideoSettings.getInstance().getImageTimeout());

            generalSettings.setEnableContextMenu(SureVideoSettings.getInstance().isEnableContextMenu());
            generalSettings.setEnableOverlay(SureVideoSettings.getInstance().isEnableOverlay());

            generalSettings.setEnableNavigationInactivityTimeout(SureVideoSettings.getInstance().isEnableNavigationInactivityTimeout());
            generalSettings.setNavigationTimeout(SureVideoSettings.getInstance().getNavigationTimeout());
            generalSettings.setRemovePlayButtonAfterNavigation(SureVideoSettings.getInstance().isRemovePlayButtonAfterNavigation());
            generalSettings.setShowToastMessages(SureVideoSettings.getInstance().isShowToastMessages());

            generalSettings.setEnabledAutoReportCrashLogs(SureVideoSettings.getInstance().isAutoReportCrashLog());
            generalSettings.setEnableSwipe(SureVideoSettings.getInstance().isEnableSwipe());
            generalSettings.setEnableSwipeForBrightness(SureVideoSettings.getInstance().isEnableSwipeForBrightness());
            generalSettings.setEnableVRMode(SureVideoSettings.getInstance().isEnableVrMode());
            generalSettings.setEnableSwipeForVolume(SureVideoSettings.getInstance().isEnableSwipeForVolume());
            generalSettings.setCustomHomePagePath(SureVideoSettings.getInstance().getCustomHomePagePath());
            generalSettings.setEnableVideoCaching(SureVideoSettings.getInstance().isEnableVideoCaching());
            generalSettings.setDisableCashedVerification(SureVideoSettings.getInstance().isDisableCashedVerification());
            generalSettings.setVerificationFrequency(SureVideoSettings.getInstance().getVerificationFrequency());
            generalSettings.setMaxSizeCache(SureVideoSettings.getInstance().getMaxCacheSize());
            generalSettings.setUseAdvanceHideBottomBar(SureVideoSettings.getInstance().isUseAdvanceHideBottomBar());
            generalSettings.setHideBufferingIcon(SureVideoSettings.getInstance().isHideLoadingScreen());

            generalSettings.setVideoInitializationDelay(SureVideoSettings.getInstance().getVideoInitializationDelay());
            generalSettings.setFileStorageEnumerationPath(SureVideoSettings.getInstance().getFileStoragePath());
            generalSettings.setEnableLoopingSingleVideo(SureVideoSettings.getInstance().isEnableManualLooping());
            generalSettings.setEnableAnalytics(SureVideoSettings.getInstance().isEnableAnalytics());
            generalSettings.setEnableGoogleDocs(SureVideoSettings.getInstance().isEnableGoogleDoc());

            settings.setGeneralSettings(generalSettings);

            // These three flags map one to one onto the none, connected and disconnected options
            // that import writes back through setNoneOption, setConnected and setDisConnected.
            WifiSettings wifiSettings = new WifiSettings();
            wifiSettings.setNone(SureVideoSettings.getInstance().isNoneOption());
            wifiSettings.setShowWifiConnected(SureVideoSettings.getInstance().isConnected());
            wifiSettings.setShowWifiDisConnected(SureVideoSettings.getInstance().isDisConnected());
            settings.setWifiSettings(wifiSettings);

            // No values are set on this WifiConfig. commentSection wraps the element in an XML
            // comment when it is written with separate start and end tags, and import strips
            // comments before parsing, so an exported WifiConfig is ignored on re-import until its
            // comment markers are removed and values are filled in.
            WifiConfig wifiConfig = new WifiConfig();
            settings.setWifiConfig(wifiConfig);

            // The import path is looked up with ImportExportSettings.settingsFileName. When auto
            // import is off at export time, commentSection comments out this whole section, so
            // re-importing the file leaves the stored auto import settings untouched.
            AutoImportSettings autoImportSettings = new AutoImportSettings();
            autoImportSettings.setEnableAutoImport(SureVideoSettings.getInstance().isAutoImport());
            autoImportSettings.setImportFilePath(SureVideoSettings.getInstance().getAutoImportFilePath(ImportExportSettings.settingsFileName));
            autoImportSettings.setImportFrequency(SureVideoSettings.getInstance().getAutoImportTime());
            autoImportSettings.setImportSource(SureVideoSettings.getInstance().getAutoImportSource());
            autoImportSettings.setImportCloud(SureVideoSettings.getInstance().getAutoImportCloudId());
            autoImportSettings.setScheduleAutoImportStart(SureVideoSettings.getInstance().getScheduleAutoImportStart());
            autoImportSettings.setScheduleAutoImportEnd(SureVideoSettings.getInstance().getScheduleAutoImportEnd());
            settings.setAutoImportSettings(autoImportSettings);

            // Font colour and text position leave as indexes produced by PlaybackHelper, and
            // import turns them back with colorFromIndex and toToastGravity. addComments documents
            // the colour range 0 to 10 and the positions 0 to 2 next to these elements in the
            // output.
            RSSImpExp RSSimpExp = new RSSImpExp();
            RSSimpExp.setEnableTextScrolling(SureVideoSettings.getInstance().isEnableTextScrolling());
            RSSimpExp.setTextScrollType(SureVideoSettings.getInstance().getTextScrollingType());
            RSSimpExp.setRSSFeedUrl(SureVideoSettings.getInstance().getRssFeedUrl());
            RSSimpExp.setTextFeedFilePath(SureVideoSettings.getInstance().getTextFeedFilePath());
            RSSimpExp.setFontColor(PlaybackHelper.colorToIndex());
            RSSimpExp.setFontSize(SureVideoSettings.getInstance().getRssFontSize());
            RSSimpExp.setTextPosition(PlaybackHelper.getAlignmentIndex());
            RSSimpExp.setRSSScrollSpeed(SureVideoSettings.getInstance().getRssScrollSpeed());
            RSSimpExp.setRSSRefreshTimeout(SureVideoSettings.getInstance().getRssRefreshTimeout());
            settings.setRSSImpExp(RSSimpExp);

            // Every album view value is read straight from the settings singleton; import applies
            // the three paths in this section only when they pass the storage restriction check,
            // and clamps the title colour to the 0 to 10 range.
            AlbumViewSettings albumViewSettings = new AlbumViewSettings();
            albumViewSettings.setEnableAlbumView(SureVideoSettings.getInstance().isEnableAlbumView());
            albumViewSettings.setEnableCustomLayout(SureVideoSettings.getInstance().isEnableCustomView());
            albumViewSettings.setCustomLayoutPath(SureVideoSettings.getInstance().getCustomViewPath());
            albumViewSettings.setThumbnailSize(SureVideoSettings.getInstance().getIconSize());
            albumViewSettings.setEnableHideFileExtension(SureVideoSettings.getInstance().isEnableHideFileExtension());
            albumViewSettings.setAlbumTitleColor(SureVideoSettings.getInstance().getAlbumTextColor());
            albumViewSettings.setLandscapeWallpaperPath(SureVideoSettings.getInstance().getLandscapeWallpaperPath());
            albumViewSettings.setPortraitWallpaperPath(SureVideoSettings.getInstance().getPortraitWallpaperPath());
            albumViewSettings.setThumnailFrameSeekInterval(SureVideoSettings.getInstance().getThumbnailFrameSeekInterval());

            settings.setAlbumViewSettings(albumViewSettings);

            // Analytics state is written here and also as the general section's enableAnalytics
            // flag, both read from isEnableAnalytics. Import in this class restores analytics only
            // through the general section and does not read this section.
            AnalyticDataSettings analyticsdataSettings = new AnalyticDataSettings();
            analyticsdataSettings.setEnableAnalytics(SureVideoSettings.getInstance().isEnableAnalytics());
            analyticsdataSettings.setAnalyticsScheduleExp(SureVideoSettings.getInstance().isEnableAnalyticsScheduleExp());
            analyticsdataSettings.setAnalyticsScheduleExpAt(SureVideoSettings.getInstance().getAnalyticsScheduleExportAt());
            analyticsdataSettings.setAnalyticsScheduleExpToMail(SureVideoSettings.getInstance().isAnalyticsScheduleExpToMail());
            analyticsdataSettings.setRecipientMailAddress(SureVideoSettings.getInstance().getRecepientEmailAddress());
            analyticsdataSettings.setAnalyticsScheduleExpToSureMDM(SureVideoSettings.getInstance().isAnalyticsScheduleExpToSureMDM());
            analyticsdataSettings.setAnalyticsSecretKey(SureVideoSettings.getInstance().getAnalyticsSecretKey());
            analyticsdataSettings.setAnalyticsClearDataAfterExp(SureVideoSettings.getInstance().isAnalyticsClearAfterExp());
            analyticsdataSettings.setRecepientEmailSub(SureVideoSettings.getInstance().getRecepientEmailSub());

            // Weekday flags for the scheduled analytics export are grouped in their own object and
            // attached to the analytics section below.
            DaysOfTheWeekAnalyticsScheduleExp daysOfWeek = new DaysOfTheWeekAnalyticsScheduleExp();
            daysOfWeek.setSunday(SureVideoSettings.getInstance().isEnableAnalyticsSunday());
            daysOfWeek.setMonday(SureVideoSettings.getInstance().isEnableAnalyticsMonday());
            daysOfWeek.setTuesday(SureVideoSettings.getInstance().isEnableAnalyticsTuesday());
            daysOfWeek.setWednesday(SureVideoSettings.getInstance().isEnableAnalyticsWednesday());
            daysOfWeek.setThursday(SureVideoSettings.getInstance().isEnableAnalyticsThursday());
            daysOfWeek.setFriday(SureVideoSettings.getInstance().isEnableAnalyticsFriday());
            daysOfWeek.setSaturday(SureVideoSettings.getInstance().isEnableAnalyticsSaturday());

            analyticsdataSettings.setDaysOfTheWeekAnalyticsScheduleExp(daysOfWeek);

            settings.setAnalyticDataSettings(analyticsdataSettings);

            // The weekday flags here come from the same isEnableSunday through isEnableSaturday
            // getters that the restart section reads, so both sections carry identical day values
            // in the exported file.
            ScheduledPreventSuspendSettings scheduledPreventSuspendSettings= new ScheduledPreventSuspendSettings();
            scheduledPreventSuspendSettings.setEnablePreventSuspend(SureVideoSettings.getInstance().isPreventSuspendEnabled());
            scheduledPreventSuspendSettings.setEnableACPowerPreventSuspend(SureVideoSettings.getInstance().isAcPowerPreventSuspendEnabled());
            scheduledPreventSuspendSettings.setEnableScheduledPreventSuspend(SureVideoSettings.getInstance().isSchedulePreventSuspendRaw());
            scheduledPreventSuspendSettings.setStartTime(SureVideoSettings.getInstance().getPreventSuspendStart());
            scheduledPreventSuspendSettings.setEndTime(SureVideoSettings.getInstance().getPreventSuspendEnd());
            scheduledPreventSuspendSettings.setEnableSunday(SureVideoSettings.getInstance().isEnableSunday());
            scheduledPreventSuspendSettings.setEnableMonday(SureVideoSettings.getInstance().isEnableMonday());
            scheduledPreventSuspendSettings.setEnableTuesday(SureVideoSettings.getInstance().isEnableTuesday());
            scheduledPreventSuspendSettings.setEnableWednesday(SureVideoSettings.getInstance().isEnableWednesday());
            scheduledPreventSuspendSettings.setEnableThursday(SureVideoSettings.getInstance().isEnableThursday());
            scheduledPreventSuspendSettings.setEnableFriday(SureVideoSettings.getInstance().isEnableFriday());
            scheduledPreventSuspendSettings.setEnableSaturday(SureVideoSettings.getInstance().isEnableSaturday());
            settings.setScheduledPreventSuspendSettings(scheduledPreventSuspendSettings);

            // Restart type, interval, start time and days are read from
            // ImportExportSettings.settingsStore, while the weekday flags below are the shared
            // ones from the settings singleton.
            ScheduledAppRestartSettings scheduledAppRestartSettings= new ScheduledAppRestartSettings();
            scheduledAppRestartSettings.setEnableScheduleRestartApp(ImportExportSettings.settingsStore.isScheduledRestartApp());
            scheduledAppRestartSettings.setScheduleRestartAppType(ImportExportSettings.settingsStore.getScheduledRestartAppIntervalType());
            scheduledAppRestartSettings.setScheduleRestartAppTimeInterval(ImportExportSettings.settingsStore.getScheduledRestartAppTimeInterval());
            scheduledAppRestartSettings.setScheduleRestartAppTime(ImportExportSettings.settingsStore.getScheduledRestartAppStartTime());
            scheduledAppRestartSettings.setScheduleRestartDays(ImportExportSettings.settingsStore.getScheduledRestartAppDays());

            scheduledAppRestartSettings.setEnableSunday(SureVideoSettings.getInstance().isEnableSunday());
            scheduledAppRestartSettings.setEnableMonday(SureVideoSettings.getInstance().isEnableMonday());
            scheduledAppRestartSettings.setEnableTuesday(SureVideoSettings.getInstance().isEnableTuesday());
            scheduledAppRestartSettings.setEnableWednesday(SureVideoSettings.getInstance().isEnableWednesday());
            scheduledAppRestartSettings.setEnableThursday(SureVideoSettings.getInstance().isEnableThursday());
            scheduledAppRestartSettings.setEnableFriday(SureVideoSettings.getInstance().isEnableFriday());
            scheduledAppRestartSettings.setEnableSaturday(SureVideoSettings.getInstance().isEnableSaturday());

            settings.setScheduledAppRestartSettings(scheduledAppRestartSettings);

            // KeyCodeSettings.loadKeySettings runs before the key code, seek time and overlay
            // lists are copied from MainActivity.playerSettings; import makes the same call after
            // writing those lists back.
            KeyCodeSettings.loadKeySettings();

            settings.setPauseKeycodes(MainActivity.playerSettings.getPauseKeycodes());
            settings.setPlayKeycodes(MainActivity.playerSettings.getPlayKeycodes());
            settings.setRestartKeycodes(MainActivity.playerSettings.getRestartKeycodes());
            settings.setSeekToKeycodes(MainActivity.playerSettings.getSeekToKeycodes());
            settings.setSeekTimeSettings(MainActivity.playerSettings.getSeekTimeSettings());
            settings.setOverlayControlSettings(MainActivity.playerSettings.getOverlayControlSettings());
            // The playlist list is first refreshed from PlayListDetails.getAllPlayListSettings
            // into MainActivity.playerSettings and only then copied to the export, so exporting
            // also updates the shared player settings.
            MainActivity.playerSettings.setPlayListSettings(PlayListDetails.getAllPlayListSettings());
            settings.setPlayListSettings(MainActivity.playerSettings.getPlayListSettings());

            // Comma-separated names of granted runtime permissions; it stays empty when the export
            // permission check is off.
            StringBuffer CustomPermissions = new StringBuffer();

            if (ImportExportSettings.settingsStore.isExportPermissionCheck()) {
                PermissionStatusUpdater updater = new PermissionStatusUpdater();

                // Starts from the default status map and drops eight permission types, so only the
                // remaining types are checked by the updater and appear in the exported status
                // string.
                LinkedHashMap defaultStatuses = PermissionStatusMaps.createDefaultDisabledStatuses();
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.SET_SURELOCK_DEFAULT_LAUNCHER);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.DISABLE_HIGH_PERFORMANCE);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.ALLOW_SCREEN_CAPTURE);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.DISABLE_USB_DEBUGING);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.DISABLE_AUTOMATIC_UPDATES);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.ENABLE_KNOX);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.INSTALL_SETUP_EA);
                defaultStatuses.remove(PermissionStatusMaps.PermissionType.ENABLE_ADMIN);
                updater.updateAllStatuses(SureVideoSettings.getInstance().getAppContext(), defaultStatuses, true);

                // The status map is converted to JSON and every double quote is removed, so a
                // fragment written as "A":"B" ends up as A:B inside the XML text.
                permissionXML = PermissionStatusMaps.toJsonString(PermissionStatusMaps.toPlainStatuses(defaultStatuses)).replaceAll("\"", "");
                // The runtime permission item list is created and loaded on first use only; a list
                // already built earlier is reused as is.
                if (RunTimePermissionActivity.permissionItems == null) {
                    RunTimePermissionActivity.createPermissionItems();
                    RunTimePermissionActivity.loadPermissionItems(SureVideoSettings.getInstance().getAppContext());
                }

                // A comma is added before an item only when the buffer already holds an entry and
                // this item is granted, so granted A, denied B and granted C give "A,C" with no
                // leading or doubled separator. Each item's grant state is queried twice, once for
                // the separator and once for the name.
                for (int i = 0; i < RunTimePermissionActivity.permissionItems.size(); i++) {
                    if (CustomPermissions.length() > 0 && AppHelper.isPermissionGranted(SureVideoSettings.getInstance().getAppContext(), ((PermissionItem) RunTimePermissionActivity.permissionItems.get(i)).getPermission())) {
                        CustomPermissions.append(",");
                    }

                    if (AppHelper.isPermissionGranted(SureVideoSettings.getInstance().getAppContext(), ((PermissionItem) RunTimePermissionActivity.permissionItems.get(i)).getPermission())) {
                        CustomPermissions.append(((PermissionItem) RunTimePermissionActivity.permissionItems.get(i)).getPermission());
                    }
                }
            }

            // Carries the export-permission-check flag, the quote-stripped status string and the
            // granted permission list; with the check off both strings are empty. Import writes
            // these three values back into the settings store.
            AdvanceImpExpSettings advanceImportExportSettings=new AdvanceImpExpSettings(ImportExportSettings.settingsStore.isExportPermissionCheck(), permissionXML,CustomPermissions.toString());
            settings.setAdvanceImpExpSettings(advanceImportExportSettings);
            // Field omission and comment insertion happen inside convertToXml; any failure there
            // lands in the catch below and the method returns null.
            String xml = convertToXml(settings, SureVideoPlayerSettings.class);
            // The XML holds passwords and keys, so only its size is logged
            Logger2.logInfo("XML generated, length = " + xml.length());
            return xml;
        } catch(Throwable th) {
            Logger2.logError(th);
        }
        // Reached only after a Throwable was caught, so callers get null rather than a partial
        // document.
        return null;
    }

    /**
     * Only prints a message; no stored setting is changed by this method.
     */
    public static void resetCurrentSettings(Context context) {
        System.out.println("Reset successfull");
    }

    /**
     * Parses settingsXml and applies it to the stored settings, returning the outcome as an
     * ImportStatus. Blank input gives EMPTY_XML, a null parse result UNKNOWN_ERROR, and a platform
     * other than Android INCOMPATIBLE_PLATFORM; a version other than 3 applies nothing and returns
     * the initial UNKNOWN_ERROR. An Exception part way through also gives UNKNOWN_ERROR, but
     * sections already written stay written. The finally block runs on every path, re-initialising
     * the license manager, refreshing the UI and clearing the auto import in-progress flag.
     */
    public static ImportStatus importCurrentSettings (Context context,String settingsXml, boolean notifyUser) {
        ImportStatus mReturnStatus = ImportStatus.UNKNOWN_ERROR;
        Object obj = null;

        try {
            if(!AppHelper.isBlankString(settingsXml)) {
                // The license agreement flag is read from the raw text, before line breaks and
                // comments are removed; its failures are logged inside and do not stop the import.
                verifyAcptLicenseAgreement(settingsXml);

                // Reset to strict first so that a mode left by an earlier import never carries
                // over into this one.
                currentImportMode = "strict";
                // Line breaks are removed first because the comment pattern's dot does not match
                // line terminators by default; without this step a comment spanning several lines,
                // such as a wrapped WifiConfig block, would survive and be parsed. Example: "<!--
                // <A>" and "</A> -->" on two lines become one line, which the non-greedy pattern
                // then removes entirely.
                settingsXml = settingsXml.replaceAll("(\\r|\\n)", "");
                settingsXml = settingsXml.replaceAll("<!--.*?-->", "");
                // The mode is detected after comments are gone, so a mode string that appears only
                // inside a comment has no effect. partial and strict are matched as literal text
                // including the quotes; any other or missing value gives flexible.
                if(settingsXml.contains("mode=\"partial\"")) {
                    currentImportMode = "partial";
                } else if(settingsXml.contains("mode=\"strict\"")) {
                    currentImportMode = "strict";
                } else {
                    currentImportMode = "flexible";
                }

                // XStream exceptions, from unknown elements in strict or partial mode or from
                // types outside the allow-list, propagate to the catch below and give
                // UNKNOWN_ERROR.
                obj = convertToPojo(settingsXml, SureVideoPlayerSettings.class);
                if (obj != null) {
                    SureVideoPlayerSettings playerSettings = (SureVideoPlayerSettings) obj;
                    // The platform match ignores case, so "android" and "ANDROID" both pass; any
                    // other platform returns INCOMPATIBLE_PLATFORM without applying values.
                    if (playerSettings.getPlatform().equalsIgnoreCase("Android")) {
                        if (playerSettings.getVersion() == 3) {
                            // ApplySettingsActivity is launched from the application context, and
                            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started
                            // from outside an activity. The launch comes before any value is
                            // written, and ApplySettingsActivity.finishImport is called once every
                            // section has been applied.
                            Intent m_appSettingsIntent = new Intent(SureVideoSettings.getInstance().getAppContext(),
                                    ApplySettingsActivity.class);
                            m_appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            m_appSettingsIntent.putExtra("importingCurrentSettings", true);
                            LicenseManager.isRenewing = false;
                            SureVideoSettings.getInstance().getAppContext().startActivity(m_appSettingsIntent);

                            if (playerSettings.getGeneralSettings() != null) {
                                // A true showControls, a field the export omits, overrides the
                                // imported control type with 1.
                                if (playerSettings.getGeneralSettings().getShowControls()) {
                                    SureVideoSettings.getInstance().setControlType(1);
                                } else {
                                    SureVideoSettings.getInstance().setControlType(playerSettings.getGeneralSettings().getControlType());
                                }
                                SureVideoSettings.getInstance().setLaunchAtStartup(playerSettings.getGeneralSettings().getRunAtStartup());

                                SureVideoSettings.getInstance().setDisableVolumeButton(playerSettings.getGeneralSettings().getDisableVolumeButton());
                                SureVideoSettings.getInstance().setPassword(playerSettings.getGeneralSettings().getPassword());
                                SureVideoSettings.getInstance().setEnterSettingsNumTaps(playerSettings.getGeneralSettings().getNumTaps());

                                // With restricted storage, only paths under the video directory are accepted
                                if (!BuildFlags.restrictStoragePaths ||
                                        playerSettings.getGeneralSettings().getLogFilePath().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())) {
                                    // The test is a case-insensitive substring match against the
                                    // video directory path; with the restriction off, any path is
                                    // stored.
                                    SureVideoSettings.getInstance().setLogFilePath(playerSettings.getGeneralSettings().getLogFilePath());
                                }

                                SureVideoSettings.getInstance().setAboveLockScreen(playerSettings.getGeneralSettings().getDisableBottomBar());
                                SureVideoSettings.getInstance().setFitToScreenInt(playerSettings.getGeneralSettings().getScaleVideo());
                                SureVideoSettings.getInstance().setDisasterLog(playerSettings.getGeneralSettings().getEnableLog());
                                SureVideoSettings.getInstance().setAutoReportCrashLog(playerSettings.getGeneralSettings().isEnabledAutoReportCrashLogs());
                                SureVideoSettings.getInstance().setMediaType(playerSettings.getGeneralSettings().getMediaType());
                                SureVideoSettings.getInstance().setEnableVideoCaching(playerSettings.getGeneralSettings().isEnableVideoCaching());
                                SureVideoSettings.getInstance().setDisableCashedVerification(playerSettings.getGeneralSettings().isDisableCashedVerification());
                                SureVideoSettings.getInstance().setVerificationFrequency(playerSettings.getGeneralSettings().getVerificationFrequency());
                                SureVideoSettings.getInstance().setMaxCacheSize(playerSettings.getGeneralSettings().getMaxSizeCache());

                                SureVideoSettings.getInstance().setAllowedSubFolders(playerSettings.getGeneralSettings().getAllowSubFoders());
                                SureVideoSettings.getInstance().setEnableAnalytics(playerSettings.getGeneralSettings().isEnableAnalytics());

                                // The Wi-Fi password goes into the separate AppSettings default
                                // instance, not the settings singleton, matching where export
                                // reads it from.
                                AppSettings.getDefaultInstance().setPassword(playerSettings.getGeneralSettings().getwifiPassword());
                                SureVideoSettings.getInstance().setEnableGoogleDoc(playerSettings.getGeneralSettings().isEnableGoogleDocs());

                                try {
                                    // The id type string is parsed back; on API level 29 and above
                                    // the values 0, 5 and 7 are replaced by -1, and text that is
                                    // not a number also gives -1. Example: "5" on API 30 stores
                                    // -1, "3" stores 3, and "x" stores -1.
                                    int idType = Integer.parseInt(playerSettings.getActPrefIdType());
                                    if (Build.VERSION.SDK_INT >= 29 && (idType == 0 || idType == 5 || idType == 7) ) {
                                        idType = -1;
                                    }
                                    SureVideoSettings.getInstance().setActPrefIdType(idType);
                                } catch (Exception ignore) {
                                    SureVideoSettings.getInstance().setActPrefIdType(-1);
                                }
                                SureVideoSettings.getInstance().setForceActivateLicense(playerSettings.getForceActivateLicense());
                                // Wi-Fi setup and activation run only when the current key is
                                // valid or the file forces license activation; the remaining
                                // general values are applied either way.
                                boolean keyCheckPassed = LicenseManager.isKeyValidNow() || playerSettings.getForceActivateLicense();

                                if (keyCheckPassed) {
                                    WifiManager wifiManager = (WifiManager) SureVideoSettings.getInstance().getAppContext().getSystemService(Context.WIFI_SERVICE);
                                    ConnectivityManager connManager = (ConnectivityManager) SureVideoSettings.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                    WifiConfig wifiConfig = playerSettings.getWifiConfig();

                                    // With an activation code present and Wi-Fi not connected,
                                    // Wi-Fi is switched on if needed and the calling thread sleeps
                                    // 2.5 seconds before the imported network is configured.
                                    // configureWifi does nothing when the file has no WifiConfig,
                                    // though the in-progress state is still recorded.
                                    if (playerSettings.getGeneralSettings().getActivationCode().trim().length() != 0 && !mWifi.isConnected()) {
                                        if (!wifiManager.isWifiEnabled()) {
                                            wifiManager.setWifiEnabled(true);
                                            Thread.sleep(2500);
                                        }
                                        SureVideoSettings.getInstance().setWifiConfigState("WiFiConfigInProgress");
                                        configureWifi(wifiConfig);
                                    }

                                    // A code that CryptoBase cannot decrypt is treated as plain
                                    // text: it is sent trimmed while the untrimmed text is stored.
                                    // A decryptable code is both sent and stored in decrypted
                                    // form. Activation uses the id type saved just above, so the
                                    // API 29 substitution applies here too.
                                    String activationCode = playerSettings.getGeneralSettings().getActivationCode();
                                    if (!AppHelper.isEmptyString(activationCode)) {
                                        String decryptedActivationId = CryptoBase.decryptAes(activationCode.trim());
                                        if (decryptedActivationId == null) {
                                            tryActivate(activationCode.trim(), SureVideoSettings.getInstance().getActPrefIdType());
                                            SureVideoSettings.getInstance().setActivationCode(activationCode);
                                        }
                                        else {
                                            tryActivate(decryptedActivationId, SureVideoSettings.getInstance().getActPrefIdType());
                                            SureVideoSettings.getInstance().setActivationCode(decryptedActivationId);
                                        }
                                    }
                                }

                                SureVideoSettings.getInstance().setRotationValue(playerSettings.getGeneralSettings().getRotationSetting());
                                // Prevent suspend from the general section is written here and
                                // written again by the scheduled prevent suspend section further
                                // down when that section is present, so the later value is the one
                                // that stays.
                                SureVideoSettings.getInstance().setPreventSuspend(playerSettings.getGeneralSettings().getEnablePreventSuspend());
                                SureVideoSettings.getInstance().setKioskOn(playerSettings.getGeneralSettings().getEnableKisok());
                                SureVideoSettings.getInstance().setWatchDogOn(playerSettings.getGeneralSettings().getEnableWatchDog());
                                SureVideoSettings.getInstance().setSupressSystemWindow(playerSettings.getGeneralSettings().getSuppressWindow());
                                SureVideoSettings.getInstance().setSuppressPowerButton(playerSettings.getGeneralSettings().getsuppressPowerButton());
                                SureVideoSettings.getInstance().setDisableStatusBar(playerSettings.getGeneralSettings().getDisableStatusBar());
                                SureVideoSettings.getInstance().setKillBottomBar(playerSettings.getGeneralSettings().getHideBottomBar());
                                SureVideoSettings.getInstance().setUseAdvanceHideBottomBar(playerSettings.getGeneralSettings().isUseAdvanceHideBottomBar());
                                SureVideoSettings.getInstance().setHideLoadingScreen(playerSettings.getGeneralSettings().isHideBufferingIcon());
                                SureVideoSettings.getInstance().setVideoInitializationDelay(playerSettings.getGeneralSettings().getVideoInitializationDelay());
                                SureVideoSettings.getInstance().setFileStoragePath(playerSettings.getGeneralSettings().getFileStorageEnumerationPath());
                                SureVideoSettings.getInstance().setEnableManualLooping(playerSettings.getGeneralSettings().isEnableLoopingSingleVideo());
                                SureVideoSettings.getInstance().setShowToastMessages(playerSettings.getGeneralSettings().getShowToastMessages());

                                SureVideoSettings.getInstance().setEnableSwipe(playerSettings.getGeneralSettings().getEnableSwipe());
                                SureVideoSettings.getInstance().setEnableSwipeForVolume(playerSettings.getGeneralSettings().getEnableSwipeForVolume());
                                SureVideoSettings.getInstance().setEnableSwipeForBrightness(playerSettings.getGeneralSettings().getEnableSwipeForBrightness());
                                SureVideoSettings.getInstance().setEnableVrMode(playerSettings.getGeneralSettings().getEnableVRMode());
                                SureVideoSettings.getInstance().setCustomHomePagePath(playerSettings.getGeneralSettings().getCustomHomePagePath());

                                SureVideoSettings.getInstance().setSortAlphabetically(playerSettings.getGeneralSettings().isSortPlaylistAlphabetically());
                                SureVideoSettings.getInstance().setSortPlaylist(playerSettings.getGeneralSettings().getSortPlaylist());

                                SureVideoSettings.getInstance().setEnableScreenSaver(playerSettings.getGeneralSettings().getEnableScreenSaver());
                                // Play-once mode takes a separate path only when the play-once
                                // flag is set and the mode equals PLAY_MEDIA_ONlY_ONCE's code;
                                // then the play-once marker is set to "remain". In every other
                                // case the imported mode is stored as given.
                                if (playerSettings.getGeneralSettings().isEnableScreenSavePlayOnlyOnce() && playerSettings.getGeneralSettings().getScreensaverMode() == LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code) {
                                    SureVideoSettings.getInstance().setScreensaverMode(LicenseManager.PlayMode.PLAY_MEDIA_ONlY_ONCE.code);
                                    SureVideoSettings.getInstance().setPlayMediaOnlyOnce("remain");
                                } else {
                                    SureVideoSettings.getInstance().setScreensaverMode(playerSettings.getGeneralSettings().getScreensaverMode());
                                }

                                SureVideoSettings.getInstance().setEnableScreenSavePlayOnlyOnce(playerSettings.getGeneralSettings().isEnableScreenSavePlayOnlyOnce());
                                SureVideoSettings.getInstance().setGoToHomeOnScreensaverDismiss(playerSettings.getGeneralSettings().isGoToHomeOnScreensaverDismiss());
                                SureVideoSettings.getInstance().setEnableScreenSaverOnAndroidTV(playerSettings.getGeneralSettings().isEnableScreenSaverOnAndroidTV());
                                SureVideoSettings.getInstance().setRunScreensaverOnAcPower(playerSettings.getGeneralSettings().isRunScreensaverOnlyOnAcPower());

                                SureVideoSettings.getInstance().setScheduleScreenSaverEnabled(playerSettings.getGeneralSettings().isEnableScheduleScreenSaver());
                                SureVideoSettings.getInstance().setScreensaverStart(playerSettings.getGeneralSettings().getScreenSaverStartTime());
                                SureVideoSettings.getInstance().setScreensaverEnd(playerSettings.getGeneralSettings().getScreenSaverEndTime());
                                SureVideoSettings.getInstance().setMuteScreenSaver(playerSettings.getGeneralSettings().isScreenSaverMuted());

                                // Start time is stored as HHMM
                                if (SureVideoSettings.getInstance().isEnableScreenSaver() && SureVideoSettings.getInstance().isEnableScheduleScreenSaver()) {
                                    // Example: a stored start of 1730 schedules a daily alarm at
                                    // hour 17, minute 30. The alarm is set only when both the
                                    // screensaver and its schedule are enabled after the values
                                    // above were stored, and before the screensaver weekday flags
                                    // below are written.
                                    int _time = SureVideoSettings.getInstance().getScreensaverStart();
                                    PlaybackHelper.scheduleDailyAlarm(context, _time / 100, _time % 100);
                                }

                                SureVideoSettings.getInstance().setEnableScreenSaverSunday(playerSettings.getGeneralSettings().isEnableScreenSaverSunday());
                                SureVideoSettings.getInstance().setEnableScreenSaverMonday(playerSettings.getGeneralSettings().isEnableScreenSaverMonday());
                                SureVideoSettings.getInstance().setEnableScreenSaverTuesday(playerSettings.getGeneralSettings().isEnableScreenSaverTuesday());
                                SureVideoSettings.getInstance().setEnableScreenSaverWednesday(playerSettings.getGeneralSettings().isEnableScreenSaverWednesday());
                                SureVideoSettings.getInstance().setEnableScreenSaverThursday(playerSettings.getGeneralSettings().isEnableScreenSaverThursday());
                                SureVideoSettings.getInstance().setEnableScreenSaverFriday(playerSettings.getGeneralSettings().isEnableScreenSaverFriday());
                                SureVideoSettings.getInstance().setEnableScreenSaverSaturday(playerSettings.getGeneralSettings().isEnableScreenSaverSaturday());
                                SureVideoSettings.getInstance().setIdleTimeout(playerSettings.getGeneralSettings().getScreenTimeout());

                                // With restricted storage, only paths under the video directory are accepted
                                if (!BuildFlags.restrictStoragePaths ||
                                        playerSettings.getGeneralSettings().getLogoPath().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())
                                ) {
                                    SureVideoSettings.getInstance().setLogoPath(playerSettings.getGeneralSettings().getLogoPath());
                                }

                                // Server settings apply only when the general section has a server
                                // setup. User name and password are overwritten only when the file
                                // gives non-empty values, so blank credentials in the file keep
                                // the stored ones.
                                if(playerSettings.getGeneralSettings().serverSetup != null) {
                                    SureVideoSettings.getInstance().setEnableServerUpload(playerSettings.getGeneralSettings().serverSetup.isEnableUploadServer());
                                    if(AppHelper.isEmptyString(String.valueOf(playerSettings.getGeneralSettings().serverSetup.getServerAuthType()))
                                            && !AppHelper.isEmptyString(playerSettings.getGeneralSettings().serverSetup.getServerUserName())
                                            && !AppHelper.isEmptyString(playerSettings.getGeneralSettings().serverSetup.getServerUserPassword())) {
                                        SureVideoSettings.getInstance().setServerAuthType(0);
                                    } else {
                                        SureVideoSettings.getInstance().setServerAuthType(playerSettings.getGeneralSettings().serverSetup.getServerAuthType());
                                    }
                                    if(!AppHelper.isEmptyString(playerSettings.getGeneralSettings().serverSetup.getServerUserName())) {
                                        SureVideoSettings.getInstance().setServerUsername( playerSettings.getGeneralSettings().serverSetup.getServerUserName());
                                    }
                                    if(!AppHelper.isEmptyString(playerSettings.getGeneralSettings().serverSetup.getServerUserPassword())) {
                                        SureVideoSettings.getInstance().setServerPassword( playerSettings.getGeneralSettings().serverSetup.getServerUserPassword());
                                    }
                                }

                                SureVideoSettings.getInstance().setLogoPosition(playerSettings.getGeneralSettings().getLogoPosition());
                                SureVideoSettings.getInstance().setScaleImage(playerSettings.getGeneralSettings().getScaleImage());
                                SureVideoSettings.getInstance().setImageTimeout(playerSettings.getGeneralSettings().getimageTransitionDelay());

                                SureVideoSettings.getInstance().setEnableContextMenu(playerSettings.getGeneralSettings().getEnableContextMenu());
                                SureVideoSettings.getInstance().setEnableOverlay(playerSettings.getGeneralSettings().getEnableOverlay());

                                SureVideoSettings.getInstance().setEnableNavigationInactivityTimeout(playerSettings.getGeneralSettings().isEnableNavigationInactivityTimeout());
                                SureVideoSettings.getInstance().setNavigationTimeout(playerSettings.getGeneralSettings().getNavigationTimeout());
                                SureVideoSettings.getInstance().setRemovePlayButtonAfterNavigation(playerSettings.getGeneralSettings().isRemovePlayButtonAfterNavigation());

                                // Create a default playlist from the allowed files
                                if (!SureVideoSettings.getInstance().getAllowedFiles().isEmpty()) {
                                    // Built from the allowed files already stored when this block
                                    // runs, before this import's own allowed file list is written
                                    // further down; a matching block runs again after the imported
                                    // playlists are saved. skipSettingsRefresh is set around the
                                    // save and cleared right after it.
                                    PlayListDetails playListDetail = new PlayListDetails(-1);
                                    playListDetail.playlistName = "PlayList";
                                    playListDetail.allowedFiles = SureVideoSettings.getInstance().getAllowedFiles();
                                    playListDetail.customAllowedFileNames = SureVideoSettings.getInstance().getAllowedCustomFiles();
                                    playListDetail.allowSubfolders = playerSettings.getGeneralSettings().allowSubFolders;
                                    playListDetail.enableSchedulePlaylist = playerSettings.getGeneralSettings().isSortPlaylistAlphabetically();
                                    playListDetail.startTime = 0;
                                    playListDetail.verifiedTimestamp = 0;
                                    PlayListDetails.skipSettingsRefresh = true;
                                    playListDetail.save();
                                    PlayListDetails.skipSettingsRefresh = false;
                                }
                            }

                            // Wi-Fi display options are applied only when the section exists; a
                            // file without it keeps the current values.
                            if (playerSettings.getWifiSettings() != null) {
                                SureVideoSettings.getInstance().setNoneOption(playerSettings.getWifiSettings().getNone());
                                SureVideoSettings.getInstance().setConnected(playerSettings.getWifiSettings().getShowWifiConnected());
                                SureVideoSettings.getInstance().setDisConnected(playerSettings.getWifiSettings().getShowWifiDisConnected());
                            }

                            // The imported allowed file list replaces the one in
                            // MainActivity.playerSettings and is split into two joined strings,
                            // plain paths with false and custom names with true, stored separately
                            // in the settings singleton.
                            if (playerSettings.getAllowedFiles() != null) {
                                MainActivity.playerSettings.setAllowedFiles(playerSettings.getAllowedFiles());
                                SureVideoSettings.getInstance().setAllowedFiles(PlaybackHelper.joinAllowedPaths(MainActivity.playerSettings.getAllowedFiles(), false));
                                SureVideoSettings.getInstance().setAllowedCustomFiles(PlaybackHelper.joinAllowedPaths(MainActivity.playerSettings.getAllowedFiles(), true));
                            }

                            // The saved list is reloaded and AllowedFilesList is flagged to reload
                            // later, both after the new allowed files are in place.
                            PlaybackHelper.reloadSavedList();
                            AllowedFilesList.reloadPending = true;

                            if (playerSettings.getRSSImpExp() != null) {
                                // An enabled RSS feed flag forces text scrolling on with type 0,
                                // which addComments labels as RSS feed; otherwise the file's own
                                // scrolling flag and type are used. Export does not set this flag,
                                // and commentSection comments the element out in exported files.
                                if (playerSettings.getRSSImpExp().getEnableRSSFeed()) {
                                    SureVideoSettings.getInstance().setEnableTextScrolling(playerSettings.getRSSImpExp().getEnableRSSFeed());
                                    SureVideoSettings.getInstance().setTextScrollingType(0);
                                } else {
                                    SureVideoSettings.getInstance().setEnableTextScrolling(playerSettings.getRSSImpExp().getEnableTextScrolling());
                                    SureVideoSettings.getInstance().setTextScrollingType(playerSettings.getRSSImpExp().getTextScrollType());
                                }
                                // The RSS address is accepted when the restriction is off, when it
                                // contains the video directory path, or when it contains "http"
                                // anywhere, all compared in lower case; otherwise the stored
                                // address is kept.
                                if (!BuildFlags.restrictStoragePaths ||
                                        playerSettings.getRSSImpExp().getRSSFeedUrl().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())
                                        || playerSettings.getRSSImpExp().getRSSFeedUrl().toLowerCase().contains("http")) {
                                    SureVideoSettings.getInstance().setRssFeedUrl(playerSettings.getRSSImpExp().getRSSFeedUrl());
                                }

                                // A text feed file is stored only when non-empty and ending in
                                // ".txt" or ".xml". The suffix test is case-sensitive, so
                                // "feed.TXT" is ignored and the previous path kept.
                                if(!AppHelper.isEmptyString(playerSettings.getRSSImpExp().getTextFeedFilePath())) {
                                    if(playerSettings.getRSSImpExp().getTextFeedFilePath().endsWith(".txt")
                                            || playerSettings.getRSSImpExp().getTextFeedFilePath().endsWith(".xml")) {
                                        SureVideoSettings.getInstance().setTextFeedFilePath(playerSettings.getRSSImpExp().getTextFeedFilePath());
                                    }
                                }

                                // Colour and position come in as indexes and are converted back
                                // through PlaybackHelper, the reverse of the conversions made on
                                // export.
                                SureVideoSettings.getInstance().setRssTextColor(PlaybackHelper.colorFromIndex(playerSettings.getRSSImpExp().getFontColor()));
                                SureVideoSettings.getInstance().setRssFontSize(playerSettings.getRSSImpExp().getFontSize());
                                SureVideoSettings.getInstance().setRssTextPosition(PlaybackHelper.toToastGravity(playerSettings.getRSSImpExp().getTextPosition()));
                                SureVideoSettings.getInstance().setRssScrollSpeed(playerSettings.getRSSImpExp().getRSSScrollSpeed());
                                SureVideoSettings.getInstance().setRssRefreshTimeout(playerSettings.getRSSImpExp().getRSSRefreshTimeout());
                            }

                            if (playerSettings.getAlbumViewSettings() != null) {
                                SureVideoSettings.getInstance().setEnableAlbumView(playerSettings.getAlbumViewSettings().isEnableAlbumView());
                                SureVideoSettings.getInstance().setEnableCustomView(playerSettings.getAlbumViewSettings().isEnableCustomLayout());

                                // With restricted storage, only paths under the video directory are accepted
                                if (!BuildFlags.restrictStoragePaths ||
                                        playerSettings.getAlbumViewSettings().getCustomLayoutPath().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())) {
                                    SureVideoSettings.getInstance().setCustomViewPath(playerSettings.getAlbumViewSettings().getCustomLayoutPath());
                                }

                                SureVideoSettings.getInstance().setIconSize(playerSettings.getAlbumViewSettings().getThumbnailSize());
                                SureVideoSettings.getInstance().setEnableHideFileExtension(playerSettings.getAlbumViewSettings().isEnableHideFileExtension());
                                // Colour indexes run 0 to 10, matching the list addComments writes
                                // for TitleTextColor. A value above 10, such as 12, falls back to
                                // 0, while values up to 10 are stored unchanged.
                                if(playerSettings.getAlbumViewSettings().getAlbumTitleColor() > 10) {
                                    SureVideoSettings.getInstance().setAlbumTextColor(0);
                                } else {
                                    SureVideoSettings.getInstance().setAlbumTextColor(playerSettings.getAlbumViewSettings().getAlbumTitleColor());
                                }

                                // Wallpaper paths pass when the restriction is off, when
                                // AppHelper.isHttpUrl accepts them, or when they contain the video
                                // directory path in lower case; the portrait path below follows
                                // the same rule.
                                if (!BuildFlags.restrictStoragePaths ||
                                        AppHelper.isHttpUrl(playerSettings.getAlbumViewSettings().getLandscapeWallpaperPath()) || playerSettings.getAlbumViewSettings().getLandscapeWallpaperPath().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())) {
                                    SureVideoSettings.getInstance().setLandscapeWallpaperPath(playerSettings.getAlbumViewSettings().getLandscapeWallpaperPath());
                                }

                                if (!BuildFlags.restrictStoragePaths ||
                                        AppHelper.isHttpUrl(playerSettings.getAlbumViewSettings().getPortraitWallpaperPath()) || playerSettings.getAlbumViewSettings().getPortraitWallpaperPath().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())) {
                                    SureVideoSettings.getInstance().setPortraitWallpaperPath(playerSettings.getAlbumViewSettings().getPortraitWallpaperPath());
                                }
                                SureVideoSettings.getInstance().setThumbnailFrameSeekInterval(playerSettings.getAlbumViewSettings().getThumnailFrameSeekInterval());
                            }

                            // The prevent suspend flag here overwrites the one taken from the
                            // general section above. The weekday flags written here are
                            // overwritten again by the restart section when that section is
                            // present, since both use the same setters.
                            if (playerSettings.getScheduledPreventSuspendSettings() != null) {
                                SureVideoSettings.getInstance().setPreventSuspend(playerSettings.getScheduledPreventSuspendSettings().isEnablePreventSuspend());
                                SureVideoSettings.getInstance().setEnableAcPowerPreventSuspend(playerSettings.getScheduledPreventSuspendSettings().isEnableACPowerPreventSuspend());
                                SureVideoSettings.getInstance().setSchedulePreventSuspend(playerSettings.getScheduledPreventSuspendSettings().isEnableScheduledPreventSuspend());
                                SureVideoSettings.getInstance().setPreventSuspendStart(playerSettings.getScheduledPreventSuspendSettings().getStartTime());
                                SureVideoSettings.getInstance().setPreventSuspendEnd(playerSettings.getScheduledPreventSuspendSettings().getEndTime());
                                SureVideoSettings.getInstance().setEnableSunday(playerSettings.getScheduledPreventSuspendSettings().isEnableSunday());
                                SureVideoSettings.getInstance().setEnableMonday(playerSettings.getScheduledPreventSuspendSettings().isEnableMonday());
                                SureVideoSettings.getInstance().setEnableTuesday(playerSettings.getScheduledPreventSuspendSettings().isEnableTuesday());
                                SureVideoSettings.getInstance().setEnableWednesday(playerSettings.getScheduledPreventSuspendSettings().isEnableWednesday());
                                SureVideoSettings.getInstance().setEnableThursday(playerSettings.getScheduledPreventSuspendSettings().isEnableThursday());
                                SureVideoSettings.getInstance().setEnableFriday(playerSettings.getScheduledPreventSuspendSettings().isEnableFriday());
                                SureVideoSettings.getInstance().setEnableSaturday(playerSettings.getScheduledPreventSuspendSettings().isEnableSaturday());
                            }
                            // The restart schedule is stored in the settings store and scheduled
                            // at once from those stored values; the weekday flags then go to the
                            // shared singleton setters.
                            if (playerSettings.getScheduledAppRestartSettings() != null) {
                                ImportExportSettings.settingsStore.setEnableScheduledRestartApp(playerSettings.getScheduledAppRestartSettings().isEnableScheduleRestartApp());
                                ImportExportSettings.settingsStore.setScheduledRestartAppIntervalType(playerSettings.getScheduledAppRestartSettings().getScheduleRestartAppType());
                                ImportExportSettings.settingsStore.setScheduledRestartAppTimeInterval(playerSettings.getScheduledAppRestartSettings().getScheduleRestartAppTimeInterval());
                                ImportExportSettings.settingsStore.setScheduledRestartAppStartTime(playerSettings.getScheduledAppRestartSettings().getScheduleRestartAppTime());
                                ImportExportSettings.settingsStore.setScheduledRestartAppDays(playerSettings.getScheduledAppRestartSettings().getScheduleRestartDays());
                                ScheduledRestartSettings.scheduleRestart(ImportExportSettings.settingsStore.getAppContext(), ImportExportSettings.settingsStore);

                                SureVideoSettings.getInstance().setEnableSunday(playerSettings.getScheduledAppRestartSettings().isEnableSunday());
                                SureVideoSettings.getInstance().setEnableMonday(playerSettings.getScheduledAppRestartSettings().isEnableMonday());
                                SureVideoSettings.getInstance().setEnableTuesday(playerSettings.getScheduledAppRestartSettings().isEnableTuesday());
                                SureVideoSettings.getInstance().setEnableWednesday(playerSettings.getScheduledAppRestartSettings().isEnableWednesday());
                                SureVideoSettings.getInstance().setEnableThursday(playerSettings.getScheduledAppRestartSettings().isEnableThursday());
                                SureVideoSettings.getInstance().setEnableFriday(playerSettings.getScheduledAppRestartSettings().isEnableFriday());
                                SureVideoSettings.getInstance().setEnableSaturday(playerSettings.getScheduledAppRestartSettings().isEnableSaturday());
                            }
                            // Each key code list present in the file replaces the list in
                            // MainActivity.playerSettings and is joined into the string form kept
                            // by the settings singleton; a missing list leaves both untouched.
                            if (playerSettings.getPauseKeycodes() != null) {
                                MainActivity.playerSettings.setPauseKeycodes(playerSettings.getPauseKeycodes());
                                SureVideoSettings.getInstance().setPauseKeycode(KeyCodeSettings.joinPauseKeys(MainActivity.playerSettings.getPauseKeycodes()));
                            }
                            if (playerSettings.getPlayKeycodes() != null) {
                                MainActivity.playerSettings.setPlayKeycodes(playerSettings.getPlayKeycodes());
                                SureVideoSettings.getInstance().setPlayKeyCode(KeyCodeSettings.joinPlayKeys(MainActivity.playerSettings.getPlayKeycodes()));
                            }
                            if (playerSettings.getRestartKeycodes() != null) {
                                MainActivity.playerSettings.setRestartKeycodes(playerSettings.getRestartKeycodes());
                                SureVideoSettings.getInstance().setResetKeyCode(KeyCodeSettings.joinRestartKeys(MainActivity.playerSettings.getRestartKeycodes()));
                            }
                            if (playerSettings.getSeekToKeycodes() != null) {
                                MainActivity.playerSettings.setSeekToKeycodes(playerSettings.getSeekToKeycodes());
                                SureVideoSettings.getInstance().setSeekKeyCode(KeyCodeSettings.joinSeekToKeys(MainActivity.playerSettings.getSeekToKeycodes()));
                            }
                            if (playerSettings.getSeekTimeSettings() != null) {
                                MainActivity.playerSettings.setSeekTimeSettings(playerSettings.getSeekTimeSettings());
                                SureVideoSettings.getInstance().setSeekInterval(KeyCodeSettings.joinSeekTimeKeys(MainActivity.playerSettings.getSeekTimeSettings()));
                            }
                            // After all key lists are written, key settings are reloaded and the
                            // seek time labels and key entries are rebuilt from them.
                            KeyCodeSettings.loadKeySettings();

                            KeyCodeSettings.buildSeekTimeLabels();
                            KeyCodeSettings.buildKeyEntries();

                            // Replace all stored overlay buttons with the imported ones
                            if (playerSettings.getOverlayControlSettings() != null) {
                                // Deletion happens before any entry is checked, so a present but
                                // empty list, or one whose entries all fail the check below,
                                // leaves no overlays at all.
                                OverlayImageDetails.deleteAll(SureVideoDatabase.getInstance());
                                MainActivity.playerSettings.setOverlayControlSettings(playerSettings.getOverlayControlSettings());
                                int entryCount = MainActivity.playerSettings.getOverlayControlSettings().size();
                                for (int i = 0; i < entryCount; i++) {
                                    OverlayImageDetails overlayImageDetails = new OverlayImageDetails(-1);
                                    overlayImageDetails.action = MainActivity.playerSettings.getOverlayControlSettings().get(i).action;
                                    overlayImageDetails.imagePath = MainActivity.playerSettings.getOverlayControlSettings().get(i).iconPath;
                                    overlayImageDetails.xPos = MainActivity.playerSettings.getOverlayControlSettings().get(i).x_pos;
                                    overlayImageDetails.yPos = MainActivity.playerSettings.getOverlayControlSettings().get(i).y_pos;
                                    overlayImageDetails.width = MainActivity.playerSettings.getOverlayControlSettings().get(i).width;
                                    overlayImageDetails.height = MainActivity.playerSettings.getOverlayControlSettings().get(i).height;
                                    overlayImageDetails.seekTime = MainActivity.playerSettings.getOverlayControlSettings().get(i).seekTime;
                                    overlayImageDetails.orientation = MainActivity.playerSettings.getOverlayControlSettings().get(i).orientation;
                                    overlayImageDetails.navigationUrl = MainActivity.playerSettings.getOverlayControlSettings().get(i).navigationURL;

                                    // Skip invalid overlays
                                    if (overlayImageDetails.action != null &&
                                            overlayImageDetails.imagePath != null &&
                                            overlayImageDetails.xPos != 0 &&
                                            overlayImageDetails.yPos != 0 &&
                                            overlayImageDetails.width != 0)
                                    {
                                        // Passing entries need a non-null action and image path
                                        // and non-zero x, y and width; height is not tested, so an
                                        // entry at x 0 is dropped while one with height 0 is
                                        // saved. suppressRefresh stays true across saves and is
                                        // cleared once after the loop.
                                        OverlayImageDetails.suppressRefresh = true;
                                        overlayImageDetails.save();
                                    }
                                }
                                OverlayImageDetails.suppressRefresh = false;
                            }

                            if (playerSettings.getPlayListSettings() != null) {
                                // Existing playlists are deleted first and each imported one is
                                // rebuilt; a present but empty list leaves none apart from the
                                // default playlist created below.
                                PlayListDetails.deleteAllPlaylists(SureVideoDatabase.getInstance());
                                MainActivity.playerSettings.setPlayListSettings(playerSettings.getPlayListSettings());
                                int entryCount = MainActivity.playerSettings.getPlayListSettings().size();
                                for (int i = 0; i < entryCount; i++) {
                                    PlayListDetails playListDetail = new PlayListDetails(-1);
                                    playListDetail.playlistName = MainActivity.playerSettings.getPlayListSettings().get(i).playListName;
                                    ArrayList<FileNameList> fileNameList = MainActivity.playerSettings.getPlayListSettings().get(i).fileNameList;
                                    playListDetail.allowedFiles = PlaybackHelper.joinFileNames(fileNameList, false);
                                    playListDetail.customAllowedFileNames = PlaybackHelper.joinFileNames(fileNameList, true);
                                    playListDetail.allowSubfolders = MainActivity.playerSettings.getPlayListSettings().get(i).allowSubFolders;
                                    // A sort value of 0 or more is used as is; a negative value
                                    // falls back to the alphabetical flag, giving 0 when it is
                                    // true and 1 otherwise. Example: sortPlayList -1 with
                                    // sortPlaylistAlphabetically true gives 0, and sortPlayList 2
                                    // gives 2.
                                    playListDetail.sortPlaylist = MainActivity.playerSettings.getPlayListSettings().get(i).sortPlayList >= 0 ? MainActivity.playerSettings.getPlayListSettings().get(i).sortPlayList : MainActivity.playerSettings.getPlayListSettings().get(i).sortPlaylistAlphabetically ? 0 : 1;
                                    playListDetail.enableSchedulePlaylist = MainActivity.playerSettings.getPlayListSettings().get(i).enableSchedulingPlayList;
                                    playListDetail.startTime = MainActivity.playerSettings.getPlayListSettings().get(i).startTime;
                                    playListDetail.verifiedTimestamp = MainActivity.playerSettings.getPlayListSettings().get(i).verifiedTimestamp;
                                    playListDetail.playlistSelectedDays = MainActivity.playerSettings.getPlayListSettings().get(i).playlistSelectedDays;
                                    playListDetail.isTimeBase = MainActivity.playerSettings.getPlayListSettings().get(i).isTimeBase;
                                    playListDetail.scheduleDate = MainActivity.playerSettings.getPlayListSettings().get(i).scheduleDate;
                                    // skipSettingsRefresh is set before each save and cleared only
                                    // once, after the loop ends.
                                    PlayListDetails.skipSettingsRefresh = true;
                                    playListDetail.save();
                                }
                                PlayListDetails.skipSettingsRefresh = false;
                            }

                            // Create a default playlist from the allowed files
                            if (!SureVideoSettings.getInstance().getAllowedFiles().isEmpty()) {
                                // Runs after the imported allowed files and playlists are in
                                // place, so when the allowed file list is non-empty a playlist
                                // named "PlayList" is saved in addition to the imported ones.
                                PlayListDetails playListDetail = new PlayListDetails(-1);
                                playListDetail.playlistName = "PlayList";
                                playListDetail.allowedFiles = SureVideoSettings.getInstance().getAllowedFiles();
                                playListDetail.customAllowedFileNames = SureVideoSettings.getInstance().getAllowedCustomFiles();
                                playListDetail.allowSubfolders = playerSettings.getGeneralSettings().allowSubFolders;
                                playListDetail.enableSchedulePlaylist = playerSettings.getGeneralSettings().isSortPlaylistAlphabetically();
                                playListDetail.startTime = 0;
                                playListDetail.verifiedTimestamp = 0;
                                PlayListDetails.skipSettingsRefresh = true;
                                playListDetail.save();
                                PlayListDetails.skipSettingsRefresh = false;
                            }

                            if(playerSettings.getAutoImportSettings() != null ) {
                                // Auto import values are applied only when the section exists;
                                // exported files from a device with auto import off have this
                                // section commented out and so leave it unchanged.
                                SureVideoSettings.getInstance().setAutoImport(playerSettings.getAutoImportSettings().getEnableAutoImport());

                                // With restricted storage, only paths under the video directory are accepted
                                if (!BuildFlags.restrictStoragePaths ||
                                        playerSettings.getAutoImportSettings().getImportFilePath().toLowerCase().contains(StoragePaths.videoDir.toLowerCase())) {
                                    SureVideoSettings.getInstance().setAutoImportFile(playerSettings.getAutoImportSettings().getImportFilePath());
                                }

                                SureVideoSettings.getInstance().setAutoImportTime(playerSettings.getAutoImportSettings().getImportFrequency());
                                SureVideoSettings.getInstance().setAutoImportSource(playerSettings.getAutoImportSettings().getImportSource());
                                SureVideoSettings.getInstance().setAutoImportCloudId(playerSettings.getAutoImportSettings().getImportCloud());
                                SureVideoSettings.getInstance().setScheduleAutoImportStart(playerSettings.getAutoImportSettings().getScheduleAutoImportStart());
                                SureVideoSettings.getInstance().setScheduleAutoImportEnd(playerSettings.getAutoImportSettings().getScheduleAutoImportEnd());
                            }
                            // The permission status string and the runtime permission list from
                            // this section are stored in the settings store's cloud account id and
                            // token fields, next to the export-permission-check flag.
                            AdvanceImpExpSettings advanceImportExportSettings = playerSettings.getAdvanceImpExpSettings();

                            if (advanceImportExportSettings != null) {

                                ImportExportSettings.settingsStore.setCloudAccountId(advanceImportExportSettings.getPermissionCheckListStatusesValue());
                                ImportExportSettings.settingsStore.setExportPermissionCheck(
                                        advanceImportExportSettings.isExportPermissionCheck());
                                ImportExportSettings.settingsStore.setCloudAccountToken(advanceImportExportSettings.getRunTimeConfigurePermission());
                            }

                            // Settings are refreshed, then message 6 goes to the main handler when
                            // AutoImportThread says the UI can be notified; otherwise
                            // MainActivity.pendingImportRefresh records that the refresh is still
                            // owed. The Message object only supplies the number 6.
                            PlaybackHelper.refreshSettings(context);
                            if(AutoImportThread.canNotifyUi()) {
                                Message importStatusMsg = new Message();
                                importStatusMsg.what = 6;
                                MainActivity.getMainHandler().sendEmptyMessage(importStatusMsg.what);
                            } else {
                                MainActivity.pendingImportRefresh = true;
                            }

                            // Any queued message 72 is removed before a new one is posted with a
                            // 500 ms delay, so imports in quick succession leave a single pending
                            // message.
                            MainActivity.getMainHandler().removeMessages(72);
                            MainActivity.getMainHandler().sendEmptyMessageDelayed(72, 500);

                            // Marked only after every section above has been written without an
                            // exception.
                            SureVideoSettings.getInstance().setImportedSettingsApplied(true);

                            ApplySettingsActivity.finishImport();

                            // When the imported file turns kiosk mode off, the user is told
                            // through MainActivity if an instance exists, else through a toast on
                            // the album player, and the home screen component is enabled.
                            // notifyUser controls only the message, not the component change.
                            if (!playerSettings.getGeneralSettings().getEnableKisok()) {
                                if (notifyUser) {
                                    try {
                                        if (MainActivity.instance != null) {
                                            MainActivity.showKioskExitMessage();
                                        } else if (AlbumMediaPlayerActivity.instance != null) {
                                            AlbumMediaPlayerActivity.instance.runOnUiThread(() -> {
                                                // The toast text depends on whether the album player
                                                // may draw overlays, and runOnUiThread shows it on
                                                // the UI thread whatever thread runs the import.
                                                Toast.makeText(AlbumMediaPlayerActivity.instance, PermissionUtils.canDrawOverlays(AlbumMediaPlayerActivity.instance)? R.string.kiosk_Q_msg_for_restart:R.string.kiosk_Q_msg_for_close, Toast.LENGTH_LONG).show();
                                            });
                                        }
                                    } catch (Exception e) {
                                        Logger2.logError(e);
                                    }
                                }
                                PlaybackHelper.enableHomeScreenComponent(context, true);
                            }

                            PlaybackHelper.onSettingsImported();

                            AppHelper.sendSettingsAppliedBroadcast(context);

                            // Posted to the main looper so the backup task is created and started
                            // on the main thread, whatever thread runs the import.
                            new Handler(Looper.getMainLooper()).post(() -> new BackupSettingsTask(context).execute());

                            // SUCCESS is set only here, after every step above has completed.
                            mReturnStatus = ImportStatus.SUCCESS;
                        }
                    } else {
                        mReturnStatus = ImportStatus.INCOMPATIBLE_PLATFORM;
                    }
                } else {
                    mReturnStatus = ImportStatus.UNKNOWN_ERROR;
                }
            } else {
                System.out.println("Settings file not found!!");
                mReturnStatus = ImportStatus.EMPTY_XML;
            }
        } catch (Exception ex) {
            // Values applied before the exception stay in place; only the status reports the
            // failure.
            mReturnStatus = ImportStatus.UNKNOWN_ERROR;
            System.out.println("Error while importing settings");
            Logger2.logError(ex);
        } finally {
            // These three calls run on every path, including empty input and exceptions, so the
            // in-progress flag never stays set after an import attempt.
            LicenseManager.init(context);
            PlaybackHelper.refreshUi();
            AutoImportThread.setImportInProgress(false);
        }
        return mReturnStatus;
    }

    /**
     * Reads the acptlicagmt attribute of the root element and hides the license agreement when it
     * is true. Every failure is caught and logged, so a malformed document never stops the import
     * that calls this method.
     */
    private static void verifyAcptLicenseAgreement(String xml) {
        try {
            // Text before the first '<' is dropped so leading characters do not break parsing;
            // with no '<' at all, indexOf gives -1, substring throws, and the catch below logs it.
            String checkAcptAgreement = xml.substring(xml.indexOf('<'));
            Node checkAcptAgreementXmlDocument = AppHelper.parseXml(checkAcptAgreement);
            // The document's first child is treated as the root element; if it is another node
            // type, getAttributes returns null and the resulting exception is logged and ignored.
            Node mode = checkAcptAgreementXmlDocument.getFirstChild();
            if (mode != null) {
                Node acpt = mode.getAttributes().getNamedItem("acptlicagmt");
                if (acpt != null) {
                    // Only an attribute that parses as true, ignoring case, hides the license
                    // agreement; false or other text leaves the current setting as it is, so an
                    // import never turns the prompt back on.
                    boolean acceptedLicenseAgreement = Boolean.parseBoolean(acpt.getNodeValue());
                    if (acceptedLicenseAgreement)
                        SureVideoSettings.getInstance().setShowLicenseAgreement(false);
                }
            }
        } catch (Throwable th) {
            Logger2.logError(th);
        }
    }

    /**
     * Queues the imported network with WifiConfigurator and starts connecting on a new background
     * thread, so the caller does not wait for the connection. A null config does nothing. Pending
     * networks are cleared first, so only this network is queued, using the service instance as
     * context.
     */
    private static void configureWifi(WifiConfig config) {
        if(config != null) {
            WifiConfigurator.setContext(SureVideoService.instance);
            WifiConfigurator.clearPendingNetworks();
            WifiConfigurator.addNetworkRequest(config.getSsid(), config.getWifiPassword(), config.getSecuritytype());
            new Thread() {
                public void run() {
                    WifiConfigurator.connectPendingNetworks();
                }
            }.start();
        }
    }

    /**
     * Builds a fresh XStream for each call. NoTypePermission.NONE first denies every type, and the
     * later calls add exceptions: null, primitives, String, any Collection or Map implementation,
     * every class under the app's own package tree (the ** wildcard includes subpackages) and the
     * root class hierarchy. A type outside these makes XStream throw, which import reports as
     * UNKNOWN_ERROR.
     */
    private static XStream getSerializer(Class<?> clazz) {
        XStream serializer = new XStream();
        serializer.addPermission(NoTypePermission.NONE);
        serializer.addPermission(NullPermission.NULL);
        serializer.addPermission(PrimitiveTypePermission.PRIMITIVES);
        serializer.allowTypes(new Class[] { String.class });
        serializer.allowTypeHierarchy(Collection.class);
        serializer.allowTypeHierarchy(Map.class);
        serializer.allowTypesByWildcard(new String[] { "com.zallaren.**" });
        serializer.allowTypeHierarchy(clazz);
        serializer.processAnnotations(clazz);
        // NO_REFERENCES writes an object met twice in full each time instead of as a reference to
        // its first occurrence.
        serializer.setMode(XStream.NO_REFERENCES);
        // Annotations of FileNameList and PlayListSettings are registered explicitly, in addition
        // to the root class, so their aliases apply to playlist entries both when reading and
        // writing.
        serializer.processAnnotations(FileNameList.class);
        serializer.processAnnotations(PlayListSettings.class);
        return serializer;
    }
    /**
     * Parses xml with the allow-listed serializer; in flexible mode unknown elements are skipped,
     * while in strict and partial mode they make fromXML throw to the caller. The returned object
     * still needs a cast by the caller.
     */
    private static Object convertToPojo(String xml, Class<?> clazz) {
        XStream serializer = getSerializer(clazz);
        if(currentImportMode.equalsIgnoreCase("flexible")) {
            serializer.ignoreUnknownElements();
        }
        return serializer.fromXML(xml);
    }
    /**
     * Serializes obj without five fields, four on GeneralSettings and one on PlayListSettings, and
     * then adds comments. Import still reads showControls and sortPlaylistAlphabetically when a
     * hand-written file supplies them.
     */
    private static String convertToXml(Object obj, Class<?> clazz) {
        XStream serializer = getSerializer(clazz);
        serializer.omitField(GeneralSettings.class, "enablePreventSuspend");
        serializer.omitField(GeneralSettings.class, "showControls");
        serializer.omitField(GeneralSettings.class, "sortPlayList");
        serializer.omitField(GeneralSettings.class, "sortPlayListAlphabetically");
        serializer.omitField(PlayListSettings.class, "sortPlaylistAlphabetically");
        return addComments(serializer.toXML(obj));
    }

    /**
     * Appends an explanatory XML comment after every closing tag named in nodes, then comments out
     * whole sections through commentSection. nodes and comments are parallel arrays matched by
     * index, so an entry added to one needs its partner at the same position in the other.
     */
    private static String addComments(String xmlString) {
        String commentedString = xmlString;

        // Both capitalisations of each name are listed so the comment is added whichever tag form
        // the serialized output uses.
        String[] nodes = new String[] {
                "SelectMediaType","ScaleVideo","WaterMarkPosition","RSSTextPosition", "RSSRefreshTimeout","RSSFontSize","RSSFontColor","ScaleImage","Time","RotationSetting",
                "selectMediaType","scaleVideo","waterMarkPosition","scaleImage","rssTextPosition", "rssRefreshTimeout","rssFontSize","rssFontColor","time" ,"rotationSetting",
                "sortPlaylist","SortPlaylist","thumnailFrameSeekInterval","ThumnailFrameSeekInterval", "ControlType","TextScrollingType","TitleTextColor","ScreensaverMode"
        };

        String[] comments = new String[] {
                "0-VIDEO/AUDIO 1-FLASH 2-IMAGES 3-VIDEO/AUDIO/IMAGE",
                "0-NORMAL 1-FIT TO SCREEN 2-FULL SCREEN",
                "0-CENTER 1-LEFT 2-RIGHT 3-TOP 4-TOP LEFT 5-TOP RIGHT 6-BOTTOM 7-BOTTOM LEFT 8-BOTTOM RIGHT",
                "0-TOP 1-CENTER 2-BOTTOM",
                "Enter in minutes (Min 10 mins)",
                "Enter a value between 15 and 200 pixels",
                "0-BLACK 1-BLUE 2-CYAN 3-DARKGRAY 4-GRAY 5-LIGHTGRAY 6-GREEN 7-MAGENTA 8-RED 9-WHITE 10-YELLOW",
                "0-NORMAL 1-FIT TO SCREEN 2-FULL SCREEN",
                "Enter time in seconds",
                "0-Dont Care, 1-Portrait / Reverse Portrait Mode,2-Landscape / Reverse Landscape Mode,3-Fixed Portrait,4-Fixed Landscape,5-Fixed Reverse Portrait,6-Fixed Reverse Landscape",
                "0-VIDEO/AUDIO 1-FLASH 2-IMAGES 3-VIDEO/AUDIO/IMAGE",
                "0-NORMAL 1-FIT TO SCREEN 2-FULL SCREEN",
                "0-CENTER 1-LEFT 2-RIGHT 3-TOP 4-TOP LEFT 5-TOP RIGHT 6-BOTTOM 7-BOTTOM LEFT 8-BOTTOM RIGHT",
                "0-NORMAL 1-FIT TO SCREEN 2-FULL SCREEN",
                "0-TOP 1-CENTER 2-BOTTOM",
                "Enter in minutes (Min 10 mins)", "Enter a value between 10 and 70 pixels",
                "0-BLACK 1-BLUE 2-CYAN 3-DARKGRAY 4-GRAY 5-LIGHTGRAY 6-GREEN 7-MAGENTA 8-RED 9-WHITE 10-YELLOW",
                "Enter time in seconds",
                "0-Dont Care, 1-Portrait / Reverse Portrait Mode,2-Landscape / Reverse Landscape Mode,3-Fixed Portrait,4-Fixed Landscape,5-Fixed Reverse Portrait,6-Fixed Reverse Landscape",
                "0-Alphabetically 1-Random 2-Custom",
                "0-Alphabetically 1-Random 2-Custom",
                "Enter time in seconds or enter -1 to pick a random frame",
                "Enter time in seconds or enter -1 to pick a random frame",
                "0 - NONE  1- AUTO HIDE  2- ALWAYS ON TOP",
                "0 - RSS feed  1- Text Feed",
                "TITLE TEXT COLOR: 0:Black, 1:Blue, 2:Cyan, 3:Dark Gray, 4:Gray, 5:Light Gray, 6:Green, 7:Magenta, 8:Red, 9:White, 10:Yellow",
                "SCREENSAVER MODE : 0:Play Media Only Once, 1:Play Media in Loop, 2:Play Media Only Once and Wake up"
        };

        // A plain, non-regex replace of every occurrence: for example "</ScaleVideo>" becomes
        // "</ScaleVideo> <!--0-NORMAL 1-FIT TO SCREEN 2-FULL SCREEN-->". Only closing tags match,
        // so an element written in self-closing form gets no comment. Import strips these comments
        // again before parsing.
        for(int index = 0; index < nodes.length; index++) {
            String match = "</" + nodes[index] + ">";
            String replace = "</" + nodes[index] + "> <!--" + comments[index] + "-->";
            commentedString = commentedString.replace(match, replace);
        }

        // Section wrapping runs after the per-tag comments, on the already commented text.
        commentedString = commentSection(commentedString);

        return commentedString;
    }

    /**
     * Wraps whole elements in XML comments so re-import ignores them, because import strips
     * comments before parsing. AutoImportSettings is wrapped only when auto import is off;
     * WifiConfig and EnableRSSFeed are wrapped every time. An element written in self-closing form
     * matches neither tag and stays uncommented.
     */
    private static String commentSection(String xmlString) {
        String commentedString = xmlString;
        ArrayList<String> nodeList = new ArrayList<>();
        if(!SureVideoSettings.getInstance().isAutoImport()) {
            nodeList.add("AutoImportSettings");
            nodeList.add("autoImportSettings");
        }
        nodeList.add("WifiConfig");
        nodeList.add("wifiConfig");
        nodeList.add("EnableRSSFeed");
        nodeList.add("enableRSSFeed");
        for(String node: nodeList) {
            String tagStart = "<" + node + ">";
            String tagEnd = "</" + node + ">";
            // Start and end tags are replaced independently, so each opening marker pairs with the
            // closing marker after the same element's end tag, e.g. "<WifiConfig>…</WifiConfig>"
            // becomes "<!-- <WifiConfig>…</WifiConfig> -->".
            commentedString = commentedString.replace(tagStart, "<!-- " + tagStart);
            commentedString = commentedString.replace(tagEnd, tagEnd +  " -->");
        }

        return commentedString;
    }

    /**
     * Activates without the UI notification that the three-argument form can send after a
     * successful activation.
     */
    public static synchronized void tryActivate(String key, int idType) {
        tryActivate(key, idType, false);
    }
    /**
     * Builds a callback and hands the key, id type, app version and device name to
     * ActivationClient. A reply goes to responseReceived, which takes the same class lock; Java
     * monitors are reentrant, so a reply delivered on the calling thread does not block. Errors
     * reported through onError, and exceptions while starting the request, are only logged.
     */
    public static synchronized void tryActivate(final String key, int idType, final boolean notify )
    {
        try
        {
            ActivationClient.ActivationCallback callback = new ActivationClient.ActivationCallback() {
                @Override
                public void onResponse(Dictionary response) {
                    responseReceived(response, key, notify);
                }

                @Override
                public void onError(Exception e) {
                    Logger2.logWarning("Activation Failed: " + e.getLocalizedMessage());
                }
            };

            ActivationClient.activateDevice(key, idType, SureVideoSettings.getInstance().getAppVersion(),
                                            SureVideoSettings.getInstance().getDeviceName(),
                                            SureVideoSettings.getInstance().getAppContext(),
                                            SureVideoSettings.getInstance(),
                                            callback);
        }
        catch(Exception ex) {
            Logger2.logError(ex);
        }
    }

    /**
     * Interprets an activation reply. Success needs the first ResponseResult item to equal "true"
     * ignoring case, with "false" assumed when it is missing. A returned license key that is blank
     * or equal to the stored key ends with a log entry only. Otherwise, when the key check passes,
     * the activation code and client name are stored and the method returns early. Every other
     * path logs its message as a warning.
     */
    public static synchronized void responseReceived
            ( Dictionary<String,List<String>> response, String key, boolean notify )
    {
        String msg = "";

        if ( AppHelper.getValueOrDefault(response, "ResponseResult",  0, String.valueOf( false )).equalsIgnoreCase(String.valueOf( true )) )
        {
            String clientName = AppHelper.getListItem(response, "ResponseName", 0);

            String response2 = AppHelper.getListItem(response, "ResponseLicKey", 0);
            if ( !AppHelper.isBlankString ( response2 ) &&        // don't check key if it is same as previous key
                    !SureVideoSettings.getInstance().getLicenseKey().equalsIgnoreCase( response2 ))
            {
                SureVideoSettings.getInstance().setLicenseError( "" ); // reset error
                if ( !SureVideoSettings.getInstance().isPathValid(response2)) // key is valid
                {
                    // Runs only once the returned key has passed the check, before the activation
                    // code and name are saved.
                    AppHelper.refreshWifiMacForActivation();
                    // The stored activation code is the key that was sent, not the license key
                    // returned in the reply.
                    SureVideoSettings.getInstance().setActivationCode( key );
                    SureVideoSettings.getInstance().setActivationName( clientName );
                    Logger2.logWarning("Activation Successful");
                    // With notify set, message 6 goes to the main handler, or, when AppWatchDog is
                    // disabled, MainActivity.pendingImportRefresh records that the refresh is
                    // still owed.
                    if(notify) {
                        if(AppWatchDog.disabled) {
                            MainActivity.pendingImportRefresh = true;
                        } else {
                            MainActivity.getMainHandler().sendEmptyMessage(6);
                        }
                    }
                    return;
                }
                else
                    msg = "Activation Failed: " + SureVideoSettings.getInstance().getLicenseError();
            }
            else
                msg = "Not checking key since it is " + ( AppHelper.isBlankString ( response2 )? "Empty" : "same as previous key");
        }
        else
        {
            // The failure message combines the error code and the server message, e.g. "Activation
            // Failed: <code> : <message>".
            String responseMessage = AppHelper.getListItem(response, "ResponseMessage", 0);
            String startIssuance = AppHelper.getListItem(response, "ResponseErrorCode", 0);
            msg = "Activation Failed: " + startIssuance + " : " + responseMessage;
        }
        // Reached on every path except a successful activation, which returns earlier.
        Logger2.logWarning(msg);
    }
}
