/*
 * Mutable holder for a proxy's enabled flag, host, port and exclusion list.
 */
package app.wifi;

public class ProxyConfig
{
    public boolean enabled;
    public String host;
    public int port;
    public String exclusions;

    public ProxyConfig()
    {
        this.enabled = false;
        this.host = "";
        this.exclusions= "";
    }
}
