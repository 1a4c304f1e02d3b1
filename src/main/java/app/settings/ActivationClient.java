/*
 * Builds XML request bodies for device activation, deactivation and trial sign-up, and posts them
 * to a server whose base URL can come from a file. Each public entry point (activateDevice,
 * deactivateDevice, trialSignUp) resolves the base URL with getServerUrl, builds its body with one
 * of the build*Xml methods, and passes both to postXml, which delegates to sendPost. sendPost
 * writes the body. On an HTTP 200 reply it parses the reply into a Hashtable and reports it
 * through ActivationCallback, and every other outcome goes to onError. Device identifiers come
 * from AppHelper, and on some platforms the Wi-Fi MAC comes from the shared
 * ImportExportSettings.settingsStore. No threads are started here, so every request blocks the
 * calling thread until it finishes.
 */
package app.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Xml;

import app.network.Endpoints;
import app.permission.StoragePaths;

import com.zallaren.common.ui.ImportExportSettings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

import org.xmlpull.v1.XmlSerializer;

/**
 * Declared abstract and holding only static members and nested interfaces, so it is used through
 * static calls and never instantiated.
 */
public abstract class ActivationClient {

        /**
         * Receives the result of sendPost: onResponse gets the parsed key-value pairs on HTTP 200,
         * and onError gets the exception, or null when the server answered with any other status.
         */
        public interface ActivationCallback {
            void onResponse(Dictionary<String, String> settings);
            void onError(Exception e);
        }

        public interface ResultCallback2 {
            void onResult(boolean success);
        }

