// Local stand-in for the activation/licence server, the cloud settings server and the mail relay
// that the app calls (the .ashx pages under the server URL that ActivationClient.getServerUrl reads
// from the server file, StoragePaths.getKernelFile). It runs on NanoHTTPD at http://127.0.0.1:<port>/
// and is reached only through that file (writeServerFile). The licence pages always refuse: no
// licence, trial or purchase is ever granted. Cloud settings are kept in memory under their Cloud ID
// and given back on request; mails and log uploads are recorded, not sent on.
// Run: java localserver.LocalServer [port] [server file]   (port 0 picks a free one)
package localserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import fi.iki.elonen.NanoHTTPD;

public class LocalServer extends NanoHTTPD {

    /** The answer of every licence page. */
    public static final String REFUSAL = "This local server grants no licence, trial or purchase.";

    /** One mail as MailSender sends it: its decoded query fields and the attachment, if any. */
    public static final class Mail {
        public final Map<String, String> fields;
        public final byte[] attachment;

        Mail(Map<String, String> fields, byte[] attachment) {
            this.fields = fields;
            this.attachment = attachment;
        }
    }

    private final Map<String, String> cloudSettings = new ConcurrentHashMap<>();
    private final List<Mail> mails = Collections.synchronizedList(new ArrayList<Mail>());
    /** The zips ExportLogs uploaded (logshandler.ashx), in order. */
    private final List<byte[]> logUploads = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Random random = new Random();

    public LocalServer(int port) {
        super("127.0.0.1", port);
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start(SOCKET_READ_TIMEOUT, false);
        if (args.length > 1)
            server.writeServerFile(new File(args[1]));
        System.out.println("Local server at " + server.getServerUrl());
    }

    /** The base URL the .ashx page names are appended to. */
    public String getServerUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /** Points the app at this server: writes its URL into the server file. */
    public void writeServerFile(File serverFile) throws IOException {
        if (serverFile.getParentFile() != null)
            serverFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(serverFile);
        writer.write(getServerUrl());
        writer.close();
    }

    public List<Mail> getMails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    public List<byte[]> getLogUploads() {
        synchronized (logUploads) {
            return new ArrayList<>(logUploads);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String page = session.getUri().substring(session.getUri().lastIndexOf('/') + 1).toLowerCase();
            byte[] body = readBody(session);
            switch (page) {
                case "activatedevice.ashx":
                case "deactivatedevice.ashx":
                case "trialsignup.ashx":
                case "getskubypid.ashx":
                case "getmeactivationbygoogletoken.ashx":
                    return respond("Result", "false", "Message", REFUSAL, "ErrorCode", "403", "Reason", REFUSAL);
                case "putsettings.ashx":
                    return putSettings(parseRequest(body));
                case "getsettings.ashx":
                    return getSettings(parseRequest(body));
                case "notificationmail.ashx":
                    recordMail(session.getParameters(), body);
                    return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
                case "logshandler.ashx":
                    return recordLogUpload(body);
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    /** CloudSettingsSync.exportSettings: stores the settings under the given id, or a new one. */
    private Response putSettings(Map<String, String> request) {
        String settingsXml = request.get("SettingsXML");
        if (settingsXml == null)
            return respond("Result", "false", "Message", "No settings were sent.", "ErrorCode", "400");
        if ("true".equalsIgnoreCase(request.get("DecodeSettingsXML")))
            settingsXml = new String(Base64.getMimeDecoder().decode(settingsXml), StandardCharsets.UTF_8);
        String cloudId = request.get("CloudID");
        synchronized (cloudSettings) {
            // A new export gets a new ten-digit id (the app takes ids of more than 9 characters).
            if (cloudId == null || cloudId.trim().isEmpty()) {
                do
                    cloudId = String.valueOf(1000000000L + (long) (random.nextDouble() * 9000000000L));
                while (cloudSettings.containsKey(cloudId));
            }
            cloudId = cloudId.trim();
            cloudSettings.put(cloudId, settingsXml);
        }
        return respond("Result", "true", "CloudID", cloudId);
    }

    /** CloudSettingsSync.importSettings(Async): the settings stored under the id, or their checksum. */
    private Response getSettings(Map<String, String> request) throws Exception {
        String cloudId = request.get("CloudID") == null ? "" : request.get("CloudID").trim();
        String settingsXml = cloudSettings.get(cloudId);
        if (settingsXml == null)
            return respond("Result", "false", "Message", "No settings are stored under Cloud ID " + cloudId + ".", "ErrorCode", "404");
        if ("true".equalsIgnoreCase(request.get("Checksum")))
            return respond("Result", "true", "Checksum", md5(settingsXml));
        return respond("Result", "true", "SettingsXML", settingsXml);
    }

    /** MailSender: the query values are URL-safe Base64; sendMailWithAttachment posts the file. */
    private void recordMail(Map<String, List<String>> query, byte[] attachment) {
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, List<String>> item : query.entrySet())
            fields.put(item.getKey(), new String(Base64.getUrlDecoder().decode(item.getValue().get(0).trim()), StandardCharsets.US_ASCII));
        mails.add(new Mail(fields, attachment));
        System.out.println("Mail recorded: " + fields);
    }

    /** ExportLogs posts the log zip as the body and shows the Cloud ID it is given back. */
    private Response recordLogUpload(byte[] zip) throws IOException {
        logUploads.add(zip);
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                names.add(entry.getName());
        }
        System.out.println("Log upload recorded: " + zip.length + " bytes, " + names);
        return respond("Result", "true", "CloudID", String.valueOf(1000000000L + (long) (random.nextDouble() * 9000000000L)));
    }

    /** The callers' bodies: fixed length (XML posts) or chunked (MailSender's attachment). */
    private static byte[] readBody(IHTTPSession session) throws IOException {
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String length = session.getHeaders().get("content-length");
        if (length != null) {
            copy(in, out, Long.parseLong(length.trim()));
        } else if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
            long size;
            while ((size = Long.parseLong(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, out, size);
                readLine(in);
            }
            readLine(in);
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long count) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while (count > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, count))) != -1) {
            out.write(buffer, 0, read);
            count -= read;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                line.append((char) c);
        return line.toString();
    }

    /**
     * The callers post <Request><Name>value</Name>...</Request>, written with
     * DataOutputStream.writeBytes (one byte per char).
     */
    private static Map<String, String> parseRequest(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        try {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text.substring(text.indexOf('<'))))).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
                if (node.getNodeType() == Node.ELEMENT_NODE)
                    fields.put(node.getNodeName(), node.getTextContent());
        } catch (Exception e) {
            System.out.println("Unreadable request: " + e);
        }
        return fields;
    }

    /**
     * <Response><Name>value</Name>...</Response>; AppHelper.parseXmlSettings reads it as
     * "ResponseName". The callers join the response lines, so line breaks in values go as
     * character references.
     */
    private static Response respond(String... namesAndValues) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>");
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
            xml.append('<').append(namesAndValues[i]).append('>').append(escape(namesAndValues[i + 1]))
                    .append("</").append(namesAndValues[i]).append('>');
        xml.append("</Response>");
        return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=utf-8", xml.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\r", "&#13;").replace("\n", "&#10;");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
