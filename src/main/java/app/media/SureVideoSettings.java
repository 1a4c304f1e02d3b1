/*
 * Keeps the player's persistent settings in one process-wide AppPreferences instance, where each
 * setting is a named key read through the inherited typed getters with an inline default and
 * written through the matching put methods. Many getters return an effective value rather than the
 * stored one: kiosk mode, the screen saver, album view, storage permission and licence state
 * switch dependent options off, and several settings also have a second getter that returns the
 * raw stored flag. Static fields hold system services and the default display size;
 * initSystemServices fills them from an Activity, so they stay null or zero until it runs. Import,
 * export, licence checks, playlist reset and starting the playback service are handed to helper
 * classes.
 */
package app.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zallaren.common.ui.AutoImportInProgress;
import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.DeviceAdmin;
import com.zallaren.surevideo.R;
import com.zallaren.surevideo.SureVideoHomeScreen;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.zallaren.surevideo.importexport.AllowedFiles;
import com.zallaren.surevideo.importexport.XmlHelper;
import com.zallaren.surevideo.service.SureVideoService;

import app.settings.AppHelper;
import app.settings.AppPreferences;
import app.settings.AutoImportThread;
import app.settings.ImportStatus;
import app.settings.KeyVerifier;
import app.settings.Logger2;
import app.settings.PermissionUtils;
import app.settings.SecureKeyManager;

import app.license.AppVersion;
import app.license.LicenseManager;
import app.license.PlaybackHelper;
import app.license.SureVideoDatabase;

import app.overlay.drag.OverlayImageDetails;

import app.permission.BuildFlags;
import app.permission.StoragePaths;

import app.prefs.SettingsDatabase;

import app.config.ConfigKey;

import app.stream.StreamUtils;

