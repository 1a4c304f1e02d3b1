/*
 * Mutable model for one entry in the network list read by WifiListAdapter. networkType decides
 * whether the adapter draws a header or a row, and which section title a header gets. The adapter
 * overwrites detailsText with connection progress and shows it only for the selected SSID.
 * signalLevel values 1 to 4 pick a graded icon, and other values get a default one.
 */
package app.wifi;

public class WifiNetworkItem {
    private String ssid;
    /**
     * Stays -1 until setNetworkId is called.
     */
    private int networkId = -1;
    private String securityLabel = "";
    /**
     * An empty string makes the adapter hide the details line for this item.
     */
    private String detailsText = "";
    private boolean selected;
    private String extraInfo = "";
    /**
     * Shown by the adapter only while the hosting activity reports this SSID as connected.
     */
    private String statusText = "";
    private String bssid;
    private boolean pinned = false;
    /**
     * Rendered by the adapter after a "CH : " prefix.
     */
    private int channel = 0;
    private int signalLevel = 0;
    /**
     * Defaults to 0, the value the adapter treats as a regular row rather than a header.
     */
    private int networkType;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurityLabel() {
        return securityLabel;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSecurityLabel(String securityLabel) {
        this.securityLabel = securityLabel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getDetailsText() {
        return detailsText;
    }

    public void setDetailsText(String detailsText) {
        this.detailsText = detailsText;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public boolean isSelected() {
        return selected;
    }
}
