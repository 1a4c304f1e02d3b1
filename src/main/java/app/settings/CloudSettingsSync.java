package app.settings;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Xml;

import app.ids.ResourceIds;
import app.logging.LogBook;

import com.zallaren.common.ui.ImportExportSettings;
import com.zallaren.exceptionhandler.ExceptionHandlerApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.xmlpull.v1.XmlSerializer;

public abstract class CloudSettingsSync {
    private static void clearStaleImportState(long lastFailedImportTime) {
        if (lastFailedImportTime != 0 && System.currentTimeMillis() - lastFailedImportTime > 300000) {
            Logger2.logInfo("Resetting failed cloud import details as the last failed attempt was more than 5 minutes ago.");
            AppHelper.updateImportFailureCount(false);
        }
    }

    private static boolean isExportThrottled(ActivationClient.ActivationCallback callback) {
        try {
            if (ImportExportSettings.settingsStore.getLastCloudExportTime() != 0
                    && ImportExportSettings.settingsStore.getLastCloudExportTime() > System.currentTimeMillis() - 30000L) {
                if (callback != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        Logger2.logError(e);
                    }
                    callback.onError(new Exception("Settings can only be exported once in 30 seconds."));
                }
                return true;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    private static boolean isDuplicateExport(String cloudId, String checksum, ActivationClient.ActivationCallback callback) {
        try {
            String existingChecksum = ImportExportSettings.settingsStore.getCloudExportedSettingsXmlChecksum();
            if (!AppHelper.isBlankString(existingChecksum)
                    && !AppHelper.isBlankString(checksum)
                    && checksum.equals(existingChecksum)
                    && (AppHelper.isBlankString(cloudId) || cloudId.equals(ImportExportSettings.settingsStore.getCloudExportId()))) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Logger2.logError(e);
                }
                if (callback != null) {
                    callback.onError(new Exception("No changes detected. These settings have already been exported. Please select the existing Cloud ID from 'Use Existing Cloud ID'."));
                }
                return true;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    private static boolean isImportBlocked(ActivationClient.ActivationCallback callback, long lastFailedImportTime) {
        try {
            if (ImportExportSettings.settingsStore.getFailedCloudImportCount() >= 5) {
                if (lastFailedImportTime == 0L) {
                    ImportExportSettings.settingsStore.setLastFailedCloudImportTime(System.currentTimeMillis());
                }
                Logger2.logInfo("Cloud import failed too many times in last minute, skipping import");
                if (callback != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger2.logError(e);
                    }
                    callback.onError(new Exception(com.zallaren.exceptionhandler.ExceptionHandlerApplication.getAppContext().getResources().getString(ResourceIds.tooManyFailedImports)));
                }
                return true;
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return false;
    }

    private static String buildExportRequest(String cloudId, Context context, AppPreferences prefs, String encodedSettings) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, Boolean.TRUE);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "Request");

            serializer.startTag(null, "CloudID");
            serializer.text(cloudId);
            serializer.endTag(null, "CloudID");

            serializer.startTag(null, "DecodeSettingsXML");
            serializer.text(String.valueOf(true));
            serializer.endTag(null, "DecodeSettingsXML");

            serializer.startTag(null, "SettingsXML");
            serializer.cdsect(encodedSettings);
            serializer.endTag(null, "SettingsXML");

            serializer.startTag(null, "OS");
            serializer.text("Android " + Build.VERSION.RELEASE);
            serializer.endTag(null, "OS");

            serializer.startTag(null, "Model");
            serializer.text(Build.MODEL);
            serializer.endTag(null, "Model");

            serializer.startTag(null, "ActivationCode");
            serializer.text(prefs.getActivationCode());
            serializer.endTag(null, "ActivationCode");

            String imei1 = AppHelper.getImei(context);
            serializer.startTag(null, "IMEI");
            Logger2.logInfo("imei1 = " + CryptoBase.encryptAes(imei1));
            serializer.text(imei1);
            serializer.endTag(null, "IMEI");

            String imei2 = AppHelper.getImeiForSlot(context);
            serializer.startTag(null, "IMEI2");
            Logger2.logInfo("imei2 = " + CryptoBase.encryptAes(imei2));
            serializer.text(imei2);
            serializer.endTag(null, "IMEI2");

            String androidId = AppHelper.getAndroidId(context);
            serializer.startTag(null, "ANDROID_ID");
            serializer.text(androidId);
            serializer.endTag(null, "ANDROID_ID");

            String serialNumber = AppHelper.getSerialNumber(context);
            serializer.startTag(null, "SERIAL_NUMBER");
            serializer.text(serialNumber);
            serializer.endTag(null, "SERIAL_NUMBER");

            String imsi = AppHelper.getSubscriberId2(context);
            serializer.startTag(null, "IMSI");
            Logger2.logInfo("imsi = " + imsi);
            serializer.text(imsi);
            serializer.endTag(null, "IMSI");

            String wifiMac = AppHelper.getBestMacAddress(context);
            serializer.startTag(null, "WIFI_MAC");
            Logger2.logInfo("wifimac = " + wifiMac);
            serializer.text(wifiMac);
            serializer.endTag(null, "WIFI_MAC");

            String btMac = AppHelper.getBluetoothMac(context);
            serializer.startTag(null, "BT_MAC");
            serializer.text(btMac);
            serializer.endTag(null, "BT_MAC");

            serializer.startTag(null, "GUID");
            serializer.text(prefs.getOrCreateGuid());
            serializer.endTag(null, "GUID");

            serializer.startTag(null, "Product");
            serializer.text(prefs.getServerAddress());
            serializer.endTag(null, "Product");

            serializer.endTag(null, "Request");
            serializer.endDocument();
            serializer.flush();
            return writer.toString();
        } catch (Exception e) {
            Logger2.logError(e);
            return "";
        }
    }