import app.wifi.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SureVideoSettings extends AppPreferences {
	/**
	 * Width and height in pixels of the default display. Only initSystemServices assigns them, so
	 * they stay 0 until it has run and change only when it is called again.
	 */
	static public int screenWidth = 0;
	static public int screenHeight = 0;
	/**
	 * The context given to the first getInstance call. It serves resources, package queries,
	 * activity starts and the XML import and export helpers for the lifetime of the singleton.
	 */
	private final Context appContext;
	/**
	 * Created at most once, under the class lock in getInstance(Context).
	 */
	private static SureVideoSettings instance;
	/**
	 * These system handles are shared statics with no owning object. They remain null until
	 * initSystemServices runs, so any code that reads them must run after an Activity has called
	 * it.
	 */
	public static DevicePolicyManager devicePolicyManager = null;
	public static ComponentName adminComponent = null;
	public static PowerManager powerManager = null;
	public static InputMethodManager inputMethodManager = null;
	public static PackageManager packageManager = null;
	
	/**
	 * Protected so that instances come from getInstance. The file name selects the backing store
	 * in AppPreferences and depends on which branch getInstance takes.
	 */
	protected SureVideoSettings(Context context, String settingsFileName) {
		super(context, settingsFileName);
		this.appContext = context;
	}

	/**
	 * Caches the device-policy, power, input-method and package services and the display size from
	 * the given Activity, overwriting whatever an earlier call stored.
	 */
	public static final void initSystemServices(Activity activity) {
		devicePolicyManager = (DevicePolicyManager) activity
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Names this app's DeviceAdmin receiver so that policy calls can refer to it through
		// devicePolicyManager.
		adminComponent = new ComponentName(activity, DeviceAdmin.class);
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// getSize writes into the Point passed in: x holds the width and y the height.
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		powerManager = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		packageManager = activity.getPackageManager();
	}

	public static SureVideoSettings getInstance() {
		// Uses the application context held by ExceptionHandlerApplication, so callers without a
		// Context get the same singleton.
		return getInstance(ExceptionHandlerApplication.getAppContext());
	}

	public static SureVideoSettings getInstance(Context context) {
		// The whole check-and-create runs under the class lock, so two threads racing on the first
		// call still construct only one instance.
		synchronized (SureVideoSettings.class) {
			if (SureVideoSettings.instance == null) {
				// The import/export file name is assigned each time the singleton is first
				// created, before the store object is built.
				ImportExportSettings.settingsFileName = "SureVideo.settings";
				// The store name depends on SecureKeyManager's secure-storage flag at first
				// creation. Changing that flag later has no effect in this process because the
				// instance already exists.
				SureVideoSettings.instance = SecureKeyManager.INSTANCE.isSecureStorageEnabled() ? new SureVideoSettings(context, "SureVideoSettings") : new SureVideoSettings(context, "SureVideoSettings.xml.");
				if( ImportExportSettings.settingsStore == null ) {
					// This nested getInstance() re-enters the lock this thread already holds,
					// which Java allows. It finds instance set and returns it, so the shared
					// import/export store becomes this singleton only when no store was registered
					// before.
					ImportExportSettings.settingsStore =  getInstance();
				}
			}
		}

		// After the first call the context argument is ignored, and every caller gets the instance
		// built with the first context.
		return instance;
	}

	/**
	 * With BuildFlags.enabled the stored LogFilePath is ignored. Otherwise a stored path is used
	 * unless AppHelper.isBlankString rejects it. Example: with no LogFilePath stored, the default
	 * makes this return StoragePaths.getLogsDir().
	 */
	@Override
	public String getLogDirectory() {
		if( BuildFlags.enabled ) {
			return StoragePaths.getLogsDir();
		}
		if(AppHelper.isBlankString(getString("LogFilePath", StoragePaths.getLogsDir())))
		{
			return StoragePaths.getLogsDir();
		}else {
			return this.getString("LogFilePath", StoragePaths.getLogsDir());
		}

	}
	
	@Override
	public void setPasswordAttempts(int attemptCount) {
		
	}
	
	public void showStatusBar(boolean isShowStatusBar) {
			
	}
	
	@Override
	public CharSequence getAppLabel() {		
		// Falls back to "UNKNOWN" if reading the version constant throws. The label is the
		// app_name string resource followed by " Version " and that name.
		String appName = "UNKNOWN";
		try {
			appName = AppVersion.VERSION_NAME;
		} catch (Exception e) {
		}
	
		return this.appContext.getResources().getString(R.string.app_name).concat(" Version ").concat(appName);
	}
	
	@Override
	public void initialize(Context context) {
		
	}
	
	@Override
	public void releaseResources(Context context) {
		
	}
	
	public boolean isUsageStatsRequired() {
		return false;
	}

	public void setAnalyticsSentProcessStatus(boolean bStatus) {
		this.putBoolean("AnalyticsSentProcessStatus", bStatus);
		
	}

	public boolean isAnalyticsSentProcessStatus() {
		return this.getBoolean("AnalyticsSentProcessStatus", false);
	}
	public void setAnalyticsDate(String date) {
		this.putString("analyticsDate", date);
		
	}

	public String getAnalyticsDate() {
		return this.getString("analyticsDate", "");
	}
	public final void setAnalyticsLastSentDate(String date) {
		Logger2.writeLog("set analyticsLastSentDate = "+date);
		this.putString("AnalyticsLastSentDate", date);
		
	}

	public String getAnalyticsLastSentDate() {
		return this.getString("AnalyticsLastSentDate", "");
	}

	public final void setAnalyticsSecretKey(String key) {
		this.putString("AnalyticsSecretKey", key);
		
	}

	public String getAnalyticsSecretKey() {
		return this.getString("AnalyticsSecretKey", "");
	}

	/**
	 * StoragePaths.getAnalyticsDir is called with the new flag before the flag is stored. Its
	 * return value is discarded, so only the call's own effect matters here.
	 */
	public void setEnableAnalytics(boolean isEnableAnalytics){
		StoragePaths.getAnalyticsDir(isEnableAnalytics);
		this.putBoolean("enableAnalytics", isEnableAnalytics);
	}

	public boolean isEnableAnalytics(){
		return this.getBoolean("enableAnalytics", false);
	}
	/**
	 * Each weekday analytics flag defaults to true, so every day counts as enabled until that day
	 * is switched off.
	 */
	public final void setEnableAnalyticsSunday(boolean isEnableAnalyticsSunday){
		this.putBoolean("enableAnalyticsSunday", isEnableAnalyticsSunday);
	}

	public final boolean isEnableAnalyticsSunday(){
		return this.getBoolean("enableAnalyticsSunday", true);
	}
	public final void setEnableAnalyticsMonday(boolean isEnableAnalyticsMonday){
		this.putBoolean("enableAnalyticsMonday", isEnableAnalyticsMonday);
	}

	public final boolean isEnableAnalyticsMonday(){
		return this.getBoolean("enableAnalyticsMonday", true);
	}
	public final void setEnableAnalyticsTuesday(boolean isEnableAnalyticsTuesday){
		this.putBoolean("enableAnalyticsTuesday", isEnableAnalyticsTuesday);
	}

	public final boolean isEnableAnalyticsTuesday(){
		return this.getBoolean("enableAnalyticsTuesday", true);
	}
	public final void setEnableAnalyticsWednesday(boolean isEnableAnalyticsWednesday){
		this.putBoolean("enableAnalyticsWednesday", isEnableAnalyticsWednesday);
	}

	public final boolean isEnableAnalyticsWednesday(){
		return this.getBoolean("enableAnalyticsWednesday", true);
	}
	public final void setEnableAnalyticsThursday(boolean isEnableAnalyticsThursday){
		this.putBoolean("enableAnalyticsThursday", isEnableAnalyticsThursday);
	}

	public final boolean isEnableAnalyticsThursday(){
		return this.getBoolean("enableAnalyticsThursday", true);
	}
	public final void setEnableAnalyticsFriday(boolean isEnableAnalyticsFriday){
		this.putBoolean("enableAnalyticsFriday", isEnableAnalyticsFriday);
	}

	public final boolean isEnableAnalyticsFriday(){
		return this.getBoolean("enableAnalyticsFriday", true);
	}
	public final void setEnableAnalyticsSaturday(boolean isEnableAnalyticsSaturday){
		this.putBoolean("enableAnalyticsSaturday", isEnableAnalyticsSaturday);
	}

	public final boolean isEnableAnalyticsSaturday(){
		return this.getBoolean("enableAnalyticsSaturday", true);
	}

	public final void setEnableAnalyticsScheduleExp(boolean isEnableAnalyticsScheduleExp){
			this.putBoolean("enableAnalyticsScheduleExp", isEnableAnalyticsScheduleExp);
	}

	/**
	 * Returns false whenever PermissionUtils reports no storage permission, whatever is stored.
	 * Losing the permission therefore disables scheduled export without touching the saved flag.
	 */
	public boolean isEnableAnalyticsScheduleExp(){
			if (!PermissionUtils.hasStoragePermission(this.getAppContext())){
				return false;
			}
			return this.getBoolean("enableAnalyticsScheduleExp", false);
	}

	public final void setAnalyticsClearAfterExp(boolean isAnalyticsClearAfterExp){
		this.putBoolean("analyticsClearAfterExp", isAnalyticsClearAfterExp);
	}

	public boolean isAnalyticsClearAfterExp(){
			// Uses the same permission gate as scheduled export, and the stored value comes back
			// once permission is granted again.
			if (!PermissionUtils.hasStoragePermission(this.getAppContext()))
				return false;

			return this.getBoolean("analyticsClearAfterExp", false);
	}
	public final void setAnalyticsScheduleExpToMail(boolean isAnalyticsScheduleExpToMail){
		this.putBoolean("AnalyticsScheduleExpToMail", isAnalyticsScheduleExpToMail);
	}

	public boolean isAnalyticsScheduleExpToMail(){
		if(!PermissionUtils.hasStoragePermission(this.getAppContext())){
			return false;
		}
		// Mail export needs storage permission, its own flag and scheduled export enabled, and the
		// last call repeats the permission check. Example: the flag stored true with scheduled
		// export off gives false.
		return (this.getBoolean("AnalyticsScheduleExpToMail", false) && isEnableAnalyticsScheduleExp());
	}
	public final void setAnalyticsScheduleExpToSureMDM(boolean isAnalyticsScheduleExpToSureMDM){
		this.putBoolean("AnalyticsScheduleExpToSureMDM", isAnalyticsScheduleExpToSureMDM);
	}

	public boolean isAnalyticsScheduleExpToSureMDM(){
		// This export target has no permission check of its own. It inherits one through
		// isEnableAnalyticsScheduleExp, which the && evaluates only when the stored flag is true.
		return (this.getBoolean("AnalyticsScheduleExpToSureMDM", false) && isEnableAnalyticsScheduleExp());
	}

	public final void setAnalyticsScheduleExportAt(int analyticsScheduleExportAt){
		this.putInt("analyticsScheduleExportAt", analyticsScheduleExportAt);
	}

	public int getAnalyticsScheduleExportAt(){
		// Defaults to 2200, the same number used as the default for ScreensaverEnd and
		// PreventSuspendEnd.
		return this.getInt("analyticsScheduleExportAt", 2200);
	}

	public void setAnalyticsScheduleExpDateTime(Long date){
		Logger2.writeLog("analyticsScheduleExportDateTime "+ date);
		// The timestamp is kept as its decimal string rather than as a long preference, and
		// getAnalyticsScheduleExportDateTime parses it back.
		this.putString("analyticsScheduleExportDateTime", String.valueOf(date));
	}

	public long getAnalyticsScheduleExportDateTime(){
		// A missing value parses as -1. Stored text that Long.parseLong cannot read throws
		// NumberFormatException to the caller.
		return Long.parseLong(this.getString("analyticsScheduleExportDateTime", "-1"));
	}

	public void setEnableGoogleDoc(boolean enableGoogleDoc){
		this.putBoolean("EnableGoogleDoc", enableGoogleDoc);
	}

	public boolean isEnableGoogleDoc(){
		return this.getBoolean("EnableGoogleDoc", false);
	}

	public void setEnableServerUpload(boolean bEnableServerUpload){
		this.putBoolean("enableServerUpload", bEnableServerUpload);
	}

	public boolean isEnableServerUpload(){
		// Server upload is on by default, unlike most flags here.
		return this.getBoolean("enableServerUpload", true);
	}

	@Override
	public String getServerAddress(){
		return String.valueOf(4);
	}
	public void setServerUsername(String serverUsername){
		this.putString("serverUsername", serverUsername);
	}
	public String getServerUsername(){
		return this.getString("serverUsername", "");
	}
	public void setServerAuthType(int serverAuthType){
		this.putInt("serverAuthType", serverAuthType);
	}
	public int getServerAuthType(){
		return this.getInt("serverAuthType", 0);
	}
	public void setServerPassword(String serverPassword){
		this.putString("serverPassword", serverPassword);
	}
	public String getServerPassword(){
		return this.getString("serverPassword", "");
	}
	public void setDisasterLog(boolean enableLog){
		this.putBoolean("DisasterLog", enableLog);
	}
	@Override
	public boolean isLogEnabled(){
		// Logging is on by default: the DisasterLog key defaults to true, and setDisasterLog
		// writes the same key.
		return this.getBoolean("DisasterLog", true);
	}

	public void setGracePeriodOn(boolean isGracePeriod){
		this.putBoolean("gracePeriodOn", isGracePeriod);
	}

	public boolean isGracePeriodOn(){
		return this.getBoolean("gracePeriodOn", false);
	}

	public void setMuteScreenSaver(boolean isMuteScreeSaver){
		this.putBoolean("MuteScreenSaver", isMuteScreeSaver);
	}

	public boolean isMuteScreenSaver(){
		return this.getBoolean("MuteScreenSaver", false);
	}

	public void setHideLoadingScreen(boolean isHideLoadingScreen){
		this.putBoolean("hideLoadingScreen", isHideLoadingScreen);
	}

	public boolean isHideLoadingScreen(){
		return this.getBoolean("hideLoadingScreen", false);
	}

	public void setForceModifySystem(boolean isForceModifySystem){
		this.putBoolean("forceModifySystem", isForceModifySystem);
	}

	public boolean isForceModifySystem(){
		return this.getBoolean("forceModifySystem", false);
	}

	@Override
	public boolean isPackageAllowed(String packageName) {
		return false;
	}
	
	@Override
	public Context getAppContext() {
		return this.appContext;
	}
	
	@Override
	public boolean isInstallComplete() {
		return false;
	}

	@Override
	public boolean isRegistered() {
		return false;
	}

	@Override
	public void setRegistered(boolean isRegistered) {
		this.putBoolean("FirstLatestImport", isRegistered);
	}

	@Override
	public boolean isSecureMode() {
		return this.getBoolean("FirstLatestImport", true);
	}

	@Override
	public int getMaxScreensaverTimeout() {
		return 0;
	}

	@Override
	public void setSelectedProfile(String profileName) {
		
	}

	public final void setControlType(int iControlType) {
		this.putInt("ControlType", iControlType);
	}

	public final int getControlType() {
		return this.getInt("ControlType", 0);
	}
	
	
	public final void setIconSize(int iSize) {
		this.putInt("IconSize", iSize);
	}
		
	public final int getIconSize() {
		// Values under 10 are replaced by the default. Example: stored 5 returns 100 and stored 10
		// returns 10; large values are not capped.
		int ret = this.getInt("IconSize", 100);
		if(ret<10){
			ret=100;
		}
		return ret;
	}
	
	public final void setMediaType(int iType) {
		this.putInt("MediaType", iType);
	}

	public final int getMediaType() {
		return this.getInt("MediaType", 3);
	}
	
	public final void setSortPlaylist(int iType) {
		this.putInt("SortPlaylist", iType);
	}

	public final void setSortAlphabetically(boolean bSort) {
		// The key is spelled "SortAplhabetically", and any reader must use exactly this spelling
		// to see the value.
		this.putBoolean("SortAplhabetically",bSort);
		
	}
	
	public final void setScaleImage(int bScale) {
		this.putInt("ScaleImage", bScale);		
	}
	
	public final int getScaleImage() {
		return this.getInt("ScaleImage", 2);	
	}

	
	public final void setLogoPosition(int iLogoPosition) {
		this.putInt("LogoPosition", iLogoPosition);		
	}
	
	public final int getLogoPosition() {
		return this.getInt("LogoPosition", 8);	
	}
	
	
	public final void setScreensaverStart(int iScreensaverStart) {
		this.putInt("ScreensaverStart", iScreensaverStart);		
	}
	
	public final int getScreensaverStart() {
		return this.getInt("ScreensaverStart", 800);	
	}	
	
	
	public final void setScreensaverEnd(int iScreensaverEnd) {
		this.putInt("ScreensaverEnd", iScreensaverEnd);		
	}
	
	public final int getScreensaverEnd() {
		return this.getInt("ScreensaverEnd", 2200);	
	}
	
	public final void setIdleTimeout(int iIdleTimeout) {
		this.putInt("IdleTimeout", iIdleTimeout);		
	}
	
	public final int getIdleTimeout() {
		return this.getInt("IdleTimeout", 10);	
	}

	public final void setScreensaverMode(int iScreenSaverMode) {
		this.putInt("ScreensaverMode", iScreenSaverMode);		
	}
	
	public final int getScreensaverMode() {
		// The default is the code of LicenseManager.PlayMode.PLAY_MEDIA_IN_LOOP.
		return this.getInt("ScreensaverMode", LicenseManager.PlayMode.PLAY_MEDIA_IN_LOOP.code);	
	}
	
	public final String getPlaylistPath()
	{
		// When nothing is stored, the result is the two-folder list from getDefaultPlaylistPath,
		// so callers must handle a comma-separated value.
		return getString("PlaylistPath",getDefaultPlaylistPath());
	}
	
	/**
	 * Looks for the named folder one level under each directory in /mnt and returns the first one
	 * that exists and has at least one entry. listFiles gives no order guarantee, so with several
	 * matches the winner is not fixed. Example: folder "Media" with files in /mnt/usb/Media
	 * returns "/mnt/usb/Media".
	 */
	public final String findExternalPath(String folder) {
		File file = new File("/mnt");

		// listFiles returns null when /mnt cannot be listed, and the scan then goes straight to
		// the fallback.
		File[] subfiles = file.listFiles();

		if (subfiles != null) {
			for (File sub : subfiles) {
				if (sub.isDirectory()) {
					String newfolder = new File(sub, folder)
							.getAbsolutePath();
					File newfile = new File(newfolder);
					if (newfile.exists()) {
						File[] subsubfiles = newfile.listFiles();
						// An empty or unlistable folder is passed over, so a mounted but empty
						// volume does not win.
						if (subsubfiles != null
								&& subsubfiles.length > 0) {
							return newfile.getAbsolutePath();
						}
					}
				}
			}
		}
		// The fallback is built under the storage root without checking that it exists.
		return new File(AppHelper.getStorageRoot(), folder)
				.getAbsolutePath();
	}
	
	public final String getDefaultPlaylistPath()
	{
		// Joins the Media and Media_VR folders under the storage root with a comma, giving
		// "<root>/Media,<root>/Media_VR".
		String myPlaylist = new File(AppHelper.getStorageRoot(),
				"Media").getAbsolutePath(); 
		String vrPlaylist =  new File(AppHelper.getStorageRoot(), "Media_VR").getAbsolutePath();
		return myPlaylist+","+vrPlaylist;
	}
	
	public final String getVrPlaylistPath()
	{		
		// Unlike the main playlist, the VR default is a single folder path.
		return getString("VR_PlaylistPath",getVrMediaPath());
	}
	
	public final String getVrMediaPath()
	{
		return new File(AppHelper.getStorageRoot(),
				"Media_VR").getAbsolutePath();
	}
	
	public final void setLogoPath(String sLogoPathnew) {
		this.putString("LogoPath", sLogoPathnew);
	}
	
	public final String getLogoPath() {
		// With BuildFlags.enabled an unset logo path defaults to the storage root, otherwise to an
		// empty string. getRssFeedUrl and getCustomViewPath use the same rule.
		return this.getString("LogoPath", BuildFlags.enabled ? AppHelper.getStorageRoot() : "");
	}
	
	public void setLogFilePath(String sLogFilePath) {
		this.putString("LogFilePath", sLogFilePath);
	}
	
	public final void setPortraitWallpaperPath(String sPortraitPath) {
		this.putString("portraitWallpaperPath", sPortraitPath);
	}
	
	public final String getPortraitWallpaperPath() {
		return this.getString("portraitWallpaperPath", "");
	}
	
	public final void setLandscapeWallpaperPath(String sLandscapePath) {
		this.putString("landscapeWallpaperPath", sLandscapePath);
	}
	
	public final String getLandscapeWallpaperPath() {
		return this.getString("landscapeWallpaperPath", "");
	}
	
	public final void setRssScrollSpeed(int iScrollSpeed) {
		this.putInt("RSSScrollSpeed", iScrollSpeed);
	}
	
	public final int getRssScrollSpeed() {
		return this.getInt("RSSScrollSpeed", 1);		
	}

	public final void setTextScrollingType(int iScrollingType) {
		this.putInt("TextScrollingType", iScrollingType);		
	}

	public final int getTextScrollingType() {
		return this.getInt("TextScrollingType", 0);
	}
	
	public final void setRssTextColor(int iTextColor) {
		this.putInt("RSSTextColor", iTextColor);
	}
	
	public final int getRssTextColor() {
		// The default text colour is Color.WHITE, stored as a packed ARGB int.
		return this.getInt("RSSTextColor", Color.WHITE);
	}
	
	public final void setRssTextPosition(int iTextPosition) {
		this.putInt("RSSTextPosition", iTextPosition);
	}
	
	public final int getRssTextPosition() {
		return this.getInt("RSSTextPosition", 80);
	}
	
	public final void setRssRefreshTimeout(long iRefreshTimeout) {
		this.putLong("RSSRefreshTimeout", iRefreshTimeout);
	}
	
	public final long getRssRefreshTimeout() {
		return this.getLong("RSSRefreshTimeout", 10);		
	}
	
	public final void setRssFeedUrl(String sUrl) {
		this.putString("RSSFeedURL", sUrl);
	}
	
	public final String getRssFeedUrl() {
		return this.getString("RSSFeedURL", BuildFlags.enabled ? AppHelper.getStorageRoot() : "");
	}
	
	public final void setTextFeedFilePath(String sUrl) {
		this.putString("TextFeedFilePath", sUrl);
	}
	
	public final String getTextFeedFilePath() {
		return this.getString("TextFeedFilePath", "");
	}
	
	public final void setRssFontSize(int iFontSize) {
		this.putInt("RSSFontSize", iFontSize);
	}
	
	public final int getRssFontSize() {
		// Values outside 15..200 fall back to 15 rather than to the nearest bound. Example: 250
		// gives 15, 14 gives 15 and 200 stays 200.
		int ret= this.getInt("RSSFontSize", 15);
		if(ret<15 || ret>200){
			ret=15;
		}
		return ret;
	}
	
	public final void setSeekInterval(String sIntervalNew) {
		this.putString("SeekInterval", sIntervalNew);
	}
	
	public final String getSeekInterval() {
		return this.getString("SeekInterval", "");		
	}
	
	public final void setRssFontSpeed(int iFontSpeed) {
		this.putInt("RSSFontspeed", iFontSpeed);		
	}
	
	public final int getRssFontSpeed() {
		// Values outside 50..500 both reset to 50, so an oversized value is not clamped down to
		// 500. Example: 600 gives 50 and 500 stays 500.
		int ret= this.getInt("RSSFontspeed", 50);	
		if(ret<50){
			ret=50;
		}else if(ret>500){
			ret=50;
		}
		return ret;
	}
	
	public final void setPassword(String sPassword) {
		this.putString("Password", sPassword);		
	}
	
	public final String getPassword() {
		String ret;
		// While LicenseManager.isKeyValidNow() is true, the stored Password is not read and
		// sha512Hex of "0000" is returned. Otherwise that same hash is only the default for an
		// unset key. isPasswordSet reads the raw key instead.
		if(LicenseManager.isKeyValidNow())
		{
			ret=AppHelper.sha512Hex("0000");
		}
		else ret=this.getString("Password", AppHelper.sha512Hex("0000"));
		return ret;
	}
	
	public void setEnableManualLooping(boolean blnManualLoop) {
		this.putBoolean("enableManualLooping",blnManualLoop);		
	}
	
	public boolean isEnableManualLooping() {
		return this.getBoolean("enableManualLooping",false);
	}

	public final void setPlayKeyCode(String sKeyCode) {
		this.putString("PlayKeyCode", sKeyCode);
	}
	
	public final String getPlayKeyCode() {
		return this.getString("PlayKeyCode", "");
	}
	
	public final void setSeekKeyCode(String sKeyCode) {
		this.putString("SeekKeyCode", sKeyCode);
	}
	
	public final String getSeekKeyCode() {
		return this.getString("SeekKeyCode", "");
	}
	
	public final void setPauseKeycode(String sKeyCode) {
		this.putString("PauseKeycode", sKeyCode);
	}
	
	public final String getPauseKeycode() {
		return this.getString("PauseKeycode", "");
	}
	
	public final void setResetKeyCode(String sKeyCode) {
		this.putString("ResetKeyCode", sKeyCode);
	}
	
	public final String getResetKeyCode() {
		return this.getString("ResetKeyCode", "");
	}
	
	public void setFileStoragePath(String sPathnew) {
        Logger2.writeLog("path="+sPathnew);
		// A blank path is never stored through this setter, because getDefaultStoragePath replaces
		// it first. Example: "" is saved as the storage root, or as "/mnt" when that root is
		// missing.
		if(AppHelper.isBlankString(sPathnew)) {
			sPathnew =getDefaultStoragePath();
			Logger2.writeLog("Inside check if-condition path="+sPathnew);
		}
		this.putString("fileStoragePath", sPathnew);
	}
	
	public String getFileStoragePath() {		
		// The default is the storage root itself. A blank value that reached the store by another
		// route still falls back to getDefaultStoragePath.
		String sPathnew = this.getString("fileStoragePath", AppHelper.getStorageRoot());
        Logger2.writeLog("the value of path="+sPathnew);
		if(!AppHelper.isBlankString(sPathnew)) {
            Logger2.writeLog("path="+sPathnew);
            return sPathnew;
		}else {
			return getDefaultStoragePath();
        }
	}
	
	public String getDefaultStoragePath () {
        File file = new File(AppHelper.getStorageRoot());
        Logger2.writeLog("value of file ="+file);
        Logger2.writeLog("checking if file Exists and the build model!=samsung printer tablet");
        String sBuildModel = Build.MODEL;
        Logger2.writeLog("Build.MODEL!="+sBuildModel);
        // Uses the storage root only if it exists and Build.MODEL differs, ignoring case, from the
        // one model name given here. Otherwise it returns "/mnt" without checking that path.
        if(file.exists() && (!sBuildModel.equalsIgnoreCase("samsung-printer-tablet"))) {
            Logger2.writeLog("Build.MODEL!="+sBuildModel);
            Logger2.writeLog("file exists and the device is not samsung printer tablet");
            return file.getAbsolutePath();
        }else {
            Logger2.writeLog("Writing mnt path ");
            return "/mnt";
        }
    }
	
	public final void setLaunchAtStartup(boolean bLaunchAtStartup) {
		this.putBoolean("LaunchAtStartup", bLaunchAtStartup);
	}

	public void setUseAdvanceHideBottomBar(boolean useAdvanceHideBottomBar) {
		this.putBoolean("UseAdvanceHideBottomBar", false);
	}

	public final void setKioskOn(boolean bIsKioskOn) {
		this.putBoolean("IsKioskOn", bIsKioskOn);
	}

	public final void setDisableStatusBar(boolean bIsKioskOn) {
		this.putBoolean("disableStatusBar", bIsKioskOn);
	}

	public void setScheduleScreenSaverEnabled(boolean isEnableScheduleScreenSaver){
		this.putBoolean("EnableScheduleScreenSaver", isEnableScheduleScreenSaver);
	}

	public boolean isEnableScheduleScreenSaver (){
		// Scheduling counts only while isEnableScreenSaver is true, and that is false in kiosk
		// mode or album view. isScheduleScreenSaverEnabled below returns the stored flag without
		// this gate.
		if (!isEnableScreenSaver()) {
			return false;
		}
		return this.getBoolean("EnableScheduleScreenSaver", false);
	}

	public boolean isScheduleScreenSaverEnabled(){
		return this.getBoolean("EnableScheduleScreenSaver", false);
	}

	public boolean isUseAdvanceHideBottomBar() {
		// Three gates are tested in order: PlaybackHelper.isFeatureDisabled must be true, the
		// kill-bottom-bar option must be off and kiosk mode must be on. Only then is the stored
		// flag read.
		if(!(PlaybackHelper.isFeatureDisabled())) {
			return false;
		}
		if(isKillBottomBarEnabled()) {
			return false;
		}
		if(isKioskMode())
		{
			return this.getBoolean("UseAdvanceHideBottomBar", false);
		}
		else return false;
	}
	
	public final boolean isLaunchAtStartup() {
		// Kiosk mode overrides launch at startup. The stored value is kept and applies again when
		// kiosk mode is off.
		if(isKioskMode())
			return false;
		
		return this.getBoolean("LaunchAtStartup", false);
	}
	
	public final boolean isLaunchAtStartupFor(Context appContext) {
		// Reads the IsKioskOn key directly instead of calling isKioskMode. If either read throws
		// ClassCastException, the result is false instead of an exception.
		try{
		if(this.getBoolean("IsKioskOn", false)){
			return false;
		}
		return this.getBoolean("LaunchAtStartup", false) ;
		}catch(ClassCastException e)
		{
			return false;
		}
	}
	
	public boolean isAutoStartAllowed(Context context) {
			return false;
	}
	
	public final boolean isDisableStatusBar()
	{
		if (!isKioskMode()) {
			return false;
		}
		return this.getBoolean("disableStatusBar",false);
	}

	public final boolean isFirstLaunch() {
		// FirstLaunch and IsFirstLaunch (read by isFirstLaunched) are separate keys that both
		// default to true, and clearing one does not clear the other.
		return this.getBoolean("FirstLaunch", true);		
	}

	public final void setFirstLaunch(boolean bIsFirstLaunch) {
			this.putBoolean("FirstLaunch", bIsFirstLaunch);
		
	}
	public final boolean isFirstLaunched()
	{
		return this.getBoolean("IsFirstLaunch",true);
	}
	
	public final void setFirstLaunched(boolean blnIsFirstLaunch) {
		this.putBoolean("IsFirstLaunch", blnIsFirstLaunch);
	}
	
	public final boolean isFirstPermissionLaunch() {
		return this.getBoolean("FirstPermissionLaunch", true);
	}

	public final void setFirstPermissionLaunch(boolean bIsFirstPermissionLaunch) {
		this.putBoolean("FirstPermissionLaunch", bIsFirstPermissionLaunch);
	}
	
	public final int getFitToScreenInt() {
		return this.getInt("FitToScreenInt", 1);
	}
	
	public final void setFitToScreenInt(int iFitScreenInt) {
		this.putInt("FitToScreenInt", iFitScreenInt);		
	}
	
	public final boolean isEnableScreenSaver() {
		
		// The screen saver is forced off in kiosk mode or when album view is on. Several
		// screen-saver sub-options below test this first, so those two switches cascade to them.
		if(isKioskMode() || isEnableAlbumView())
			return false;
		else  return this.getBoolean("EnableScreenSaver", false);
	}
	
	public final void setEnableScreenSaver(boolean bIsScreenSaver) {
		this.putBoolean("EnableScreenSaver", bIsScreenSaver);
	}
	
	public void setScreenSaverEnabled(boolean bIsScreenSaver) {
		// Alias of setEnableScreenSaver. setScreensaverEnabled further down is a third name for
		// the same write.
		setEnableScreenSaver(bIsScreenSaver);
	}
	
	public boolean isScreenSaverEnabled() {
		// Returns the effective value, so it can be false while the stored EnableScreenSaver flag
		// is true.
		return isEnableScreenSaver();
	}
	
	public final boolean isScreenSaverSet() {
		return this.getBoolean("ScreenSaverSet", false);
	}
	
	public final void setScreenSaverSet(boolean bIsScreenSaver) {
		this.putBoolean("ScreenSaverSet", bIsScreenSaver);
	}
	
	public final void setEnableScreenSavePlayOnlyOnce(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSavePlayOnlyOnce", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSavePlayOnlyOnce() {
		if (!isEnableScreenSaver()) {
			return false;
		}
		return this.getBoolean("EnableScreenSavePlayOnlyOnce", false);
	}
	
	public final void setGoToHomeOnScreensaverDismiss(boolean bGoToHome) {
		this.putBoolean("GoToHomeOnScreensaverDismiss", bGoToHome);
	}
	
	public final boolean isGoToHomeOnScreensaverDismiss() {
		if (!isEnableScreenSaver()) {
			return false;
		}
		return this.getBoolean("GoToHomeOnScreensaverDismiss", false);
	}
	
	public boolean isGoToHomeOnScreensaverDismissSet() {
		// Returns the raw stored flag, without the screen-saver gate that
		// isGoToHomeOnScreensaverDismiss applies.
		return this.getBoolean("GoToHomeOnScreensaverDismiss", false);
	}
	
	public final void setEnableScreenSaverMonday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverMonday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverMonday() {
		// Screen-saver day flags default to true and, unlike the sub-options above, are returned
		// without the isEnableScreenSaver gate.
		return this.getBoolean("EnableScreenSaverMonday", true);
	}
	
	public final void setEnableScreenSaverTuesday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverTuesday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverTuesday() {
		return this.getBoolean("EnableScreenSaverTuesday", true);
	}
	
	public final void setEnableScreenSaverWednesday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverWednesday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverWednesday() {
		return this.getBoolean("EnableScreenSaverWednesday", true);
	}
	
	public final void setEnableScreenSaverThursday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverThursday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverThursday() {
		return this.getBoolean("EnableScreenSaverThursday", true);
	}
	
	public final void setEnableScreenSaverFriday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverFriday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverFriday() {
		return this.getBoolean("EnableScreenSaverFriday", true);
	}
	
	public final void setEnableScreenSaverSaturday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverSaturday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverSaturday() {
		return this.getBoolean("EnableScreenSaverSaturday", true);
	}
	
	public final void setEnableScreenSaverSunday(boolean bIsScreenSave) {
		this.putBoolean("EnableScreenSaverSunday", bIsScreenSave);
	}
	
	public final boolean isEnableScreenSaverSunday() {
		return this.getBoolean("EnableScreenSaverSunday", true);
	}
	
	public final void setEnableScreenSaverOnAndroidTV(boolean isScreenSaver)
	{
		this.putBoolean("EnableScreenSaverOnAndroidTV", isScreenSaver);
	}
	
	public final boolean isEnableScreenSaverOnAndroidTV() {
		
		// Gated like the other sub-options. isScreenSaverOnAndroidTvEnabled below reads the same
		// key raw.
		if (!isEnableScreenSaver()) {
			return false;
		} 
		else return this.getBoolean("EnableScreenSaverOnAndroidTV", false);
	}
	
	public final boolean isScreenSaverOnAndroidTvEnabled() {
		return this.getBoolean("EnableScreenSaverOnAndroidTV", false);
	}
	
	public final void setEnableMonday(boolean bIsEnable) {
		this.putBoolean("EnableMonday", bIsEnable);		
	}
	
	public final boolean isEnableMonday() {
		// This is a second, separate set of weekday flags (EnableMonday to EnableSunday). They
		// also default to true and do not depend on the screen-saver day keys.
		return this.getBoolean("EnableMonday",true );
	}
	
	public final void setEnableTuesday(boolean bIsEnable) {
		this.putBoolean("EnableTuesday", bIsEnable);		
	}
	
	public final boolean isEnableTuesday() {
		return this.getBoolean("EnableTuesday", true);
	}
	
	public final void setEnableWednesday(boolean bIsEnable) {
		this.putBoolean("EnableWednesday", bIsEnable);		
	}
	
	public final boolean isEnableWednesday() {
		return this.getBoolean("EnableWednesday", true);
	}
	
	public final void setEnableThursday(boolean bIsEnable) {
		this.putBoolean("EnableThursday", bIsEnable);		
	}
	
	public final boolean isEnableThursday() {
		return this.getBoolean("EnableThursday", true);
	}
	
	public final void setEnableFriday(boolean bIsEnable) {
		this.putBoolean("EnableFriday", bIsEnable);		
	}
	
	public final boolean isEnableFriday() {
		return this.getBoolean("EnableFriday", true);
	}
	
	public final void setEnableSaturday(boolean bIsEnable) {
		this.putBoolean("EnableSaturday", bIsEnable);		
	}
	
	public final boolean isEnableSaturday() {
		return this.getBoolean("EnableSaturday", true);
	}
	
	public final void setEnableSunday(boolean bIsEnable) {
		this.putBoolean("EnableSunday", bIsEnable);		
	}
	
	public final boolean isEnableSunday() {
		return this.getBoolean("EnableSunday", true);
	}

	public void setRunScreensaverOnAcPower(boolean isRunScreensaverOnAcPower){
		this.putBoolean("RunScreensaverOnAcPower", isRunScreensaverOnAcPower);
	}

	public boolean isRunScreensaverOnAcPower () {
		// Gated on the effective screen saver. isRunScreensaverOnAcPowerSet returns the raw flag.
		if (!isEnableScreenSaver()) {
			return false;
		}
		return this.getBoolean("RunScreensaverOnAcPower", false);
	}
		
	public boolean isRunScreensaverOnAcPowerSet () {
		return this.getBoolean("RunScreensaverOnAcPower", false);
	}

	public void setEnableAcPowerPreventSuspend(boolean isEnablePreventSuspend){
		this.putBoolean("EnableACPowerPreventSuspend", isEnablePreventSuspend);
	}

	public boolean isEnableAcPowerPreventSuspend () {
		// Depends on isPreventSuspend, which is false whenever the screen saver is effectively on.
		// Example: kiosk off, album view off and screen saver on give false here even if
		// EnableACPowerPreventSuspend is stored true.
		if(!isPreventSuspend())
			return false;
		else return this.getBoolean("EnableACPowerPreventSuspend", false);
	}
	
	public boolean isAcPowerPreventSuspendEnabled () {
		return this.getBoolean("EnableACPowerPreventSuspend", false);
	}

	public final void setEnableCustomView(boolean bEnable)
	{
		this.putBoolean("EnableCustomView", bEnable);
	}
	
	public final boolean isEnableCustomView() {
		// Custom view counts only with album view on. isCustomViewEnabled returns the stored flag
		// alone.
		if(!isEnableAlbumView())
			return false;
		else return this.getBoolean("EnableCustomView", false);
	}
	
	public final boolean isCustomViewEnabled() {
		return this.getBoolean("EnableCustomView", false);
	}
	
	public final void setCustomViewPath(String sCustomViewPath) {
		this.putString("CustomViewPath", sCustomViewPath);
	}
	
	public final String getCustomViewPath() {
		return this.getString("CustomViewPath", BuildFlags.enabled ? AppHelper.getStorageRoot() : "");
	}
	
	public final void setAlbumTextColor(int iTextColor) {
		this.putInt("albumTextColor", iTextColor);
	}
	
	public final int getAlbumTextColor() {
		return this.getInt("albumTextColor", 0);
	}
	
	public final void setEnableAlbumView(boolean bEnable) {
		this.putBoolean("EnableAlbumView", bEnable);
	}
	
	public final boolean isEnableAlbumView() {
		return this.getBoolean("EnableAlbumView", false);
	}

	public final void setEnableOverlay(boolean bEnable) {
		this.putBoolean("EnableOverlay", bEnable);
	}

	public final boolean isEnableOverlay() {
		return this.getBoolean("EnableOverlay", false);
	}

	public final boolean isEnableTextScrolling() {
		return this.getBoolean("EnableTextScrolling", false);
	}

	public final void setEnableTextScrolling(boolean enableTextScrolling) {
		this.putBoolean("EnableTextScrolling", enableTextScrolling);
	}
	
	public final boolean isKillBottomBarEnabled() {
		// Needs PlaybackHelper.isFeatureDisabled true and kiosk mode on before the stored flag is
		// read. isUseAdvanceHideBottomBar returns false whenever this returns true.
		if(!(PlaybackHelper.isFeatureDisabled())) {
			return false;
		}
		if(isKioskMode())
		{
			return this.getBoolean("KillBottomBar", false);
		}
		else {
			return false;
		}
	}
		
	public final void setKillBottomBar(boolean bKillBottomBar){
		this.putBoolean("KillBottomBar",false);
	}
	
	public final void setResetPassword(String sPassword)
	{
		this.putString("ResetPassword",sPassword);
	}
	
	public final String getResetPassword()
	{
		// Defaults to null rather than "", so callers must check for null before comparing.
		return this.getString("ResetPassword",null);
	}
	
	public void setAboveLockScreen(boolean bResult)
	{
		this.putBoolean("AboveLockScreen",bResult);
	}
	
	@Override
	public boolean isActivated()
	{
		// On SDK levels above 21 this returns false regardless of settings. Below that, all three
		// conditions must hold, and && stops at the first false, so DeviceAdmin is not queried
		// when AboveLockScreen is off.
		if (android.os.Build.VERSION.SDK_INT > 21) {
			return false;
		}
		return (this.getBoolean("AboveLockScreen", false) && DeviceAdmin.checkPasswordSufficient() && DeviceAdmin.isAdminActive());
	}
		
	public final void setRotationValue(int iRotationValue)
	{
		this.putInt("RotationValue", iRotationValue);
	}
	
	public final int getRotationValue()
	{
		return this.getInt("RotationValue",2);
	}
	
	public final void setEnableVrMode(boolean bVrMode)
	{
		this.putBoolean("EnableVRMode", bVrMode);
	}
	
	public final boolean isEnableVrMode() {
		return this.getBoolean("EnableVRMode", false);
	}
	
	public final void setConnected(boolean bIsConected)
	{
		this.putBoolean("Connected", bIsConected);
	}
	
	public final boolean isConnected() {
		return this.getBoolean("Connected", false);
	}

	public final void setDisConnected(boolean bIsConected)
	{
		this.putBoolean("DisConnected", bIsConected);
	}
	
	public final boolean isDisConnected() {
		return this.getBoolean("DisConnected", false);
	}
	
	public final void setWatchDogOn(boolean bIsOn) {
		this.putBoolean("IsWatchDogOn", bIsOn);
	}
	
	public final boolean isWatchDogOn() {
		return this.getBoolean("IsWatchDogOn", false);
	}
	
	public final boolean isWatchDogOnActive() {
		// The watchdog counts only in kiosk mode. isWatchDogOn above returns the raw flag.
		if(isKioskMode())
			return this.getBoolean("IsWatchDogOn", false);
		else return false;
	}
	
	public final int getEnterSettingsTimeout() {
		// 0 is kept as its own value, and any other number under 30, negatives included, becomes
		// 0. Example: 20 gives 0, -5 gives 0 and 45 stays 45.
		int ret = this.getInt("EnterSettingsTimeout", 0);
		if(ret<30 && ret!=0){
			ret=0;
		}
		return ret;
	}
	
	public final void setEnterSettingsNumTaps(int iEnterSettingsNumTaps) {
		this.putInt("EnterSettingsNumTaps", iEnterSettingsNumTaps);
	}
	
	public final int getEnterSettingsNumTaps() {
		// Accepts 4 to 30 taps, and anything else returns the default 5. Example: 3 gives 5, 4
		// stays 4 and 31 gives 5.
		int ret=this.getInt("EnterSettingsNumTaps", 5);
		if(ret>3 && ret<=30)
		{
			return ret;
		}
		else return 5;		
	}
	
	public void updateDeviceStatus()
	{
		// When the inherited auto-import flag is on, starts AutoImportThread with the singleton,
		// the player database and the inherited auto-import time. Otherwise it stops the thread,
		// so calling this after changing those settings brings the thread in line with them.
		if(this.isAutoImport())
		{
			AutoImportThread.enable(getInstance(),SureVideoDatabase.getInstance(), getAutoImportTime());
		}
		else
		{
			AutoImportThread.stopThread();
		}
	}
	
	public boolean isSurevideoExited(){
		return getBoolean("isSurevideoExited",false);
	}
	
	public void setSurevideoExited(boolean isSureVideoExit){
		this.putBoolean("isSurevideoExited", isSureVideoExit);
	}
	
	@Override
	public boolean isDeviceAdminEnabled()
	{
		return false;
	}

	@Override
	public void setDeviceAdminEnabled(boolean bIsActivated)
	{
		
	}
	
	public final void markFirstLaunchDone(){
		// Reads and writes through the singleton rather than this. The write happens only while
		// FirstLaunch is still true, so repeat calls store nothing.
		if(getInstance().getBoolean("FirstLaunch", true) ){
			getInstance().putBoolean("FirstLaunch",false);
		}
	}
	
	
	public final boolean isShowToastMessages() {
		return this.getBoolean("ShowToastMessages",true );
	}

	public final void setShowToastMessages(boolean showToastMessages) {
		this.putBoolean("ShowToastMessages", showToastMessages);		
	}

	@Override
	public String getNetworkName() {
		return null;
	}

	public final boolean isDisableVolumeButton() {
		return this.getBoolean("DisableVolumeButton", false);
	}

	public final void setDisableVolumeButton(boolean disableVolumeButton) {
		this.putBoolean("DisableVolumeButton", disableVolumeButton);		
	}

	public final boolean isSupressSystemWindowEnabled() {
		return this.getBoolean("SupressSystemWindow", false);
	}

	
	public final boolean isSupressSystemWindow()
	{
		// System-window suppression requires kiosk mode, and both power-button options below
		// require this. Turning kiosk mode off therefore disables all three without changing their
		// stored values.
		if(!(isKioskMode()))
			return false;
		else
			return this.getBoolean("SupressSystemWindow", false);
	}

	public final void setSupressSystemWindow(boolean bonoff)
	{
		this.putBoolean("SupressSystemWindow", bonoff);
	}
	
	public final boolean isSuppressPowerButton()
	{
		if(!(isSupressSystemWindow()))
			return false;
		else
			return this.getBoolean("SuppressPowerButton", false);
	}
	
	public final void setSuppressPowerButton(boolean bonoff)
	{
		this.putBoolean("SuppressPowerButton", bonoff);
	}
	
	public final boolean isSuppressPowerButtonTemp()
	{
		if(!(isSupressSystemWindow()))
			return false;
		else
			return this.getBoolean("SuppressPowerButtonTemp", false);
	}
	
	public final void setSuppressPowerButtonTemp(boolean bonoff)
	{
		this.putBoolean("SuppressPowerButtonTemp", bonoff);
	}
	
	/**
	 * Reads the EnableContextMenu key that setEnableContextMenu writes.
	 */
	@Override
	public final boolean isEnableContextMenu()
	{
		return this.getBoolean("EnableContextMenu", false);
	}

	public final void setEnableContextMenu(boolean enableContextMenu) {
		this.putBoolean("EnableContextMenu", enableContextMenu);
	}
	
	public final boolean isPreventSuspend()
	{
		// Prevent-suspend and the effective screen saver exclude each other: with the screen saver
		// on this returns false. isPreventSuspendEnabled returns the raw flag.
		if(isEnableScreenSaver())
			return false;
		else return this.getBoolean("PreventSuspend", false);
	}
	
	public final boolean isPreventSuspendEnabled()
	{
		return this.getBoolean("PreventSuspend", false);
	}
	
	public final void setPreventSuspend(boolean bonoff)
	{
		this.putBoolean("PreventSuspend", bonoff);
	}
	
	public final int getPreventSuspendStart()
	{
		return this.getInt("PreventSuspendStart", 800);
	}
	
	public final void setPreventSuspendStart(int istart)
	{
		this.putInt("PreventSuspendStart", istart);
	}
	
	public final int getPreventSuspendEnd()
	{
		return this.getInt("PreventSuspendEnd", 2200);
	}
	public final void setPreventSuspendEnd(int ifinalsusend)
	{
		this.putInt("PreventSuspendEnd",ifinalsusend);
	}
	
	public final boolean isSchedulePreventSuspendRaw()
	{
		return this.getBoolean("SchedulePreventSuspend", false);
	}
	
	public final boolean isSchedulePreventSuspend()
	{
		// Scheduling inherits the whole chain: the screen saver must be off, prevent-suspend on
		// and then this flag set. isSchedulePreventSuspendRaw skips the chain.
		if(!(isPreventSuspend()))
			return false;
		else
			return this.getBoolean("SchedulePreventSuspend", false);
	}
	
	public final void setSchedulePreventSuspend(boolean bonoff)
	{
			this.putBoolean("SchedulePreventSuspend", bonoff);
	}
	
	public boolean isEnableVideoCaching()
	{
		return this.getBoolean("EnableVideoCaching", false);
	}
	
	public void setEnableVideoCaching(boolean bEnableVideoCaching)
	{
		this.putBoolean("EnableVideoCaching", bEnableVideoCaching);
	}
	
	public boolean isNeedToShowConfigureDialog() {
		return this.getBoolean("needToShowConfigureDialog", false);
	}

	public void setNeedToShowConfigureDialog(boolean needToShowConfigureDialog) {
		this.putBoolean("needToShowConfigureDialog", needToShowConfigureDialog);
	}
	
	public void setYoutubeKey(String sKey) {
		this.putString("YTKEY", sKey);
	}
	
	public String getYoutubeKey() {
		return this.getString("YTKEY", null);
	}
	
	public void setMaxCacheSize(long iCacheSize) {
		this.putLong("MaxCacheSize", iCacheSize);
	}
	
	public long getMaxCacheSize() {
		// The product is computed in int arithmetic: 256*1024*1024 = 268,435,456, which is below
		// Integer.MAX_VALUE, and is then widened to long. A factor of 2048 in place of 256 would
		// overflow to a negative int before widening.
		return this.getLong("MaxCacheSize", 256 * 1024 * 1024); // 256 MB of maximum cache size
	}

	public void importSettings(String path)
	{
		// These two getInstance calls make both database singletons exist before the import runs,
		// and their results are not kept.
		SureVideoDatabase.getInstance(ExceptionHandlerApplication.getAppContext());
		SettingsDatabase.getInstanceFor(ExceptionHandlerApplication.getAppContext());
		// Both first-launch flags are cleared before the XML is applied, so values for those keys
		// written later by the import, if any, take precedence.
		getInstance().setFirstLaunch(false);
		getInstance().setFirstPermissionLaunch(false);
		// Passes false as isImportCall, unlike createEntry, which forwards its own flag. The
		// returned ImportStatus is discarded here.
		XmlHelper.importCurrentSettings(this.appContext,path, false);
	}
	
	@Override
	public ImportStatus createEntry(String filePath, boolean forceCopy, boolean isImportCall) {
		// Returns XmlHelper's status for the given file, so this path can report how the import
		// went.
		return XmlHelper.importCurrentSettings(this.appContext,filePath, isImportCall);
	}

	@Override
	public String getLockScreenText() {
		// Returns the string that XmlHelper.exportCurrentSettings produces for the store name used
		// at creation when secure storage is off.
		return XmlHelper.exportCurrentSettings(this.appContext,"SureVideoSettings.xml.");
	}

	/**
	 * Order matters: lastLogDirectory is taken from the current log directory before the logger is
	 * reinitialised from the singleton.
	 */
	@Override
	public void refreshState() {
		PlaybackHelper.lastLogDirectory =  this.getLogDirectory();
		AppHelper.initLogger(getInstance());
	}

	public int getLastVideoPlayedBeforeScheduleRestart() {
		return this.getInt("lastVideoPlayedBeforeScheduleRestart", -1);
	}

	public void setLastVideoPlayedBeforeScheduleRestart(int lastVideoPlayedBeforeScheduleRestart) {
		this.putInt("lastVideoPlayedBeforeScheduleRestart", lastVideoPlayedBeforeScheduleRestart);
	}

	public void setEnableNavigationInactivityTimeout(boolean isEnableNavigationInactivityTimeout){
		this.putBoolean("enableNavigationInactivityTimeout", isEnableNavigationInactivityTimeout);
	}

	public boolean isEnableNavigationInactivityTimeout(){
		return this.getBoolean("enableNavigationInactivityTimeout", false);
	}

	public void setRemovePlayButtonAfterNavigation(boolean isRemovePlayButtonAfterNavigation){
		this.putBoolean("removePlayButtonAfterNavigation", isRemovePlayButtonAfterNavigation);
	}

	public boolean isRemovePlayButtonAfterNavigation(){
		if (!isEnableNavigationInactivityTimeout()){
			return false;
		}
		return this.getBoolean("removePlayButtonAfterNavigation", false);
	}

	public final int getNavigationTimeout() {
		return this.getInt("navigationTimeout", 10);
	}

	public final void setNavigationTimeout(int navigationTimeout) {
		this.putInt("navigationTimeout", navigationTimeout);
	}

	public void setEnableSwipe(boolean isEnableSwipe) {
		this.putBoolean("enableSwipe", isEnableSwipe);
	}

	public boolean isEnableSwipe() {
		return this.getBoolean("enableSwipe", false);
	}

	public void setEnableSwipeForVolume(boolean isEnableSwipeForVolume) {
		this.putBoolean("enableSwipeForVolume", isEnableSwipeForVolume);
	}

	public boolean isEnableSwipeForVolume() {
		return this.getBoolean("enableSwipeForVolume", false);
	}

	public void setEnableSwipeForBrightness(boolean isEnableSwipeForBrightness) {
		this.putBoolean("enableSwipeForBrightness", isEnableSwipeForBrightness);
	}

	public boolean isEnableSwipeForBrightness() {
		return this.getBoolean("enableSwipeForBrightness", false);
	}

	public int getVideoInitializationDelay() {
		return this.getInt("videoInitializationDelay", 500);
	}

	public void setVideoInitializationDelay(int videoInitializationDelay) {
		this.putInt("videoInitializationDelay", videoInitializationDelay);
	}

	public String getPlayMediaOnlyOnce() {
		// The key is spelled "PlayMediaOnlyOnc", and the value is a string with default "remain",
		// not a boolean.
		return this.getString("PlayMediaOnlyOnc", "remain");
	}

	public void setPlayMediaOnlyOnce(String playMediaOnlyOnce) {
		this.putString("PlayMediaOnlyOnc", playMediaOnlyOnce);
	}

	public void setMdmGuid(String guid) {
		// The key is ConfigKey.MDM_GUID.toString(), so changing that constant's name or toString
		// changes where the value is stored and leaves existing data unread.
		putString(ConfigKey.MDM_GUID.toString(), guid);
	}

	public String getMdmGuid() {
		return getString(ConfigKey.MDM_GUID.toString(), null);
	}

	public void setThumbnailFrameSeekInterval(int frameSeekInterval) {
		// The key is spelled "thumnailFrameSeekInterval", and -1 is returned when it is unset.
		this.putInt("thumnailFrameSeekInterval", frameSeekInterval);
	}

	public int getThumbnailFrameSeekInterval() {
		return this.getInt("thumnailFrameSeekInterval", -1);
	}

	public long getVerificationFrequency() {
		return getLong("VerificationFrequency", 1);
	}

	public void setVerificationFrequency(long verificationFrequency) {
		this.putLong("VerificationFrequency", verificationFrequency);
	}

	public void setDisableCashedVerification(boolean disableCashedVerification) {
		this.putBoolean("DisableCashedVerification", disableCashedVerification);
	}

	public boolean isDisableCashedVerification() {
		return getBoolean("DisableCashedVerification", false);
	}

	public void setExpiredKey(boolean isKeyExpired) {
		this.putBoolean("expiredKey", isKeyExpired);
	}

	public boolean isExpiredKey() {
		return this.getBoolean("expiredKey", false);
	}

	public final String getAllowedFiles(){
		return this.getString("AllowedFiles", "");
	}

	public final void setAllowedFiles(String allowedFiles){
		this.putString("AllowedFiles", allowedFiles);
	}

	public String getCustomHomePagePath(){
		return this.getString("customHomePagePath", "");
	}

	public void setCustomHomePagePath(String customHomePagePath){
		this.putString("customHomePagePath", customHomePagePath);
	}

	public final String getAllowedCustomFiles(){
		return this.getString("AllowedCustomFiles", "");
	}

	public final void setAllowedCustomFiles(String allowedCustomFiles){
		this.putString("AllowedCustomFiles", allowedCustomFiles);
	}

	public final void setNoneOption(boolean isNoneOption){
		this.putBoolean("None", isNoneOption);
	}

	public final boolean isNoneOption(){
		return this.getBoolean("None", false);
	}

	public final void setAllowedSubFolders(boolean isAllowedSubFolders){
		this.putBoolean("AllowedSubFolders", isAllowedSubFolders);
	}

	public int countSelectedAllowedFiles () {
		int count=0;
		try{
			// Counts entries of MainActivity.playerSettings.getAllowedFiles() whose isSelected is
			// true, fetching the list again on each loop test and access. Any exception, such as a
			// null playerSettings, is logged and gives 0, and the finally logs the exit on every
			// path, including the early return.
			if (MainActivity.playerSettings.getAllowedFiles().size() < 1) {
				return 0;
			}
			for(int i=0;i<MainActivity.playerSettings.getAllowedFiles().size();i++){
				if(((AllowedFiles) MainActivity.playerSettings.getAllowedFiles().get(i)).isSelected())
					count++;
			}
			return count;
		}catch(Exception ae){
			Logger2.logError(ae);
			return 0;
		}finally {
			Logger2.logExiting();
		}
	}

	/**
	 * Lists the entries of path and drops every name containing secure, shell, asec, obb, mapper
	 * or tmpfs anywhere in it, so "obbdata" goes too. Each remaining name is prefixed with the
	 * path. Example: "/mnt" holding sdcard, asec and usb gives ["/mnt/sdcard", "/mnt/usb"].
	 */
	public String[] listStorageFolders(String path)
	{
        Logger2.logEntering();
		String[] 	storagePathList = null;
		List<String> folders = new ArrayList<>();
		try {
			File file = new File(path);
			String[] 	storagePathListOld = file.list();
			for (int i=0;i<storagePathListOld.length;i++) {
				Logger2.writeLog("Folder Name before Filtering :" + storagePathListOld[i]);
			}
			for (int i=0;i<storagePathListOld.length;i++)
	    	{
				if(!(storagePathListOld[i].contains("secure") || storagePathListOld[i].contains("shell") || storagePathListOld[i].contains("asec") || storagePathListOld[i].contains("obb") || storagePathListOld[i].contains("mapper") || storagePathListOld[i].contains("tmpfs")))
				{
					String folder = file.getPath()+"/"+storagePathListOld[i];
					folders.add(folder);
				}				
			}
			storagePathList = new String[folders.size()];
				for (int i=0;i<folders.size();i++)
		    	{
		    		storagePathList[i]=folders.get(i);
		    	}
		
		// When the filter leaves nothing, the platform's external storage directory is returned
		// instead, so a call that completes never yields an empty array.
		if(storagePathList.length==0)
			storagePathList = new String[] {Environment.getExternalStorageDirectory().getPath()};
		}finally {
			if(storagePathList.length==0)
				storagePathList = new String[] {Environment.getExternalStorageDirectory().getPath()};
            Logger2.logExiting();
        }
		return storagePathList;
	}

	/**
	 * Chooses an icon in priority order: stream URLs first, then files by extension, then
	 * directories by whether they have entries, otherwise the unknown icon. Any exception also
	 * yields the unknown icon.
	 */
	public Drawable getFileIcon(String path, Context context)
	{
		Logger2.logEntering();
		try {
			// http, https and rtsp prefixes, plus StreamUtils.isStreamUrl, count as streams. "rtp"
			// is a prefix test, so it matches "rtsp" as well.
			if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("rtp") || path.startsWith("rtsp")
					|| StreamUtils.isStreamUrl(path)) {
				return context.getResources().getDrawable(R.drawable.url_stream);
			}
			File file = new File(path);
			// Paths containing "#$" are handled as files even when nothing exists at that path.
			if (file.exists() || path.contains("#$")) {
				if (file.isFile() || path.contains("#$")) {
					String fileName = file.toString();
					// The extension is the text after the last dot, compared ignoring case. With
					// no dot, lastIndexOf gives -1 and the whole path is compared, which gives the
					// unknown-extension icon. Example: "/x/Clip.MP4" gives "MP4" and the video
					// icon.
					String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
					if (extension.equalsIgnoreCase("pdf")) {
						return context.getResources().getDrawable(R.drawable.pdf);
					}
					if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wma") || extension.equalsIgnoreCase("m4a")
							|| extension.equalsIgnoreCase("m4p")) {
						return context.getResources().getDrawable(R.drawable.audio);
					}
					if (extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
							|| extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("tiff")) {
						return context.getResources().getDrawable(R.drawable.img);
					}
					if (extension.equalsIgnoreCase("m4v") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("3gp")
							|| extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi")) {
						return context.getResources().getDrawable(R.drawable.video);
					}
					if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
						return context.getResources().getDrawable(R.drawable.doc);
					}
					if (extension.equalsIgnoreCase("html")) {
						return context.getResources().getDrawable(R.drawable.html);
					}
					if (extension.equalsIgnoreCase("apk")) {
						return context.getResources().getDrawable(R.drawable.apk);
					}
					if (extension.equalsIgnoreCase("txt")) {
						return context.getResources().getDrawable(R.drawable.txt);
					}
					return context.getResources().getDrawable(R.drawable.unknownextension);
				}
				if (file.isDirectory()) {
					// canRead is tested before list(). A readable directory with at least one
					// entry gets the full-folder icon, and any other directory gets the
					// empty-folder icon.
					if (file.canRead() && file.list().length > 0) {
						return context.getResources().getDrawable(R.drawable.folder_full);
					}
					return context.getResources().getDrawable(R.drawable.folder_empty);
				}
			}
			return context.getResources().getDrawable(R.drawable.unknown);
		} catch (Exception e) {
			Logger2.logError(e);
			return context.getResources().getDrawable(R.drawable.unknown);
		} finally {
			Logger2.logExiting();
		}
	}

	@Override
	public boolean isReadOnly()
	{
		// Settings count as read-only exactly while LicenseManager.isKeyValidNow() is true, the
		// same test getPassword uses.
		return LicenseManager.isKeyValidNow();
	}
	
	@Override 
	public boolean isSynced()
	{
		return this.isSurevideoExited();
	}
	
	@Override
	public void startSync()
	{
		// Resets playback content in order: overlay images and all playlists are deleted, then the
		// default playlist is recreated so it survives the wipe. AppSettings' stored data is then
		// cleared and MainActivity.refreshRequired is raised.
		SureVideoDatabase db=SureVideoDatabase.getInstance();
		OverlayImageDetails.deleteAll(db);
		PlayListDetails.deleteAllPlaylists(db);
		PlayListDetails.createDefaultPlaylist();
		AppSettings.getDefaultInstance().clearStoredData();
		MainActivity.refreshRequired=true;
	}
	
	@Override
	public void stopSync()
	{
		// Resets LicenseManager's key state and nothing else.
		LicenseManager.resetKeyState();
	}

	@Override
	public void sendStatusReport()
	{
		PlaybackHelper.startPlaybackService(ExceptionHandlerApplication.getAppContext());
	}

	public String getAppVersion() {
		String versionName = null;
		try {
			// Returns null when appContext is null or the fixed package name queried here is not
			// found. The package is named directly rather than taken from the context.
			if (this.appContext != null) {
				versionName = this.appContext.getPackageManager().getPackageInfo("com.zallaren.surevideo",
						PackageManager.GET_META_DATA).versionName;
			}
		} catch (PackageManager.NameNotFoundException ignore) {
		}
		return versionName;
	}

	@Override
	public int getUserCount()
	{
		// Reports the number of playlists, loading all of them to count them.
		return PlayListDetails.loadAllPlaylists().size();
	}
	
	@Override
	public int getLogBufferLength()
	{
		return 8192;
	}

	@Override
	public int getScreensaverTimeout()
	{
		return 0;
	}

	@Override
	public int getMaxLogSizeKb()
	{
		// The log size has a floor of 1024 and a default of 8192. Example: 500 gives 1024 and 4096
		// stays 4096.
		int size=getInt("DisasterLogSize", 8192);
		if(size<1024)
		{
			size=1024;
		}
		return size;
	}

	@Override
	public double getDistanceThreshold() {
		return 0.0;
	}

	@Override
	public void lockDevice() {
		// Enables the home-screen component through PlaybackHelper.
		PlaybackHelper.enableHomeScreenComponent(this.appContext,true);
	}

	@Override
	public void unlockDevice() {


	}

	@Override
	public void registerListener(Context context, AppHelper.CheckedListener listener) {
		// Hands the given context and listener to PlaybackHelper.showKioskDisableDialog.
		PlaybackHelper.showKioskDisableDialog(context, listener);
	}

	@Override
	public boolean isDeviceOwner(Context context) {
		// Answers whether this app is the default home app, as PlaybackHelper determines it.
		return PlaybackHelper.isSureVideoDefaultHome(context);
	}

	@Override
	public  void setFailedImportVersion(String version,boolean flag) {

		// Stores the version for getFailedImportVersion, which returns "" when nothing is stored.
		this.putString("FailedImportVersion", version);
	}

	@Override
	public void setKioskMode(boolean kioskMode) {

		try {
			// Opens the auto-import progress screen while AutoImportThread reports an import in
			// progress, and otherwise asks that screen to finish. Any exception is logged and
			// swallowed.
			if(AutoImportThread.isImportInProgress()){
				// FLAG_ACTIVITY_NEW_TASK is needed because appContext need not be an Activity.
				// NO_HISTORY keeps the progress screen out of the back stack.
				appContext.startActivity(new Intent(appContext, AutoImportInProgress.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND));
			}else {
				AutoImportInProgress.finishInProgress();
			}
		}

		catch (Exception e) {
			Logger2.logError(e);
		}
		
	}

	@Override
	public final boolean isKioskMode() {
		// Reads the same IsKioskOn key that setKioskOn writes, and many effective getters in this
		// class return false because of it.
		return this.getBoolean("IsKioskOn", false);
	}

	@Override
	public boolean isSameSettings(AppPreferences settings) {
		// All five conditions must hold, and && stops at the first false: SDK 29 or later, a
		// non-null package on the argument's class, an application package name starting with the
		// fixed prefix, kiosk mode on and the home-screen component enabled.
		return Build.VERSION.SDK_INT >= 29 && settings.getClass().getPackage() != null
				&& ExceptionHandlerApplication.getAppContext().getPackageName().startsWith("com.zallaren.surevideo") && isKioskMode()
				&& AppHelper.isComponentEnabled(this.appContext, SureVideoHomeScreen.class);
	}

	@Override
	public String getDeviceName() {
		return "15/01/2026";
	}
	
	@Override
	public String getFailedImportVersion() {
		return this.getString("FailedImportVersion", "");
	}
	
	@Override
	public String getSecurityPin() {
		return null;
	}

	@Override
	public boolean isWifiEnabled() {
		return true;
	}

	@Override
	public String getServerKey() {
		return null;
	}

	@Override
	public void setWifiEnabled(boolean wifiEnabled) {
	}

	public boolean isOverlayPermissionRequired() {
		return false;
	}

	@Override
	public KeyVerifier.KeyResult getLicenseInfo() {
		// Returns LicenseManager's static current key as it is, reflecting whatever the last
		// licence check stored there.
		return LicenseManager.currentKey;
	}

	@Override
	public void setScreensaverTimeout(int timeout) {
		
	}

	@Override
	public boolean isTokenValid(String deviceSerial, String deviceToken) {
		// Delegates to LicenseManager.checkKeysWithRenew, passing true as its third argument.
		return LicenseManager.checkKeysWithRenew(deviceSerial, deviceToken , true);
	}

	@Override
	public boolean isPathValid(String checkDate) {
		return LicenseManager.checkDate(checkDate);
	}

	public boolean isAccessibilityRequired() {
		return false;
	}

	public boolean isCameraRequired() {
		return false;
	}

	public boolean isPhoneStateRequired() {
		return false;
	}

	public boolean isLocationRequired() {
		return false;
	}

	public boolean isNotificationAccessRequired() {
		return false;
	}

	@Override
	public boolean isCredentialValid(String deviceSerial, String deviceToken) {
		return false;
	}

	@Override
	public boolean isSecured() {
		return false;
	}

	public final void setEnableHideFileExtension(boolean isHideFileExtension){
		this.putBoolean("EnableHideFileExtension",isHideFileExtension);
	}

	public final boolean isEnableHideFileExtension(){
		return this.getBoolean("EnableHideFileExtension",false);
	}

	public final String getRecepientEmailAddress() {
		return this.getString("RecepientEmailAddress", "");
	}


	public final void setRecepientEmailAddress(String recepientEmailAddress) {
		this.putString("RecepientEmailAddress", recepientEmailAddress);
	}
	
	public final String getRecepientEmailSub() {
		return this.getString("recepientEmailSub", "SureVideo Analytics");
	}

	public final void setRecepientEmailSub(String recepientEmailSub) {
		this.putString("recepientEmailSub", recepientEmailSub);
	}

	@Override
	public boolean isPasswordProtected(){
		// Reads the static MainActivity.activated flag rather than a stored setting.
		return MainActivity.activated;
	}

	public final void setPortNumber(int portNumber)
	{
		this.putInt("PortNumber", portNumber);
	}

	public final int getPortNumber()
	{
		// The port defaults to 1234 when none is stored.
		return this.getInt("PortNumber",1234);
	}

	public final int getImageTimeout()
	{
		return this.getInt("ImageTimeout",5);
	}

	public final void setImageTimeout(int imageTimeout)
	{
		this.putInt("ImageTimeout",imageTimeout);
	}

	/**
	 * The licence key is kept apart from the activation code: the activation server answers an
	 * activation code with the licence key.
	 */
	@Override
	public String getLicenseKey() {
		return this.getString("LicenseKey", "");
	}

	public final void setLicenseKey(String licenseKey) {
		this.putString("LicenseKey", licenseKey);
	}

	public final void resetLicenseKey(String licenseKey) {
		// Writes the same LicenseKey key as setLicenseKey, so the two methods have the same
		// effect.
		this.putString("LicenseKey", licenseKey);
	}

	public final String getRenewKey() {
		return this.getString("RenewKey", "");
	}

	public final void setRenewKey(String renewKey) {
		this.putString("RenewKey", renewKey);
	}

	@Override
	public void setScreensaverEnabled(boolean isChecked) {
		setEnableScreenSaver(isChecked);
	}

	@Override
	public boolean isSettingsLoaded() {
		return this.getBoolean("SettingsLoaded", false);
	}

	@Override
	public void setSettingsLoaded(boolean loaded) {
		this.putBoolean("SettingsLoaded", loaded);
	}

	@Override
	public boolean isAppInstalled() {
		// Installed status is the SettingsLoaded flag, so it stays false until
		// setSettingsLoaded(true) is called.
		return isSettingsLoaded();
	}

	@Override
	public boolean isPasswordSet() {
		// Reads the raw Password key with an empty default, so it is false on a fresh store even
		// though getPassword returns a default hash.
		return !AppHelper.isBlankString(this.getString("Password", ""));
	}

	@Override
	public boolean isAdminMode() {
		return DeviceAdmin.isAdminActive();
	}

	/**
	 * Whether another app's service manages the licence (the licence screen then drops key entry and
	 * deactivation). None does here; the player's own service always runs, so it cannot be the one meant.
	 */
	@Override
	public boolean isServiceRunning() {
		return false;
	}

	@Override
	public boolean isNetworkAvailable() {
		// Performs a live network check through PlaybackHelper, and nothing is stored.
		return PlaybackHelper.isNetworkConnected(this.appContext);
	}

	public final void setLicenseError(String licenseError) {
		this.putString("LicenseError", licenseError);
	}

	public final String getLicenseError() {
		return this.getString("LicenseError", "");
	}

	/**
	 * Only a stored activation code can be exported.
	 */
	public final boolean shouldExportActivationCode() {
		return !AppHelper.isBlankString(getActivationCode());
	}

	public final void setWifiConfigState(String wifiConfigState) {
		this.putString("WifiConfigState", wifiConfigState);
	}

	public final String getWifiConfigStatus() {
		return this.getString("WifiConfigState", "");
	}

	public final void setImportedSettingsApplied(boolean applied) {
		this.putBoolean("ImportedSettingsApplied", applied);
	}

	public final void setShowLicenseAgreement(boolean showLicenseAgreement) {
		this.putBoolean("ShowLicenseAgreement", showLicenseAgreement);
	}

	/**
	 * The screen saver's timeout (IdleTimeout): the screen-off timeout in seconds that the player
	 * applies while the screen saver is on.
	 */
	public final int getScreenTimeoutSeconds() {
		return getIdleTimeout();
	}

	public final void setScreenTimeoutSeconds(int seconds) {
		// Writes the IdleTimeout key, the same value that setIdleTimeout and getIdleTimeout use.
		setIdleTimeout(seconds);
	}

	public final boolean isCustomScreenTimeout() {
		// Follows the effective screen-saver flag, so kiosk mode or album view turn it off as
		// well.
		return isEnableScreenSaver();
	}

	public final boolean isExtendedScreenTimeout() {
		return this.getBoolean("ExtendedScreenTimeout", false);
	}

	/** The RSS feed's refresh interval in minutes, as RSS settings store it and the player reads it. */
	public final long getIdleBackoffMinutes() {
		return getRssRefreshTimeout();
	}

	public final void setIdleBackoffMinutes(long minutes) {
		setRssRefreshTimeout(minutes);
	}

	/**
	 * Normal and alternate mode are one stored flag seen from both sides.
	 */
	public final boolean isAlternateMode() {
		return this.getBoolean("AlternateMode", false);
	}

	public final void setAlternateMode(boolean alternateMode) {
		this.putBoolean("AlternateMode", alternateMode);
	}

	public final boolean isNormalMode() {
		return !isAlternateMode();
	}

	public final void setNormalMode(boolean normalMode) {
		setAlternateMode(!normalMode);
	}

	public final boolean isPermissionCheckPending() {
		return this.getBoolean("PermissionCheckPending", false);
	}

	public final void setPermissionCheckPending(boolean pending) {
		this.putBoolean("PermissionCheckPending", pending);
	}

	public final boolean isWifiOnlyDownload() {
		return this.getBoolean("WifiOnlyDownload", false);
	}

	public final String getButtonId()
	{

		return this.getString("ButtonID", "");
	}
	public final void setButtonId( String buttonId)
	{
		this.putString("ButtonID",buttonId);

	}

	/**
	 * Builds a title-less dialog with a white background from message_ok_dialog, and its OK button
	 * dismisses it. The caller must show it. A null context or message, or any exception while
	 * building, returns null, and the finally logs the exit on every path.
	 */
	public  Dialog createMessageDialog(final Context context,String strMessage)
	{
		try
		{
			if(context == null || strMessage== null)
			{
				return null;
			}

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.parseColor("#ffffff")));
			// Not cancelable, so the back key does not close the dialog.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.message_ok_dialog);

			TextView message = (TextView) dialog.findViewById(R.id.msg);
			Button btnOk = (Button) dialog.findViewById(R.id.ok);

			message.setText(strMessage);
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0)
				{
					if(dialog!=null)
					{
						dialog.dismiss();
					}

				}
			});

			return dialog;
		}catch(Exception e)
		{
			Logger2.logError(e);
		}finally
		{
			Logger2.logExiting();
		}

		return null;
	}

}
