/*
 * Holds the app's general configuration as a plain object that XStream converts to and from XML,
 * with each persisted field written under the element name given by its alias. Defaults are set in
 * two passes: the field initializers run first, then the constructor body reassigns most fields,
 * replacing the initializer value for enableLog and screenTimeout. Some defaults are read from the
 * SureVideoSettings singleton or the external storage directory, so both must be reachable
 * whenever an instance is built. Each accessor reads or writes one field with no checks, and a few
 * accessor names differ from the field and alias they touch.
 */
package com.zallaren.surevideo.importexport;

import android.os.Environment;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import app.media.SureVideoSettings;
import app.settings.AppHelper;

/**
 * The class alias makes the root element GeneralSettings instead of the fully qualified class
 * name, so moving the class to another package does not change the XML.
 */
@XStreamAlias("GeneralSettings")
public class GeneralSettings {
	
	/**
	 * Written as a ServerSettings child element. It has no initializer and the constructor never
	 * assigns it, so it stays null until setServerSetup is called.
	 */
	@XStreamAlias("ServerSettings")
	ServerSetup serverSetup;
	/**
	 * Omitted from XML, so it is never written out or read back and only holds what setFolder put
	 * on this instance.
	 */
	@XStreamOmitField
	String folder="" ;
	
	@XStreamAlias("ShowControls")
	boolean showControls=false;
	
	@XStreamAlias("ControlType")
	int controlType=0;
	
	@XStreamAlias("DisableVolumeButton")
	boolean disableVolumeButton=false;
	
	@XStreamAlias("RunAtStartup")
	boolean runAtStartup=false;
	
	/**
	 * Stores what AppHelper.sha512Hex returns for "0000", not the text itself; the constructor
	 * computes the same value again.
	 */
	@XStreamAlias("Password")
	String password= AppHelper.sha512Hex("0000");

	/**
	 * The constructor body never assigns this field, so this initializer is its only default.
	 */
	@XStreamAlias("WifiPassword")
	String wifiPassword= AppHelper.sha512Hex("0000");

	
	/**
	 * The alias is the exact element name, and XML names are case-sensitive, so changing the
	 * spelling or case changes which element maps to numTaps.
	 */
	@XStreamAlias("NumberofTaps")
	int numTaps=5;
	
	/**
	 * Read from the external storage directory while the object is being built; the constructor
	 * does not reset it afterwards.
	 */
	@XStreamAlias("LogFilePath")
	String logFilePath=Environment.getExternalStorageDirectory().getPath();
	
	@XStreamAlias("DisableBottomBar")
	boolean disableBottomBar=false;

	@XStreamAlias("ScaleVideo")
	int scaleVideo=0;
	
	@XStreamAlias("EnableLog")
	boolean enableLog=true;
	
	@XStreamAlias("SelectMediaType")
	int mediaType=0;
	
	@XStreamAlias("ActivationCode")
	String activationCode="";
	
	@XStreamAlias("AllowSubFolders")
	boolean allowSubFolders=false;

	// SortPlaylistAlphabetically on or off
	@XStreamAlias("SortPlaylistAlphabetically")
	boolean sortPlaylistAlphabetically = false;

	// To store the mode in which the User has enabled the sort playlist
	@XStreamAlias("SortPlaylist")
	int sortPlaylist = 0;
	
	@XStreamAlias("EnableKiosk")
	boolean enableKiosk=false;
	
	@XStreamAlias("EnableWatchDog")
	boolean enableWatchDog=false;
	
	@XStreamAlias("SuppressWindow")
	boolean suppressWindow=false;
	
	@XStreamAlias("SuppressPowerButton")
	boolean suppressPowerButton=false;
	
	@XStreamAlias("DisableStatusBar")
	boolean disableStatusBar=false;
	
	@XStreamAlias("HideBottomBar")
	boolean hideBottomBar=false;
	
	@XStreamAlias("EnableScreenSaver")
	boolean enableScreenSaver=false;

