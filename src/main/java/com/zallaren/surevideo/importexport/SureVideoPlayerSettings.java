/*
 * Holds the SureVideo player settings as one object that XStream maps to and from XML, with the
 * root element named by the class alias. Nested settings objects and lists become child elements,
 * while the fields marked as attributes are written on the root element itself. Getters and
 * setters only read or replace fields, with one exception: getProductDetail fills the product
 * detail from the device info the first time it finds it empty. Each list starts empty, so its
 * getter returns a non-null list until a setter stores null.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import app.settings.Logger2;
import app.settings.AppHelper;

import java.util.ArrayList;

/**
 * The root XML element is named SureVideoPlayerSettings, and nested elements are named by the
 * field aliases below rather than by the Java field names.
 */
@XStreamAlias("SureVideoPlayerSettings")
public class SureVideoPlayerSettings {

    /**
     * The field shares its type's name, and its XML element is AnalyticSettings, not
     * AnalyticDataSettings, so imported files must use the alias.
     */
    @XStreamAlias("AnalyticSettings")
    private AnalyticDataSettings AnalyticDataSettings;
    @XStreamAlias("GeneralSettings")
    private GeneralSettings generalSettings;
    @XStreamAlias("AutoImportSettings")
    private AutoImportSettings autoImportSettings;
    /**
     * Each key list is written as one wrapper element, such as PauseKeyList, holding one child per
     * entry; an empty list still produces the wrapper.
     */
    @XStreamAlias("PauseKeyList")
    private ArrayList<PauseKeySettings> pauseKeycode = new ArrayList<>();
    @XStreamAlias("PlayKeyList")
    private ArrayList<PlayKeySettings> playKeycode = new ArrayList<>();
    /**
     * The Java field is files, but its accessors are getAllowedFiles and setAllowedFiles and its
     * element is AllowedFilesList.
     */
    @XStreamAlias("AllowedFilesList")
    private ArrayList<AllowedFiles> files = new ArrayList<>();
    @XStreamAlias("RestartKeyList")
    private ArrayList<RestartKeySettings> restartKeycode = new ArrayList<>();
    @XStreamAlias("SeekToKeyList")
    private ArrayList<SeekToKeySettings> seekToKeycode = new ArrayList<>();
    @XStreamAlias("SeekTimeSettings")
    private ArrayList<SeekTimeSettings> seekTime = new ArrayList<>();
    @XStreamAlias("OverlayControlSettings")
    private ArrayList<OverlayControlSettings> overlayControlSetting = new ArrayList<>();
    @XStreamAlias("PlayListSettings")
    private ArrayList<PlayListSettings> playListSettings = new ArrayList<>();
    @XStreamAlias("AlbumViewSettings")
    private AlbumViewSettings albumViewSettings;
    @XStreamAlias("ScheduledAppRestartSettings")
    private ScheduledAppRestartSettings scheduledAppRestartSettings;
    @XStreamAlias("ScheduledPreventSuspendSettings")
    private ScheduledPreventSuspendSettings scheduledPreventSuspendSettings;
    @XStreamAlias("RSSImpExp")
    private RSSImpExp rssSettings;
    @XStreamAlias("advanceImport")
    private AdvanceImpExpSettings advanceImpExpSettings;
    /**
     * Product through mode carry XStreamAsAttribute, so they become attributes of the root
     * element; the initial values hold only for instances built with new.
     */
    @XStreamAlias("Product")
    @XStreamAsAttribute
    private String product = "SureVideo";
    @XStreamAlias("ProductDetail")
    @XStreamAsAttribute
    private String productDetail;
    /**
     * Version starts at 3 and is exposed as a plain int attribute with no range check on set.
     */
    @XStreamAlias("Version")
    @XStreamAsAttribute
    private int version = 3;
    @XStreamAlias("Platform")
    @XStreamAsAttribute
    private String Platform = "Android";
    /**
     * Stored as a string, so the starting value is the text "-1", not an integer.
     */
    @XStreamAlias("actPrefIdType")
    @XStreamAsAttribute
    private String actPrefIdType = Integer.toString(-1);
    @XStreamAlias("forceActivateLicense")
    @XStreamAsAttribute
    private boolean forceActivateLicense = false;
    /**
     * Starts as "strict"; setMode accepts any string, including null.
     */
    @XStreamAlias("mode")
    @XStreamAsAttribute
    private String mode="strict";

    @XStreamAlias("WiFiSettings")
    private WifiSettings wifiSettings;

    @XStreamAlias("WifiConfig")
    private WifiConfig wifiConfig;

    public String getActPrefIdType() {
        return actPrefIdType;
    }

    public AdvanceImpExpSettings getAdvanceImpExpSettings() {
        return advanceImpExpSettings;
    }

