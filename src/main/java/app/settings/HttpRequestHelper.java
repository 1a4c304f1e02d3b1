/*
 * Sends a map of string properties to a URL as an XML POST body and turns the XML reply into a
 * settings table delivered through an HttpCallback. serializeToXml builds the body, and
 * postRequest writes it and reads the reply when the status is 200. postRequest then hands the
 * joined reply text to AppHelper.parseXmlSettings. Exceptions go to onError, and onSuccess runs
 * only after the reader and connection are released.
 */
package app.settings;

import android.util.Xml;

import app.logging.LogBook;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlSerializer;

public abstract class HttpRequestHelper {

    /**
     * A call to postRequest ends in onSuccess, in onError, or in neither when the server answers
     * with a status other than 200.
     */
    public interface HttpCallback {
        void onSuccess(Dictionary parameters);
        void onError(Exception e);
    }

    /**
     * Example: {"Id": "7"} gives an XML declaration, then <Request> holding <Id>7</Id>, indented.
     * Keys become element names and values are cast to String. Any exception is logged and "" is
     * returned, never partial XML.
     */
    public static String serializeToXml(Map properties) {
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String output = "";
        try {
            // generate the request xml with properties
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument(null, true);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            xmlSerializer.startTag(null,"Request");

            Set<String> keys = properties.keySet();
            for (String key : keys) {
                xmlSerializer.startTag(null,key);
                xmlSerializer.text((String)properties.get(key));
                xmlSerializer.endTag(null,key);
            }

            xmlSerializer.endTag(null,"Request");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
            output = writer.toString();
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return output;
    }

    public static void postRequest(String requestURL, Map properties, HttpCallback callback) {
        HttpURLConnection conn = null;
        BufferedReader in = null;
        Hashtable settings = null;
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            // Each call opens its own connection and disconnects it in the finally block, so the
            // server is asked not to keep it alive.
            conn.setRequestProperty("connection", "close");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            // Write the request body
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // generate the request xml with properties and write to stream
            String request = serializeToXml(properties);
            // writeBytes sends only the low eight bits of each char, so the body is one byte per
            // character.
            out.writeBytes(request);
            LogBook.log("GenericHTTP", 0, request.length());
            out.flush();
            out.close();

            int responseCode = conn.getResponseCode();
            // Any other status leaves settings null, so neither callback fires.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                // process the response from the server
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line terminators, so the lines are joined with no newlines before
                // parsing.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                String response = sb.toString();
                in.close();

                settings = new Hashtable();
                AppHelper.parseXmlSettings(settings, response);
            }
        } catch (Exception e) {
            // onSuccess runs after this block, so its own exceptions do not reach this catch.
            // The reader and connection are released in the finally block.
            callback.onError(e);
            return;
        } finally {
            AppHelper.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (settings != null) {
            callback.onSuccess(settings);
        }
    }
}
