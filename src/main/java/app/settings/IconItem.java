package app.settings;

import android.graphics.Bitmap;

/**
 * A decoded image in AppHelper's bitmap cache, with the path it came from and the stamp (size
 * plus modification time) it was decoded at.
 */
class IconItem {
    final String name;
    final long timestamp;
    final Bitmap icon;

    IconItem(String name, long timestamp, Bitmap icon) {
        this.name = name;
        this.timestamp = timestamp;
        this.icon = icon;
    }
}