    private static String buildImportRequest(String cloudId, int actPrefIdType, Context context, AppPreferences prefs, boolean checksumOnly) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument(null, Boolean.TRUE);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "Request");

            serializer.startTag(null, "CloudID");
            serializer.text(cloudId);
            serializer.endTag(null, "CloudID");

            serializer.startTag(null, "OS");
            serializer.text("Android " + Build.VERSION.RELEASE);
            serializer.endTag(null, "OS");

            serializer.startTag(null, "Model");
            serializer.text(Build.MODEL);
            serializer.endTag(null, "Model");

            serializer.startTag(null, "ActivationCode");
            serializer.text(prefs.getActivationCode());
            serializer.endTag(null, "ActivationCode");

            String imei1 = AppHelper.getImei(context);
            serializer.startTag(null, "IMEI");
            Logger2.logInfo("imei1 = " + CryptoBase.encryptAes(imei1));
            serializer.text(imei1);
            serializer.endTag(null, "IMEI");

            String imei2 = AppHelper.getImeiForSlot(context);
            serializer.startTag(null, "IMEI2");
            Logger2.logInfo("imei2 = " + CryptoBase.encryptAes(imei2));
            serializer.text(imei2);
            serializer.endTag(null, "IMEI2");

            String androidId = AppHelper.getAndroidId(context);
            serializer.startTag(null, "ANDROID_ID");
            serializer.text(androidId);
            serializer.endTag(null, "ANDROID_ID");

            String serialNumber = AppHelper.getSerialNumber(context);
            serializer.startTag(null, "SERIAL_NUMBER");
            serializer.text(serialNumber);
            serializer.endTag(null, "SERIAL_NUMBER");

            String imsi = AppHelper.getSubscriberId2(context);
            serializer.startTag(null, "IMSI");
            Logger2.logInfo("imsi = " + imsi);
            serializer.text(imsi);
            serializer.endTag(null, "IMSI");

            String wifiMac = AppHelper.getBestMacAddress(context);
            serializer.startTag(null, "WIFI_MAC");
            Logger2.logInfo("wifimac = " + wifiMac);
            serializer.text(wifiMac);
            serializer.endTag(null, "WIFI_MAC");

            String btMac = AppHelper.getBluetoothMac(context);
            serializer.startTag(null, "BT_MAC");
            serializer.text(btMac);
            serializer.endTag(null, "BT_MAC");

            serializer.startTag(null, "GUID");
            serializer.text(prefs.getOrCreateGuid());
            serializer.endTag(null, "GUID");

            serializer.startTag(null, "Product");
            serializer.text(prefs.getServerAddress());
            serializer.endTag(null, "Product");

            serializer.startTag(null, "Checksum");
            serializer.text(String.valueOf(checksumOnly));
            serializer.endTag(null, "Checksum");

            serializer.endTag(null, "Request");
            serializer.endDocument();
            serializer.flush();
            return writer.toString();
        } catch (Exception e) {
            Logger2.logError(e);
            return "";
        }
    }

    public static void exportSettings(String cloudId, Context context, AppPreferences prefs, ActivationClient.ActivationCallback callback) {
        try {
            String encodedSettings = Base64.encodeToString(ImportExportSettings.settingsStore.getLockScreenText().getBytes(), 0);
            String checksum = AppHelper.sha512Hex(encodedSettings);
            if (isDuplicateExport(cloudId, checksum, callback)) {
                Logger2.logInfo("### Import Export settings:: 6: Duplicate settings export detected.");
                return;
            }
            if (isExportThrottled(callback)) {
                Logger2.logInfo("### Import Export settings:: 7: Export blocked due to recent activity.");
                return;
            }

            String requestXml = buildExportRequest(cloudId, context, prefs, encodedSettings);
            URL putSettingsUrl = new URL(ActivationClient.getServerUrl() + "putsettings.ashx");
            ActivationClient.sendPost(putSettingsUrl, requestXml, callback, checksum);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public static String importSettings(String cloudId, Context context, AppPreferences prefs, boolean checksumOnly) {
        String errorMessage;
        try {
            String requestXml = buildImportRequest(cloudId, prefs.getActPrefIdType(), context, prefs, checksumOnly);
            URL getSettingsUrl = new URL(ActivationClient.getServerUrl() + "getsettings.ashx");
            HttpURLConnection connection = (HttpURLConnection) getSettingsUrl.openConnection();
            connection.setUseCaches(false);
            connection.setRequestProperty("connection", "close");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(requestXml);
            outputStream.flush();
            outputStream.close();

            LogBook.log("importSettings1", 0, Long.valueOf(requestXml.length()).intValue());
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                String responseXml = response.toString();
                reader.close();
                Hashtable<String, Object> responseMap = new Hashtable<>();
                AppHelper.parseXmlSettings(responseMap, responseXml);

                String responseResult = AppHelper.getValueOrDefault(responseMap, "ResponseResult", 0, String.valueOf(false));
                if (responseResult.equalsIgnoreCase("true")) {
                    if (checksumOnly) {
                        return AppHelper.getListItem(responseMap, "ResponseChecksum", 0);
                    }
                    return AppHelper.getListItem(responseMap, "ResponseSettingsXML", 0);
                }

                errorMessage = "Error Importing From cloud: " + AppHelper.getListItem(responseMap, "ResponseMessage", 0);
            } else {
                errorMessage = "Error Importing From cloud: Failed";
            }

            Logger2.logInfo(errorMessage);
            connection.disconnect();
        } catch (Exception e) {
            Logger2.logError(e);
        }

        Logger2.logInfo("Something went wrong unable to fetch setitngs from cloud");
        return "";
    }

    public static void importSettingsAsync(String cloudId, Context context, AppPreferences prefs, ActivationClient.ActivationCallback callback, boolean checksumOnly) {
        try {
            long lastFailedImportTime = ImportExportSettings.settingsStore.getLastFailedCloudImportTime();
            clearStaleImportState(lastFailedImportTime);
            if (isImportBlocked(callback, lastFailedImportTime)) {
                Logger2.logInfo("### Import Export settings:: 1: Cloud import blocked due to too many failed attempts.");
                return;
            }

            String requestXml = buildImportRequest(cloudId, prefs.getActPrefIdType(), context, prefs, checksumOnly);
            URL getSettingsUrl = new URL(ActivationClient.getServerUrl() + "getsettings.ashx");
            ActivationClient.postXml(getSettingsUrl, requestXml, callback);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