        /**
         * Serializes the activation request as an indented XML document rooted at Request. Each
         * hardware identifier tag is written only when its AppHelper lookup does not return the
         * sentinel "Not Available", compared ignoring case. GUID, PreferredActivationID, FCMTOKEN,
         * Product and KeyVerifierVersion are always written. xml is assigned only after the
         * document is complete, so any exception is logged and the method returns the empty string
         * rather than a partial document.
         */
        private static String buildActivationXml(String activationCode, int preferredActivationId, String appVersion, String deviceName, Context context, AppPreferences prefs) {
            String xml = "";
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                // All identifiers are read before serialization starts, and each is tested with
                // equalsIgnoreCase below. A null from any lookup would therefore throw inside the
                // try and make the whole result empty.
                String imei = AppHelper.getImei(context);
                String imei2 = AppHelper.getImeiForSlot(context);
                String androidId = AppHelper.getAndroidId(context);
                String serial = AppHelper.getSerialNumber(context);
                String imsi = AppHelper.getSubscriberId2(context);
                String wifiMac;
                // On API 28 devices whose Build.MANUFACTURER contains the lowercase literal
                // checked here, and on API 29 (Q) and above, a non-empty MAC already stored in
                // settingsStore wins over a fresh lookup. contains is case-sensitive, so an
                // upper-case manufacturer string does not match the API 28 branch.
                if ((Build.MANUFACTURER != null && Build.MANUFACTURER.contains("lenovo") && Build.VERSION.SDK_INT == 28) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!ImportExportSettings.settingsStore.getActivatedWifiMac().isEmpty())
                        wifiMac = ImportExportSettings.settingsStore.getActivatedWifiMac();
                    else
                        wifiMac = AppHelper.getBestMacAddress(context);
                } else {
                wifiMac = AppHelper.getBestMacAddress(context);
                }
                String btMac = AppHelper.getBluetoothMac(context);
                serializer.setOutput(writer);
                // Writes the XML declaration with standalone set to true and no explicit encoding.
                // The indent-output feature then makes the serializer emit one tag per line.
                serializer.startDocument(null, true);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, "Request");
                serializer.startTag(null, "ActivationCode");
                serializer.text(activationCode);
                serializer.endTag(null, "ActivationCode");
                serializer.startTag(null, "ApplicationVersion");
                serializer.text(appVersion);
                serializer.endTag(null, "ApplicationVersion");
                serializer.startTag(null, "BuildDate");
                serializer.text(deviceName);
                serializer.endTag(null, "BuildDate");
                serializer.startTag(null, "PlayStore");
                // Concatenation with "" turns the boolean into the text "true" or "false".
                serializer.text("" + isPlayStoreInstall(context, prefs));
                serializer.endTag(null, "PlayStore");
                serializer.startTag(null, "OS");
                serializer.text("Android " + Build.VERSION.RELEASE);
                serializer.endTag(null, "OS");
                serializer.startTag(null, "Model");
                serializer.text(Build.MODEL);
                serializer.endTag(null, "Model");
                // Every optional identifier follows the same pattern. A sentinel value leaves the
                // tag out entirely, so the server sees the field as absent instead of receiving a
                // placeholder.
                if (!imei.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "IMEI");
                    // The log line carries the value after CryptoBase.encryptAes, while the tag
                    // text is the value as read.
                    Logger2.logInfo( "imei = " +  CryptoBase.encryptAes(imei));
                    serializer.text(imei);
                    serializer.endTag(null, "IMEI");
                }
                if (!imei2.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "IMEI2");
                    Logger2.logInfo( "imei2 = " +  CryptoBase.encryptAes(imei2));
                    serializer.text(imei2);
                    serializer.endTag(null, "IMEI2");
                }
                if (!androidId.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "ANDROID_ID");
                    serializer.text(androidId);
                    serializer.endTag(null, "ANDROID_ID");
                }
                if (!serial.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "SERIAL_NUMBER");
                    serializer.text(serial);
                    serializer.endTag(null, "SERIAL_NUMBER");
                }
                if (!imsi.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "IMSI");
                    Logger2.logInfo( "imsi = " +  imsi);
                    serializer.text(imsi);
                    serializer.endTag(null, "IMSI");
                }
                if (!wifiMac.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "WIFI_MAC");
                    Logger2.logInfo( "wifimac = " +  wifiMac);
                    serializer.text(wifiMac);
                    serializer.endTag(null, "WIFI_MAC");
                }
                if (!btMac.equalsIgnoreCase("Not Available")) {
                    serializer.startTag(null, "BT_MAC");
                    serializer.text(btMac);
                    serializer.endTag(null, "BT_MAC");
                }
                serializer.startTag(null, "GUID");
                // GUID is written unconditionally. The request therefore carries at least one
                // device identifier even when every hardware lookup returns the sentinel.
                serializer.text(prefs.getOrCreateGuid());
                serializer.endTag(null, "GUID");
                serializer.startTag(null, "PreferredActivationID");
                serializer.text(String.valueOf(preferredActivationId));
                serializer.endTag(null, "PreferredActivationID");
                AppHelper.writeTextTag(serializer, "FCMTOKEN", prefs.getFcmToken());

                // Write product and key verifier
                serializer.startTag(null, "Product");
                serializer.text(prefs.getServerAddress());
                serializer.endTag(null, "Product");
                serializer.startTag(null, "KeyVerifierVersion");
                // Sends "4" when the running package name equals any of the three listed names
                // (ignoring case), and "3" for every other package.
                serializer.text((!"com.zallaren.surelock".equalsIgnoreCase(context.getPackageName()) && !"com.zallaren.surefox".equalsIgnoreCase(context.getPackageName()) && !"com.zallaren.surevideo".equalsIgnoreCase(context.getPackageName())) ? "3" : "4");
                serializer.endTag(null, "KeyVerifierVersion");
                serializer.endTag(null, "Request");
                serializer.endDocument();
                serializer.flush();
                // Runs only after endDocument and flush, so the writer holds the finished document
                // when it is read.
                xml = writer.toString();
            } catch (Exception e) {
                Logger2.logError(e);
            }
            return xml;
        }

        /**
         * Builds the deactivation request. Unlike activation, at most one identifier is written,
         * chosen by activationPrefIdType: 0 IMEI, 1 IMSI, 2 WIFI_MAC, 3 BT_MAC, 4 GUID, 5 IMEI2, 6
         * ANDROID_ID, 7 SERIAL_NUMBER. Any value below 0 or above 7 writes every available
         * identifier. For example, type 2 yields only WIFI_MAC, or no identifier at all if that
         * lookup returns "Not Available". ActivationCode, OS, Model, Product, Name and LicKey are
         * always written. An exception is logged and returns the empty string.
         */
        private static String buildDeactivationXml(String activationCode, int activationPrefIdType, Context context, AppPreferences prefs) {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument(null, true);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, "Request");
                serializer.startTag(null, "ActivationCode");
                serializer.text(activationCode);
                serializer.endTag(null, "ActivationCode");
                serializer.startTag(null, "OS");
                serializer.text("Android " + Build.VERSION.RELEASE);
                serializer.endTag(null, "OS");
                serializer.startTag(null, "Model");
                serializer.text(Build.MODEL);
                serializer.endTag(null, "Model");
                // The same range test guards every identifier block. An out-of-range type passes
                // all of them, while an in-range type matches exactly one.
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 0)) {
                    String imei = AppHelper.getImei(context);
                    if (!imei.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "IMEI");
                        serializer.text(imei);
                        serializer.endTag(null, "IMEI");
                    }
                }
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 5)) {
                    // Each lookup sits inside its guard, so a type that selects one identifier
                    // never reads the others.
                    String imei2 = AppHelper.getImeiForSlot(context);
                    if (!imei2.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "IMEI2");
                        serializer.text(imei2);
                        serializer.endTag(null, "IMEI2");
                    }
                }
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 6)) {
                    String androidId = AppHelper.getAndroidId(context);
                    if (!androidId.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "ANDROID_ID");
                        serializer.text(androidId);
                        serializer.endTag(null, "ANDROID_ID");
                    }
                }
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 7)) {
                    String serialNumber = AppHelper.getSerialNumber(context);
                    if (!serialNumber.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "SERIAL_NUMBER");
                        serializer.text(serialNumber);
                        serializer.endTag(null, "SERIAL_NUMBER");
                    }
                }
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 1)) {
                    String imsi = AppHelper.getSubscriberId2(context);
                    if (!imsi.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "IMSI");
                        serializer.text(imsi);
                        serializer.endTag(null, "IMSI");
                    }
                }
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 2)) {
                    String wifiMac;
                    // Uses the same MAC source rule as buildActivationXml, so on those platforms a
                    // MAC stored in settingsStore is reported when present.
                    if ((Build.MANUFACTURER != null && Build.MANUFACTURER.contains("lenovo") && Build.VERSION.SDK_INT == 28) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (!ImportExportSettings.settingsStore.getActivatedWifiMac().isEmpty())
                            wifiMac = ImportExportSettings.settingsStore.getActivatedWifiMac();
                        else
                            wifiMac = AppHelper.getBestMacAddress(context);
                    } else {
                        wifiMac = AppHelper.getBestMacAddress(context);
                    }
                    if (!wifiMac.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "WIFI_MAC");
                        serializer.text(wifiMac);
                        serializer.endTag(null, "WIFI_MAC");
                    }
                }
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 3)) {
                    String btMac = AppHelper.getBluetoothMac(context);
                    if (!btMac.equalsIgnoreCase("Not Available")) {
                        serializer.startTag(null, "BT_MAC");
                        serializer.text(btMac);
                        serializer.endTag(null, "BT_MAC");
                    }
                }
                // Here GUID is sent only for type 4 or an out-of-range type, whereas activation
                // always sends it.
                if ((activationPrefIdType < 0 || activationPrefIdType > 7 || activationPrefIdType == 4)) {
                    serializer.startTag(null, "GUID");
                    serializer.text(prefs.getOrCreateGuid());
                    serializer.endTag(null, "GUID");
                }
                serializer.startTag(null, "Product");
                serializer.text(prefs.getServerAddress());
                serializer.endTag(null, "Product");
                serializer.startTag(null, "Name");
                serializer.text(prefs.getActivationName());
                serializer.endTag(null, "Name");
                serializer.startTag(null, "LicKey");
                serializer.text(prefs.getBuildVersion());
                serializer.endTag(null, "LicKey");
                serializer.endTag(null, "Request");
                serializer.endDocument();
                serializer.flush();
                return writer.toString();
            } catch (Exception e) {
                Logger2.logError(e);
                return "";
            }
        }

        /**
         * Builds the trial sign-up request from the form values in ph plus the same device
         * identifiers as activation. As a side effect it copies ph's name, email, phone and
         * country into settingsStore when that store is non-null. If the package lookup throws,
         * appVersion stays null and is passed to writeTextTag as it is. A serialization exception
         * is logged and yields the empty string.
         */
        public static String buildTrialSignupXml(ImportSettings ph, Context context, AppPreferences prefs) {
            String imei = AppHelper.getImei(context);
            String imei2 = AppHelper.getImeiForSlot(context);
            String androidId = AppHelper.getAndroidId(context);
            String serial = AppHelper.getSerialNumber(context);
            String imsi = AppHelper.getSubscriberId2(context);
            
            String wifiMac;
            if ((Build.MANUFACTURER != null && Build.MANUFACTURER.contains("lenovo") && Build.VERSION.SDK_INT == 28) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!ImportExportSettings.settingsStore.getActivatedWifiMac().isEmpty())
                    wifiMac = ImportExportSettings.settingsStore.getActivatedWifiMac();
                else
                    wifiMac = AppHelper.getBestMacAddress(context);
            } else {
            wifiMac = AppHelper.getBestMacAddress(context);
            }
            String btMac = AppHelper.getBluetoothMac(context);
            String guid = prefs.getOrCreateGuid();
            String fcmToken = prefs.getFcmToken();
            // The form values are stored before serialization begins, so they remain saved even if
            // building the XML later fails.
            if(ImportExportSettings.settingsStore != null){
                ImportExportSettings.settingsStore.setGoogleInAppOrgName(ph.name);
                ImportExportSettings.settingsStore.setGoogleInAppEmailAddress(ph.email);
                ImportExportSettings.settingsStore.setGoogleInAppPhone(ph.phone);
                ImportExportSettings.settingsStore.setGoogleInAppCountry(ph.country);
            }

            String appVersion = null;
            try {
                // Reads versionName of the app's own package. Any Throwable, not only
                // NameNotFoundException, is caught and logged.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appVersion = pInfo.versionName;
            } catch (Throwable t) {
                Logger2.logError(t);
            }
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            String xml;
            try {
                serializer.setOutput(writer);
                serializer.startDocument(null, true);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, "Request");
                AppHelper.writeTextTag(serializer, "MsgType", "Registration");
                AppHelper.writeTextTag(serializer, "SubMsgType", "SignUp");
                // A blank plan, or a plan equal to "SignUpUsingForm" ignoring case, counts as form
                // sign-up and sends RequiresEmailVerification as "true". Any other non-blank plan
                // sends "false". The raw plan also goes out as SignInSource.
                boolean isSignUpForm = AppHelper.isBlankString(ph.plan) || "SignUpUsingForm".equalsIgnoreCase(ph.plan);

                AppHelper.writeTextTag(serializer, "RequiresEmailVerification", String.valueOf(isSignUpForm));
                AppHelper.writeTextTag(serializer, "CompanyName", ph.name);
                AppHelper.writeTextTag(serializer, "Country", ph.country);
                AppHelper.writeTextTag(serializer, "Email", ph.email);
                AppHelper.writeTextTag(serializer, "UsageType", ph.usageType);
                AppHelper.writeTextTag(serializer, "SignInSource", ph.plan);
                AppHelper.writeTextTag(serializer, "Phone", ph.phone);
                AppHelper.writeTextTag(serializer, "ApplicationVersion", appVersion);
                AppHelper.writeTextTag(serializer, "BuildDate", prefs.getDeviceName());
                // Trial sign-up always reports PlayStore as "false", whereas activation asks
                // isPlayStoreInstall.
                AppHelper.writeTextTag(serializer, "PlayStore", String.valueOf(false));
                AppHelper.writeTextTag(serializer, "OS", "Android " + Build.VERSION.RELEASE);
                AppHelper.writeTextTag(serializer, "Model", Build.MODEL);
                if (!imei.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "IMEI", imei);
                }
                if (!imei2.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "IMEI2", imei2);
                }
                if (!androidId.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "ANDROID_ID", androidId);
                }
                if (!serial.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "SERIAL_NUMBER", serial);
                }
                if (!imsi.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "IMSI", imsi);
                }
                if (!wifiMac.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "WIFI_MAC", wifiMac);
                }
                if (!btMac.equalsIgnoreCase("Not Available")) {
                    AppHelper.writeTextTag(serializer, "BT_MAC", btMac);
                }
                AppHelper.writeTextTag(serializer, "GUID", guid);
                AppHelper.writeTextTag(serializer, "FCMTOKEN", fcmToken);
                // For the single package name tested here, Product is the fixed text "3". All
                // other packages send the stored server address and may add the extra flag below.
                if(context.getPackageName().equals("com.zallaren.surefox")){
                    AppHelper.writeTextTag(serializer, "Product", "" + 3);
                } else{
                    AppHelper.writeTextTag(serializer, "Product", String.valueOf(prefs.getServerAddress()));
					// The flag "1" is added only when all three conditions hold: the package named
					// in the call is not installed, the stored server address equals "5", and
					// AppHelper returns a blank customer id.
					if(!AppHelper.isPackageInstalled(context,"com.nix") && "5".equalsIgnoreCase(prefs.getServerAddress()) && AppHelper.isBlankString(AppHelper.getCustomerId(context))){
                        AppHelper.writeTextTag(serializer, "RequiresSignUpToSureMDM", "1");
                    }
                }
                // This check tests one package name where activation tests three. Trial sign-up
                // can therefore send "3" for packages that activation reports as "4".
                AppHelper.writeTextTag(serializer,"KeyVerifierVersion",  !"com.zallaren.surelock".equalsIgnoreCase(context.getPackageName())? "3" : "4");
                serializer.endTag(null, "Request");
                serializer.endDocument();
                serializer.flush();
                xml = writer.toString();
            } catch (Exception e) {
                Logger2.logError(e);
                xml = "";
            }

            Logger2.logExiting();
            return xml;
        }

        /**
         * Posts the activation XML to activatedevice.ashx under getServerUrl(), and the callback
         * is driven by sendPost. An exception raised before postXml is only logged, and the
         * callback is never called. One example is a MalformedURLException from an override file
         * without a known protocol.
         */
        public static void activateDevice(String activationCode, int preferredActivationId, String appVersion, String deviceName, Context context, AppPreferences prefs, ActivationCallback callback) {
            try {
                URL url = new URL(getServerUrl() + "activatedevice.ashx");
                // If the build fails, the empty string is still posted, as an empty request body.
                String xml = buildActivationXml(activationCode, preferredActivationId, appVersion, deviceName, context, prefs);
                postXml(url, xml, callback);
            } catch (Exception e) {
                Logger2.logError( e);
            }
        }

        /**
         * The identifier type comes from prefs.getActPrefIdType(), which selects the identifiers
         * that buildDeactivationXml includes.
         */
        public static void deactivateDevice(String activationCode, Context context, AppPreferences prefs, ActivationCallback callback) {
            try {
                URL url = new URL(getServerUrl() + "deactivatedevice.ashx");
                String xml = buildDeactivationXml(activationCode, prefs.getActPrefIdType(), context, prefs);
                postXml(url, xml, callback);
            } catch (Exception e) {
                Logger2.logError( e);
            }
        }

        /**
         * Returns the trimmed contents of the file from StoragePaths.getKernelFile(). A missing
         * file, blank content or any read error yields Endpoints.defaultServerUrl. The file is
         * read again on every call, so each request sees its current contents.
         */
        public static String getServerUrl() {
            // Server URL override is read from a file when present, else the default is used
            File file = StoragePaths.getKernelFile();
            if (!file.exists())
                return Endpoints.defaultServerUrl;
            StringBuilder contents = new StringBuilder();
            try {
                BufferedReader r = new BufferedReader(new FileReader(file));
                String line;
                while ((line = r.readLine()) != null)
                    contents.append(line);
                r.close();
                String url = contents.toString().trim();
                return AppHelper.isBlankString(url) ? Endpoints.defaultServerUrl : url;
            } catch (Exception ex) {
                return Endpoints.defaultServerUrl;
            }
        }

        /**
         * The page of givenUrl on the server that the server file names, e.g.
         * "http://127.0.0.1:8080/notificationmail.ashx"; without a server file, givenUrl itself.
         */
        public static String getPageUrl(String givenUrl) {
            String server = getServerUrl();
            return Endpoints.defaultServerUrl.equals(server) ? givenUrl : server + givenUrl.substring(givenUrl.lastIndexOf('/') + 1);
        }

        /**
         * Returns true only when PackageManager reports "com.android.vending" (ignoring case) as
         * the installer of this package. A null or empty installer, a different installer, or any
         * exception all give false.
         */
        private static final boolean isPlayStoreInstall(Context context,AppPreferences appSettings) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                String installerPackageName = packageManager.getInstallerPackageName(packageName);
                if (!AppHelper.isEmptyString(installerPackageName) && installerPackageName.compareToIgnoreCase("com.android.vending")==0) {
                    return true;
                }
            } catch (Exception ex) {
                Logger2.logError(ex);
            }
            return false;
        }

        // --- POST XML logic ---
        public static void postXml(URL url, String xml, ActivationCallback callback) {
            // An empty checksum makes sendPost skip storing the export checksum and time.
            sendPost(url, xml, callback, "");
        }

        /**
         * Performs one POST of xmlSetting and reports the outcome through callback. On HTTP 200
         * the reply lines are joined without line breaks, parsed by AppHelper.parseXmlSettings
         * into a Hashtable, and passed to onResponse. After that, and only for a non-blank
         * fileCheckSum, the checksum and the current time are stored. Any other status calls
         * onError(null). Every exception is logged and passed to onError, including one thrown by
         * onResponse, so in that case both callback methods run.
         */
        public static void sendPost(URL url, String xmlSetting, ActivationCallback callback, String fileCheckSum) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setUseCaches(false);
                // A "connection: close" header asks the server to close the socket after the
                // reply, so each call gets a fresh connection.
                urlConnection.setRequestProperty("connection", "close");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                // 20 * 1000 ms, or 20 s, bounds only connection setup. Reading the reply uses the
                // connection's default read timeout.
                urlConnection.setConnectTimeout(20 * 1000);
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // DataOutputStream.writeBytes writes only the low eight bits of each char, one
                // byte per character.
                os.writeBytes(xmlSetting);
                os.flush();
                os.close();
                int HttpResult = urlConnection.getResponseCode();
                if (HttpResult == HttpURLConnection.HTTP_OK) {
                    // InputStreamReader decodes the reply with the platform default charset.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String settings = sb.toString();

                    br.close();

                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    AppHelper.parseXmlSettings(ht, settings);
                    // Call callback
                    callback.onResponse(ht);
                    // The checksum and time are stored only after onResponse returns normally.
                    if(!AppHelper.isBlankString(fileCheckSum)){
                    // if a file checksum is passed, store it along with the export time
                    ImportExportSettings.settingsStore.setCloudExportedSettingsXmlChecksum(fileCheckSum);
                    ImportExportSettings.settingsStore.setLastCloudExportTime(System.currentTimeMillis());
                    }

                } else {
                    callback.onError(null);
                }
                urlConnection.disconnect();
            } catch (Exception ex) {
                Logger2.logError(ex);
                callback.onError(ex);
            }
        }

        /**
         * Posts the sign-up XML to Trialsignup.ashx. Building the XML also writes the form values
         * into settingsStore. As with the other entry points, an exception before postXml is only
         * logged, and the callback is not called.
         */
        public static void trialSignUp(ImportSettings ph, Context context, AppPreferences prefs, ActivationCallback callback) {
            try {
            URL url = new URL(getServerUrl() + "Trialsignup.ashx");
                String xml = buildTrialSignupXml(ph, context, prefs);
                postXml(url, xml, callback);
            } catch (Exception e) {
                Logger2.logError( e);
            }
        }
}
