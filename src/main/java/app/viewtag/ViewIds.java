/*
 * Copies two view tag ids from the app's resources into static constants when the class
 * initializes.
 */
package app.viewtag;

import com.zallaren.surevideo.R;

public abstract class ViewIds {
    public static final int tagIdFirst;
    public static final int tagIdSecond;

    static {
        tagIdFirst = R.id.tag_first;
        tagIdSecond = R.id.tag_second;
    }
}
