/*
 * Holds one grid entry: its path, file name, icon, original-path display name and playlist tag,
 * with the first four read directly by MediaGridAdapter.
 */
package app.media2;

import android.graphics.drawable.Drawable;

public class MediaItem2 {
    String name,displayName;
    public String path;
    public String tag;
    Drawable icon;
    public MediaItem2(String path,String name,Drawable icon,String displayName,String tag) {

        this.path = path;
        this.name = name;
        this.icon = icon;
        this.displayName = displayName;
        this.tag = tag;

    }
    /**
     * Leaves every field null; ThumbnailLoadTask only uses it as the starting value of
     * currentItem.
     */
    public MediaItem2(){

    }

}
