/*
 * Runs an embedded NanoHTTPD server that serves pages from the app's bundled assets and accepts
 * media uploads into a Media folder under the storage root. serve uses the stored auth type to
 * decide whether Basic credentials are required, then serveAsset returns the asset for the URI or,
 * for PUT and POST, hands over to handleUpload. handleUpload checks the uploaded name's extension,
 * and saveMediaFile copies the temp file under a non-clashing name. The copy routine deletes the
 * temp file and announces the new path through the playlist Handler or MainActivity.
 * BuildFlags.legacyCopy picks between copying in memory and streaming.
 */
package app.server;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zallaren.exceptionhandler.ExceptionHandlerApplication;
import com.zallaren.surevideo.fragmentview.MainActivity;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import app.media.SureVideoSettings;
import app.permission.BuildFlags;
import app.playlist.PlaylistFragment;
import app.settings.AppHelper;
import app.settings.CryptoBase;
import app.settings.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import fi.iki.elonen.NanoHTTPD;

public class AssetHttpServer extends NanoHTTPD {
    /**
     * Source of the pages and scripts returned by loadAsset.
     */
    public AssetManager assets;

    public AssetHttpServer(AssetManager assets, final int port) {
        super(port);
        this.assets = assets;
    }

    /**
     * A BindException is logged and still reported as true, the same as a successful start; any
     * other failure returns false.
     */
    public boolean startServer() {
        try {
            start();
        } catch (BindException bex) {
            Logger2.logError(bex);
            return true;
        } catch (Exception e) {
            Logger2.logError(e);
            return false;
        }
        return true;
    }

