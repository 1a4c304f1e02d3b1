/*
 * Groups a Wi-Fi network name, password and security type as three string elements under a
 * WifiConfig element. The fields are package-private, so code in this package can read them
 * without the getters, and the setters store values without checking them.
 */
package com.zallaren.surevideo.importexport;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("WifiConfig")
public class WifiConfig {
    @XStreamAlias("ssid")
    String ssid = "appname";
    @XStreamAlias("password")
    String wifiPassword = "apnpassword";
    @XStreamAlias("securitytype")
    String securitytype = "apnsecuritytype(wpa/open/wep)";

    public String getSecuritytype() {
        return securitytype;
    }

    public String getSsid() {
        return ssid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public void setSecuritytype(String securitytype) {
        this.securitytype = securitytype;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }
}
