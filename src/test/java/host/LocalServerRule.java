package host;

import java.io.File;

import org.junit.rules.ExternalResource;

import app.permission.StoragePaths;
import fi.iki.elonen.NanoHTTPD;
import localserver.LocalServer;

/**
 * The licence, cloud and mail server on this machine for one test: started on a free port and named in
 * the app's server file, which is deleted again afterwards; get() gives what it recorded.
 */
public class LocalServerRule extends ExternalResource {
    private LocalServer server;
    private File serverFile;

    @Override
    protected void before() throws Throwable {
        server = new LocalServer(0);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        serverFile = StoragePaths.getKernelFile();
        server.writeServerFile(serverFile);
    }

    public LocalServer get() {
        return server;
    }

    @Override
    protected void after() {
        server.stop();
        serverFile.delete();
    }
}