	@XStreamAlias("EnableScreenSaverOnAndroidTV")
	boolean enableScreenSaverOnAndroidTV = false;

	/**
	 * No initializer, so Java's default of 0 applies until the constructor sets 0 explicitly.
	 */
	@XStreamAlias("ScreensaverMode")
	int screensaverMode;

	@XStreamAlias("EnableScreenSavePlayOnlyOnce")
	boolean enableScreenSavePlayOnlyOnce = false;
	
	@XStreamAlias("GoToHomeOnScreensaverDismiss")
	boolean goToHomeOnScreensaverDismiss = false;

	@XStreamAlias("RunScreensaverOnlyOnAcPower")
	boolean runScreensaverOnlyOnAcPower = false;
	
	@XStreamAlias("EnableScheduleScreenSaver")
	boolean enableScheduleScreenSaver=false;
	
	/**
	 * Stored as a plain int with no range check here; the constructor repeats 800 and 2200 as the
	 * start and end defaults.
	 */
	@XStreamAlias("ScreenSaverStartTime")
	int screenSaverStartTime=800;
	
	@XStreamAlias("ScreenSaverEndTime")
	int screenSaverEndTime=2200;	
	
	/**
	 * All seven day flags default to true, and the constructor sets them to true again.
	 */
	@XStreamAlias("EnableScreenSaverSunday")
	boolean enableScreenSaverSunday = true;
			
	@XStreamAlias("EnableScreenSaverMonday")
	boolean enableScreenSaverMonday = true;	

	@XStreamAlias("EnableScreenSaverTuesday")
	boolean enableScreenSaverTuesday = true;	

	@XStreamAlias("EnableScreenSaverWednesday")
	boolean enableScreenSaverWednesday = true;
	
	@XStreamAlias("EnableScreenSaverThursday")
	boolean enableScreenSaverThursday = true;
	
	@XStreamAlias("EnableScreenSaverFriday")
	boolean enableScreenSaverFriday = true;	

	@XStreamAlias("EnableScreenSaverSaturday")
	boolean enableScreenSaverSaturday = true;		
	
	/**
	 * The initializer gives 10, but the constructor body runs later and sets 10000, so every
	 * instance from this constructor holds 10000; change both places if the default moves.
	 */
	@XStreamAlias("ScreenSaverTimeout")
	int screenTimeout = 10;
	
	@XStreamAlias("MuteScreenSaver")
	boolean muteScreenSaver = false;

	/**
	 * The field is read and written through setLogoPath and getLogoPath; no accessor carries its
	 * own name.
	 */
	@XStreamAlias("WaterMarkPath")
	String waterMarkPath = "";
	
	@XStreamAlias("WaterMarkPosition")
	int waterMarkPosition = 0;
	
	@XStreamAlias("ImageTransitionDelay")
	int imageTransitionDelay = 0;

	@XStreamAlias("ScaleImage")
	int scaleImage = 0;
	
	@XStreamAlias("EnableContextMenu")
	boolean enableContextMenu = false;
	
	/**
	 * Field name and element name differ: the XML uses EnableMediaControlOverlay while the
	 * accessors are setEnableOverlay and getEnableOverlay.
	 */
	@XStreamAlias("EnableMediaControlOverlay")
	boolean enableOverlay = false;

	/**
	 * This alias and the next two begin with a lowercase letter, unlike most elements here, and
	 * must stay that way to match the same element names.
	 */
	@XStreamAlias("enableNavigationInactivityTimeout")
	boolean enableNavigationInactivityTimeout = false;

	@XStreamAlias("navigationTimeout")
	int navigationTimeout=10;

	@XStreamAlias("removePlayButtonAfterNavigation")
	boolean removePlayButtonAfterNavigation = false;


	@XStreamAlias("EnablePreventSuspend")
	boolean enablePreventSuspend = false;
	
	@XStreamAlias("ShowToastMessages")
	boolean showToastMessages = true;

