/*
 * Sends mail through an HTTP notification endpoint, passing every field as a query parameter.
 * buildQuery takes each value's ASCII bytes, Base64-encodes them (URL-safe, without padding or
 * line breaks) and then URL-encodes the result. sendMailWithAttachment also streams a file as the
 * POST body, while sendMail only opens the URL and reads the status. Both return true only on HTTP
 * 200; otherwise they log the error and return false.
 */
package app.settings;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class MailSender {

    /**
     * Parameter order follows HashMap iteration, so it is not fixed; values must be non-null.
     * Example: "Hi" becomes "SGk" because the padding is dropped.
     */
    private static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> item : params.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            String encoded = Base64.encodeToString(item.getValue().getBytes("ASCII"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            encoded = URLEncoder.encode(encoded, "ASCII");
            result.append(String.format("%s=%s", item.getKey(), encoded));
        }
        return result.toString();
    }

    public static boolean sendMailWithAttachment(String to, String subject, String message, File attachment, String attachmentFileName) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // Null or blank fields are left out of the query rather than sent empty.
            if (to != null && to.trim().length() > 0) params.put("to", to);
            if (attachmentFileName != null && attachmentFileName.trim().length() > 0) params.put("filename", attachmentFileName);
            if (subject != null && subject.trim().length() > 0) params.put("subject", subject);
            if (message != null && message.trim().length() > 0) params.put("body", message);
            // The endpoint is passed through getPageUrl, and its result is used as the base URL.
            String strUrl = ActivationClient.getPageUrl("https://notify.example/notificationmail.ashx") + "?" + buildQuery(params);
            // The check only warns; the request is still sent.
            if (strUrl.length() > 2048 * 1024 - 1) {
                System.err.println("WARNING: URL is too long. 404 will be returned.");
            }
            URL url = new URL(strUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            // Without it getOutputStream refuses the request body.
            con.setDoOutput(true);
            // Chunked mode streams the file without knowing its length in advance.
            con.setChunkedStreamingMode(8192);

            // A null or missing attachment makes FileInputStream throw, and the outer catch turns
            // that into false.
            try (OutputStream out = con.getOutputStream();
                 FileInputStream in = new FileInputStream(attachment)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                in.close();
            }

            // Reading the response code completes the request; any status other than 200 is thrown
            // and ends in false.
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) { // 200 OK
                throw new RuntimeException("Response from server: " + responseCode);
            }
            return true;
        } catch (Exception error) {
            Logger2.logError(error);
        }
        return false;
    }

    /**
     * Send mail.
     */
    public static boolean sendMail(String to, String cc, String bbc, String subject, String message, boolean isHtml) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (to != null && to.trim().length() > 0) params.put("to", to);
        if (cc != null && cc.trim().length() > 0) params.put("cc", cc);
        if (bbc != null && bbc.trim().length() > 0) params.put("bcc", bbc);
        if (subject != null && subject.trim().length() > 0) params.put("subject", subject);
        if (message != null && message.trim().length() > 0) params.put("body", message);
        // isHtml is always sent, as "true" or "false".
        params.put("isHtml", String.valueOf(isHtml));
        try {
            String strUrl = ActivationClient.getPageUrl("https://notify.example/notificationmail.ashx") + "?" + buildQuery(params);
            if (strUrl.length() > 2048 * 1024 - 1) {
                System.err.println("WARNING: URL is too long. 404 will be returned.");
            }
            URL url = new URL(strUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // With no method or body set, getResponseCode sends a plain GET that carries only the
            // query.
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) { // 200 OK
                throw new RuntimeException("Response from server: " + responseCode);
            }
            return true;
        } catch (Exception error) {
            Logger2.logError(error);
        }
        return false;
    }
}
