package app.network;

/**
 * The activation server the app talks to when the server file (StoragePaths.getKernelFile) does
 * not name one. The default host is a reserved name that never resolves, so a device activates
 * only against the server its server file points at.
 */
public abstract class Endpoints {
    /** Base URL; the .ashx page names are appended to it. */
    public static String defaultServerUrl = "https://activation.invalid/";
    /** The same server, as compared with the URL in use (AppHelper.getTrustedCalendar). */
    public static String defaultServer = defaultServerUrl;
}
