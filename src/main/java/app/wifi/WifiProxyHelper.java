/*
 * Static helpers that change the Wi-Fi network configurations held by WifiManager: HTTP proxy, IP
 * assignment mode, and static IP address, gateway and DNS. Most of the work goes through
 * reflection on framework classes and members such as IpConfiguration, StaticIpConfiguration,
 * ProxyInfo, WifiConfiguration setters and WifiManager.save. Proxy changes run applyProxy, then a
 * copy of the matching configuration, then applyStaticProxy, then saveNetwork, which falls back to
 * updateNetwork when the reflective save fails. IP changes find the currently connected
 * configuration, set its fields, then update and save it. Exceptions are caught and logged inside
 * each method, so callers see failure only through a boolean result or not at all.
 */
package app.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.LinkAddress;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.permission.BuildFlags;
import app.settings.AppHelper;
import app.settings.Logger2;

import com.zallaren.WiFiCenter.WiFiCenter;
import com.zallaren.common.ui.ImportExportSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class WifiProxyHelper
{
    public static boolean connectivityPageAllowed;

    /**
     * Builds a ProxyInfo through its public (String, int, String) constructor and sets it as the
     * HTTP proxy of a new IpConfiguration. It then forces that object's proxySettings to STATIC
     * and passes both values to wifiConf.setProxy. Only wifiConf is changed, in memory; context
     * and wifiManager are not used, and persisting is left to the caller. Returns true only when
     * every reflective step succeeded.
     */
    public static boolean applyStaticProxy(Context context, WifiManager wifiManager, WifiConfiguration wifiConf, String proxyHost, int proxyPort, String proxyExclusion) {
        boolean result = false;
        try
        {
            Class<?>[] factoryParameterTypes = {String.class, int.class, String.class};
            Constructor<?> proxyInfoConstructor = ProxyInfo.class.getConstructor(factoryParameterTypes);
            ProxyInfo proxyInfo = (ProxyInfo)proxyInfoConstructor.newInstance(proxyHost, proxyPort, proxyExclusion);

            Class<?> ipConfigurationClass = Class.forName("android.net.IpConfiguration");
            Object ipConfiguration = ipConfigurationClass.newInstance();

            //Set proxy
            Method setProxyMethod = ipConfigurationClass.getDeclaredMethod("setHttpProxy", proxyInfo.getClass());
            setProxyMethod.setAccessible(true);
            setProxyMethod.invoke(ipConfiguration, proxyInfo);

            //Apply proxy
            Method getProxySettingsMethod = ipConfigurationClass.getDeclaredMethod("getProxySettings");
            getProxySettingsMethod.setAccessible(true);

            // The setProxy parameter type is taken from the runtime class of the value
            // getProxySettings returns, so the enum type is never named in code.
            Method setProxyParamsMethod = wifiConf.getClass().getDeclaredMethod("setProxy", getProxySettingsMethod.invoke(ipConfiguration).getClass(), proxyInfo.getClass());
            setProxyParamsMethod.setAccessible(true);

            // Must run before the invoke below, so that getProxySettings returns STATIC and not
            // the fresh IpConfiguration's initial value.
            setEnumField(ipConfiguration, "STATIC", "proxySettings");
            setProxyParamsMethod.invoke(wifiConf, getProxySettingsMethod.invoke(ipConfiguration), proxyInfo);

            result = true;
        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }

        return result;
    }

    /**
     * Finds the configured network whose networkId equals the current connection's and sets its
     * ipAssignment enum from the given name. An unknown name makes Enum.valueOf throw, and no
     * matching network leaves a null configuration that fails in setIpAssignment. Both cases are
     * caught and logged, and nothing is saved.
     */
    public static void applyIpAssignment(Context context, String ip_assignment)
    {
        try
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> eWifiConf = wifiManager.getConfiguredNetworks();

            //Find the configuration of the connected WiFi network
            WifiConfiguration connectedConfiguration = null;
            for(WifiConfiguration wConf : eWifiConf)
            {
                if (wConf.networkId == wifiInfo.getNetworkId())
                {
                    connectedConfiguration = wConf;
                    break;
                }
            }

            setIpAssignment(ip_assignment, connectedConfiguration);

            wifiManager.updateNetwork(connectedConfiguration);
            // Updates and saves only; without a disconnect and reconnect, the running connection
            // keeps its current addressing.
            wifiManager.saveConfiguration();  // Don't disconnect and enable but save the configuration
        }
        catch (Exception es)
        {
            Logger2.logError(es);
        }
    }

    public static void applyStaticIp(Context context, String ip_assignment, String ipAddr, String gateway, int prefixLength, String dns1, String dns2)
    {
        try
        {
            ArrayList<InetAddress> ads = new ArrayList<InetAddress>(2);

            InetAddress dst1 = InetAddress.getByName(dns1);
            InetAddress dst2 = InetAddress.getByName(dns2);

            ads.add(dst1);
            ads.add(dst2);
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            List<WifiConfiguration> eWifiConf = wifiManager.getConfiguredNetworks();

            //Find the configuration of the connected WiFi network
            WifiConfiguration connectedConfiguration = null;
            for(WifiConfiguration wConf : eWifiConf)
            {
                if (wConf.networkId == wifiInfo.getNetworkId())
                {
                    connectedConfiguration = wConf;
                    break;
                }
            }

            //Set IP address
            Class<?> staticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
            Object ipConfig = staticIpConfigurationClass.newInstance();

            // static ip
            Class[] param = new Class[2];
            param[0] = InetAddress.class;
            param[1] = int.class;

            Class<?> linkAddressClass = Class.forName("android.net.LinkAddress");
            Constructor linkAddressConstructor = linkAddressClass.getConstructor(param);
            LinkAddress linkIpAddr = (LinkAddress) linkAddressConstructor.newInstance(InetAddress.getByName(ipAddr), prefixLength);

            setIpAssignment(ip_assignment, connectedConfiguration);
            // The address, gateway and DNS fields are filled only when BuildFlags.staticIpEnabled
            // is set; otherwise only the assignment mode changes.
            if(BuildFlags.staticIpEnabled)
            {
                // Each setter writes one field of the shared ipConfig and reapplies it to the
                // configuration, so after the third call all three fields are present.
                setIpAddress(linkIpAddr, prefixLength, connectedConfiguration, ipConfig);
                setGateway(InetAddress.getByName(gateway), connectedConfiguration, ipConfig);
                setDnsServers(ads, connectedConfiguration, ipConfig);
            }

            // updateNetwork returns -1 on failure, and in that case the network is left connected
            // as it was.
            boolean status = (wifiManager.updateNetwork(connectedConfiguration) != -1);

            if (status) {
                // Disconnect, save, enable with other networks disabled, then reconnect, so the
                // connection restarts with the new addressing.
                wifiManager.disconnect();
                wifiManager.saveConfiguration();
                wifiManager.enableNetwork(connectedConfiguration.networkId, true);
                wifiManager.reconnect();
            }
        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }
    }

    /**
     * Returns null when no configured network has mNetworkId, or when an exception occurs before a
     * ProxyConfig is created. The enabled flag comes from the default ProxySelector's answer, not
     * from the configuration. Only when that answer is not DIRECT are host, port and exclusions
     * read from a copy of the matching configuration through getHttpProxy.
     */
    public static ProxyConfig getProxyConfig(Context context, int mNetworkId)
    {
        WifiConfiguration connectedConfiguration = null;
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> eWifiConf = wifiManager.getConfiguredNetworks();

        //Find the configuration of the WiFi network with the given id

        for(WifiConfiguration wConf : eWifiConf)
        {
            if (wConf.networkId == mNetworkId)
            {
                connectedConfiguration = wConf;
                break;
            }
        }

        ProxyConfig proxyConfig = null;

        if(connectedConfiguration != null)
        {
            try
            {
                ProxySelector defaultProxySelector = ProxySelector.getDefault();
                // Asks the process-wide selector which proxy it would use for a fixed http URI; an
                // empty list makes get(0) throw, which is caught below.
                List<Proxy> proxylist = defaultProxySelector.select(new URI("http", "wwww.google.it", null, null));
                System.out.println(proxylist);

                Proxy proxy = proxylist.get(0);
                if (proxy.type().name().equalsIgnoreCase("DIRECT"))
                {
                    proxyConfig = new ProxyConfig();
                    proxyConfig.enabled = false;
                }
                else
                {
                    proxyConfig = new ProxyConfig();
                    proxyConfig.enabled = true;

                    Constructor[] constructors = WifiConfiguration.class.getConstructors();
                    // Uses the second public constructor with the found configuration to get a
                    // copy to read the proxy from.
                    Constructor copyConstructor = constructors[1];
                    WifiConfiguration clone = (WifiConfiguration)copyConstructor.newInstance(connectedConfiguration);
                    Method getProxyMethod = clone.getClass().getDeclaredMethod("getHttpProxy");
                    getProxyMethod.setAccessible(true);

                    ProxyInfo proxyInfo = (ProxyInfo)getProxyMethod.invoke(clone);

                    proxyConfig.host = proxyInfo.getHost();
                    proxyConfig.port= proxyInfo.getPort();

                    // Joins the exclusions with commas and then drops the leading comma. For
                    // example, ["a.com", "b.com"] first gives ",a.com,b.com" and finally
                    // "a.com,b.com"; an empty list leaves "".
                    for (String exclusion: proxyInfo.getExclusionList())
                    {
                        proxyConfig.exclusions += "," + exclusion;
                    }
                    proxyConfig.exclusions = proxyConfig.exclusions.replaceFirst(",", "");

                }
            }
            catch (Exception e)
            {
                Logger2.logError(e);
            }
        }

        return proxyConfig;
    }

    /**
     * Method setEnumField.
     * @param ipConfiguration Object
     * @param value String
     * @param FieldName String
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    private static void setEnumField(Object ipConfiguration, String value, String FieldName) throws IllegalAccessException,
            NoSuchFieldException
    {
        // Looks the field up by name among the public fields of the object's runtime class and
        // assigns the constant named value from that field's own enum type. A name that is not in
        // the enum makes Enum.valueOf throw IllegalArgumentException, which reaches the caller.
        Field rIpAssignment = ipConfiguration.getClass()
                .getField(FieldName);
        rIpAssignment.set(ipConfiguration, Enum.valueOf((Class<Enum>) rIpAssignment.getType(), value));
    }

    /**
     * Method setIpAssignment.
     * @param ipAssign String
     * @param wifiConfiguration WifiConfiguration
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    public static void setIpAssignment(String ipAssign, WifiConfiguration wifiConfiguration) throws IllegalAccessException,
            NoSuchFieldException
    {
        // Stays null when wifiConfiguration is null or getIpConfiguration fails; setEnumField then
        // throws when it calls getClass on null.
        Object ipConfiguration = null;

        if (wifiConfiguration != null) {
            try {
                Method m = wifiConfiguration.getClass().getMethod("getIpConfiguration");
                ipConfiguration = m.invoke(wifiConfiguration);
            } catch (InvocationTargetException ite) {
                Logger2.logError(ite);
            }
            catch (Exception e)
            {
                Logger2.logError(e);
            }
        }
        setEnumField(ipConfiguration, ipAssign, "ipAssignment");
    }
    /**
     * Method setIpAddress.
     * @param addr LinkAddress
     * @param prefixLength int
     * @param wifiConfiguration WifiConfiguration
     * @param ipConfig Object
     */
    public static void setIpAddress(LinkAddress addr, int prefixLength,
                               WifiConfiguration wifiConfiguration, Object ipConfig)
    {
        // Writes the address into the shared StaticIpConfiguration object, then hands that whole
        // object to setStaticIpConfiguration on the configuration.
        try {
            Class<?> staticIpConfigurationClass = Class
                    .forName("android.net.StaticIpConfiguration");
            Field IpAddressf = staticIpConfigurationClass.getField("ipAddress");
            IpAddressf.setAccessible(true);
            IpAddressf.set(ipConfig, addr);

            Method mI = WifiConfiguration.class.getDeclaredMethod(
                    "setStaticIpConfiguration", staticIpConfigurationClass);
            mI.invoke(wifiConfiguration, ipConfig);
        } catch (Exception le)
        {
            Logger2.logError(le);
        }
    }
    /**
     * Method setGateway.
     * @param gateway InetAddress
     * @param wifiConfiguration WifiConfiguration
     * @param ipConfig Object
     */
    public static void setGateway(InetAddress gateway,
                                  WifiConfiguration wifiConfiguration, Object ipConfig) {
        // Same pattern as setIpAddress, for the gateway field; an exception is logged and the
        // configuration keeps its previous static settings.
        try {
            Class<?> staticIpConfigurationClass = Class
                    .forName("android.net.StaticIpConfiguration");
            Field gatewayf = staticIpConfigurationClass.getField("gateway");
            gatewayf.setAccessible(true);
            gatewayf.set(ipConfig, gateway);

            Method mI = WifiConfiguration.class.getDeclaredMethod(
                    "setStaticIpConfiguration", staticIpConfigurationClass);
            mI.invoke(wifiConfiguration, ipConfig);
        }

        catch (Exception ge)
        {
            Logger2.logError(ge);
        }
    }

    /**
     * Method setDnsServers.
     * @param dnsServers ArrayList<InetAddress>
     * @param wifiConfiguration WifiConfiguration
     * @param ipConfig Object
     */
    public static void setDnsServers(ArrayList<InetAddress> dnsServers,
                                     WifiConfiguration wifiConfiguration, Object ipConfig)
    {
        // Stores the given list object itself as the dnsServers field, then reapplies the static
        // configuration.
        try {
            Class<?> staticIpConfigurationClass = Class.forName("android.net.StaticIpConfiguration");
            Field dnsServersF = staticIpConfigurationClass.getField("dnsServers");
            dnsServersF.setAccessible(true);
            dnsServersF.set(ipConfig, dnsServers);

            Method mI = WifiConfiguration.class.getDeclaredMethod("setStaticIpConfiguration", staticIpConfigurationClass);
            mI.invoke(wifiConfiguration, ipConfig);
        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }
    }

    /**
     * Finds the configured network with mNetworkId and works on a copy made through the second
     * public constructor. applyStaticProxy sets the proxy on that copy, and saveNetwork runs only
     * if that succeeded. Returns false when no network matches or any step fails. It also returns
     * false when the reflective save failed, even though saveNetwork then fell back to
     * updateNetwork.
     */
    public static boolean applyProxy(Context context, int mNetworkId, String host, int port, String exclusions)
    {
        boolean result = false;
        Integer proxyPort = port;

        try
        {
            WifiConfiguration connectedConfiguration = null;
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> eWifiConf = wifiManager.getConfiguredNetworks();

            //Find the configuration of the WiFi network with the given id

            for(WifiConfiguration wConf : eWifiConf)
            {
                if (wConf.networkId == mNetworkId)
                {
                    connectedConfiguration = wConf;
                    break;
                }
            }

            if(connectedConfiguration != null)
            {
                Constructor[] constructors = WifiConfiguration.class.getConstructors();
                Constructor copyConstructor = constructors[1];
                WifiConfiguration newConfiguration = (WifiConfiguration)copyConstructor.newInstance(connectedConfiguration);
                result = applyStaticProxy(context, wifiManager, newConfiguration, host, port, exclusions);
                if (result)
                {
                    result = saveNetwork(context, wifiManager, newConfiguration);
                }
            }
            else
            {
                if (connectedConfiguration != null)
                {
                    Constructor[] constructors = WifiConfiguration.class.getConstructors();
                    Constructor copyConstructor = constructors[1];
                    WifiConfiguration newConfiguration = (WifiConfiguration)copyConstructor.newInstance(connectedConfiguration);
                    Field proxySettingsField = newConfiguration.getClass().getField("proxySettings");

                    Object[] enums = proxySettingsField.getType().getEnumConstants();
                    proxySettingsField.set(newConfiguration, enums[1]);
                    proxySettingsField.get(newConfiguration);

                    //Apply proxy
                    Field linkPropertiesField = newConfiguration.getClass().getField("linkProperties");
                    Object linkPropertiesObject = linkPropertiesField.get(newConfiguration);

                    Field httpProxyField = findField(linkPropertiesObject.getClass().getDeclaredFields(), "mHttpProxy");
                    httpProxyField.setAccessible(true);
                    Class<?> proxyInfoClass = httpProxyField.getType();

                    Constructor<?> proxyInfoConstructor = null;
                    Constructor<?>[] c = proxyInfoClass.getConstructors();
                    if (proxyPort != null)
                    {
                        for (int i = 0; i < c.length; i++)
                        {
                            proxyInfoConstructor = c[i];

                            if (proxyInfoConstructor.getParameterTypes().length == 3)
                            {
                                System.out.println("Three params");
                                break;
                            }
                        }

                        if(proxyInfoConstructor != null)
                        {
                            Object proxyInfo = proxyInfoConstructor.newInstance(host, proxyPort, exclusions);
                            httpProxyField.set(linkPropertiesObject, proxyInfo);
                        }
                    }
                    else
                    {
                        Object proxyInfo = proxyInfoClass.getConstructors()[0].newInstance(new Object[]{null});
                        httpProxyField.set(linkPropertiesObject, proxyInfo);
                    }

                    result = saveNetwork(context, wifiManager, newConfiguration);
                }
            }
        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }

        return result;
    }

    /**
     * Closes the activity when the settings are not opened, or when a proxy URL is being applied
     * while the admin is not unlocked. For example, settings opened, isProxyURLApply true and
     * adminUnlocked false give toClose true. A device owner with a connected settings store is
     * sent to the home screen before finishing. Returns true only when an Activity was finished,
     * so a Context that is not an Activity always yields false.
     */
    public static boolean closeActivityIfRestricted(Context activity, boolean isProxyURLApply)
    {
        boolean result = false;
        try
        {
            if(activity != null)
            {
                boolean p = AppHelper.isSettingsOpened();
                boolean toClose = !p || (isProxyURLApply && !WiFiCenter.adminUnlocked);

                if(toClose)
                {
                    Logger2.logInfo("#hasAdminOpenedSettings Closing activity:" + activity.getClass().getSimpleName());
                    if(ImportExportSettings.settingsStore.isConnected() && ImportExportSettings.settingsStore.isDeviceOwner(activity)) {
                        AppHelper.goToHomeScreen(activity);

                        if (activity instanceof Activity) {
                            Activity mCurrentActivity = (Activity) activity;
                            mCurrentActivity.finish();
                            result = true;
                        }
                    }
                    else if (activity instanceof Activity)
                    {
                        Activity mCurrentActivity = (Activity)activity;
                        mCurrentActivity.finish();
                        result = true;
                    }
                }
            }
        }
        catch (Exception e) {
            Logger2.logError(e);
        }

        return result;
    }

    /**
     * Linear search for the first field with exactly this name; it throws rather than return null,
     * so callers never get a null field.
     */
    public static Field findField(Field[] fields, String FieldName) throws Exception
    {
        Field f = null;

        for (Field field : fields)
        {
            if (field.getName().equals(FieldName)) {
                f = field;
                break;
            }
        }

        if (f == null)
        {
            throw new Exception(FieldName + " field not found!");
        }

        return f;
    }

    /**
     * Returns the first method with this name whatever its parameters, so for an overloaded name
     * the order of the methods array decides which one is used; throws when none match.
     */
    public static Method findMethod(Method[] methods, String MethodName) throws Exception
    {
        Method m = null;

        for (Method method : methods)
        {
            if (method.getName().equals(MethodName))
            {
                m = method;
                break;
            }
        }

        if (m == null)
        {
            throw new Exception(MethodName + " method not found!");
        }

        return m;
    }

    /**
     * Finds WifiManager's public "save" method and calls it according to its parameter count. With
     * 2 parameters it passes the configuration and null, and with 1 the configuration alone. With
     * 3 it first calls "initialize" with the context, the current thread's Looper and null, and
     * passes that result ahead of the configuration. Returns true when this path completes without
     * an exception.
     */
    public static boolean saveNetwork(Context context, WifiManager wifiManager, WifiConfiguration wifiConfiguration)
    {
        boolean weUpdatedIt = false;
        try {
            Method[] trialMethods = WifiManager.class.getMethods();
            Method updateInt = findMethod(trialMethods, "save");

            if (updateInt != null) {
                // The hidden save method has different signatures across Android versions
                Class<?>[] paramInt = updateInt.getParameterTypes();
                if (paramInt.length == 2) {
                    updateInt.invoke((Object) wifiManager, (Object) (wifiConfiguration), null);

                } else if (paramInt.length == 1) {
                    updateInt.invoke((Object) wifiManager, (Object) (wifiConfiguration));

                } else if (paramInt.length == 3) {
                    Method initialize = findMethod(trialMethods, "initialize");
                    Object mObject = initialize.invoke((Object) wifiManager, (Object) (context), Looper.myLooper(), null);
                    updateInt.invoke((Object) wifiManager, mObject, (Object) (wifiConfiguration), null);

                }
                weUpdatedIt = true;
            }
        }
        catch (Exception e)
        {
            Logger2.logError(e);
        }

        // Fallback to the public updateNetwork when the reflective save threw; its result is
        // ignored, and the method still returns false.
        if(!weUpdatedIt) {
            wifiManager.updateNetwork(wifiConfiguration);
        }

        return  weUpdatedIt;
    }
}