	// Configuration for enable swipe
	@XStreamAlias("EnableSwipe")
	boolean enableSwipe = false;

	// Configuration for enable swipe
	@XStreamAlias("EnableSwipeForVolume")
	boolean enableSwipeForVolume = false;

	// Configuration for enable swipe
	@XStreamAlias("EnableSwipeForBrightness")
	boolean enableSwipeForBrightness = false;

	// Configuration for VR mode
	@XStreamAlias("EnableVRMode")
	boolean enableVRMode = false;
	
	/**
	 * Read from the SureVideoSettings singleton here and read again in the constructor, so the
	 * constructor's value is the one kept.
	 */
	@XStreamAlias("CustomHomePagePath")
	String customHomePagePath = SureVideoSettings.getInstance().getCustomHomePagePath();	
	
	@XStreamAlias("RotationSetting")
	int rotationSetting = 2;	
	
	//Cache Settings
	@XStreamAlias("EnableVideoCaching")
	boolean enableVideoCaching=false;
	
	/**
	 * The element name DisableCacheUpdateOnMobileNetwork differs from the field name, and only the
	 * field name appears in the accessors.
	 */
	@XStreamAlias("DisableCacheUpdateOnMobileNetwork")
	boolean disableCashedVerification = false;	
	
	/**
	 * Written as CacheUpdateInterval; it is a long defaulting to 1, and no unit or range is
	 * enforced here.
	 */
	@XStreamAlias("CacheUpdateInterval")
	long verificationFrequency = 1;
	
	/**
	 * The cast binds to 256 before the multiplications, so 256×1024×1024 = 268,435,456 is computed
	 * in long arithmetic.
	 */
	@XStreamAlias("MaxCacheSize")
	long maxSizeCache = (long) 256*1024*1024;
	
	@XStreamAlias("HideBufferingIcon")
	boolean hideBufferingIcon=false;
	
	@XStreamAlias("UseAdvanceHideBottomBar")
	boolean UseAdvanceHideBottomBar=false;
	
	@XStreamAlias("VideoInitializationDelay")
	int videoInitializationDelay = 500;
	
	/**
	 * Default comes from SureVideoSettings.getDefaultStoragePath(), read here and again in the
	 * constructor.
	 */
	@XStreamAlias("FileStorageEnumerationPath")
	String fileStorageEnumerationPath = SureVideoSettings.getInstance().getDefaultStoragePath();
	
	@XStreamAlias("EnableLoopingSingleVideo")
	boolean enableLoopingSingleVideo = false;	

	@XStreamAlias("EnableAnalytics")
	boolean enableAnalytics = false;

	/**
	 * The constructor does not assign this field, so the initializer's false is its only default.
	 */
	@XStreamAlias("EnableGoogleDocs")
	boolean enableGoogleDocs = false;

	/**
	 * Lowercase alias, and the constructor leaves this field at its initializer value of false.
	 */
	@XStreamAlias("enableAutoReportCrashLogs")
	boolean enableAutoReportCrashLogs = false;

