package app.quicksettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.settings.Logger2;

/**
 * Loads the pictures of local video and audio files for the quick settings screens: a video frame,
 * or an audio file's embedded artwork. The work runs on one background thread and the result is set
 * on the main thread, only if the view still shows the same path (list rows are recycled). A file
 * without a picture leaves the view's default icon.
 */
public class QuickSettingsHelper {
    private static final int THUMBNAIL_SIZE = 256;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Row thumbnails by type and path, up to an eighth of the heap (at most 64 MB). */
    private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Map<ImageView, String> pending = new WeakHashMap<>();

    /** The context is the hosting screen; nothing is kept of it. */
    public QuickSettingsHelper(Context context) {
    }

    /** A small picture for a row of a media list. */
    public void loadThumbnail(String path, int mediaType, ImageView imageView) {
        load(path, mediaType, imageView, true);
    }

    /** The full-size picture for the media preview. */
    public void loadMediaImage(String path, int mediaType, ImageView imageView) {
        load(path, mediaType, imageView, false);
    }

    private void load(final String path, final int mediaType, final ImageView imageView, final boolean thumbnail) {
        if (path == null || imageView == null) {
            return;
        }
        final String key = mediaType + ":" + path;
        synchronized (pending) {
            pending.put(imageView, key);
        }
        Bitmap cached = thumbnail ? thumbnails.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                        ? readArtwork(path, thumbnail) : readVideoFrame(path, thumbnail);
                if (bitmap == null) {
                    return;
                }
                if (thumbnail) {
                    thumbnails.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (pending) {
                            if (!key.equals(pending.get(imageView))) {
                                return;
                            }
                            pending.remove(imageView);
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap readVideoFrame(String path, boolean thumbnail) {
        if (thumbnail) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        } finally {
            release(retriever);
        }
    }

    private static Bitmap readArtwork(String path, boolean thumbnail) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] artwork = retriever.getEmbeddedPicture();
            if (artwork == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
            if (bitmap != null && thumbnail) {
                return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            }
            return bitmap;
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
