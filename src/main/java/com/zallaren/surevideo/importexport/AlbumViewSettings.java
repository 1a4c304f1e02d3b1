/*
 * Holds album view options that XStream maps to and from an "AlbumViewSettings" XML element. Every
 * field has a default that stays in place until a setter or imported XML replaces it: all flags
 * false, paths empty, thumbnail size 100, frame seek interval -1 and title color 0. The getters
 * and setters read and write the fields directly, with no range checks.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("AlbumViewSettings")
public class AlbumViewSettings {


    /**
     * This alias starts with a lowercase letter, while the other aliases here start with capitals.
     * Imported XML has to match that exact spelling.
     */
    @XStreamAlias("enableHideFileExtension")
    boolean enableHideFileExtension = false;
    @XStreamAlias("EnableAlbumView")
    boolean enableAlbumView = false;

    @XStreamAlias("EnableCustomLayout")
    boolean enableCustomLayout = false;

    /**
     * The path defaults to an empty string rather than null, so callers can test its length
     * without a null check.
     */
    @XStreamAlias("CustomLayoutPath")
    String customLayoutPath = "";

    @XStreamAlias("ThumbnailSize")
    int thumbnailSize = 100;



    @XStreamAlias("LandscapeWallpaperPath")
    String landscapeWallpaperPath = "";

    @XStreamAlias("PortraitWallpaperPath")
    String portraitWallpaperPath = "";
    /**
     * Defaults to -1. The setter accepts any int, including negatives.
     */
    @XStreamAlias("ThumnailFrameSeekInterval")
    int thumnailFrameSeekInterval = -1;
    /**
     * The XML element is named "TitleTextColor" although the field is albumTitleColor. Changing
     * the alias would stop existing XML from filling this field. It defaults to 0.
     */
    @XStreamAlias("TitleTextColor")
    int albumTitleColor = 0;

    public int getAlbumTitleColor() {
        return albumTitleColor;
    }

    public String getCustomLayoutPath() {
        return customLayoutPath;
    }

    public String getLandscapeWallpaperPath() {
        return landscapeWallpaperPath;
    }

    public String getPortraitWallpaperPath() {
        return portraitWallpaperPath;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public int getThumnailFrameSeekInterval() {
        return thumnailFrameSeekInterval;
    }

    public boolean isEnableAlbumView() {
        return enableAlbumView;
    }

    public boolean isEnableCustomLayout() {
        return enableCustomLayout;
    }

    public boolean isEnableHideFileExtension() {
        return enableHideFileExtension;
    }

    public void setAlbumTitleColor(int albumTitleColor) {
        this.albumTitleColor = albumTitleColor;
    }

    public void setCustomLayoutPath(String customLayoutPath) {
        this.customLayoutPath = customLayoutPath;
    }

    public void setEnableAlbumView(boolean enableAlbumView) {
        this.enableAlbumView = enableAlbumView;
    }

    public void setEnableCustomLayout(boolean enableCustomLayout) {
        this.enableCustomLayout = enableCustomLayout;
    }

    public void setEnableHideFileExtension(boolean enableHideFileExtension) {
        this.enableHideFileExtension = enableHideFileExtension;
    }

    public void setLandscapeWallpaperPath(String landscapeWallpaperPath) {
        this.landscapeWallpaperPath = landscapeWallpaperPath;
    }

    public void setPortraitWallpaperPath(String portraitWallpaperPath) {
        this.portraitWallpaperPath = portraitWallpaperPath;
    }

    public void setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
    }

    public void setThumnailFrameSeekInterval(int thumnailFrameSeekInterval) {
        this.thumnailFrameSeekInterval = thumnailFrameSeekInterval;
    }
}
