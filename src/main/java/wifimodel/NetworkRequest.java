package wifimodel;

import android.net.wifi.WifiEnterpriseConfig;

/**
 * A Wi-Fi network from the imported settings, waiting to be added: SSID, password and security
 * type. Requests made this way carry no 802.1x details, so the enterprise values stay unset.
 */
public class NetworkRequest {

    private final String ssid;
    private final String password;
    private final String security;
    private int eapMethod = WifiEnterpriseConfig.Eap.NONE;
    private int phase2Method = WifiEnterpriseConfig.Phase2.NONE;
    private String identity = "";
    private String anonymousIdentity = "";
    private String caCertAlias = "";
    private String clientCertAlias = "";

    public NetworkRequest(String ssid, String password, String security) {
        this.ssid = ssid;
        this.password = password;
        this.security = security;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurity() {
        return security;
    }

    public int getEapMethod() {
        return eapMethod;
    }

    public int getPhase2Method() {
        return phase2Method;
    }

    public String getIdentity() {
        return identity;
    }

    public String getAnonymousIdentity() {
        return anonymousIdentity;
    }

    public String getCaCertAlias() {
        return caCertAlias;
    }

    public String getClientCertAlias() {
        return clientCertAlias;
    }
}
