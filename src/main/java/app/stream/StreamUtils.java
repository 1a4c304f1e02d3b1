package app.stream;

/**
 * Stream addresses beyond the http/rtp/rtsp prefixes that callers check themselves.
 */
public class StreamUtils {

    /**
     * An HLS playlist (.m3u8, any case) is played as a stream, wherever it lies.
     */
    public static boolean isStreamUrl(String path) {
        return path != null && path.toLowerCase().endsWith(".m3u8");
    }
}
