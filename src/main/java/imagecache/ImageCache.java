/*
 * Bitmap store keyed by string that reports its current and maximum size.
 */
package imagecache;

import android.graphics.Bitmap;

public interface ImageCache {
    int maxSize();

    void put(String key, Bitmap bitmap);

    Bitmap get(String key);

    int size();
}