    public AlbumViewSettings getAlbumViewSettings() {
        return albumViewSettings;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes what the next export writes.
     */
    public ArrayList<AllowedFiles> getAllowedFiles() {
        return files;
    }

    public AnalyticDataSettings getAnalyticDataSettings() {
        return AnalyticDataSettings;
    }

    public AutoImportSettings getAutoImportSettings() {
        return autoImportSettings;
    }

    public boolean getForceActivateLicense() {
        return forceActivateLicense;
    }

    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public String getMode() {
        return mode;
    }

    public ArrayList<OverlayControlSettings> getOverlayControlSettings() {
        return overlayControlSetting;
    }

    public ArrayList<PauseKeySettings> getPauseKeycodes() {
        return pauseKeycode;
    }

    public String getPlatform() {
        return Platform;
    }

    public ArrayList<PlayKeySettings> getPlayKeycodes() {
        return playKeycode;
    }

    public ArrayList<PlayListSettings> getPlayListSettings() {
        return playListSettings;
    }

    public String getProduct() {
        return product;
    }


    /**
     * Fills productDetail lazily: when the stored value is empty it calls setProductDetail, which
     * overwrites it with Logger2.getDeviceInfo(), so reading the getter can change the object's
     * state.
     */
    public String getProductDetail(){
        // If the device info itself comes back empty, this branch runs again on every call.
        if(AppHelper.isEmptyString(productDetail)){
            setProductDetail();
        }
        return productDetail;
    }


    public RSSImpExp getRSSImpExp() {
        return rssSettings;
    }

    public ArrayList<RestartKeySettings> getRestartKeycodes() {
        return restartKeycode;
    }

    public ScheduledAppRestartSettings getScheduledAppRestartSettings() {
        return scheduledAppRestartSettings;
    }

    public ScheduledPreventSuspendSettings getScheduledPreventSuspendSettings() {
        return scheduledPreventSuspendSettings;
    }

    public ArrayList<SeekTimeSettings> getSeekTimeSettings() {
        return seekTime;
    }

    public ArrayList<SeekToKeySettings> getSeekToKeycodes() {
        return seekToKeycode;
    }

    public int getVersion() {
        return version;
    }

    public WifiConfig getWifiConfig() {
        return wifiConfig;
    }

    public WifiSettings getWifiSettings() {
        return wifiSettings;
    }

    public void setActPrefIdType(String identity) {
        this.actPrefIdType = identity;
    }

    public void setAdvanceImpExpSettings(AdvanceImpExpSettings advanceImpExpSettings) {
        this.advanceImpExpSettings = advanceImpExpSettings;
    }

    public void setAlbumViewSettings(AlbumViewSettings albumViewSettings) {
        this.albumViewSettings = albumViewSettings;
    }

    /**
     * Replaces the list reference instead of copying entries; passing null makes getAllowedFiles
     * return null.
     */
    public void setAllowedFiles(ArrayList<AllowedFiles> files) {
        this.files = files;
    }

    public void setAnalyticDataSettings(AnalyticDataSettings AnalyticDataSettings) {
        this.AnalyticDataSettings = AnalyticDataSettings;
    }

    public void setAutoImportSettings(AutoImportSettings autoImportSettings) {
        this.autoImportSettings = autoImportSettings;
    }

    public void setForceActivateLicense(boolean forceActivateLicense) {
        this.forceActivateLicense = forceActivateLicense;
    }

    public void setGeneralSettings(GeneralSettings generalSettings) {
        this.generalSettings = generalSettings;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Like the other list setters, this stores the caller's list itself, so later changes the
     * caller makes to that list show up here too.
     */
    public void setOverlayControlSettings(ArrayList<OverlayControlSettings> overlayControlSetting) {
        this.overlayControlSetting = overlayControlSetting;
    }

    public void setPauseKeycodes(ArrayList<PauseKeySettings> pauseKeycode) {
        this.pauseKeycode = pauseKeycode;
    }

    public void setPlatform(String Platform) {
        this.Platform = Platform;
    }

    public void setPlayKeycodes(ArrayList<PlayKeySettings> playKeycode) {
        this.playKeycode = playKeycode;
    }

    public void setPlayListSettings(ArrayList<PlayListSettings> playListSettings) {
        this.playListSettings = playListSettings;
    }

    /**
     * Takes no argument: it always replaces productDetail, including any value read from an
     * imported file, with the current device's info.
     */
    public void setProductDetail() {
        this.productDetail = Logger2.getDeviceInfo();
    }

    public void setRSSImpExp(RSSImpExp RSSSettings) {
        this.rssSettings = RSSSettings;
    }

    public void setRestartKeycodes(ArrayList<RestartKeySettings> restartKeycode) {
        this.restartKeycode = restartKeycode;
    }

    public void setScheduledAppRestartSettings(ScheduledAppRestartSettings scheduledAppRestartSettings) {
        this.scheduledAppRestartSettings = scheduledAppRestartSettings;
    }

    public void setScheduledPreventSuspendSettings(ScheduledPreventSuspendSettings scheduledPreventSuspendSettings) {
        this.scheduledPreventSuspendSettings = scheduledPreventSuspendSettings;
    }

    public void setSeekTimeSettings(ArrayList<SeekTimeSettings> seekTime) {
        this.seekTime = seekTime;
    }

    public void setSeekToKeycodes(ArrayList<SeekToKeySettings> seekToKeycode) {
        this.seekToKeycode = seekToKeycode;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWifiConfig(WifiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public void setWifiSettings(WifiSettings wifiSettings) {
        this.wifiSettings = wifiSettings;
    }
}
