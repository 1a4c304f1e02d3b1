/*
 * Keeps three Wi-Fi display flags, each starting false and written as its own element. Nothing
 * here stops None from being true while either Show flag is also true; each flag is set on its
 * own, so whoever reads the settings decides how combinations apply.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("WifiSettings")
public class WifiSettings {

    /**
     * Maps to the None element, separate from the two ShowWifi flags below.
     */
    @XStreamAlias("None")
    boolean none = false;

    @XStreamAlias("ShowWifiConnected")
    boolean showWifiConnected = false;

    @XStreamAlias("ShowWifiDisConnected")
    boolean showWifiDisConnected = false;

    public boolean getNone() {
        return none;
    }

    public boolean getShowWifiConnected() {
        return showWifiConnected;
    }

    public boolean getShowWifiDisConnected() {
        return showWifiDisConnected;
    }

    public void setNone(boolean none) {
        this.none = none;
    }

    public void setShowWifiConnected(boolean showWifiConnected) {
        this.showWifiConnected = showWifiConnected;
    }

    public void setShowWifiDisConnected(boolean showWifiDisConnected) {
        this.showWifiDisConnected = showWifiDisConnected;
    }
}