	/**
	 * Runs after every field initializer, so each assignment here overrides the value above.
	 * Fields it skips, namely wifiPassword, logFilePath, disableStatusBar, muteScreenSaver,
	 * enableGoogleDocs, enableAutoReportCrashLogs and serverSetup, keep their initializer values.
	 */
	public GeneralSettings()
	{
		folder = "";
		showControls=false;
		controlType=0;
		disableVolumeButton=false;
		runAtStartup=false;
		password= AppHelper.sha512Hex("0000");
		numTaps=5;
		disableBottomBar=false;
		scaleVideo = 0;
		// Copies the current logging flag from SureVideoSettings rather than using a fixed
		// default.
		enableLog=SureVideoSettings.getInstance().isLogEnabled();
		mediaType = 0;
		allowSubFolders = false;
		enablePreventSuspend = false;
		activationCode = "";
		enableKiosk=false;
		enableWatchDog=false;
		suppressWindow=false;
		suppressPowerButton=false;
		hideBottomBar=false;
		enableScreenSaver = false;
		screensaverMode = 0;
		enableScreenSavePlayOnlyOnce = false;
		goToHomeOnScreensaverDismiss = false;
		enableScreenSaverOnAndroidTV = false;
		runScreensaverOnlyOnAcPower = false;
		// Replaces the initializer's 10 with 10000.
		screenTimeout = 10000;
		enableScheduleScreenSaver = false;
		screenSaverStartTime=800;
		screenSaverEndTime=2200;
		enableScreenSaverSunday = true;
		enableScreenSaverMonday = true;	
		enableScreenSaverTuesday = true;	
		enableScreenSaverWednesday = true;
		enableScreenSaverThursday = true;
		enableScreenSaverFriday = true;	
		enableScreenSaverSaturday = true;
		
		waterMarkPath = "";
		waterMarkPosition = 0;
		imageTransitionDelay = 0;
		scaleImage = 0;
		enableContextMenu = false;
		enableOverlay = false;
		enableNavigationInactivityTimeout = false;
		navigationTimeout = 10;
		removePlayButtonAfterNavigation = false;
		rotationSetting = 2;
		showToastMessages = true;
		sortPlaylistAlphabetically = false;
		sortPlaylist = 0;
		
		enableVideoCaching = false;
		disableCashedVerification = false;
		verificationFrequency = 1;
		// Same long product as the initializer: 268,435,456.
		maxSizeCache = (long) 256*1024*1024;
		
		UseAdvanceHideBottomBar = false;;
		hideBufferingIcon=false;
		videoInitializationDelay = 500;
		// Queries the singleton again, so a storage path that changed after the initializer ran is
		// picked up here.
		fileStorageEnumerationPath = SureVideoSettings.getInstance().getDefaultStoragePath();
		enableLoopingSingleVideo = false;
		enableAnalytics = false;
		
		enableSwipe = false;
		enableSwipeForBrightness = false;
		enableSwipeForVolume = false;
		enableVRMode = false;
		
		// Queries the singleton again and overrides the value the initializer read.
		customHomePagePath = SureVideoSettings.getInstance().getCustomHomePagePath();	
		

	}
	
	/**
	 * Returns null unless setServerSetup has been called on this instance.
	 */
	public ServerSetup getServerSetup() {
		return serverSetup;
	}

	public void setServerSetup(ServerSetup serverSetup) {
		this.serverSetup = serverSetup;
	}

	
	/**
	 * Sets the in-memory folder only; the value is never part of the exported XML.
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public String getFolder() {
		return folder;
	}
	
	public void setNumTaps(int numTaps) {
		this.numTaps = numTaps;
	}
	
	public int getNumTaps() {
		return numTaps;
	}
	
	public void setShowControls(boolean showControls) {
		this.showControls = showControls;
	}
	
	public boolean getShowControls() {
		return showControls;
	}
	
	public void setEnableContextMenu(boolean enableContextMenu) {
		this.enableContextMenu = enableContextMenu;
	}
	
	public boolean getEnableContextMenu() {
		return enableContextMenu;
	}
	
	public void setScaleImage(int scaleImage) {
		this.scaleImage = scaleImage;
	}
	
	public int getScaleImage() {
		return scaleImage;
	}
	public void setEnableLog(boolean enableLog) {
		this.enableLog = enableLog;
	}
	
	public boolean getEnableLog() {
		return enableLog;
	}
	
	public void setControlType(int controlType) {
		this.controlType = controlType;
	}
	
	public int getControlType() {
		return controlType;
	}
	
	public void setDisableVolumeButton(boolean disableVolumeButton) {
		this.disableVolumeButton = disableVolumeButton;
	}
	
	public boolean getDisableVolumeButton() {
		return disableVolumeButton;
	}
	
    public void setRunAtStartup(boolean runAtStartup) {
    	this.runAtStartup = runAtStartup;
    }
    
    
    public boolean getRunAtStartup(){
    	return runAtStartup;
    }
    	
    /**
     * Stores the argument as given and does not run it through sha512Hex, unlike the default
     * value.
     */
    public void setPassword(String password) {
    	this.password = password;
    }
    
    
    public String getPassword(){
    	return password;
    	
    }