    public void stopServer() {
        try {
            stop();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    @Override
    public Response serve(IHTTPSession request) {
        Method method = request.getMethod();
        // PUT and POST both count as uploads, for the auth check here and for dispatch in
        // serveAsset.
        boolean isUpload = Method.PUT.equals(method) || Method.POST.equals(method);
        // Auth type 0 serves everything openly, and type 1 with read-only set lets non-upload
        // requests through; any other case needs credentials. Example: type 1, read-only, GET is
        // served; the same request as POST must authenticate.
        if (SureVideoSettings.getInstance().getServerAuthType() == 0 ||
                (SureVideoSettings.getInstance().getServerAuthType() == 1 &&
                        SureVideoSettings.getInstance().isReadOnly() && !isUpload)) {
            return serveAsset(request);
        }

        // NanoHTTPD stores header names in lower case, so this lookup matches "Authorization".
        String authHeader = request.getHeaders().get("authorization");
        if (authHeader == null) {
            return unauthorizedResponse();
        }

        String[] credentials = decodeCredentials(authHeader);

        // The username is compared as sent; the stored password is decrypted with
        // CryptoBase.decryptAes before comparison.
        if (credentials != null && credentials[0].equals(SureVideoSettings.getInstance().getServerUsername()) &&
                        credentials[1].equals(CryptoBase.decryptAes(SureVideoSettings.getInstance().getServerPassword()))) {
            return serveAsset(request);
        }
        return unauthorizedResponse();
    }

    /**
     * substring(5) drops "Basic" and trim removes the following space. Example: "Basic dTpw" gives
     * "dTpw", which decodes to "u:p" and splits into ["u", "p"]. The split limit of 2 keeps any
     * further colons inside the password.
     */
    private String[] decodeCredentials(String authHeader) {
        String credentialString = authHeader.substring(5).trim(); // remove "Basic "
        byte[] decodedBytes = Base64.decode(credentialString, Base64.DEFAULT);
        String decoded = new String(decodedBytes, Charset.forName("UTF-8"));
        return decoded.split(":", 2); // [username, password]
    }

    /**
     * A 401 carrying a Basic challenge, which makes browsers prompt for a username and password.
     */
    private Response unauthorizedResponse() {
        Response response = newFixedLengthResponse(Response.Status.UNAUTHORIZED, "text/plain", "Authentication required");
        response.addHeader("WWW-Authenticate", "Basic realm=\"My Server\"");
        return response;
    }

    /**
     * The asset is loaded even for uploads, because it becomes the success reply; if handleUpload
     * throws, the asset is served with 200.
     */
    private Response serveAsset(IHTTPSession request) {
        String[] assetInfo = loadAsset(request);
        String content = assetInfo[0];
        String mimeType = assetInfo[1];
        Method method = request.getMethod();

            if (Method.PUT.equals(method) || Method.POST.equals(method)) {
                try {
                    return handleUpload(request);
                } catch (Exception e) {
                    Logger2.logError(e);
                }
            }

            return newFixedLengthResponse(Response.Status.OK, mimeType, content);
    }

    /**
     * Returns {content, mimeType}. When the asset cannot be opened or read, the error is logged
     * and both entries stay null.
     */
    private String[] loadAsset(IHTTPSession request) {
        String[] assetInfo = new String[2];
        try {
            InputStream fileStream = null;
            String mimeType = null;
            String uri = request.getUri();
            // "/", "/upload" and "/delete" map to index.html. Other URIs drop the leading slash,
            // e.g. "/app.js" opens asset "app.js" as application/javascript.
            if (uri.equalsIgnoreCase("/") || uri.equalsIgnoreCase("/upload") || uri.equalsIgnoreCase("/delete")) {
                fileStream = assets.open("index.html");
                mimeType = "text/html";
            } else {
                // Example: "/css/site.css" opens asset "css/site.css", which is typed text/css.
                fileStream = assets.open(uri.substring(1, uri.length()));
                mimeType = mimeTypeFor(uri.substring(1, uri.length()));
            }

            String content;
            try {
                content = CharStreams.toString(new InputStreamReader(fileStream, Charsets.UTF_8));
            } finally {
                // Closes the asset stream even when reading it fails.
                fileStream.close();
            }

            assetInfo[0] = content;
            assetInfo[1] = mimeType;
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return assetInfo;
    }

    /**
     * Chooses the type by suffix alone: null for an empty name, and application/octet-stream for
     * anything unmatched, e.g. "movie.mp4".
     */
    private String mimeTypeFor(String file) {
        String mimeType = null;
        if (TextUtils.isEmpty(file))  {
            return mimeType;
        }

        if (file.endsWith(".html")) {
            mimeType = "text/html";
        } else if (file.endsWith(".js")) {
            mimeType = "application/javascript";
        } else if (file.endsWith(".css")) {
            mimeType = "text/css";
        } else {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    /**
     * parseBody stores each uploaded part in a temp file and fills files with field name to temp
     * path; the "files[]" parameter holds the client's file name. On success the reply is the page
     * for the URI, e.g. index.html for "/upload".
     */
    private Response handleUpload(IHTTPSession request) {
        Map<String,String> parms = new HashMap<>();
        Map<String, String> files = new HashMap<>();

        String[] assetInfo = loadAsset(request);
        String content = assetInfo[0];
        String mimeType = assetInfo[1];

        try {
            request.parseBody(files);
            parms = request.getParms();
            String filename = parms.get("files[]");
            // The name is accepted if any one of the three AppHelper extension checks passes.
            if (!AppHelper.hasAllowedExtension(filename, ExceptionHandlerApplication.getAppContext())
                    && !AppHelper.hasSupportedExtension(filename, ExceptionHandlerApplication.getAppContext())
                    && !AppHelper.hasDocumentExtension(filename, ExceptionHandlerApplication.getAppContext())) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Invalid file type. Please upload a valid media file.");
            }
            // Only the first uploaded part is saved, because the loop returns on its first entry;
            // an empty map falls through to the 400 below.
            for (Iterator<Map.Entry<String, String>> iterator = files.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, String> entry = iterator.next();
                String tmpfile = entry.getKey();
                String tmpPath = entry.getValue();
                if (!saveMediaFile(filename, tmpPath)) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Invalid file type. Please upload a valid media file.");
                }

                return newFixedLengthResponse(Response.Status.OK, mimeType, content);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Invalid file type. Please upload a valid media file.");
    }

    private boolean saveMediaFile(String filename, String tmpPath) {
        try {
            // Created with mkdir, which makes one level, so the storage root must already exist.
            File mediaFolder = new File(AppHelper.getStorageRoot(), "Media");
            if (!mediaFolder.exists()){
                mediaFolder.mkdir();
            }

            // Keep only the last path segment so the upload stays inside the media folder
            File dest = new File(mediaFolder, new File(filename).getName());

            if (dest.exists()){
                // The unique path is not created here; the copy creates it when it opens the file
                // for writing.
                String uniqueFilename = uniqueFileName(dest);
                dest = new File(uniqueFilename);
            } else {
                dest.createNewFile();
            }

            File tempFile = new File(tmpPath);
            copyFile(tempFile, dest);

            // The temp file is deleted only after a successful copy
            return !tempFile.exists();
        } catch (Exception e) {
            Logger2.logError(e);
            return false;
        }
    }

    /**
     * The extension is the text after the last dot, and the loop inserts "(n)" before it until the
     * path is free. Example: ".../Media/clip.mp4" taken gives ".../Media/clip(1).mp4", then "(2)"
     * if that is taken too. A name without a dot yields one split element, so the [1] index throws
     * and saveMediaFile reports failure.
     */
    private String uniqueFileName(File file) {
        String orgFilenane = file.getAbsolutePath();
        String fileExtension = orgFilenane.split("\\.(?=[^\\.]+$)")[1];
        int copy = 0;
        String filePath = file.getAbsolutePath();

        file = new File(orgFilenane);

        while (file.exists()) {
            copy++;
            String changefilePath = filePath.replace("." + fileExtension, "(" + copy + ")." + fileExtension);
            file = new File(changefilePath);
        }

        return file.getAbsolutePath();
    }

    /**
     * Both routines drop a single leading line-feed byte, write the rest, delete the source and
     * notify; errors are logged, not thrown.
     */
    public void copyFile(File sourceFile, File dest) {
        try {
            if (BuildFlags.legacyCopy) {
                copyFileInMemory(sourceFile, dest);
            } else {
                copyFileStreaming(sourceFile, dest);
            }
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    private void copyFileInMemory(File sourceFile, File dest) {
        try {
            // Read entire file into memory
            byte[] bytes;
            // The entire source is held in memory, so the file size is bounded by the heap.
            try (FileInputStream in = new FileInputStream(sourceFile)) {
                bytes = IOUtils.toByteArray(in);
            }

            // Check if the first byte (if present) is the line feed (0A) and remove it if necessary
            String firstByte = (bytes.length > 0) ? Integer.toBinaryString(bytes[0] & 0xFF | 0x100).substring(1) : "";
            // OR with 0x100 forces nine binary digits, and substring(1) keeps eight zero-padded
            // ones, so 0x0A becomes "100001010" and then "00001010". An empty file gives "", and
            // nothing is dropped.
            if (firstByte.equals("00001010")) { // Binary representation of line feed (0A)
                // Remove the first byte
                bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
            }

            // Write the byte array to the destination file
            FileOutputStream fos = new FileOutputStream(dest);
            fos.write(bytes);
            fos.close();

            // Reached only after the write completes; an exception earlier leaves the source in
            // place, which saveMediaFile reads as failure.
            sourceFile.delete();
            notifyMediaAdded(dest.getAbsolutePath());

        } catch (Exception e) {
            Logger2.logError(e);
        }
    }

    private void copyFileStreaming(File sourceFile, File dest) {
        try (FileInputStream in = new FileInputStream(sourceFile);
             FileOutputStream out = new FileOutputStream(dest)) {

            // Check if the first byte is line feed (0A) and skip it
            int firstByte = in.read();
            // -1 means an empty source, which leaves the destination empty. A first byte of 0x0A
            // is dropped; any other first byte is written back before the chunked copy.
            if (firstByte != -1 && firstByte != 0x0A) {
                out.write(firstByte); // Write the first byte if it's not 0A
            }

            // Copy the rest of the file in chunks
            byte[] buffer = new byte[16 * 1024]; // 16KB buffer
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();

            // Reached only after every chunk is written and flushed; an IOException earlier leaves
            // the temp file, which saveMediaFile reads as failure.
            sourceFile.delete();
            notifyMediaAdded(dest.getAbsolutePath());
        } catch (IOException e) {
            Logger2.logError(e);
        }
    }

    /**
     * Posts message 1001 with the path to the playlist Handler, 100 ms later. When no Handler is
     * set, MainActivity.onMediaAdded is called directly on the current thread.
     */
    private void notifyMediaAdded(String fileName) {
        Message message = new Message();
        message.what = 1001;
        message.obj = fileName; // Pass the filename

        Handler eventBus = PlaylistFragment.eventBus;
        if (eventBus != null) {
            eventBus.sendMessageDelayed(message, 100);
        } else {
            MainActivity.onMediaAdded(fileName, true);
        }
    }
}