    /**
     * Stores the argument as given and does not run it through sha512Hex, unlike the default
     * value.
     */
    public void setWifiPassword(String wifiPassword) {
    	this.wifiPassword = wifiPassword;
    }
    
    
    /**
     * Returns the wifiPassword field; note the lowercase w in the method name.
     */
    public String getwifiPassword(){
    	return wifiPassword;
    	
    }
    
    /**
     * Writes waterMarkPath, which is serialized under the WaterMarkPath element.
     */
    public void setLogoPath(String waterMarkPath){
    	this.waterMarkPath  = waterMarkPath;
    }
    
    /**
     * Returns waterMarkPath, which is empty by default.
     */
    public String getLogoPath(){
    	return waterMarkPath;
    }
    
    /**
     * Writes waterMarkPosition, which defaults to 0.
     */
    public void setLogoPosition(int waterMarkPosition){
    	this.waterMarkPosition = waterMarkPosition;
    }
    
    public int getLogoPosition(){
    	return waterMarkPosition;
    }
    
    public void setimageTransitionDelay(int imageTransitionDelay){
    	this.imageTransitionDelay = imageTransitionDelay;
    }
    
    public int getimageTransitionDelay(){
    	return imageTransitionDelay;
    }
	public void setDisableBottomBar(boolean disableBottomBar) {
		this.disableBottomBar = disableBottomBar;
	}
	
	public boolean getDisableBottomBar() {
		return disableBottomBar;
	}
	
	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}
	
	public String getLogFilePath() {
		return logFilePath;
	}
	
	public void setScaleVideo(int scaleVideo) {
		this.scaleVideo = scaleVideo;
	}
	
	public int getScaleVideo() {
		return scaleVideo;
	}
	
	public void setEnableOverlay(boolean enableOverlay) {
		this.enableOverlay = enableOverlay;
	}
	
	public boolean getEnableOverlay() {
		return enableOverlay;
	}
	
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}
	
	public int getMediaType() {
		return mediaType;
	}
	
	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}
	
	public String getActivationCode() {
		return activationCode;
	}
	
	/**
	 * The method name spelling differs from the field, but it writes allowSubFolders, which is
	 * serialized as AllowSubFolders.
	 */
	public void setAllowSubFoders(boolean allowSubFolders) {
		this.allowSubFolders = allowSubFolders;
	}
	
	public boolean getAllowSubFoders() {
		return allowSubFolders;
	}
	
	/**
	 * The method name spelling differs from the field, but it writes enableKiosk, which is
	 * serialized as EnableKiosk.
	 */
	public void setEnableKisok(boolean enableKiosk) {
		this.enableKiosk = enableKiosk;
	}
	
	public boolean getEnableKisok() {
		return enableKiosk;
	}
	
	public void setEnableWatchDog(boolean enableWatchDog) {
		this.enableWatchDog = enableWatchDog;
	}
	
	public boolean getEnableWatchDog() {
		return enableWatchDog;
	}
	
	public void setSuppressWindow(boolean suppressWindow) {
		this.suppressWindow = suppressWindow;
	}
	
	public boolean getSuppressWindow() {
		return suppressWindow;
	}
	
	public void setSuppressPowerButton(boolean suppressPowerButton) {
		this.suppressPowerButton = suppressPowerButton;
	}
	
	/**
	 * Lowercase s in the method name; it returns the suppressPowerButton field.
	 */
	public boolean getsuppressPowerButton() {
		return suppressPowerButton;
	}
	
	public void setScreensaverMode(int screensaverMode) {
		this.screensaverMode = screensaverMode;
	}
	
	public int getScreensaverMode() {
		return screensaverMode;
	}
	
	/**
	 * The constructor never resets disableStatusBar, so its false default comes from the
	 * initializer alone.
	 */
	public void setDisableStatusBar(boolean disableStatusBar) {
		this.disableStatusBar = disableStatusBar;
	}
	
	public boolean getDisableStatusBar() {
		return disableStatusBar;
	}
	public void setHideBottomBar(boolean hideBottomBar) {
		this.hideBottomBar = hideBottomBar;
	}
	
	public boolean getHideBottomBar() {
		return hideBottomBar;
	}
	
	public void setEnableScreenSaver(boolean enableScreenSaver) {
		this.enableScreenSaver = enableScreenSaver;
	}
	
	public boolean getEnableScreenSaver() {
		return enableScreenSaver;
	}
	
	public void setEnableScreenSaverOnAndroidTV(boolean enableScreenSaverOnAndroidTV) {
		this.enableScreenSaverOnAndroidTV = enableScreenSaverOnAndroidTV;
	}
	
	public boolean isEnableScreenSaverOnAndroidTV() {
		return enableScreenSaverOnAndroidTV;
	}
	
	public void setGoToHomeOnScreensaverDismiss(boolean goToHomeOnScreensaverDismiss) {
		this.goToHomeOnScreensaverDismiss = goToHomeOnScreensaverDismiss;
	}
	
	public boolean isGoToHomeOnScreensaverDismiss() {
		return goToHomeOnScreensaverDismiss;
	}

	public void setEnableScreenSavePlayOnlyOnce(boolean enableScreenSavePlayOnlyOnce) {
		this.enableScreenSavePlayOnlyOnce = enableScreenSavePlayOnlyOnce;
	}
	
	public boolean isEnableScreenSavePlayOnlyOnce() {
		return enableScreenSavePlayOnlyOnce;
	}
	
	public void setRunScreensaverOnlyOnAcPower(boolean runScreensaverOnlyOnAcPower) {
		this.runScreensaverOnlyOnAcPower = runScreensaverOnlyOnAcPower;
	}
	
	public boolean isRunScreensaverOnlyOnAcPower() {
		return runScreensaverOnlyOnAcPower;
	}
	
	public void setEnableScheduleScreenSaver(boolean enableScheduleScreenSaver) {
		this.enableScheduleScreenSaver = enableScheduleScreenSaver;
	}
	
	public boolean isEnableScheduleScreenSaver() {
		return enableScheduleScreenSaver;
	}
	
	public void setScreenSaverStartTime(int screenSaverStartTime) {
		this.screenSaverStartTime = screenSaverStartTime;
	}
	
	public int getScreenSaverStartTime() {
		return screenSaverStartTime;
	}
	
	public void setScreenSaverEndTime(int screenSaverEndTime) {
		this.screenSaverEndTime = screenSaverEndTime;
	}
	
	public int getScreenSaverEndTime() {
		return screenSaverEndTime;
	}	
	
	public void setEnableScreenSaverSunday(boolean enableScreenSaverSunday) {
		this.enableScreenSaverSunday = enableScreenSaverSunday;
	}
	
	public boolean isEnableScreenSaverSunday() {
		return enableScreenSaverSunday;
	}
	
	public void setEnableScreenSaverMonday(boolean enableScreenSaverMonday) {
		this.enableScreenSaverMonday = enableScreenSaverMonday;
	}
	
	public boolean isEnableScreenSaverMonday() {
		return enableScreenSaverMonday;
	}
	
	public void setEnableScreenSaverTuesday(boolean enableScreenSaverTuesday) {
		this.enableScreenSaverTuesday = enableScreenSaverTuesday;
	}
	
	public boolean isEnableScreenSaverTuesday() {
		return enableScreenSaverTuesday;
	}
	
	public void setEnableScreenSaverWednesday(boolean enableScreenSaverWednesday) {
		this.enableScreenSaverWednesday = enableScreenSaverWednesday;
	}
	
	public boolean isEnableScreenSaverWednesday() {
		return enableScreenSaverWednesday;
	}
	
	public void setEnableScreenSaverThursday(boolean enableScreenSaverThursday) {
		this.enableScreenSaverThursday = enableScreenSaverThursday;
	}
	
	public boolean isEnableScreenSaverThursday() {
		return enableScreenSaverThursday;
	}
	
	public void setEnableScreenSaverFriday(boolean enableScreenSaverFriday) {
		this.enableScreenSaverFriday = enableScreenSaverFriday;
	}
	
	public boolean isEnableScreenSaverFriday() {
		return enableScreenSaverFriday;
	}
	
	public void setEnableScreenSaverSaturday(boolean enableScreenSaverSaturday) {
		this.enableScreenSaverSaturday = enableScreenSaverSaturday;
	}
	
	public boolean isEnableScreenSaverSaturday() {
		return enableScreenSaverSaturday;
	}
	
	/**
	 * No conversion is applied here; the constructor default is 10000, not the initializer's 10.
	 */
	public void setScreenTimeout(int screenTimeout) {
		this.screenTimeout = screenTimeout;
	}
	
	public int getScreenTimeout() {
		return screenTimeout;
	}
	public void setMuteScreenSaver(boolean muteScreenSaver) {
		this.muteScreenSaver = muteScreenSaver;
	}
	
	/**
	 * Getter for the muteScreenSaver field, which the constructor does not reset.
	 */
	public boolean isScreenSaverMuted() {
		return muteScreenSaver;
	}

	public void setEnableNavigationInactivityTimeout(boolean enableNavigationInactivityTimeout) {
		this.enableNavigationInactivityTimeout = enableNavigationInactivityTimeout;
	}

	public boolean isEnableNavigationInactivityTimeout() {
		return enableNavigationInactivityTimeout;
	}

	public void setNavigationTimeout(int navigationTimeout) {
		this.navigationTimeout = navigationTimeout;
	}

	public int getNavigationTimeout() {
		return navigationTimeout;
	}

	public void setRemovePlayButtonAfterNavigation(boolean removePlayButtonAfterNavigation) {
		this.removePlayButtonAfterNavigation = removePlayButtonAfterNavigation;
	}


	public boolean isRemovePlayButtonAfterNavigation() {
		return removePlayButtonAfterNavigation;
	}

	

	public void setEnablePreventSuspend(boolean enablePreventSuspend) {
		this.enablePreventSuspend = enablePreventSuspend;
	}
	public boolean getEnablePreventSuspend() {
		return enablePreventSuspend;
	}

	
	public void setShowToastMessages(boolean showToastMessages) {
		this.showToastMessages = showToastMessages;
	}
	public boolean getShowToastMessages() {
		return showToastMessages;
	}

	public void setEnableSwipe(boolean enableSwipe) {
		this.enableSwipe = enableSwipe;
	}
	public boolean getEnableSwipe() {
		return enableSwipe;
	}

	public void setEnableSwipeForBrightness(boolean enableSwipeForBrightness) {
		this.enableSwipeForBrightness = enableSwipeForBrightness;
	}
	public boolean getEnableSwipeForBrightness() {
		return enableSwipeForBrightness;
	}

	public void setEnableSwipeForVolume(boolean enableSwipeForVolume) {
		this.enableSwipeForVolume = enableSwipeForVolume;
	}
	public boolean getEnableSwipeForVolume() {
		return enableSwipeForVolume;
	}

	public void setEnableVRMode(boolean enableVRMode) {
		this.enableVRMode = enableVRMode;
	}
	public boolean getEnableVRMode() {
		return enableVRMode;
	}

	public void setCustomHomePagePath(String customHomePagePath){
    	this.customHomePagePath  = customHomePagePath;
    }
    
    public String getCustomHomePagePath(){
    	return customHomePagePath;
    }

	public void setRotationSetting(int rotationSetting) {
		this.rotationSetting = rotationSetting;
	}
	
	public int getRotationSetting() {
		return rotationSetting;
	}
		
	public void setSortPlaylistAlphabetically(boolean sortPlaylistAlphabetically) {
		this.sortPlaylistAlphabetically = sortPlaylistAlphabetically;
	}

	public boolean isSortPlaylistAlphabetically() {
		return sortPlaylistAlphabetically;
	}

	public void setSortPlaylist(int sortPlaylist) {
		this.sortPlaylist = sortPlaylist;
	}

	public int getSortPlaylist() {
		return sortPlaylist;
	}

	public void setEnableVideoCaching(boolean enableVideoCaching) {
		this.enableVideoCaching = enableVideoCaching;
	}
	
	public boolean isEnableVideoCaching() {
		return enableVideoCaching;
	}
	
	/**
	 * Writes the field serialized as DisableCacheUpdateOnMobileNetwork.
	 */
	public void setDisableCashedVerification(boolean disableCashedVerification) {
		this.disableCashedVerification = disableCashedVerification;
	}
	
	public boolean isDisableCashedVerification() {
		return disableCashedVerification;
	}
	
	/**
	 * Writes the field serialized as CacheUpdateInterval, with no range check.
	 */
	public void setVerificationFrequency(long verificationFrequency) {
		this.verificationFrequency = verificationFrequency;
	}
	
	public long getVerificationFrequency() {
		return verificationFrequency;
	}

	/**
	 * Replaces the default of 268,435,456 with the argument, accepting any long including zero or
	 * negative values.
	 */
	public void setMaxSizeCache(long maxSizeCache) {
		this.maxSizeCache = maxSizeCache;
	}
	
	public long getMaxSizeCache() {
		return maxSizeCache;
	}

	public void setHideBufferingIcon(boolean hideBufferingIcon) {
		this.hideBufferingIcon = hideBufferingIcon;
	}
	
	public boolean isHideBufferingIcon() {
		return hideBufferingIcon;
	}
	
	public void setUseAdvanceHideBottomBar(boolean UseAdvanceHideBottomBar){
    	this.UseAdvanceHideBottomBar  = UseAdvanceHideBottomBar;
    }
	
	public boolean isUseAdvanceHideBottomBar(){
    	return UseAdvanceHideBottomBar;
    }
	
	public void setVideoInitializationDelay(int videoInitializationDelay){
    	this.videoInitializationDelay = videoInitializationDelay;
    }
	
	public int getVideoInitializationDelay() {
		return videoInitializationDelay;
	}
	
	public void setFileStorageEnumerationPath(String fileStorageEnumerationPath){
    	this.fileStorageEnumerationPath = fileStorageEnumerationPath;
    }
		
    public String getFileStorageEnumerationPath(){
    	return fileStorageEnumerationPath;
    }

    public void setEnableLoopingSingleVideo(boolean enableLoopingSingleVideo) {
		this.enableLoopingSingleVideo = enableLoopingSingleVideo;
	}
    
    public boolean isEnableLoopingSingleVideo() {
		return enableLoopingSingleVideo;
	}
    
    /**
     * The method name says Enabled, but it writes the enableAutoReportCrashLogs field.
     */
    public void setEnabledAutoReportCrashLogs(boolean enableAutoReportCrashLogs) {
		this.enableAutoReportCrashLogs = enableAutoReportCrashLogs;
	}
    
    public boolean isEnabledAutoReportCrashLogs() {
		return enableAutoReportCrashLogs;
	}

	/**
	 * Getter for a field that only its initializer sets to false.
	 */
	public boolean isEnableGoogleDocs() {
		return enableGoogleDocs;
	}

	public void setEnableGoogleDocs(boolean enableGoogleDocs) {
		this.enableGoogleDocs = enableGoogleDocs;
	}

	public void setEnableAnalytics(boolean enableAnalytics) {
		this.enableAnalytics = enableAnalytics;
	}
	
	public boolean isEnableAnalytics() {
		return enableAnalytics;
	}
	
}
